/*
 * Parses ffmpeg text output. parseInfo walks the stderr of an info call line by line through a
 * small state machine and fills an Info object. parseProgress turns a progress timestamp into
 * seconds. FFmpegCompressor normalizes line endings to \r\n before calling parseInfo, and scans
 * conversion output with PROGRESS_PATTERN.
 */
package com.valsato.beds.service.moviecompression.ffmpeg;

import com.valsato.beds.service.moviecompression.ffmpeg.model.Info;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Extracts information from ffmpeg outputs.
 *
 * Therefore the output messages are parsed and scanned and provided as java objects.
 */
class FFmpegOutputParser {
    private static final Pattern INFO_INPUT_PATTERN = Pattern.compile("Input.*");
    private static final Pattern INFO_DURATION_PATTERN = Pattern.compile("\\s+Duration[:]\\s(\\d{2,})[:](\\d{2})[:](\\d{2})[.](\\d{2})[,].*");
    /**
     * Only groups 2, 4, 5 and 8 are read: the token stored as format, the width, the height and
     * the frames-per-second value.
     */
    private static final Pattern INFO_STREAM_PATTERN = Pattern.compile("\\s+Stream\\s.*Video[:]\\s([\\d\\w]+).*[,]\\s([\\d\\w]+)([(].*[)])?[,]\\s(\\d+)x(\\d+).*?([,]\\s(\\d+).*)?[,]\\s([\\d.]+)\\sfps[,].*");
    /**
     * This is checked only while still waiting for the Input line, and throws an IOException
     * there.
     */
    private static final Pattern INFO_ERROR_PATTERN = Pattern.compile(".*\\sInvalid data found when processing input");

    static final Pattern DURATION_PATTERN = Pattern.compile("(?<=time=)(\\d{2,})[:](\\d{2})[:](\\d{2})[.](\\d{2})\\s");
    /**
     * Unlike DURATION_PATTERN, there is no time= lookbehind, so any hh:mm:ss.cc timestamp followed
     * by whitespace matches, including that whitespace.
     */
    static final Pattern PROGRESS_PATTERN = Pattern.compile("(\\d{2,})[:](\\d{2})[:](\\d{2})[.](\\d{2})\\s");

    private FFmpegOutputParser() {}

    static Info parseInfo(String ffmpegOutput) throws IOException {
        // The state only moves forward from input to duration to stream; lines before Input, and
        // lines between Input and Duration, are skipped.
        final int inputState = 0, durationState = 1, streamState = 2;
        int state = inputState;

        Info info = new Info();

        // The split needs \r\n line endings: output with bare \n would stay one line and match
        // nothing.
        String[] lines = ffmpegOutput.split("\r\n");

        for (String line : lines) {
            switch (state) {
                case inputState:
                    if (INFO_INPUT_PATTERN.matcher(line).matches()) {
                        state = durationState;
                    } else if (INFO_ERROR_PATTERN.matcher(line).matches()) {
                        throw new IOException("Failed to parse information output: file is not a video");
                    }
                    break;
                case durationState:
                    Matcher durationMatcher = INFO_DURATION_PATTERN.matcher(line);
                    if (durationMatcher.matches()) {
                        state = streamState;
                        info.setDuration(parseDuration(durationMatcher));
                    }
                    break;
                case streamState:
                    Matcher streamMatcher = INFO_STREAM_PATTERN.matcher(line);
                    if (streamMatcher.matches()) {
                        info.setFormat(streamMatcher.group(2));
                        info.setWidth(Long.parseLong(streamMatcher.group(4)));
                        info.setHeight(Long.parseLong(streamMatcher.group(5)));
                        info.setVideoFramerate(Double.parseDouble(streamMatcher.group(8)));
                    }
                    // only the first line after the duration is inspected
                    return info;
                default:
                    throw new IllegalArgumentException("Should never happen");
            }
        }

        // This is reached when the output ends before a stream line, so Info may hold only a
        // duration or nothing at all.
        return info;
    }

    static double parseProgress(String duration) {
        Matcher matcher = PROGRESS_PATTERN.matcher(duration);
        // matches() needs the whole string to be a timestamp. Otherwise the result is 0, which
        // gives zero progress and a zero estimate.
        if (matcher.matches()) {
            return parseDuration(matcher);
        } else {
            return 0;
        }
    }

    /**
     * Example: "00:01:30.50" gives 0*3600 + 1*60 + 30 + 50/100.0 = 90.5 seconds.
     */
    private static double parseDuration(Matcher matcher) {
        // the last group holds hundredths of a second
        return Integer.parseInt(matcher.group(1)) * 3600
                + Integer.parseInt(matcher.group(2)) * 60
                + Integer.parseInt(matcher.group(3))
                + Integer.parseInt(matcher.group(4)) / 100.0;
    }
}
