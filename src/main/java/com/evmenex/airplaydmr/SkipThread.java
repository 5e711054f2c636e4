/*
 * Sends a skip to the given index for a target through sk on the service, with an empty string as
 * the third argument, off the caller's thread.
 */
package com.evmenex.airplaydmr;

final class SkipThread extends Thread
{
    final WaxPlayReceiver receiver;
    final String target;
    final int index;

    SkipThread(WaxPlayReceiver playReceiver, String target,int index)
    {
        receiver = playReceiver;
        this.target=target;
        this.index=index;
    }

    public final void run()
    {
        ((WaxPlayService) WaxPlayService._self).sk(target,index,"");
    }
}
