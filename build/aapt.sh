#!/usr/bin/env bash
# Runs Debian's aapt over the app + AAR resources and prepares what
# compilation and Robolectric (binary resources mode) need.
#   $1 project basedir   $2 build dir (target)   $3 app package   $4 framework-res.apk
#   $5 jar tool (optional; Maven passes ${java.home}/bin/jar)
# Expects maven-dependency-plugin to have copied AARs to
#   target/aar-files/main (runtime scope) and target/aar-files/all (every scope).
set -euo pipefail
base=$1; out=$2; pkg=$3; fw=$4; jar=${5:-jar}

gen=$out/generated-sources/r
apk=$out/resources.ap_
cfg_dir=$out/test-classes/com/android/tools

command -v aapt >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$fw" ] || { echo "$fw not found: apt-get install -y android-framework-res" >&2; exit 1; }

mkdir -p "$gen" "$out/classes" "$out/test-classes" "$cfg_dir" "$out/aar"

# Unpack one AAR to target/aar/<name>/ and merge its code into a class dir.
unpack() { # $1 aar file, $2 class output dir
  local f=$1 cls=$2 name d
  name=$(basename "$f" .aar); d=$out/aar/$name
  if [ ! -f "$d/.unpacked" ] || [ "$f" -nt "$d/.unpacked" ]; then
    rm -rf "$d"; mkdir -p "$d"
    (cd "$d" && "$jar" xf "$f")
    touch "$d/.unpacked"
  fi
  # Stamp lives inside the class dir, so wiping that dir forces re-extraction.
  local stamp=$cls/.aar/$name j
  if [ ! -f "$stamp" ] || [ "$d/.unpacked" -nt "$stamp" ]; then
    if [ -f "$d/classes.jar" ]; then (cd "$cls" && "$jar" xf "$d/classes.jar" && rm -rf META-INF); fi
    for j in "$d"/libs/*.jar; do (cd "$cls" && "$jar" xf "$j" && rm -rf META-INF); done
    mkdir -p "$cls/.aar"; touch "$stamp"
  fi
}

res_args=(-S "$base/src/main/res")
extra=()
shopt -s nullglob
for f in "$out"/aar-files/all/*.aar; do
  name=$(basename "$f")
  if [ -f "$out/aar-files/main/$name" ]; then
    unpack "$f" "$out/classes"         # app dependency: compile + test classpath
  else
    unpack "$f" "$out/test-classes"    # test-only AAR (e.g. androidx.test:monitor from Robolectric)
    continue                           # its resources are not part of the app
  fi
  d=$out/aar/${name%.aar}
  # AAR resources: overlays after the app's own res/ (first -S wins).
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res_args+=(-S "$d/res")
  fi
  # Library R class: needed when the AAR declares resources (non-empty R.txt).
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n1)
    if [ -n "$p" ] && [[ " ${extra[*]} " != *" $p "* ]]; then extra+=("$p"); fi
  fi
done

extra_args=()
if [ ${#extra[@]} -gt 0 ]; then
  extra_args=(--extra-packages "$(IFS=:; echo "${extra[*]}")")
fi

assets_args=()
[ -d "$base/src/main/assets" ] && assets_args=(-A "$base/src/main/assets")

set -x
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" \
  "${res_args[@]}" \
  "${assets_args[@]}" \
  -I "$fw" \
  -J "$gen" \
  "${extra_args[@]}" \
  -F "$apk"
{ set +x; } 2>/dev/null

cat > "$cfg_dir/test_config.properties" <<CFG
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$apk
android_custom_package=$pkg
CFG
