/*
 * Thread that polls once a second until WaxPlayService.mediaplayer becomes null, then sends
 * message 12, which ServiceMessageHandler answers by starting the player activity.
 */
package com.evmenex.airplaydmr;

import com.evmenex.droidsender.delegate.Global;

final class MediaPlayerWaitThread extends Thread
{

    MediaPlayerWaitThread(WaxPlayService service)
    {
        super();
        this.service = service;
    }

    public final void run()
    {
        do
        {
            if(WaxPlayService.mediaplayer == null)
                break;
            Global.do_sleep(1000);
        } while(true);
        service.hdl.sendEmptyMessage(12);
    }

    final WaxPlayService service;
}
