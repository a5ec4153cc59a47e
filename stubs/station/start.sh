#!/usr/bin/env bash
# Local stand-in for the internet radio stations: icecast2 + one ezstream per channel on 127.0.0.1:8000.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
D=${VR_STATION_DIR:-/tmp/vr-station}
"$here/stop.sh"
mkdir -p "$D/log" "$D/web/vr"
[ "$(id -u)" -ne 0 ] || chown nobody:nogroup "$D/log"
sed "s|@DIR@|$D|g" "$here/icecast.xml" > "$D/icecast.xml"
cp "$here/stations.html" "$D/web/vr/"
gzip -9nc "$here/stations.html" > "$D/web/vr/stations.html.gz"
chmod -R a+rX "$D"

chan() { # mount kbps "stream name" genre, then artist title seconds per track
  local n=$1 k=$2 name=$3 g=$4 i=0 f; shift 4
  : > "$D/$n.m3u"
  while [ $# -gt 0 ]; do
    i=$((i + 1)); f="$D/$n-$i.mp3"
    [ -s "$f" ] || sox -V1 -n -r 44100 -c 1 -b 16 -t wav - synth "$3" sine $((110 * (i + ${#n}))) tremolo 3 40 vol 0.3 |
      lame --quiet -b "$k" --cbr -m m --resample 44.1 --ta "$1" --tt "$2" - "$f"
    echo "$f" >> "$D/$n.m3u"; shift 3
  done
  sed "s|@DIR@|$D|g; s|@NAME@|$n|g; s|@TITLE@|$name|g; s|@GENRE@|$g|g; s|@KBPS@|$k|g" "$here/ezstream.xml" > "$D/$n.xml"
  chmod 600 "$D/$n.xml"
}
chan rock1 64 "Rock One" Rock "Stone Band" "First Riff" 25 "Stone Band" "Second Riff" 20
chan rock2 64 "Rock Two" Rock "Iron Kettle" "Loud Morning" 30 "Iron Kettle" "Quiet Night" 20 "Glass Road" "Short Drive" 20
chan jazz1 32 "Jazz One" Jazz "Blue Trio" "Late Walk" 25 "Blue Trio" "Early Rain" 25
chan jazz2 32 "Jazz Two" Jazz "Ella Vee" "Soft Steps" 20 "Ella Vee" "Slow Boat" 30

icecast2 -b -c "$D/icecast.xml" > "$D/log/icecast.out" 2>&1
for _ in $(seq 60); do curl -s -o /dev/null http://127.0.0.1:8000/ && break; sleep 0.5; done
for n in rock1 rock2 jazz1 jazz2; do
  ezstream -c "$D/$n.xml" > "$D/log/$n.out" 2>&1 < /dev/null &
  echo $! > "$D/log/$n.pid"
done
for _ in $(seq 60); do
  mounts=$(curl -s -u admin:vradmin http://127.0.0.1:8000/admin/listmounts | grep -o 'mount="/' | wc -l) || true
  if [ "$mounts" -ge 4 ] && curl -sf -o /dev/null http://127.0.0.1:8000/vr/stations.html; then
    echo "station up: http://127.0.0.1:8000/vr/stations.html ($mounts mounts, files in $D)"; exit 0
  fi
  sleep 0.5
done
echo "station did not come up; see $D/log" >&2; exit 1
