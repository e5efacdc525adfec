#!/bin/bash
# Starts Orthanc as the PACS host TEST1 (DICOM 11112, HTTP 127.0.0.1:8042) with orthanc/orthanc.json,
# empties it, loads src/test/resources/dcml into it and copies that folder to /home/testuser/dcml/.
# If it already runs, only resets it to that data. Data, pid and log live in /tmp/pacsol-orthanc.
cd "$(dirname "$0")/.." || exit 1
RUN=/tmp/pacsol-orthanc; PID=$RUN/orthanc.pid; LOG=$RUN/orthanc.log
up() { (exec 3<>/dev/tcp/127.0.0.1/11112) 2>/dev/null && curl -sf -o /dev/null http://127.0.0.1:8042/system; }
mkdir -p $RUN/db
if ! { [ -f $PID ] && kill -0 "$(cat $PID)" 2>/dev/null; } && ! up; then
  Orthanc orthanc/orthanc.json > $LOG 2>&1 &
  echo $! > $PID
fi
for i in $(seq 60); do up && break; sleep 0.5; done
up || { echo "Orthanc did not come up, see $LOG"; exit 1; }
for p in $(curl -sf http://127.0.0.1:8042/patients | tr -d '[]", '); do
  curl -sf -X DELETE http://127.0.0.1:8042/patients/$p > /dev/null || { echo "reset failed: $p"; exit 1; }
done
n=0
for f in $(find src/test/resources/dcml -type f | sort); do
  curl -sf -X POST http://127.0.0.1:8042/instances --data-binary @"$f" > /dev/null || { echo "load failed: $f"; exit 1; }
  n=$((n+1))
done
mkdir -p /home/testuser/dcml && cp -r src/test/resources/dcml/. /home/testuser/dcml/
echo "Orthanc TEST1 up (pid $(cat $PID 2>/dev/null), log $LOG), $n files loaded"
