#!/usr/bin/env bash
# Unpacks the aar dependencies that Maven copied to target/aar: their classes go to target/classes,
# their resources join the project's in one aapt run that makes R (com.talbenia.lib and each aar's
# package) and the resource APK Robolectric loads. Argument: the framework-res.apk to build against.
set -euo pipefail
cd "$(dirname "$0")"
framework=$1
res=(-S src/main/res)
if [ -d src/test/res ]; then
    res+=(-S src/test/res)
fi
packages=()
for aar in target/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    mkdir -p "$dir" target/classes
    unzip -qo "$aar" -d "$dir"
    if [ -f "$dir/classes.jar" ]; then
        unzip -qo "$dir/classes.jar" -d target/classes -x 'META-INF/*'
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
    fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
mkdir -p target/generated-sources/aapt
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -I "$framework" \
    -J target/generated-sources/aapt -F target/resources.ap_
