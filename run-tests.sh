#!/usr/bin/env bash
# Builds the app and runs its Robolectric tests with the stand-ins (stubs/) on this machine.
# Extra arguments go to Maven, e.g. -Dtest=LaunchTest. STUB_PORT picks the backend's port.
set -eu
cd "$(dirname "$0")"
port=${STUB_PORT:-8765}
mkdir -p target
java stubs/backend/Backend.java "$port" > "target/backend-$port.log" 2>&1 &
backend=$!
trap 'kill $backend 2>/dev/null || true' EXIT
for _ in $(seq 1 120); do
  grep -q READY "target/backend-$port.log" 2>/dev/null && break
  kill -0 $backend 2>/dev/null || { cat "target/backend-$port.log"; exit 1; }
  sleep 0.5
done
tls=$(pwd)/target/stub-tls
mvn -B test -Dstub.jvm="-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=$port -Dhttps.proxyHost=127.0.0.1 -Dhttps.proxyPort=$port -Dhttp.nonProxyHosts=localhost -Djavax.net.ssl.trustStore=$tls/trust.p12 -Djavax.net.ssl.trustStorePassword=changeit -Djavax.net.ssl.trustStoreType=PKCS12" "$@"
