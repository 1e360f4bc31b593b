#!/bin/bash
# The README's start command: builds the program if needed, starts the update-server and CRM stand-ins of
# stubs/ on localhost, points the settings in $DART2_HOME at them and runs the main window.
#   DART2_HOME   settings/data folder (default ~/.dart2)
#   UPDATE_PORT  port of the update-server stand-in (default 8090), CRM_PORT that of the CRM stand-in (8091)
#   START_CP     a ready classpath (classes + libraries); without it the Maven build in target/ is used
cd "$(dirname "$0")"
export DART2_HOME="${DART2_HOME:-$HOME/.dart2}"
UPDATE_PORT="${UPDATE_PORT:-8090}"
CRM_PORT="${CRM_PORT:-8091}"

if [ -z "$START_CP" ]; then
    if [ ! -f target/classpath.txt ] || [ -n "$(find . -path ./target -prune -o -newer target/classpath.txt \
            \( -name '*.java' -o -name pom.xml -o -path '*/src/main/resources/*' \) -print | head -1)" ]; then
        mvn -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt || exit 1
    fi
    START_CP="target/classes:$(cat target/classpath.txt)"
fi

# Settings: the update server (eslos_url) and the CRM server with its blob storage on this machine.
mkdir -p "$DART2_HOME/conf" "$DART2_HOME/logs" "$DART2_HOME/crm-standin"
SETTINGS="$DART2_HOME/conf/settings.properties"
touch "$SETTINGS"
set_setting() {
    sed -i "/^$1[=:]/d" "$SETTINGS"
    echo "$1=$2" >> "$SETTINGS"
}
set_setting eslos_url "http://localhost:$UPDATE_PORT/"
set_setting crm_server "http://localhost:$CRM_PORT"
set_setting azure_server "http://localhost:$CRM_PORT/blob/"

java -cp "$START_CP" com.valsato.stubs.updateserver.UpdateServerStandIn "$UPDATE_PORT" stubs/updateserver &
UPDATE_PID=$!
java -cp "$START_CP" com.valsato.stubs.crm.CrmServerStandIn "$CRM_PORT" "$DART2_HOME/crm-standin" &
CRM_PID=$!
trap 'kill $UPDATE_PID $CRM_PID 2>/dev/null' EXIT

# The code runs ffmpeg as "ffmpeg.exe": a link of that name to Debian's ffmpeg goes on the PATH.
bin=$(mktemp -d)
command -v ffmpeg >/dev/null && ln -s "$(command -v ffmpeg)" "$bin/ffmpeg.exe"
PATH="$bin:$PATH" java -cp "$START_CP" com.valsato.ebike.gui.EBikeMain "$@"
