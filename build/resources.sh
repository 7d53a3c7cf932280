#!/usr/bin/env bash
# Build step run by Maven (maven-antrun-plugin, generate-sources):
#  1. unpacks every AAR that maven-dependency-plugin copied, putting its classes.jar and libs/*.jar
#     into target/classes (main AARs) or target/test-classes (test AARs);
#  2. compiles the resources of the main AARs and of src/main/res with Debian's aapt2;
#  3. links them against the framework with the pinned ids of src/main/stable-ids.txt, writing
#     target/app-res.apk (read by Robolectric) and R.java for ee.valmero and each library package
#     into target/generated-sources/r.
# Usage: build/resources.sh AAR_DIR TEST_AAR_DIR FRAMEWORK_RES_APK EXTRA_PACKAGES
set -euo pipefail

aar_dir=$1
test_aar_dir=$2
framework=$3
extra_packages=$4
target=target
work=$target/aar-unpacked
res_out=$target/res-compiled
r_out=$target/generated-sources/r

rm -rf "$work" "$res_out" "$r_out"
mkdir -p "$work" "$res_out" "$r_out" "$target/classes" "$target/test-classes"

# Unzips an AAR into its own folder and its jars into the given class folder.
unpack() {
    local aar=$1 classes=$2
    local dir=$work/$(basename "$aar" .aar)
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] || continue
        unzip -q -o "$jar" -d "$classes" -x 'module-info.class' 'META-INF/*'
    done
}

links=()
for aar in "$aar_dir"/*.aar; do
    [ -f "$aar" ] || continue
    unpack "$aar" "$target/classes"
    dir=$work/$(basename "$aar" .aar)
    if [ -f "$dir/AndroidManifest.xml" ]; then
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
        [ -n "$pkg" ] && extra_packages="$extra_packages:$pkg"
    fi
    if [ -d "$dir/res" ]; then
        # Debian's framework-res is API 29: leave out resources qualified for a newer API.
        find "$dir/res" -maxdepth 1 -type d -regextype posix-extended -regex '.*-v([3-9][0-9]|[0-9]{3,})' \
            -exec rm -rf {} +
        # core 1.7+ names android:attr/lStar (API 31), which that framework-res does not define.
        find "$dir/res" -name '*.xml' -path '*/values*' -exec sed -i '/<attr name="android:lStar"/d' {} +
        zip=$res_out/$(basename "$aar" .aar).zip
        aapt2 compile --dir "$dir/res" -o "$zip"
        links+=(-R "$zip")
    fi
done
for aar in "$test_aar_dir"/*.aar; do
    [ -f "$aar" ] || continue
    unpack "$aar" "$target/test-classes"
done

# The app's own resources go last: with -R the last definition wins.
if [ -d src/main/res ]; then
    aapt2 compile --dir src/main/res -o "$res_out/app.zip"
    links+=(-R "$res_out/app.zip")
fi
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)

aapt2 link -I "$framework" --manifest src/main/AndroidManifest.xml --auto-add-overlay --non-final-ids \
    "${links[@]}" "${assets[@]}" --stable-ids src/main/stable-ids.txt \
    --java "$r_out" -o "$target/app-res.apk" --extra-packages "$extra_packages"
