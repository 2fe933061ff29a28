#!/bin/bash
# Unpacks the AARs that Maven copied into target/aar (classes -> target/classes, test AARs -> target/test-classes),
# compiles app + library resources with aapt v1 (R.java for the app and library packages, resource apk for
# Robolectric) and writes Robolectric's test_config.properties. Run by exec-maven-plugin in generate-sources.
# Needs Debian's aapt, android-framework-res and unzip (.ci/run installs them).
set -euo pipefail
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
BASE=${1:-$(cd "$(dirname "$0")" && pwd)}
T=${2:-$BASE/target}
FW=/usr/share/android-framework-res/framework-res.apk
GEN=$T/generated-sources/r
X=$T/aar-x
rm -rf "$X" "$GEN"; mkdir -p "$X" "$GEN" "$T/classes" "$T/test-classes/com/android/tools"

RES=(); PKGS=()
unpack() { # $1=aar $2=classes output dir
  local d=$X/$(basename "$1" .aar); mkdir -p "$d"; unzip -q -o "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    if unzip -Z1 "$j" 'META-INF/*' >/dev/null 2>&1; then   # skip jar metadata
      unzip -q -o "$j" -d "$2" -x 'META-INF/*'
    else
      unzip -q -o "$j" -d "$2"
    fi
  done
  [ "$2" = "$T/classes" ] || return 0   # test-only AARs: classes only
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES+=(-S "$d/res"); fi
  # --extra-packages: only libraries whose code reads its own <package>.R
  local pkg; pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -f "$d/classes.jar" ] && unzip -p "$d/classes.jar" | grep -ac "${pkg//.//}/R\\\$" >/dev/null; then
    PKGS+=("$pkg")
  fi
}
# appcompat first so it overrides its dependencies (first -S wins in aapt v1)
for a in "$T"/aar/main/com.android.support.appcompat-v7-*.aar "$T"/aar/main/*.aar; do
  case " ${DONE:-} " in *" $a "*) continue;; esac; DONE="${DONE:-} $a"
  unpack "$a" "$T/classes"
done
for a in "$T"/aar/test/*.aar; do if [ -f "$a" ]; then unpack "$a" "$T/test-classes"; fi; done

EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
AAPT=(aapt package -f --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES[@]}" \
  -I "$FW" \
  --extra-packages "$EXTRA" \
  -m -J "$GEN" -F "$T/resources.ap_")
printf '%q ' "${AAPT[@]}" > "$T/aapt-command.txt"
"${AAPT[@]}"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
android_custom_package=com.velsarix.frames.manphoto
P
