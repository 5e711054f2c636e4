/*
 * Thread that waits once a second until WaxPlayService.cug is nonzero, fetches the update server,
 * points downloads at ssp, then checks for updates while the service runs and dialogs are enabled.
 * When checkForUpdate returns 1 the update is downloaded, and a completed download sends message 1
 * so the handler prepares the upgrade. A 0 from either step ends the thread, while errors and
 * other results wait and try again.
 */
package com.evmenex.airplaydmr;

import android.util.Log;

import com.evmenex.droidsender.delegate.Global;

final class UpdateCheckThread extends Thread
{

    UpdateCheckThread(WaxPlayService service)
    {
        super();
        this.service = service;
    }

    public final void run()
    {
        while(WaxPlayService.cug == 0)
            Global.do_sleep(1000);
        WaxPlayService.getUpdateServer();
        WaxPlayService._update.downloadDir = WaxPlayService.ssp;
        // retry interval doubles after each unsuccessful attempt
        int sleepTimer = 60000;
        while(!Global.serviceExiting && WaxPlayService.dialogEnabled)
        {
            int ret = WaxPlayService._update.checkForUpdate();
            if(ret == 1)
            {
                Log.i("_ADJNI_", WaxPlayService._update.getAppVersion());
                Log.i("_ADJNI_", WaxPlayService._update.getRemoteVersion());
                Log.w("_ADJNI_", WaxPlayService._update.getUpdateUrl());
                Log.w("_ADJNI_", WaxPlayService._update.downloadDir);
                // downloadUpdate returns 1 when done, 0 when stopped, and a negative value on
                // error, which falls through to the retry wait.
                ret = WaxPlayService._update.downloadUpdate();
                if(ret == 1)
                {
                    Log.i("_ADJNI_", WaxPlayService._update.getLocalPath());
                    service.hdl.sendEmptyMessage(1);
                    return;
                }
                if(ret == 0)
                {
                    Log.i("_ADJNI_", "download() stop");
                    return;
                }
                if(ret < 0)
                    Log.i("_ADJNI_", "download() error");
            } else
            {
                if(ret == 0)
                {
                    Log.i("_ADJNI_", "found() stop by version = " + WaxPlayService._update.getRemoteVersion());
                    return;
                }
                if(ret < 0)
                    Log.i("_ADJNI_", "found() error");
            }
            // Waits are 60 s, 120 s, 240 s and so on, up to the longest that an int holds.
            Global.do_sleep(sleepTimer);
            // The min keeps the doubling from overflowing: 983040000 doubles to 1966080000, which
            // is capped to 1073741823 before doubling, so the wait settles at 2147483646 ms.
            sleepTimer = Math.min(sleepTimer, Integer.MAX_VALUE / 2) * 2;
        }
    }

    final WaxPlayService service;
}
