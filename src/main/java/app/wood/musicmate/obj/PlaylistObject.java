/*
 * A named playlist that owns a mutable list of tracks.
 */
package app.wood.musicmate.obj;

import com.galvilix.youtubeapi.object.YoutubeObject;

import java.util.ArrayList;

public class PlaylistObject {

    private final String name;
    private final ArrayList<YoutubeObject> listTrackObjects = new ArrayList<YoutubeObject>();

    public PlaylistObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns the list itself, not a copy, so callers add and remove tracks in place.
     */
    public ArrayList<YoutubeObject> getListTrackObjects() {
        return listTrackObjects;
    }

    /**
     * The name, which ArrayAdapter shows for each playlist.
     */
    @Override
    public String toString() {
        return name;
    }
}
