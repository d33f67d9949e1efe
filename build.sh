#!/bin/bash
# Run by Maven in generate-sources: puts the AARs' classes on the class path (target/classes),
# makes R and the resource apk with aapt, and tells Robolectric where they are.
set -e
cd "$(dirname "$0")"
mkdir -p target/aar target/classes target/generated-sources/r target/test-classes/com/android/tools
res=(-S src/main/res -S stubs/res)
packages=com.wuhenzhizao.titlebar
for aar in target/aars/*.aar; do
  dir=target/aar/$(basename "$aar" .aar)
  rm -rf "$dir" && unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -x 'META-INF/*' module-info.class -d target/classes
  done
  # pictureselector gives only its classes: its resources need libraries left out
  if [ -d "$dir/res" ] && [[ $aar != *pictureselector* ]]; then
    res+=(-S "$dir/res")
    packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$packages" \
  -J target/generated-sources/r -F target/resources.ap_
cat > target/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/target/resources.ap_
android_custom_package=com.ixvovex.aichitutu
END
