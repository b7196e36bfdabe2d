#!/usr/bin/env bash
# Android build steps that Maven lacks: puts the AARs' classes on the class paths, makes R and the
# resource package with Debian's aapt, and tells Robolectric and OpenCV where they are.
# Arguments: the files listing the main and the test-only AARs (':'-separated, from build-classpath).
set -eu
cd "$(dirname "$0")"
t=target
rm -rf $t/aar $t/generated-sources/r
mkdir -p $t/aar $t/classes $t/test-classes/com/android/tools $t/generated-sources/r $t/jni
res=(); pkgs=()
unpack() { # aar, classes dir
    local dir=$t/aar/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir" -x 'jni/*' || [ $? -eq 11 ]
    if [ -f "$dir/classes.jar" ]; then unzip -qo "$dir/classes.jar" -d "$2" -x 'META-INF/*' || [ $? -eq 11 ]; fi
    unpacked=$dir
}
IFS=: read -ra main < "$1" || true
for aar in "${main[@]}"; do
    unpack "$aar" $t/classes
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$unpacked/AndroidManifest.xml" | head -n 1)")
    # support-compat's attrs clash with androidx.core's; its package still gets an R.
    case "$aar" in *support-compat*) continue;; esac
    [ -d "$unpacked/res" ] && res+=(-S "$unpacked/res")
done
IFS=: read -ra tests < "$2" || true
for aar in "${tests[@]}"; do unpack "$aar" $t/test-classes; done
aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" -A src/main/assets \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $t/generated-sources/r -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=lm.tozmart.camera
EOF
ln -sf /usr/lib/jni/libopencv_java460.so $t/jni/libopencv_java4.so
