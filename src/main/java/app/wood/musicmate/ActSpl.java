/*
 * Splash screen that either hands off to MainActivity at once, when a playing list already exists,
 * or shows a progress view, checks Google Play services and loads cached data first. onCreate
 * picks the path. onResume runs the Play services check while playServicesChecked is false. A
 * passed or dismissed check calls startSplashDelay, which runs loadDataOrWarn one second later.
 * That method either warns that no cache directory exists or reads the caches on a DBTask, then
 * goes through an interstitial to MainActivity. The two boolean flags stop each step from running
 * twice and are cleared before the storage settings screen opens, so the whole sequence restarts
 * when the user comes back.
 */
package app.wood.musicmate;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import app.wood.musicmate.settings.SettingManager;
import app.wood.musicmate.tasks.DBTask;
import app.wood.musicmate.tasks.IDBCallback;
import app.wood.musicmate.tasks.IDBTaskListener;
import app.wood.musicmate.utils.DBLog;
import app.wood.musicmate.utils.DirectionUtils;
import app.wood.musicmate.utils.StringUtils;
import app.wood.musicmate.view.CircularProgressBar;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.utils.YoutubeLog;

import java.util.ArrayList;

public class ActSpl extends DBFragmentActivity {

    SharedPreferences prefs = null;
    public static final String TAG = ActSpl.class.getSimpleName();
    /**
     * Created with the activity on the main thread; it holds only the delayed load, which
     * onDestroy removes.
     */
    private Handler handler = new Handler();
    private CircularProgressBar circularBar;
    private TextView copyrightView;
    private ImageView logoView;
    private GoogleApiAvailability playServicesApi;
    /**
     * Set when startSplashDelay posts its delayed load, so a second call, for example from a
     * dialog cancel after a pass, posts nothing more; cleared only before opening storage
     * settings.
     */
    private boolean timerStarted;
    /**
     * The "KEY_TYPES" string extra of the launching intent, handed on to MainActivity only when it
     * is not empty.
     */
    private String extraTypes;
    /**
     * Lets onResume run the Play services check once; it is cleared for resolvable errors and
     * before opening storage settings so the next resume checks again.
     */
    private boolean playServicesChecked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // MainActivity sets this back to false when the back key leaves the app.
        SettingManager.setOnline(this, true);

        mTotalMng.initImageLoader(this);
        prefs = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        DBLog.setDebug(true);
        YoutubeLog.setDebug(true);

        Intent intent = getIntent();
        if (intent != null) {
            extraTypes = intent.getStringExtra("KEY_TYPES");
        }

        // The country part of the configuration locale, for example "US" for en_US, is stored in
        // the manager for later use.
        String code = getResources().getConfiguration().locale.getCountry();
        DBLog.d(TAG, "===========>current code=" + code);
        mTotalMng.setCountryCode(code);

        ArrayList<YoutubeObject> listTrackObjects = mVideoMng.getListPlayingTrackObjects();

        // A non-empty playing list means playback is already set up, so the layout, progress view
        // and open counter are skipped.
        if (listTrackObjects != null && listTrackObjects.size() > 0) {
            openMainActivity();
        } else {
            setContentView(R.layout.act_splash);
            circularBar = findViewById(R.id.progressBar1);

            copyrightView = findViewById(R.id.tv_copyright);
            copyrightView.setTypeface(mTypefaceNormal);
            logoView = findViewById(R.id.img_logo);

            // Stays hidden until startSplashDelay shows it once loading is scheduled.
            circularBar.setVisibility(View.INVISIBLE);

            // Counts only launches that go through the full splash, not hand-offs to an existing
            // playing list.
            SettingManager.setNumberOpenApp(this, SettingManager.getNumberOpenApp(this) + 1);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!playServicesChecked) {
            playServicesChecked = true;
            checkPlayServices();
        }
    }

    /**
     * A null cache directory means there is nowhere to cache to, so a dialog offers storage
     * settings or quitting; otherwise the four reads run off the UI thread and navigation follows
     * in onPostExcute.
     */
    private void loadDataOrWarn() {
        if (mTotalMng.getDirectoryCached(this) == null) {
            createFullDialog(-1, R.string.title_info, R.string.title_settings, R.string.title_cancel, R.string.info_error_sdcard, new IDBCallback() {

                @Override
                public void onAction() {
                    // Clearing both flags makes the check, the delay and the load run again in
                    // onResume after the settings screen returns.
                    playServicesChecked = false;
                    timerStarted = false;
                    startActivityForResult(new Intent(Settings.ACTION_MEMORY_CARD_SETTINGS), 0);
                }
            }, new IDBCallback() {

                @Override
                public void onAction() {
                    // The app cannot go on without storage, so shared data is torn down before the
                    // activity finishes.
                    onDestroyData();
                    finish();
                }
            }).show();
        } else {
            new DBTask(new IDBTaskListener() {

                @Override
                public void onPreExcute() {

                }

                @Override
                public void onDoInBackground() {

                    // Categories, favorites, top chart and playlists are all read before
                    // onPostExcute moves on, so MainActivity starts with them loaded.
                    mTotalMng.readCategoryData(ActSpl.this);

                    mTotalMng.readCached(ActSpl.this, TYPE_FAVORITE);
                    mTotalMng.readCached(ActSpl.this, TYPE_TOP_CHART);
                    mTotalMng.readPlaylistCached(ActSpl.this);

                }

                @Override
                public void onPostExcute() {
                    goToMainActivity();
                }
            }).execute();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed loadDataOrWarn, so it cannot open dialogs or tasks after the
        // activity is gone.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing, so loading cannot be cut short by leaving the splash.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * MainActivity opens only from the interstitial's callback, which hides the progress view
     * first.
     */
    public void goToMainActivity() {
        showIntertestial(new IDBCallback() {

            @Override
            public void onAction() {
                circularBar.setVisibility(View.INVISIBLE);
                openMainActivity();
            }
        });

    }

    private void openMainActivity() {

        Intent intent = new Intent(this, MainActivity.class);
        // When the extra is empty, MainActivity gets no "KEY_TYPES" key at all.
        if (!StringUtils.isEmptyString(extraTypes)) {
            intent.putExtra("KEY_TYPES", extraTypes);
        }

        DirectionUtils.changeActivity(this, R.anim.slide_in_from_right, R.anim.slide_out_to_left, true, intent);

    }

    /**
     * Shows the progress view and runs loadDataOrWarn after 1000 ms; repeated calls are ignored
     * until timerStarted is cleared.
     */
    private void startSplashDelay() {
        if (!timerStarted) {
            timerStarted = true;
            circularBar.setVisibility(View.VISIBLE);
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    loadDataOrWarn();
                }
            }, 1000);
        }
    }

    /**
     * Has three outcomes: on success it loads at once, on a resolvable error it shows the system
     * dialog, and on any other error it shows a toast and loads anyway.
     */
    private void checkPlayServices() {
        playServicesApi = GoogleApiAvailability.getInstance();
        try {

            int resultCode = playServicesApi.isGooglePlayServicesAvailable(this);
            if (resultCode == ConnectionResult.SUCCESS) {
                startSplashDelay();
            } else {
                // Resolvable errors show the system dialog with request code 1000. The flag is
                // reset so the next onResume checks again; cancelling the dialog goes on loading.
                if (playServicesApi.isUserResolvableError(resultCode)) {
                    playServicesChecked = false;
                    playServicesApi.showErrorDialogFragment(this, resultCode, 1000, new DialogInterface.OnCancelListener() {

                        @Override
                        public void onCancel(DialogInterface dialog) {
                            startSplashDelay();
                        }
                    });
                } else {
                    // Unresolvable errors are not fatal; the error text is shown and loading
                    // continues.
                    showToast(playServicesApi.getErrorString(resultCode));
                    startSplashDelay();
                }

            }
        } catch (Exception e) {
            // If the availability check throws, only the trace is printed and no load is
            // scheduled.
            e.printStackTrace();
        }
    }
}
