#!/bin/sh
# tools/android-prepare.sh LOCAL_REPO [BUILD_DIR]
# Run by Maven (exec-maven-plugin, generate-sources) in the project root, after
# maven-dependency-plugin wrote target/aar/main.list and test.list (the AAR files, ':'-separated).
#  1. unzip each AAR under target/aar/x/; its classes.jar and libs/*.jar go into
#     target/classes (main AARs) or target/test-classes (test-only AARs, e.g. androidx.test:monitor)
#  2. aapt: src/main/res + the res/ of every main AAR -> R.java for the app and for each library
#     package that has resources, and target/android/resources.ap_ (Robolectric's binary resources)
#  3. target/test-classes/com/android/tools/test_config.properties tells Robolectric where they are
set -eu
REPO=$1
FW=/usr/share/android-framework-res/framework-res.apk
T=${2:-$PWD/target}
A=$T/aar
APK=$T/android/resources.ap_
GEN=$T/generated-sources/r
if ! command -v aapt >/dev/null || [ ! -f "$FW" ]; then
  echo "android-prepare: needs aapt and $FW: apt-get install -y aapt android-framework-res" >&2
  exit 1
fi
manifest_package() { sed -n 's/.*package="\([^"]*\)".*/\1/p' "$1" | head -1; }
aar_dirs() { # $1 = main|test: the unpacked dir of each AAR in that list
  for a in $(tr ':' ' ' < "$A/$1.list"); do r=${a#"$REPO"/}; echo "$A/x/${r%.aar}"; done
}

# 1. First run, class dirs wiped, or the set of AARs changed: start again from nothing.
if ! cmp -s "$A/main.list" "$T/classes/.aars" || ! cmp -s "$A/test.list" "$T/test-classes/.aars"; then
  rm -rf "$A/x" "$T/classes" "$T/test-classes" "$T/android" "$GEN"
  for kind in main test; do
    if [ $kind = main ]; then cls=$T/classes; else cls=$T/test-classes; fi
    mkdir -p "$cls"
    for a in $(tr ':' ' ' < "$A/$kind.list"); do
      r=${a#"$REPO"/}
      d=$A/x/${r%.aar}
      mkdir -p "$d" && unzip -qo "$a" -d "$d"
      if [ -d "$d/res" ]; then # aapt v1 rejects aapt2's <id name="x"/> shorthand
        find "$d/res" -path '*/values*' -name '*.xml' \
          -exec sed -i 's#<id name="\([^"]*\)" */>#<item type="id" name="\1"/>#g' {} +
      fi
      for j in "$d/classes.jar" "$d"/libs/*.jar; do
        if [ -f "$j" ]; then unzip -qo "$j" -d "$cls" || [ $? -eq 1 ]; fi
      done
    done
  done
  cp "$A/main.list" "$T/classes/.aars"
  cp "$A/test.list" "$T/test-classes/.aars"
fi
mkdir -p "$T/android" "$GEN" "$T/test-classes/com/android/tools"

# 2. aapt, when the app's resources, the manifest, this script or the AAR set changed
if [ ! -f "$APK" ] || [ -n "$(find src/main/res src/main/AndroidManifest.xml "$0" "$T/classes/.aars" -newer "$APK" | head -1)" ]; then
  set -- -S src/main/res # the first -S wins: app resources override library ones
  PKGS=com.app.quba:net.velmenex.tv.common.lib # R classes the app's files import besides the manifest's
  for d in $(aar_dirs main); do
    if [ -d "$d/res" ]; then set -- "$@" -S "$d/res"; fi
    if [ -s "$d/R.txt" ]; then PKGS="${PKGS:+$PKGS:}$(manifest_package "$d/AndroidManifest.xml")"; fi
  done
  if [ -d src/main/assets ]; then set -- "$@" -A src/main/assets; fi
  rm -rf "$GEN" && mkdir -p "$GEN"
  aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FW" \
    -J "$GEN" -F "$APK" ${PKGS:+--extra-packages "$PKGS"} "$@"
  echo "android-prepare: aapt done; R classes for $(manifest_package src/main/AndroidManifest.xml):$PKGS"
fi

# 3. Robolectric (binary resources) finds this file on the test class path
{
  echo "android_merged_manifest=$PWD/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$APK"
  echo "android_custom_package=$(manifest_package src/main/AndroidManifest.xml)"
  if [ -d src/main/assets ]; then echo "android_merged_assets=$PWD/src/main/assets"; fi
} > "$T/test-classes/com/android/tools/test_config.properties"
