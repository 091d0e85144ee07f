/*
 * Fills a plain list view with the manager's playlists, each shown by name through
 * PlaylistObject.toString, and sends a tapped playlist to the activity for its detail screen.
 * notifyData rebuilds the list, and the home screen calls it again whenever playlists change.
 */
package app.wood.musicmate.fragmentsAct;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import app.wood.musicmate.MainActivity;
import app.wood.musicmate.R;
import app.wood.musicmate.abtractclass.fragment.DBFragment;
import app.wood.musicmate.constants.IVideoMusicConstants;
import app.wood.musicmate.obj.PlaylistObject;

import java.util.ArrayList;

/** The home's playlist page: the user's playlists by name; a tap opens one. */
public class FragmentMyPlaylist extends DBFragment implements IVideoMusicConstants {

    private ListView listView;
    private TextView noResultText;
    private MainActivity mainActivity;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_list_video_offline, container, false);
    }

    @Override
    public void findView() {
        mainActivity = (MainActivity) getActivity();
        noResultText = mRootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(mainActivity.mTypefaceNormal);
        noResultText.setText(R.string.title_no_playlist);
        listView = mRootView.findViewById(R.id.list_tracks);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter holds PlaylistObjects, so the item at the tapped position can be
                // cast back to one.
                mainActivity.goToTopPlaylistDetail((PlaylistObject) parent.getItemAtPosition(position), TAG_FRAGMENT_DETAIL_PLAYLIST);
            }
        });
        notifyData();
    }

    @Override
    public void notifyData() {
        // listView is null before findView, so an early call does nothing.
        if (listView != null) {
            // Copied into a new list, so the adapter holds its own list rather than the manager's.
            ArrayList<PlaylistObject> playlists = new ArrayList<PlaylistObject>(mainActivity.mTotalMng.getListPlaylistObjects());
            listView.setAdapter(new ArrayAdapter<PlaylistObject>(mainActivity, android.R.layout.simple_list_item_1, playlists));
            // The no-playlist text shows only when the copy is empty.
            noResultText.setVisibility(playlists.size() == 0 ? View.VISIBLE : View.GONE);
        }
    }
}
