package com.evmenex.droidsender;

import static com.evmenex.droidsender.BrowserLists.entry;
import static com.evmenex.droidsender.BrowserLists.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.droidsender.delegate.CustomDialog;
import com.evmenex.droidsender.delegate.Global.DirentObj;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import com.evmenex.testing.MainLooper;

/**
 * SMB hosts and shares, against the Samba hosts that scripts/test.sh runs in the test network:
 * 10.77.0.2 for guests, 10.77.0.3 with a login.
 */
@RunWith(RobolectricTestRunner.class)
public class SmbBrowseTest {
    SenderActivity a;

    int host(String ip) {
        return BrowserLists.device(a, d -> d.type == 4 && ip.equals(d.localip));
    }

    @Test
    public void hostsSharesFoldersAndLogins() throws Exception {
        Robolectric.buildService(WaxPlayService.class).create();
        ActivityController<SenderActivity> controller = Robolectric.buildActivity(SenderActivity.class).setup();
        a = controller.get();
        assertTrue(MainLooper.await(60000, () -> host("10.77.0.2") > 0 && host("10.77.0.3") > 0));
        assertTrue(a.allDevices.get(host("10.77.0.3")).encrypted);
        assertTrue(!a.allDevices.get(host("10.77.0.2")).encrypted);

        // the guest host: its share, a folder that pages past 16, up again
        int guest = host("10.77.0.2");
        a.deviceListView.performItemClick(null, guest, guest);
        open(a, "public", 10000);
        open(a, "Folder", 10000);
        assertTrue(MainLooper.await(10000, () -> a.visibleItems.size() == 16 && a.busyCount == 0));
        a.loadMoreItems(false);
        assertTrue(MainLooper.await(10000, () -> a.visibleItems.size() == 20 && a.busyCount == 0));
        assertEquals(20, (int) a.totalItems);
        assertEquals("file01.txt", a.visibleItems.get(0).filename);
        a.thumbnailView.performClick();
        assertTrue(MainLooper.await(10000, () -> entry(a, "movie.mp4") >= 0 && entry(a, "Folder") >= 0 && a.busyCount == 0));

        // an SMB file plays through the app's media server
        int movie = entry(a, "movie.mp4");
        a.fileListView.performItemClick(null, movie, movie);
        String url = WaxPlayService.streamMap.get("127.0.0.1")[0].toString();
        assertTrue(url, url.startsWith("http://") && url.endsWith("/movie.mp4"));
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setRequestProperty("Range", "bytes=4-9");
        assertEquals(206, conn.getResponseCode());
        try (InputStream in = conn.getInputStream()) {
            assertEquals("really", new String(in.readAllBytes(), "UTF-8"));
        }

        // the host with a login: asked for, stored, used; a wrong one ends in the device list
        a.thumbnailView.performClick();
        assertTrue(MainLooper.await(10000, () -> entry(a, "public") >= 0 && a.busyCount == 0));
        a.thumbnailView.performClick();
        assertTrue(MainLooper.await(10000, () -> a.deviceListView.getVisibility() == View.VISIBLE && a.busyCount == 0));
        int locked = host("10.77.0.3");
        a.deviceListView.performItemClick(null, locked, locked);
        CustomDialog login = (CustomDialog) ShadowDialog.getLatestDialog();
        String name = a.allDevices.get(locked).hostname;
        assertEquals(name, login.titleView.getText().toString());
        ((EditText) login.findViewById(com.evmenex.airplaydmr.R.id.smb_user)).setText("smbtester");
        ((EditText) login.findViewById(com.evmenex.airplaydmr.R.id.smb_password)).setText("secret");
        login.positiveButtonView.performClick();
        assertEquals("smbtester", SenderApplication.hostPasswords.get(name));
        open(a, "private", 10000);
        assertTrue(MainLooper.await(10000, () -> entry(a, "plan.txt") >= 0));

        a.thumbnailView.performClick();
        assertTrue(MainLooper.await(10000, () -> entry(a, "private") >= 0 && a.busyCount == 0));
        a.thumbnailView.performClick();
        assertTrue(MainLooper.await(10000, () -> a.deviceListView.getVisibility() == View.VISIBLE && a.busyCount == 0));
        SenderApplication.hostUsernames.put(name, "wrong");
        a.deviceListView.performItemClick(null, locked, locked);
        assertEquals(View.GONE, a.deviceListView.getVisibility());
        assertTrue(MainLooper.await(15000, () -> a.deviceListView.getVisibility() == View.VISIBLE));
        // the stored user name is blanked, so the next tap asks for the login again
        assertEquals("", SenderApplication.hostPasswords.get(name));
        a.deviceListView.performItemClick(null, locked, locked);
        assertNotSame(login, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        controller.pause().stop().destroy();
    }
}
