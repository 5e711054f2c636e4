package com.evmenex.droidsender.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class WakeLockHelperTest {
    @Test
    public void locksAreHeldUntilReleased() {
        Context context = RuntimeEnvironment.getApplication();
        WakeLockHelper.acquireLocks(context, WakeLockHelper.FLAG_WAKE_LOCK | WakeLockHelper.FLAG_WIFI_LOCK | WakeLockHelper.FLAG_MULTICAST_LOCK);
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        WakeLockHelper.releaseLocks(WakeLockHelper.FLAG_WAKE_LOCK);
        assertFalse(lock.isHeld());
    }
}
