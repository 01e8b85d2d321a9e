#!/bin/sh
# Stand-in for the game: appends one line to a log, stamped with the current time as the game
# writes it, e.g. "[Sat Dec 12 05:05:01 2026] text".
# Usage: stubs/append.sh stubs/eq/eqlog_Tester_server.txt "Healer says, 'hello'"
LC_ALL=C printf '%s %s\n' "$(LC_ALL=C date '+[%a %b %d %H:%M:%S %Y]')" "$2" >> "$1"
