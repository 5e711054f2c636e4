package com.evmenex.airplaydmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import com.evmenex.droidsender.SenderApplication;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.ui.WaxPlayerSetting;
import com.evmenex.utils.Config;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import com.evmenex.testing.MainLooper;

/** The receiver starts from its launcher, runs in the foreground and stops; its settings persist. */
@RunWith(RobolectricTestRunner.class)
public class WaxPlayServiceTest {
    @Before
    public void setUp() {
        ReceiverState.reset();
    }

    static boolean threadRunning(Class<?> type) {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (type.isInstance(t) && t.isAlive()) return true;
        }
        return false;
    }

    @Test
    public void launcherStartsTheServiceInTheForegroundAndItStopsCleanly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        WaxPlayerSetting setting = Robolectric.buildActivity(WaxPlayerSetting.class).setup().get();
        assertSame(setting, WaxPlayService.settingContext);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals("com.evmenex.airplaydmr.WaxPlayService", started.getAction());

        ServiceController<WaxPlayService> controller = Robolectric.buildService(WaxPlayService.class, started).create().startCommand(0, 1);
        WaxPlayService service = controller.get();
        assertSame(service, WaxPlayService._self);
        assertNotNull(service.hdl);
        assertNotNull(shadowOf(service).getLastForegroundNotification());
        assertEquals(app.getFilesDir().getPath(), WaxPlayService.ssp);
        assertTrue(WaxPlayService.airplayerLoaded);
        assertTrue(threadRunning(KeepAliveThread.class));

        controller.destroy();
        assertTrue(Global.serviceExiting);
        assertTrue(MainLooper.await(5000, () -> !threadRunning(KeepAliveThread.class)));
    }

    @Test
    public void deviceDefaultsAndHostListsPersist() {
        Application app = RuntimeEnvironment.getApplication();
        WaxPlayService.doManufactureSetting(app);
        Config config = new Config(app);

        String model = (Build.MANUFACTURER + ":" + Build.MODEL).toLowerCase();
        WaxPlayService.SHARPEN_FHD_Models.put(model, 1);
        try {
            Config.MIRROR_SHARPEN = 0;
            new Config(app).doManufactureSetting2(app);
            assertEquals(4, Config.AIRMIRR_RESOLUTION);
            assertEquals(2, Config.MIRROR_SHARPEN);
        } finally {
            WaxPlayService.SHARPEN_FHD_Models.clear();
        }

        SenderApplication.recentPaths = new ArrayList<>();
        assertTrue(config.save_SambaList("10.0.0.7"));
        assertFalse(config.save_SambaList("10.0.0.7"));
        assertFalse(config.save_SambaList("not-an-ip"));
        SenderApplication.hostPasswords = new HashMap<>();
        SenderApplication.hostPasswords.put("10.0.0.7", "guest");
        config.save_SmbAuthMap();
        SenderApplication.recentPaths = null;
        SenderApplication.hostPasswords = null;
        new Config(app);
        assertEquals(Arrays.asList("10.0.0.7"), SenderApplication.recentPaths);
        assertEquals("guest", SenderApplication.hostPasswords.get("10.0.0.7"));
    }
}
