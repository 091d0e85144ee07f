/*
 * Drives the floating video player: MainActivity starting a play list, FloatVideoService handling
 * action intents, its notification, the window it adds and the player page's JavaScript bridge.
 * command reuses one ServiceController for every call and, after each one, picks the
 * PlayerViewWindow out of the shadow window manager. The other helpers therefore need command to
 * have run first. play fills the VideoDataMng queue, starts the service and reports the page
 * ready. loaded then checks which video id the last JavaScript call loaded.
 */
package app.wood.musicmate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.wood.musicmate.youtube.playerservice.FloatVideoService;
import app.wood.musicmate.youtube.playerservice.VideoFloatIntentReceiver;
import app.wood.musicmate.youtube.view.PlayerViewWindow;

import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.view.DBYoutubeView;
import com.galvilix.youtubeapi.view.DBYoutubeWebAppInterface;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

public class PlaybackTest extends TestSupport {

    /**
     * Created on the first command and reused afterwards, so every action reaches the same service
     * instance.
     */
    private ServiceController<FloatVideoService> service;
    /**
     * The last PlayerViewWindow seen among the added windows; it stays null until a command adds
     * one.
     */
    private PlayerViewWindow window;

    private void command(String action) {
        // Each action is the package name plus a suffix such as ".action.PLAY", the same form the
        // receiver and the notification use.
        Intent intent = new Intent(app, FloatVideoService.class).setAction(app.getPackageName() + action);
        service = service != null ? service : Robolectric.buildService(FloatVideoService.class, intent).create();
        service.withIntent(intent).startCommand(0, 1);
        ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE));
        // A view of another type keeps the current value, so the last PlayerViewWindow found wins.
        windows.getViews().forEach(view -> window = view instanceof PlayerViewWindow ? (PlayerViewWindow) view : window);
    }

    private DBYoutubeView video() {
        // Child 0 of the window is the video view; child 1 holds the pages that pageList reads.
        return (DBYoutubeView) window.getChildAt(0);
    }

    /** What the player page calls. */
    private DBYoutubeWebAppInterface page() {
        return (DBYoutubeWebAppInterface) shadowOf(video()).getJavascriptInterface("PlayerJavaInterface");
    }

    private boolean loaded(String id) {
        // Only a load from time 0 of the given id matches, so a later pause or play call counts as
        // not loaded.
        return shadowOf(video()).getLastLoadedUrl().equals("javascript:loadVideoAtTime(\"" + id + "\", 0);");
    }

    private ListView pageList(int index) {
        // The index is offset by one past the group's first child, so 0 gives the queue page and 1
        // the related page.
        return (ListView) ((ViewGroup) window.getChildAt(1)).getChildAt(index + 1).findViewById(R.id.list_songs);
    }

    private void play(String... ids) {
        queue.setListPlayingTrackObjects(tracks(ids));
        // 1234 views is shown in the queue header as "1,234 views".
        queue.getListPlayingTrackObjects().get(0).setViewCount(1234);
        queue.setCurrentIndex(track(ids[0]));
        command(".action.PLAY");
        // The video is loaded only after the page reports that it is ready.
        page().onPlayerReady();
    }

    @Test
    public void startPlayingListShowsThePlayerThatLoadsTheTrackWhenReady() throws Exception {
        ArrayList<YoutubeObject> list = tracks("a", "b", "c");
        // Plays b out of a, b and c.
        startMain().startPlayingList(list.get(1), list);
        assertEquals(app.getPackageName() + ".action.PLAY", shadowOf(app).getNextStartedService().getAction());
        // The queue keeps all three ids even after the caller's list is cleared.
        list.clear();
        assertEquals(List.of("a", "b", "c"), ids(queue.getListPlayingTrackObjects()));
        command(".action.PLAY");
        // The service runs in the foreground, with the current track's title in its notification.
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Song b", notification.extras.getString(Notification.EXTRA_TITLE));
        // The second notification action sends ACTION_TOGGLE to the receiver rather than straight
        // to the service.
        Intent toggle = shadowOf(notification.actions[1].actionIntent).getSavedIntent();
        assertEquals(VideoFloatIntentReceiver.class.getName(), toggle.getComponent().getClassName());
        assertEquals(app.getPackageName() + ".action.ACTION_TOGGLE", toggle.getAction());
        page().onPlayerReady();
        // The load follows onPlayerReady only after looper time passes, hence the wait.
        waitFor(() -> loaded("b"));
    }

    @Test
    public void offlineNothingStarts() {
        setOnline(false);
        // Offline, only a toast appears and no service start is recorded.
        startMain().startPlayingList(track("a"), tracks("a"));
        assertEquals(app.getString(R.string.info_lose_internet), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void controlsActOnTheQueueAndTheWindowAndStopEndsAll() throws Exception {
        MainActivity main = startMain();
        play("a", "b", "c");
        // Reporting state 0 from the page moves playback from the current track a on to b, which
        // then loads.
        page().setState(0);
        waitFor(() -> loaded("b"));
        // NEXT and PREVIOUS load at once, so no wait is needed.
        command(".action.NEXT");
        assertTrue(loaded("c"));
        command(".action.PREVIOUS");
        assertTrue(loaded("b"));
        // Toggle pauses when the view's state is 1 and plays when it is 2, so each toggle waits
        // for the reported state to reach the view first.
        page().setState(1);
        waitFor(() -> video().getState() == 1);
        command(".action.ACTION_TOGGLE");
        assertEquals("javascript:pauseVideo();", shadowOf(video()).getLastLoadedUrl());
        page().setState(2);
        waitFor(() -> video().getState() == 2);
        command(".action.ACTION_TOGGLE");
        assertEquals("javascript:playVideo();", shadowOf(video()).getLastLoadedUrl());
        // Back on the window leaves full view, and SHOW_FULL brings it back.
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(window.isFull());
        command(".action.ACTION_SHOW_FULL");
        assertTrue(window.isFull());
        // LOCK hides the window and UNLOCK shows it again; the main menu then shows its lock item.
        command(".action.LOCK");
        assertEquals(View.GONE, window.getVisibility());
        command(".action.UNLOCK");
        assertEquals(View.VISIBLE, window.getVisibility());
        waitFor(() -> menuItem(main, R.id.action_lock).isVisible());

        // STOP ends the service, takes it out of the foreground and clears the queue; the main
        // screen then hides the lock item and shows the ads layout again.
        command(".action.STOP");
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertTrue(shadowOf(service.get()).isForegroundStopped());
        assertNull(queue.getListPlayingTrackObjects());
        waitFor(() -> !menuItem(main, R.id.action_lock).isVisible()
                && main.findViewById(R.id.layout_ads).getVisibility() == View.VISIBLE);
    }

    @Test
    public void receiverRelaysButtonsAndAnEmptyQueueStops() {
        VideoFloatIntentReceiver receiver = new VideoFloatIntentReceiver();
        // A player action is forwarded to the service unchanged.
        receiver.onReceive(app, new Intent(app.getPackageName() + ".action.NEXT"));
        assertEquals(app.getPackageName() + ".action.NEXT", shadowOf(app).getNextStartedService().getAction());
        // With nothing queued in this test, a media-button intent is turned into STOP.
        receiver.onReceive(app, new Intent(Intent.ACTION_MEDIA_BUTTON));
        assertEquals(app.getPackageName() + ".action.STOP", shadowOf(app).getNextStartedService().getAction());
    }

    @Test
    public void queuePageShowsTheTrackTogglesFavouriteSharesAndPlays() throws Exception {
        MainActivity main = startMain();
        // Favourites is opened first so that its list is on screen to redraw when the header's
        // favourite is tapped.
        main.goToFavorite();
        play("a", "b");
        ListView list = pageList(0);
        // The queue page has a header row plus one row per track, so two tracks give 3; row 1 is
        // a, marked selected as the current track.
        waitFor(() -> list.getCount() == 3 && list.getChildCount() > 1 && ((YoutubeObject) list.getItemAtPosition(1)).isSelected());
        View header = list.getAdapter().getView(0, null, list);
        assertEquals("Song a", ((TextView) header.findViewById(R.id.tv_song)).getText().toString());
        assertEquals("1,234 views", ((TextView) header.findViewById(R.id.tv_viewcount)).getText().toString());
        // Tapping the top of the header reveals the description.
        header.findViewById(R.id.layout_top).performClick();
        assertEquals("About a", ((TextView) header.findViewById(R.id.tv_description)).getText().toString());

        header.findViewById(R.id.img_favorite).performClick();
        ListView favorites = (ListView) detail(main, "TAG_FRAGMENT_FAVORITE").findViewById(R.id.list_tracks);
        // A favourite set from the player reaches the favourites screen opened earlier.
        waitFor(() -> data.isFavoriteTrack("a") && favorites.getCount() == 1);

        // Sharing opens a chooser and leaves the window out of full view.
        header.findViewById(R.id.img_share).performClick();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(app).getNextStartedActivity().getAction());
        assertFalse(window.isFull());
        // Row 2 is b, and tapping it loads b at once.
        list.getAdapter().getView(2, null, list).performClick();
        assertTrue(loaded("b"));
    }

    @Test
    public void recommendationPageListsRelatedTracksThatPlayFromTheTap() throws Exception {
        // Playing one chart id makes the related page fetch the tracks related to it.
        play("Qm7vLr2XpA1");
        ListView related = pageList(1);
        // The related list has three rows, each with its duration filled in rather than left at 0.
        waitFor(() -> related.getChildCount() == 3);
        assertTrue(((YoutubeObject) related.getItemAtPosition(1)).getDuration() > 0);
        // Tapping row 1 replaces the queue with the three related tracks and loads the tapped one.
        related.getAdapter().getView(1, null, related).performClick();
        assertEquals(List.of("o4Gz7kP_aMc", "bT9_kW4nZe0", "c3Rf-8HhYq2"), ids(queue.getListPlayingTrackObjects()));
        assertTrue(loaded("bT9_kW4nZe0"));
        // Unlike the popup opened with isHideFavorite true, a related row's menu keeps the
        // favourite entry.
        related.getAdapter().getView(0, null, related).findViewById(R.id.img_menu).performClick();
        assertTrue(ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(R.id.action_favorite_track).isVisible());
    }
}
