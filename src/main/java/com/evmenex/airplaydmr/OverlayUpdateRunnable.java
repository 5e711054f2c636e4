/*
 * Periodic tick for an AnimatedOverlay that reposts itself on the overlay's handler every 10 ms.
 */
package com.evmenex.airplaydmr;

final class OverlayUpdateRunnable implements Runnable {
    final AnimatedOverlay overlay;

    OverlayUpdateRunnable(AnimatedOverlay overlay) {
        this.overlay = overlay;
    }

    @Override
    public final void run() {
        // A nonzero repeatCount is set to 0 when the overlay is not stopped and the service's
        // media player has its activity running and is neither stopped nor exiting.
        if (!overlay.stopped
                && overlay.repeatCount != 0
                && WaxPlayService.mediaplayer != null
                && WaxPlayService.mediaplayer.activityRunning
                && !WaxPlayService.mediaplayer.is_Stopped("*", -1)
                && !WaxPlayService.mediaplayer.isExiting()) {
            overlay.repeatCount = 0;
        }
        boolean changed = overlay.running;
        overlay.handler.postDelayed(overlay.updateRunnable, 10);
    }
}
