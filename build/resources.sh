#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars (main) and target/test-aars (tests), puts their classes on
# the class path, and runs Debian's aapt over the app's resources and theirs: R for com.linkoo.chat, for each
# AAR package and for each UI kit module that the code imports; the resources apk; Robolectric's test config.
set -euo pipefail
cd "$(dirname "$0")/.."
T=$(realpath -m "${1:-target}")
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

unpack() { # dir-of-aars, classes-dir
  local aar name
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ "$1" != $T/aars ] && [ -e $T/aars/$name.aar ] && continue
    if [ ! -e "$T/aar/$name/.done" ]; then
      rm -rf "$T/aar/$name"; mkdir -p "$T/aar/$name"
      unzip -qo "$aar" -d "$T/aar/$name"
      # aapt 1 doesn't know <id name="x"/>
      if [ -d "$T/aar/$name/res" ]; then
        grep -rlZ '<id name=' "$T/aar/$name/res" 2>/dev/null | xargs -0r sed -i 's|<id name="\([^"]*\)"\s*/>|<item type="id" name="\1"/>|g' || true
      fi
      touch "$T/aar/$name/.done"
    fi
    mkdir -p "$2"
    [ -f "$T/aar/$name/classes.jar" ] && unzip -qo "$T/aar/$name/classes.jar" -d "$2"
  done
}
unpack $T/aars $T/classes
unpack $T/test-aars $T/test-classes

res=(-S src/main/res)
[ -d stubs/res ] && res+=(-S stubs/res)
pkgs=()
for aar in $T/aars/*.aar; do
  d=$T/aar/$(basename "$aar" .aar)
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
# the R classes of the UI kit's modules and of the one-tap login SDK that the code names; the one the tree holds is left to it
for p in $(grep -rhoE '(com\.tencent\.qcloud\.(tuicore|tuikit\.[a-z0-9]+)|com\.netease\.nis\.quicklogin)\.R\b' src/main/java stubs/java 2>/dev/null |
    sed 's/\.R$//' | sort -u); do
  pkgs+=("$p")
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd: -)

rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml "${res[@]}" -I "$FRAMEWORK" \
  -J "$GEN" --extra-packages "$extra" -F $T/resources.ap_
# the package that the server replacement serves as the app's update: signed (APK signature schemes v1-v3) with a
# key made for the build; the phone holds the app as installed with its certificate
J=${JAVA_HOME:+$JAVA_HOME/bin/}
[ -f $T/app-signing.p12 ] || ${J}keytool -genkeypair -keystore $T/app-signing.p12 -storetype PKCS12 -storepass build-key \
  -alias app -keyalg RSA -keysize 2048 -validity 3650 -dname CN=build -noprompt >/dev/null 2>&1
${J}java -cp $T/tools/apksig.jar build/SignApk.java $T/app-signing.p12 build-key $T/resources.ap_ $T/app-signed.apk \
  $T/app-signing.der
# R classes that the tree holds itself
for f in $(cd src/main/java && find . -name R.java); do rm -f "$GEN/$f"; done

# Kotlin and javac compile from a copy of src/main/java and stubs/java that leaves out the pom's exclude list
rm -rf $T/main-src; mkdir -p $T/main-src
excluded=$(sed -n 's|.*<exclude>\(.*\)</exclude>.*|\1|p' pom.xml)
for root in src/main/java stubs/java stubs/server; do
  [ -d $root ] || continue
  (cd $root && find . -name '*.java' -o -name '*.kt') | sed 's|^\./||' | grep -vxF -f <(printf '%s\n' "$excluded") |
    tar -C $root -cf - -T - | tar -C $T/main-src -xf -
done

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOF
android_resource_apk=$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.linkoo.chat
app_signed_apk=$T/app-signed.apk
app_certificate=$T/app-signing.der
EOF
