#!/bin/bash
# Starts the mod in the stand-in host (stubs/): reads player actions from standard input, one per line.
set -e
cd "$(dirname "$0")"
mvn -B -q install -DskipTests >&2
mvn -B -q -pl mod dependency:build-classpath -Dmdep.includeScope=compile -Dmdep.outputFile=target/classpath.txt >&2
exec java -cp "mod/target/classes:$(cat mod/target/classpath.txt)" standin.Launcher
