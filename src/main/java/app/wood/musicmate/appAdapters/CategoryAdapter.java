/*
 * Binds genre names to grid cells, recycling cell views, and reports a tap on a cell to an
 * optional OnCategoryListener with that cell's CategoryObject.
 */
package app.wood.musicmate.appAdapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import app.wood.musicmate.R;
import app.wood.musicmate.obj.CategoryObject;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.ArrayList;

/** Genre cells: a square of the column's width with the genre's name over it. */
public class CategoryAdapter extends BaseAdapter {

    private final Context mContext;
    private final ArrayList<CategoryObject> mListCategoryObjects;
    private final Typeface mTypeface;
    private final DisplayImageOptions mOptions;
    /**
     * Pixel width of one grid column; getView sets the image height to it.
     */
    private final int mColumnWidth;
    private OnCategoryListener mListener;

    public CategoryAdapter(Context mContext, ArrayList<CategoryObject> mListCategoryObjects, Typeface mTypeface,
                           DisplayImageOptions mOptions, int mColumnWidth) {
        this.mContext = mContext;
        this.mListCategoryObjects = mListCategoryObjects;
        this.mTypeface = mTypeface;
        this.mOptions = mOptions;
        this.mColumnWidth = mColumnWidth;
    }

    public void setOnCategoryListener(OnCategoryListener mListener) {
        this.mListener = mListener;
    }

    @Override
    public int getCount() {
        return mListCategoryObjects.size();
    }

    @Override
    public CategoryObject getItem(int position) {
        return mListCategoryObjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, since the list has no stable ids.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled cells come back with the previous category's values, so every field and the
        // click listener are set again below.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_category, parent, false);
        }
        final CategoryObject category = getItem(position);
        ImageView imageView = convertView.findViewById(R.id.img_category);
        imageView.getLayoutParams().height = mColumnWidth;
        // The image is set to the options' loading drawable.
        imageView.setImageDrawable(mOptions.getImageOnLoading(mContext.getResources()));
        TextView nameView = convertView.findViewById(R.id.tv_name);
        nameView.setText(category.getName());
        nameView.setTypeface(mTypeface);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps before a listener is set are ignored.
                if (mListener != null) {
                    mListener.onClickItem(category);
                }
            }
        });
        return convertView;
    }

    public interface OnCategoryListener {
        void onClickItem(CategoryObject mCategoryObject);
    }
}
