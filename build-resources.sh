#!/usr/bin/env bash
# Run by the build (pom.xml) with the target folder. Maven puts no AAR on a class path, so this
# unpacks each AAR the build depends on, puts its classes into target/classes, compiles src/main/res
# with the AARs' res folders into a resource apk with aapt, writes the R classes the AARs' code
# reads, and tells Robolectric where the apk and the manifest are.
set -e
target=$1
mkdir -p "$target/aar" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"
res=(-S src/main/res)
packages=()
IFS=: read -ra files < "$target/aar.classpath" || true
for aar in "${files[@]}"; do
    dir=$target/aar/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$target/classes" -x "META-INF/*" 2>/dev/null
    done
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    [ -s "$dir/R.txt" ] && packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")")
done
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F "$target/resources.ap_" \
    -m -J "$target/generated-sources/r" --extra-packages "$(IFS=:; echo "${packages[*]}")"
# The app's own R.java is committed; its ids are pinned by res/values/public.xml.
rm -f "$target/generated-sources/r/com/garbedor/qrcode2/R.java"
printf 'android_resource_apk=%s\nandroid_merged_manifest=%s\n' "$target/resources.ap_" \
    "$PWD/src/main/AndroidManifest.xml" > "$target/test-classes/com/android/tools/test_config.properties"
