#!/usr/bin/env bash
# Build step (run by Maven in generate-sources): unpacks the .aar files that Maven copied to
# target/aar, puts their classes in target/classes and compiles the app's and the libraries'
# resources into one table with Debian's aapt, with an R class for each package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar-x" "$t/generated-sources/r"
mkdir -p "$t/aar-x" "$t/classes" "$t/generated-sources/r" "$t/test-classes/com/android/tools"
res=()
pkgs=()
for aar in "$t"/aar/*.aar; do
    d="$t/aar-x/$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$d"
    if [ -f "$d/classes.jar" ]; then
        unzip -qo "$d/classes.jar" -d "$t/classes"
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    if [ -d "$d/res" ]; then
        # Debian's aapt (API 29) reads neither the short <id/> form nor android:lStar.
        find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i \
            -e 's#<id name="\([^"]*\)"\s*/>#<item type="id" name="\1"/>#g' \
            -e 's#<attr name="android:lStar"\s*/>#<attr name="android_lStar" format="float"/>#g' \
            -e 's#<item name="android:lStar">#<item name="android_lStar">#g' {} +
        res+=(-S "$d/res")
    fi
done
rm -rf "$t/classes/META-INF"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J "$t/generated-sources/r" -F "$t/resources.ap_"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.ixvenor.boomcare_thermometer
PROPS
