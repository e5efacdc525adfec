#!/bin/bash
# Stops the Orthanc that start.sh started, by its pid.
PID=/tmp/pacsol-orthanc/orthanc.pid
[ -f $PID ] && kill "$(cat $PID)" 2>/dev/null && while kill -0 "$(cat $PID)" 2>/dev/null; do sleep 0.2; done
rm -f $PID
