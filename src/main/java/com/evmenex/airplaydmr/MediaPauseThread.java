/*
 * Pauses on a background thread: run() calls pu and then MediaPause on the service instance in
 * WaxPlayService._self, both with the stored target.
 */
package com.evmenex.airplaydmr;

final class MediaPauseThread extends Thread
{
    final WaxPlayReceiver receiver;
    /**
     * Passed unchanged to both calls in run().
     */
    final String target;

    MediaPauseThread(WaxPlayReceiver playReceiver, String target)
    {
        receiver = playReceiver;
        this.target=target;
    }

    /**
     * Calls pu() before MediaPause, both with the same target.
     */
    public final void run()
    {
        ((WaxPlayService) WaxPlayService._self).pu(target);
        ((WaxPlayService) WaxPlayService._self).MediaPause(target);
    }
}
