package com.evmenex.droidsender.permission;

import android.util.Log;

//==========================================================================
// Misc helpers
//==========================================================================

/** Lightweight airplay-specific logging helper. */
public final class AirPlayLog {
    /**
     * Both helpers use this tag, the same prefix and VERBOSE level, so their output looks
     * identical in logcat.
     */
    private static final String TAG = "_ADJNI_";

    /** Log a message with the [AIRPLAY] prefix at VERBOSE level. */
    @SuppressWarnings("unused")
    private static void log(String msg) {
        Log.v(TAG, "[AIRPLAY]" + msg);
    }

    /** Log a message with the [AIRPLAY] prefix at VERBOSE level. */
    @SuppressWarnings("unused")
    private static void logInfo(String msg) {
        Log.v(TAG, "[AIRPLAY]" + msg);
    }
}
