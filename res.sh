#!/bin/sh
# Called by Maven in generate-sources. Input: target/aars.txt (AAR paths in Maven resolution order).
# Unpacks AARs, puts each classes.jar's classes into target/classes, runs aapt to build
# target/resources.ap_ plus R.java (app + every library package with resources), writes
# Robolectric's test_config.
set -e
T=target
rm -rf $T/aar $T/r && mkdir -p $T/aar $T/r $T/classes $T/test-classes/com/android/tools
S="-S src/main/res" P=""
for a in $(tr ':' ' ' < $T/aars.txt); do
  d=$T/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes
  if [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
    # aapt v1 knows no <id name=".."/> tag, no format on android: attrs, no forward
    # references to ids declared later in a layout, no percentages in <dimen>
    find "$d/res" -name '*.xml' -exec sed -i -e 's#<id \(name="[^"]*"\) */>#<item type="id" \1/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' -e 's#"@id/#"@+id/#g' \
      -e 's#<dimen name="\([^"]*\)">\([0-9.]*%\)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    rm -rf "$d"/res/*-v3[0-9]*   # API 30+ qualified resources need a newer framework-res
    S="$S -S $d/res"
    P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)"
  fi
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml $S \
  -I /usr/share/android-framework-res/framework-res.apk -J $T/r -F $T/resources.ap_ \
  --extra-packages "${P#:}"
cat > $T/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=dordelin.alldict.cspl
P
