#!/usr/bin/env bash
# Builds when needed and starts the game in a MicroEmulator window.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f target/SuperBoomBoom.jar ] || [ -n "$(find src pom.xml -newer target/SuperBoomBoom.jar -print -quit)" ]; then
    mvn -B -q package -DskipTests
fi
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/emulator.cp >/dev/null
exec java -cp "$(cat target/emulator.cp)" org.microemu.app.Main \
    --appclasspath target/SuperBoomBoom.jar SuperBoomBoom --propertiesjad target/SuperBoomBoom.jad
