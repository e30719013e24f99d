#!/bin/sh
# Unpacks each AAR listed in target/aars.txt into target/aar/NAME, its classes.jar (and libs/*.jar)
# into target/classes, then compiles app + AAR resources with Debian's aapt into target/app.ap_ plus
# R.java for the app and for every AAR package.
set -e
T=$PWD/target; X="unzip -qo"; command -v unzip >/dev/null || X="jar xf"
mkdir -p $T/aar $T/classes $T/generated-sources/r
S=""; P=""
for aar in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aar/$(basename "$aar" .aar); rm -rf "$d"; mkdir -p "$d"; (cd "$d" && $X "$aar")
  for j in "$d"/classes.jar "$d"/libs/*.jar; do if [ -f "$j" ]; then (cd $T/classes && $X "$j"); fi; done
  if [ -d "$d/res" ]; then S="$S -S $d/res"   # aapt 10 does not know aapt2's <id name="x"/>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i 's/<id name=\("[^"]*"\)\/>/<item type="id" name=\1\/>/' {} +; fi
  if [ -s "$d/R.txt" ]; then P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"; fi
done
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res $S -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/app.ap_ --extra-packages "${P#:}"
