/*
 * Forwards broadcast controls for the floating video player to FloatVideoService. Each recognised
 * action arrives as the package name plus a suffix such as ".action.NEXT", and the same suffix is
 * sent on to the service. Hardware media-button events are handled separately. When nothing is
 * queued they stop the service. Otherwise only a key-down from the headset hook or the media stop
 * key sends a stop.
 */
package app.wood.musicmate.youtube.playerservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import app.wood.musicmate.utils.StringUtils;

import com.galvilix.youtubeapi.manager.VideoDataMng;
import com.galvilix.youtubeapi.object.YoutubeObject;

import java.util.ArrayList;

public class VideoFloatIntentReceiver extends BroadcastReceiver implements IVideoFloatConstant {
    public static final String TAG = VideoFloatIntentReceiver.class.getSimpleName();
    private ArrayList<YoutubeObject> playingTracks;

    public VideoFloatIntentReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null) {
            return;
        }
        String action = intent.getAction();
        if (StringUtils.isEmptyString(action)) {
            return;
        }
        // Read again on every broadcast from the VideoDataMng singleton, so the field only holds
        // the list seen by the latest call.
        playingTracks = VideoDataMng.getInstance().getListPlayingTrackObjects();
        String packageName = context.getPackageName();
        // Each action is matched with the app's package name in front, so with package "a.b" only
        // "a.b.action.STOP" matches here.
        if (action.equals(packageName + ".action.STOP")) {
            sendServiceAction(context, ".action.STOP");
        } else if (action.equals(packageName + ".action.ACTION_SHOW_FULL")) {
            sendServiceAction(context, ".action.ACTION_SHOW_FULL");
        } else if (action.equals(packageName + ".action.ACTION_TOGGLE")) {
            sendServiceAction(context, ".action.ACTION_TOGGLE");
            Log.d("KELLVEM", "FLoatIntentService");
        } else if (action.equals(packageName + ".action.NEXT")) {
            sendServiceAction(context, ".action.NEXT");
            Log.d("KELLVEM", "FLoatIntentService");
        } else if (action.equals(packageName + ".action.PREVIOUS")) {
            sendServiceAction(context, ".action.PREVIOUS");
        } else if (action.equals(Intent.ACTION_MEDIA_BUTTON)) {
            // With no queued tracks, any media-button broadcast stops the service before the key
            // event is even read.
            if (playingTracks == null || playingTracks.size() == 0) {
                sendServiceAction(context, ".action.STOP");
                return;
            }
            KeyEvent event = (KeyEvent) intent.getExtras().get(Intent.EXTRA_KEY_EVENT);
            // Key-up events are ignored, so one press sends one command instead of two.
            if (event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    sendServiceAction(context, ".action.STOP");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Rebuilds the full action by putting the package name before the suffix, and starts
     * FloatVideoService with an explicit intent.
     */
    private void sendServiceAction(Context context, String action) {
        Intent intent = new Intent(context, FloatVideoService.class);
        intent.setAction(context.getPackageName() + action);
        context.startService(intent);
    }
}
