#!/usr/bin/env bash
# Runs the backend stand-in alone, on the port of -Dapi.base.url (default http://127.0.0.1:18080/),
# until stopped. Extra arguments go to mvn, e.g. -o, -Dbuild.dir=..., -Dapi.base.url=http://127.0.0.1:18081/
set -euo pipefail
cd "$(dirname "$0")/../.."
exec mvn -q test-compile exec:java -Dexec.mainClass=stub.server.StandInServer -Dexec.classpathScope=test \
  -Dkotlin.compiler.daemon=false "$@"
