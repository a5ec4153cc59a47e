#!/usr/bin/env bash
# Builds VR if needed, starts the local radio station and opens MicroEmulator's phone window
# (under Xvfb when there is no display). Extra arguments go to java, e.g.
#   ./run.sh -Dcom.nokia.mid.imei=123456789012345
set -euo pipefail
cd "$(dirname "$0")"
[ -f target/vr.jad ] || mvn -B -q -DskipTests package
[ -s target/emu.cp ] || mvn -B -q dependency:build-classpath -Dmdep.includeScope=test \
  -DexcludeArtifactIds=midpapi20,cldcapi11,junit,hamcrest-core -Dmdep.outputFile=target/emu.cp
stubs/station/start.sh
trap stubs/station/stop.sh EXIT
export XDG_CONFIG_HOME=$PWD/stubs
x=(); [ -n "${DISPLAY:-}" ] || x=(xvfb-run -a -s "-screen 0 1024x768x24")
# MIDlet class + --propertiesjad starts VR at once (given only the JAD, Main stops at its
# launcher); --quit ends the emulator when VR exits
"${x[@]}" java "$@" -cp "$(cat target/emu.cp)" org.microemu.app.Main --quit \
  --appclasspath target/vr.jar vradio.VrMidlet --propertiesjad target/vr.jad
