/*
 * Shows the top chart. findView puts the cached TYPE_TOP_CHART list on screen when it has tracks,
 * then always starts a fetch through the inherited loadTracks. startLoadData is public so the home
 * screen can run it again when the network returns.
 */
package app.wood.musicmate.fragmentsAct;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.wood.musicmate.MainActivity;
import app.wood.musicmate.R;
import app.wood.musicmate.abtractclass.fragment.DBFragment;
import app.wood.musicmate.constants.IVideoMusicConstants;
import app.wood.musicmate.view.DBListView;

import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.utils.YoutubeApiNetUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

/**
 * The home's top chart page: the cached chart (list 5) at once, then a fresh one for the stored
 * country, which is saved as list 5.
 */
public class FragmentTopChart extends DBFragment implements IVideoMusicConstants {

    private DBListView listView;
    private TextView noResultText;
    private View progressBar;
    private MainActivity mainActivity;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_list_video_player_track, container, false);
    }

    @Override
    public void findView() {
        mainActivity = (MainActivity) getActivity();
        listView = mRootView.findViewById(R.id.list_songs);
        noResultText = mRootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(mainActivity.mTypefaceNormal);
        progressBar = mRootView.findViewById(R.id.progressBar);

        ArrayList<YoutubeObject> cachedTracks = mainActivity.mTotalMng.getListTracks(TYPE_TOP_CHART);
        // A null or empty cache leaves the list as it is until the fetch result arrives.
        if (cachedTracks != null && cachedTracks.size() > 0) {
            showTrackList(listView, noResultText, cachedTracks);
        }
        startLoadData();
    }

    public void startLoadData() {
        loadTracks(listView, noResultText, progressBar, new Callable<ArrayList<YoutubeObject>>() {
            @Override
            public ArrayList<YoutubeObject> call() {
                // The country code is read when the Callable runs, not when it is created.
                ArrayList<YoutubeObject> tracks = YoutubeApiNetUtils.getExploreDatas(API_KEY,
                        mainActivity.mTotalMng.getCountryCode(), MAX_RESULTS);
                // Only a non-empty result replaces the cache, so a null or empty answer never
                // wipes the last stored chart.
                if (tracks != null && tracks.size() > 0) {
                    mainActivity.mTotalMng.setListTracks(mainActivity, TYPE_TOP_CHART, tracks);
                }
                // Returned even when null or empty, leaving that case to loadTracks.
                return tracks;
            }
        });
    }
}
