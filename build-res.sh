#!/bin/bash
# Unpacks the AARs onto the class path and compiles the resources with Debian's aapt (see README).
set -e; cd "$(dirname "$0")"; T=target
rm -rf $T/aar $T/generated-sources/r && mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
RES=""; PKGS="com.zenvovan.keyboard.sdk:com.norbemex.sdk"
for f in $T/aarfiles/*.aar; do
  d=$T/aar/$(basename $f .aar); unzip -qo $f -d $d
  if [ -f $d/classes.jar ]; then unzip -qo $d/classes.jar -d $T/classes -x 'META-INF/*' || [ $? = 11 ]; fi
  [ -d $d/res ] || continue
  p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1); PKGS="$PKGS:$p"
  case $p in androidx.appcompat|androidx.coordinatorlayout|androidx.core|androidx.preference|androidx.recyclerview|androidx.constraintlayout*) continue;; esac
  RES="$RES -S $d/res"
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res $RES \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages $PKGS
printf 'android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.sydalor.momentdiary\n' \
  "$PWD/src/main/AndroidManifest.xml" "$PWD/$T/resources.ap_" > $T/test-classes/com/android/tools/test_config.properties
