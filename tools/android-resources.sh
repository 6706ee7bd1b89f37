#!/usr/bin/env bash
# Maven's initialize step: unpacks the AARs that maven-dependency-plugin copied, puts their classes on
# the class path (test-only AARs into test-classes), links every library's res and the app's with
# Debian's aapt2 into R and target/resources.ap_, and tells Robolectric where they are.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aars" "$T/aapt" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/aapt" "$T/classes" "$T/test-classes" "$T/generated-sources/r" \
  "$T/test-classes/com/android/tools"

links=() packages=()
for aar in "$T"/aar/test/*.aar; do
  name=$(basename "$aar" .aar); dir="$T/aars/$name"
  unzip -q -o "$aar" -d "$dir"
  dest="$T/test-classes"; [ -f "$T/aar/main/$name.aar" ] && dest="$T/classes"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    aapt2 compile --dir "$dir/res" -o "$T/aapt/$name.zip"
    links+=(-R "$T/aapt/$name.zip")
  fi
  if [ -s "$dir/R.txt" ]; then
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  fi
done

aapt2 compile --dir src/main/res -o "$T/aapt/app.zip"
extra=$(IFS=:; echo "${packages[*]}")
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${links[@]}" -R "$T/aapt/app.zip" --java "$T/generated-sources/r" \
  --extra-packages "$extra" -o "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.pelnomex.devotionalv2
EOF
