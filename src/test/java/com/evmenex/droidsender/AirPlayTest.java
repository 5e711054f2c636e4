package com.evmenex.droidsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.evmenex.droidsender.airplay.AirPlayClient;
import com.evmenex.droidsender.airplay.AirPlayListener;
import com.evmenex.droidsender.airplay.client.RemotePlayerBridge;
import com.evmenex.droidsender.delegate.DlnaCastManager;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.testing.AirPlayReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.jmdns.ServiceInfo;
import com.evmenex.testing.CastUi;
import com.evmenex.testing.MainLooper;

/** The AirPlay client against receivers that the test runs on the test network. */
@RunWith(RobolectricTestRunner.class)
public class AirPlayTest {
    final List<String> events = new CopyOnWriteArrayList<>();

    /** A listener that notes each call by its method name, and onProgress with its values. */
    AirPlayListener recorder() {
        return (AirPlayListener) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {AirPlayListener.class},
                (proxy, method, args) -> {
                    events.add(method.getName().equals("onProgress") ? "onProgress " + args[0] + "/" + args[1] : method.getName());
                    return null;
                });
    }

    /** Waits as a user typing the PIN would; the PIN then goes with a new connection. */
    boolean askedForPin() throws InterruptedException {
        boolean asked = saw("onAuthRequired");
        Thread.sleep(1000);
        return asked;
    }

    boolean saw(String event) throws InterruptedException {
        return MainLooper.await(15000, () -> events.contains(event));
    }

    @Test
    public void photoVideoControlsAndPin() throws Exception {
        AirPlayReceiver receiver = new AirPlayReceiver("Locked AirPlay", "1234", "10.77.0.1");
        RemotePlayerBridge.browse();
        assertTrue(MainLooper.await(30000, () -> RemotePlayerBridge.receivers.containsKey("Locked AirPlay")));
        RemotePlayerBridge.connect("Locked AirPlay");
        ServiceInfo target = RemotePlayerBridge.getTarget();
        File photo = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
        Files.write(photo.toPath(), "a photo".getBytes("UTF-8"));

        AirPlayClient client = new AirPlayClient(recorder());
        client.putImage(photo, target, "Dissolve");
        assertTrue(askedForPin());
        // a wrong PIN is asked for again
        events.clear();
        client.setPairingPin("0000");
        client.disconnect();
        client.putImage(photo, target, "Dissolve");
        assertTrue(askedForPin());
        client.setPairingPin("1234");
        client.disconnect();
        client.putImage(photo, target, "Dissolve");
        assertTrue(events + " " + receiver.requests, saw("onPhotoShown"));
        assertEquals("a photo", new String(receiver.lastBody, "UTF-8"));

        client.playVideo(new URL("http://10.77.0.1:8080/movie.mp4"), target);
        assertTrue(saw("onPlayStarted"));
        assertTrue(new String(receiver.lastBody, "UTF-8").contains("Content-Location: http://10.77.0.1:8080/movie.mp4"));
        client.pauseVideo(target);
        assertTrue(saw("onPaused"));
        client.resumeVideo(target);
        assertTrue(saw("onResumed"));
        client.seekVideo(61250, target);
        assertTrue(saw("onScrubbed"));
        assertTrue(receiver.requests.contains("POST /scrub?position=61.250000"));
        client.getTime(target);
        assertTrue(saw("onProgress 61250/120000"));
        client.getPlaybackInfo(target);
        assertTrue(MainLooper.await(15000, () -> receiver.requests.contains("GET /playback-info") && client.getState() == 1));
        client.stopVideo(target);
        assertTrue(saw("onStopped"));
        client.disconnect();
        receiver.close();
    }

    @Test
    public void castToAnAirPlayTargetThroughTheCastManager() throws Exception {
        AirPlayReceiver receiver = new AirPlayReceiver("Open AirPlay", null, "10.77.0.1");
        CastUi ui = new CastUi();
        DlnaCastManager manager = new DlnaCastManager();
        manager.init(RuntimeEnvironment.getApplication(), ui);
        assertTrue(MainLooper.await(30000, () -> ui.renderers.containsKey("Open AirPlay")));
        assertEquals(7, ui.renderers.get("Open AirPlay").type);

        File movie = new File(RuntimeEnvironment.getApplication().getFilesDir(), "movie.mp4");
        Files.write(movie.toPath(), "a movie".getBytes("UTF-8"));
        manager.selectTargetDevice(ui.renderers.get("Open AirPlay"));
        manager.playItem(new Global().new DirentObj(3, 8, movie.getName(), movie.getPath(), movie.length(), false, 0, "", null), null, null);
        assertTrue(MainLooper.await(15000, () -> Global.play_State == Global.STATE_PLAYING));
        String played = new String(receiver.lastBody, "UTF-8");
        assertTrue(played, played.contains("/movie.mp4"));
        manager.seek(30);
        assertTrue(MainLooper.await(15000, () -> receiver.requests.contains("POST /scrub?position=30.000000")));
        receiver.close();
    }
}
