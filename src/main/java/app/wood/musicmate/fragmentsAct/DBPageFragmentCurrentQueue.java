/*
 * Shows the player window's playing queue as a list, topped by a header that describes the current
 * track. findView binds the views through the parent PlayerViewWindow and builds the header, then
 * startSetupInfo reads the playing list from the window's video manager and hands it to
 * showTracks. showTracks installs an adapter and schedules invalidateTrack on a background
 * executor. invalidateTrack marks the row matching the current track and then, on the UI thread,
 * refreshes the header through updateInfoDes and the rows through notifyData. Header taps toggle
 * the favorite, share the track or expand the description, with the expanded flag recording which
 * state the header is in.
 */
package app.wood.musicmate.fragmentsAct;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.wood.musicmate.R;
import app.wood.musicmate.appAdapters.PlayerTrackAdapter;
import app.wood.musicmate.constants.IVideoMusicConstants;
import app.wood.musicmate.dataManager.TotalDataManager;
import app.wood.musicmate.tasks.DBTask;
import app.wood.musicmate.tasks.IDBCallback;
import app.wood.musicmate.utils.StringUtils;
import app.wood.musicmate.view.DBListView;
import app.wood.musicmate.view.MaterialDesignIconView;
import app.wood.musicmate.youtube.view.PlayerViewWindow;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galvilix.youtubeapi.executor.DBExecutorSupplier;
import com.galvilix.youtubeapi.fragment.DBPageFragment;
import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.utils.YoutubeUtils;
import com.galvilix.youtubeapi.view.FloatWindowView;

import java.util.ArrayList;

public class DBPageFragmentCurrentQueue extends DBPageFragment implements View.OnClickListener, IVideoMusicConstants {

    public static final String TAG = DBPageFragmentCurrentQueue.class.getSimpleName();


    private DBListView listView;
    private PlayerTrackAdapter trackAdapter;
    private TextView noResultText;
    /**
     * Cast from the parent view in findView; nearly every method here dereferences it, so findView
     * must run before anything else.
     */
    private PlayerViewWindow playerWindow;
    /**
     * Same list object the adapter was built with, so selection flags set on its items in
     * invalidateTrack show up after notifyData.
     */
    private ArrayList<YoutubeObject> tracks;
    private DBTask task;

    private View headerView;
    private TextView descriptionView;
    private MaterialDesignIconView expandIcon;
    private MaterialDesignIconView favoriteIcon;
    private TextView songView;
    private TextView viewCountView;
    private ProgressBar lyricProgress;
    /**
     * Whether the header is in its expanded state; set on each updateInfoDes call with a track and
     * flipped by taps on layout_top.
     */
    private boolean expanded;
    /**
     * Pixel offset of dialog_margin, used as side padding for the description and as bottom
     * padding only while text is shown.
     */
    private int margin;


    public DBPageFragmentCurrentQueue(Context mContext, FloatWindowView mFloatView, String mTitle) {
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
        // The two true flags make the image loader pause while the list is scrolled and while it
        // is flung, resuming when it settles.
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        listView.setOnScrollListener(pauseOnScrollListener);

        noResultText = mRootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(playerWindow.mTypefaceNormal);

        margin = playerWindow.getResources().getDimensionPixelOffset(R.dimen.dialog_margin);

        // Must run before startSetupInfo: the header views it binds are used by updateInfoDes,
        // which invalidateTrack reaches through showTracks, and on older platform versions
        // ListView requires headers to be added before setAdapter.
        setupHeader();

        // setup infos
        startSetupInfo();

    }

    /** Hàm xử lý danh sách hiển thị các bài hát  **/

    public void startSetupInfo() {

        // A null list leaves the list and the no-result text in their layout defaults.
        ArrayList<YoutubeObject> listYoutubeObjects = playerWindow.mVideoMng.getListPlayingTrackObjects();
        if (listYoutubeObjects != null) {
            showTracks(listYoutubeObjects);
        }

    }

    /**
     * Inflates the header, applies the window's normal typeface to its three text views and routes
     * the favorite, share and top-area taps to onClick, which dispatches by view id.
     */
    private void setupHeader() {

        try {
            headerView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_header_playing, null);


            descriptionView = headerView.findViewById(R.id.tv_description);
            descriptionView.setTypeface(playerWindow.mTypefaceNormal);

            songView = headerView.findViewById(R.id.tv_song);
            songView.setTypeface(playerWindow.mTypefaceNormal);

            viewCountView = headerView.findViewById(R.id.tv_viewcount);
            viewCountView.setTypeface(playerWindow.mTypefaceNormal);

            expandIcon = headerView.findViewById(R.id.img_expand);
            favoriteIcon = headerView.findViewById(R.id.img_favorite);
            lyricProgress = headerView.findViewById(R.id.loading_lyric_progress);

            headerView.findViewById(R.id.img_favorite).setOnClickListener(this);
            headerView.findViewById(R.id.img_share).setOnClickListener(this);
            headerView.findViewById(R.id.layout_top).setOnClickListener(this);

            // The header becomes row zero of the list, ahead of the adapter's track rows.
            listView.addHeaderView(headerView);

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Runs invalidateTrack on a lightweight background executor; invalidateTrack itself posts its
     * view updates back to the UI thread.
     */
    public void invalidateTrackWithThread() {

        DBExecutorSupplier.getInstance().forLightWeightBackgroundTasks()
                .execute(new Runnable() {
                    @Override
                    public void run() {
                        invalidateTrack();
                    }
                });
    }

    public void invalidateTrack() {

        try {
            // A null current track leaves both the header and the list unchanged.
            final YoutubeObject currentTrack = playerWindow.mVideoMng.getCurrentTrackObject();
            if (currentTrack != null) {

                if (tracks != null && tracks.size() > 0) {

                    String currentTrackId = currentTrack.getId();

                    // Ids are compared ignoring case; each matching entry is selected and every
                    // other one cleared, so the adapter can highlight the playing row.
                    for (YoutubeObject object : tracks) {
                        if (object.getId().equalsIgnoreCase(currentTrackId)) {
                            object.setSelected(true);
                        } else {
                            object.setSelected(false);
                        }

                    }
                }

                // Copies the description into the lyric field, so the expandable header text that
                // updateInfoDes shows is the track description.
                currentTrack.setLyric(currentTrack.getDescription());

                // This method runs on the executor thread, so the view updates are posted to the
                // UI thread.
                playerWindow.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Passing false for canExpand collapses the header whenever the track info
                        // is refreshed.
                        updateInfoDes(currentTrack, false, false);
                        notifyData();
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showTracks(ArrayList<YoutubeObject> trackList) {


        // Detaches the previous adapter first, so a null or empty list leaves no stale rows
        // behind.
        listView.setAdapter(null);
        this.tracks = trackList;
        if (trackList != null && trackList.size() > 0) {

            noResultText.setVisibility(View.GONE);

            // The adapter gets the same list reference as tracks, which is what lets
            // invalidateTrack's selection marks reach the rows.
            trackAdapter = new PlayerTrackAdapter(getContext(), trackList,
                    playerWindow.mTypefaceBold, playerWindow.mTypefaceNormal, playerWindow.mTrackOptions);

            listView.setAdapter(trackAdapter);
            trackAdapter.setOnYoutubeTrackListener(
                    new PlayerTrackAdapter.OnYoutubeTrackListener() {
                        @Override
                        public void onListenTrack(YoutubeObject mTrackObject) {

                            // Tapping a row plays that track in the player window.
                            playerWindow.playVideo(mTrackObject, true);
                        }

                        @Override
                        public void onShowMenu(View mView, YoutubeObject mTrackObject) {

                            // context menu
                            playerWindow.showPopupMenuInPlayerScreen(mView, mTrackObject, true);

                        }
                    });

            // Selection marking and the header refresh run after the adapter is attached, so the
            // notifyData they trigger reaches the new adapter.
            invalidateTrackWithThread();
        } else {

            // Null or empty list: only the no-result text is shown, the old adapter having been
            // detached above.
            noResultText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void notifyData() {
        // The base refresh runs first, then the track rows are redrawn if an adapter exists.
        super.notifyData();
        if (trackAdapter != null) {
            trackAdapter.notifyDataSetChanged();
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (task != null) {
                task.cancel(true);
                task = null;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {

        // May be null; the favorite and share branches check for it, and updateInfoDes does
        // nothing with null.
        YoutubeObject mYoutubeObject = playerWindow.mVideoMng.getCurrentTrackObject();

        switch (v.getId()) {
            case R.id.img_favorite:


                toggleFavorite(mYoutubeObject);

                break;
            case R.id.layout_top:

                // Taps on the top area are ignored while the lyric progress bar is showing;
                // otherwise the expanded state is toggled.
                if (lyricProgress.getVisibility() != View.VISIBLE) {
                    updateInfoDes(mYoutubeObject, !expanded, false);
                }
                break;
            case R.id.img_share:
                if (mYoutubeObject != null) {
                    playerWindow.shareFile(mYoutubeObject);
                    // After handing the track to the share action the player window is backed out
                    // of.
                    playerWindow.onBackPress();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Reads the track's current favorite state off the UI thread and asks the window to set the
     * opposite; once the window reports the change through the callback, a favorite broadcast
     * carrying the track id is sent and the header is redrawn on the UI thread.
     */
    private void toggleFavorite(final YoutubeObject trackObject) {

        if (trackObject != null) {

            DBExecutorSupplier.getInstance()
                    .forLightWeightBackgroundTasks()
                    .execute(new Runnable() {
                        @Override
                        public void run() {

                            boolean isFavorite = TotalDataManager.getInstance()
                                    .isFavoriteTrack(trackObject.getId());


                            playerWindow.checkFavorite(trackObject, !isFavorite,


                                    new IDBCallback() {
                                        @Override
                                        public void onAction() {

                                            playerWindow.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {

                                                    playerWindow.sendBroadcastPlayerWithValue(".action.ACTION_FAVORITE",
                                                            trackObject.getId());


                                                    // Passes the current expanded value so changing the
                                                    // favorite does not collapse or expand the header.
                                                    updateInfoDes(trackObject, expanded, false);
                                                }
                                            });

                                        }
                                    });

                        }
                    });


        }

    }


    /**
     * Favorite tracks get the filled heart in the accent color, others the outlined heart in the
     * secondary text color.
     */
    private void updateFavoriteIcon(final YoutubeObject trackObject) {


        boolean isFavorite = playerWindow.mTotalMng.isFavoriteTrack(trackObject.getId());
        favoriteIcon.setText(Html.fromHtml(getContext().getString(isFavorite ? R.string.icon_heart : R.string.icon_heart_outline)));
        favoriteIcon.setTextColor(getContext().getResources().getColor(isFavorite ? R.color.colorAccent : R.color.black_secondary_text));


    }

    /**
     * Redraws the header for a track and stores canExpand in expanded. The description is shown
     * only when not loading, canExpand is true and the lyric is neither empty nor "-1". For
     * example canExpand true with lyric "-1" still draws the collapsed look with the down icon,
     * yet expanded is stored as true, so the next top-area tap passes false.
     */
    public void updateInfoDes(final YoutubeObject mYoutubeObject, boolean canExpand, final boolean isLoadingLyric) {

        if (mYoutubeObject != null) {

            expanded = canExpand;

            updateFavoriteIcon(mYoutubeObject);

            songView.setText(mYoutubeObject.getTitle());

            viewCountView.setText(String.format(getContext().getString(R.string.format_views),
                    YoutubeUtils.getViewCount(mYoutubeObject.getViewCount())));

            lyricProgress.setVisibility(isLoadingLyric ? View.VISIBLE : View.GONE);
            // INVISIBLE rather than GONE keeps the icon's space while the progress bar shows, so
            // the header layout does not shift.
            expandIcon.setVisibility(!isLoadingLyric ? View.VISIBLE : View.INVISIBLE);

            // Collapsed look: no text, no bottom padding and the down icon.
            if (isLoadingLyric || !canExpand) {
                descriptionView.setText("");
                descriptionView.setPadding(margin, 0, margin, 0);
                expandIcon.setText(Html.fromHtml(getContext().getString(R.string.icon_down)));


            } else {

                String lyric = mYoutubeObject.getLyric();

                // A lyric of "-1" is treated the same as an empty one and produces the collapsed
                // look.
                if (StringUtils.isEmptyString(lyric) || lyric.equalsIgnoreCase("-1")) {

                    descriptionView.setText("");
                    descriptionView.setPadding(margin, 0, margin, 0);
                    expandIcon.setText(Html.fromHtml(getContext().getString(R.string.icon_down)));


                } else {
                    descriptionView.setText(lyric);
                    expandIcon.setText(Html.fromHtml(getContext().getString(R.string.icon_up)));
                    // Bottom padding is added only when text is shown, so a collapsed header has
                    // no gap below it.
                    descriptionView.setPadding(margin, 0, margin, margin);

                }
            }
        }

    }


}
