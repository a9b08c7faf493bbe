#!/bin/bash
# Starts and stops the stand-in servers the app talks to, on loopback only:
#   - the chat server: Debian's prosody with the app's own IQ extensions (stubs/server/prosody),
#     holding the test accounts of stubs/server/accounts.txt;
#   - the app's web APIs: com.raltarel.civetphone.stub.ApiServer (stubs/server/java) runs inside the
#     test JVM or the start runner (ApiServer.start), since its classes exist only after the build.
# usage: stubs/servers.sh start | stop | run CMD...   (run: start, CMD, stop; exits with CMD's code)
# Settings (environment): CIVET_XMPP_PORT (default 5222 when free, else a free port),
# CIVET_XMPP_DOMAIN (localhost), CIVET_RUN_DIR (state folder, default /tmp/civet-servers-$USER).
set -u
HERE=$(cd "$(dirname "$0")" && pwd)
RUN_DIR=${CIVET_RUN_DIR:-${TMPDIR:-/tmp}/civet-servers-$(id -un)}
DOMAIN=${CIVET_XMPP_DOMAIN:-localhost}
ACCOUNTS=$HERE/server/accounts.txt
CFG=$RUN_DIR/prosody.cfg.lua

port_free() {
	python3 -c 'import socket,sys
s=socket.socket(); s.setsockopt(socket.SOL_SOCKET, socket.SO_REUSEADDR, 1)
try: s.bind(("127.0.0.1", int(sys.argv[1])))
except OSError: sys.exit(1)' "$1"
}

pick_port() {
	if [ -n "${CIVET_XMPP_PORT:-}" ]; then echo "$CIVET_XMPP_PORT"; return; fi
	if port_free 5222; then echo 5222; return; fi
	python3 -c 'import socket; s=socket.socket(); s.bind(("127.0.0.1", 0)); print(s.getsockname()[1])'
}

# true while the prosody this script started for RUN_DIR runs (a stale pid file names another process)
running() {
	[ -f "$RUN_DIR/prosody.pid" ] && { tr '\0' ' ' <"/proc/$(cat "$RUN_DIR/prosody.pid")/cmdline"; } 2>/dev/null \
		| grep -q "prosody -F --config $CFG"
}

start() {
	if running; then cat "$RUN_DIR/servers.env"; return 0; fi
	if ! command -v prosody >/dev/null || ! command -v openssl >/dev/null; then
		{ apt-get update -qq && DEBIAN_FRONTEND=noninteractive apt-get install -y -qq --no-install-recommends prosody openssl; } >/dev/null || return 1
		# the package's own service (where systemd runs) is not ours to leave running
		if command -v systemctl >/dev/null; then systemctl disable --now prosody >/dev/null 2>&1; fi
	fi
	rm -rf "$RUN_DIR/data" "$RUN_DIR/prosody.log" "$RUN_DIR/prosody.err"
	mkdir -p "$RUN_DIR/data" "$RUN_DIR/certs"
	if [ ! -f "$RUN_DIR/certs/localhost.crt" ]; then
		openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=$DOMAIN" \
			-keyout "$RUN_DIR/certs/localhost.key" -out "$RUN_DIR/certs/localhost.crt" 2>/dev/null || return 1
	fi
	local port; port=$(pick_port)
	# prosody keeps running when it cannot bind its port: the run would talk to another server
	port_free "$port" || { echo "servers.sh: port $port is in use (set CIVET_XMPP_PORT)" >&2; return 1; }
	sed -e "s#@RUN_DIR@#$RUN_DIR#g" -e "s#@PORT@#$port#g" -e "s#@DOMAIN@#$DOMAIN#g" \
		-e "s#@MUC_HOST@#conference.$DOMAIN#g" -e "s#@PLUGINS@#$HERE/server/prosody/plugins#g" -e "s#@ACCOUNTS@#$ACCOUNTS#g" \
		"$HERE/server/prosody/prosody.cfg.lua" > "$CFG"
	# accounts.txt: civetno password nickname phone mail organisation (one account a line, # comments)
	grep -v '^\s*\(#\|$\)' "$ACCOUNTS" | while read -r user pass _; do
		prosodyctl --config "$CFG" register "$user" "$DOMAIN" "$pass" >/dev/null 2>&1 \
			|| { echo "servers.sh: cannot register $user" >&2; exit 1; }
	done || return 1
	prosody -F --config "$CFG" >"$RUN_DIR/prosody.out" 2>&1 &
	echo $! >"$RUN_DIR/prosody.pid"
	for _ in $(seq 50); do
		if ! port_free "$port"; then break; fi
		sleep 0.1
	done
	if ! running || port_free "$port"; then
		echo "servers.sh: prosody did not start, see $RUN_DIR/prosody.out" >&2
		stop; return 1
	fi
	cat >"$RUN_DIR/servers.env" <<EOF
CIVET_XMPP_HOST=127.0.0.1
CIVET_XMPP_PORT=$port
CIVET_XMPP_DOMAIN=$DOMAIN
CIVET_ACCOUNTS=$ACCOUNTS
CIVET_RUN_DIR=$RUN_DIR
EOF
	cat "$RUN_DIR/servers.env"
}

stop() {
	if running; then
		local pid; pid=$(cat "$RUN_DIR/prosody.pid")
		kill "$pid"
		for _ in $(seq 50); do running || break; sleep 0.1; done
		running && kill -9 "$pid"
	fi
	rm -f "$RUN_DIR/prosody.pid" "$RUN_DIR/servers.env"
}

case "${1:-}" in
	start) start ;;
	stop) stop ;;
	run)
		shift
		start >/dev/null || exit 1
		set -a; . "$RUN_DIR/servers.env"; set +a
		trap stop EXIT INT TERM
		"$@"
		exit $?
		;;
	*) echo "usage: $0 start|stop|run CMD..." >&2; exit 2 ;;
esac
