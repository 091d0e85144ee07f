/*
 * Debug logging that stays silent until setDebug(true), since the static flag starts false.
 */
package app.wood.musicmate.utils;

import android.util.Log;

public class DBLog {

    private static boolean isDebug;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (isDebug) {
            Log.d(tag, msg);
        }
    }
}
