#!/usr/bin/env bash
# Run by Maven (exec-maven-plugin, generate-sources) after maven-dependency-plugin
# copied the AARs to target/aars (compile+runtime) and target/aars-test (all scopes).
#  - unpacks every AAR; its classes.jar (and libs/*.jar) go into target/classes
#    (test-only AARs such as androidx.test:monitor into target/test-classes)
#  - patches AAR res/ for aapt v1 and links everything with Debian's aapt against
#    framework-res.apk (API 29): target/generated-sources/r (R.java for the app and
#    every library package, non-final ids) and target/resources.ap_
# Needs: apt-get install aapt android-framework-res unzip
set -euo pipefail
BASE=$(cd "${1:-.}" && pwd)
T=$BASE/target
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install android-framework-res" >&2; exit 1; }

extract() { # zip dir
  if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else mkdir -p "$2" && (cd "$2" && jar xf "$1"); fi
}

rm -rf "$T/aar" "$T/generated-sources/r" "$T/resources.ap_"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes" "$T/generated-sources/r"
RES_ARGS=() PKGS=()
# order of -S = priority (first wins): app res, then material, then the rest
for aar in $(ls "$T"/aars/*.aar | sort | awk '/\/material-[0-9]/{print; next} {a[n++]=$0} END{for(i=0;i<n;i++)print a[i]}'); do
  d=$T/aar/$(basename "$aar" .aar)
  extract "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then extract "$j" "$T/classes"; fi
  done
  if [ -d "$d/res" ]; then
    # resources for API 30+ (-v30, -v31, ...) cannot link against the API 29 framework: drop them
    find "$d/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v(3[0-9]|[4-9][0-9])(-.*)?' -exec rm -rf {} +
    # aapt2-era values that aapt v1 rejects: <id name=x/>, format= on android: attrs, % in <dimen>
    find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g' {} +
    # forward @id/ references inside one layout need @+id/ with aapt v1
    find "$d/res" -path '*/layout*/*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    RES_ARGS+=(-S "$d/res")
  fi
  # an R class for each library that sees resources (non-empty R.txt)
  if [ -s "$d/R.txt" ]; then
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$T"/aars-test/*.aar; do
  [ -f "$aar" ] && [ ! -f "$T/aars/$(basename "$aar")" ] || continue
  d=$T/aar/test-$(basename "$aar" .aar)
  extract "$aar" "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$j" ]; then extract "$j" "$T/test-classes"; fi
  done
done
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --non-constant-id --auto-add-overlay \
  -M "$BASE/src/main/AndroidManifest.xml" \
  -S "$BASE/src/main/res" "${RES_ARGS[@]}" \
  "${ASSETS[@]}" \
  -I "$FRAMEWORK" \
  --extra-packages "$EXTRA" \
  -J "$T/generated-sources/r" \
  -F "$T/resources.ap_"
echo "android-res: linked $(( ${#RES_ARGS[@]} / 2 )) AAR res dirs, R for ${#PKGS[@]} library packages"
