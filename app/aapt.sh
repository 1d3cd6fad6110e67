#!/bin/bash
# Compiles the app's resources with those of the AARs: R.java (for each package) and the resources apk Robolectric loads.
set -e
main="$1"; aars="$2"; gen="$3"; apk="$4"
args=(); pkgs=()
for d in "$aars"/*/; do
    [ -d "$d/res" ] && args+=(-S "$d/res")
    if [ -s "$d/R.txt" ]; then
        p=$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)
        [ -n "$p" ] && pkgs+=("$p")
    fi
done
mkdir -p "$gen"
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors -M "$main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$main/res" "${args[@]}" \
    ${extra:+--extra-packages "$extra"} -J "$gen" -F "$apk"
