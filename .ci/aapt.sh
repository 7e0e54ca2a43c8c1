#!/bin/bash
# Run by Maven (generate-sources): unpacks the AARs listed in target/aars.txt (classes into
# target/classes, test-scoped ones into target/test-classes), runs Debian's aapt over
# src/main/res + the AARs' res into R.java and target/resources.ap_, and writes Robolectric's
# test_config.properties.
set -e
cd "$(dirname "$0")/.."
T=$PWD/target
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/aar"
args=() pkgs=()
while read -r id path; do
    d=$T/aar/$id
    out=$T/classes
    case $id in *:test) out=$T/test-classes ;; esac
    if [ ! -d "$d" ]; then  # unpacked once, then moved in whole (other builds may run at once)
        rm -rf "$d.$$" && unzip -qo "$path" -d "$d.$$"
        # aapt v1 does not know the <id name=".."/> shorthand of newer AARs
        [ -d "$d.$$/res" ] && find "$d.$$/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)" */>#<item type="id" name="\1"/>#g' {} +
        mv -T "$d.$$" "$d" 2>/dev/null || rm -rf "$d.$$"
    fi
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -qo "$j" -d "$out"
    done
    [ -d "$d/res" ] && args+=(-S "$d/res")
    [ -d "$d/assets" ] && args+=(-A "$d/assets")
    pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done < <(sed -n -E 's#^ *([^:]+):([^:]+):aar:[^:]+:([a-z]+):(/.*\.aar).*#\1:\2:\3 \4#p' "$T/aars.txt")
mkdir -p "$T/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${args[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$T/generated-sources/r" -F "$T/resources.ap_"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=org.ta.easy
EOF
