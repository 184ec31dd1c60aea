#!/usr/bin/env bash
# Maven's generate-sources step for the Android parts (run from pom.xml):
# unpacks each AAR that maven-dependency-plugin copied into target/aars/{main,test}, puts its
# classes.jar on the class path (target/classes or target/test-classes), and runs one Debian aapt
# over the app's res and every library res to make R (for the app, each library package and
# com.gc.materialdesign) and target/resources.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/../.."
target=target
framework=/usr/share/android-framework-res/framework-res.apk
command -v aapt >/dev/null && [ -f "$framework" ] ||
  { echo "android.sh: needs Debian's aapt and android-framework-res (apt-get install aapt android-framework-res)" >&2; exit 1; }

res_args=(-S src/main/res)
packages=com.gc.materialdesign
for scope in main test; do
  classes=$target/classes
  [ "$scope" = test ] && classes=$target/test-classes
  mkdir -p "$classes"
  for aar in "$target/aars/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    dir=${aar%.aar}
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$classes" && rm -rf "$classes/META-INF"
    if [ "$scope" = main ] && [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      res_args+=(-S "$dir/res")
      packages+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
  done
done

mkdir -p $target/generated-sources/r
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -I "$framework" \
  "${res_args[@]}" -A src/main/assets --extra-packages "$packages" \
  -J $target/generated-sources/r -F $target/resources.ap_
# aapt writes a Manifest.java for the declared permission; src/main/java already has it.
rm -f $target/generated-sources/r/com/calrevio/giggle/Manifest.java
