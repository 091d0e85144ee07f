/*
 * Main screen that hosts a FragmentHome from the layout and a stack of tagged fragments pushed
 * into R.id.container: category tracks, favorites, search and playlist detail. onCreate builds the
 * image-loader options for track thumbnails, registers the video receiver, and also registers the
 * network receiver when offline. Play, stop and lock requests reach FloatVideoService as intent
 * actions. Each navigation method sets the action bar title, stores the chosen object in mTotalMng
 * and pushes a tagged fragment. Back pops the stack and rebuilds the title from the tag now on
 * top. Showing ads hides the lock menu item and hiding ads shows it; favorite and playlist changes
 * go to whichever tagged fragments exist.
 */
package app.wood.musicmate;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import app.wood.musicmate.abtractclass.fragment.DBFragment;
import app.wood.musicmate.fragmentsAct.FragmentFavorite;
import app.wood.musicmate.fragmentsAct.FragmentHome;
import app.wood.musicmate.fragmentsAct.FragmentListTrackOfCategory;
import app.wood.musicmate.fragmentsAct.FragmentPlaylistDetail;
import app.wood.musicmate.fragmentsAct.FragmentSearchTrack;
import app.wood.musicmate.obj.CategoryObject;
import app.wood.musicmate.obj.PlaylistObject;
import app.wood.musicmate.settings.SettingManager;
import app.wood.musicmate.tasks.IDBCallback;
import app.wood.musicmate.utils.ApplicationUtils;
import app.wood.musicmate.utils.DBListExcuteAction;
import app.wood.musicmate.utils.DBLog;
import app.wood.musicmate.utils.DirectionUtils;
import app.wood.musicmate.utils.ShareActionUtils;
import app.wood.musicmate.utils.StringUtils;
import app.wood.musicmate.youtube.playerservice.FloatVideoService;
import app.wood.musicmate.youtube.playerservice.IVideoFloatConstant;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.galvilix.youtubeapi.object.YoutubeObject;

import java.util.ArrayList;

public class MainActivity extends DBFragmentActivity implements DBFragmentActivity.INetworkListener, IVideoFloatConstant {
    public static final String TAG = MainActivity.class.getSimpleName();
    /**
     * Found by id in the layout rather than pushed by tag; it gets the ad, network, title,
     * favorite and playlist notifications.
     */
    private FragmentHome homeFragment;
    /**
     * Kept from onCreateOptionsMenu so showHideLockIcon can reach the lock item; while null, that
     * method does nothing.
     */
    private Menu optionsMenu;

    /**
     * The three option sets differ only in their placeholder drawable; each waits 300 ms, caches
     * in memory and on disk, and honours EXIF orientation.
     */
    public DisplayImageOptions mTrackOptions, mImgFavTrackOptions, mCatTrackOptions;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupActionBar();

        mTrackOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).delayBeforeLoading(300).showImageOnLoading(R.drawable.ic_rect_music_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        mImgFavTrackOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).delayBeforeLoading(300).showImageOnLoading(R.drawable.ic_header_favorite).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
        mCatTrackOptions = new DisplayImageOptions.Builder().resetViewBeforeLoading(false).delayBeforeLoading(300).showImageOnLoading(R.drawable.ic_music_square_default).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();

        homeFragment = (FragmentHome) getSupportFragmentManager().findFragmentById(R.id.fragment_home);

        createArrayFragment();

        setIsAllowPressMoreToExit(true);
        registerVideoBroadcastReceiver();

        // The network receiver is registered only when the app starts offline, so onNetworkState
        // follows connectivity changes from that state.
        if (!ApplicationUtils.isOnline(this)) {
            registerNetworkBroadcastReceiver(this);
        }
        showApprate();
    }

    private void setupActionBar() {
        setUpCustomizeActionBar();
        setActionBarTitle(R.string.title_top_chart);
    }

    @Override
    public void showAds() {
        // The lock item is hidden whenever ads are shown, and shown again by hideAds.
        showHideLockIcon(false);
        try {
            ArrayList<YoutubeObject> listTrackObjects = mVideoMng.getListPlayingTrackObjects();
            // Home ads appear only when nothing is in the playing list, but every pushed
            // DBFragment gets showAds whatever the list holds.
            if (listTrackObjects == null || listTrackObjects.size() == 0) {
                if (homeFragment != null) homeFragment.showAds(this);
            }

            if (mListFragments != null && mListFragments.size() > 0) {
                for (Fragment mFragment : mListFragments) {
                    if (mFragment instanceof DBFragment) {
                        ((DBFragment) mFragment).showAds(this);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideAds() {
        showHideLockIcon(true);
        try {
            if (homeFragment != null) homeFragment.hideAds();
            if (mListFragments != null && mListFragments.size() > 0) {
                for (Fragment mFragment : mListFragments) {
                    if (mFragment instanceof DBFragment) {
                        ((DBFragment) mFragment).hideAds();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check service running
     *
     * @param serviceClass
     * @return
     */
    private boolean isServiceRunning(Class<?> serviceClass) {
        // Compares the class name with every running service the system reports; Integer.MAX_VALUE
        // asks for the whole list.
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public void startPlayingList(YoutubeObject mTrackObject, ArrayList<YoutubeObject> listTrackObjects) {
        // Offline, the request ends with a toast and the service is not touched.
        if (!ApplicationUtils.isOnline(this)) {
            showToast(R.string.info_lose_internet);
            return;
        }
        try {
            if (listTrackObjects != null && listTrackObjects.size() > 0) {

                YoutubeObject mYoutubeObject = mVideoMng.getCurrentTrackObject();
                // Choosing the track that is already current, compared by id ignoring case, does
                // nothing, so playback does not restart.
                if (mYoutubeObject != null && mYoutubeObject.getId().equalsIgnoreCase(mTrackObject.getId())) return;

                hideAds();

                // A shallow clone: later changes to the caller's list do not change the playing
                // list, but both share the same YoutubeObject items.
                mVideoMng.setListPlayingTrackObjects((ArrayList<YoutubeObject>) listTrackObjects.clone());
                // The current index is set before PLAY so the service starts from the chosen
                // track.
                mVideoMng.setCurrentIndex(mTrackObject);
                startMusicService(".action.PLAY");

            }
        } catch (Exception e) {
            // Any failure while setting up the list stops the service rather than leaving it half
            // set up.
            e.printStackTrace();
            startMusicService(".action.STOP");
        }

    }

    /**
     * The playlist is stored in mTotalMng before the push; when the tag is
     * "TAG_FRAGMENT_DETAIL_PLAYLIST" or "TAG_FRAGMENT_SELECT_TRACK", updateTitleForBackStack later
     * reads the name back from there.
     */
    public void goToTopPlaylistDetail(PlaylistObject mPlaylistObject, String fragmentTag) {
        setActionBarTitle(mPlaylistObject.getName());
        lockMenuAndShowBackButton(true);
        mTotalMng.setPlaylistObject(mPlaylistObject);
        Bundle mbundle = new Bundle();
        goToFragment(fragmentTag, R.id.container, FragmentPlaylistDetail.class.getName(), R.id.fragment_home, mbundle);
    }

    public void goToSearch() {
        setActionBarTitle(R.string.title_search_music);
        Bundle mbundle = new Bundle();
        goToFragment("TAG_FRAGMENT_SEARCH", R.id.container, FragmentSearchTrack.class.getName(), R.id.fragment_home, mbundle);
        lockMenuAndShowBackButton(true);
    }

    public void goToLockScreen() {
        // The lock screen slides up from the bottom; its unlock opens ActSpl again.
        DirectionUtils.changeActivity(this, R.anim.slide_in_from_bottom, R.anim.slide_out_to_top, true, new Intent(MainActivity.this, BatterySaver.class));
    }

    public void goToCategory(CategoryObject mCategoryObject) {
        setActionBarTitle(mCategoryObject.getName());
        // updateTitleForBackStack reads this object back to restore the category name after a pop.
        mTotalMng.setCategoryObject(mCategoryObject);
        Bundle mbundle = new Bundle();
        goToFragment("TAG_FRAGMENT_LIST_TRACK_OF_CAT", R.id.container, FragmentListTrackOfCategory.class.getName(), R.id.fragment_home, mbundle);
        lockMenuAndShowBackButton(true);
    }

    public void goToFavorite() {
        setActionBarTitle(R.string.title_favorite);
        Bundle mbundle = new Bundle();
        goToFragment("TAG_FRAGMENT_FAVORITE", R.id.container, FragmentFavorite.class.getName(), R.id.fragment_home, mbundle);
        lockMenuAndShowBackButton(true);
    }

    @Override
    public void onDestroyData() {
        // Adds the manager's own teardown to the base cleanup; both ActSpl's quit path and the
        // back key's exit path call this.
        super.onDestroyData();
        mTotalMng.onDestroy();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mTrackOptions = null;
        mImgFavTrackOptions = null;
    }

    // =============== check network =========

    @Override
    public void onNetworkState(boolean isNetworkOn) {
        // Coming online sets up the ad layout, and going offline stops playback; the home fragment
        // is told in both cases.
        if (isNetworkOn) {
            setUpLayoutAdmob();
        } else {
            startMusicService(".action.STOP");
        }

        if (homeFragment != null) {
            homeFragment.onNetworkState(isNetworkOn);
        }

    }

    // ===================== end of check network
    // =====================
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back first tries to pop a fragment. When nothing is left, the app exits. Shared data
            // is destroyed only when the playing list is empty; a non-empty list is kept, and
            // ActSpl then skips its splash on the next launch.
            boolean isBackPressed = onCheckBack();
            if (!isBackPressed) {
                if (mVideoMng == null || mVideoMng.getListPlayingTrackObjects() == null || mVideoMng.getListPlayingTrackObjects().size() == 0) {
                    onDestroyData();
                }
                SettingManager.setOnline(this, false);
                finish();
            }
            // The back key is always consumed here, whether a fragment was popped or the activity
            // finished.
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Returns true only when a fragment was popped; the action bar's up button shares this path.
     */
    public boolean onCheckBack() {
        if (backStack(null)) {
            updateTitleForBackStack();
            return true;
        }

        return false;
    }

    /**
     * With no pushed fragments left, it hides the back button and lets home refresh its title.
     * Otherwise the title is rebuilt from the tag now on top: category tags use the stored
     * category, playlist tags use the stored playlist, favorites use its string, and any other
     * tag, such as search, leaves the title as it was.
     */
    private void updateTitleForBackStack() {
        if (mListFragments != null) {
            if (mListFragments.size() == 0) {
                lockMenuAndShowBackButton(false);
                if (homeFragment != null) homeFragment.refreshTitle();
            } else {
                String tag = getParentTag();
                Log.d("MAINLOG", "TAG: " + tag);
                if (!StringUtils.isEmptyString(tag)) {
                    if (tag.equalsIgnoreCase("TAG_FRAGMENT_LIST_TRACK_OF_CAT")) {
                        CategoryObject mCategoryObject = mTotalMng.getCategoryObject();
                        if (mCategoryObject != null) setActionBarTitle(mCategoryObject.getName());
                    } else if (tag.equalsIgnoreCase("TAG_FRAGMENT_SELECT_TRACK") || tag.equalsIgnoreCase("TAG_FRAGMENT_DETAIL_PLAYLIST")) {
                        PlaylistObject mPlaylistObject = mTotalMng.getPlaylistObject();
                        if (mPlaylistObject != null) setActionBarTitle(mPlaylistObject.getName());
                    } else if (tag.equalsIgnoreCase("TAG_FRAGMENT_FAVORITE")) {
                        setActionBarTitle(R.string.title_favorite);
                    }
                }
            }
        }
    }

    @Override
    public void startUpdatePlaylistHome() {
        updatePlaylistHome();
    }

    @Override
    public void updateFavorite(final String songId) {
        // An empty id returns at once; otherwise the notifications run later as a queued action.
        DBLog.d(TAG, "==============>updateFavorite=" + songId);
        if (StringUtils.isEmptyString(songId)) return;
        DBListExcuteAction.getInstance().queueAction(new IDBCallback() {

            @Override
            public void onAction() {
                boolean isFavorite = mTotalMng.isFavoriteTrack(songId);
                if (homeFragment != null) homeFragment.notifyFavorite(songId, isFavorite);
                if (getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_LIST_TRACK_OF_CAT") != null) {
                    ((FragmentListTrackOfCategory) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_LIST_TRACK_OF_CAT")).notifyFavorite(songId, isFavorite);
                }
                if (homeFragment.getChildFragmentManager().getFragments().get(1) != null) {
                    ((FragmentSearchTrack) homeFragment.getChildFragmentManager().getFragments().get(1)).notifyUpdateFavorite(songId, isFavorite);
                }
                if (getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_PLAYLIST") != null) {
                    ((FragmentPlaylistDetail) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_PLAYLIST")).notifyUpdateFavorite(songId, isFavorite);
                }
                // Only the favorites list refresh is posted to the UI thread; the other
                // notifications run wherever the queued action runs.
                runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_FAVORITE") != null) {
                            ((FragmentFavorite) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_FAVORITE")).notifyData();
                        }
                    }
                });
            }
        });

    }

    @Override
    public void updatePlaylistHome() {
        if (homeFragment != null) {
            homeFragment.notifyPlaylist();
        }
        if (getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_PLAYLIST") != null) {
            ((FragmentPlaylistDetail) getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL_PLAYLIST")).notifyData();
        }

    }

    /*
     * ========menu
	 */

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // Saved so later ad changes can toggle the lock item.
        optionsMenu = menu;
        // Hide the lock icon unless the float video service is running
        if (!isServiceRunning(FloatVideoService.class)) {
            showHideLockIcon(false);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up button returns the result of the pop directly, so the base class never sees
            // it.
            return onCheckBack();
        }

        if (id == R.id.action_rate_me) {
            // The store page is built from this app's package name; share uses the same URL.
            String url = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            ShareActionUtils.goToUrl(this, url);
            return true;
        }

        if (id == R.id.action_favorite) {
            goToFavorite();
            return true;
        }

        if (id == R.id.action_lock) {
            // The service is locked before the lock screen opens, and this activity finishes.
            startServicLock(".action.LOCK");
            goToLockScreen();
            finish();
            return true;
        }

        if (id == R.id.action_share) {
            String mShareUrl = String.format("https://play.google.com/store/apps/details?id=%1$s", getPackageName());
            // Fills the app name and the store URL into the share template, then opens a chooser
            // for plain text.
            String message = String.format(getString(R.string.info_share_app), getString(R.string.app_name), mShareUrl);
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/*");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, message);
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.info_share)));
            return true;
        }

        if (id == R.id.action_contact) {
            // Opens an email composer to the support address with an empty subject and body.
            ShareActionUtils.shareViaEmail(this, "contact@app-support.example", "", "");
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Set up service for lock action
     *
     * @param action
     */
    public void startServicLock(String action) {
        // Builds the same package-prefixed action as BatterySaver, for example
        // "<package>.action.UNLOCK".
        Intent intentService = new Intent(MainActivity.this, FloatVideoService.class);
        intentService.setAction(getPackageName() + action);
        startService(intentService);
    }

    /**
     * Shows or hides the back button in the action bar
     *
     * @param isLockMenu: true to show the back button, false otherwise
     */
    public void lockMenuAndShowBackButton(boolean isLockMenu) {
        // Home display and up indicator are switched together so the back arrow shows only while a
        // fragment is pushed.
        getSupportActionBar().setDisplayShowHomeEnabled(isLockMenu);
        getSupportActionBar().setDisplayHomeAsUpEnabled(isLockMenu);
    }

    /**
     * Does nothing before the menu exists; onCreateOptionsMenu then applies the hidden state
     * itself when the service is not running.
     */
    public void showHideLockIcon(boolean isShow) {
        Log.d("MAINLOG", "Chegou aqui: " + isShow);
        if (optionsMenu != null) {
            MenuItem item = optionsMenu.findItem(R.id.action_lock);
            if (item != null) {
                item.setVisible(isShow);
            }
        }
    }

    /**
     * Plays the added track at once when auto play is on
     */
    @Override
    public void updateWhenAddFromMenu(final YoutubeObject youtubeObject, boolean isAutoPlay) {
        // Without auto play nothing happens here. With it, the index change and PLAY are queued,
        // so they run in order with other queued actions such as favorite updates.
        if (isAutoPlay) {
            DBListExcuteAction.getInstance().queueAction(new IDBCallback() {
                @Override
                public void onAction() {
                    mVideoMng.setCurrentIndex(youtubeObject);
                    startMusicService(".action.PLAY");
                }
            });
        }
    }
}
