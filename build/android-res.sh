#!/usr/bin/env bash
# Maven can't unpack an AAR. This unpacks those that the dependency plugin copied to target/aar,
# puts their classes on the class path (main ones in target/classes, test-only ones in
# target/test-classes), links src/main/res with their resources through Debian's aapt into R and
# target/resources.ap_, and tells Robolectric where the manifest and resources are.
set -euo pipefail
t=target
# The copies are this build's own: none stays for the next one.
trap 'rm -rf $t/aar/main $t/aar/test' EXIT
rm -rf $t/aar/unpacked $t/classes $t/test-classes $t/generated-sources/r
mkdir -p $t/aar/unpacked $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for kind in main test; do
  out=$t/classes
  [ $kind = test ] && out=$t/test-classes
  for aar in $t/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=$t/aar/unpacked/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    [ ! -f "$d/classes.jar" ] || unzip -qo "$d/classes.jar" -d $out
    if [ $kind = main ]; then
      # aapt refuses a format on a framework attribute (constraintlayout 2's android:alpha, ...).
      [ ! -f "$d/res/values/values.xml" ] ||
        sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g' "$d/res/values/values.xml"
      [ ! -d "$d/res" ] || res+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
    fi
  done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=se.tg3.dagsalmanackan
END
