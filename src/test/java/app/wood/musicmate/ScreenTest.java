/*
 * Builds the splash, BatterySaver and MainActivity and follows what each one starts: the next
 * activity or service intent, dialogs, and changes to the system screen settings. started reduces
 * an intent to its short class name, or to its action when it has no component, so explicit and
 * implicit starts compare as strings. Connectivity changes are sent here as real broadcasts,
 * whereas BrowseTest calls onNetworkState directly.
 */
package app.wood.musicmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import app.wood.musicmate.youtube.playerservice.FloatVideoService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import hotchemi.android.rate.AppRate;

import java.io.File;
import java.util.List;

/** Splash branches, the lock screen, the menu, the rate dialog and network changes. */
public class ScreenTest extends TestSupport {

    private String started(Intent intent) {
        // For example, an explicit MainActivity intent gives ".MainActivity", while the memory
        // card settings intent gives its action.
        return intent.getComponent() != null ? intent.getComponent().getShortClassName() : intent.getAction();
    }

    @Test
    public void splashWithoutPlayServicesOrStorageShowsItsDialogAndLoadsAfterTheSettings() throws Exception {
        // Without play services installed, the splash shows a dialog and starts nothing.
        ActSpl splash = Robolectric.buildActivity(ActSpl.class).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertNull(shadowOf(splash).getNextStartedActivity());
        AlertDialog playServices = ShadowAlertDialog.getLatestAlertDialog();

        installPlayServices();
        File dir = app.getExternalCacheDir();
        // Replacing the cache directory with a plain file makes storage unusable, which the splash
        // reports with the sdcard error.
        assertTrue(dir.delete() && dir.createNewFile());
        ActSpl noStorage = Robolectric.buildActivity(ActSpl.class).setup().get();
        waitFor(() -> shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().equals(app.getString(R.string.info_error_sdcard)));
        // The negative button finishes the splash before any categories are loaded.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        waitFor(noStorage::isFinishing);
        assertNull(data.getListCategoriesObjects());
        ActivityController<ActSpl> settings = Robolectric.buildActivity(ActSpl.class).setup();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // The positive button opens the memory card settings; once the file is deleted, pausing
        // and resuming lets the splash carry on into MainActivity.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(Settings.ACTION_MEMORY_CARD_SETTINGS, started(nextActivity(settings.get())));
        assertTrue(dir.delete());
        settings.pause().resume();
        assertEquals(".MainActivity", started(nextActivity(settings.get())));
        // Now that play services are installed, cancelling the first splash's dialog also lets it
        // move on.
        playServices.cancel();
        assertEquals(".MainActivity", started(nextActivity(splash)));

        // With a queue already playing, the splash goes straight to MainActivity during create.
        queue.setListPlayingTrackObjects(tracks("a"));
        ActSpl playing = Robolectric.buildActivity(ActSpl.class).create().get();
        assertEquals(".MainActivity", started(shadowOf(playing).getNextStartedActivity()));
    }

    @Test
    public void lockScreenDimsAndADoubleTapUnlocks() throws Exception {
        // The 150 set here is the value that unlocking must restore.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 150);
        MainActivity main = startMain();
        // Locking sends LOCK to the player service and opens BatterySaver with the started intent.
        main.onOptionsItemSelected(menuItem(main, R.id.action_lock));
        assertEquals(app.getPackageName() + ".action.LOCK", shadowOf(app).getNextStartedService().getAction());
        Intent lock = shadowOf(main).getNextStartedActivity();
        BatterySaver saver = Robolectric.buildActivity(BatterySaver.class, lock).setup().get();
        // Brightness drops to 20 while the screen is locked.
        assertEquals(20, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        View unlock = saver.findViewById(R.id.unLock);
        unlock.performClick();
        // tapCount falls back to 0 after a pause, so the tap before the wait does not count; of
        // the next two quick taps, only the second starts the splash.
        waitFor(() -> saver.tapCount == 0);
        unlock.performClick();
        assertNull(shadowOf(saver).getNextStartedActivity());
        unlock.performClick();
        assertEquals(".ActSpl", started(shadowOf(saver).getNextStartedActivity()));
        assertEquals(150, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        waitFor(saver::isFinishing);

        // Brightness mode is set to 1 before this lock and must read 1 again after both instances
        // are destroyed.
        Settings.System.putInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, 1);
        ActivityController<BatterySaver> locked = Robolectric.buildActivity(BatterySaver.class).setup();
        // Losing window focus while locked relaunches BatterySaver.
        locked.get().onWindowFocusChanged(false);
        Intent relaunch = shadowOf(locked.get()).getNextStartedActivity();
        assertEquals(".BatterySaver", started(relaunch));
        ActivityController<BatterySaver> relocked = Robolectric.buildActivity(BatterySaver.class, relaunch).setup();
        // Destroying both instances puts brightness back to 150 and the mode back to 1.
        locked.destroy();
        relocked.destroy();
        assertEquals(150, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS));
        assertEquals(1, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
    }

    @Test
    public void menuRatesSharesContactsAndShowsLockWhileThePlayerRuns() throws Exception {
        MainActivity main = startMain();
        // With no player service running, the lock item stays hidden.
        waitFor(() -> !menuItem(main, R.id.action_lock).isVisible());
        main.onOptionsItemSelected(menuItem(main, R.id.action_rate_me));
        // Rate opens the store page for the app's package.
        assertEquals("https://play.google.com/store/apps/details?id=app.wood.musicmate", shadowOf(main).getNextStartedActivity().getDataString());
        main.onOptionsItemSelected(menuItem(main, R.id.action_share));
        // Share and contact both go through a chooser, whose wrapped intent carries the text or
        // the mail address.
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Listen with MusicMate: https://play.google.com/store/apps/details?id=app.wood.musicmate",
                share.getStringExtra(Intent.EXTRA_TEXT));
        main.onOptionsItemSelected(menuItem(main, R.id.action_contact));
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("contact@app-support.example", mail.getData().getSchemeSpecificPart());

        // Listing FloatVideoService among the running services is what makes a new MainActivity
        // show the lock item.
        ActivityManager.RunningServiceInfo player = new ActivityManager.RunningServiceInfo();
        player.service = new ComponentName(app, FloatVideoService.class);
        shadowOf((ActivityManager) app.getSystemService(ActivityManager.class)).setServices(List.of(player));
        MainActivity again = startMain();
        waitFor(() -> menuItem(again, R.id.action_lock).isVisible());
    }

    @Test
    public void rateDialogWaitsForTheThirdLaunch() {
        // Clears AppRate's static singleton so that no state from an earlier test carries over.
        ReflectionHelpers.setStaticField(AppRate.class, "singleton", null);
        startMain();
        startMain();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        // Only the third launch shows the rate dialog.
        startMain();
        assertEquals(app.getString(R.string.rta_dialog_title), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
    }

    @Test
    public void goingOnlineSetsUpAdsAndReloadsAndGoingOfflineStopsThePlayer() throws Exception {
        setOnline(false);
        MainActivity main = startMain();
        setOnline(true);
        // The broadcast alone must bring up both the list and the ads layout.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> main.findViewById(R.id.list_songs).isShown() && main.findViewById(R.id.layout_ads).isShown()
                && ((android.widget.ListView) main.findViewById(R.id.list_songs)).getCount() > 0);
        setOnline(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Going offline sends STOP to the player service but leaves the activity open.
        waitFor(() -> (app.getPackageName() + ".action.STOP").equals(shadowOf(app).getNextStartedService().getAction()));
        assertFalse(main.isFinishing());
    }
}
