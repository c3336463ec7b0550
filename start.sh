#!/bin/bash
# Starts the server stand-ins from stubs/ on loopback, then the app in its host (Robolectric),
# which reads device commands from the script file given, or from standard input.
#   ./start.sh [SCRIPT]      CATALOGUE=file.json to offer other updates
set -euo pipefail
cd "$(dirname "$0")"
PORT=8090
CATALOGUE=${CATALOGUE:-stubs/data/catalogue.json}
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
CP="target/test-classes:target/classes:$(cat target/classpath.txt)"
java -cp "$CP" standin.HttpStandIn $PORT "$CATALOGUE" stubs/data/versions.json stubs/data/files &
java -cp "$CP" standin.EventStandIn 8080 &
trap 'kill $(jobs -p) 2>/dev/null' EXIT
for port in $PORT 8080; do
  until (exec 3<>/dev/tcp/127.0.0.1/$port) 2>/dev/null; do sleep 0.2; done
done
# Every plain HTTP request goes to the HTTP stand-in, whatever its host; the event hosts resolve
# to loopback through the hosts file.
java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$PORT -Djdk.net.hosts.file=stubs/hosts \
  -Drobolectric.usePreinstrumentedJars=false -Drobolectric.logging=stdout \
  -cp "$CP" com.zalnotix.mos.ota.host.Device "$@"
