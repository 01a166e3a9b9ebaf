#!/bin/bash
# Starts the stand-in sync server in the background.
#  1. Firebird must listen on SYNC_FB_HOST:SYNC_FB_PORT (started here with fbguard when run as root).
#  2. The database file SYNC_DB is created from schema.sql when it does not exist.
#  3. The server is built (mvn package) when its jar is missing or older than the sources, then run
#     with java -jar; its pid goes to data/server.pid and its output to data/server.log.
# Settings (environment): SYNC_PORT (8181, or the first argument), SYNC_DB (data/syncserver.fdb),
# SYNC_FB_HOST (localhost), SYNC_FB_PORT (3050), SYNC_FB_USER (SYSDBA), SYNC_FB_PASSWORD
# (read from /etc/firebird/3.0/SYSDBA.password when unset).
set -euo pipefail

DIR=$(cd "$(dirname "$0")" && pwd)
DATA="$DIR/data"
PIDFILE="$DATA/server.pid"
LOG="$DATA/server.log"
JAR="$DIR/target/syncserver.jar"

export SYNC_PORT="${1:-${SYNC_PORT:-8181}}"
export SYNC_DB="${SYNC_DB:-$DATA/syncserver.fdb}"
export SYNC_FB_HOST="${SYNC_FB_HOST:-localhost}"
export SYNC_FB_PORT="${SYNC_FB_PORT:-3050}"
export SYNC_FB_USER="${SYNC_FB_USER:-SYSDBA}"
if [ -z "${SYNC_FB_PASSWORD:-}" ] && [ -r /etc/firebird/3.0/SYSDBA.password ]; then
    SYNC_FB_PASSWORD=$(. /etc/firebird/3.0/SYSDBA.password && echo "$ISC_PASSWORD")
fi
export SYNC_FB_PASSWORD="${SYNC_FB_PASSWORD:?set SYNC_FB_PASSWORD (Firebird password of $SYNC_FB_USER)}"

mkdir -p "$DATA"

if [ -f "$PIDFILE" ] && kill -0 "$(cat "$PIDFILE")" 2>/dev/null; then
    echo "sync server already running (pid $(cat "$PIDFILE"))"
    exit 0
fi

listening() { (exec 3<>"/dev/tcp/$1/$2") 2>/dev/null; }

# 1. Firebird
if ! listening "$SYNC_FB_HOST" "$SYNC_FB_PORT"; then
    if [ "$(id -u)" = 0 ] && [ -x /usr/sbin/fbguard ]; then
        echo "starting Firebird (fbguard)"
        /usr/sbin/fbguard -daemon -forever
        for _ in $(seq 20); do listening "$SYNC_FB_HOST" "$SYNC_FB_PORT" && break; sleep 0.5; done
    fi
    listening "$SYNC_FB_HOST" "$SYNC_FB_PORT" || { echo "Firebird does not answer on $SYNC_FB_HOST:$SYNC_FB_PORT" >&2; exit 1; }
fi

# 2. Database
if [ ! -f "$SYNC_DB" ]; then
    echo "creating $SYNC_DB"
    # the Firebird server process creates the file, so it must be able to write the folder
    if [ "$(id -u)" = 0 ] && id firebird >/dev/null 2>&1; then chgrp firebird "$(dirname "$SYNC_DB")"; chmod 2770 "$(dirname "$SYNC_DB")"; fi
    echo "create database '$SYNC_FB_HOST/$SYNC_FB_PORT:$SYNC_DB' user '$SYNC_FB_USER' password '$SYNC_FB_PASSWORD' default character set UTF8;" \
        | isql-fb -q
    isql-fb -q -bail -user "$SYNC_FB_USER" -password "$SYNC_FB_PASSWORD" -i "$DIR/schema.sql" "$SYNC_FB_HOST/$SYNC_FB_PORT:$SYNC_DB"
fi

# 3. Server
if [ ! -f "$JAR" ] || [ -n "$(find "$DIR/src" "$DIR/pom.xml" -newer "$JAR" -type f | head -1)" ]; then
    echo "building the server"
    mvn -q -f "$DIR/pom.xml" package
fi
nohup java -jar "$JAR" "$SYNC_PORT" >>"$LOG" 2>&1 &
echo $! >"$PIDFILE"
for _ in $(seq 40); do
    if listening 127.0.0.1 "$SYNC_PORT"; then
        echo "sync server running on http://127.0.0.1:$SYNC_PORT/ (pid $(cat "$PIDFILE"), log $LOG)"
        exit 0
    fi
    kill -0 "$(cat "$PIDFILE")" 2>/dev/null || break
    sleep 0.5
done
echo "sync server did not start; see $LOG" >&2
tail -20 "$LOG" >&2
rm -f "$PIDFILE"
exit 1
