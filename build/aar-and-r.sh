#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar onto the class path and runs Debian's aapt
# over the app's resources and theirs, giving one R class per package the sources import.
set -euo pipefail
BASE="$1"; TARGET="$2"; CLASSES="$3"
cd "$BASE"
mkdir -p "$CLASSES" "$TARGET/generated-sources/r"
S=""; P=""
for a in "$TARGET"/aar/*.aar; do
  [ -e "$a" ] || continue
  d="${a%.aar}"
  mkdir -p "$d"
  (cd "$d" && jar xf "$a")
  (cd "$CLASSES" && jar xf "$d/classes.jar")
  for j in "$d"/libs/*.jar; do [ -e "$j" ] && (cd "$CLASSES" && jar xf "$j"); done
  rm -rf "$CLASSES/META-INF"
  [ -d "$d/res" ] && S="$S -S $d/res"
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  [ -n "$p" ] && P="$P:$p"
done
OWN=$(cat build/r-packages.txt | tr '\n' ':' | sed 's/:$//')
ASSETS=""; [ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $S $ASSETS \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$TARGET/generated-sources/r" -F "$TARGET/resources.ap_" --extra-packages "${P#:}:$OWN"
mkdir -p "$TARGET/test-classes/com/android/tools"
cat > "$TARGET/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$TARGET/resources.ap_
android_custom_package=com.gardevik.hyzmvp
PROPS
