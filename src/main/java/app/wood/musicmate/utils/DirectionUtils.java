package app.wood.musicmate.utils;

import android.app.Activity;
import android.content.Intent;

public class DirectionUtils {

    /**
     * Starts the intent with the given transition, finishing the current activity when asked.
     */
    public static void changeActivity(Activity mActivity, int enterAnim, int exitAnim, boolean isFinish, Intent mIntent) {
        mActivity.startActivity(mIntent);
        mActivity.overridePendingTransition(enterAnim, exitAnim);
        if (isFinish) {
            mActivity.finish();
        }
    }
}
