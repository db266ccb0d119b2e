#!/bin/sh
# Builds the game, starts the score-server stand-in and opens the game in the MicroEmulator window.
# Extra arguments go to MicroEmulator (for example --rms memory).
set -e
cd "$(dirname "$0")"
mvn -q -DskipTests compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt
java -cp target/classes ScoreServer &
trap "kill $!" EXIT
java -cp "target/classes:$(cat target/classpath.txt)" org.microemu.app.Main --propertiesjad game.jad "$@" MainMidlet
