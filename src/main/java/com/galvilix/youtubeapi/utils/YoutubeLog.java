package com.galvilix.youtubeapi.utils;

import android.util.Log;

/**
 * Debug logging for the YouTube helpers; silent unless debug is switched on.
 */
public final class YoutubeLog {
    private static boolean debug;

    private YoutubeLog() {
    }

    public static void setDebug(boolean on) {
        debug = on;
    }

    public static void d(String tag, String msg) {
        if (debug) {
            Log.d(tag, String.valueOf(msg));
        }
    }
}
