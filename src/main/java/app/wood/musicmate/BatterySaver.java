/*
 * Dimmed lock screen that holds the display while the floating player keeps going. onCreate
 * switches brightness to manual mode, saves the old brightness and mode, and dims to 20. Resume
 * sends a LOCK action to FloatVideoService; pause, unlock and destroy send UNLOCK. A double tap on
 * the unlock button restores brightness, opens ActSpl and finishes after 500 ms. Until then, back
 * is ignored and losing focus relaunches the screen with the saved values. onDestroy writes the
 * saved brightness and mode back.
 */
package app.wood.musicmate;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import app.wood.musicmate.youtube.playerservice.FloatVideoService;
import app.wood.musicmate.youtube.playerservice.IVideoFloatConstant;

public class BatterySaver extends Activity implements IVideoFloatConstant {
    /**
     * Set by the double tap; until then onWindowFocusChanged relaunches the screen whenever it
     * loses focus.
     */
    boolean unlocked;
    ImageView unlockButton;
    private ContentResolver resolver;
    private Window window;
    private int originalBrightness;
    /**
     * The dimmed level on the 0 to 255 brightness scale, applied at the end of onCreate.
     */
    private int lowBrightness;
    private int originalMode;
    /**
     * Taps seen within the current 250 ms window; reset by the delayed runnable or by a completed
     * double tap.
     */
    int tapCount = 0;
    protected PowerManager.WakeLock mWakeLock;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.batterysaver);
        unlocked = false;
        resolver = getContentResolver();
        window = getWindow();
        try {
            // Brightness mode is forced to manual so the SCREEN_BRIGHTNESS writes take effect. The
            // original values are read before dimming, or handed on by the instance that relaunched
            // this one; the brightness stays 0 if the setting is missing.
            originalMode = getIntent().getIntExtra("mode", Settings.System.getInt(resolver,
                    Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL));
            android.provider.Settings.System.putInt(resolver,
                    android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE,
                            android.provider.Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
            originalBrightness = getIntent().getIntExtra("brightness", android.provider.Settings.System.getInt(resolver, android.provider.Settings.System.SCREEN_BRIGHTNESS));
            // Assigned after the brightness read, so when that read throws it stays 0 as well and
            // the dimming at the end of onCreate writes 0.
            lowBrightness = 20;
        } catch (android.provider.Settings.SettingNotFoundException e) {
            Log.e("Error", "Cannot access system brightness");
            e.printStackTrace();
        }
        unlockButton = findViewById(R.id.unLock);
        // A double tap within 250 ms unlocks the screen
        unlockButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first tap posts a reset for 250 ms later. For example, taps at 0 and 180 ms
                // reach 2 and unlock. With taps at 0 and 300 ms the reset runs at 250 ms, so the
                // second tap counts as 1 again and starts a new window.
                tapCount++;
                final Handler handler = new Handler();
                Runnable r=new Runnable() {
                    @Override
                    public void run() {
                        tapCount=0;
                    }
                };
                if (tapCount==1) {
                    handler.postDelayed(r, 250);
                } else if(tapCount==2) {
                    // The reset posted by the first tap still runs later and writes 0 again, which
                    // does no harm here.
                    tapCount=0;
                    Intent intent=new Intent(BatterySaver.this,ActSpl.class);
                    startActivity(intent);
                    // The service is told to unlock and brightness is restored before the screen
                    // closes.
                    startServicLock(".action.UNLOCK");
                    setBrilhoInit(originalBrightness);
                    // Set before ActSpl takes focus, so that focus loss finishes this screen
                    // instead of relaunching it.
                    unlocked = true;
                    unlockButton.setImageDrawable(ContextCompat.getDrawable(BatterySaver.this, R.drawable.ic_lock_open));
                    // The 500 ms delay leaves the open-lock icon on screen before finishing.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            finish();
                        }
                    }, 500);
                }
            }
        });
        setBrilhoInit(lowBrightness);
    }

    /**
     * Back is swallowed, so only the double tap leaves the lock screen.
     */
    @Override
    public void onBackPressed() {
    }
    @Override
    protected void onPause() {
        super.onPause();
        // UNLOCK on pause and LOCK on resume tie the service's locked state to this screen being
        // in front.
        startServicLock(".action.UNLOCK");
    }
    @Override
    protected void onResume() {
        startServicLock(".action.LOCK");
        super.onResume();
    }

    @Override
    public void onDestroy(){
        // Restores the brightness and mode read in onCreate, however the activity ends.
        setBrilhoInit(originalBrightness);
        // Puts the saved mode back after the manual-mode switch made in onCreate.
        Settings.System.putInt(resolver, Settings.System.SCREEN_BRIGHTNESS_MODE, originalMode);
        startServicLock(".action.UNLOCK");
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Losing focus while still locked starts a fresh instance, handed the original brightness
        // and mode, which keeps the lock screen in front.
        if (!hasFocus && !unlocked) {
            Intent it = new Intent(this, BatterySaver.class).putExtra("brightness", originalBrightness).putExtra("mode", originalMode);
            startActivity(it);
            finish();
        }
    }
    /**
     * Action is the package name plus the suffix, so ".action.LOCK" becomes
     * "<package>.action.LOCK".
     */
    public void startServicLock(String action) {
        Intent intentService = new Intent(this, FloatVideoService.class);
        intentService.setAction(getPackageName() + action);
        startService(intentService);
    }
    /**
     * Writes SCREEN_BRIGHTNESS through the application context; used to dim, to restore on unlock
     * and to restore on destroy.
     */
    public void setBrilhoInit(int brightnessInit) {
        Settings.System.putInt(getApplicationContext().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
                brightnessInit);
    }
}
