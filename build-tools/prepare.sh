#!/usr/bin/env bash
# Prepares the Android parts of the Maven build (called by exec-maven-plugin in generate-sources):
#  - copies src/main/java and stubs/java into target/src-main, leaving out the pom's list `build.excluded`;
#  - unpacks each runtime AAR's classes into target/classes, the test-only AARs' into target/test-classes;
#  - runs Debian's aapt on the app's res/, stubs/res and every AAR's res/ to write R.java and resources.ap_.
# Arguments: basedir build-dir
set -euo pipefail
base=$1; out=$2
fw=/usr/share/android-framework-res/framework-res.apk
src=$out/src-main; aars=$out/aars
rm -rf "$src" "$aars"; mkdir -p "$src" "$aars" "$out/classes" "$out/test-classes"

# 1. sources, minus the excluded list (lines "path-or-glob  reason"; paths relative to src/main/java)
cp -r "$base/src/main/java/." "$src/"
[ -d "$base/stubs/java" ] && cp -r "$base/stubs/java/." "$src/"
printf '%s\n' "${BUILD_EXCLUDED:-}" | while read -r pat _; do
  [ -n "$pat" ] || continue
  ( cd "$src" && for f in $pat; do [ -e "$f" ] && rm -rf -- "$f"; done ) || true
done

# 2. AARs
unpack() { # aar dir
  mkdir -p "$2"; unzip -qo "$1" -d "$2"
}
resdirs=(); pkgs=()
n=0
while read -r line; do
  f=$(echo "$line" | grep -oE '/[^ ]+\.aar' || true); [ -n "$f" ] || continue
  n=$((n+1)); d=$aars/$n; unpack "$f" "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/classes" -x "META-INF/*" 2>/dev/null || true
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$out/classes" -x "META-INF/*" 2>/dev/null || true; done
  if [ -d "$d/res" ]; then
    # aapt v1 fixes on the copy of the AAR's res
    find "$d/res" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e '/<attr [^>]*name="android:/ s/ format="[^"]*"//' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    resdirs+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    p=$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2); pkgs+=("$p")
  fi
done < "$out/aar-runtime.txt"
while read -r line; do
  f=$(echo "$line" | grep -oE '/[^ ]+\.aar' || true); [ -n "$f" ] || continue
  grep -qF "$f" "$out/aar-runtime.txt" && continue
  d=$aars/t$((n++)); unpack "$f" "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out/test-classes" -x "META-INF/*" 2>/dev/null || true
done < "$out/aar-test.txt"

# 3. aapt
[ -d "$base/stubs/res" ] && pkgs+=(com.selrivio.sdk) && resdirs=(-S "$base/stubs/res" "${resdirs[@]}")
extra=$(IFS=:; echo "${pkgs[*]}")
mkdir -p "$out/r-txt"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$fw" \
  -S "$base/src/main/res" "${resdirs[@]}" --extra-packages "$extra" \
  -J "$src" --output-text-symbols "$out/r-txt" -F "$out/resources.ap_"
