/*
 * Fragment base that splits view creation into onInflateLayout and findView and keeps at most one
 * background DBTask, cancelled on destroy. It builds track lists whose taps and menus go to the
 * host MainActivity. loadTracks runs a fetch through DBTask, and its post step calls showTrackList
 * to swap in a new adapter. notifyData and notifyFavorite redraw the current adapter. The host
 * must be a MainActivity, since showTrackList casts to it.
 */
package app.wood.musicmate.abtractclass.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.wood.musicmate.MainActivity;
import app.wood.musicmate.R;
import app.wood.musicmate.appAdapters.PlayerTrackAdapter;
import app.wood.musicmate.tasks.DBTask;
import app.wood.musicmate.tasks.IDBTaskListener;
import app.wood.musicmate.utils.ApplicationUtils;

import com.galvilix.youtubeapi.object.YoutubeObject;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * Base of the app's fragments, with what the track list pages share.
 */
public abstract class DBFragment extends Fragment {

    /**
     * Root view from onInflateLayout; showAds and hideAds search it for the ad placeholder.
     */
    public View mRootView;
    protected PlayerTrackAdapter mTrackAdapter;
    /**
     * loadTracks cancels the previous task before starting another, so only one fetch is in
     * flight.
     */
    protected DBTask mTask;

    public abstract View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public abstract void findView();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = onInflateLayout(inflater, container, savedInstanceState);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // findView runs after onCreateView, so mRootView is already set when subclasses look up
        // their views.
        findView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelled and dropped so that a fetch started by this fragment does not outlive it.
        if (mTask != null) {
            mTask.cancel(true);
            mTask = null;
        }
    }

    /**
     * Does nothing until a non-empty list has been shown, since the adapter is null before that.
     */
    public void notifyData() {
        if (mTrackAdapter != null) {
            mTrackAdapter.notifyDataSetChanged();
        }
    }

    /** Redraws the rows' favourite marks; it may be called off the UI thread. */
    public void notifyFavorite(String trackId, boolean isFavorite) {
        // getActivity returns null once the fragment is detached, and the redraw is then skipped.
        Activity activity = getActivity();
        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notifyData();
                }
            });
        }
    }

    public void showAds(Activity mActivity) {
        setAdsVisibility(mRootView, View.VISIBLE);
    }

    public void hideAds() {
        setAdsVisibility(mRootView, View.GONE);
    }

    /** Shows or hides the ad placeholder (a blank view; no ad network is part of this build). */
    public static void setAdsVisibility(View mRootView, int visibility) {
        // A missing root, or a root without a layout_ads view, leaves everything unchanged.
        View adView = mRootView == null ? null : mRootView.findViewById(R.id.layout_ads);
        if (adView != null) {
            adView.setVisibility(visibility);
        }
    }

    /**
     * Null or empty tracks show the no-result text and set a null adapter, which clears old rows.
     * Otherwise a new adapter is built with the host's fonts and image options. A tap plays from
     * that track within this list, and the menu button opens the track menu with the favourite
     * item visible.
     */
    protected void showTrackList(ListView listView, TextView noResultText, final ArrayList<YoutubeObject> tracks) {
        final MainActivity mainActivity = (MainActivity) getActivity();
        boolean isEmpty = tracks == null || tracks.size() == 0;
        noResultText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        mTrackAdapter = isEmpty ? null : new PlayerTrackAdapter(mainActivity, tracks,
                mainActivity.mTypefaceBold, mainActivity.mTypefaceNormal, mainActivity.mTrackOptions);
        listView.setAdapter(mTrackAdapter);
        if (mTrackAdapter != null) {
            mTrackAdapter.setOnYoutubeTrackListener(new PlayerTrackAdapter.OnYoutubeTrackListener() {
                @Override
                public void onListenTrack(YoutubeObject mTrackObject) {
                    mainActivity.startPlayingList(mTrackObject, tracks);
                }

                @Override
                public void onShowMenu(View mView, YoutubeObject mTrackObject) {
                    mainActivity.showPopupMenu(mView, mTrackObject, false);
                }
            });
        }
    }

    /**
     * Fetches tracks off the UI thread and shows them. A failed fetch (null) keeps the rows shown;
     * offline, nothing is fetched and the no-result text says so when there are no rows.
     */
    protected void loadTracks(final ListView listView, final TextView noResultText, final View progressBar,
                              final Callable<ArrayList<YoutubeObject>> loader) {
        // Offline, the message replaces the no-result text only when no rows are shown; existing
        // rows stay on screen.
        if (!ApplicationUtils.isOnline(getActivity())) {
            if (mTrackAdapter == null) {
                noResultText.setText(R.string.info_lose_internet);
                noResultText.setVisibility(View.VISIBLE);
            }
            return;
        }
        // Cancelling the previous task means only the latest request lands its result.
        if (mTask != null) {
            mTask.cancel(true);
        }
        mTask = new DBTask(new IDBTaskListener() {

            private ArrayList<YoutubeObject> tracks;

            @Override
            public void onPreExcute() {
                noResultText.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onDoInBackground() {
                try {
                    tracks = loader.call();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onPostExcute() {
                progressBar.setVisibility(View.GONE);
                // Skipped when the fragment is detached. A returned list is shown, and an empty
                // one shows the no-video text. A null result with rows on screen keeps those rows.
                // A null result with no rows goes through showTrackList(null) and shows the
                // no-video text.
                if (getActivity() != null && (tracks != null || mTrackAdapter == null)) {
                    noResultText.setText(R.string.title_no_video);
                    showTrackList(listView, noResultText, tracks);
                }
            }
        });
        mTask.execute();
    }
}
