/*
 * Extends the track rows so that tapping the heart calls onUnFavorite for that row's track, while
 * row and menu taps use the base listener.
 */
package app.wood.musicmate.appAdapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import app.wood.musicmate.R;

import com.galvilix.youtubeapi.object.YoutubeObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/** Favourite rows: the track rows, whose heart un-favourites the track. */
public class FavoriteTrackAdapter extends PlayerTrackAdapter {

    private OnYoutubeFavoriteTrackListener mFavoriteListener;

    public FavoriteTrackAdapter(Context mContext, ArrayList<YoutubeObject> mListTrackObjects, Typeface mTypefaceBold,
                                Typeface mTypefaceNormal, DisplayImageOptions mOptions) {
        super(mContext, mListTrackObjects, mTypefaceBold, mTypefaceNormal, mOptions);
    }

    /**
     * One listener serves both roles: it also becomes the base listener, so row taps, menu taps
     * and heart taps all reach the same object.
     */
    public void setOnYoutubeFavoriteTrackListener(OnYoutubeFavoriteTrackListener mFavoriteListener) {
        this.mFavoriteListener = mFavoriteListener;
        setOnYoutubeTrackListener(mFavoriteListener);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        final YoutubeObject track = getItem(position);
        // Bound on every getView, because a recycled row would otherwise keep the previous track
        // in its click handler.
        view.findViewById(R.id.img_favorite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFavoriteListener != null) {
                    mFavoriteListener.onUnFavorite(track);
                }
            }
        });
        return view;
    }

    public interface OnYoutubeFavoriteTrackListener extends OnYoutubeTrackListener {
        void onUnFavorite(YoutubeObject mTrackObject);
    }
}
