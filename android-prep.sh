#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin has copied the
# AARs into $T/aar/main and $T/aar/test. Maven puts no AAR on a class path, so this unpacks each
# AAR's classes into $T/classes (or $T/test-classes), runs Debian's aapt over src/main/res and every
# AAR's res/ to get R.java for the app and each library, and the resource APK Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$FRAMEWORK" ]; then
  echo "needs Debian's aapt and android-framework-res: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

unpack() { # $1: folder of .aar files; $2: folder their classes go to
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    local d="${aar%.aar}"
    rm -rf "$d"; mkdir -p "$d"
    unzip -q -o "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$2"; fi
    done
  done
}
unpack $T/aar/main $T/classes
unpack $T/aar/test $T/test-classes

res=(-S src/main/res)
pkgs=()
for d in $T/aar/main/*/; do
  if [ -d "$d/res" ]; then res+=(-S "$d/res"); fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
mkdir -p $T/generated-sources/r
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
  --extra-packages "$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)" \
  -J $T/generated-sources/r -F $T/resources.ap_

# where Robolectric finds the manifest and the resource APK of this build folder
conf=$T/test-classes/com/android/tools
mkdir -p $conf
printf 'android_merged_manifest=src/main/AndroidManifest.xml\nandroid_resource_apk=%s/resources.ap_\nandroid_custom_package=in.ixdaro\n' "$T" > $conf/test_config.properties
