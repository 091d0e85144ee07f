#!/usr/bin/env bash
# ./run.sh test|start: builds, then runs all tests or starts the app (README), with the YouTube API
# stand-in (stubs/youtube-api) on 127.0.0.1:8765 meanwhile.
set -eu
cd "$(dirname "$0")"
mkdir -p target
node stubs/youtube-api/server.js > target/youtube-api.log 2>&1 &
api=$!
trap 'kill $api 2>/dev/null || true' EXIT
for i in $(seq 50); do (echo > /dev/tcp/127.0.0.1/8765) 2>/dev/null && break; sleep 0.1; done
case "${1:-test}" in
  test) mvn -q test ;;
  start) mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false ;;
  *) echo "usage: ./run.sh test|start" >&2; exit 2 ;;
esac
