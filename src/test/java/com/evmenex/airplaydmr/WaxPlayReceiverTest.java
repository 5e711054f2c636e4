package com.evmenex.airplaydmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.evmenex.droidsender.delegate.Global;
import com.evmenex.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import com.evmenex.testing.MainLooper;

/** Broadcasts that the receiver answers: boot, and the vendors' power, source and screen actions. */
@RunWith(RobolectricTestRunner.class)
public class WaxPlayReceiverTest {
    Application app;

    @Before
    public void setUp() {
        ReceiverState.reset();
        app = RuntimeEnvironment.getApplication();
    }

    void broadcast(Intent intent) {
        new WaxPlayReceiver().onReceive(app, intent);
    }

    void autoBoot(int value) {
        WaxPlayService.doManufactureSetting(app);
        new Config(app).setAutoBoot(value);
    }

    @Test
    public void bootStartsTheServiceOnlyWithAutoBoot() {
        autoBoot(0);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertNull(shadowOf(app).getNextStartedService());

        WaxPlayService._config = null;
        autoBoot(1);
        broadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.evmenex.airplaydmr.WaxPlayService", started.getAction());
        assertEquals(app.getPackageName(), started.getPackage());
    }

    @Test
    public void vendorActionsAreAnsweredForTheirDevice() throws Exception {
        Robolectric.buildService(WaxPlayService.class).create();
        WaxPlayService.man = "RoadRover";
        broadcast(new Intent(WaxPlayReceiver.ACTION_QB_POWEROFF));
        assertTrue(MainLooper.await(5000, () -> ShadowToast.getTextOfLatestToast() != null
                && ShadowToast.getTextOfLatestToast().startsWith("POWEROFF: ")));

        WaxPlayService.man = "BenQ_SuZhou";
        WaxPlayService.streamMap.put("10.0.0.9", new Object[] {"http://h/v.mp4", "v", 1});
        broadcast(new Intent(WaxPlayReceiver.ACTION_SOURCE_SWITCH).putExtra("source", 1));
        assertEquals(1, WaxPlayService.exitOnActivityPause);
        assertTrue(MainLooper.await(5000, WaxPlayService.streamMap::isEmpty));
        broadcast(new Intent(WaxPlayReceiver.ACTION_SOURCE_SWITCH).putExtra("source", 0));
        assertEquals(0, WaxPlayService.exitOnActivityPause);

        WaxPlayService.man = "mPhotool";
        broadcast(new Intent(WaxPlayReceiver.ACTION_TOOFIFI_SELECTED).putExtra("package_name", app.getPackageName()));
        assertEquals(1, Global.ACTIVITY_DISPLAY_ID);
        broadcast(new Intent(WaxPlayReceiver.ACTION_TOOFIFI_SELECTED).putExtra("package_name", "other.app"));
        assertEquals(0, Global.ACTIVITY_DISPLAY_ID);

        WaxPlayService.AIRPIN_IS_LITE = true;
        broadcast(new Intent(WaxPlayReceiver.ACTION_TOOFIFI_SELECTED).putExtra("package_name", app.getPackageName()));
        assertEquals(0, Global.ACTIVITY_DISPLAY_ID);
    }
}
