#!/bin/sh
# Unpacks the AARs that maven-dependency-plugin copied to target/aars, puts their classes on the
# class path (target/classes) and links the app's and the libraries' resources with Debian's aapt
# into R classes and target/resources.ap_ (see ../shared/BUILD.md). Run by Maven in generate-sources.
set -e
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar-unpacked $T/generated-sources/r
mkdir -p $T/aar-unpacked $T/classes $T/test-classes/com/android/tools $T/generated-sources/r
RES_ARGS=""
PACKAGES=""
for aar in $T/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$T/aar-unpacked/$name
    unzip -q -o "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $T/classes
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        # aapt v1 rejects the <id name="x"/> tag that some libraries use.
        find "$dir/res" -name '*.xml' -exec sed -i 's/<id name="\([^"]*\)"\s*\/>/<item type="id" name="\1"\/>/g' {} +
        RES_ARGS="$RES_ARGS -S $dir/res"
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
        PACKAGES="$PACKAGES:$pkg"
    fi
done
ASSETS=""
[ -d src/main/assets ] && ASSETS="-A src/main/assets"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES_ARGS \
    -I $FRAMEWORK $ASSETS -J $T/generated-sources/r --extra-packages "${PACKAGES#:}" -F $T/resources.ap_
{
    echo "android_resource_apk=$T/resources.ap_"
    echo "android_merged_manifest=src/main/AndroidManifest.xml"
    echo "android_custom_package=com.bradeza.atv"
    if [ -d src/main/assets ]; then echo "android_merged_assets=src/main/assets"; fi
} > $T/test-classes/com/android/tools/test_config.properties
