/*
 * Timer task that stops playback for one timer tag and removes that tag from
 * WaxPlayService.timerMap while holding timerLock, so it cannot interleave with other code that
 * locks the same object.
 */
package com.evmenex.airplaydmr;

import android.util.Log;

import java.util.TimerTask;

final class FinishTimerTask extends TimerTask
{

    FinishTimerTask(WaxPlayService service, String timerTag)
    {
        super();
        this.service = service;
        this.timerTag = timerTag;
    }

    public final void run()
    {
        synchronized(WaxPlayService.timerLock)
        {
            try
            {
                // With no player, or one already exiting, nothing is stopped but the tag is still
                // removed.
                if(WaxPlayService.mediaplayer != null && !WaxPlayService.mediaplayer.isExiting())
                    WaxPlayService.mediaplayer.gotoStop(timerTag, true, 1, false, -1);
                WaxPlayService.timerMap.remove(timerTag);
                Log.i("_ADJNI_", "Android ... FINISH TIMER Done for " + timerTag);
            }
            catch(Exception e) { }
        }
    }

    final WaxPlayService service;
    final String timerTag;
}
