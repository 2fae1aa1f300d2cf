#!/usr/bin/env bash
# Builds when needed, starts the rank-server stand-in and the game in a MicroEmulator window.
set -euo pipefail
cd "$(dirname "$0")"
if [ ! -f target/SuperBoomBoom.jar ] || [ -n "$(find src stubs pom.xml -newer target/SuperBoomBoom.jar -print -quit)" ]; then
    mvn -B -q package -DskipTests
fi
mvn -B -q dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/emulator.cp >/dev/null
java -cp target/test-classes rankserver.RankServer & server=$!
trap 'kill $server' EXIT
java -Djdk.net.hosts.file=stubs/hosts -cp "target/test-classes:$(cat target/emulator.cp)" org.microemu.app.Main \
    --appclasspath target/SuperBoomBoom.jar SuperBoomBoom --propertiesjad target/SuperBoomBoom.jad
