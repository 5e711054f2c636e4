/*
 * Stops playback for a target on a background thread, choosing the service call by whether the
 * target is the wildcard.
 */
package com.evmenex.airplaydmr;

final class MediaStopThread extends Thread
{
    final WaxPlayReceiver receiver;
    final String target;

    MediaStopThread(WaxPlayReceiver playReceiver, String target)
    {
        receiver = playReceiver;
        this.target=target;
    }

    public final void run()
    {
        // The literal "*" selects spa(), and any other target goes to sp(target, 1, 1);
        // MediaStop(target, 1) follows in both cases.
        if(this.target.equals("*"))
        {
        	((WaxPlayService) WaxPlayService._self).spa();
        }
        else
        {
        	((WaxPlayService) WaxPlayService._self).sp(target, 1, 1);
        }
        ((WaxPlayService) WaxPlayService._self).MediaStop(target,1);
    }
}
