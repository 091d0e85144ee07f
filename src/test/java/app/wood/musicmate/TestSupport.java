/*
 * Holds the state and helpers that every test class inherits, run under Robolectric. The
 * application, data manager and playback queue are taken from shared singletons, so
 * resetSingletons clears them and the image loader after each test to keep data from reaching the
 * next one. waitFor is how tests let background work finish, and nextActivity builds on it. Tracks
 * made by track get a title and description derived from their id.
 */
package app.wood.musicmate;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.Fragment;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.content.pm.PackageInfo;
import android.os.Looper;

import app.wood.musicmate.dataManager.TotalDataManager;

import com.galvilix.youtubeapi.manager.VideoDataMng;
import com.galvilix.youtubeapi.object.YoutubeObject;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** Shared by the tests: the device, waiting for the app's background work, and test tracks. */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {

    protected final Application app = RuntimeEnvironment.getApplication();
    protected final TotalDataManager data = TotalDataManager.getInstance();
    protected final VideoDataMng queue = VideoDataMng.getInstance();

    /**
     * Clears what one test leaves in the singletons so the next test starts empty.
     */
    @After
    public void resetSingletons() {
        queue.onDestroy();
        data.onDestroy();
        // The loader is destroyed only if a test initialised it.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
    }

    /** Runs the main looper, 50 ms of device time a step, until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // 400 steps of 50 ms allow 20 s of device time, and the 10 ms sleeps add about 4 s of wall
        // time, before the test fails.
        for (int i = 0; i < 400; i++) {
            // The clock advances and runs due tasks before the check, so even a condition that is
            // already true costs one 50 ms step.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            if (condition.call()) {
                return;
            }
            // Gives background threads real time to run, since idling only runs the main looper.
            Thread.sleep(10);
        }
        fail("timed out");
    }

    protected static Intent nextActivity(final Activity activity) throws Exception {
        // A one-element array lets the lambda keep the intent it found, since a lambda cannot
        // assign a local variable.
        final Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected void installPlayServices() {
        // Only the package's presence is registered, which is what the splash looks for.
        PackageInfo info = new PackageInfo();
        info.packageName = "com.google.android.gms";
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    protected void setOnline(boolean isOnline) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline is modelled as no active network at all, not as a disconnected one.
        shadowOf(manager).setActiveNetworkInfo(isOnline ? ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The main screen's menu item, from the action bar's menu that AppCompat builds. */
    protected static MenuItem menuItem(MainActivity main, int id) {
        return ((Toolbar) main.findViewById(android.support.v7.appcompat.R.id.action_bar)).getMenu().findItem(id);
    }

    protected MainActivity startMain() {
        // setup runs create, start, resume and makes the activity visible, so its menu and
        // fragments exist on return.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    protected static View page(MainActivity main, int index) {
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        // Home's child fragments come in order: 0 top chart, 1 search, 2 genre, 3 playlists, as
        // LaunchTest asserts.
        return home.getChildFragmentManager().getFragments().get(index).getView();
    }

    protected static View detail(MainActivity main, String tag) {
        // Idling first lets pending fragment transactions commit, so a detail screen that was just
        // opened can be found by its tag.
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(tag).getView();
    }

    protected static String title(MainActivity main) {
        return main.getSupportActionBar().getTitle().toString();
    }

    protected static ArrayList<String> rowIds(ListView list) {
        ArrayList<String> ids = new ArrayList<>();
        // Starts past the header rows, so a list with one header and two tracks gives two ids.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            ids.add(((YoutubeObject) list.getItemAtPosition(i)).getId());
        }
        return ids;
    }

    protected static YoutubeObject track(String id) {
        // For example, track("a") has the title "Song a", the description "About a" and null
        // artwork.
        return new YoutubeObject(id, "Song " + id, "About " + id, null);
    }

    protected static ArrayList<YoutubeObject> tracks(String... ids) {
        ArrayList<YoutubeObject> list = new ArrayList<>();
        for (String id : ids) {
            list.add(track(id));
        }
        return list;
    }

    protected static ArrayList<String> ids(Iterable<YoutubeObject> list) {
        ArrayList<String> ids = new ArrayList<>();
        list.forEach(t -> ids.add(t.getId()));
        return ids;
    }
}
