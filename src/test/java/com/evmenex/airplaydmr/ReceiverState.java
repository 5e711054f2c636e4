package com.evmenex.airplaydmr;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evmenex.droidsender.delegate.Global;

import java.util.function.BooleanSupplier;

/** The receiver's static state, reset between tests, and a wait that runs the main looper. */
final class ReceiverState {
    static void reset() {
        Global.serviceExiting = false;
        WaxPlayService._self = null;
        WaxPlayService._config = null;
        WaxPlayService.man = "";
        WaxPlayService.AIRPIN_IS_LITE = false;
        WaxPlayService.airplayerLoaded = false;
        WaxPlayService.exitOnActivityPause = 0;
        WaxPlayService.mediaplayer = null;
        WaxPlayService.settingContext = null;
        WaxPlayService.streamMap.clear();
        WaxPlayService.AoPlayerMap.clear();
        Global.ACTIVITY_DISPLAY_ID = 0;
    }

    /** Runs the main looper until done holds, for up to timeoutMs. */
    static boolean await(long timeoutMs, BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            // The main looper's clock moves with real time, so delayed messages come due.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            if (done.getAsBoolean()) return true;
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }
}
