#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the AARs that target/aar holds, then Debian's aapt makes R
# for the app and every library package, and the resources apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf "$t/aar/x" "$t/generated-sources/r" "$t/assets"
mkdir -p "$t/aar/x" "$t/generated-sources/r" "$t/assets" "$t/classes" "$t/test-classes/com/android/tools"
res=() pkgs=()
for aar in "$t"/aar/all/*.aar; do
  name=$(basename "$aar" .aar) x="$t/aar/x/$name"
  unzip -q -o "$aar" -d "$x"
  dest="$t/test-classes"
  [ -f "$t/aar/main/$name.aar" ] && dest="$t/classes"
  for jar in "$x"/classes.jar "$x"/libs/*.jar; do
    [ -f "$jar" ] || continue
    unzip -q -o "$jar" -x 'META-INF/*' -d "$dest" || [ $? = 11 ]
  done
  [ -d "$x/assets" ] && cp -r "$x/assets/." "$t/assets/"
  if [ -f "$t/aar/main/$name.aar" ] && [ -d "$x/res" ]; then
    res+=(-S "$x/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)")
  fi
done
[ -d src/main/assets ] && cp -r src/main/assets/. "$t/assets/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A "$t/assets" -J "$t/generated-sources/r" \
  -F "$PWD/$t/resources.ap_" --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$t/assets
android_custom_package=com.callario.cooktasty
EOF
