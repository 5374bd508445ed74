#!/bin/bash
# Android part of the Maven build, run by exec-maven-plugin in generate-sources:
#  1. unzips every AAR Maven resolved (target/aar-main.txt, target/aar-test.txt are written by
#     dependency:build-classpath in Maven's resolution order: a library before its dependencies)
#  2. puts each AAR's classes.jar (+ libs/*.jar) on the class path by unzipping it into
#     target/classes (compile-scope AARs) or target/test-classes (test-scope AARs)
#  3. runs Debian's aapt once over the app's res/ + every AAR's res/ (overlays; first -S wins),
#     writing R.java for the app package and for every library package whose R.txt is not
#     empty (one id space, like the old Ant build) and the resource APK target/resources.ap_
#     (resources.arsc, compiled XML, src/main/assets) that Robolectric loads
#  4. writes com/android/tools/test_config.properties, Robolectric's build-system API file
set -euo pipefail
basedir=$1 target=$2 app_pkg=$3
fw=/usr/share/android-framework-res/framework-res.apk
cd "$basedir"
for tool in aapt unzip; do
  command -v $tool >/dev/null ||
    { echo "android-res.sh: apt-get install aapt android-framework-res unzip" >&2; exit 1; }
done
[ -f "$fw" ] || { echo "android-res.sh: apt-get install android-framework-res" >&2; exit 1; }

rm -rf "$target/aar" "$target/generated-sources/aapt"
mkdir -p "$target/aar" "$target/generated-sources/aapt" "$target/classes" "$target/test-classes"
res_args=() asset_args=() pkgs=()
[ -d src/main/assets ] && asset_args+=(-A src/main/assets)

explode() { # $1 = file listing AAR paths separated by ':', $2 = where their classes go
  local aars=() n=0 aar dir jar pkg
  [ -s "$1" ] && { IFS=: read -r -a aars < "$1" || true; }
  for aar in "${aars[@]}"; do
    n=$((n + 1))
    dir="$target/aar/$(basename "$1" .txt)/$(printf %02d $n)-$(basename "$aar" .aar)"
    mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    [ "$2" = "$target/classes" ] || continue        # test-scope AARs: classes only
    [ -n "$(ls -A "$dir/res" 2>/dev/null)" ] && res_args+=(-S "$dir/res")
    [ -n "$(ls -A "$dir/assets" 2>/dev/null)" ] && asset_args+=(-A "$dir/assets")
    if [ -s "$dir/R.txt" ]; then                    # the library's code reads its own R class
      pkg=$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
      [[ " ${pkgs[*]} $app_pkg " == *" $pkg "* ]] || pkgs+=("$pkg")
    fi
  done
  return 0
}
explode "$target/aar-main.txt" "$target/classes"
explode "$target/aar-test.txt" "$target/test-classes"

aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -I "$fw" \
  -S src/main/res "${res_args[@]}" "${asset_args[@]}" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$target/generated-sources/aapt" -F "$target/resources.ap_"
# aapt writes a Manifest.java for the declared permission: the app's own one stays
rm -f "$target/generated-sources/aapt/${app_pkg//.//}/Manifest.java"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$basedir/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=$app_pkg
PROPS
