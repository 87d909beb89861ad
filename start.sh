#!/bin/bash
# Builds the app and runs it under Robolectric (the host here) with the server stand-in on port 80,
# printing each screen (and saving target/screens/NNN.png) and reading commands from standard input.
set -e
cd "$(dirname "$0")"
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test
java -Djdk.net.hosts.file=stubs/hosts -Drobolectric.usePreinstrumentedJars=false \
  -cp target/test-classes:target/classes:$(cat target/cp.txt) \
  org.junit.runner.JUnitCore com.aldadex.actaorthopaedica.AppHost 2>&1 | grep --line-buffered -v -E '^(parseFile|doInBackground|onProgressUpdate|waited)'
