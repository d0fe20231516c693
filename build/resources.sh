#!/usr/bin/env bash
# Runs in generate-sources (maven-antrun-plugin). Unpacks the AARs that maven-dependency-plugin
# copied to target/aars, puts their classes on the class path, makes their resources readable for
# Debian's aapt1 against API 29, links them with the app's resources into R classes and a
# resources apk, and writes the config Robolectric reads from the test class path.
set -euo pipefail
T=target
LIBS=$T/aar-libs
GEN=$T/generated-sources/r
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$LIBS" "$GEN"
mkdir -p "$LIBS" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"
res_dirs=()
packages=()
for aar in "$T"/aars/all/*.aar; do
  name=$(basename "$aar" .aar)
  lib=$LIBS/$name
  unzip -q -o "$aar" -d "$lib"
  # test-scoped AARs (androidx.test) go to the test class path only
  dest=$T/classes
  [ -e "$T/aars/main/$name.aar" ] || dest=$T/test-classes
  for jar in "$lib"/classes.jar "$lib"/libs/*.jar; do
    [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest"
  done
  [ "$dest" = "$T/classes" ] || continue
  if [ -d "$lib/res" ]; then
    # API 31+ folders and syntax that aapt1 with API 29 rejects
    rm -rf "$lib"/res/*-v3?
    find "$lib/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#(<attr name="android:[^"]+")[[:space:]]+format="[^"]*"#\1#g' \
      -e 's#<attr format="[^"]*"[[:space:]]+name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]+)">([0-9.]+%)</dimen>#<item type="dimen" name="\1">\2</item>#g' \
      -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr name="android_lStar" format="float"/>#g' {} +
    find "$lib/res" -path '*/layout*' -name '*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
    res_dirs+=(-S "$lib/res")
  fi
  # R for every library package whose code reads its own R; androidx.viewpager's R is the project's own file
  package=$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$lib/AndroidManifest.xml" | head -1)
  if [ -s "$lib/R.txt" ] && [ -n "$package" ] && [ "$package" != androidx.viewpager ]; then
    packages+=("$package")
  fi
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
  -S src/main/res "${res_dirs[@]}" "${assets[@]}" -J "$GEN" -F "$T/resources.ap_" \
  --extra-packages "$extra"

base=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/resources.ap_
android_custom_package=cz.brirotix.mobile
EOF
