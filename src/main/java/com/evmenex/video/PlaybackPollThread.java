/*
 * Polls an SDNativeView's decoder output every 2 ms. It exits when playback stops, when the codec
 * is cleared, or when sessionCount moves past the generation captured at construction, so a thread
 * from an earlier session ends on its own. A negative drainOutput result ends the session through
 * stopSessionOnEof. Errors are swallowed so polling continues.
 */
package com.evmenex.video;

import com.evmenex.droidsender.delegate.Global;

final class PlaybackPollThread extends Thread
{
	final SDNativeView nativeView;
	final int generation;

    PlaybackPollThread(SDNativeView view, int gen)
    {
        this.nativeView = view;
        this.generation = gen;
    }

    @Override
    public final void run()
    {
        while (nativeView.isPlaying && generation == nativeView.sessionCount && nativeView.codec!=null )
        {
            try {
                int res = nativeView.drainOutput();
                if (res < 0) nativeView.stopSessionOnEof();
            } catch (Exception e) {
            } catch (Throwable t) {
                // keep polling on any error
            }
            Global.do_sleep(2);
        }
    }
}
