/*
 * Binds YoutubeObject items to item_track rows, recycling views. Each bind reads favourite state
 * from TotalDataManager, so notifyDataSetChanged picks up favourite changes. Row and menu taps go
 * to one optional OnYoutubeTrackListener.
 */
package app.wood.musicmate.appAdapters;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.wood.musicmate.R;
import app.wood.musicmate.dataManager.TotalDataManager;

import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.utils.YoutubeUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * Track rows: artwork, title, views, a favourite mark and a menu button. The selected track is
 * highlighted.
 */
public class PlayerTrackAdapter extends BaseAdapter {

    protected final Context mContext;
    /**
     * Held by reference, not copied, so changes the owner makes appear after notifyDataSetChanged.
     */
    private final ArrayList<YoutubeObject> mListTrackObjects;
    private final Typeface mTypefaceBold;
    private final Typeface mTypefaceNormal;
    private final DisplayImageOptions mOptions;
    private OnYoutubeTrackListener mListener;

    public PlayerTrackAdapter(Context mContext, ArrayList<YoutubeObject> mListTrackObjects, Typeface mTypefaceBold,
                              Typeface mTypefaceNormal, DisplayImageOptions mOptions) {
        this.mContext = mContext;
        this.mListTrackObjects = mListTrackObjects;
        this.mTypefaceBold = mTypefaceBold;
        this.mTypefaceNormal = mTypefaceNormal;
        this.mOptions = mOptions;
    }

    public void setOnYoutubeTrackListener(OnYoutubeTrackListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        return mListTrackObjects.size();
    }

    @Override
    public YoutubeObject getItem(int position) {
        return mListTrackObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_track, parent, false);
        }
        final YoutubeObject track = getItem(position);
        // The background is set in both cases because a recycled row may still carry the previous
        // track's highlight.
        convertView.setBackgroundColor(track.isSelected() ? ContextCompat.getColor(mContext, R.color.selected_row) : Color.TRANSPARENT);

        TextView songView = convertView.findViewById(R.id.tv_song);
        songView.setText(track.getTitle());
        songView.setTypeface(mTypefaceBold);
        TextView infoView = convertView.findViewById(R.id.tv_info);
        // The views line fills the format_views string with YoutubeUtils.getViewCount's form of
        // the count.
        infoView.setText(String.format(mContext.getString(R.string.format_views), YoutubeUtils.getViewCount(track.getViewCount())));
        infoView.setTypeface(mTypefaceNormal);
        ImageLoader.getInstance().displayImage(track.getArtwork(), (ImageView) convertView.findViewById(R.id.img_track), mOptions);

        // Returns false until favourites are in memory, because isFavoriteTrack does not read the
        // cache file.
        boolean isFavorite = TotalDataManager.getInstance().isFavoriteTrack(track.getId());
        TextView favoriteView = convertView.findViewById(R.id.img_favorite);
        // The heart is a TextView whose glyph and colour switch between filled in the accent
        // colour and outlined in secondary grey.
        favoriteView.setText(isFavorite ? R.string.icon_heart : R.string.icon_heart_outline);
        favoriteView.setTextColor(ContextCompat.getColor(mContext, isFavorite ? R.color.colorAccent : R.color.black_secondary_text));

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onListenTrack(track);
                }
            }
        });
        // The menu listener receives the button view so the popup can anchor to it.
        convertView.findViewById(R.id.img_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mListener != null) {
                    mListener.onShowMenu(v, track);
                }
            }
        });
        return convertView;
    }

    public interface OnYoutubeTrackListener {
        void onListenTrack(YoutubeObject mTrackObject);

        void onShowMenu(View mView, YoutubeObject mTrackObject);
    }
}
