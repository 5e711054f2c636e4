/*
 * Posts a POWERON message with the current local date and time through PostError5 on the service.
 */
package com.evmenex.airplaydmr;

import java.util.Date;

final class PowerOnThread extends Thread
{
    final WaxPlayReceiver receiver;

    PowerOnThread(WaxPlayReceiver playReceiver)
    {
        receiver = playReceiver;
    }

    public final void run()
    {
        // Nothing is posted when no service instance exists.
        if (WaxPlayService._self != null)
        {
        	((WaxPlayService) WaxPlayService._self).PostError5("POWERON: " + new Date().toLocaleString());
        }
    }
}
