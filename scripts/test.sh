#!/usr/bin/env bash
# Builds the app and runs its tests. The tests discover and scan networks (SSDP, mDNS, the SMB
# address scan), so they run in a network namespace of their own: loopback, and a dummy LAN
# 10.77.0.1/24 that carries multicast, with no way out to the machine's real network.
# Needs root (for ip netns); the first Maven run, outside, fetches what the build needs.
set -euo pipefail
cd "$(dirname "$0")/.."
NS=airplaydmr-test

mvn -B -q test -Dtest=GlobalTest -Dsurefire.failIfNoSpecifiedTests=false

ip netns del "$NS" 2>/dev/null || true
ip netns add "$NS"
trap 'ip netns del "$NS" 2>/dev/null || true' EXIT
ip netns exec "$NS" ip link set lo up
ip netns exec "$NS" ip link add veth0 type veth peer name veth1
ip netns exec "$NS" ip addr add 10.77.0.1/24 dev veth0
ip netns exec "$NS" ip addr add 10.77.0.2/24 dev veth1
ip netns exec "$NS" ip link set veth0 up multicast on
ip netns exec "$NS" ip link set veth1 up multicast on
ip netns exec "$NS" ip route add 224.0.0.0/4 dev veth0

ip netns exec "$NS" mvn -B -o test "$@"
