/*
 * Process-wide store, reached through getInstance, for genre names, track lists keyed by type and
 * playlists. Track lists persist as list_<type>.json and playlists as playlists.json in the
 * external cache directory; a missing or unreadable file reads as an empty list. Most methods are
 * synchronized on the instance, so screens and background tasks can share the data. Favourites
 * load lazily on their first change, and their writes go through DBListExcuteAction's queue, with
 * the caller's callback run after the file is written.
 */
package app.wood.musicmate.dataManager;

import android.content.Context;

import app.wood.musicmate.R;
import app.wood.musicmate.constants.IVideoMusicConstants;
import app.wood.musicmate.obj.CategoryObject;
import app.wood.musicmate.obj.PlaylistObject;
import app.wood.musicmate.tasks.IDBCallback;
import app.wood.musicmate.utils.DBListExcuteAction;
import app.wood.musicmate.utils.DBLog;

import com.galvilix.youtubeapi.object.YoutubeObject;
import com.galvilix.youtubeapi.utils.YoutubeDownloadUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Genres, track lists by type and playlists; lists persist as JSON files in the cache directory.
 */
public class TotalDataManager implements IVideoMusicConstants {

    public static final String TAG = TotalDataManager.class.getSimpleName();
    private static final String FILE_PLAYLISTS = "playlists.json";

    /**
     * Created lazily in getInstance, which is synchronized so two threads cannot create two
     * instances.
     */
    private static TotalDataManager instance;

    /**
     * Kept as given; onDestroy does not clear it.
     */
    private String countryCode;
    private ArrayList<CategoryObject> listCategoryObjects;
    /**
     * Track lists by type key, for example TYPE_FAVORITE or TYPE_TOP_CHART; an absent key means
     * that list has not been read or set yet.
     */
    private final HashMap<Integer, ArrayList<YoutubeObject>> listTracks = new HashMap<Integer, ArrayList<YoutubeObject>>();
    private ArrayList<PlaylistObject> listPlaylistObjects;
    /**
     * The currently opened playlist and genre, handed between screens through the setters; these
     * accessors are not synchronized.
     */
    private PlaylistObject playlistObject;
    private CategoryObject categoryObject;

    public static synchronized TotalDataManager getInstance() {
        if (instance == null) {
            instance = new TotalDataManager();
        }
        return instance;
    }

    public void initImageLoader(Context mContext) {
        if (!ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(mContext.getApplicationContext()));
        }
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * Returns the external cache directory, creating it if needed, or null when it is unavailable
     * or cannot be made. In that case reads return null and writes are skipped.
     */
    public File getDirectoryCached(Context mContext) {
        File dir = mContext.getExternalCacheDir();
        return dir != null && (dir.isDirectory() || dir.mkdirs()) ? dir : null;
    }

    /**
     * Rebuilds the genre list from the list_genres array on each call, replacing the old list.
     */
    public synchronized void readCategoryData(Context mContext) {
        ArrayList<CategoryObject> list = new ArrayList<CategoryObject>();
        for (String name : mContext.getResources().getStringArray(R.array.list_genres)) {
            list.add(new CategoryObject(name));
        }
        listCategoryObjects = list;
    }

    public synchronized ArrayList<CategoryObject> getListCategoriesObjects() {
        return listCategoryObjects;
    }

    /**
     * Always stores a non-null list, and a missing file gives an empty one. Example: type 5 reads
     * list_5.json.
     */
    public synchronized void readCached(Context mContext, int type) {
        listTracks.put(type, toTracks(readJson(mContext, "list_" + type + ".json")));
    }

    public synchronized ArrayList<YoutubeObject> getListTracks(int type) {
        return listTracks.get(type);
    }

    /**
     * Stores the caller's list by reference and writes it at once on the calling thread.
     */
    public synchronized void setListTracks(Context mContext, int type, ArrayList<YoutubeObject> list) {
        listTracks.put(type, list);
        saveListTracks(mContext, type);
    }

    /**
     * Each entry is an object with a name and a tracks array; a missing file yields no playlists.
     */
    public synchronized void readPlaylistCached(Context mContext) {
        ArrayList<PlaylistObject> list = new ArrayList<PlaylistObject>();
        JSONArray array = readJson(mContext, FILE_PLAYLISTS);
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            PlaylistObject playlist = new PlaylistObject(item.optString("name"));
            playlist.getListTrackObjects().addAll(toTracks(item.optJSONArray("tracks")));
            list.add(playlist);
        }
        listPlaylistObjects = list;
    }

    /**
     * Creates the list on first use, so callers never get null.
     */
    public synchronized ArrayList<PlaylistObject> getListPlaylistObjects() {
        if (listPlaylistObjects == null) {
            listPlaylistObjects = new ArrayList<PlaylistObject>();
        }
        return listPlaylistObjects;
    }

    /**
     * Names are matched ignoring case, so adding "rock" when "Rock" exists returns the existing
     * playlist and writes nothing. Otherwise the new playlist is appended and the playlists file
     * is rewritten.
     */
    public synchronized PlaylistObject addPlaylistObject(Context mContext, String name) {
        for (PlaylistObject playlist : getListPlaylistObjects()) {
            if (playlist.getName().equalsIgnoreCase(name)) {
                return playlist;
            }
        }
        PlaylistObject playlist = new PlaylistObject(name);
        // listPlaylistObjects is non-null here because the loop above called
        // getListPlaylistObjects.
        listPlaylistObjects.add(playlist);
        savePlaylists(mContext);
        return playlist;
    }

    /**
     * A track whose id is already present, ignoring case, is skipped with no write.
     */
    public synchronized void addTrackToPlaylist(Context mContext, PlaylistObject playlist, YoutubeObject track) {
        if (indexOf(playlist.getListTrackObjects(), track.getId()) < 0) {
            playlist.getListTrackObjects().add(track);
            savePlaylists(mContext);
        }
    }

    /**
     * Checks memory only, so before favourites are read the answer is false.
     */
    public synchronized boolean isFavoriteTrack(String id) {
        return indexOf(listTracks.get(TYPE_FAVORITE), id) >= 0;
    }

    /**
     * Adds each id once, yet still saves and runs the callback for a duplicate, so listeners hear
     * about every request.
     */
    public synchronized void addFavoriteObject(final Context mContext, YoutubeObject track, IDBCallback mCallback) {
        ArrayList<YoutubeObject> list = getFavorites(mContext);
        if (indexOf(list, track.getId()) < 0) {
            list.add(track);
        }
        saveFavorites(mContext, mCallback);
    }

    /**
     * Removing an id that is not present still saves and runs the callback.
     */
    public synchronized void removeFavoriteObject(final Context mContext, String id, IDBCallback mCallback) {
        ArrayList<YoutubeObject> list = getFavorites(mContext);
        int index = indexOf(list, id);
        if (index >= 0) {
            list.remove(index);
        }
        saveFavorites(mContext, mCallback);
    }

    public PlaylistObject getPlaylistObject() {
        return playlistObject;
    }

    public void setPlaylistObject(PlaylistObject playlistObject) {
        this.playlistObject = playlistObject;
    }

    public CategoryObject getCategoryObject() {
        return categoryObject;
    }

    public void setCategoryObject(CategoryObject categoryObject) {
        this.categoryObject = categoryObject;
    }

    /**
     * Drops all cached lists and selections so the next use reads them again; countryCode is kept.
     */
    public synchronized void onDestroy() {
        listTracks.clear();
        listCategoryObjects = null;
        listPlaylistObjects = null;
        playlistObject = null;
        categoryObject = null;
    }

    /**
     * Reads the favourites file the first time favourites are needed, so later changes edit the
     * loaded list.
     */
    private ArrayList<YoutubeObject> getFavorites(Context mContext) {
        if (listTracks.get(TYPE_FAVORITE) == null) {
            readCached(mContext, TYPE_FAVORITE);
        }
        return listTracks.get(TYPE_FAVORITE);
    }

    /**
     * The callback runs inside the queued action after the write, so a broadcast it sends comes
     * after the file update.
     */
    private void saveFavorites(final Context mContext, final IDBCallback mCallback) {
        DBListExcuteAction.getInstance().queueAction(new IDBCallback() {
            @Override
            public void onAction() {
                saveListTracks(mContext, TYPE_FAVORITE);
                if (mCallback != null) {
                    mCallback.onAction();
                }
            }
        });
    }

    /**
     * Writes the list for the given type as list_<type>.json.
     */
    private synchronized void saveListTracks(Context mContext, int type) {
        writeJson(mContext, "list_" + type + ".json", toJson(listTracks.get(type)));
    }

    private synchronized void savePlaylists(Context mContext) {
        JSONArray array = new JSONArray();
        try {
            for (PlaylistObject playlist : getListPlaylistObjects()) {
                array.put(new JSONObject().put("name", playlist.getName()).put("tracks", toJson(playlist.getListTrackObjects())));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        writeJson(mContext, FILE_PLAYLISTS, array);
    }

    /**
     * Linear search ignoring case; a null list or id gives -1. Example: for ids ["a1", "B2"],
     * searching "b2" returns 1.
     */
    private static int indexOf(ArrayList<YoutubeObject> list, String id) {
        for (int i = 0; list != null && id != null && i < list.size(); i++) {
            if (id.equalsIgnoreCase(list.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * A JSONException ends the loop, and tracks added before it stay in the array.
     */
    private static JSONArray toJson(ArrayList<YoutubeObject> tracks) {
        JSONArray array = new JSONArray();
        try {
            for (YoutubeObject track : tracks) {
                array.put(new JSONObject().put("id", track.getId()).put("title", track.getTitle())
                        .put("description", track.getDescription()).put("artwork", track.getArtwork())
                        .put("viewCount", track.getViewCount()).put("duration", track.getDuration()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return array;
    }

    /**
     * Missing keys read as "" for strings and 0 for counts, and a null array gives an empty list.
     */
    private static ArrayList<YoutubeObject> toTracks(JSONArray array) {
        ArrayList<YoutubeObject> tracks = new ArrayList<YoutubeObject>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject json = array.optJSONObject(i);
            YoutubeObject track = new YoutubeObject(json.optString("id"), json.optString("title"),
                    json.optString("description"), json.optString("artwork"));
            track.setViewCount(json.optLong("viewCount"));
            track.setDuration(json.optLong("duration"));
            tracks.add(track);
        }
        return tracks;
    }

    private JSONArray readJson(Context mContext, String name) {
        File dir = getDirectoryCached(mContext);
        try {
            File file = new File(dir, name);
            // Returns null when there is no cache directory or no file, or on any read or parse
            // error (which is logged), so callers treat these cases alike.
            return dir == null || !file.exists() ? null : new JSONArray(YoutubeDownloadUtils.readString(new FileInputStream(file)));
        } catch (Exception e) {
            DBLog.d(TAG, "==========>cannot read " + name + ": " + e);
            return null;
        }
    }

    /**
     * Overwrites the whole file as UTF-8 JSON; write errors are only logged.
     */
    private void writeJson(Context mContext, String name, JSONArray array) {
        File dir = getDirectoryCached(mContext);
        try {
            if (dir != null) {
                FileOutputStream out = new FileOutputStream(new File(dir, name));
                out.write(array.toString().getBytes("UTF-8"));
                out.close();
            }
        } catch (IOException e) {
            DBLog.d(TAG, "==========>cannot write " + name + ": " + e);
        }
    }
}
