/*
 * Exercises the browsing screens of MainActivity: the top chart page, the search screen and a
 * genre's track list. Each test starts the activity through the TestSupport helpers, drives views
 * with clicks or editor actions, and polls with waitFor until background loading fills a list.
 * Rows are compared by track id through rowIds. Playback effects are read from the shared queue
 * singleton, which TestSupport resets after each test.
 */
package app.wood.musicmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class BrowseTest extends TestSupport {

    @Test
    public void topChartShowsTheCacheThenTheCountrysChartWhichItSaves() throws Exception {
        // Starting offline shows the lose-internet message instead of a list, so the count of 7
        // later can only come from the reload that follows going online.
        setOnline(false);
        data.setCountryCode("GB");
        MainActivity main = startMain();
        View page = page(main, 0);
        ListView list = (ListView) page.findViewById(R.id.list_songs);
        TextView noResult = (TextView) page.findViewById(R.id.tv_no_result);
        assertEquals(app.getString(R.string.info_lose_internet), noResult.getText().toString());
        assertEquals(View.VISIBLE, noResult.getVisibility());

        setOnline(true);
        // Changing the shadow connectivity alone does not reload anything, so the activity is told
        // about the change directly.
        main.onNetworkState(true);
        waitFor(() -> list.getCount() == 7);
        List<String> chart = List.of("Qm7vLr2XpA1", "bT9_kW4nZe0", "F4uJ8aQ_xR3", "H1oT7cX-dN5", "c3Rf-8HhYq2", "i8Zq4Lm_PvY", "L7cV1pS_hJe");
        assertEquals(chart, rowIds(list));
        // onDestroy clears the in-memory lists, so readCached(app, 5) can only return the chart if
        // the load saved it to slot 5.
        data.onDestroy();
        data.readCached(app, 5);
        assertEquals(chart, ids(data.getListTracks(5)));

        // Offline again, a fresh activity can only show the chart from that saved copy.
        setOnline(false);
        MainActivity again = startMain();
        assertEquals(chart, rowIds((ListView) page(again, 0).findViewById(R.id.list_songs)));

        setOnline(true);
        // Tapping row 1 queues the whole chart and makes the tapped track current.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(chart, ids(queue.getListPlayingTrackObjects()));
        assertEquals("bT9_kW4nZe0", queue.getCurrentTrackObject().getId());
        // getView builds a fresh row rather than the one on screen, but its menu icon still opens
        // a popup.
        list.getAdapter().getView(1, null, list).findViewById(R.id.img_menu).performClick();
        assertNotNull(ShadowPopupMenu.getLatestPopupMenu());
    }

    @Test
    public void searchShowsWhatMatchesTheQuery() throws Exception {
        MainActivity main = startMain();
        main.goToSearch();
        assertEquals("Search Music", title(main));
        View page = detail(main, "TAG_FRAGMENT_SEARCH");
        EditText query = (EditText) page.findViewById(R.id.edt_search);
        ListView list = (ListView) page.findViewById(R.id.list_songs);
        query.setText("hip hop");
        // The search runs on the IME search action, not when the text changes.
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> list.getCount() == 2);
        assertEquals(List.of("g6Hs3Vb9Mk8", "H1oT7cX-dN5"), rowIds(list));
        query.setText("country");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // This waits on the ids rather than the count, because the previous result also had 2 rows
        // and a count check would pass at once.
        waitFor(() -> rowIds(list).equals(List.of("m2Dx8Wq4KgR", "N9eY3tF-oLz")));
        query.setText("no such song");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TextView noResult = (TextView) page.findViewById(R.id.tv_no_result);
        // When nothing matches, the adapter is removed and the no-result text is shown, so both
        // must hold before the message is checked.
        waitFor(() -> list.getAdapter() == null && noResult.getVisibility() == View.VISIBLE);
        assertEquals(app.getString(R.string.title_no_video), noResult.getText().toString());
        // A query of a single space gives the empty-search toast and no list change to wait for.
        query.setText(" ");
        query.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(app.getString(R.string.info_empty_search), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aGenreOpensItsTracksAndBackRestoresTheHomeTitle() throws Exception {
        MainActivity main = startMain();
        // Page 2 of the home pager is the genre grid, and 6 matches the category count that
        // LaunchTest checks after the splash.
        GridView grid = (GridView) page(main, 2).findViewById(R.id.list_tracks);
        waitFor(() -> grid.getCount() == 6);
        // Position 2 is the genre titled "Hip Hop", and its list matches the ids of the "hip hop"
        // search.
        grid.getAdapter().getView(2, null, grid).performClick();
        assertEquals("Hip Hop", title(main));
        ListView list = (ListView) detail(main, "TAG_FRAGMENT_LIST_TRACK_OF_CAT").findViewById(R.id.list_songs);
        waitFor(() -> list.getCount() == 2);
        assertEquals(List.of("g6Hs3Vb9Mk8", "H1oT7cX-dN5"), rowIds(list));
        // Back restores the home title at once, but the detail fragment is only removed on a later
        // looper pass, hence the wait.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("Top Chart", title(main));
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_LIST_TRACK_OF_CAT") == null);
    }
}
