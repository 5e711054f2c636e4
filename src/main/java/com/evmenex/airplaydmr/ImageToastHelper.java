/*
 * Holds static state for an image toast shown either as a Toast or as a view added straight to a
 * WindowManager, and also judges whether audio is playing. hasAudioPlaying inspects
 * WaxPlayService's media player, audio player map and view player in a fixed order. hideToast
 * removes whichever kind of toast is up and marks it not visible. All state is static, so one set
 * of these values serves the whole process.
 */
package com.evmenex.airplaydmr;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.evmenex.droidsender.delegate.Global;

public final class ImageToastHelper {
    private static final Object lock = new Object();
    private static Handler handler = null;
    private static boolean shown = false;
    private static int displayId = -1;
    private static WindowManager windowManager = null;
    private static WindowManager.LayoutParams layoutParams = null;
    private static boolean visible = false;
    private static Toast toast = null;
    private static int gravity = -1;
    private static boolean animating = false;
    private static int lastState = -1;
    public static int timeoutMs = 13000;
    public static int maxDurationMs = Integer.MAX_VALUE;
    private static int interval = 500;
    private static int remaining = 0;
    private static Bitmap bitmap = null;
    private static long lastTime = 0;
    private static int bitmapWidth = 300;
    private static int bitmapHeight = 300;
    private static boolean enabled = false;
    /**
     * A tick task whose run does nothing.
     */
    private static Runnable tickRunnable = new NoopRunnable();

    /**
     * Checks in order: an active media player with format 1, 4, 5, 6 or 7 gives false; format 2
     * gives true; a non-empty AoPlayerMap gives true unless strict mode is on and a media player
     * exists; otherwise the result is whether a view player exists. Example: media player set but
     * stopped, format 1, empty map and no view player gives false.
     */
    private static boolean hasAudioPlaying() {
        try {
            boolean playingMedia = false;
            int format = 0;
            if (WaxPlayService.mediaplayer != null) {
                boolean stopped = WaxPlayService.mediaplayer.is_Stopped("*", 7);
                playingMedia = !stopped;
                format = WaxPlayService.mediaplayer.get_mediaFormat("*", 7);
            }
            if (playingMedia == true) {
                if (format == 1
                        || format == 4
                        || format == 5
                        || format == 6
                        || format == 7) {
                    return false;
                }
            }
            // Checked whether or not the media player is stopped.
            if (format == 2) {
                return true;
            }
            if (WaxPlayService.AoPlayerMap.size() > 0) {
                // In strict mode, map entries count only while there is no media player.
                if (WaxPlayService.AudioMetadataStrictMode == true && WaxPlayService.mediaplayer == null) {
                    return true;
                }
                if (WaxPlayService.AudioMetadataStrictMode == false) {
                    return true;
                }
            }
            if (WaxPlayService.sDAudioViewPlayer == null) {
                return false;
            }
            return true;
        } catch (Exception e) {
            return true;
        }
    }

    private static void hideToast() {
        try {
            if (shown) {
                // Clears the standard toast through Global.displayToastStd with empty arguments.
                Global.displayToastStd(displayId, null, "", 0, null, 0, 0, 0);
            }
            if (toast != null) {
                // A view added through the WindowManager has to be removed from it; a plain Toast
                // is cancelled instead.
                if (windowManager != null && layoutParams != null) {
                    View view = toast.getView();
                    windowManager.removeView(view);
                } else {
                    toast.cancel();
                }
            }
        } catch (Exception e) {
        }
        // Reached even when removal throws, so the toast is always marked not visible.
        visible = false;
    }

    public static void reset() {
    }

}
