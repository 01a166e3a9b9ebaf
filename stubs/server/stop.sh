#!/bin/bash
# Stops the sync server started by start.sh (Firebird keeps running).
set -u
PIDFILE="$(cd "$(dirname "$0")" && pwd)/data/server.pid"
if [ ! -f "$PIDFILE" ]; then echo "sync server not running (no pid file)"; exit 0; fi
PID=$(cat "$PIDFILE")
if kill "$PID" 2>/dev/null; then
    for _ in $(seq 20); do kill -0 "$PID" 2>/dev/null || break; sleep 0.5; done
    if kill -0 "$PID" 2>/dev/null; then kill -9 "$PID"; fi
    echo "sync server stopped (pid $PID)"
else
    echo "sync server was not running (stale pid $PID)"
fi
rm -f "$PIDFILE"
