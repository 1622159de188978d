#!/usr/bin/env bash
# Build step run by Maven before compiling (generate-sources).
# 1. Maven keeps AARs off the class path: put the classes.jar of each AAR that it fetched into
#    target/classes (the test AARs into target/test-aar-classes, on surefire's class path).
# 2. Link src/main/res and the AARs' res/ with Debian's aapt into R.java (app and library packages)
#    and target/res/resources.ap_, which Robolectric loads.
set -eu
t=target
mkdir -p $t/classes $t/test-aar-classes $t/generated-sources/r $t/res $t/aar-res
extra=""; libres=""
for pair in aar:classes test-aar:test-aar-classes; do
  for a in $t/${pair%%:*}/*.aar; do
    [ -e "$a" ] || continue
    unzip -p "$a" classes.jar > $t/aar.jar && unzip -qo $t/aar.jar -d $t/${pair##*:}
    if [ "${pair%%:*}" = aar ] && unzip -l "$a" 'res/*' | grep -q 'res/'; then
      n=$(basename "$a" .aar); rm -rf $t/aar-res/$n; unzip -qo "$a" 'res/*' AndroidManifest.xml -d $t/aar-res/$n
      # Debian's aapt (Android 10) reads <id name="x"/> only in its older form <item type="id" name="x"/>
      find $t/aar-res/$n/res -name '*.xml' -path '*values*' -exec sed -i 's/<id name="\([^"]*\)"[^>]*\/>/<item type="id" name="\1"\/>/g' {} +
      libres="$libres -S $t/aar-res/$n/res"
      extra="$extra:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $t/aar-res/$n/AndroidManifest.xml | head -1)"
    fi
  done
done
rm -f $t/aar.jar
aapt package -f -m --auto-add-overlay ${extra:+--extra-packages ${extra#:}} \
  -J $t/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res $libres \
  -I /usr/share/android-framework-res/framework-res.apk -F $t/res/resources.ap_
