#!/usr/bin/env bash
# Makes src/main/resources again from tools/src.
set -euo pipefail
cd "$(dirname "$0")/.."
rm -rf target/tools && mkdir -p target/tools
javac -d target/tools tools/src/*.java
java -cp target/tools Generate src/main/resources
