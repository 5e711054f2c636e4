package com.evmenex.droidsender.permission;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.PowerManager;

import com.evmenex.airplaydmr.WaxPlayService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowPowerManager;

/** The receiver's service holds the wake lock while it runs. */
@RunWith(RobolectricTestRunner.class)
public class WakeLockHelperTest {
    @Test
    public void locksAreHeldWhileTheServiceRuns() {
        ServiceController<WaxPlayService> service = Robolectric.buildService(WaxPlayService.class).create();
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
        service.destroy();
        assertFalse(lock.isHeld());
    }
}
