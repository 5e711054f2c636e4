/*
 * Runs a single SDNativeView.spv call on its own thread, using the context, start and end
 * positions and mode captured at construction, so the starting thread does not wait for it.
 */
package com.evmenex.video;

import android.content.Context;

final class SpvThread extends Thread {
    final SDNativeView owner;
    final Context context;
    final long startPosition, endPosition;
    final int mode;

    SpvThread(SDNativeView view, Context context, long startPos, long endPos, int mode) {
        this.owner = view;
        this.context = context;
        this.startPosition = startPos;
        this.endPosition = endPos;
        this.mode = mode;
    }

    @Override
    public final void run() {
        owner.spv(context, startPosition, endPosition, mode);
    }
}
