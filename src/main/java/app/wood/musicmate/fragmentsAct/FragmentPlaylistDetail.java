/*
 * Shows the track list of the playlist the activity's manager holds as current, through the
 * inherited showTrackList, and lets the activity refresh it or pass on favorite changes.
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
import app.wood.musicmate.obj.PlaylistObject;
import app.wood.musicmate.view.DBListView;

/** The tracks of the playlist chosen on the home's playlist page. */
public class FragmentPlaylistDetail extends DBFragment {

    private DBListView listView;
    private TextView noResultText;
    private PlaylistObject playlist;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_list_video_player_track, container, false);
    }

    @Override
    public void findView() {
        MainActivity mainActivity = (MainActivity) getActivity();
        // Taken once. Later edits to this playlist's tracks appear on the next notifyData, because
        // getListTrackObjects returns the playlist's own list, but choosing a different playlist
        // needs a new view.
        playlist = mainActivity.mTotalMng.getPlaylistObject();
        listView = mRootView.findViewById(R.id.list_songs);
        noResultText = mRootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(mainActivity.mTypefaceNormal);
        notifyData();
    }

    @Override
    public void notifyData() {
        // Guards calls made before findView.
        if (listView != null) {
            showTrackList(listView, noResultText, playlist.getListTrackObjects());
        }
    }

    public void notifyUpdateFavorite(String trackId, boolean isFavorite) {
        notifyFavorite(trackId, isFavorite);
    }
}
