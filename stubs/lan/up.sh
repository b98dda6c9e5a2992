#!/bin/bash
# Stand-in LAN (not a real network): a network namespace of the project's own with three
# stand-in devices, so that the scanner never probes this machine's network.
# lan0 is the PC's side (10.99.0.1/24); box0 holds one address per device, and python3's
# http.server serves each device's page on port 80: a Velobox, a SmartCube and a printer that
# names neither. Needs root; safe to run again.
set -e
NS=melvavo-lan
DIR=$(cd "$(dirname "$0")" && pwd)

if ! ip netns list | grep -qw "$NS"
then
    ip netns add "$NS"
    ip -n "$NS" link set lo up
    ip -n "$NS" link add lan0 type veth peer name box0
    ip -n "$NS" addr add 10.99.0.1/24 dev lan0
    for a in 11 12 13
    do
        ip -n "$NS" addr add "10.99.0.$a/24" dev box0
    done
    ip -n "$NS" link set lan0 up
    ip -n "$NS" link set box0 up
fi

for device in 11:velobox 12:smartcube 13:printer
do
    ip=10.99.0.${device%%:*}
    if ! ip netns exec "$NS" timeout 1 bash -c ": < /dev/tcp/$ip/80" 2>/dev/null
    then
        setsid ip netns exec "$NS" python3 -m http.server 80 --bind "$ip" \
            --directory "$DIR/${device#*:}" < /dev/null > /dev/null 2>&1 &
    fi
done

# Waits until every device answers
for a in 11 12 13
do
    for i in $(seq 50)
    do
        ip netns exec "$NS" timeout 1 bash -c ": < /dev/tcp/10.99.0.$a/80" 2>/dev/null && break
        sleep 0.1
    done
done
