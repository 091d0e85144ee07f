/*
 * Runs the floating video player as a started service driven by intent actions. ACTION_PLAY
 * creates the PlayerViewWindow once, adds it to the window and broadcasts that the player started.
 * Every other action works on that window, and stop, or any action arriving with no window, tears
 * it down through stopPlayer. updateNotification makes the service foreground, with buttons whose
 * PendingIntents broadcast the same package-prefixed actions.
 */
package app.wood.musicmate.youtube.playerservice;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import app.wood.musicmate.DBFragmentActivity;
import app.wood.musicmate.R;
import app.wood.musicmate.youtube.view.PlayerViewWindow;

import com.galvilix.youtubeapi.manager.VideoDataMng;
import com.galvilix.youtubeapi.object.YoutubeObject;

/**
 * Keeps the floating player on screen, with a notification whose buttons reach the receiver.
 */
public class FloatVideoService extends Service implements IVideoFloatConstant {

    private PlayerViewWindow mPlayerView;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Actions arrive prefixed with the package name, which replace strips, so the package name
        // followed by ACTION_PLAY becomes ACTION_PLAY. A null intent or action gives an empty
        // string, which matches no action and stops the service only when no window exists.
        String action = intent == null || intent.getAction() == null ? "" : intent.getAction().replace(getPackageName(), "");
        if (action.equals(ACTION_PLAY)) {
            // A repeated play keeps the existing window and only replays the current track.
            if (mPlayerView == null) {
                mPlayerView = new PlayerViewWindow(this);
                mPlayerView.addToWindow();
                DBFragmentActivity.sendBroadcastWithValue(this, ACTION_PLAYER_STARTED, null);
            }
            mPlayerView.playCurrentTrack(true);
        } else if (mPlayerView == null || action.equals(ACTION_STOP)) {
            stopPlayer();
        } else if (action.equals(ACTION_NEXT)) {
            mPlayerView.moveTrack(1);
        } else if (action.equals(ACTION_PREVIOUS)) {
            mPlayerView.moveTrack(-1);
        } else if (action.equals(ACTION_TOGGLE)) {
            mPlayerView.togglePlay();
        } else if (action.equals(ACTION_SHOW_FULL)) {
            mPlayerView.showFull();
        } else if (action.equals(ACTION_LOCK)) {
            // Lock hides the window without releasing it, and unlock shows it again.
            mPlayerView.setVisibility(android.view.View.GONE);
        } else if (action.equals(ACTION_UNLOCK)) {
            mPlayerView.setVisibility(android.view.View.VISIBLE);
        }
        // START_NOT_STICKY means the system does not recreate the service after killing it until a
        // new command arrives.
        return START_NOT_STICKY;
    }

    public void updateNotification() {
        YoutubeObject track = VideoDataMng.getInstance().getCurrentTrackObject();
        // Notification channels exist only from Android O, and creating a channel that already
        // exists changes nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_music_square_default)
                .setContentTitle(track != null ? track.getTitle() : getString(R.string.app_name))
                .setContentText(getString(R.string.app_name))
                .setContentIntent(broadcast(ACTION_SHOW_FULL, 0))
                .addAction(android.R.drawable.ic_media_previous, getString(R.string.title_previous), broadcast(ACTION_PREVIOUS, 1))
                .addAction(android.R.drawable.ic_media_pause, getString(R.string.title_play_pause), broadcast(ACTION_TOGGLE, 2))
                .addAction(android.R.drawable.ic_media_next, getString(R.string.title_next), broadcast(ACTION_NEXT, 3))
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, getString(R.string.title_close), broadcast(ACTION_STOP, 4));
        // Reusing NOTIFICATION_ID replaces the previous notification on each update.
        startForeground(NOTIFICATION_ID, builder.build());
    }

    private PendingIntent broadcast(String action, int requestCode) {
        // The action gets the same package prefix that onStartCommand strips.
        Intent intent = new Intent(this, VideoFloatIntentReceiver.class).setAction(getPackageName() + action);
        // FLAG_IMMUTABLE is added only from Android M, where the flag first exists.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? PendingIntent.FLAG_IMMUTABLE : 0);
        return PendingIntent.getBroadcast(this, requestCode, intent, flags);
    }

    /** Releases the player and its window, empties the queue and ends the service. */
    private void stopPlayer() {
        // With no window, this only calls stopSelf.
        if (mPlayerView != null) {
            mPlayerView.release();
            mPlayerView = null;
            VideoDataMng.getInstance().onDestroy();
            // Passing true also removes the notification.
            stopForeground(true);
            DBFragmentActivity.sendBroadcastWithValue(this, ACTION_PLAYER_STOPPED, null);
        }
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the window when the service ends without going through stopPlayer.
        if (mPlayerView != null) {
            mPlayerView.release();
            mPlayerView = null;
        }
    }
}
