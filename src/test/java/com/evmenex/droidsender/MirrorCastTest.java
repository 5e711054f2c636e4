package com.evmenex.droidsender;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.evmenex.droidsender.delegate.DelegateUPnP;
import com.evmenex.droidsender.delegate.Global;
import com.evmenex.testing.UpnpTestDevices;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.evmenex.testing.CastUi;
import com.evmenex.testing.MainLooper;

/** The phone's mirror stream sent to a renderer on the test network through the mirror-cast control. */
@RunWith(RobolectricTestRunner.class)
public class MirrorCastTest {
    @After
    public void stopDevices() {
        UpnpTestDevices.stop();
    }

    @Test
    public void mirrorUriSetPlayedPausedAndStopped() throws Exception {
        UpnpTestDevices.start();
        CastUi ui = new CastUi();
        DelegateUPnP control = new DelegateUPnP();
        control.StartService(RuntimeEnvironment.getApplication(), ui);
        assertTrue(MainLooper.await(60000, () -> ui.renderers.containsKey("Test Renderer")));
        assertFalse(ui.renderers.containsKey("Locked Renderer"));

        control.SetCurrentDMR(ui.renderers.get("Test Renderer"));
        control.Play(new Global().new DirentObj(4, 2, "mirror", "", 0, false, 0, "", null), "secret");
        assertTrue(MainLooper.await(20000, () -> "PLAYING".equals(UpnpTestDevices.state) && Global.play_State == 2));
        assertEquals(SenderService.gsa(), UpnpTestDevices.uri);
        assertTrue(UpnpTestDevices.metadata, UpnpTestDevices.metadata.contains("<upnp:password>secret</upnp:password>"));

        control.Pause();
        assertTrue(MainLooper.await(10000, () -> "PAUSED_PLAYBACK".equals(UpnpTestDevices.state)));
        control.GetTransportInfo();
        assertTrue(MainLooper.await(10000, () -> Global.play_State == 3));
        control.Resume();
        assertTrue(MainLooper.await(10000, () -> "PLAYING".equals(UpnpTestDevices.state)));
        control.Stop();
        assertTrue(MainLooper.await(10000, () -> "STOPPED".equals(UpnpTestDevices.state)));
        control.StopService();
    }
}
