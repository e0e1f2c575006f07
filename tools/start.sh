#!/bin/sh
# Builds, starts the backend replacement and launches the app under Robolectric (the Android host),
# then prints what the screen shows.
cd "$(dirname "$0")/.." && exec mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false -DtrimStackTrace=false
