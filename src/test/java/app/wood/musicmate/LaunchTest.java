/*
 * Runs the splash activity as on a real launch and follows it into MainActivity. First, play
 * services are marked installed and a cached chart is saved and then cleared from memory. The
 * splash must therefore reread the cache from storage, load the six categories and count the open
 * before it starts the main screen. The main screen is then built from that same intent and
 * checked for its title and for the order of its four home pages.
 */
package app.wood.musicmate;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;

import app.wood.musicmate.fragmentsAct.FragmentGenre;
import app.wood.musicmate.fragmentsAct.FragmentHome;
import app.wood.musicmate.fragmentsAct.FragmentMyPlaylist;
import app.wood.musicmate.fragmentsAct.FragmentSearchTrack;
import app.wood.musicmate.fragmentsAct.FragmentTopChart;
import app.wood.musicmate.settings.SettingManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class LaunchTest extends TestSupport {

    @Test
    public void splashLoadsTheCacheAndOpensTheHomeWithItsPages() throws Exception {
        // Without this package the splash shows a dialog instead of moving on, as ScreenTest
        // shows.
        installPlayServices();
        data.setListTracks(app, 5, tracks("cached"));
        // Drops the in-memory copy, so the "cached" id below can only come from the splash reading
        // storage.
        data.onDestroy();

        ActSpl splash = Robolectric.buildActivity(ActSpl.class).setup().get();
        Intent next = nextActivity(splash);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(List.of("cached"), ids(data.getListTracks(5)));
        assertEquals(6, data.getListCategoriesObjects().size());
        assertEquals(1, SettingManager.getNumberOpenApp(app));

        // Built from the splash's own intent, so any extras it carries reach MainActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        assertEquals("Top Chart", main.getSupportActionBar().getTitle());
        FragmentHome home = (FragmentHome) main.getSupportFragmentManager().findFragmentById(R.id.fragment_home);
        List<Fragment> pages = home.getChildFragmentManager().getFragments();
        List<Class<?>> classes = new ArrayList<>();
        pages.forEach(page -> classes.add(page.getClass()));
        assertEquals(List.of(FragmentTopChart.class, FragmentSearchTrack.class, FragmentGenre.class, FragmentMyPlaylist.class), classes);
        ListView topChart = (ListView) pages.get(0).getView().findViewById(R.id.list_songs);
        // A count above 1 shows that more than the single cached track was loaded.
        waitFor(() -> topChart.getCount() > 1);
    }
}
