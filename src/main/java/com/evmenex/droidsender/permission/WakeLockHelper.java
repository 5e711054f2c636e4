package com.evmenex.droidsender.permission;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.PowerManager;

/**
 * Centralized WakeLock and WifiLock management.
 * Provides explicit acquire/release control over CPU, WiFi, and
 * multicast locks.
 */
public final class WakeLockHelper {

    private static PowerManager.WakeLock wakeLock;
    private static WifiManager.WifiLock wifiLock;
    private static WifiManager.MulticastLock multicastLock;

    /** Bitmask flags passed to {@link #acquireLocks(Context, int)} / {@link #releaseLocks(int)}. */
    public static int FLAG_WAKE_LOCK = 1;
    /**
     * Each flag is a separate bit so they can be OR-ed. 1 | 2 | 4 = 7 selects all three locks.
     */
    public static int FLAG_WIFI_LOCK = 2;
    public static int FLAG_MULTICAST_LOCK = 4;


    //======================================================================
    // WakeLock / WifiLock management
    //======================================================================

    /**
     * Acquire all three locks: CPU wakelock, WiFi lock, multicast lock.
     *
     * @param context  context used to look up the system services
     * @see #acquireLocks(Context, int)
     */
    @SuppressWarnings("unused")
    private static void acquireLocks(final Context context) {
        acquireLocks(context, FLAG_WAKE_LOCK | FLAG_WIFI_LOCK | FLAG_MULTICAST_LOCK);
    }

    /**
     * Acquire the specified set of locks.
     * Existing locks for the given flags are released first.
     *
     * @param context context used to look up the system services
     * @param flags   Bitmask of FLAG_WAKE_LOCK, FLAG_WIFI_LOCK, FLAG_MULTICAST_LOCK
     */
    public static void acquireLocks(final Context context, final int flags) {
        // Release any existing locks first
        releaseLocks(flags);

        // Because the selected locks are released first, a lock that is still held is never left
        // behind when its field is overwritten.
        PowerManager powerMgr = null;
        WifiManager wifiMgr = null;

        if ((flags & FLAG_WAKE_LOCK) != 0) {
            powerMgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        }
        // One WifiManager serves both the Wi-Fi lock and the multicast lock.
        if ((flags & FLAG_WIFI_LOCK) != 0 || (flags & FLAG_MULTICAST_LOCK) != 0) {
            wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        }

        if ((flags & FLAG_WAKE_LOCK) != 0) {
            // PARTIAL_WAKE_LOCK keeps the CPU running while allowing the screen to turn off.
            wakeLock = powerMgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "WakeLock");
            // Not reference-counted, so one release frees the lock no matter how many times
            // acquire was called.
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
        }
        if ((flags & FLAG_WIFI_LOCK) != 0) {
            // WIFI_MODE_FULL_HIGH_PERF keeps Wi-Fi active at full performance instead of letting
            // it drop to a power-saving mode.
            wifiLock = wifiMgr.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "WifiLock");
            wifiLock.setReferenceCounted(false);
            wifiLock.acquire();
        }
        if ((flags & FLAG_MULTICAST_LOCK) != 0) {
            // Without this lock, the Wi-Fi interface may filter out incoming multicast packets to
            // save power.
            multicastLock = wifiMgr.createMulticastLock("WifiMulticastLock");
            multicastLock.setReferenceCounted(false);
            multicastLock.acquire();
        }
    }

    /**
     * Release all locks. Safe to call multiple times.
     */
    @SuppressWarnings("unused")
    private static void releaseAllLocks() {
        releaseLocks(FLAG_WAKE_LOCK | FLAG_WIFI_LOCK | FLAG_MULTICAST_LOCK);
    }

    /**
     * Release specific locks.
     *
     * @param flags Bitmask of FLAG_WAKE_LOCK, FLAG_WIFI_LOCK, FLAG_MULTICAST_LOCK
     */
    public static void releaseLocks(int flags) {
        // A lock is released only if it is held, and its field is cleared either way. Repeated
        // calls, or flags for locks never acquired, therefore do nothing.
        if ((flags & FLAG_WAKE_LOCK) != 0 && wakeLock != null) {
            if (wakeLock.isHeld()) wakeLock.release();
            wakeLock = null;
        }
        if ((flags & FLAG_WIFI_LOCK) != 0 && wifiLock != null) {
            if (wifiLock.isHeld()) wifiLock.release();
            wifiLock = null;
        }
        if ((flags & FLAG_MULTICAST_LOCK) != 0 && multicastLock != null) {
            if (multicastLock.isHeld()) multicastLock.release();
            multicastLock = null;
        }
    }


}
