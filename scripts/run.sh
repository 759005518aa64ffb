#!/usr/bin/env bash
# Installs what the build needs (Debian's aapt, framework-res and unzip; Maven fetches the rest),
# then "test" builds and runs the tests, "start" starts the stand-in server and the app.
set -euo pipefail
cd "$(dirname "$0")/.."
if ! command -v aapt >/dev/null || ! command -v unzip >/dev/null \
    || [ ! -f /usr/share/android-framework-res/framework-res.apk ]; then
  apt-get update -qq && apt-get install -y -qq aapt android-framework-res unzip
fi
case "${1:-test}" in
  start) mvn -B -q test-compile exec:exec ;;
  *) mvn -B test ;;
esac
