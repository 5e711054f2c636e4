package com.evmenex.droidsender;

import static com.evmenex.droidsender.BrowserLists.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evmenex.testing.UpnpTestDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import com.evmenex.testing.MainLooper;

/** A media server on the test network, browsed from the sender's screen. */
@RunWith(RobolectricTestRunner.class)
public class DlnaBrowseTest {
    SenderActivity a;

    int server() {
        return BrowserLists.device(a, d -> d.type == 2 && "Test Server".equals(d.hostname));
    }

    int otherServer() {
        return BrowserLists.device(a, d -> d.type == 2 && "Other Server".equals(d.hostname));
    }

    @After
    public void stopDevices() {
        UpnpTestDevices.stop();
    }

    @Test
    public void serverFoldersPageAndGoUp() throws Exception {
        UpnpTestDevices.start();
        ActivityController<SenderActivity> first = Robolectric.buildActivity(SenderActivity.class).setup();
        a = first.get();
        assertTrue(MainLooper.await(60000, () -> server() > 0 && otherServer() > 0));
        // Back, and the browser opened again: both servers are listed again
        first.pause().stop().destroy();
        a = Robolectric.buildActivity(SenderActivity.class).setup().get();
        assertTrue(MainLooper.await(60000, () -> server() > 0 && otherServer() > 0));
        int s = server();
        a.deviceListView.performItemClick(null, s, s);
        assertTrue(MainLooper.await(20000, () -> entry(a, "Movies") >= 0 && entry(a, "Music") >= 0 && a.busyCount == 0));

        int movies = entry(a, "Movies");
        a.fileListView.performItemClick(null, movies, movies);
        assertTrue(MainLooper.await(20000, () -> a.visibleItems.size() == 16 && a.busyCount == 0));
        a.loadMoreItems(false);
        assertTrue(MainLooper.await(20000, () -> a.visibleItems.size() == 20 && a.busyCount == 0));
        assertEquals("clip01.mp4", a.visibleItems.get(0).filename);
        assertEquals(8, a.visibleItems.get(0).fmt);
        assertEquals(1001, a.visibleItems.get(0).filesize);

        a.thumbnailView.performClick();
        assertTrue(MainLooper.await(20000, () -> entry(a, "Movies") >= 0 && entry(a, "Music") >= 0 && a.visibleItems.size() == 2));
    }
}
