package com.evmenex.airplaydmr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;

import com.evmenex.testing.LocalHttpServer;
import com.evmenex.ui.WaxPlayer;
import com.evmenex.video.HDImageView;
import com.evmenex.video.HDVideoView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.util.DataSource;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;
import com.evmenex.testing.MainLooper;

/** The player shows what the server sends: video, photos, mirroring; playback broadcasts and audio. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    Application app;
    WaxPlayService service;

    @Before
    public void setUp() {
        ReceiverState.reset();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(WaxPlayService.class).create().get();
    }


    ActivityController<WaxPlayer> controller;

    /** The player screen that the service started. */
    WaxPlayer player() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WaxPlayer.class.getName(), intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(WaxPlayer.class, intent).setup();
        assertSame(controller.get(), WaxPlayService.mediaplayer);
        return controller.get();
    }

    /** The player finished: Android ends it. */
    void closed() throws InterruptedException {
        assertTrue(MainLooper.await(3000, controller.get()::isFinishing));
        controller.pause().stop().destroy();
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Android makes the video view's surface. */
    static void surfaceCreated(HDVideoView view) {
        ShadowSurfaceView.FakeSurfaceHolder holder = new ShadowSurfaceView.FakeSurfaceHolder() {
            final Surface surface = new Surface(new SurfaceTexture(false));

            @Override
            public Surface getSurface() {
                return surface;
            }
        };
        for (SurfaceHolder.Callback cb : shadowOf(view.mSurfaceView).getFakeSurfaceHolder().getCallbacks()) cb.surfaceCreated(holder);
    }

    /** A minute of video that Android's MediaPlayer opens at url. */
    String playable(String url) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(60000, 0));
        return url;
    }

    @Test
    public void aVideoThenAPhotoFromTheSameSenderBothShow() throws Exception {
        try (LocalHttpServer server = new LocalHttpServer()) {
            WaxPlayService.lpb("127.0.0.1", playable(server.url("/clip.mp4")), 1, "movie");
            WaxPlayer player = player();
            HDVideoView video = find(player.getWindow().getDecorView(), HDVideoView.class);
            surfaceCreated(video);
            assertTrue(MainLooper.await(3000, video::isPlaying));
            assertEquals(1, player.get_mediaFormat("127.0.0.1", 0));

            server.put("/p.png", png());
            WaxPlayService.lpb("127.0.0.1", server.url("/p.png"), 3, "photo");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(3, player.get_mediaFormat("127.0.0.1", 0));
            HDImageView image = find(player.getWindow().getDecorView(), HDImageView.class);
            assertTrue(MainLooper.await(3000, () -> image.get_width() == 40 && image.getVisibility() == View.VISIBLE));
            assertEquals(1, player.MPlayerCount);
            player.gotoStop("*", true, 1, false, -1);
            closed();
        }
    }

    static byte[] png() {
        Bitmap bmp = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(0xFF336699);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    void showsPhoto(String source, int width, int height) throws Exception {
        WaxPlayService.lpb("127.0.0.1", source, 3, "photo");
        WaxPlayer player = player();
        HDImageView image = find(player.getWindow().getDecorView(), HDImageView.class);
        assertNotNull(image);
        assertTrue(MainLooper.await(3000, () -> image.get_width() == width && image.getVisibility() == View.VISIBLE));
        assertEquals(height, image.get_height());
        player.gotoStop("*", true, 1, false, -1);
        closed();
    }

    @Test
    public void photosShowFromFilesAndHttp() throws Exception {
        showsPhoto(photoFile().getPath(), 40, 30);
        try (LocalHttpServer server = new LocalHttpServer()) {
            server.put("/p.png", png());
            showsPhoto(server.url("/p.png"), 40, 30);
        }
        // a camera photo stored 40x30 and turned a quarter by its EXIF tag shows 30x40
        File turned = File.createTempFile("turned", ".jpg");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "jpg", turned);
        ExifInterface exif = new ExifInterface(turned.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();
        showsPhoto(turned.getPath(), 30, 40);
    }

    File photoFile() throws Exception {
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(png());
        }
        return photo;
    }

    @Test
    public void backThenAnotherSendersCastOpensOnlyTheNewStream() throws Exception {
        WaxPlayService.lpb("10.0.0.5", playable("http://127.0.0.1:9/a.mp4"), 1, "a");
        player().onBackPressed();
        closed();
        assertEquals(0, service.getServerUserNumber("*"));

        WaxPlayService.lpb("10.0.0.6", photoFile().getPath(), 3, "b");
        WaxPlayer next = player();
        assertEquals(0, next.get_mediaFormat("10.0.0.5", 0));
        assertEquals(3, next.get_mediaFormat("10.0.0.6", 0));
        assertEquals(1, next.MPlayerCount);
    }

    @Test
    public void aWaitingStreamOpensWhenThePlayerBeforeItCloses() throws Exception {
        WaxPlayService.lpb("10.0.0.5", playable("http://127.0.0.1:9/a.mp4"), 1, "a");
        WaxPlayer player = player();
        WaxPlayService.lpb("10.0.0.6", photoFile().getPath(), 3, "b");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, player.get_mediaFormat("10.0.0.6", 0));

        player.gotoStop("10.0.0.5", true, 1, false, -1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(player.isFinishing());
        assertEquals(3, player.get_mediaFormat("10.0.0.6", 0));
        assertEquals(1, player.MPlayerCount);
        assertEquals(1, service.getServerUserNumber("*"));
        assertEquals(0, service.getServerUserNumber("10.0.0.5"));
    }

    @Test
    public void playbackBroadcastsOpenAndCloseThePlayer() throws Exception {
        String url = playable("http://127.0.0.1:9/stream.mp4");
        WaxPlayReceiver receiver = new WaxPlayReceiver();
        receiver.onReceive(app, new Intent(WaxPlayReceiver.ACTION_START_PLAYBACK).putExtra("url", url).putExtra("name", "stream"));
        assertTrue(MainLooper.await(3000, () -> shadowOf(app).peekNextStartedActivity() != null));
        WaxPlayer player = player();
        assertEquals(1, player.MPlayerCount);
        receiver.onReceive(app, new Intent(WaxPlayReceiver.ACTION_STOP_PLAYBACK).putExtra("target", "*"));
        closed();
    }

    @Test
    public void mirroringWithoutTheDecoderClosesTheStream() throws Exception {
        WaxPlayService.lpb("10.0.0.9", "mirror://10.0.0.9:7000", 4, "screen");
        player();
        closed();
        assertTrue(WaxPlayService.streamMap.isEmpty());
        assertEquals(0, service.getServerUserNumber("*"));
    }

    @Test
    public void audioPlayersAndMetadata() throws Exception {
        Bundle stream = new Bundle();
        stream.putString("clientId", "10.0.0.5");
        stream.putString("cliName", "phone");
        stream.putInt("channels", 2);
        stream.putInt("rate", 44100);
        stream.putInt("bits", 16);
        android.os.Message msg = service.hdl.obtainMessage(13);
        msg.setData(stream);
        msg.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(WaxPlayService.AoPlayerMap.get("10.0.0.5").track);

        WaxPlayService.brc_play = 1;
        WaxPlayService.audioFocusLost = true;
        Bundle meta = new Bundle();
        meta.putString("Title", "Song");
        meta.putString("Artist", "Band");
        meta.putInt("Duration", 180);
        msg = service.hdl.obtainMessage(6);
        msg.setData(meta);
        msg.sendToTarget();
        shadowOf(Looper.getMainLooper()).idle();
        Intent sent = shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1);
        assertEquals("com.evmenex.airplaydmr.action.AUDIO_METADATA", sent.getAction());
        assertEquals("Song", sent.getStringExtra("Title"));
        assertEquals(180, sent.getIntExtra("Duration", 0));

        service.hdl.sendEmptyMessage(14);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(WaxPlayService.AoPlayerMap.isEmpty());
    }
}
