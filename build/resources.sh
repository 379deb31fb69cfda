#!/usr/bin/env bash
# Runs in Maven's generate-sources phase (see pom.xml), from the project's root.
# 1. Copies src/main/java into target/build-src, less the pom's build.excludes (paths or
#    shell globs of files relative to src/main/java): what both compilers read.
# 2. Unzips each AAR that the pom copied into target/aar: its classes.jar onto the class path
#    (target/classes, target/test-classes for test AARs), its res/ and assets/ for aapt.
# 3. Packages the resources with Debian's aapt against framework-res.apk: R classes for the app's
#    package, the extra packages that the code names and each AAR's package, and the resource
#    APK that Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
root=$(pwd)
t=$root/target
excludes=${1:-}

rm -rf "$t/build-src"; mkdir -p "$t/build-src"
(cd src/main/java && find . -type f \( -name '*.java' -o -name '*.kt' \) | sed 's|^\./||' | sort) > "$t/sources.all"
(cd src/main/java && for f in $excludes; do [ -f "$f" ] && echo "$f"; done || true) | sort -u > "$t/sources.out"
comm -23 "$t/sources.all" "$t/sources.out" > "$t/sources.in"
tar -C src/main/java -cf - -T "$t/sources.in" | tar -C "$t/build-src" -xf -

mkdir -p "$t/classes" "$t/test-classes"
pkgs=()
res=()
assets=(); [ -d src/main/assets ] && assets=(-A src/main/assets)
for kind in main test; do
  dest=$t/classes; [ $kind = test ] && dest=$t/test-classes
  for aar in "$t"/aar/$kind/*.aar; do
    [ -e "$aar" ] || continue
    d=${aar%.aar}
    if [ ! -e "$d/.done" ] || [ "$aar" -nt "$d/.done" ]; then
      rm -rf "$d"; mkdir -p "$d"
      unzip -q -o "$aar" -d "$d" 'classes.jar' 'res/*' 'assets/*' 'AndroidManifest.xml' 2>/dev/null || true
      # aapt2's forms that Debian's aapt doesn't read: <id/> tags, formats on android: attrs.
      [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/values*' -exec sed -i -E \
        -e 's/<id name="([^"]*)"[^/]*\/>/<item type="id" name="\1"\/>/g' \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' {} +
      [ -d "$d/res" ] && find "$d/res" -name '*.xml' -path '*/layout*' -exec sed -i 's/"@id\//"@+id\//g' {} +
      touch "$d/.done"
    fi
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$dest" -x 'META-INF/*'
    if [ $kind = main ]; then
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
      [ -d "$d/res" ] && res+=(-S "$d/res")
      [ -d "$d/assets" ] && assets+=(-A "$d/assets")
    fi
  done
done

# Packages besides the manifest's that hold an R class the code uses.
pkgs+=(app.ui2 app.fragments app.idcard app.onboarding app.resources app.valvono res liveness
       com.solvenix.wrcontroller com.solvenix.wrphoto com.solvenix.wrsto com.ralnevio.documentreader.api
       com.jallelor.sdk com.jallelor.sdk.binding com.jallelor.sdk.breakevents com.jallelor.sdk.privateoverlay)
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd: -)
rm -rf "$t/generated-sources/r"; mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -J "$t/generated-sources/r" -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  --extra-packages "$extra" -I /usr/share/android-framework-res/framework-res.apk -F "$t/resources.ap_"

mkdir -p "$t/test-classes/com/android/tools"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$t/resources.ap_
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_custom_package=com.fenrotec.gidv
PROPS
