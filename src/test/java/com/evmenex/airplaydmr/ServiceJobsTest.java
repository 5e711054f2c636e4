package com.evmenex.airplaydmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;

import com.evmenex.droidsender.delegate.CustomDialog;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.testing.LocalHttpServer;
import com.evmenex.ui.WaxPlayer4Hws;
import com.evmenex.ui.WaxPlayerSetting;
import com.evmenex.utils.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.security.MessageDigest;
import com.evmenex.testing.MainLooper;

/** The service's own jobs: update, managed server, dynamic PIN, dormant timer, prompts. */
@RunWith(RobolectricTestRunner.class)
public class ServiceJobsTest {
    Application app;
    SharedPreferences prefs;
    NoExit noExit;

    @Before
    public void setUp() {
        ReceiverState.reset();
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("com.evmenex.airplaydmr", Context.MODE_PRIVATE);
        noExit = NoExit.install();
        WaxPlayService.readyDoUpgrade = false;
        WaxPlayService.last_startHWS = 0;
    }

    @After
    public void tearDown() throws InterruptedException {
        Global.serviceExiting = true;
        // The service's threads look at the flag every half second at most.
        Thread.sleep(600);
        WaxPlayService.dormantDelayMs = 30 * 60 * 1000L;
        WaxPlayService.clearDormantTimer();
    }

    WaxPlayerSetting settingsAndService() {
        WaxPlayerSetting setting = Robolectric.buildActivity(WaxPlayerSetting.class).setup().get();
        Robolectric.buildService(WaxPlayService.class, shadowOf(app).getNextStartedService()).create();
        return setting;
    }

    static String md5(byte[] data) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
        return sb.toString();
    }

    CustomDialog awaitDialog(String messagePart) throws InterruptedException {
        MainLooper.await(8000, () -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof CustomDialog && d.isShowing() && ((CustomDialog) d).msgView.getText().toString().contains(messagePart);
        });
        CustomDialog dialog = (CustomDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.msgView.getText().toString().contains(messagePart));
        return dialog;
    }

    @Test
    public void anUpdateIsDownloadedCheckedAndOffered() throws Exception {
        byte[] apk = "new version of the app".getBytes("UTF-8");
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.put("/update.apk", apk);
            server.put("/config", ("com.evmenex.airplaydmr\n1.0.1\nupdate.apk\n" + apk.length + "\n" + md5(apk) + "\nfixes\n2026-12-01\n").getBytes("UTF-8"));
            prefs.edit().putString("update_server", server.url("")).putInt("NOTICED", 1).commit();
            settingsAndService();
            CustomDialog prompt = awaitDialog("1.0.1");
            assertTrue(WaxPlayService.readyDoUpgrade);
            prompt.positiveButtonView.performClick();
            Intent install = shadowOf(app).getNextStartedActivity();
            assertEquals("application/vnd.android.package-archive", install.getType());
            assertEquals(new File(app.getFilesDir(), "update.apk").getPath(), install.getData().getPath());
        }
    }

    @Test
    public void anUpdateWithTheWrongChecksumIsRefused() throws Exception {
        byte[] apk = "new version of the app".getBytes("UTF-8");
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.put("/update.apk", apk);
            server.put("/config", ("com.evmenex.airplaydmr\n1.0.1\nupdate.apk\n" + apk.length + "\n" + md5("other".getBytes()) + "\nfixes\n2026-12-01\n").getBytes("UTF-8"));
            prefs.edit().putString("update_server", server.url("")).putInt("NOTICED", 1).commit();
            settingsAndService();
            // the download thread logs the mismatch once the whole file is written, then deletes it
            File download = new File(app.getFilesDir(), "update.apk");
            assertTrue(MainLooper.await(8000, () -> ShadowLog.getLogsForTag(Global.LOGTAG).stream()
                    .anyMatch(l -> l.msg.equals("md5 check sum mismatch")) && !download.exists()));
            assertFalse(WaxPlayService.readyDoUpgrade);
        }
    }

    @Test
    public void theManagedServerLogsInAndIsObeyed() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer(LocalHttpServer.trustedTls())) {
            server.put("/LOGIN", "<errorCode>0</errorCode><DeviceId>42</DeviceId><DeviceName>Hall TV</DeviceName><TransferIp>10.0.0.2</TransferIp>".getBytes("UTF-8"));
            server.put("/PING", "<errorCode>0</errorCode><StopUse>1</StopUse>".getBytes("UTF-8"));
            prefs.edit().putString("CUSTSERVURI", "127.0.0.1").putInt("NOTICED", 1).commit();
            WaxPlayService.CUSTSERV_PORT = server.port();
            settingsAndService();
            // the login's answer is stored in this order by the service's ping thread
            assertTrue(MainLooper.await(8000, () -> "42".equals(WaxPlayService._screenIpCode)
                    && "10.0.0.2".equals(WaxPlayService._config.getXferServAddr())));
            assertEquals("Hall TV", WaxPlayService._config.getNickName());
            assertTrue(server.lastQuery.contains("HWADDR="));
            // the new name restarts the app once: the restart, on the main looper, schedules the
            // receiver's settings screen, which starts the service again
            AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
            assertTrue(MainLooper.await(8000, () -> shadowOf(alarms).peekNextScheduledAlarm() != null));
            Intent launch = shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent();
            assertEquals(WaxPlayerSetting.class.getName(), launch.getComponent().getClassName());
            Global.serviceExiting = true;
            Thread.sleep(600);
            Robolectric.buildActivity(WaxPlayerSetting.class, launch).setup();
            Robolectric.buildService(WaxPlayService.class, shadowOf(app).getNextStartedService()).create();

            // the same answer again changes nothing: no restart, the pings begin
            WaxPlayService.airplayerLoaded = true;
            assertTrue(MainLooper.await(15000, () -> !WaxPlayService.airplayerLoaded));
            assertEquals("/PING", server.lastPath);
            assertNull(shadowOf(alarms).peekNextScheduledAlarm());
            assertTrue(server.lastQuery.contains("APPSTATE=IDLE"));

            server.put("/PING", "<errorCode>0</errorCode><UpdateUrl>https://127.0.0.1:1/upd</UpdateUrl>".getBytes("UTF-8"));
            assertTrue(MainLooper.await(15000, () -> "https://127.0.0.1:1/upd".equals(WaxPlayService._update.baseUrl)));
        }
    }

    @Test
    public void theCastPinChangesWhileNoSenderIsConnected() throws Exception {
        prefs.edit().putInt("PASSWORDDYMC", 1).putInt("NOTICED", 1).commit();
        WaxPlayService.man = "EvmeNexBox";
        settingsAndService();
        assertTrue(WaxPlayService.last_startHWS != 0);
        assertTrue(MainLooper.await(5000, () -> WaxPlayer4Hws.castPin.matches("[1-9][0-9]{5}")));
        assertEquals(Config.NICKNAME, WaxPlayer4Hws.castName);
    }

    @Test
    public void theDormantTimerTurnsAnIdleReceiverOff() throws Exception {
        prefs.edit().putInt("NOTICED", 1).commit();
        WaxPlayService.dormantDelayMs = 200;
        settingsAndService();
        // only a restart or code 403 arms the timer, not the service's start
        assertNull(WaxPlayService.dormantTimer);
        ((WaxPlayService) WaxPlayService._self).hdl.obtainMessage(9, 0, 403).sendToTarget();
        assertEquals(1, Config.AIRPLAY);
        assertTrue(MainLooper.await(5000, () -> Config.AIRPLAY == 0 && Config.AIRTUNE == 0));
        assertTrue(MainLooper.await(5000, () -> noExit.exits > 0));
    }

    @Test
    public void promptsForOtherEditionsAndTheFirstRunNotice() throws Exception {
        PackageInfo other = new PackageInfo();
        other.packageName = "com.evmenex.airplayer";
        shadowOf(app.getPackageManager()).installPackage(other);
        PackageInfo test = new PackageInfo();
        test.packageName = "com.evmenex.airplaydmrtmp";
        shadowOf(app.getPackageManager()).installPackage(test);
        WaxPlayerSetting setting = settingsAndService();
        // two prompts, each open until it is answered
        CustomDialog second = awaitDialog("test edition");
        CustomDialog prompt = (CustomDialog) ShadowDialog.getShownDialogs().get(ShadowDialog.getShownDialogs().size() - 2);
        assertTrue(prompt.isShowing());
        second.negativeButtonView.performClick();
        assertFalse(second.isShowing());
        assertTrue(prompt.isShowing());
        prompt.positiveButtonView.performClick();
        assertFalse(prompt.isShowing());
        Intent uninstall = shadowOf(setting).getNextStartedActivity();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package:com.evmenex.airplayer", uninstall.getDataString());

        shadowOf(app.getPackageManager()).deletePackage("com.evmenex.airplayer");
        shadowOf(app.getPackageManager()).deletePackage("com.evmenex.airplaydmrtmp");
        ((WaxPlayService) WaxPlayService._self).conflictAppCount = 0;
        ((WaxPlayService) WaxPlayService._self).hdl.sendEmptyMessage(8);
        CustomDialog notice = awaitDialog("Senders on this network");
        notice.positiveButtonView.performClick();
        assertEquals(1, WaxPlayService._config.getNoticed());
        assertFalse(notice.isShowing());
    }
}
