#!/usr/bin/env bash
# Gathers the parts of the app's package that compile into <build dir>/src-in (hard links), as
# tools/sources.txt lists them: one path a line under src/main/java/com/elrevex/enterprisehouse100,
# a folder or a file; "!path" leaves out a path gathered above it. Once all compiles, it says ".".
# Usage: sources.sh <project basedir> <build directory> [another list, read after it]
set -euo pipefail
APP=com/elrevex/enterprisehouse100
SRC=$1/src/main/java/$APP
OUT=$2/src-in/$APP
rm -rf "$2/src-in"; mkdir -p "$OUT"
while read -r p; do
  case "$p" in ''|'#'*) continue ;; '!'*) rm -rf "${OUT:?}/${p#!}"; continue ;; esac
  if [ "$p" = . ]; then cp -alf "$SRC/." "$OUT/"; continue; fi
  mkdir -p "$OUT/$(dirname "$p")"; cp -alf "$SRC/$p" "$OUT/$(dirname "$p")/"
done < <(cat "$1/tools/sources.txt" ${3:+"$3"})
