package com.evmenex.droidsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.droidsender.delegate.Global.DirentObj;
import com.evmenex.ui.WaxPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import com.evmenex.testing.MainLooper;

/** The NAS/DMS browser on the device's own storage: albums, paging, up, thumbnails, tags, playing. */
@RunWith(RobolectricTestRunner.class)
public class SenderActivityTest {
    static void write(File f, byte[] data) throws Exception {
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), data);
    }

    static String names(SenderActivity a) {
        StringBuilder sb = new StringBuilder();
        for (DirentObj d : a.visibleItems) sb.append(d.filename).append(',');
        return sb.toString();
    }

    @Test
    public void browsesTheStorageAlbumsAndPlaysFromThem() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File root = Environment.getExternalStorageDirectory();
        Bitmap bmp = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, png);
        write(new File(root, "DCIM/photo.jpg"), png.toByteArray());
        write(new File(root, "Movies/movie.mp4"), new byte[] {1, 2, 3});
        write(new File(root, "Movies/trailer.mp4"), new byte[] {1, 2, 3});
        write(new File(root, "Documents/notes.txt"), "notes".getBytes());
        File song = new File(root, "Music/song00.mp3");
        for (int i = 0; i < 21; i++) write(new File(root, String.format("Music/song%02d.mp3", i)), new byte[] {9});
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(song.getPath()), MediaMetadataRetriever.METADATA_KEY_TITLE, "First Song");
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(song.getPath()), MediaMetadataRetriever.METADATA_KEY_DURATION, "180000");
        Robolectric.buildService(WaxPlayService.class).create();

        ActivityController<SenderActivity> controller = Robolectric.buildActivity(SenderActivity.class).setup();
        SenderActivity a = controller.get();
        assertEquals(View.VISIBLE, a.deviceListView.getVisibility());
        assertEquals("Devices", a.allDevices.get(0).hostname);
        int storage = BrowserLists.device(a, d -> d.type == 5);
        assertTrue(storage >= 0);
        assertEquals(root.getName(), a.allDevices.get(storage).hostname);

        // the storage's albums, once the scan has sorted the files into them
        a.deviceListView.performItemClick(null, storage, storage);
        assertTrue(MainLooper.await(10000, () -> names(a).equals("Documents,Images,Music,Videos,")
                && a.visibleItems.get(2).filesize == 21 && a.visibleItems.get(3).filesize == 2));
        assertEquals(View.VISIBLE, a.fileListView.getVisibility());

        // an album pages past 16 entries
        a.fileListView.performItemClick(null, 2, 2);
        assertTrue(MainLooper.await(5000, () -> a.visibleItems.size() == 16 && a.busyCount == 0));
        assertEquals(21, (int) a.totalItems);
        a.loadMoreItems(false);
        assertTrue(MainLooper.await(5000, () -> a.visibleItems.size() == 21));
        assertEquals("song00.mp3", a.visibleItems.get(0).filename);

        // a row shows the song's tags
        View row = a.fileAdapter.getView(0, null, a.fileListView);
        assertTrue(MainLooper.await(5000, () -> "First Song".equals(Global.mediaMetas.getInfoText(song.getPath()))));
        row = a.fileAdapter.getView(0, row, a.fileListView);
        assertEquals("First Song", ((TextView) row.findViewById(com.evmenex.airplaydmr.R.id.gdocs_detail)).getText().toString());

        // up returns to the albums
        assertTrue(a.thumbnailView.isClickable());
        a.thumbnailView.performClick();
        assertTrue(MainLooper.await(5000, () -> names(a).equals("Documents,Images,Music,Videos,")));

        // an image row gets its thumbnail
        a.fileListView.performItemClick(null, 1, 1);
        assertTrue(MainLooper.await(5000, () -> a.visibleItems.size() == 1 && a.visibleItems.get(0).filename.equals("photo.jpg")));
        a.fileAdapter.getView(0, null, a.fileListView);
        Bitmap thumb = Global.mediaMetas.getImageThumb(a.visibleItems.get(0).pathname);
        assertNotNull(thumb);
        assertEquals(96, thumb.getWidth());

        // a video plays in the receiver's player, and the playlist moves on when it ends
        a.thumbnailView.performClick();
        assertTrue(MainLooper.await(5000, () -> names(a).startsWith("Documents")));
        a.fileListView.performItemClick(null, 3, 3);
        assertTrue(MainLooper.await(5000, () -> a.visibleItems.size() == 2));
        String first = a.visibleItems.get(0).pathname;
        a.fileListView.performItemClick(null, 0, 0);
        assertTrue(WaxPlayService.streamMap.get("127.0.0.1")[0].toString().endsWith(first));
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(WaxPlayer.class.getName(), play.getComponent().getClassName());
        ActivityController<WaxPlayer> player = Robolectric.buildActivity(WaxPlayer.class, play).setup();
        Thread.sleep(500);
        player.get().gotoStop("*", true, 1, false, -1);
        shadowOf(Looper.getMainLooper()).idle();
        player.pause().stop().destroy();
        assertTrue(MainLooper.await(5000, () -> WaxPlayService.streamMap.containsKey("127.0.0.1")
                && !WaxPlayService.streamMap.get("127.0.0.1")[0].toString().endsWith(first)));

        // the device list again, from the albums
        a.thumbnailView.performClick();
        assertTrue(MainLooper.await(5000, () -> names(a).startsWith("Documents") && a.busyCount == 0));
        a.thumbnailView.performClick();
        assertTrue(MainLooper.await(5000, () -> a.deviceListView.getVisibility() == View.VISIBLE));
        controller.pause().stop().destroy();
    }
}
