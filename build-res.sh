#!/usr/bin/env bash
# Build step run by Maven (antrun, generate-sources): unpacks the AARs that copy-dependencies put in
# target/aar, makes R and target/resources.apk with Debian's aapt, expands each AAR's classes.jar
# (androidx.test ones into test-classes) and writes the test_config.properties Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
B=$PWD; T=${1:-$B/target}; FRAMEWORK=${2:-/usr/share/android-framework-res/framework-res.apk}
rm -rf "$T/aar-x" "$T/generated-sources/r"
mkdir -p "$T/aar-x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
order="com.afollestad.material-dialogs.core me.zhanghai.android.materialprogressbar.library
  com.android.support.design com.android.support.appcompat-v7 com.android.support.recyclerview-v7
  com.android.support.cardview-v7 com.android.support.transition com.android.support.coordinatorlayout
  com.android.support.support-media-compat com.android.support.support-compat"
res=(-S "$B/src/main/res"); pkgs=()
for f in "$T"/aar/*.aar; do
  n=$(basename "$f" .aar); d=$T/aar-x/$n
  mkdir -p "$d"; (cd "$d" && jar xf "$f")
  case $n in androidx.*) dest=$T/test-classes;; *) dest=$T/classes;; esac
  [ -f "$d/classes.jar" ] && (cd "$dest" && jar xf "$d/classes.jar")
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
  fi
done
for o in $order; do for d in "$T"/aar-x/"$o"-[0-9]*; do [ -d "$d/res" ] && res+=(-S "$d/res"); done; done
for d in "$T"/aar-x/*; do
  case " $(echo $order) " in *" $(basename "$d" | sed 's/-[0-9][^-]*$//') "*) continue;; esac
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] && res+=(-S "$d/res")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$B/src/main/AndroidManifest.xml" "${res[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" -F "$T/resources.apk"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$B/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.apk
android_custom_package=com.gz.atnfc
PROPS
