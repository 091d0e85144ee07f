/*
 * Shows tracks related to the current track in the player window. findView binds the views through
 * the parent PlayerViewWindow and calls startFindRelatedSong, which checks connectivity, clears
 * the earlier results and runs a DBTask. The task's background step fetches up to 15 related
 * tracks for the current track id, and its post step hides the progress bar and passes the result
 * to showTracks. The destroyed flag, set in onDestroy, stops showTracks from touching views after
 * teardown. Tapping a related track hands the whole result list to the window's goToPlayer.
 */
package app.wood.musicmate.fragmentsAct;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.wood.musicmate.R;
import app.wood.musicmate.appAdapters.PlayerTrackAdapter;
import app.wood.musicmate.constants.IVideoMusicConstants;
import app.wood.musicmate.tasks.DBTask;
import app.wood.musicmate.tasks.IDBTaskListener;
import app.wood.musicmate.utils.ApplicationUtils;
import app.wood.musicmate.utils.StringUtils;
import app.wood.musicmate.view.DBListView;
import app.wood.musicmate.youtube.view.PlayerViewWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galvilix.youtubeapi.fragment.DBPageFragment;
import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.utils.YoutubeApiNetUtils;
import com.galvilix.youtubeapi.view.FloatWindowView;

import java.util.ArrayList;

public class DBPageFragmentRecommendation extends DBPageFragment
        implements IVideoMusicConstants {

    public static final String TAG = DBPageFragmentRecommendation.class.getSimpleName();


    private DBListView listView;
    private PlayerTrackAdapter trackAdapter;
    private TextView noResultText;
    private PlayerViewWindow playerWindow;
    private ArrayList<YoutubeObject> tracks;
    /**
     * The most recent fetch task, cancelled when a new fetch starts and in onDestroy.
     */
    private DBTask task;
    /**
     * Set only in onDestroy; checked by showTracks so a late result is dropped.
     */
    private boolean destroyed;


    private ProgressBar progressBar;


    public DBPageFragmentRecommendation(Context mContext, FloatWindowView mFloatView, String mTitle) {
        super(mContext, mFloatView, mTitle);
    }

    @Override
    public View onCreateView(LayoutInflater mInflater) {

        return mInflater.inflate(R.layout.frag_list_video_player_track, null);
    }

    @Override
    public void findView() {

        // The parent view must be a PlayerViewWindow or this cast throws ClassCastException.
        playerWindow = (PlayerViewWindow) getParentView();


        listView = mRootView.findViewById(R.id.list_songs);
        // The two true flags make the image loader pause during scrolling and during flings.
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        listView.setOnScrollListener(pauseOnScrollListener);

        noResultText = mRootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(playerWindow.mTypefaceNormal);

        progressBar = mRootView.findViewById(R.id.progressBar);

        // setup infos
        startFindRelatedSong();

    }

    /** Hàm xử lý danh sách hiển thị các bài hát  **/
    public void startFindRelatedSong() {

        // A null text view means findView has not run yet, in which case the call does nothing.
        if (noResultText != null) {

            if (!ApplicationUtils.isOnline(getContext())) {

                // When offline only the message text changes; the list, progress bar and
                // visibilities keep their current state.
                noResultText.setText(R.string.info_lose_internet);

            } else {
                // The text is set before fetching so that, if the fetch yields nothing, showTracks
                // only has to make it visible.
                noResultText.setText(R.string.title_no_video);
                final YoutubeObject currentTrack = playerWindow.mVideoMng.getCurrentTrackObject();
                // A fetch needs a current track with a non-empty id; otherwise the else branch
                // shows the empty state.
                if (currentTrack != null && !StringUtils.isEmptyString(currentTrack.getId())) {

                    listView.setAdapter(null);
                    // Clears and drops the previous results before the new fetch.
                    if (tracks != null) {
                        tracks.clear();
                        tracks = null;
                    }

                    listView.setVisibility(View.VISIBLE);
                    if (task != null) task.cancel(true);
                    task = new DBTask(
                            new IDBTaskListener() {

                                // Carries the fetched list from the background step to the post
                                // step on the same listener instance.
                                public ArrayList<YoutubeObject> relatedTracks;

                                @Override
                                public void onPreExcute() {

                                    noResultText.setVisibility(View.GONE);
                                    progressBar.setVisibility(View.VISIBLE);
                                }

                                @Override
                                public void onDoInBackground() {
                                    // search
                                    relatedTracks = YoutubeApiNetUtils.getListRelatedTrackObjects(
                                            currentTrack.getId(), "YOUR_YOUTUBE_API_KEY", 15, null);

                                }

                                @Override
                                public void onPostExcute() {

                                    progressBar.setVisibility(View.GONE);
                                    // A null or empty result makes showTracks show the no-result
                                    // text.
                                    showTracks(relatedTracks);

                                }
                            });

                    // Each call cancels the earlier task and replaces it; onDestroy cancels the latest
                    // one.
                    task.execute();
                } else {

                    // No usable current track: shows the no-result message, hides the list and the
                    // spinner.
                    noResultText.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);

                    progressBar.setVisibility(View.GONE);
                }
            }
        }
    }

    private void showTracks(final ArrayList<YoutubeObject> trackList) {

        // Skips all view work once onDestroy has run.
        if (!destroyed) {

            this.tracks = trackList;
            if (trackList != null && trackList.size() > 0) {

                noResultText.setVisibility(View.GONE);

                trackAdapter = new PlayerTrackAdapter(getContext(), trackList,
                        playerWindow.mTypefaceBold, playerWindow.mTypefaceNormal, playerWindow.mTrackOptions);

                listView.setAdapter(trackAdapter);
                trackAdapter.setOnYoutubeTrackListener(
                        new PlayerTrackAdapter.OnYoutubeTrackListener() {
                            @Override
                            public void onListenTrack(YoutubeObject mTrackObject) {
                                if (trackList != null && trackList.size() > 0) {
                                    // Passes the whole related list with the tapped track, so the
                                    // player receives the full result set.
                                    playerWindow.goToPlayer(trackList, mTrackObject);
                                }
                            }

                            @Override
                            public void onShowMenu(View mView, YoutubeObject mTrackObject) {
                                // context menu
                                playerWindow.showPopupMenuInPlayerScreen(mView, mTrackObject, false);

                            }
                        });


            } else {
                noResultText.setVisibility(View.VISIBLE);


            }

        }
    }

    @Override
    public void notifyData() {
        super.notifyData();
        if (trackAdapter != null) {
            trackAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Set before the task is cancelled, so if the post step still runs afterwards, showTracks
        // leaves the views alone.
        destroyed = true;

        if (tracks != null) {
            // Clears and drops the last result list.
            tracks.clear();
            tracks = null;
        }

        try {
            if (task != null) {
                task.cancel(true);
                task = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


}
