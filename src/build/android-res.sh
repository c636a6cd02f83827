#!/usr/bin/env bash
# Explodes the support AARs into the class folders and runs aapt, which makes R.java and the
# resource package that Robolectric reads. Called by Maven in generate-sources: $1 basedir, $2 target.
set -euo pipefail
base=$1 target=$2
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f "$framework" ]; then
  echo "aapt or framework-res.apk missing: run apt-get install -y aapt android-framework-res" >&2
  exit 1
fi

explode() { # $1 folder of AARs, $2 class folder
  local aar name
  mkdir -p "$2"
  for aar in "$1"/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    [ -f "$1/$name/.stamp" ] && continue
    rm -rf "$1/$name" && mkdir -p "$1/$name"
    (cd "$1/$name" && jar xf "$aar")
    for jar in "$1/$name"/classes.jar "$1/$name"/libs/*.jar; do
      [ -f "$jar" ] && (cd "$2" && jar xf "$jar")
    done
    touch "$1/$name/.stamp"
  done
}
explode "$target/aar/main" "$target/classes"
explode "$target/aar/test" "$target/test-classes"

res=(-S "$base/src/main/res") packages=()
for dir in "$target"/aar/main/*/; do
  if [ -s "$dir/R.txt" ]; then
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
rm -rf "$target/aapt-out" && mkdir -p "$target/aapt-out"
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -I "$framework" \
  "${res[@]}" -A "$base/src/main/assets" --extra-packages "$(IFS=:; echo "${packages[*]}")" \
  -J "$target/aapt-out" -F "$target/resources.ap_"

# Copy each R.java only when it changed, so unchanged resources don't recompile everything
(cd "$target/aapt-out" && find . -name R.java) | while read -r file; do
  out="$target/generated-sources/r/$file"
  if ! cmp -s "$target/aapt-out/$file" "$out"; then
    mkdir -p "$(dirname "$out")" && cp "$target/aapt-out/$file" "$out"
  fi
done
