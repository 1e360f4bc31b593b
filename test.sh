#!/bin/bash
# The README's test command: builds the program and runs every test under a virtual display.
# The code runs ffmpeg as "ffmpeg.exe": a link of that name to Debian's ffmpeg goes on the PATH.
cd "$(dirname "$0")"
bin=$(mktemp -d); ln -s "$(command -v ffmpeg)" "$bin/ffmpeg.exe"
PATH="$bin:$PATH" xvfb-run -a -s "-screen 0 1600x1000x24" mvn -B -ntp test "$@"
