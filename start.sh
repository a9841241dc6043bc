#!/usr/bin/env bash
# The start: builds, runs the backend stand-in (stubs/server) as its own process on 127.0.0.1,
# runs the app on Robolectric from its launcher activity (start/…/Launcher), following an optional
# steps file, then stops the stand-in. Usage: bash start.sh [steps-file]
set -euo pipefail
cd "$(dirname "$0")"
port=${BACKEND_PORT:-8099}
mvn -q -B test-compile
rm -rf target/screens
java -cp target/test-classes com.nortevia.stub.BackendServer "$port" &
backend=$!
trap 'kill $backend' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/"$port") 2>/dev/null; do sleep 0.2; done
steps=()
[ $# -gt 0 ] && steps=(-Dsteps="$(realpath "$1")")
mvn -B -Dstyle.color=never surefire:test -Dtest=Launcher -Dbackend.port="$port" "${steps[@]}" \
  | grep -v -e '^\[INFO\]' -e '^\[WARNING\]' -e '^$'
