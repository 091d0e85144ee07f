/*
 * Static reads and writes of two app settings, kept in a private SharedPreferences file named
 * after the package.
 */
package app.wood.musicmate.settings;

import android.content.Context;
import android.content.SharedPreferences;

public class SettingManager {

    private static final String KEY_ONLINE = "online";
    private static final String KEY_NUMBER_OPEN_APP = "number_open_app";

    private static SharedPreferences getPrefs(Context mContext) {
        return mContext.getSharedPreferences(mContext.getPackageName(), Context.MODE_PRIVATE);
    }

    public static void setOnline(Context mContext, boolean isOnline) {
        // apply writes in the background and does not report failure.
        getPrefs(mContext).edit().putBoolean(KEY_ONLINE, isOnline).apply();
    }

    public static int getNumberOpenApp(Context mContext) {
        // Defaults to 0 when no count has been stored yet.
        return getPrefs(mContext).getInt(KEY_NUMBER_OPEN_APP, 0);
    }

    public static void setNumberOpenApp(Context mContext, int number) {
        getPrefs(mContext).edit().putInt(KEY_NUMBER_OPEN_APP, number).apply();
    }
}
