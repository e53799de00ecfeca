#!/usr/bin/env bash
# Makes, when absent, the stand-in backend's key material in one machine-wide dir (shared by every checkout):
# backend.p12 (server key, SAN = each host the app calls), truststore.p12 (its certificate) and
# hosts (those hosts -> 127.0.0.1, for -Djdk.net.hosts.file). Nothing here is committed.
set -euo pipefail
dir=${1:-/tmp/belmeren-backend}
hosts="code-sender.example api.backend-host.example verify-one.example backend-two.example accounts-mailer.example api.profiles.example auth-project.example"
[ -f "$dir/truststore.p12" ] && exit 0
tmp=$(mktemp -d "$dir.XXXXXX")
san=$(printf 'dns:%s,' $hosts)
keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=belmeren-backend \
  -ext "SAN=${san%,}" -keystore "$tmp/backend.p12" -storetype PKCS12 -storepass belmeren -keypass belmeren 2>/dev/null
keytool -exportcert -rfc -alias backend -keystore "$tmp/backend.p12" -storepass belmeren -file "$tmp/backend.crt" 2>/dev/null
keytool -importcert -noprompt -alias backend -file "$tmp/backend.crt" -keystore "$tmp/truststore.p12" \
  -storetype PKCS12 -storepass belmeren 2>/dev/null
printf '127.0.0.1 localhost %s %s\n' "$(uname -n)" "$hosts" > "$tmp/hosts"
chmod 755 "$tmp"
# another build may have made it meanwhile: keep the first one
[ -f "$dir/truststore.p12" ] || { rm -rf "$dir"; mv -T "$tmp" "$dir"; } 2>/dev/null || true
rm -rf "$tmp"
