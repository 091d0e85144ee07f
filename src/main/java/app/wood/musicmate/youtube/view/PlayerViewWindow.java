/*
 * A floating player window that plays the current track of the shared VideoDataMng queue and shows
 * a queue page and a recommendation page. Playback starts in the YouTube view's init callback, and
 * each finished video advances the queue by one. Each track change goes through playCurrentTrack,
 * which loads the video, refreshes the queue page, optionally looks up related songs, and updates
 * the service notification. Favorite changes are posted to the main thread. Stop requests go back
 * to FloatVideoService as intents.
 */
package app.wood.musicmate.youtube.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import app.wood.musicmate.DBFragmentActivity;
import app.wood.musicmate.R;
import app.wood.musicmate.dataManager.TotalDataManager;
import app.wood.musicmate.fragmentsAct.DBPageFragmentCurrentQueue;
import app.wood.musicmate.fragmentsAct.DBPageFragmentRecommendation;
import app.wood.musicmate.tasks.IDBCallback;
import app.wood.musicmate.youtube.playerservice.FloatVideoService;
import app.wood.musicmate.youtube.playerservice.IVideoFloatConstant;

import com.galvilix.youtubeapi.constants.IDBYoutubeConstants;
import com.galvilix.youtubeapi.manager.VideoDataMng;
import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.view.DBYoutubeView;
import com.galvilix.youtubeapi.view.FloatWindowView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/**
 * The floating player of FloatVideoService, with the queue and related pages.
 */
public class PlayerViewWindow extends FloatWindowView implements IVideoFloatConstant, IDBYoutubeConstants {

    public Typeface mTypefaceNormal = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
    public Typeface mTypefaceBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    public DisplayImageOptions mTrackOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_rect_music_default)
            .cacheInMemory(true).cacheOnDisk(true).build();
    /**
     * Both managers are process-wide singletons, so the queue and current index are shared with
     * any other code that uses them.
     */
    public VideoDataMng mVideoMng = VideoDataMng.getInstance();
    public TotalDataManager mTotalMng = TotalDataManager.getInstance();

    /**
     * Bound to the main looper, so posted runnables run on the UI thread whatever thread posts
     * them.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final DBPageFragmentCurrentQueue mQueuePage;
    private final DBPageFragmentRecommendation mRecommendationPage;

    public PlayerViewWindow(Context context) {
        super(context);
        // The image loader is initialised before the pages are built, because setUpPages below
        // creates their views immediately.
        mTotalMng.initImageLoader(context);
        mQueuePage = new DBPageFragmentCurrentQueue(context, this, context.getString(R.string.title_queue));
        mRecommendationPage = new DBPageFragmentRecommendation(context, this, context.getString(R.string.title_recommendation));
        setUpPages(mQueuePage, mRecommendationPage);
        mYoutubeView.setOnInitYoutubeListener(new DBYoutubeView.OnInitYoutubeListener() {
            @Override
            public void onInitSuccess() {
                // On the first ready player, whatever track the queue already points at starts
                // from 0; with no current track (index -1 or no list) nothing plays.
                YoutubeObject track = mVideoMng.getCurrentTrackObject();
                if (track != null) {
                    mYoutubeView.loadVideoAtTime(track.getId(), 0);
                }
            }

            @Override
            public void onInitError() {
                // If the player cannot initialise, the service is asked to stop through the same
                // intent path its other actions use.
                sendServiceAction(ACTION_STOP);
            }
        });
        mYoutubeView.setOnYoutubeStateListener(new DBYoutubeView.OnYoutubeStateListener() {
            @Override
            public void onUpdateState(int state) {
                // A finished video advances to the next track; at the end of the queue moveTrack
                // returns null and playback simply stops.
                if (state == STATE_DONE) {
                    moveTrack(1);
                }
            }
        });
    }

    /**
     * Every track change funnels through here; with no current track, none of the view, page or
     * notification updates run.
     */
    public void playCurrentTrack(boolean isUpdateRelated) {
        YoutubeObject track = mVideoMng.getCurrentTrackObject();
        if (track != null) {
            mYoutubeView.loadVideoAtTime(track.getId(), 0);
            mQueuePage.startSetupInfo();
            if (isUpdateRelated) {
                mRecommendationPage.startFindRelatedSong();
            }
            // The notification is only updated when the window was created with the service as its
            // context; otherwise that step is skipped.
            if (getContext() instanceof FloatVideoService) {
                ((FloatVideoService) getContext()).updateNotification();
            }
        }
    }

    /**
     * The track is located by id (compared ignoring case), so a different object with the same id
     * works; an id not in the queue changes nothing and plays nothing.
     */
    public void playVideo(YoutubeObject mTrackObject, boolean isUpdateRelated) {
        if (mVideoMng.setCurrentIndex(mTrackObject)) {
            playCurrentTrack(isUpdateRelated);
        }
    }

    /**
     * For example, with current index 2 in a 3-track queue, offset 1 gives 3, which is out of
     * range, so nothing changes; offset -1 plays index 1.
     */
    public void moveTrack(int offset) {
        if (mVideoMng.moveTrack(offset) != null) {
            playCurrentTrack(true);
        }
    }

    public void goToPlayer(ArrayList<YoutubeObject> listTrackObjects, YoutubeObject mTrackObject) {
        // The queue gets its own ArrayList, so later changes to the caller's list do not alter it;
        // setting it resets the current index to -1. Related songs are not refreshed for this
        // start.
        mVideoMng.setListPlayingTrackObjects(new ArrayList<YoutubeObject>(listTrackObjects));
        playVideo(mTrackObject, false);
    }

    /**
     * Any state other than STATE_PLAY (paused, done, buffering and so on) leads to playVideo.
     */
    public void togglePlay() {
        if (mYoutubeView.getState() == STATE_PLAY) {
            mYoutubeView.pauseVideo();
        } else {
            mYoutubeView.playVideo();
        }
    }

    /**
     * The player is released before the window is removed; removeFromWindow also destroys every
     * page's view.
     */
    public void release() {
        mYoutubeView.releasePlayer();
        removeFromWindow();
    }

    /**
     * Always posts, even when already on the UI thread, so the runnable runs after the current
     * call returns, never inline.
     */
    public void runOnUiThread(Runnable mRunnable) {
        mHandler.post(mRunnable);
    }

    public void checkFavorite(final YoutubeObject mTrackObject, final boolean isFavorite, final IDBCallback mCallback) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isFavorite) {
                    mTotalMng.addFavoriteObject(getContext(), mTrackObject, mCallback);
                } else {
                    // Removal is by id only, while adding passes the whole object.
                    mTotalMng.removeFavoriteObject(getContext(), mTrackObject.getId(), mCallback);
                }
            }
        });
    }

    public void sendBroadcastPlayerWithValue(String action, String value) {
        DBFragmentActivity.sendBroadcastWithValue(getContext(), action, value);
    }

    public void shareFile(YoutubeObject mTrackObject) {
        DBFragmentActivity.shareTrack(getContext(), mTrackObject);
    }

    public void showPopupMenuInPlayerScreen(View mView, final YoutubeObject mTrackObject, boolean isHideFavorite) {
        DBFragmentActivity.showTrackMenu(getContext(), mView, mTrackObject, isHideFavorite, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // "Play now" jumps to the track and refreshes related songs; every other menu item
                // only refreshes the queue page, whatever it changed.
                if (item.getItemId() == R.id.action_play_now) {
                    playVideo(mTrackObject, true);
                } else {
                    mQueuePage.startSetupInfo();
                }
                return true;
            }
        });
    }

    /**
     * Builds the action as package name plus suffix, for example "<package>.action.STOP", and
     * delivers it with startService to FloatVideoService.
     */
    private void sendServiceAction(String action) {
        Intent intent = new Intent(getContext(), FloatVideoService.class);
        intent.setAction(getContext().getPackageName() + action);
        getContext().startService(intent);
    }
}
