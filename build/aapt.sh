#!/bin/bash
# Unpacks the AARs that Maven copied, puts their classes on the class path, and has Debian's aapt
# make R (for the app and for each AAR that has resources) and the resource package Robolectric loads.
# Args: AAR dir, R source dir, classes dir, target dir, test classes dir.
set -e
aars=$1; rdir=$2; classes=$3; target=$4; testclasses=$5
mkdir -p "$rdir" "$classes" "$testclasses"
res=(); pkgs=()
for f in "$aars"/*.aar; do
  n=$(basename "$f" .aar)
  d="$aars/$n"
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -q -o "$f" -d "$d"; fi
  case $n in
    androidx.test.monitor|androidx.test.espresso.espresso-idling-resource) unzip -q -o "$d/classes.jar" -d "$testclasses"; continue;;  # Robolectric's, tests only
  esac
  [ -f "$d/classes.jar" ] && unzip -q -o "$d/classes.jar" -d "$classes"
  # androidx core's attributes clash with support-compat's; nothing here reads androidx.core.R.
  if [ "$n" != androidx.core.core ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  ${extra:+--extra-packages "$extra"} -I /usr/share/android-framework-res/framework-res.apk \
  -J "$rdir" -F "$target/resources.ap_"
# The source tree already holds the Manifest class that aapt writes for the app's own permission.
rm -f "$rdir/com/elbelix/smartbra/Manifest.java"
