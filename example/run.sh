#!/usr/bin/env bash
# Builds the library and the example, starts the bank host stand-in (icp.stubs.BankHostStub),
# runs one transaction through MsgProcessorByPropConf, prints the ResultData and stops the stand-in.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/classpath.txt -Dmdep.includeScope=test
CP="target/classes:target/test-classes:$(cat target/classpath.txt)"
java -cp "$CP" icp.stubs.BankHostStub bank-host.properties > target/bank-host.log 2>&1 &
STUB=$!
trap 'kill $STUB' EXIT
for i in $(seq 100); do
	grep -q listening target/bank-host.log && break
	kill -0 $STUB && sleep 0.2
done
java -Dfile.encoding=UTF-8 -cp "$CP" demo.DemoMain "$@"
