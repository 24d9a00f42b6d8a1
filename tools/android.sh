#!/bin/bash
# Build step run by Maven at generate-sources (see README):
# unpacks the AARs' classes onto the class paths, rewrites the three AAPT2-only forms that
# Debian's aapt v1 rejects in their resources, makes every R with one aapt call, and writes
# the test_config.properties through which Robolectric finds the manifest and resources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar $T/test-aar-classes $T/generated-sources/r $T/android
mkdir -p $T/classes $T/aar $T/test-aar-classes $T/generated-sources/r $T/android $T/test-config/com/android/tools

unpack_classes() { # aar dest
  local tmp; tmp=$(mktemp -d)
  unzip -qo "$1" 'classes.jar' 'libs/*.jar' -d "$tmp" 2>/dev/null || true
  for jar in "$tmp"/classes.jar "$tmp"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
  done
  rm -rf "$tmp"
}

compile_aars=$(tr ':' '\n' < $T/aar-compile.txt | grep . || true)
res_args=()
packages=(com.garrovo.my2c2psdk)
for aar in $compile_aars; do
  unpack_classes "$aar" $T/classes
  name=$(basename "$aar" .aar)
  if unzip -l "$aar" 'res/*' >/dev/null 2>&1; then
    unzip -qo "$aar" 'res/*' 'AndroidManifest.xml' -d $T/aar/$name
    # aapt v1 forms of AAPT2-only syntax
    find $T/aar/$name/res -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
    find $T/aar/$name/res -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res_args+=(-S $T/aar/$name/res)
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $T/aar/$name/AndroidManifest.xml | head -1)")
  fi
done

for aar in $(tr ':' '\n' < $T/aar-test.txt | grep . || true); do
  case " $compile_aars " in *" $aar "*) ;; *) unpack_classes "$aar" $T/test-aar-classes ;; esac
done

extra=$(printf '%s\n' "${packages[@]}" | grep . | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
  -J $T/generated-sources/r -F $T/android/resources.ap_

cat > $T/test-config/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/android/resources.ap_
android_custom_package=com.bratedex
PROPS
