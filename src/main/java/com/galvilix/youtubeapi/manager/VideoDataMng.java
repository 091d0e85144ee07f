/*
 * Holds the process-wide playing queue and the index of the current track in it. Tracks are
 * identified by id, compared ignoring case. That comparison is used both to select a track and to
 * keep duplicates out of addToQueue. Replacing the list or calling onDestroy resets the index to
 * -1, meaning no current track. moveTrack and setCurrentIndex change the index only when the new
 * position is valid.
 */
package com.galvilix.youtubeapi.manager;

import com.galvilix.youtubeapi.object.YoutubeObject;

import java.util.ArrayList;

/**
 * The playing queue and the position of the current track in it.
 */
public class VideoDataMng {

    private static VideoDataMng instance;
    private ArrayList<YoutubeObject> listPlayingTrackObjects;
    /**
     * -1 means no current track; getCurrentTrackObject returns null for it.
     */
    private int currentIndex = -1;

    public static synchronized VideoDataMng getInstance() {
        if (instance == null) {
            instance = new VideoDataMng();
        }
        return instance;
    }

    public ArrayList<YoutubeObject> getListPlayingTrackObjects() {
        return listPlayingTrackObjects;
    }

    public void setListPlayingTrackObjects(ArrayList<YoutubeObject> listPlayingTrackObjects) {
        this.listPlayingTrackObjects = listPlayingTrackObjects;
        // A new list never keeps the old position, so a caller must pick a track afterwards
        // (setCurrentIndex or moveTrack).
        currentIndex = -1;
    }

    public YoutubeObject getCurrentTrackObject() {
        ArrayList<YoutubeObject> list = listPlayingTrackObjects;
        if (list != null && currentIndex >= 0 && currentIndex < list.size()) {
            return list.get(currentIndex);
        }
        return null;
    }

    /**
     * Returns false and leaves the current index untouched when the list is null or has no track
     * with this id.
     */
    public boolean setCurrentIndex(YoutubeObject mTrackObject) {
        int index = indexOf(mTrackObject.getId());
        if (index >= 0) {
            currentIndex = index;
        }
        return index >= 0;
    }

    /**
     * Creates the list on first use; a track whose id is already queued is not added again.
     */
    public void addToQueue(YoutubeObject mTrackObject) {
        if (listPlayingTrackObjects == null) {
            listPlayingTrackObjects = new ArrayList<YoutubeObject>();
        }
        if (indexOf(mTrackObject.getId()) < 0) {
            listPlayingTrackObjects.add(mTrackObject);
        }
    }

    /**
     * Starting from -1, offset 1 gives index 0, the first track. Any target outside 0..size-1
     * returns null and keeps the current index.
     */
    public YoutubeObject moveTrack(int offset) {
        ArrayList<YoutubeObject> list = listPlayingTrackObjects;
        int index = currentIndex + offset;
        if (list == null || index < 0 || index >= list.size()) {
            return null;
        }
        currentIndex = index;
        return list.get(index);
    }

    public void onDestroy() {
        listPlayingTrackObjects = null;
        currentIndex = -1;
    }

    private int indexOf(String id) {
        ArrayList<YoutubeObject> list = listPlayingTrackObjects;
        if (list != null && id != null) {
            // The first match wins; a null id, or a null list, gives -1.
            for (int i = 0; i < list.size(); i++) {
                if (id.equalsIgnoreCase(list.get(i).getId())) {
                    return i;
                }
            }
        }
        return -1;
    }
}
