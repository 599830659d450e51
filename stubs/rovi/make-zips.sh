#!/usr/bin/env bash
# Makes the sample ROVI zips of a feed (full or delta) from the text files beside this script:
# each file as UTF-16 text, each folder one zip named <folder>_20261217_<feed>.zip in the target
# folder. Usage: make-zips.sh full|delta <target folder>
set -euo pipefail
feed=$1; out=$2
here=$(cd "$(dirname "$0")" && pwd)
for dir in "$here/$feed"/*/; do
  name=$(basename "$dir")
  tmp="$out/$feed-$name"
  mkdir -p "$tmp"
  for f in "$dir"*.txt; do
    iconv -f UTF-8 -t UTF-16 "$f" > "$tmp/$(basename "$f")"
  done
  jar cfM "$out/${name}_20261217_$feed.zip" -C "$tmp" .
  rm -r "$tmp"
done
