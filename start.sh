#!/bin/bash
# Builds the app, starts the server stand-in and runs the app under Robolectric (the host here),
# printing each screen (and saving target/screens/NNN.png) and reading commands from standard input.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
java stubs/server/Server.java 80 > target/server.log 2>&1 &
server=$!
trap 'kill $server' EXIT
sleep 1
java -Djdk.net.hosts.file=stubs/hosts -Drobolectric.usePreinstrumentedJars=false \
  -cp target/test-classes:target/classes:$(cat target/cp.txt) \
  org.junit.runner.JUnitCore com.aldadex.actaorthopaedica.AppHost 2>&1 | grep --line-buffered -v -E '^(parseFile|doInBackground|onProgressUpdate|waited)'
