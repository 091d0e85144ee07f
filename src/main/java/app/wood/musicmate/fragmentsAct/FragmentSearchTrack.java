/*
 * Searches videos by a typed query. The keyboard's search action or an Enter key calls
 * startSearch, which checks the query and hands a fetch Callable to the inherited loadTracks along
 * with this page's list, no-result text and progress bar. findView must run first, since it sets
 * mainActivity and the views that startSearch uses.
 */
package app.wood.musicmate.fragmentsAct;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import app.wood.musicmate.MainActivity;
import app.wood.musicmate.R;
import app.wood.musicmate.abtractclass.fragment.DBFragment;
import app.wood.musicmate.constants.IVideoMusicConstants;
import app.wood.musicmate.utils.StringUtils;
import app.wood.musicmate.view.DBListView;

import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.utils.YoutubeApiNetUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

/** A query box and the videos that match it. */
public class FragmentSearchTrack extends DBFragment implements IVideoMusicConstants {

    private DBListView listView;
    private TextView noResultText;
    private View progressBar;
    private MainActivity mainActivity;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_search, container, false);
    }

    @Override
    public void findView() {
        mainActivity = (MainActivity) getActivity();
        listView = mRootView.findViewById(R.id.list_songs);
        noResultText = mRootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(mainActivity.mTypefaceNormal);
        progressBar = mRootView.findViewById(R.id.progressBar);
        final EditText searchText = mRootView.findViewById(R.id.edt_search);
        searchText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // && binds tighter than ||, so this matches the search action, or a non-null event
                // whose key is Enter; the null check matters because editor actions can arrive
                // without a KeyEvent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    startSearch(searchText.getText().toString());
                    // Returning true marks the action handled; other actions return false and get
                    // the default handling.
                    return true;
                }
                return false;
            }
        });
    }

    /** An empty query is refused without a request. */
    public void startSearch(final String query) {
        // A null, empty or blank query, such as three spaces, shows a toast and sends nothing.
        if (StringUtils.isEmptyString(query)) {
            mainActivity.showToast(R.string.info_empty_search);
            return;
        }
        loadTracks(listView, noResultText, progressBar, new Callable<ArrayList<YoutubeObject>>() {
            @Override
            public ArrayList<YoutubeObject> call() throws Exception {
                // Trimmed before encoding, so " lo fi " is sent as lo+fi; the last argument is
                // passed as null.
                return YoutubeApiNetUtils.getListTrackObjectsByQuery(URLEncoder.encode(query.trim(), "UTF-8"),
                        API_KEY, MAX_RESULTS, null);
            }
        });
    }

    public void notifyUpdateFavorite(String trackId, boolean isFavorite) {
        notifyFavorite(trackId, isFavorite);
    }
}
