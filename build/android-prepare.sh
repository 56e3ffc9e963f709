#!/usr/bin/env bash
# Unzips the AndroidX/material AARs that Maven fetched into target/aars (classes into target/classes,
# test-only ones into target/test-classes, res/ kept for aapt), then runs aapt to generate one R
# into every package whose R the code uses, plus target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }
mkdir -p $T/classes $T/test-classes $T/aar $T/generated-sources/r
# Packages that get the app's R besides the manifest package.
APP_R_PACKAGES="com.syrovia.view com.syrovia.printer com.syrovia.common app.config app.res app.excel labeleditor ocr res resource resources s5 scanner versioning"
res_args=() pkgs=()
for aar in $T/aars/*.aar; do
  name=$(basename "$aar" .aar)
  dir=$T/aar/$name
  if [ ! -d "$dir" ] || [ "$aar" -nt "$dir" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -q -o "$aar" -d "$dir"
    # aapt 1 rejects <id name="x"/>
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"( */>|>[^<]*</id>)#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    touch "$dir"
  fi
  case "$name" in monitor-*|espresso-idling-resource-*) out=$T/test-classes ;; *) out=$T/classes ;; esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -q -o "$jar" -d "$out" -x 'META-INF/*' 2>/dev/null || [ $? -eq 11 ]; fi
  done
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" $APP_R_PACKAGES | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" $( [ -d src/main/assets ] && echo -A src/main/assets ) \
  -I "$FRAMEWORK" -J $T/generated-sources/r --extra-packages "$extra" -F $T/resources.ap_
