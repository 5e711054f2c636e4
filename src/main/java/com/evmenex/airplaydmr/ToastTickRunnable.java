/*
 * Countdown tick for ToastHelper. Under ToastHelper.lock it subtracts interval from remaining;
 * while time is left it re-shows a plain Toast and reposts itself, and otherwise it hides the
 * toast.
 */
package com.evmenex.airplaydmr;

final class ToastTickRunnable implements Runnable {
    @Override
    public final void run() {
        synchronized (ToastHelper.lock) {
            try {
                // Example: remaining 1200 with interval 500 gives 700, then 200, then -300, so the
                // tick reposts twice before the third hides.
                ToastHelper.remaining -= ToastHelper.interval;
                if (ToastHelper.toast != null && ToastHelper.remaining > 0) {
                    ToastHelper.toast.getView();
                    if (ToastHelper.windowManager == null || ToastHelper.layoutParams == null) {
                        // Only the plain Toast path is shown again; a view added to the
                        // WindowManager stays until hide removes it.
                        ToastHelper.toast.show();
                    }
                    ToastHelper.handler.postDelayed(ToastHelper.tickRunnable, ToastHelper.interval);
                } else {
                    ToastHelper.hide();
                }
            } catch (Exception e) {
                // Any failure during a tick hides the toast rather than leaving it up.
                ToastHelper.hide();
            }
        }
    }
}
