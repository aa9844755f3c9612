#!/usr/bin/env bash
# The start: the app server stand-in on a free loopback port, then the app from its launcher activity under
# Robolectric (src/test/java/com/mobile/webzhuan/AppStart.java); prints each screen that the app reaches.
cd "$(dirname "$0")/.." && mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false 2>&1 \
  | grep -E '^(==|   |  \[stand-in\]|  host:|\[ERROR\]|Tests run:.*Fail)'
