#!/bin/bash
# Unpacks the support library's AARs (classes into target/classes, resources for aapt), then makes R
# for the app and each library package, the resource APK and the config Robolectric reads.
set -e
T=target; mkdir -p $T/aars $T/classes $T/generated-sources/r
res=""; pk=""
for a in $T/aar-deps/*.aar; do n=$(basename $a .aar); d=$T/aars/$n; mkdir -p $d; unzip -qo $a -d $d
  (cd $T/classes && unzip -qo ../aars/$n/classes.jar)
  [ -d $d/res ] && [ -n "$(ls -A $d/res)" ] && res="$res -S $d/res" && p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml) && pk="$pk:$p"
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $res \
  -A src/main/assets --extra-packages ${pk#:} -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.dalsato.mobilelogistics\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
