#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar (classes into the class folders, res/ kept for
# aapt) and makes R for this project and for every library with resources, as Gradle would.
set -euo pipefail
T=target
mkdir -p "$T/classes" "$T/test-classes" "$T/aar-unpacked" "$T/generated-sources/r"
res_args=(-S src/main/res)
[ -d stubs/res ] && res_args+=(-S stubs/res)
packages=gov.lanrario.plugin.uniappflutter
for aar in "$T"/aar/*.aar; do
    name=$(basename "$aar" .aar)
    dir="$T/aar-unpacked/$name"
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        # aapt 1 rejects <id name="x"/> in values files
        find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} + 2>/dev/null || true
    fi
    dest="$T/classes"
    case "$name" in monitor-*|espresso-idling-resource-*) dest="$T/test-classes" ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$dest" -x 'META-INF/*' >/dev/null 2>&1 || true
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)"
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -J "$T/generated-sources/r" \
    --custom-package com.jalnetro.plugins.original --extra-packages "$packages" -F "$T/resources.ap_"
