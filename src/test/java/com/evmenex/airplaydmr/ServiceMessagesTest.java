package com.evmenex.airplaydmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.evmenex.droidsender.delegate.Global;
import com.evmenex.ui.WaxPlayerSetting;
import com.evmenex.ui.WaxPlayerSetting2;
import com.evmenex.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import com.evmenex.testing.MainLooper;

/** The service's message codes: toasts, activation and registration, restart. */
@RunWith(RobolectricTestRunner.class)
public class ServiceMessagesTest {
    Application app;
    ServiceController<WaxPlayService> controller;
    WaxPlayService service;
    NoExit noExit;

    @Before
    public void setUp() {
        ReceiverState.reset();
        WaxPlayService.auatc = false;
        WaxPlayService.activationPending = false;
        WaxPlayService.appLogo_HIDDEN = false;
        app = RuntimeEnvironment.getApplication();
        controller = Robolectric.buildService(WaxPlayService.class).create();
        service = controller.get();
        noExit = NoExit.install();
    }

    @After
    public void tearDown() {
        WaxPlayService.auatc = false;
    }

    void send(int what, int arg1, int arg2, Object obj) {
        service.hdl.obtainMessage(what, arg1, arg2, obj).sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void assertToast(String text) throws InterruptedException {
        MainLooper.await(3000, () -> text.equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastsShowTheirTextForTheirTime() throws Exception {
        send(9, 3 * 65536 + 7000, 0x193, "server refused");
        assertToast("AirPlay DMR:193-server refused");
        int shown = ShadowToast.shownToastCount();
        assertTrue(MainLooper.await(6000, () -> ShadowToast.shownToastCount() > shown));

        WaxPlayService.activationPending = true;
        send(10, 3 * 65536 + 2000, 5, "plain");
        assertToast("plain");

        send(20, 2, 0, "from code 20");
        assertToast("from code 20");

        ShadowSettings.setCanDrawOverlays(true);
        send(9, 1 * 65536 + 1000, 17511, "on top");
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        ShadowWindowManagerImpl shadowWm = Shadow.extract(wm);
        View view = shadowWm.getViews().get(shadowWm.getViews().size() - 1);
        assertEquals("on top", ((TextView) view).getText().toString());
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) view.getLayoutParams();
        assertEquals(0, params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertFalse(shadowWm.getViews().contains(view));
    }

    RegcodeDialogOpened open(Class<? extends WaxPlayerSetting> screen) {
        WaxPlayerSetting setting = Robolectric.buildActivity(screen).setup().get();
        setting.findViewById(com.evmenex.airplaydmr.R.id.setting_code).performClick();
        return new RegcodeDialogOpened(setting, (RegcodeDialog) ShadowDialog.getLatestDialog());
    }

    static final class RegcodeDialogOpened {
        final WaxPlayerSetting setting;
        final RegcodeDialog dialog;

        RegcodeDialogOpened(WaxPlayerSetting setting, RegcodeDialog dialog) {
            this.setting = setting;
            this.dialog = dialog;
        }

        void enter(String code) {
            ((EditText) dialog.findViewById(Global.RES_ID_RegcodeInput)).setText(code);
            dialog.findViewById(Global.RES_ID_RegcodeConfirm).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void activationStoresTenDigitsAndRestarts() throws Exception {
        WaxPlayService.auatc = true;
        WaxPlayService._config.setActivationResult(0);
        RegcodeDialogOpened opened = open(WaxPlayerSetting.class);
        assertEquals("Enter the code", ((TextView) opened.dialog.findViewById(Global.RES_ID_regcode_title_text)).getText().toString());

        opened.enter("123456789");
        assertToast("ACTIVATION FORMAT ERROR!");
        assertTrue(opened.dialog.isShowing());
        assertEquals("", WaxPlayService._config.getActivationCode());

        opened.enter("1234567890");
        assertEquals("1234567890", WaxPlayService._config.getActivationCode());
        assertFalse(opened.dialog.isShowing());
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void registrationIsRefused() throws Exception {
        RegcodeDialogOpened opened = open(WaxPlayerSetting2.class);
        opened.enter("ABCD-1234");
        assertToast("Registration failed");
        assertNull(((WaxPlayerSetting2) opened.setting).dialogRegcode);
    }

    @Test
    public void code403StopsTheServerAndClearsActivation() throws Exception {
        send(9, 3 * 65536 + 2000, 403, "licence refused");
        assertFalse(WaxPlayService.airplayerLoaded);
        assertNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());

        WaxPlayService.airplayerLoaded = true;
        WaxPlayService.auatc = true;
        WaxPlayService._config.setActivationCode("1234567890");
        WaxPlayService._config.setActivationResult(1);
        send(9, 3 * 65536 + 2000, 403, "licence refused");
        assertFalse(WaxPlayService.airplayerLoaded);
        assertEquals("", WaxPlayService._config.getActivationCode());
        assertEquals(0, WaxPlayService._config.getActivationResult());
        assertToast("RESTART APP TO ACTIVATE!");
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
    }

    @Test
    public void code15StopsEverythingAndSchedulesTheRestart() throws Exception {
        WaxPlayerSetting setting = Robolectric.buildActivity(WaxPlayerSetting.class).setup().get();
        WaxPlayService.airplayerLoaded = true;
        Global.EXIT_FAST_MODE = true;
        try {
            WaxPlayService.requestRestartService(1, 1);
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            Global.EXIT_FAST_MODE = false;
        }
        assertTrue(setting.isFinishing());
        assertFalse(WaxPlayService.airplayerLoaded);
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(WaxPlayService.class.getName(), stopped.getComponent().getClassName());
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(am).getNextScheduledAlarm());
        assertTrue(MainLooper.await(3000, () -> noExit.exits > 0));
    }
}
