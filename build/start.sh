#!/usr/bin/env bash
# Starts the program under Robolectric from the manifest's launcher and drives it from standard input
# (src/test/java/com/calviro/im/StartDriver.java says how).
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${BUILD_DIR:-target}")  # BUILD_DIR=target-x builds and runs in another folder
mvn -q -B -Dbuild.dir="$T" -DskipTests test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=$T/test-cp.txt </dev/null >&2
# socks to a closed loopback port: the run reaches no host outside this machine; loopback stays direct;
# java.io opened: Robolectric's native BitmapFactory reads a FileDescriptor's fd (a picked image)
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=9 -cp "$T/test-classes:$T/classes:$(cat $T/test-cp.txt)" com.calviro.im.StartDriver
