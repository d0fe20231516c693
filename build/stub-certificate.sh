#!/usr/bin/env bash
# Makes the stub portal server's TLS certificate for localhost (stubs/server) and a trust store
# holding it, which the JVM that runs the app trusts (surefire's argLine).
set -euo pipefail
DIR=target/stub-tls
[ -f "$DIR/truststore.p12" ] && exit 0
mkdir -p "$DIR"
keytool -genkeypair -alias localhost -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
  -ext SAN=dns:localhost,ip:127.0.0.1 -keystore "$DIR/keystore.p12" -storetype PKCS12 -storepass changeit -noprompt
keytool -exportcert -alias localhost -keystore "$DIR/keystore.p12" -storepass changeit -file "$DIR/localhost.cer"
keytool -importcert -alias localhost -file "$DIR/localhost.cer" -keystore "$DIR/truststore.p12" \
  -storetype PKCS12 -storepass changeit -noprompt
