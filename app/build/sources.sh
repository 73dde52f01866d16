#!/bin/bash
# Copies ../src/main/java into target/src, leaving out the files listed in the pom's <excluded>.
set -e
rm -rf target/src; mkdir -p target; cp -r ../src/main/java target/src
for f in $1; do rm "target/src/$f"; done
