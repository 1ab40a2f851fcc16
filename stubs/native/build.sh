#!/bin/bash
# Builds the OCR engine's native stand-ins (see README) into $1 with the JDK at $2.
set -euo pipefail
OUT=$1; JDK=$2; SRC=$(dirname "$0")
mkdir -p "$OUT"
for c in "$SRC"/*.c; do
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$JDK/include" -I"$JDK/include/linux" -o "$OUT/lib$(basename "$c" .c).so" "$c"
done
