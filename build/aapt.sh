#!/usr/bin/env bash
# Unpacks the AARs, makes R and the resource apk from src/main/res and the unpacked AARs' res, puts the AARs'
# classes beside the app's, and tells Robolectric where the manifest and resources are.
set -euo pipefail
bd=$1
cd "$(dirname "$0")/.."
mkdir -p "$bd/aars" "$bd/classes" "$bd/test-classes/com/android/tools" "$bd/generated-sources/r"
res=(-S src/main/res)
pkgs=()
for f in "$bd"/aar-files/*.aar; do
    d="$bd/aars/$(basename "$f" .aar)"
    [ -d "$d" ] || unzip -qo "$f" -d "$d"
done
for aar in $(find "$bd/aars" -name AndroidManifest.xml -printf '%h\n' | sort); do
    [ -f "$aar/classes.jar" ] && unzip -qo "$aar/classes.jar" -d "$bd/classes"
    [ -d "$aar/res" ] && res+=(-S "$aar/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aar/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --extra-packages "$extra" \
    -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$bd/generated-sources/r" -F "$bd/resources.ap_"
cat > "$bd/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$bd/resources.ap_
android_custom_package=com.welnedor.topfreemusicaudio.music.player
PROPS
