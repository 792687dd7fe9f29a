#!/bin/bash
# Run by Maven (antrun) in target/: unpacks each AAR's classes onto the class path (androidx.test's onto
# the tests'), then one aapt run makes R for the app and the AARs and the resource apk Robolectric reads.
set -e
for a in $(cd aars && find . -name '*.aar'); do
  d=aar/$a; mkdir -p $d classes test-classes; unzip -qo aars/$a -d $d
  c=classes; case $a in ./androidx/*) c=test-classes;; esac
  for j in $d/classes.jar $d/libs/*.jar; do if [ -f $j ]; then unzip -qo $j -d $c -x 'META-INF/*'; fi; done
  if [ -d $d/res ]; then S="$S -S $d/res"; P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"; fi
done
mkdir -p generated-sources/r test-classes/com/android/tools
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $S \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages ${P#:} -J generated-sources/r -F app.ap_
echo android_resource_apk=$PWD/app.ap_ > test-classes/com/android/tools/test_config.properties
