#!/usr/bin/env bash
# The start command: runs the app under Robolectric as Android would (ChimaApplication, then the manifest's
# launcher activity and what it opens) with the server stand-in running, and prints the screen showing.
cd "$(dirname "$0")"
out=$(mvn -q -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false 2>&1)
status=$?
if grep -q '^Screen showing' <<<"$out"; then
	sed -n '/^Screen showing/,$p' <<<"$out" | grep -v '\[0m\|^\['
else
	echo "$out"
fi
exit $status
