#!/usr/bin/env bash
# Android resource step for a Maven build without Gradle / Android SDK.
# Called by Maven (exec-maven-plugin, phase generate-sources): $1 = project dir, $2 = local repo.
#  1. every AAR listed in target/aars.txt (maven-dependency-plugin build-classpath) is unzipped
#     into target/aars/<groupId>/<artifactId>/; its classes.jar and libs/*.jar are unzipped into
#     target/classes (javac, kotlinc and surefire all see that folder: Maven itself never puts
#     an AAR on a class path); its res/ is patched for aapt v1 (patch_res).
#  2. aapt2 (Debian package "aapt") links app res + all library res against Debian's
#     framework-res.apk (API 29) into target/resources.ap_ and writes R.java for the app package
#     and, through --extra-packages, for every library package (library classes read <lib>.R).
#  3. writes com/android/tools/test_config.properties into target/test-classes; Robolectric
#     reads it to find the resource apk, the manifest and the package name.
set -euo pipefail
BASE=${1:-$(pwd)}
REPO=${2:-$HOME/.m2/repository}
T=${3:-$BASE/target}
AARS="$T/aars"
GEN="$T/generated-sources/r-app"
GEN_LIBS="$T/generated-sources/r-libs"
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt2 >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK missing: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$GEN"

# patch_res DIR: make a library's res/ acceptable to aapt v1 linked against API 29.
patch_res() {
  local res=$1
  # a) drop resource folders qualified for API 30+ (v30..v39): their values use framework
  #    resources that API 29's framework-res.apk lacks (e.g. @android:color/system_accent1_*).
  find "$res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v3[0-9]\(-.*\)?$' -exec rm -rf {} +
  # b) android:lStar (API 31) is declared inside androidx.core's ColorStateListItem styleable.
  #    Remove the attr; R.styleable.ColorStateListItem_android_lStar is re-added after aapt (fix_r).
  { grep -rl 'android:lStar' "$res" 2>/dev/null || true; } | xargs -r sed -i \
      -e 's#<attr name="android:lStar"/>##g' -e 's#<attr name="android:lStar" />##g' \
      -e 's# android:lStar="[^"]*"##g'
  # c) aapt2-only syntax in values files: <id name="x"/> (aapt v1 wants <item type="id" name="x"/>)
  #    and a format on a framework attr reference (<attr format="dimension" name="android:x"/>,
  #    constraintlayout), which aapt v1 takes for a second definition.
  { grep -rlE '<id name=|<attr format="[^"]*" name="android:' "$res"/values* 2>/dev/null || true; } | xargs -r sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g'
  # d) a percentage in a <dimen> (material's m3_fab_corner_size 30%): aapt v1 wants the
  #    fraction format spelled out.
  { grep -rlE '<dimen name="[^"]*">[0-9.]+%</dimen>' "$res"/values* 2>/dev/null || true; } | xargs -r sed -i -E \
      's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item name="\1" type="dimen" format="fraction">\2</item>#g'
  # e) forward references "@id/x" to an id that the same layout declares further down with
  #    "@+id/x" (material): aapt v1 wants the id to exist first; "@+id/x" declares it there.
  { grep -rl '"@id/' "$res"/layout* 2>/dev/null || true; } | xargs -r sed -i 's#"@id/#"@+id/#g'
}

RES_ARGS=()
PKGS=()
# target/aars.txt: the AAR files Maven resolved (maven-dependency-plugin build-classpath).
# Each is unzipped afresh into target/aars/<groupId>/<artifactId>/ (no stale versions).
rm -rf "$AARS"; mkdir -p "$AARS"
LIST=()
for f in $(tr ':' '\n' < "$T/aars.txt"); do
  rel=${f#"$REPO"/}                         # e.g. androidx/core/core/1.9.0/core-1.9.0.aar
  art=$(basename "$(dirname "$(dirname "$rel")")")
  grp=$(dirname "$(dirname "$(dirname "$rel")")" | tr / .)
  d="$AARS/$grp/$art"
  mkdir -p "$d"; unzip -qo "$f" -d "$d"
  if [ -f "$d/classes.jar" ]; then unzip -qo "$d/classes.jar" -d "$T/classes"; fi
  for j in "$d"/libs/*.jar; do if [ -f "$j" ]; then unzip -qo "$j" -d "$T/classes"; fi; done
  if [ -d "$d/res" ]; then patch_res "$d/res"; fi
  LIST+=("$grp/$art")
done
# The old support library (com.android.support:*, android.arch.*) defines the same resource names
# as AndroidX/material with other attr formats, and aapt refuses to merge them. So its res/ is
# left out; its packages still get an R class (a copy of the app's R, see below), with the IDs of the
# AndroidX resources of the same names (support 28.0.0 = AndroidX 1.0.0, same resource names).
for k in "${LIST[@]}"; do
  d="$AARS/$k"
  case "$k" in
    com.android.support/*|android.arch.*) ;;
    *) if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then RES_ARGS+=(-S "$d/res"); fi ;;
  esac
  # An R class only for libraries that have resources (non-empty R.txt, or res/ when the AAR
  # has no R.txt): the classes of the others read no R field. Fewer R copies, faster javac.
  if [ -s "$d/R.txt" ] || { [ ! -e "$d/R.txt" ] && [ -d "$d/res" ]; }; then
    if [ -f "$d/AndroidManifest.xml" ]; then
      p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
      if [ -n "$p" ] && [ "$p" != "$APP_PKG" ]; then PKGS+=("$p"); fi
    fi
  fi
done

APP_DIR=$(echo "$APP_PKG" | tr . /)
rm -rf "$GEN" "$GEN_LIBS" "$T/r-tmp"; mkdir -p "$GEN/$APP_DIR" "$GEN_LIBS" "$T/r-tmp"
# aapt2 (Debian package "aapt"): the app's res/values/public.xml fixes the attr ids that the code
# holds as numbers (0x7f04....), which aapt v1 cannot give (it puts attrs at type 0x01).
# Each res dir is compiled to a flat zip; the link overlays them in order: libraries first, the app last.
rm -rf "$T/res-flat"; mkdir -p "$T/res-flat"
LINK=(); i=0
for d in $(printf '%s\n' "${RES_ARGS[@]}" | grep -v '^-S$') "$BASE/src/main/res"; do
  i=$((i+1)); f="$T/res-flat/$(printf %03d $i).zip"
  aapt2 compile --dir "$d" -o "$f"
  LINK+=(-R "$f")
done
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
rm -f "$T/resources.ap_"
aapt2 link --auto-add-overlay -I "$FRAMEWORK" --manifest "$BASE/src/main/AndroidManifest.xml" \
  "${ASSETS[@]}" "${LINK[@]}" --java "$T/r-tmp" -o "$T/resources.ap_" 2>&1 | { grep -v ': warn: ' || true; }
[ -f "$T/resources.ap_" ] || { echo "android-res: aapt2 link failed" >&2; exit 1; }

# The app's R.java, without aapt's javadoc (2.7 MB -> 0.5 MB per copy).
perl -0pe 's#/\*.*?\*/##gs; s#\n\s*\n#\n#g' "$T/r-tmp/$APP_DIR/R.java" > "$GEN/$APP_DIR/R.java"
# fix_r: the lStar styleable index that androidx.core's ColorStateListInflaterCompat reads
# (removed by patch_res b). Point it at the app-namespace lStar attr of the same styleable.
sed -i -E 's#^(\s*)public static final int ColorStateListItem_lStar\s*=\s*([0-9]+);#&\n\1public static final int ColorStateListItem_android_lStar = \2;#' "$GEN/$APP_DIR/R.java"
grep -q 'ColorStateListItem_android_lStar' "$GEN/$APP_DIR/R.java" || echo "android-res: note: no ColorStateListItem_lStar in R" >&2
# Same R (same IDs) for every library package, like aapt's --extra-packages, in a separate
# source folder: kotlinc only needs the app's R, javac compiles both.
for p in $(printf '%s\n' "${PKGS[@]}" | sort -u); do
  d="$GEN_LIBS/$(echo "$p" | tr . /)"; mkdir -p "$d"
  sed "s/^package .*;/package $p;/" "$GEN/$APP_DIR/R.java" > "$d/R.java"
done

cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$T/resources.ap_
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_custom_package=$APP_PKG
android_merged_assets=$BASE/src/main/assets
PROPS
echo "android-res: ${#RES_ARGS[@]} res args, R.java for $APP_PKG and $(find "$GEN_LIBS" -name R.java | wc -l) library packages"
