#!/bin/bash
# Links ../src/main/res with the AARs' resources against Debian's framework-res.apk: R.java for the compile (also
# as com.dorrerix.base.R and com.dorrerix.flutter_sdk_ad.R, which the base dialogs and the splash ad screen read), resources.ap_ and test_config.properties for Robolectric.
set -e
L=../android-libs/target/aar T=target
mkdir -p $T/generated-sources/r $T/test-classes/com/android/tools
S=(-S ../src/main/res) P=":com.dorrerix.flutter_sdk_ad"
for d in $L/*/; do
  if [ -d $d/res ] && [ -n "$(ls -A $d/res)" ]; then S+=(-S $d/res); P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1)"; fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml "${S[@]}" --extra-packages "com.dorrerix.base$P" \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/../src/main/AndroidManifest.xml
android_custom_package=com.dorrerix.metronome
P
