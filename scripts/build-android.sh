#!/usr/bin/env bash
# Run by the Maven build (generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar onto the class path, links the resources with Debian's aapt (R for the app and for
# every library package, and the resource apk that Robolectric reads), and builds native-lib.
set -euo pipefail
java_home=$1
out=target
mkdir -p $out/classes/com/android/tools $out/generated-sources/r $out/native
res=(-S src/main/res)
packages=()
for aar in $out/aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out/classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -J $out/generated-sources/r -F $out/resources.apk
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.renvinia.miuiaccent\n' \
    "$PWD/src/main/AndroidManifest.xml" "$PWD/$out/resources.apk" > $out/classes/com/android/tools/test_config.properties
gcc -shared -fPIC -I"$java_home/include" -I"$java_home/include/linux" \
    -o $out/native/libnative-lib.so src/main/cpp/native-lib.c
