/*
 * Stops all targets off the caller's thread by calling spa() and then MediaStop with "*" and 1,
 * the same as the "*" path in MediaStopThread.
 */
package com.evmenex.airplaydmr;

final class SpaStopThread extends Thread
{
    final WaxPlayReceiver receiver;

    SpaStopThread(WaxPlayReceiver playReceiver)
    {
        receiver = playReceiver;
    }

    public final void run()
    {
        ((WaxPlayService) WaxPlayService._self).spa();
        ((WaxPlayService) WaxPlayService._self).MediaStop("*",1);
    }
}
