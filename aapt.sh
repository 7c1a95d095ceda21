#!/usr/bin/env bash
# Run by the pom in generate-sources. Unpacks each AAR that Maven copied to target/aars (its
# classes onto the class path in target/classes, its res and manifest beside it), then makes R
# (constant ids: the code switches on R.id) and the linked resources target/valtaren.ap_ with
# Debian's aapt, from the app's res and every AAR's res.
set -eu
root=$PWD gen=target/generated-sources/r classes=target/classes
mkdir -p "$gen" "$classes"
args=() pkgs=()
for aar in $(find target/aars -name '*.aar' | sort); do
  d=${aar%.aar}
  if [ ! -d "$d" ]; then
    mkdir -p "$d" && (cd "$d" && jar xf "$root/$aar")
    for j in "$d"/classes.jar "$d"/libs/*.jar; do
      [ -f "$j" ] && (cd "$classes" && jar xf "$root/$j")
    done
  fi
  [ -d "$d/res" ] || continue
  args+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
rm -rf "$classes/META-INF"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$gen" -F target/valtaren.ap_ \
  --extra-packages "$extra"
