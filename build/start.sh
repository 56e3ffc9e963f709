#!/usr/bin/env bash
# The start program: builds, then runs the app under Robolectric from its launcher activity with the
# server stand-in, reading commands from standard input (`help` lists them).
# Usage: build/start.sh [folder for printed label pages, default target/printed]
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q -Dstyle.color=never test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/test-classpath.txt >&2
exec java --add-opens java.base/java.io=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Dfile.encoding=UTF-8 \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" start.StartProgram "$@"
