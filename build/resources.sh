#!/usr/bin/env bash
# Unzips the AARs that Maven copied, puts their classes on the class path, patches what aapt v1
# can't read in their resources, generates R with aapt and writes Robolectric's test config.
set -euo pipefail
B="$1"
ROOT="$(cd "$(dirname "$0")/.." && pwd)"
X="$B/aar-x"
mkdir -p "$X" "$B/classes" "$B/test-classes" "$B/generated-sources/r"
extract() { # aar, class folder
  local name; name=$(basename "$1" .aar)
  [ -f "$X/$name/.done" ] && return 0
  rm -rf "$X/$name"; mkdir -p "$X/$name"
  unzip -qo "$1" -d "$X/$name"
  for j in "$X/$name/classes.jar" "$X/$name"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2" -x 'META-INF/*'
  done
  if [ -d "$X/$name/res" ]; then
    find "$X/$name/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"\s*/>#<attr name="\1"/>#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"\s*/>#<attr name="\1"/>#g'
    find "$X/$name/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i -E 's#"@id/#"@+id/#g'
  fi
  touch "$X/$name/.done"
}
for a in "$B"/aars/*.aar; do extract "$a" "$B/classes"; done
for a in "$B"/all-aars/*.aar; do
  [ -f "$B/aars/$(basename "$a")" ] || extract "$a" "$B/test-classes"
done
# Kotlin finds the AARs' top-level functions (core-ktx's bundleOf, ...) through their module files.
for a in "$B"/aars/*.aar; do
  unzip -qo "$X/$(basename "$a" .aar)/classes.jar" 'META-INF/*.kotlin_module' -d "$B/classes" 2>/dev/null || true
done
pkgs=(); res=()
for a in "$B"/aars/*.aar; do
  d="$X/$(basename "$a" .aar)"
  p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | sed 's/package="//;s/"//')
  [ -n "$p" ] && pkgs+=("$p")
  [ -d "$d/res" ] && res+=(-S "$d/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
assets=(); [ -d "$ROOT/src/main/assets" ] && assets=(-A "$ROOT/src/main/assets")
aapt package -f -m --auto-add-overlay --no-version-vectors --extra-packages "$extra" \
  -M "$ROOT/src/main/AndroidManifest.xml" -I /usr/share/android-framework-res/framework-res.apk \
  -S "$ROOT/src/main/res" "${res[@]}" "${assets[@]}" \
  -J "$B/generated-sources/r" -F "$B/resources.ap_"
mkdir -p "$B/test-classes/com/android/tools"
cat > "$B/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$ROOT/src/main/AndroidManifest.xml
android_resource_apk=$B/resources.ap_
android_custom_package=jp.co.selvibex.wespo
P
