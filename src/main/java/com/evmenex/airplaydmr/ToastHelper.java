/*
 * Holds static state for a text toast shown either as a Toast or as a view added to a
 * WindowManager. ToastTickRunnable counts the remaining time down under the shared lock, and hide
 * tears the toast down. The lock, handler, toast, window fields, interval and remaining are
 * package-visible so that runnable can reach them.
 */
package com.evmenex.airplaydmr;

import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.evmenex.droidsender.delegate.Global;

public final class ToastHelper {
    static final Object lock = new Object();
    static Handler handler = null;
    private static boolean shown = false;
    private static int displayId = -1;
    static WindowManager windowManager = null;
    static WindowManager.LayoutParams layoutParams = null;
    private static boolean visible = false;
    static Toast toast = null;
    private static int gravity = -1;
    private static boolean animating = false;
    private static int lastState = -1;
    private static int lastMode = -1;
    /**
     * Milliseconds subtracted from remaining on each tick, and also the delay between ticks.
     */
    static int interval = 500;
    static int remaining = 0;
    static Runnable tickRunnable = new ToastTickRunnable();

    public static void setup() {
        // empty
    }

    /**
     * Clears the standard toast through Global when shown is set, then removes the window view or
     * cancels the Toast. Exceptions are ignored, so visible always ends false.
     */
    public static void hide() {
        try {
            if (shown) {
                Global.displayToastStd(displayId, null, "", 0, null, 0, 0, 0);
            }
            if (toast != null) {
                if (windowManager != null && layoutParams != null) {
                    View view = toast.getView();
                    windowManager.removeView(view);
                } else {
                    toast.cancel();
                }
            }
        } catch (Exception e) {
        }
        visible = false;
    }

    public static void reset() {
    }

    private static void clear() {
    }

}
