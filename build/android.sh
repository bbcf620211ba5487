#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar, gathers their classes into one folder for
# javac and surefire, runs Debian's aapt to make R for the app, each library and
# com.zaltelio.service, and tells Robolectric where the packaged resources are.
set -e
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
aars=$target/aar
classes=$target/aar-classes
gen=$target/generated-sources/r
config=$target/android-resources/com/android/tools
rm -rf "$classes" "$gen"
mkdir -p "$classes" "$gen" "$config"
res=()
packages=com.zaltelio.service
for aar in "$aars"/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$classes"; fi
    done
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    # androidx resources repeat the support library's under other formats: their R comes from
    # the support library's table
    if [ -d "$dir/res" ] && [[ $package != androidx.* ]]; then res+=(-S "$dir/res"); fi
    [ -n "$package" ] && packages=$packages:$package
done
rm -rf "$classes/META-INF"
aapt package -f -m -J "$gen" --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
    -A "$base/src/main/assets" -I /usr/share/android-framework-res/framework-res.apk \
    --extra-packages "$packages" -F "$target/resources.ap_"
cat > "$config/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_assets=$base/src/main/assets
android_custom_package=com.gardavan.igp2
PROPS
