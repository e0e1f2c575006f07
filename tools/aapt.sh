#!/bin/sh
# Android resource step of the Maven build (run by exec-maven-plugin in generate-sources).
#  1. unzips every AAR that maven-dependency-plugin copied to <build>/aar-files/ into <build>/aar/<name>/
#  2. extracts each AAR's classes.jar (and libs/*.jar) into <build>/classes, which is on both the compile
#     and the test class path; test-scope AARs (<build>/aar-files-test/, e.g. androidx.test:monitor that
#     Robolectric needs) go to <build>/test-classes
#  3. runs Debian's aapt (v1): R.java for the app package and for every AAR package (--extra-packages),
#     and a resource apk (resources.arsc, compiled xml, manifest, assets/) for Robolectric's binary mode
# Usage: sh tools/aapt.sh <project basedir> <build dir>
# Env: AAPT (default aapt), ANDROID_FRAMEWORK_RES (default Debian's framework-res.apk),
#      AAR_CLASSES_ONLY: shell patterns on <groupId>.<artifactId>; those AARs give classes only (no res, no R)
set -eu
BASE=$1
OUT=$2
AAPT=${AAPT:-aapt}
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$BASE/src/main/AndroidManifest.xml
GEN=$OUT/generated-sources/r
APK=$OUT/resources.ap_

need() { command -v "$1" >/dev/null 2>&1 || { echo "$1 not found: apt-get install -y aapt android-framework-res unzip" >&2; exit 1; }; }
need "$AAPT"
need unzip
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

manifest_package() { sed -n 's/.*[[:space:]]package="\([^"]*\)".*/\1/p' "$1" | head -n 1; }

# unpack_aar <aar> <dir to unzip it to> <dir for its classes>
unpack_aar() {
  rm -rf "$2"
  mkdir -p "$2" "$3"
  unzip -qq -o "$1" -d "$2"
  for j in "$2/classes.jar" "$2"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -qq -o "$j" -d "$3"; fi
  done
  rm -rf "$3/META-INF"   # the libraries' manifests; the project's own resources are copied after this step
}

classes_only() {
  set -f
  for pat in ${AAR_CLASSES_ONLY:-}; do
    case "$1" in $pat) set +f; return 0 ;; esac
  done
  set +f
  return 1
}

# 1 + 2
rm -rf "$OUT/aar" "$OUT/aar-test"
for f in "$OUT"/aar-files/*.aar; do
  [ -f "$f" ] || continue
  unpack_aar "$f" "$OUT/aar/$(basename "$f" .aar)" "$OUT/classes"
done
for f in "$OUT"/aar-files-test/*.aar; do
  [ -f "$f" ] || continue
  [ -f "$OUT/aar-files/$(basename "$f")" ] && continue   # already on the main class path
  unpack_aar "$f" "$OUT/aar-test/$(basename "$f" .aar)" "$OUT/test-classes"
done

# 3. The app's res comes first and wins; the AARs' res dirs are overlays (--auto-add-overlay).
app_pkg=$(manifest_package "$MANIFEST")
set -- -S "$BASE/src/main/res"
extra=""
for d in "$OUT"/aar/*; do
  [ -d "$d" ] || continue
  classes_only "$(basename "$d")" && continue
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    set -- "$@" -S "$d/res"
  fi
  pkg=$(manifest_package "$d/AndroidManifest.xml")
  # an R class for every library whose code may use one (R.txt absent or non-empty)
  if [ -n "$pkg" ] && [ "$pkg" != "$app_pkg" ] && { [ ! -f "$d/R.txt" ] || [ -s "$d/R.txt" ]; }; then
    case ":$extra:" in *":$pkg:"*) ;; *) extra=${extra:+$extra:}$pkg ;; esac
  fi
done
if [ -d "$BASE/src/main/assets" ]; then set -- "$@" -A "$BASE/src/main/assets"; fi
if [ -n "$extra" ]; then set -- "$@" --extra-packages "$extra"; fi

rm -rf "$GEN" "$APK"
mkdir -p "$GEN"
[ -n "${AAPT_VERBOSE:-}" ] && echo "$AAPT package -f -m --auto-add-overlay -M $MANIFEST -I $FRAMEWORK -J $GEN -F $APK $*"
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" \
  -I "$FRAMEWORK" \
  -J "$GEN" \
  -F "$APK" \
  "$@"
echo "aapt: R for $app_pkg${extra:+ and $extra}; resource apk $APK"
