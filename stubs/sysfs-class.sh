#!/bin/sh
# Stand-in for the phone's sysfs LED class: runs its arguments with a private, empty, writable
# /sys/class, so that tests can make the flashlight's brightness node as a plain file. Needs root.
exec unshare -m sh -c 'mount -t tmpfs none /sys/class && exec "$@"' sysfs-class "$@"
