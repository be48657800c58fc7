#!/usr/bin/env bash
# Run by Maven before compiling: unpacks each AAR, puts its classes on the class path
# (androidx.test's on the test class path) and makes R and the resource package with Debian's aapt.
set -e
t=target
res=()
packages=()
mkdir -p "$t/aars"
for aar in "$t"/aar-files/*.aar; do
    d="$t/aars/$(basename "$aar" .aar)"
    [ -d "$d" ] || unzip -qo "$aar" -d "$d"
    out="$t/classes"
    case "$d" in *monitor* | *espresso*) out="$t/test-classes" ;; esac
    mkdir -p "$out"
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$out" -x 'META-INF/*'
    if [ -d "$d/res" ]; then
        res+=(-S "$d/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" -F "$t/app.ap_"
