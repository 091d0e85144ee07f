/*
 * Hosts the home screen's four pages in a ViewPager and passes events from the activity on to
 * those pages. findView builds the pager, its adapter and a page listener; the adapter creates
 * each page by position and labels it from TITLES. The notify methods walk the child fragment
 * manager's fragments. Favorite changes go to every DBFragment among them, playlist changes go to
 * the playlist page, and a regained connection goes to the top chart page. refreshTitle keeps the
 * action bar title in step with the selected page.
 */
package app.wood.musicmate.fragmentsAct;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.wood.musicmate.MainActivity;
import app.wood.musicmate.R;
import app.wood.musicmate.abtractclass.fragment.DBFragment;

/**
 * The home screen: tabbed pages of the top chart, search (index 1), genres and the playlists. All
 * four are kept alive, so the child fragment manager holds them in that order.
 */
public class FragmentHome extends DBFragment {

    public static final String TAG = FragmentHome.class.getSimpleName();
    /**
     * Order matches the adapter's positions 0 to 3, and the array's length sets both the page
     * count and the offscreen limit.
     */
    private static final int[] TITLES = {R.string.title_top_chart, R.string.title_search_music, R.string.title_genre,
            R.string.title_playlist};

    private ViewPager viewPager;

    @Override
    public View onInflateLayout(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.frag_home, container, false);
    }

    @Override
    public void findView() {
        viewPager = mRootView.findViewById(R.id.pager);
        // Length minus one: with four titles the limit is 3, the number of pages beside the
        // current one.
        viewPager.setOffscreenPageLimit(TITLES.length - 1);
        viewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return new FragmentTopChart();
                    case 1:
                        return new FragmentSearchTrack();
                    case 2:
                        return new FragmentGenre();
                    // Position 3, and any other position, gives the playlist page.
                    default:
                        return new FragmentMyPlaylist();
                }
            }

            @Override
            public int getCount() {
                return TITLES.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(TITLES[position]);
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                refreshTitle();
            }
        });
    }

    public void refreshTitle() {
        // Null until findView has run, and the hosting activity must be a MainActivity.
        if (viewPager != null) {
            ((MainActivity) getActivity()).setActionBarTitle(TITLES[viewPager.getCurrentItem()]);
        }
    }

    /** Back online, the top chart fetches again. */
    public void onNetworkState(boolean isNetworkOn) {
        for (Fragment page : getChildFragmentManager().getFragments()) {
            // Nothing happens when the network went off, and pages other than the top chart are
            // skipped.
            if (isNetworkOn && page instanceof FragmentTopChart) {
                ((FragmentTopChart) page).startLoadData();
            }
        }
    }

    @Override
    public void notifyFavorite(String trackId, boolean isFavorite) {
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof DBFragment) {
                ((DBFragment) page).notifyFavorite(trackId, isFavorite);
            }
        }
    }

    public void notifyPlaylist() {
        for (Fragment page : getChildFragmentManager().getFragments()) {
            if (page instanceof FragmentMyPlaylist) {
                ((FragmentMyPlaylist) page).notifyData();
            }
        }
    }
}
