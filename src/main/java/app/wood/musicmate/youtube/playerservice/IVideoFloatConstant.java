/*
 * Shared constants for the floating player. Each ACTION_ value is a suffix that a sender appends
 * to the package name to form an intent action, as PlayerViewWindow.sendServiceAction does. The
 * remaining constants are an extra key for a value, plus the notification id and channel id that
 * the player's notification uses.
 */
package app.wood.musicmate.youtube.playerservice;

public interface IVideoFloatConstant {

    /** Suffixes of the service's and the player's broadcast actions, after the package name. */
    String ACTION_PLAY = ".action.PLAY";
    String ACTION_STOP = ".action.STOP";
    String ACTION_NEXT = ".action.NEXT";
    String ACTION_PREVIOUS = ".action.PREVIOUS";
    String ACTION_TOGGLE = ".action.ACTION_TOGGLE";
    String ACTION_SHOW_FULL = ".action.ACTION_SHOW_FULL";
    String ACTION_LOCK = ".action.LOCK";
    String ACTION_UNLOCK = ".action.UNLOCK";
    String ACTION_FAVORITE = ".action.ACTION_FAVORITE";
    String ACTION_UPDATE_PLAYLIST = ".action.ACTION_UPDATE_PLAYLIST";
    String ACTION_PLAYER_STARTED = ".action.ACTION_PLAYER_STARTED";
    String ACTION_PLAYER_STOPPED = ".action.ACTION_PLAYER_STOPPED";

    String KEY_VALUE = "value";
    int NOTIFICATION_ID = 1;
    String CHANNEL_ID = "player";
}
