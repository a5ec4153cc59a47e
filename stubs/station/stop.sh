#!/usr/bin/env bash
# Local stand-in for the internet radio stations: stops what start.sh started.
D=${VR_STATION_DIR:-/tmp/vr-station}
pids=$(cat "$D"/log/*.pid 2>/dev/null)
rm -f "$D"/log/*.pid
[ -n "$pids" ] || exit 0
kill $pids 2>/dev/null
for p in $pids; do
  for _ in $(seq 100); do kill -0 "$p" 2>/dev/null || continue 2; sleep 0.1; done
  echo "station: $p still running" >&2; exit 1
done
