#!/usr/bin/env bash
# Android build steps that Maven has no plugin for.
#   android-resources.sh TARGET FRAMEWORK_APK : unpacks the AARs into the class path, runs aapt (R + resource apk)
#   android-resources.sh TARGET test          : unpacks the test AARs, writes Robolectric's test_config.properties
set -euo pipefail
target=$1
cd "$(dirname "$0")/.."
top=$(pwd)

unpack() { # aar dir, classes dir
    local dir=$target/aar-unpacked/$(basename "$1" .aar)
    mkdir -p "$dir" "$2"
    unzip -o -q "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -o -q "$jar" -d "$2"
    done
    echo "$dir"
}

if [ "$2" = test ]; then
    for aar in "$target"/test-aar/*.aar; do unpack "$aar" "$target/test-classes" > /dev/null; done
    mkdir -p "$target/test-classes/com/android/tools"
    cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_merged_assets=$top/src/main/assets
android_resource_apk=$target/resources.apk
android_custom_package=com.pridaza.chs
PROPS
    exit 0
fi

res=(-S src/main/res)
packages=com.eduhdsdk:omrecorder:com.valsafen.duobeiapp
for aar in "$target"/aar/*.aar; do
    dir=$(unpack "$aar" "$target/classes")
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
done
mkdir -p "$target/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I "$2" -J "$target/generated-sources/r" -F "$target/resources.apk" \
    --custom-package com.pridaza.chs --extra-packages "$packages"
# com.pridaza.chs.Manifest is the project's own
rm -f "$target/generated-sources/r/com/pridaza/chs/Manifest.java"
