#!/usr/bin/env bash
# The start command: runs the app under Robolectric as Android would (ChimaApplication, then the manifest's
# launcher activity and what it opens) with the server stand-in running, and prints the screen showing.
cd "$(dirname "$0")"
mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false 2>&1 | grep -v '^\[\|^$'
