/*
 * Constants shared by implementing classes: type keys for cached track lists, a result count and a
 * fragment tag.
 */
package app.wood.musicmate.constants;

public interface IVideoMusicConstants {

    /** Cached track lists, by type. */
    int TYPE_FAVORITE = 1;
    int TYPE_TOP_CHART = 5;

    String API_KEY = "YOUR_YOUTUBE_API_KEY";
    int MAX_RESULTS = 25;

    String TAG_FRAGMENT_DETAIL_PLAYLIST = "TAG_FRAGMENT_DETAIL_PLAYLIST";
}
