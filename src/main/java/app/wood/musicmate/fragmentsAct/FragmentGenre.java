/*
 * Shows the music categories in a three-column grid inside the main activity. findView uses the
 * categories already held by the activity's data manager when there are any, and otherwise
 * loadCategories reads the category data in a background DBTask with a spinner showing.
 * showCategories sizes the columns from the screen width, builds a CategoryAdapter and routes item
 * taps to the activity's goToCategory. onDestroy clears the handler's queue and drops the category
 * list.
 */
package app.wood.musicmate.fragmentsAct;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import app.wood.musicmate.MainActivity;
import app.wood.musicmate.R;
import app.wood.musicmate.abtractclass.fragment.DBFragment;
import app.wood.musicmate.appAdapters.CategoryAdapter;
import app.wood.musicmate.constants.IVideoMusicConstants;
import app.wood.musicmate.obj.CategoryObject;
import app.wood.musicmate.tasks.DBTask;
import app.wood.musicmate.tasks.IDBTaskListener;
import app.wood.musicmate.view.CircularProgressBar;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;

public class FragmentGenre extends DBFragment implements IVideoMusicConstants {


    public static final String TAG = FragmentGenre.class.getSimpleName();


    private GridView gridView;
    private CategoryAdapter categoryAdapter;
    private TextView noResultText;
    private ArrayList<CategoryObject> categories;
    private CircularProgressBar progressBar;
    /**
     * Bound to the looper of the thread that creates the fragment; onDestroy clears its queue.
     */
    private Handler handler = new Handler();
    private MainActivity mainActivity;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_grid_categories, container, false);
    }

    @Override
    public void findView() {

        // The host activity must be a MainActivity or this cast throws ClassCastException.
        mainActivity = (MainActivity) getActivity();

        noResultText = mRootView.findViewById(R.id.tv_no_result);
        noResultText.setTypeface(mainActivity.mTypefaceNormal);

        gridView = mRootView.findViewById(R.id.list_tracks);

        PauseOnScrollListener pauseOnScrollListener = new PauseOnScrollListener(ImageLoader.getInstance(), true, true);
        // The two true flags make the image loader pause during scrolling and during flings.
        gridView.setOnScrollListener(pauseOnScrollListener);

        progressBar = mRootView.findViewById(R.id.progressBar1);


        // đọc dữ liệu ở đây
        ArrayList<CategoryObject> listCategoriesObjects =
                mainActivity.mTotalMng.getListCategoriesObjects();
        // An empty list is treated like a missing one and triggers a reload, unlike the favorites
        // screen.
        if (listCategoriesObjects != null && listCategoriesObjects.size() > 0) {
            showCategories(listCategoriesObjects);
        } else {

            loadCategories();
        }

    }


    private void loadCategories() {
        // The task is not kept in a field, so nothing cancels it if the fragment goes away.
        new DBTask(
                new IDBTaskListener() {


                    private ArrayList<CategoryObject> loadedCategories;

                    @Override
                    public void onPreExcute() {
                        noResultText.setVisibility(View.GONE);

                        progressBar.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onDoInBackground() {

                        // Fills the manager's category list, which the next line reads back.
                        mainActivity.mTotalMng.readCategoryData(mainActivity);


                        loadedCategories = mainActivity.mTotalMng.getListCategoriesObjects();
                    }

                    @Override
                    public void onPostExcute() {

                        // The spinner is hidden whether or not categories were found.
                        progressBar.setVisibility(View.GONE);

                        showCategories(loadedCategories);

                    }
                }
        ).execute();


    }

    private void showCategories(final ArrayList<CategoryObject> categoryList) {
        this.categories = categoryList;

        if (categoryList != null && categoryList.size() > 0) {

            noResultText.setVisibility(View.GONE);

            // Takes three margins off the screen width and splits the rest into three columns,
            // with integer division truncating; for example a 1080 px screen and a 16 px margin
            // give (1080 - 48) / 3 = 344 px.
            int columnWidth = (mainActivity.getScreenWidth() -
                    mainActivity.getResources().getDimensionPixelOffset(R.dimen.dialog_margin) * 3) / 3;

            categoryAdapter = new CategoryAdapter(
                    mainActivity, categoryList,
                    mainActivity.mTypefaceNormal, mainActivity.mCatTrackOptions, columnWidth);

            gridView.setAdapter(categoryAdapter);

            categoryAdapter.setOnCategoryListener(new CategoryAdapter.OnCategoryListener() {
                @Override
                public void onClickItem(CategoryObject mCategoryObject) {
                    // Tapping a category opens it in the main activity.
                    mainActivity.goToCategory(mCategoryObject);

                }
            });


        } else {

            // A null or empty list shows only the no-result text; no adapter is attached.
            noResultText.setVisibility(View.VISIBLE);

        }


    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);

        // Clears and drops the category list shown by the grid.
        if (categories != null) {
            categories.clear();
            categories = null;
        }
    }

    @Override
    public void notifyData() {

        // Only redraws the grid; unlike the favorites screen it does not update the no-result
        // text.
        if (categoryAdapter != null) {
            categoryAdapter.notifyDataSetChanged();
        }

    }
}
