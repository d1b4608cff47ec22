#!/usr/bin/env bash
# Runs the Cassandra 5.0.9 test server on 127.0.0.1:9042 as a separate JVM: server.sh start|stop|status
set -euo pipefail
HERE="$(cd "$(dirname "$0")" && pwd)"
STATE="${TMPDIR:-/tmp}/cassandra-test-9042.state"   # "pid folder" of the running server
JAVA="${JAVA_HOME:+$JAVA_HOME/bin/}java"

running() {
    [ -f "$STATE" ] && read -r PID DIR < "$STATE" && kill -0 "$PID" 2>/dev/null
}

start() {
    if running; then echo "Cassandra already running (pid $PID, $DIR)"; return 0; fi
    "$JAVA" -version 2>&1 | grep -q 'version "17' || { echo "Cassandra 5.0.9 needs JDK 17 (set JAVA_HOME)"; return 1; }
    DIR="$(mktemp -d "${TMPDIR:-/tmp}/cassandra-test.XXXXXX")"
    mvn -q -B -f "$HERE/pom.xml" dependency:build-classpath -Dmdep.outputFile="$DIR/classpath.txt" \
        > "$DIR/mvn.log" 2>&1 || { cat "$DIR/mvn.log"; return 1; }
    keytool -genkeypair -alias cassandra -keyalg RSA -keysize 2048 -validity 3650 -dname CN=localhost \
        -ext SAN=IP:127.0.0.1,DNS:localhost -storetype PKCS12 -keystore "$DIR/keystore.p12" \
        -storepass changeit -keypass changeit -noprompt >/dev/null 2>&1
    sed "s#@DIR@#$DIR#g" "$HERE/cassandra.yaml" > "$DIR/cassandra.yaml"
    setsid nohup "$JAVA" -Xmx1g \
        --add-opens=java.base/sun.nio.ch=ALL-UNNAMED --add-exports=java.base/jdk.internal.ref=ALL-UNNAMED \
        --add-opens=java.base/java.io=ALL-UNNAMED \
        -Dcassandra-foreground=true -Dcassandra.config="file://$DIR/cassandra.yaml" \
        -Dcassandra.superuser_setup_delay_ms=0 -Dcassandra.shutdown_announce_in_ms=0 \
        -Dcassandra.storagedir="$DIR" -Dlogback.configurationFile="$HERE/logback.xml" \
        -cp "$(cat "$DIR/classpath.txt")" org.apache.cassandra.service.CassandraDaemon \
        > "$DIR/cassandra.log" 2>&1 < /dev/null &
    PID=$!
    echo "$PID $DIR" > "$STATE"
    for _ in $(seq 240); do
        if grep -qs "Created default superuser role" "$DIR/cassandra.log"; then
            echo "Cassandra started on 127.0.0.1:9042 (pid $PID, log $DIR/cassandra.log)"; return 0
        fi
        kill -0 "$PID" 2>/dev/null || break
        sleep 0.5
    done
    tail -n 30 "$DIR/cassandra.log"; echo "Cassandra did not start"; stop; return 1
}

stop() {
    if ! running; then echo "Cassandra not running"; rm -f "$STATE"; return 0; fi
    kill -TERM "$PID"
    for _ in $(seq 120); do kill -0 "$PID" 2>/dev/null || break; sleep 0.5; done
    kill -0 "$PID" 2>/dev/null && kill -KILL "$PID"
    rm -rf "$DIR" "$STATE"
    echo "Cassandra stopped"
}

case "${1:-}" in
    start) start ;;
    stop) stop ;;
    status) if running; then echo "Cassandra running (pid $PID, $DIR)"; else echo "Cassandra not running"; exit 1; fi ;;
    *) echo "usage: $0 start|stop|status"; exit 2 ;;
esac
