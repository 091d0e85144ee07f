/*
 * A WebView that hosts a JavaScript YouTube player page and drives it with "javascript:" URLs.
 * Construction sets up the WebView, registers DBYoutubeWebAppInterface as "PlayerJavaInterface"
 * and loads YOUTUBE_API_LINK. Play, pause, seek, load and quality commands are dropped silently
 * until onPlayerReady sets initDone, so callers should wait for
 * OnInitYoutubeListener.onInitSuccess. State, position and duration are values pushed in through
 * setState and updatePosition and cached here; only setState notifies a listener.
 */
package com.galvilix.youtubeapi.view;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galvilix.youtubeapi.constants.IDBYoutubeConstants;
import com.galvilix.youtubeapi.utils.YoutubeStringUtils;

import java.util.Locale;

public class DBYoutubeView extends WebView implements IDBYoutubeConstants {
    public static final String TAG = DBYoutubeView.class.getSimpleName();

    private boolean initDone;
    private int state;
    private long currentPos;
    private long duration;
    private OnInitYoutubeListener initListener;
    private OnYoutubeStateListener stateListener;

    public DBYoutubeView(Context context) {
        super(context);
        initPlayer();
    }

    public DBYoutubeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPlayer();
    }

    public DBYoutubeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayer();
    }

    private void initPlayer() {
        try {
            // Skips WebView setup in the layout editor preview.
            if (isInEditMode()) {
                return;
            }
            setBackgroundColor(Color.BLACK);
            WebSettings settings = this.getSettings();
            // Needed so playback started from code, not by a tap, is allowed to play.
            settings.setMediaPlaybackRequiresUserGesture(false);
            settings.setDomStorageEnabled(true);
            // JavaScript must be on for both the "javascript:" commands and the registered
            // interface.
            settings.setJavaScriptEnabled(true);
            settings.setUseWideViewPort(true);
            settings.setLoadWithOverviewMode(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setDisplayZoomControls(false);
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            this.setHorizontalScrollBarEnabled(false);
            this.setVerticalScrollBarEnabled(false);
            // Hardware layer from KitKat upward, software layer below it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                this.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);
            } else {
                this.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }
            // Add javascript interface
            this.addJavascriptInterface(new DBYoutubeWebAppInterface(getContext(), this), "PlayerJavaInterface");
            this.setWebChromeClient(new WebChromeClient());
            // Load YouTube API Link
            this.loadUrl(YOUTUBE_API_LINK);
            // Reached only if setup did not throw; after an exception the state stays at the field
            // default 0, which is STATE_DONE.
            state = STATE_IDLE;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void playVideo() {
        // Before onPlayerReady has run, this and the other command methods do nothing.
        if (initDone) {
            try {
                this.loadUrl("javascript:playVideo();");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void pauseVideo() {
        if (initDone) {
            try {
                this.loadUrl("javascript:pauseVideo();");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void seekTo(long millisecond) {
        if (initDone) {
            try {
                // Locale.US keeps the digits ASCII, so 90000 becomes "javascript:seekTo(90000);".
                String cmdStr = String.format(Locale.US, "javascript:seekTo(%d);", millisecond);
                this.loadUrl(cmdStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void loadVideoAtTime(String videoId, long millisecond) {
        if (initDone) {
            try {
                if (!YoutubeStringUtils.isEmptyString(videoId)) {
                    // Clears position and duration and sets STATE_IDLE without telling
                    // stateListener. A negative time still resets but loads nothing.
                    resetState();
                    if (millisecond < 0)
                        return;
                    // For example, "abc" at 0 becomes javascript:loadVideoAtTime("abc", 0); the id
                    // is placed between the quotes as given.
                    String cmdStr = String.format(Locale.US, "javascript:loadVideoAtTime(\"%s\", %d);",
                            videoId, millisecond);
                    this.loadUrl(cmdStr);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public void setQuality(boolean forceHQ) {
        if (initDone) {
            try {
                int width = this.getMeasuredWidth();
                // The width is sent as a quoted string: a measured width of 1080 with forceHQ true
                // gives setQuality("1080", true). Before layout the measured width is 0.
                String cmdStr = String.format(Locale.US, "javascript:setQuality(\"%s\", %b);", width, forceHQ);
                this.loadUrl(cmdStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Not gated on initDone, so it is sent even if the player never became ready; clearCache(true)
     * also clears on-disk cache files.
     */
    public void releasePlayer() {
        try {
            this.clearCache(true);
            this.loadUrl("javascript:releasePlayer();");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Notifies the listener on every call, even when the state is unchanged.
     */
    public void setState(int state) {
        this.state = state;
        if (stateListener != null) {
            stateListener.onUpdateState(state);
        }
    }

    public long getCurrentPos() {
        return currentPos;
    }

    /**
     * Only stores the values; no listener is notified.
     */
    public void updatePosition(long currentPos, long duration) {
        this.currentPos = currentPos;
        this.duration = duration;
    }

    public long getDuration() {
        return duration;
    }

    /**
     * Runs only once: later calls neither reset initDone nor fire onInitSuccess again.
     */
    public void onPlayerReady() {
        if (!initDone) {
            initDone = true;
            if (initListener != null) {
                initListener.onInitSuccess();
            }
        }
    }

    public void setOnInitYoutubeListener(OnInitYoutubeListener initListener) {
        this.initListener = initListener;
    }

    public void setOnYoutubeStateListener(OnYoutubeStateListener stateListener) {
        this.stateListener = stateListener;
    }

    public boolean isInitDone() {
        return initDone;
    }

    private void resetState() {
        currentPos = 0;
        duration = 0;
        state = STATE_IDLE;
    }

    public static interface OnInitYoutubeListener {
        void onInitSuccess();
        void onInitError();
    }

    public static interface OnYoutubeStateListener {
        void onUpdateState(int state);
    }

}
