#!/bin/bash
# Unpacks each AAR: its classes.jar into classes/ (this module's jar), its res/ and R.txt into aar/<name>/.
set -e
out="$1"
rm -rf "$out/aar" && mkdir -p "$out/aar" "$out/classes"
for f in "$out"/aars/*.aar; do
    name=$(basename "$f" .aar)
    d="$out/aar/$name"
    unzip -q -o "$f" -d "$d"
    [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$out/classes" -x 'META-INF/*'
    # aapt 10 rejects <id name="x"/> in values: rewrite to <item type="id"/>
    if [ -d "$d/res" ]; then
        find "$d/res" -path '*values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item name="\1" type="id"/>#g; s#<id name="([^"]*)"\s*></id>#<item name="\1" type="id"/>#g' {} +
    fi
done
