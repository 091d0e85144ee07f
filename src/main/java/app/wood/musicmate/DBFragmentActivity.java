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
 * Base of the app's activities: the data managers, typefaces, dialogs, the action bar, the hand-kept
 * stack of detail fragments, the player and network broadcasts, and the track popup menu. The ad
 * network is not part of this build: an ad is a blank placeholder view and an interstitial
 * finishes at once.
 */
public class DBFragmentActivity extends AppCompatActivity implements IVideoMusicConstants, IVideoFloatConstant {

    public TotalDataManager mTotalMng;
    public VideoDataMng mVideoMng;
    public Typeface mTypefaceNormal;
    public Typeface mTypefaceBold;
    public ArrayList<Fragment> mListFragments;

    private boolean isAllowPressMoreToExit;
    private int idHomeFragment;
    private BroadcastReceiver mVideoReceiver;
    private BroadcastReceiver mNetworkReceiver;

    public interface INetworkListener {
        void onNetworkState(boolean isNetworkOn);
    }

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
        if (mVideoReceiver != null) {
            unregisterReceiver(mVideoReceiver);
            mVideoReceiver = null;
        }
        if (mNetworkReceiver != null) {
            unregisterReceiver(mNetworkReceiver);
            mNetworkReceiver = null;
        }
    }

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

    /** Releases what the activity holds: the stack of detail fragments. */
    public void onDestroyData() {
        if (mListFragments != null) {
            mListFragments.clear();
        }
    }

    /** Stand-in for the interstitial ad: there is none, so the callback runs at once. */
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

    /** Shows the ad placeholder of the activity's layout, where it has one. */
    public void showAds() {
        DBFragment.setAdsVisibility(getWindow().getDecorView(), View.VISIBLE);
    }

    public void hideAds() {
        DBFragment.setAdsVisibility(getWindow().getDecorView(), View.GONE);
    }

    /** Sets up the ad placeholder: shown while nothing plays, hidden under the player. */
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
     * The player's broadcasts: a favourite change, a playlist change, and the player starting or
     * stopping (which the manifest's receiver does not relay to the service).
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
        registerReceiver(mVideoReceiver, filter);
    }

    public void registerNetworkBroadcastReceiver(final INetworkListener mListener) {
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                mListener.onNetworkState(ApplicationUtils.isOnline(context));
            }
        };
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /** android-rate's dialog, with the app's texts, from the third launch on. */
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

    public void createArrayFragment() {
        mListFragments = new ArrayList<Fragment>();
    }

    /** Puts a detail fragment on top of the stack, hiding the fragment below it. */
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
        mListFragments.add(fragment);
    }

    /** Pops the top detail fragment and shows the one below; false when there is none. */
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

    /** The tag of the detail fragment now on top, or null on the home screen. */
    public String getParentTag() {
        if (mListFragments == null || mListFragments.size() == 0) {
            return null;
        }
        return mListFragments.get(mListFragments.size() - 1).getTag();
    }

    public void startMusicService(String action) {
        Intent intent = new Intent(this, FloatVideoService.class);
        intent.setAction(getPackageName() + action);
        startService(intent);
    }

    public void startUpdatePlaylistHome() {
        updatePlaylistHome();
    }

    /** Redraws the open detail lists; the main screen also redraws its home pages. */
    public void updateFavorite(String trackId) {
        notifyListFragments();
    }

    public void updatePlaylistHome() {
        notifyListFragments();
    }

    /** The track was queued; with auto play it becomes current and plays. */
    public void updateWhenAddFromMenu(YoutubeObject youtubeObject, boolean isAutoPlay) {
        if (isAutoPlay && mVideoMng.setCurrentIndex(youtubeObject)) {
            startMusicService(ACTION_PLAY);
        }
    }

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
     * The track popup menu: play now, add to queue, add to playlist, favourite or un-favourite
     * (hidden when isHideFavorite), share.
     */
    public void showPopupMenu(View mView, final YoutubeObject track, boolean isHideFavorite) {
        PopupMenu popupMenu = createTrackMenu(this, mView, track, isHideFavorite);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                int id = item.getItemId();
                if (id == R.id.action_play_now || id == R.id.action_add_queue) {
                    mVideoMng.addToQueue(track);
                    updateWhenAddFromMenu(track, id == R.id.action_play_now);
                } else if (id == R.id.action_add_playlist) {
                    showAddToPlaylist(DBFragmentActivity.this, track, new IDBCallback() {
                        @Override
                        public void onAction() {
                            startUpdatePlaylistHome();
                        }
                    });
                } else if (id == R.id.action_favorite_track) {
                    IDBCallback mCallback = new IDBCallback() {
                        @Override
                        public void onAction() {
                            updateFavorite(track.getId());
                        }
                    };
                    if (mTotalMng.isFavoriteTrack(track.getId())) {
                        mTotalMng.removeFavoriteObject(DBFragmentActivity.this, track.getId(), mCallback);
                    } else {
                        mTotalMng.addFavoriteObject(DBFragmentActivity.this, track, mCallback);
                    }
                } else {
                    shareTrack(DBFragmentActivity.this, track);
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /** The track menu of the lists and of the player window, titled by the favourite state. */
    public static PopupMenu createTrackMenu(Context mContext, View mView, YoutubeObject track, boolean isHideFavorite) {
        PopupMenu popupMenu = new PopupMenu(mContext, mView);
        popupMenu.inflate(R.menu.menu_track);
        MenuItem favoriteItem = popupMenu.getMenu().findItem(R.id.action_favorite_track);
        favoriteItem.setVisible(!isHideFavorite);
        favoriteItem.setTitle(TotalDataManager.getInstance().isFavoriteTrack(track.getId())
                ? R.string.title_remove_favorite : R.string.title_add_favorite);
        return popupMenu;
    }

    /**
     * Asks for the playlist: a tap on one adds the track to it; a typed name makes a new one
     * (an empty name is refused). The callback runs once the track is in a playlist.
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
                        if (StringUtils.isEmptyString(name)) {
                            Toast.makeText(mContext, R.string.info_empty_playlist_name, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        totalMng.addTrackToPlaylist(mContext, totalMng.addPlaylistObject(mContext, name), track);
                        mCallback.onAction();
                    }
                })
                .setNegativeButton(R.string.title_cancel, null).create();
        if (!(mContext instanceof Activity)) {
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE);
        }
        dialog.show();
    }

    public static void shareTrack(Context mContext, YoutubeObject track) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, track.getTitle() + " https://www.youtube.com/watch?v=" + track.getId());
        Intent chooser = Intent.createChooser(intent, mContext.getString(R.string.info_share));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(chooser);
    }
}
