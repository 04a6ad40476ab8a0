#!/bin/bash
# Links src/main/res with the libraries' resources: R classes for the app and each library, and the resource apk that Robolectric loads.
set -e
cd "$(dirname "$0")"
T=${1:-$PWD/target}; mkdir -p $T/classes $T/generated-sources/r
S=(); P=()
for aar in $T/aars/*.aar; do
  a=${aar%.aar}; rm -rf $a; mkdir -p $a; (cd $a && unzip -qo $aar)
  [ -f $a/classes.jar ] && (cd $T/classes && unzip -qo $a/classes.jar -x 'META-INF/*' || [ $? = 11 ])
  if [ -d $a/res ]; then S+=(-S $a/res); P+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $a/AndroidManifest.xml | head -1)); fi
done
aapt package -f -m --auto-add-overlay -J $T/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages $(IFS=:; echo "${P[*]}") -F $T/resources.ap_
# The project keeps its own Manifest.java (the C2D_MESSAGE permission); aapt's copy would clash with it.
rm -f $T/generated-sources/r/com/cybevio/android/Manifest.java
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.cybevio.android
P
