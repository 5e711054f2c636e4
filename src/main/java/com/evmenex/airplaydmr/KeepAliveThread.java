/*
 * Thread that only polls Global.serviceExiting every two seconds and ends within about two seconds
 * of the flag being set.
 */
package com.evmenex.airplaydmr;

import com.evmenex.droidsender.delegate.Global;

final class KeepAliveThread extends Thread
{

    KeepAliveThread(WaxPlayService service)
    {
        super();
        this.service = service;
    }

    public final void run()
    {
        do
        {
            if(Global.serviceExiting)
                break;
            Global.do_sleep(2000);
        } while(true);
    }

    final WaxPlayService service;
}
