package com.evmenex.droidsender;

import static com.evmenex.droidsender.BrowserLists.entry;
import static com.evmenex.droidsender.BrowserLists.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.evmenex.airplaydmr.WaxPlayService;
import com.evmenex.droidsender.delegate.DlnaCastManager;
import com.evmenex.droidsender.delegate.DlnaMediaServer;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.testing.TestApplication;

import org.jupnp.support.contentdirectory.DIDLParser;
import org.jupnp.support.model.BrowseFlag;
import org.jupnp.support.model.DIDLContent;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import com.evmenex.testing.MainLooper;

/** The phone's media served as a UPnP media server, found and browsed by the sender on the test network. */
@RunWith(RobolectricTestRunner.class)
@Config(application = SenderApplication.class)
public class DlnaServerTest {
    SenderActivity a;

    int server() {
        return BrowserLists.device(a, d -> d.type == 2 && d.hostname.startsWith("DMS ("));
    }

    /** The media store's rows: one video (after one with no MIME type), one song, one picture. */
    static void fillMediaStore(Application app, File dir) throws Exception {
        File movie = new File(dir, "holiday.mp4"), song = new File(dir, "song.mp3"), photo = new File(dir, "beach.jpg");
        Files.write(movie.toPath(), "a holiday movie".getBytes("UTF-8"));
        Files.write(song.toPath(), "a song".getBytes("UTF-8"));
        Files.write(photo.toPath(), "a photo".getBytes("UTF-8"));
        MatrixCursor videos = new MatrixCursor(new String[] {"_id", "title", "_data", "artist", "mime_type", "_size", "duration", "resolution", "description"});
        videos.addRow(new Object[] {6, "untyped", movie.getPath(), "me", null, movie.length(), 3725000L, "640x480", ""});
        videos.addRow(new Object[] {7, "holiday", movie.getPath(), "me", "video/mp4", movie.length(), 3725000L, "640x480", ""});
        MatrixCursor audios = new MatrixCursor(new String[] {"_id", "title", "_data", "artist", "mime_type", "_size", "duration", "album"});
        audios.addRow(new Object[] {7, "song", song.getPath(), "a band", "audio/mpeg", song.length(), 60000L, "an album"});
        MatrixCursor images = new MatrixCursor(new String[] {"_id", "title", "_data", "mime_type", "_size", "description"});
        images.addRow(new Object[] {7, "beach", photo.getPath(), "image/jpeg", photo.length(), ""});
        MediaProvider.rows.put(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, videos);
        MediaProvider.rows.put(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, audios);
        MediaProvider.rows.put(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, images);
        MediaProvider.rows.put(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, new MatrixCursor(new String[] {"image_id", "_data"}));
    }

    /** The media store, as far as the scan queries it. */
    public static class MediaProvider extends ContentProvider {
        static final Map<Uri, Cursor> rows = new ConcurrentHashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return rows.remove(uri); }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void registerMediaStore() {
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
    }

    @Test
    public void serverFoundBrowsedAndItemFetched() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        fillMediaStore(app, app.getFilesDir());
        TestApplication.bindUpnpService(app);
        Robolectric.buildService(WaxPlayService.class).create();
        a = Robolectric.buildActivity(SenderActivity.class).setup().get();
        assertTrue(MainLooper.await(60000, () -> server() > 0));
        // the thumbnail folders: others may read them, only the app writes
        assertEquals("rwxr-xr-x", PosixFilePermissions.toString(Files.getPosixFilePermissions(new File(Global.SYSPATH, ".DLNA_DMS_THUMBS/video").toPath())));
        int s = server();
        a.deviceListView.performItemClick(null, s, s);
        assertTrue(MainLooper.await(20000, () -> a.visibleItems.size() == 3 && a.busyCount == 0));
        assertTrue(entry(a, "Videos") >= 0 && entry(a, "Audios") >= 0 && entry(a, "Images") >= 0);

        open(a, "Images", 20000);
        assertTrue(MainLooper.await(20000, () -> entry(a, "beach") >= 0 && a.busyCount == 0));
        assertEquals(2, a.visibleItems.get(entry(a, "beach")).fmt);
        a.thumbnailView.performClick();
        open(a, "Audios", 20000);
        assertTrue(MainLooper.await(20000, () -> entry(a, "song") >= 0 && a.busyCount == 0));
        a.thumbnailView.performClick();
        open(a, "Videos", 20000);
        assertTrue(MainLooper.await(20000, () -> entry(a, "holiday") >= 0 && a.busyCount == 0));
        String url = DlnaCastManager.pickReachableUri(a.visibleItems.get(entry(a, "holiday")).instance);
        try (InputStream in = new URL(url).openStream()) {
            assertEquals("a holiday movie", new String(in.readAllBytes(), "UTF-8"));
        }

        // stopped and started again: the same device, the root and each item once
        String udn = DlnaMediaServer.getLocalDevice().getIdentity().getUdn().toString();
        DlnaMediaServer.stop();
        fillMediaStore(app, app.getFilesDir());
        DlnaMediaServer.start2(app);
        assertEquals(udn, DlnaMediaServer.getLocalDevice().getIdentity().getUdn().toString());
        DlnaMediaServer.setupContainers(false);
        assertTrue(MainLooper.await(10000, () -> DlnaMediaServer.getObject("image-item-7") != null));

        DlnaMediaServer cds = new DlnaMediaServer();
        // RequestedCount 0: all of them
        DIDLContent root = new DIDLParser().parse(cds.browse("0", BrowseFlag.DIRECT_CHILDREN, "*", 0, 0, null).getResult());
        assertEquals(3, root.getContainers().size());
        DIDLContent images = new DIDLParser().parse(cds.browse(DlnaMediaServer.IMAGE_ID, BrowseFlag.DIRECT_CHILDREN, "*", 0, -1, null).getResult());
        assertEquals(1, images.getItems().size());
        assertEquals(DlnaMediaServer.IMAGE_ID, images.getItems().get(0).getParentID());
    }
}
