/*
 * Timer task that, only when WaxPlayService.player_Counter is zero, zeroes the AirPlay and AirTune
 * settings, stores a new password and requests a service restart; it clears the dormant timer in
 * every case.
 */
package com.evmenex.airplaydmr;

import android.util.Log;

import java.util.TimerTask;

final class DormantTimerTask extends TimerTask
{

    public void run()
    {
        if(WaxPlayService.player_Counter == 0)
        {
            WaxPlayService._config.setAirPlay(0);
            WaxPlayService._config.setAirTune(0);
            String pwd = ""; 
            // The stored password stays empty unless the airplayer library is loaded, in which
            // case WaxPlayService.cd supplies it.
            if(WaxPlayService.airplayerLoaded)
                pwd = WaxPlayService.cd("", 1);
            WaxPlayService._config.setPassword(pwd);
            WaxPlayService.requestRestartService(1, 1);
        }
        WaxPlayService.clearDormantTimer();
        Log.i("_ADJNI_", "Android ... DORMANT TIMER Done");
    }
}
