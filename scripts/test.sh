#!/usr/bin/env bash
# Builds the app and runs its tests. The tests discover and scan networks (SSDP, mDNS, the SMB
# address scan), so they run in a network namespace of their own: loopback, and a LAN of the
# addresses 10.77.0.1 to 10.77.0.3 (a veth pair) that carries multicast, with no way out to the
# machine's real network. Samba serves two test hosts there.
# Needs root (ip netns, Samba); the first Maven run, outside, fetches what the build needs.
set -euo pipefail
cd "$(dirname "$0")/.."
NS=airplaydmr-test

mvn -B -q test -Dtest=GlobalTest -Dsurefire.failIfNoSpecifiedTests=false

ip netns del "$NS" 2>/dev/null || true
ip netns add "$NS"
ip netns exec "$NS" ip link set lo up
ip netns exec "$NS" ip link add veth0 type veth peer name veth1
ip netns exec "$NS" ip addr add 10.77.0.1/24 dev veth0
ip netns exec "$NS" ip addr add 10.77.0.2/24 dev veth1
ip netns exec "$NS" ip link set veth0 up multicast on
ip netns exec "$NS" ip link set veth1 up multicast on
ip netns exec "$NS" ip addr add 10.77.0.3/24 dev veth1
ip netns exec "$NS" ip route add 224.0.0.0/4 dev veth0

# Samba for the SMB tests (SMB1, the protocol jcifs speaks): 10.77.0.2 lets guests in and shares
# "public" (movie.mp4 and a folder of 20 files), 10.77.0.3 needs a login (smbtester, secret) and shares "private".
SMB=$(mktemp -d)
trap 'pkill -F "$SMB/run2/smbd.pid" 2>/dev/null; pkill -F "$SMB/run3/smbd.pid" 2>/dev/null; pkill -F "$SMB/run2/nmbd.pid" 2>/dev/null; ip netns del "$NS" 2>/dev/null || true; rm -rf "$SMB"' EXIT
id smbtester >/dev/null 2>&1 || useradd -M -s /usr/sbin/nologin smbtester
mkdir -p "$SMB/public/Folder" "$SMB/private"
for i in $(seq -w 1 20); do echo "file $i" > "$SMB/public/Folder/file$i.txt"; done
echo "the plan" > "$SMB/private/plan.txt"
printf 'not really a movie' > "$SMB/public/movie.mp4"
chmod -R a+rX "$SMB"
for host in 2 3; do
  for d in run lock state cache priv ncalrpc; do mkdir -p "$SMB/$d$host"; done
  if [ "$host" = 2 ]; then share="[public]
  path = $SMB/public
  guest ok = yes
  read only = yes"; anon=0; guest="Bad User"
  else share="[private]
  path = $SMB/private
  valid users = smbtester
  read only = yes"; anon=2; guest=Never
  fi
  cat > "$SMB/smb$host.conf" <<CONF
[global]
  interfaces = 10.77.0.$host
  bind interfaces only = yes
  server min protocol = NT1
  ntlm auth = ntlmv1-permitted
  map to guest = $guest
  restrict anonymous = $anon
  netbios name = HOST$host
  workgroup = TESTGROUP
  pid directory = $SMB/run$host
  lock directory = $SMB/lock$host
  state directory = $SMB/state$host
  cache directory = $SMB/cache$host
  private dir = $SMB/priv$host
  ncalrpc dir = $SMB/ncalrpc$host
  log file = $SMB/log$host
  passdb backend = tdbsam
$share
CONF
done
printf 'secret\nsecret\n' | smbpasswd -c "$SMB/smb3.conf" -s -a smbtester >/dev/null
ip netns exec "$NS" smbd -D -s "$SMB/smb2.conf"
ip netns exec "$NS" smbd -D -s "$SMB/smb3.conf"
ip netns exec "$NS" nmbd -D -s "$SMB/smb2.conf"

ip netns exec "$NS" mvn -B -o test "$@"
