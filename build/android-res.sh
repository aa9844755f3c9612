#!/usr/bin/env bash
# Unpacks the AARs that Maven copied into target/aars (classes into target/classes, androidx.test's into
# target/test-classes), then compiles the app's and the AARs' resources with aapt into target/resources.ap_
# and the libraries' R classes into target/generated-sources/r. The app's own R.java is the hand-written one.
set -euo pipefail
T=target
mkdir -p $T/aar $T/classes $T/test-classes $T/generated-sources/r
res=(-S src/main/res)
pkgs=()
for a in $T/aars/*.aar; do
  n=$(basename "$a" .aar)
  d=$T/aar/$n
  if [ ! -d "$d" ]; then mkdir -p "$d" && unzip -qo "$a" -d "$d"; fi
  out=$T/classes
  case "$n" in monitor-*|espresso-*) out=$T/test-classes ;; esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$out" 2>/dev/null || true
  done
  case "$n" in monitor-*|espresso-*) continue ;; esac
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
rm -rf $T/generated-sources/r/com/mobile/ezsyloginWeb
