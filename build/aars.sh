#!/bin/sh
# Puts the aar libraries on the classpath and builds R and the resource table with aapt:
# each aar's classes.jar is unpacked into target/classes (test-only aars into target/test-classes),
# and the app's resources are packed together with those of every aar.
set -e
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-res
RES="-S src/main/res"
PKGS=""
for aar in $T/aar-test/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar-res/$name
  rm -rf "$dir"; mkdir -p "$dir"
  unzip -q -o "$aar" -d "$dir"
  if [ -f "$T/aar/$name.aar" ]; then out=$T/classes; else out=$T/test-classes; fi
  if [ -f "$dir/classes.jar" ]; then unzip -q -o "$dir/classes.jar" -d $out; fi
  if [ "$out" = "$T/classes" ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    RES="$RES -S $dir/res"
    pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    PKGS="$PKGS${PKGS:+:}$pkg"
  fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml $RES \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/classes/resources.ap_ --extra-packages "$PKGS"
