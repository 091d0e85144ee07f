/*
 * A bridge for the player page's JavaScript. The page calls these @JavascriptInterface methods on
 * a WebView background thread, not the UI thread. Each method only posts the matching
 * DBYoutubeView call to the main looper. View updates therefore happen on the UI thread, in the
 * order the page made the calls.
 */
package com.galvilix.youtubeapi.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

/**
 * What the player page calls, as "PlayerJavaInterface", from its own thread; each call is handed
 * to the view on the UI thread.
 */
public class DBYoutubeWebAppInterface {

    /**
     * Bound to the main looper, so every posted call reaches the view on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final DBYoutubeView mYoutubeView;

    public DBYoutubeWebAppInterface(Context mContext, DBYoutubeView mYoutubeView) {
        this.mYoutubeView = mYoutubeView;
    }

    @JavascriptInterface
    public void onPlayerReady() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mYoutubeView.onPlayerReady();
            }
        });
    }

    @JavascriptInterface
    public void setState(final int state) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mYoutubeView.setState(state);
            }
        });
    }

    @JavascriptInterface
    public void updatePosition(final long currentPos, final long duration) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mYoutubeView.updatePosition(currentPos, duration);
            }
        });
    }
}
