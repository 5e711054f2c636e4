package com.evmenex.airplaydmr;

import com.evmenex.droidsender.delegate.Global;

/** The receiver's static state, reset between tests. */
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
        AirplayerServer.spa();
        Global.ACTIVITY_DISPLAY_ID = 0;
    }
}
