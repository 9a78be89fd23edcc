#!/usr/bin/env bash
# Android build steps that Maven has no plugin for: unpacks the AARs that copy-dependencies put
# under target/aar-main and target/aar-test, then compiles the resources with Debian's aapt into R
# and target/resources.ap_, which Robolectric reads.
set -euo pipefail
t=target
mkdir -p $t/classes $t/test-classes $t/aar $t/generated-sources/r $t/assets
res=() packages=()
unpack() { # aar, classes folder
    local d=$t/aar/$(basename "$1" .aar)
    rm -rf "$d" && mkdir -p "$d" && unzip -q -o "$1" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*' -d "$2"
    done
    if [ "$2" = $t/classes ]; then
        if [ -d "$d/res" ]; then
            # aapt v1 takes neither <id/> items, nor formats on android: attrs, nor forward @id/.
            find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e 's#(<attr name="android:[^"]*")\s+format="[^"]*"#\1#g' \
                -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
            find "$d/res" -name '*.xml' \( -path '*/layout*' -o -path '*/menu*' -o -path '*/xml*' \) \
                -exec sed -i -e 's#"@id/#"@+id/#g' {} +
            res+=(-S "$d/res")
        fi
        [ -d "$d/assets" ] && cp -r "$d/assets/." $t/assets/
        local pkg
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        # androidx.cardview's R is committed in src/main/java with its own numbers.
        [ -n "$pkg" ] && [ "$pkg" != androidx.cardview ] && packages+=("$pkg")
    fi
    return 0
}
for aar in $t/aar-main/*.aar; do unpack "$aar" $t/classes; done
for aar in $t/aar-test/*.aar; do
    [ -f "$t/aar-main/$(basename "$aar")" ] || unpack "$aar" $t/test-classes
done
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-crunch -M src/main/AndroidManifest.xml -S src/main/res \
    "${res[@]}" -A $t/assets -I /usr/share/android-framework-res/framework-res.apk \
    -J $t/generated-sources/r --custom-package com.talnevo.photocompressor \
    --extra-packages "$extra" -F $t/resources.ap_
mkdir -p $t/test-classes/com/android/tools
echo "android_resource_apk=$(pwd)/$t/resources.ap_" > $t/test-classes/com/android/tools/test_config.properties
