#!/bin/sh
# Unpack the AARs Maven copied, put their classes on the class paths, compile resources with Debian's aapt.
set -e
cd "$(dirname "$0")/.."
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }
unpack() { # <dir of .aar files> <unpack dir> <classes dir>
  for f in "$1"/*.aar; do
    [ -e "$f" ] || continue
    d="$2/$(basename "$f" .aar)"
    rm -rf "$d" && mkdir -p "$d" "$3" && unzip -qo "$f" -d "$d"
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -e "$j" ]; then unzip -qo "$j" -d "$3"; fi
    done
  done
}
unpack target/aar-files target/aar target/classes
unpack target/aar-test-files target/aar-test target/test-classes
res=""; pkgs=""
for d in target/aar/*; do
  [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  res="$res -S $d/res"
  pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)"
done
mkdir -p target/generated-sources/r target/test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "${pkgs#:}"
# the app keeps its own Manifest.java for its permission names
rm -f target/generated-sources/r/com/zalvevan/launcher/Manifest.java
cat > target/test-classes/com/android/tools/test_config.properties <<EOT
android_resource_apk=$PWD/target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.zalvevan.launcher
EOT
