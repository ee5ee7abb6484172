#!/usr/bin/env bash
# Starts the stand-ins of stubs/ (stubs.py) and the program pointed at them. Run as root: it adds
# hosts entries for the stand-ins' names (so the JVM and VLC both reach them), makes a certificate
# for those names and a JVM trust store holding it, starts stubs.py, builds the program and runs it
# with that trust store (under Xvfb when there is no display). Installs VLC, Xvfb, openssl with
# apt-get when they are missing.
#   stubs/start.sh               stand-ins + program (stand-ins stop when the program exits)
#   stubs/start.sh --stubs-only  (re)start the stand-ins alone, keeping the certificate
# State (certificate, trust store, log, progress kept per account): $STUBS_STATE or /tmp/tvlatino-stubs;
# the build goes to $STUBS_BUILD_DIR or target/.
set -euo pipefail
HERE=$(cd "$(dirname "$0")" && pwd)
ROOT=$(dirname "$HERE")
STATE=${STUBS_STATE:-/tmp/tvlatino-stubs}
mkdir -p "$STATE"
ONLY=${1:-}

missing=()
command -v openssl >/dev/null || missing+=(openssl)
if [ "$ONLY" != --stubs-only ]; then
    ldconfig -p | grep -q 'libvlc\.so' || missing+=(vlc)
    [ -n "${DISPLAY:-}" ] || command -v Xvfb >/dev/null || missing+=(xvfb)
fi
if [ ${#missing[@]} -gt 0 ]; then
    apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq "${missing[@]}" >/dev/null
fi

# Hosts entries: one line, marked, replaced on every start (written in place: /etc/hosts may be a mount).
NAMES=$(python3 "$HERE/stubs.py" --hosts)
grep -v '# tvlatino-stubs$' /etc/hosts > "$STATE/hosts" || true
echo "127.0.0.1 $NAMES # tvlatino-stubs" >> "$STATE/hosts"
cat "$STATE/hosts" > /etc/hosts

# Certificate for every name, and the JVM trust store that holds it.
if [ "$ONLY" != --stubs-only ] || [ ! -s "$STATE/truststore.p12" ]; then
    SAN=$(printf 'DNS:%s,' $NAMES)
    openssl req -x509 -newkey rsa:2048 -nodes -days 30 -subj "/CN=tvlatino stand-ins" \
        -addext "subjectAltName=${SAN%,}" -keyout "$STATE/key.pem" -out "$STATE/cert.pem" 2>/dev/null
    rm -f "$STATE/truststore.p12"
    keytool -importcert -noprompt -alias tvlatino-stubs -file "$STATE/cert.pem" -keystore "$STATE/truststore.p12" \
        -storetype PKCS12 -storepass changeit >/dev/null 2>&1
fi

# The stand-ins (a previous run of ours is stopped first).
if [ -s "$STATE/stubs.pid" ] && kill -0 "$(cat "$STATE/stubs.pid")" 2>/dev/null; then
    kill "$(cat "$STATE/stubs.pid")"; sleep 1
fi
python3 "$HERE/stubs.py" "$STATE/cert.pem" "$STATE/key.pem" "$STATE" >> "$STATE/stubs.log" 2>&1 &
echo $! > "$STATE/stubs.pid"
for _ in $(seq 50); do
    python3 -c 'import socket; socket.create_connection(("brand.example", 443), 1)' 2>/dev/null && break
    sleep 0.2
done
echo "stand-ins running (pid $(cat "$STATE/stubs.pid"), log $STATE/stubs.log)"
[ "$ONLY" = --stubs-only ] && exit 0

# The program, pointed at the stand-ins by the hosts entries and the trust store.
cd "$ROOT"
BUILD=${STUBS_BUILD_DIR:-$ROOT/target}
mvn -B -q -o compile dependency:build-classpath -DbuildDir="$BUILD" -Dmdep.outputFile="$STATE/classpath.txt" ||
    mvn -B -q compile dependency:build-classpath -DbuildDir="$BUILD" -Dmdep.outputFile="$STATE/classpath.txt"
MAIN=$(sed -n 's:.*<main.class>\(.*\)</main.class>.*:\1:p' pom.xml)
trap 'kill "$(cat "$STATE/stubs.pid")" 2>/dev/null; [ -z "${XVFB:-}" ] || kill "$XVFB" 2>/dev/null' EXIT
if [ -z "${DISPLAY:-}" ]; then
    Xvfb :99 -screen 0 1280x800x24 >/dev/null 2>&1 &
    XVFB=$!
    export DISPLAY=:99
    sleep 1
fi
java -Djavax.net.ssl.trustStore="$STATE/truststore.p12" -Djavax.net.ssl.trustStorePassword=changeit \
    -Djavax.net.ssl.trustStoreType=PKCS12 -cp "$BUILD/classes:$(cat "$STATE/classpath.txt")" "$MAIN"
