#!/bin/sh
# Part of the stand-in for the native client library, which cannot be had.
# Builds the stand-in native libraries from the headers javac -h wrote.
# usage: build-natives.sh <java.home> <headers-dir> <install-dir>
#   -> <install-dir>/lib/libCumulusJCBoot.so (Cumulus.loadGlobally only) and <install-dir>/lib/libCumulusJC.so (all natives)
set -eu
here=$(cd "$(dirname "$0")" && pwd)
jdk=$1 hdr=$2 out=$3
mkdir -p "$out/lib" "$out/gen"
awk -f "$here/gen.awk" "$hdr"/*.h > "$out/gen/natives.c"
awk -v keep='^Java_com_norridex_cumulus_Cumulus_loadGlobally$' -f "$here/gen.awk" "$hdr"/*.h > "$out/gen/boot.c"
set -- -shared -fPIC -O1 -Wall -Wextra -Werror -fvisibility=hidden -I"$jdk/include" -I"$jdk/include/linux" -I"$hdr" -I"$here"
${CC:-gcc} "$@" -o "$out/lib/libCumulusJC.so" "$here/bridge.c" "$out/gen/natives.c"
${CC:-gcc} "$@" -o "$out/lib/libCumulusJCBoot.so" "$here/bridge.c" "$out/gen/boot.c"
cp "$here/cumulus.properties" "$out/cumulus.properties"
