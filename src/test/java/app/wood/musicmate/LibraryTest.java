/*
 * Covers the user's own library: the per-track popup menu, favourites, playlists, their storage,
 * and Back through detail screens. The menu helper opens MainActivity's popup for a made-up track
 * and calls its click listener for one item directly, as a tap would. State is checked both in the
 * TotalDataManager and VideoDataMng singletons and in the lists on screen. The tests wait wherever
 * saving or redrawing finishes later.
 */
package app.wood.musicmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import app.wood.musicmate.obj.CategoryObject;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class LibraryTest extends TestSupport {

    private static void menu(MainActivity main, String id, boolean isHideFavorite, int item) {
        // A new unattached View is enough as the anchor, since only the popup's menu and listener
        // are used.
        main.showPopupMenu(new View(main), track(id), isHideFavorite);
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // Fires the listener the app registered with the item found by id, as a tap on that item
        // would.
        shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(item));
    }

    @Test
    public void trackMenuQueuesPlaysAndAddsToPlaylists() throws Exception {
        MainActivity main = startMain();
        // Passing true hides the favourite entry, as the check below shows.
        main.showPopupMenu(new View(main), track("a"), true);
        assertFalse(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_favorite_track).isVisible());
        // add_queue appends without playing; play_now then adds b after a, makes it current and
        // starts the player service.
        menu(main, "a", false, R.id.action_add_queue);
        menu(main, "b", false, R.id.action_play_now);
        assertEquals(List.of("a", "b"), ids(queue.getListPlayingTrackObjects()));
        waitFor(() -> shadowOf(app).getNextStartedService() != null);
        assertEquals("b", queue.getCurrentTrackObject().getId());

        menu(main, "b", false, R.id.action_add_playlist);
        // Confirming with an empty name shows a toast and creates no playlist.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> app.getString(R.string.info_empty_playlist_name).equals(ShadowToast.getTextOfLatestToast()));
        menu(main, "b", false, R.id.action_add_playlist);
        // The dialog's view is the name field itself, filled with "Road" before confirming.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("Road");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> data.getListPlaylistObjects().size() == 1);
        menu(main, "a", false, R.id.action_add_playlist);
        // Item 0 of the list dialog is the existing "Road" playlist, so a is added after b.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        assertEquals(List.of("b", "a"), ids(data.getListPlaylistObjects().get(0).getListTrackObjects()));
        // The playlists page, home page 3, lists the new playlist by its name.
        assertEquals("Road", ((ListView) page(main, 3).findViewById(R.id.list_tracks)).getItemAtPosition(0).toString());
    }

    @Test
    public void favouritesShowPlayAndUnFavouriteAndEveryListRedraws() throws Exception {
        setOnline(false);
        // Seeds the chart slot with one track, so the offline start shows row a without loading
        // anything.
        data.setListTracks(app, 5, tracks("a"));
        MainActivity main = startMain();
        setOnline(true);
        ListView chart = (ListView) page(main, 0).findViewById(R.id.list_songs);
        menu(main, "a", false, R.id.action_favorite_track);
        // The chart redraws only after the favourite is saved, so this polls the first row's
        // favourite text until the mark appears.
        waitFor(() -> "\u2665".equals(((TextView) chart.getChildAt(0).findViewById(R.id.img_favorite)).getText().toString()));

        main.onOptionsItemSelected(menuItem(main, R.id.action_favorite));
        assertEquals("Favorites", title(main));
        View page = detail(main, "TAG_FRAGMENT_FAVORITE");
        ListView list = (ListView) page.findViewById(R.id.list_tracks);
        assertEquals(List.of("a"), rowIds(list));
        View row = list.getAdapter().getView(0, null, list);
        row.performClick();
        assertEquals("a", queue.getCurrentTrackObject().getId());
        // Tapping the favourite mark on the favourites page removes the track, which empties the
        // list and shows the no-result text.
        row.findViewById(R.id.img_favorite).performClick();
        waitFor(() -> list.getCount() == 0 && page.findViewById(R.id.tv_no_result).getVisibility() == View.VISIBLE);
        assertFalse(data.isFavoriteTrack("a"));
    }

    @Test
    public void aPlaylistOpensWithItsTracksThatPlayFromTheTap() throws Exception {
        // Both calls use the same name, and the detail below shows a and b in playlist 0, so the
        // second call reaches the same playlist.
        data.addTrackToPlaylist(app, data.addPlaylistObject(app, "Road"), track("a"));
        data.addTrackToPlaylist(app, data.addPlaylistObject(app, "Road"), track("b"));
        MainActivity main = startMain();
        ListView playlists = (ListView) page(main, 3).findViewById(R.id.list_tracks);
        // A null view is enough, since the click is routed by position.
        playlists.performItemClick(null, 0, 0);
        assertEquals("Road", title(main));
        ListView list = (ListView) detail(main, "TAG_FRAGMENT_DETAIL_PLAYLIST").findViewById(R.id.list_songs);
        assertEquals(List.of("a", "b"), rowIds(list));
        // Tapping row 1 queues the playlist's tracks in order and plays b.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(List.of("a", "b"), ids(queue.getListPlayingTrackObjects()));
        assertEquals("b", queue.getCurrentTrackObject().getId());
    }

    @Test
    public void listsAndPlaylistsAreWrittenAndReadBack() throws Exception {
        // Slot 1 is the favourites list that addFavoriteObject fills below; before anything is
        // saved, it reads back empty rather than null.
        data.readCached(app, 1);
        assertTrue(data.getListTracks(1).isEmpty());
        boolean[] saved = new boolean[1];
        // The same track is added twice, and the second call's callback signals that saving is
        // done; the read-back below holds a single a.
        data.addFavoriteObject(app, track("a"), null);
        data.addFavoriteObject(app, track("a"), () -> saved[0] = true);
        // An empty chart is saved as well and reads back empty.
        data.setListTracks(app, 5, tracks());
        data.addTrackToPlaylist(app, data.addPlaylistObject(app, "Road"), track("b"));
        waitFor(() -> saved[0]);
        data.onDestroy();
        // After onDestroy the lists are null until read again, so everything that follows comes
        // from storage.
        assertNull(data.getListTracks(1));
        data.readCached(app, 1);
        data.readCached(app, 5);
        data.readPlaylistCached(app);
        assertEquals(List.of("a"), ids(data.getListTracks(1)));
        assertTrue(data.getListTracks(5).isEmpty());
        // A playlist track keeps its title through saving, not only its id.
        assertEquals("Song b", data.getListPlaylistObjects().get(0).getListTrackObjects().get(0).getTitle());
    }

    @Test
    public void backPopsDetailScreensOneByOneThenFinishes() {
        MainActivity main = startMain();
        // Two detail screens are stacked without waiting; each Back removes the top one and
        // restores the title beneath it.
        main.goToCategory(new CategoryObject("Jazz"));
        main.goToSearch();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("Jazz", title(main));
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertEquals("Top Chart", title(main));
        assertFalse(main.isFinishing());
        // With no detail screen left, Back finishes the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        assertTrue(main.isFinishing());
    }
}
