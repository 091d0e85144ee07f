/*
 * Lists the user's favorite tracks inside the main activity. findView takes the favorites already
 * held by the activity's data manager; if none are loaded, loadFavorites reads the cache in a
 * background DBTask and then shows the result. showFavorites builds a FavoriteTrackAdapter whose
 * listener plays a track, opens its menu or removes it from favorites. updateEmptyView derives the
 * no-result text from the tracks field and runs after each show, on resume and on every
 * notifyData.
 */
package app.wood.musicmate.fragmentsAct;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.wood.musicmate.MainActivity;
import app.wood.musicmate.R;
import app.wood.musicmate.abtractclass.fragment.DBFragment;
import app.wood.musicmate.appAdapters.FavoriteTrackAdapter;
import app.wood.musicmate.constants.IVideoMusicConstants;
import app.wood.musicmate.tasks.DBTask;
import app.wood.musicmate.tasks.IDBCallback;
import app.wood.musicmate.tasks.IDBTaskListener;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;
import com.galvilix.youtubeapi.object.YoutubeObject;

import java.util.ArrayList;

public class FragmentFavorite extends DBFragment implements IVideoMusicConstants {

    public static final String TAG = FragmentFavorite.class.getSimpleName();

    private ListView listView;
    private FavoriteTrackAdapter trackAdapter;
    private TextView noResultText;


    private MainActivity mainActivity;
    /**
     * List shown by the adapter; updateEmptyView reads it to decide whether the list counts as
     * empty.
     */
    private ArrayList<YoutubeObject> tracks;


    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_list_video_offline, container, false);
    }

    @Override
    public void findView() {


        // The host activity must be a MainActivity or this cast throws ClassCastException.
        mainActivity = (MainActivity) getActivity();
        // find
        noResultText = mRootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(mainActivity.mTypefaceNormal);
        listView = mRootView.findViewById(R.id.list_tracks);
        // The two true flags make the image loader pause during scrolling and during flings.
        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        listView.setOnScrollListener(pauseOnScrollListener);


        // Null means the favorites have not been read yet; an empty list is shown directly and
        // gets the no-result text.
        ArrayList<YoutubeObject> listFavoriteTrackObjects = mainActivity.mTotalMng.getListTracks(TYPE_FAVORITE);
        if (listFavoriteTrackObjects != null) {
            showFavorites(listFavoriteTrackObjects);
        } else {


            loadFavorites();
        }

    }

    private void loadFavorites() {

        // The task is not kept in a field, so nothing cancels it if the fragment goes away.
        new DBTask(
                new IDBTaskListener() {


                    private ArrayList<YoutubeObject> loadedTracks;

                    @Override
                    public void onPreExcute() {
                        noResultText.setVisibility(View.GONE);


                    }

                    @Override
                    public void onDoInBackground() {

                        // Fills the manager's favorite list from the cache, which getListTracks
                        // then returns.
                        mainActivity.mTotalMng.readCached(mainActivity, TYPE_FAVORITE);

                        loadedTracks =mainActivity.mTotalMng.getListTracks(TYPE_FAVORITE);

                    }

                    @Override
                    public void onPostExcute() {


                        showFavorites(loadedTracks);

                    }
                }
        ).execute();

    }


    private void showFavorites(final ArrayList<YoutubeObject> trackList) {

        this.tracks = trackList;
        // A null list creates no adapter; updateEmptyView below then shows the no-result text.
        if (trackList != null) {

            trackAdapter = new FavoriteTrackAdapter(
                    mainActivity, trackList,
                    mainActivity.mTypefaceBold, mainActivity.mTypefaceNormal, mainActivity.mTrackOptions);
            listView.setAdapter(trackAdapter);
            trackAdapter.setOnYoutubeFavoriteTrackListener(
                    new FavoriteTrackAdapter.OnYoutubeFavoriteTrackListener() {
                        @Override
                        public void onListenTrack(YoutubeObject mTrackObject) {

                            // Passes the whole favorite list with the tapped track, so playback
                            // can continue through the favorites.
                            mainActivity.startPlayingList(mTrackObject, trackList);

                        }

                        @Override
                        public void onShowMenu(View mView, YoutubeObject mTrackObject) {
                            // context menu
                            mainActivity.showPopupMenu(mView, mTrackObject,true);

                        }

                        @Override
                        public void onUnFavorite(final YoutubeObject mTrackObject) {

                            // Removes the favorite by track id; the callback then refreshes this
                            // list and tells the activity which id changed.
                            mainActivity.mTotalMng.removeFavoriteObject(mainActivity,
                                    mTrackObject.getId(), new IDBCallback() {
                                        @Override
                                        public void onAction() {


                                            // notifyData touches views, so it is posted to the UI
                                            // thread, while updateFavorite is called directly on
                                            // whichever thread runs the callback.
                                            mainActivity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    notifyData();
                                                }
                                            });

                                            // update
                                            mainActivity.updateFavorite(mTrackObject.getId());


                                        }
                                    });

                        }
                    });

        }

        // Runs even for a null list, so the empty message reflects the new state.
        updateEmptyView();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Re-evaluates the empty message each time the fragment resumes.
        updateEmptyView();
    }

    /**
     * Shows the no-result text when tracks is null or has no items, hides it otherwise; does
     * nothing before findView has bound the view.
     */
    private void updateEmptyView() {
        if (noResultText != null) {
            boolean isEmpty = true;

            if (tracks != null && tracks.size() > 0) {
                isEmpty = false;
            }

            noResultText.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        }
    }


    @Override
    public void notifyData() {

        if (trackAdapter != null) {
            trackAdapter.notifyDataSetChanged();
        }

        // Re-checks emptiness after every refresh.
        updateEmptyView();
    }

}
