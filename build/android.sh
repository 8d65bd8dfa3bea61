#!/usr/bin/env bash
# Build step run by Maven (generate-sources): converts the two support-library AARs to AndroidX,
# unpacks every AAR's classes into target/classes and has Debian's aapt build R and the resources
# apk that Robolectric loads.
set -e
T=target
if [ "$1" = kapt ]; then
  # Run after kapt: moxy-compiler takes this app's capitalised package names (Main, Rank, ...) for
  # classes, importing them and prefixing the ViewState it names; the ViewState is in the same package.
  find $T/generated-sources/kapt -name '*$$ViewStateProvider.java' -exec sed -i \
    -e '/^import uz\.thunder\.engsaraqoshiqlaryanvar2020\.[A-Z][A-Za-z]*;$/d' \
    -e 's/new [A-Z][A-Za-z.]*\.\([A-Za-z]*\$[A-Za-z]*\$\$State()\)/new \1/' {} +
  exit
fi
for a in com.rengwuxian.materialedittext.library-2.1.4 com.facebook.android.audience-network-sdk-5.8.0; do
  [ -f $T/aar/$a.jetified ] && continue
  java -cp "$T/jetifier/*" build/Jetify.java $T/aar/$a.aar $T/aar/$a.x.aar
  mv $T/aar/$a.x.aar $T/aar/$a.aar && touch $T/aar/$a.jetified
done
mkdir -p $T/aar-x $T/classes $T/gen $T/test-classes/com/android/tools
res=() pkgs=()
for aar in $T/aar/*.aar; do
  d=$T/aar-x/$(basename $aar .aar)
  rm -rf $d && unzip -qo $aar -d $d
  for j in $d/classes.jar $d/libs/*.jar; do [ -f $j ] && unzip -qo $j -d $T/classes; done
  [ -d $d/res ] && res+=(-S $d/res)
  pkgs+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml | head -1))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  --extra-packages $(IFS=:; echo "${pkgs[*]}") -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/gen -F $T/resources.ap_
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=uz.thunder.engsaraqoshiqlaryanvar2020
EOP
