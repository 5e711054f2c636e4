/*
 * Timer task that stops all streams ("*") when a player exists, is not exiting and WaxPlayer is in
 * the foreground, then pauses 200 ms. It clears the Vitamio init setting while a Vitamio check is
 * running, drops the mediaplayer reference and starts the player activity again through
 * startPlayerActivity2. Any exception ends the run silently and leaves the later steps undone.
 */
package com.evmenex.airplaydmr;

import android.util.Log;

import com.evmenex.droidsender.delegate.Global;
import com.evmenex.ui.WaxPlayer;
import com.evmenex.utils.Config;

import java.util.TimerTask;

final class StartTimerTask extends TimerTask
{

    StartTimerTask(WaxPlayService service, String timerTag)
    {
        super();
        this.service = service;
        this.timerTag = timerTag;
    }

    public final void run()
    {
        try
        {
            Log.i("_ADJNI_", "Android ... START TIMER Done for " + timerTag);
            if(WaxPlayService.mediaplayer != null && !WaxPlayService.mediaplayer.isExiting() && WaxPlayer.inBackground == 0)
            {
                WaxPlayService.mediaplayer.gotoStop("*", true, 1, true, -1);
                Global.do_sleep(200);
            }
            if(WaxPlayService.vitamioChecking && Config.VITAMIO_INIT != 0)
                WaxPlayService._config.setVitamioInit(0);
            else
            {
                boolean restart = WaxPlayService.activityRestart;
            }
            // A null mediaplayer is also the condition MediaPlayerWaitThread polls for.
            WaxPlayService.mediaplayer = null;
            service.startPlayerActivity2();
        }
        catch(Exception e) { }
    }

    final WaxPlayService service;
    final String timerTag;
}
