/*
 * Posts a POWEROFF message with the current local date and time through PostError5 on the service.
 */
package com.evmenex.airplaydmr;

import java.util.Date;

final class PowerOffThread extends Thread
{
    final WaxPlayReceiver receiver;

    PowerOffThread(WaxPlayReceiver playReceiver)
    {
        receiver = playReceiver;
    }

    public final void run()
    {
        // Nothing is posted when no service instance exists.
        if (WaxPlayService._self != null)
        {
        	((WaxPlayService) WaxPlayService._self).PostError5("POWEROFF: " + new Date().toLocaleString());
        }
    }
}
