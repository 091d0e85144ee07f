/*
 * Lists the tracks of the genre the activity's manager currently holds, found by searching the
 * genre's name. The fetch is a Callable handed to the inherited loadTracks, together with the
 * list, the no-result text and the progress bar.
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

import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.utils.YoutubeApiNetUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.Callable;

public class FragmentListTrackOfCategory extends DBFragment implements IVideoMusicConstants {

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_list_video_player_track, container, false);
    }

    @Override
    public void findView() {
        MainActivity mainActivity = (MainActivity) getActivity();
        TextView noResultText = mRootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(mainActivity.mTypefaceNormal);
        // Read once here, so the Callable searches the genre that was chosen when the view was
        // built.
        final String genre = mainActivity.mTotalMng.getCategoryObject().getName();
        loadTracks(mRootView.findViewById(R.id.list_songs), noResultText, mRootView.findViewById(R.id.progressBar),
                new Callable<ArrayList<YoutubeObject>>() {
                    @Override
                    public ArrayList<YoutubeObject> call() throws Exception {
                        // URL-encoding in UTF-8 turns a name such as hip hop into hip+hop; the
                        // checked encoding exception is why call declares Exception.
                        return YoutubeApiNetUtils.getListTrackObjectsByGenre(URLEncoder.encode(genre, "UTF-8"), API_KEY, MAX_RESULTS);
                    }
                });
    }
}
