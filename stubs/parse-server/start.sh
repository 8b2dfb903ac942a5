#!/usr/bin/env bash
# Starts the Parse server the app store reads from, over Debian's PostgreSQL, both on 127.0.0.1.
# Run stop.sh to stop both.
set -euo pipefail
cd "$(dirname "$0")"

pg_ctlcluster 15 main start -- -o "-c listen_addresses=127.0.0.1" 2>/dev/null || pg_ctlcluster 15 main status >/dev/null
su postgres -c "psql -tAc \"SELECT 1 FROM pg_roles WHERE rolname='i9launcher'\"" | grep -q 1 \
  || su postgres -c "psql -c \"CREATE USER i9launcher WITH PASSWORD 'i9launcher'\""
su postgres -c "psql -tAc \"SELECT 1 FROM pg_database WHERE datname='i9launcher'\"" | grep -q 1 \
  || su postgres -c "createdb -O i9launcher i9launcher"

[ -d node_modules/parse-server ] || npm ci --no-audit --no-fund >/dev/null
nohup node_modules/.bin/parse-server config.json > parse-server.log 2>&1 &
echo $! > parse-server.pid
for i in $(seq 1 60); do
  curl -sf http://127.0.0.1:1337/parse/health >/dev/null && exit 0
  sleep 1
done
echo "parse-server did not start; see stubs/parse-server/parse-server.log" >&2
exit 1
