/*
 * Shared activity base. It creates the data singletons and fonts, keeps a stack of fragments that
 * sits over a home fragment, and wires up the app's track menu, playlist dialog, sharing and
 * broadcasts. A track change flows from a menu action to a TotalDataManager write, then to a
 * package-scoped broadcast from sendBroadcastWithValue. The receiver from
 * registerVideoBroadcastReceiver picks it up and calls notifyListFragments, which redraws the rows
 * of every stacked DBFragment. Player started and stopped broadcasts toggle the ad placeholder.
 * Call createArrayFragment before goToFragment, and register each receiver at most once so
 * onDestroy can unregister it.
 */
package app.wood.musicmate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Toast;

import app.wood.musicmate.abtractclass.fragment.DBFragment;
import app.wood.musicmate.constants.IVideoMusicConstants;
import app.wood.musicmate.dataManager.TotalDataManager;
import app.wood.musicmate.obj.PlaylistObject;
import app.wood.musicmate.tasks.IDBCallback;
import app.wood.musicmate.utils.ApplicationUtils;
import app.wood.musicmate.utils.StringUtils;
import app.wood.musicmate.youtube.playerservice.FloatVideoService;
import app.wood.musicmate.youtube.playerservice.IVideoFloatConstant;

import com.galvilix.youtubeapi.manager.VideoDataMng;
import com.galvilix.youtubeapi.object.YoutubeObject;

import java.util.ArrayList;

import hotchemi.android.rate.AppRate;

/**
 * Base of the app's activities. No ad network is part of this build: an ad is a blank placeholder
 * view and an interstitial finishes at once.
 */
public class DBFragmentActivity extends AppCompatActivity implements IVideoMusicConstants, IVideoFloatConstant {

    public TotalDataManager mTotalMng;
    public VideoDataMng mVideoMng;
    /**
     * Plain and bold sans-serif faces, set in onCreate and passed to the track adapters by
     * DBFragment.showTrackList.
     */
    public Typeface mTypefaceNormal;
    public Typeface mTypefaceBold;
    /**
     * Stack of fragments opened by goToFragment, with the last one on top; null until
     * createArrayFragment runs, and emptied by onDestroyData.
     */
    public ArrayList<Fragment> mListFragments;

    private boolean isAllowPressMoreToExit;
    /**
     * Container id of the fragment under the stack, saved by goToFragment so that backStack can
     * show it again once the stack empties.
     */
    private int idHomeFragment;
    /**
     * Held so that onDestroy can unregister them; null while not registered.
     */
    private BroadcastReceiver mVideoReceiver;
    private BroadcastReceiver mNetworkReceiver;

    public interface INetworkListener {
        void onNetworkState(boolean isNetworkOn);
    }

    /**
     * TotalDataManager.initImageLoader sets up the image loader only the first time, so every
     * activity can call it safely; the adapters' ImageLoader.displayImage calls depend on it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTotalMng = TotalDataManager.getInstance();
        mVideoMng = VideoDataMng.getInstance();
        mTotalMng.initImageLoader(this);
        mTypefaceNormal = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL);
        mTypefaceBold = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Receivers are unregistered only if they were registered, since unregistering an unknown
        // receiver throws IllegalArgumentException.
        if (mVideoReceiver != null) {
            unregisterReceiver(mVideoReceiver);
            mVideoReceiver = null;
        }
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

    /**
     * Builds a non-cancelable two-button dialog, so back and outside taps do not dismiss it and
     * only a button choice (with its callback) ends it. One listener serves both buttons: it picks
     * the positive callback for BUTTON_POSITIVE and the negative one otherwise, and either
     * callback may be null. Pass -1 as iconId for no icon.
     */
    public Dialog createFullDialog(int iconId, int titleId, int positiveId, int negativeId, int messageId,
                                   final IDBCallback mPositiveCallback, final IDBCallback mNegativeCallback) {
        DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                IDBCallback mCallback = which == DialogInterface.BUTTON_POSITIVE ? mPositiveCallback : mNegativeCallback;
                if (mCallback != null) {
                    mCallback.onAction();
                }
            }
        };
        AlertDialog.Builder builder = new AlertDialog.Builder(this).setTitle(titleId).setMessage(messageId).setCancelable(false)
                .setPositiveButton(positiveId, listener).setNegativeButton(negativeId, listener);
        if (iconId != -1) {
            builder.setIcon(iconId);
        }
        return builder.create();
    }

    /**
     * Empties the stack list without removing the fragments from the FragmentManager.
     */
    public void onDestroyData() {
        if (mListFragments != null) {
            mListFragments.clear();
        }
    }

    /**
     * Callers put the step that follows the interstitial in the callback; here it runs
     * immediately, and a null callback does nothing.
     */
    public void showIntertestial(IDBCallback mCallback) {
        if (mCallback != null) {
            mCallback.onAction();
        }
    }

    public void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * Shows the title and hides the up arrow; does nothing when the theme provides no action bar.
     */
    public void setUpCustomizeActionBar() {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(false);
        }
    }

    public void setActionBarTitle(int titleId) {
        setActionBarTitle(getString(titleId));
    }

    public void setActionBarTitle(String title) {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    /**
     * Works on the decor view, so the placeholder with id layout_ads is found wherever it sits in
     * the activity's layout.
     */
    public void showAds() {
        DBFragment.setAdsVisibility(getWindow().getDecorView(), View.VISIBLE);
    }

    public void hideAds() {
        DBFragment.setAdsVisibility(getWindow().getDecorView(), View.GONE);
    }

    /**
     * The ad placeholder shows only while the playing list is null or empty. Example: 0 playing
     * tracks leads to showAds; 3 playing tracks lead to hideAds.
     */
    public void setUpLayoutAdmob() {
        ArrayList<YoutubeObject> playingTracks = mVideoMng.getListPlayingTrackObjects();
        if (playingTracks == null || playingTracks.size() == 0) {
            showAds();
        } else {
            hideAds();
        }
    }

    public void setIsAllowPressMoreToExit(boolean isAllowPressMoreToExit) {
        this.isAllowPressMoreToExit = isAllowPressMoreToExit;
    }

    /**
     * Each action is registered with the package name as a prefix, matching how
     * sendBroadcastWithValue builds its intents.
     */
    public void registerVideoBroadcastReceiver() {
        final String packageName = getPackageName();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{ACTION_FAVORITE, ACTION_UPDATE_PLAYLIST, ACTION_PLAYER_STARTED, ACTION_PLAYER_STOPPED}) {
            filter.addAction(packageName + action);
        }
        mVideoReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Strips the package prefix to get back the bare action constant. The filter
                // admits only the four actions, so the last branch handles ACTION_PLAYER_STOPPED
                // and shows the ad placeholder again.
                String action = intent.getAction().substring(packageName.length());
                if (action.equals(ACTION_FAVORITE)) {
                    updateFavorite(intent.getStringExtra(KEY_VALUE));
                } else if (action.equals(ACTION_UPDATE_PLAYLIST)) {
                    startUpdatePlaylistHome();
                } else if (action.equals(ACTION_PLAYER_STARTED)) {
                    hideAds();
                } else {
                    showAds();
                }
            }
        };
        // Call this once per activity: a second call would replace mVideoReceiver, and onDestroy
        // unregisters only the receiver held in the field.
        registerReceiver(mVideoReceiver, filter);
    }

    /**
     * Reports ApplicationUtils.isOnline on each connectivity broadcast. mListener must not be
     * null, and the same single-registration rule as for the video receiver applies.
     */
    public void registerNetworkBroadcastReceiver(final INetworkListener mListener) {
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mListener.onNetworkState(ApplicationUtils.isOnline(context));
            }
        };
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * AppRate.monitor counts this launch. The rating dialog then appears once the app has been
     * launched 3 times, with no minimum of install days, and again 2 days after the user picks
     * later.
     */
    public void showApprate() {
        AppRate.with(this).setInstallDays(0).setLaunchTimes(3).setRemindInterval(2)
                .setTitle(hotchemi.android.rate.R.string.rta_dialog_title)
                .setMessage(hotchemi.android.rate.R.string.rta_dialog_message)
                .setTextRateNow(hotchemi.android.rate.R.string.rta_dialog_ok)
                .setTextLater(hotchemi.android.rate.R.string.rta_dialog_cancel)
                .setTextNever(hotchemi.android.rate.R.string.rta_dialog_no)
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    /**
     * Must run before goToFragment, which adds to this list without a null check.
     */
    public void createArrayFragment() {
        mListFragments = new ArrayList<Fragment>();
    }

    /**
     * Pushes a new fragment. The current top of the stack is hidden rather than removed, so its
     * state survives; with an empty stack, the home fragment in idToHide is hidden instead. The
     * new fragment is created by class name with mBundle as its arguments. Example: with stack
     * [A], goToFragment for B hides A, adds B and leaves [A, B]. commitAllowingStateLoss lets this
     * run after state has been saved, at the cost of the change being lost if the activity is
     * restored.
     */
    public void goToFragment(String tag, int containerId, String fragmentClassName, int idToHide, Bundle mBundle) {
        idHomeFragment = idToHide;
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment below = mListFragments.size() > 0 ? mListFragments.get(mListFragments.size() - 1)
                : fragmentManager.findFragmentById(idToHide);
        if (below != null) {
            transaction.hide(below);
        }
        Fragment fragment = Fragment.instantiate(this, fragmentClassName, mBundle);
        transaction.add(containerId, fragment, tag);
        transaction.commitAllowingStateLoss();
        // The list is updated at once, even though the FragmentManager applies the commit later.
        mListFragments.add(fragment);
    }

    /**
     * Pops and removes the top fragment, then shows the fragment now on top or, with an empty
     * stack, the home fragment saved by goToFragment. Returns false when there is nothing to pop,
     * so the caller can handle back itself. Example: [A, B] removes B and shows A; [A] removes A
     * and shows home. The callback runs once the commit is scheduled, not once it is applied.
     */
    public boolean backStack(IDBCallback mCallback) {
        if (mListFragments == null || mListFragments.size() == 0) {
            return false;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        transaction.remove(mListFragments.remove(mListFragments.size() - 1));
        Fragment below = mListFragments.size() > 0 ? mListFragments.get(mListFragments.size() - 1)
                : fragmentManager.findFragmentById(idHomeFragment);
        if (below != null) {
            transaction.show(below);
        }
        transaction.commitAllowingStateLoss();
        if (mCallback != null) {
            mCallback.onAction();
        }
        return true;
    }

    /**
     * Tag of the fragment on top of the stack, or null when none is open.
     */
    public String getParentTag() {
        if (mListFragments == null || mListFragments.size() == 0) {
            return null;
        }
        return mListFragments.get(mListFragments.size() - 1).getTag();
    }

    /**
     * The action gets the package-name prefix, the same scheme the broadcasts use.
     */
    public void startMusicService(String action) {
        Intent intent = new Intent(this, FloatVideoService.class);
        intent.setAction(getPackageName() + action);
        startService(intent);
    }

    /**
     * Base behaviour: every change redraws each stacked DBFragment's rows.
     */
    public void startUpdatePlaylistHome() {
        updatePlaylistHome();
    }

    /**
     * The track id is not needed here because each row re-reads its favourite state from
     * TotalDataManager when redrawn.
     */
    public void updateFavorite(String trackId) {
        notifyListFragments();
    }

    public void updatePlaylistHome() {
        notifyListFragments();
    }

    /**
     * Starts playback only when autoplay was requested and mVideoMng.setCurrentIndex returns true
     * for the track; showTrackMenu has already queued the track.
     */
    public void updateWhenAddFromMenu(YoutubeObject youtubeObject, boolean isAutoPlay) {
        if (isAutoPlay && mVideoMng.setCurrentIndex(youtubeObject)) {
            startMusicService(ACTION_PLAY);
        }
    }

    /**
     * Fragments that are not a DBFragment are skipped, and a null stack does nothing.
     */
    private void notifyListFragments() {
        if (mListFragments != null) {
            for (Fragment fragment : mListFragments) {
                if (fragment instanceof DBFragment) {
                    ((DBFragment) fragment).notifyData();
                }
            }
        }
    }

    public int getScreenWidth() {
        return getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The listener fires only for play-now and add-to-queue, after the track is queued; autoplay
     * is true just for play-now.
     */
    public void showPopupMenu(View mView, final YoutubeObject track, boolean isHideFavorite) {
        showTrackMenu(this, mView, track, isHideFavorite, new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                updateWhenAddFromMenu(track, item.getItemId() == R.id.action_play_now);
                return true;
            }
        });
    }

    /**
     * Static so it works with any Context, including one that is not an Activity. The favourite
     * state is read once, when the menu opens, and decides both the item title and whether a click
     * removes or adds. Each data change gets a callback that broadcasts it, so open screens
     * refresh through the video receiver. mQueueListener must not be null whenever play or queue
     * can be picked.
     */
    public static void showTrackMenu(final Context mContext, View mView, final YoutubeObject track, boolean isHideFavorite,
                                     final PopupMenu.OnMenuItemClickListener mQueueListener) {
        final TotalDataManager totalMng = TotalDataManager.getInstance();
        final boolean isFavorite = totalMng.isFavoriteTrack(track.getId());
        PopupMenu popupMenu = new PopupMenu(mContext, mView);
        popupMenu.inflate(R.menu.menu_track);
        MenuItem favoriteItem = popupMenu.getMenu().findItem(R.id.action_favorite_track);
        favoriteItem.setVisible(!isHideFavorite);
        favoriteItem.setTitle(isFavorite ? R.string.title_remove_favorite : R.string.title_add_favorite);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_play_now || id == R.id.action_add_queue) {
                    VideoDataMng.getInstance().addToQueue(track);
                    mQueueListener.onMenuItemClick(item);
                } else if (id == R.id.action_add_playlist) {
                    showAddToPlaylist(mContext, track, broadcastChange(mContext, ACTION_UPDATE_PLAYLIST, track));
                } else if (id == R.id.action_favorite_track && isFavorite) {
                    totalMng.removeFavoriteObject(mContext, track.getId(), broadcastChange(mContext, ACTION_FAVORITE, track));
                } else if (id == R.id.action_favorite_track) {
                    totalMng.addFavoriteObject(mContext, track, broadcastChange(mContext, ACTION_FAVORITE, track));
                } else {
                    shareTrack(mContext, track);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Returns a callback that sends the action with the track id as KEY_VALUE when the caller
     * invokes it after its data change.
     */
    private static IDBCallback broadcastChange(final Context mContext, final String action, final YoutubeObject track) {
        return new IDBCallback() {
            @Override
            public void onAction() {
                sendBroadcastWithValue(mContext, action, track.getId());
            }
        };
    }

    /**
     * The action string carries the package prefix to match registerVideoBroadcastReceiver's
     * filter, and setPackage limits delivery to this app.
     */
    public static void sendBroadcastWithValue(Context mContext, String action, String value) {
        Intent intent = new Intent(mContext.getPackageName() + action);
        intent.setPackage(mContext.getPackageName());
        intent.putExtra(KEY_VALUE, value);
        mContext.sendBroadcast(intent);
    }

    /**
     * Shows existing playlists as dialog items, plus a text field for naming a new one. The list
     * is copied so item positions keep matching the names even if the manager's list changes while
     * the dialog is open. Picking an item adds the track to that playlist. OK with a name reuses
     * the playlist of that name, ignoring case, or creates it. mCallback runs in both cases, even
     * when the track was already in the playlist, and must not be null.
     */
    public static void showAddToPlaylist(final Context mContext, final YoutubeObject track, final IDBCallback mCallback) {
        final TotalDataManager totalMng = TotalDataManager.getInstance();
        final ArrayList<PlaylistObject> playlists = new ArrayList<PlaylistObject>(totalMng.getListPlaylistObjects());
        String[] names = new String[playlists.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = playlists.get(i).getName();
        }
        final EditText nameText = new EditText(mContext);
        nameText.setHint(R.string.title_new_playlist);
        nameText.setSingleLine(true);
        AlertDialog dialog = new AlertDialog.Builder(mContext).setTitle(R.string.title_add_playlist).setView(nameText)
                .setItems(names, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        totalMng.addTrackToPlaylist(mContext, playlists.get(which), track);
                        mCallback.onAction();
                    }
                })
                .setPositiveButton(R.string.title_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String name = nameText.getText().toString().trim();
                        // An empty name after trimming adds nothing; a toast explains why, and the
                        // dialog still closes, as AlertDialog buttons do.
                        if (StringUtils.isEmptyString(name)) {
                            Toast.makeText(mContext, R.string.info_empty_playlist_name, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        totalMng.addTrackToPlaylist(mContext, totalMng.addPlaylistObject(mContext, name), track);
                        mCallback.onAction();
                    }
                })
                .setNegativeButton(R.string.title_cancel, null).create();
        // A context without an Activity window needs an overlay window type:
        // TYPE_APPLICATION_OVERLAY from Android 8.0 and TYPE_PHONE before it. Both require the
        // draw-over-other-apps permission.
        if (!(mContext instanceof Activity)) {
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        }
        dialog.show();
    }

    /**
     * Shares the title plus the track's YouTube watch address as plain text;
     * FLAG_ACTIVITY_NEW_TASK lets a non-Activity context start the chooser.
     */
    public static void shareTrack(Context mContext, YoutubeObject track) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, track.getTitle() + " https://www.youtube.com/watch?v=" + track.getId());
        Intent chooser = Intent.createChooser(intent, mContext.getString(R.string.info_share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);
    }
}
