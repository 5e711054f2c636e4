/*
 * Resumes one target on a background thread through the shared WaxPlayService instance, calling
 * re(target) first and then MediaResume(target).
 */
package com.evmenex.airplaydmr;

final class MediaResumeThread extends Thread
{
    final WaxPlayReceiver receiver;
    final String target;

    MediaResumeThread(WaxPlayReceiver playReceiver, String target)
    {
        receiver = playReceiver;
        this.target=target;
    }

    public final void run()
    {
        ((WaxPlayService) WaxPlayService._self).re(target);
        ((WaxPlayService) WaxPlayService._self).MediaResume(target);
    }
}
