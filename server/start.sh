#!/bin/sh
# Starts the local backend when it isn't up: PostgreSQL (port 5433) and the Parse Server of
# index.js (port 1337), both on 127.0.0.1 only. Needs root, Debian's postgresql and `npm ci` here.
# The data stays in $PAGES_DATA (default /tmp/pages-server); remove it for a fresh database.
set -e
here=$(cd "$(dirname "$0")" && pwd)
data=${PAGES_DATA:-/tmp/pages-server}
pg=/usr/lib/postgresql/15/bin
curl -sf http://127.0.0.1:1337/parse/health >/dev/null && exit 0
mkdir -p "$data"
if [ ! -d "$data/pg" ]; then
  install -d -o postgres "$data/pg"
  runuser -u postgres -- $pg/initdb -D "$data/pg" -A trust >/dev/null
fi
if ! runuser -u postgres -- $pg/pg_ctl -D "$data/pg" status >/dev/null; then
  runuser -u postgres -- $pg/pg_ctl -D "$data/pg" -l "$data/pg/log" -w start \
    -o "-c listen_addresses=127.0.0.1 -p 5433 -k /tmp"
  runuser -u postgres -- $pg/createdb -h 127.0.0.1 -p 5433 pages 2>/dev/null || true
fi
cd "$data"
DATABASE_URI=postgres://postgres@127.0.0.1:5433/pages nohup node "$here/index.js" > parse.log 2>&1 &
pid=$!
for i in $(seq 120); do
  grep -q '^ready' parse.log && exit 0
  kill -0 $pid 2>/dev/null || break
  sleep 1
done
cat parse.log
exit 1
