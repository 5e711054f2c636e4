package com.evmenex.droidsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.evmenex.droidsender.delegate.DlnaCastManager;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.testing.UpnpTestDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import com.evmenex.testing.CastUi;
import com.evmenex.testing.MainLooper;

/** A local file cast to renderers on the test network, through the sender's DLNA manager. */
@RunWith(RobolectricTestRunner.class)
public class DlnaCastTest {
    @After
    public void stopDevices() {
        UpnpTestDevices.stop();
    }

    @Test
    public void castPlaysPausesSeeksAndSetsVolume() throws Exception {
        UpnpTestDevices.start();
        CastUi ui = new CastUi();
        DlnaCastManager manager = new DlnaCastManager();
        manager.init(RuntimeEnvironment.getApplication(), ui);
        assertTrue(MainLooper.await(60000, () -> ui.renderers.containsKey("Test Renderer") && ui.renderers.containsKey("Locked Renderer")));

        File movie = new File(RuntimeEnvironment.getApplication().getFilesDir(), "clip & more.mp4");
        Files.write(movie.toPath(), "0123456789".getBytes("UTF-8"));
        Global.DirentObj item = new Global().new DirentObj(3, 8, movie.getName(), movie.getPath(), movie.length(), false, 0, "", null);
        manager.selectTargetDevice(ui.renderers.get("Test Renderer"));
        manager.playItem(item, null, null);
        // SetURI, then Play; the renderer reads the file from the sender's media server from byte 2
        assertTrue(MainLooper.await(20000, () -> Global.play_State == 2 && UpnpTestDevices.rangeBody != null));
        assertTrue(UpnpTestDevices.uri, UpnpTestDevices.uri.startsWith("http://10.77.0."));
        assertTrue(UpnpTestDevices.metadata, UpnpTestDevices.metadata.startsWith("<DIDL-Lite")
                && UpnpTestDevices.metadata.contains("<dc:title>clip &amp; more.mp4</dc:title>"));
        assertEquals("206 bytes 2-9/10", UpnpTestDevices.rangeStatus);
        assertEquals("23456789", UpnpTestDevices.rangeBody);

        manager.pause();
        assertTrue(MainLooper.await(10000, () -> "PAUSED_PLAYBACK".equals(UpnpTestDevices.state)));
        manager.queryTransportInfo();
        assertTrue(MainLooper.await(10000, () -> Global.play_State == 3));
        manager.resume();
        assertTrue(MainLooper.await(10000, () -> "PLAYING".equals(UpnpTestDevices.state)));

        manager.seek(90);
        assertTrue(MainLooper.await(10000, () -> "00:01:30".equals(UpnpTestDevices.seekTarget)));
        manager.queryTransportInfo();
        assertTrue(MainLooper.await(10000, () -> Global.play_State == 2));
        manager.queryPosition();
        assertTrue(MainLooper.await(10000, () -> ui.messages.containsKey(28676)));
        assertEquals(90, ui.messages.get(28676).arg1);
        assertEquals(600, ui.messages.get(28676).arg2);

        manager.setVolume(35);
        assertTrue(MainLooper.await(10000, () -> UpnpTestDevices.volume == 35));
        ui.messages.remove(4101);
        manager.getVolume();
        assertTrue(MainLooper.await(10000, () -> ui.messages.containsKey(4101)));
        assertEquals(35, ui.messages.get(4101).arg1);

        // a second item reaches playing too, and pauses
        File second = new File(RuntimeEnvironment.getApplication().getFilesDir(), "second.mp4");
        Files.write(second.toPath(), "another clip".getBytes("UTF-8"));
        manager.playItem(new Global().new DirentObj(3, 8, second.getName(), second.getPath(), second.length(), false, 0, "", null), null, null);
        assertTrue(MainLooper.await(20000, () -> Global.play_State == 2 && UpnpTestDevices.uri.endsWith("/second.mp4")));
        manager.pause();
        assertTrue(MainLooper.await(10000, () -> "PAUSED_PLAYBACK".equals(UpnpTestDevices.state)));

        // a renderer that wants a login: SetURI answers 401 and the UI is asked for one
        manager.selectTargetDevice(ui.renderers.get("Locked Renderer"));
        manager.playItem(item, null, null);
        assertTrue(MainLooper.await(20000, () -> ui.messages.containsKey(28677)));
        assertEquals("Locked Renderer", ui.messages.get(28677).obj);
        assertEquals(0, Global.play_State);
    }
}
