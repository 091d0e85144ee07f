package com.galvilix.youtubeapi.utils;

import com.galvilix.youtubeapi.object.YoutubeObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parses Data API v3 search and videos replies into YoutubeObjects.
 */
public final class YoutubeJsonParsingUtils {
    private static final String TAG = YoutubeJsonParsingUtils.class.getSimpleName();
    private static final Pattern DURATION = Pattern.compile(
            "P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");
    private static final String[] THUMBNAILS = {"high", "medium", "default"};

    private YoutubeJsonParsingUtils() {
    }

    /**
     * Returns the reply's items, empty for an empty list, or null for an unreadable reply or one
     * without items. Always closes the stream.
     */
    public static ArrayList<YoutubeObject> parsingListTrackObjects(InputStream in) {
        if (in == null) {
            return null;
        }
        String json = YoutubeDownloadUtils.readString(in);
        try {
            JSONArray items = json == null ? null : new JSONObject(json).optJSONArray("items");
            if (items == null) {
                return null;
            }
            ArrayList<YoutubeObject> list = new ArrayList<YoutubeObject>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.optJSONObject(i);
                if (item == null) {
                    continue;
                }
                JSONObject idObj = item.optJSONObject("id");
                String id = idObj != null ? idObj.optString("videoId", null) : item.optString("id", null);
                if (YoutubeStringUtils.isEmptyString(id)) {
                    continue;
                }
                JSONObject snippet = item.optJSONObject("snippet");
                String title = snippet != null ? snippet.optString("title", null) : null;
                String description = snippet != null ? snippet.optString("description", null) : null;
                YoutubeObject obj = new YoutubeObject(id, title, description, getArtwork(snippet));
                applyDetails(item, obj);
                list.add(obj);
            }
            return list;
        } catch (Exception e) {
            YoutubeLog.d(TAG, "parsingListTrackObjects failed: " + e);
            return null;
        }
    }

    /**
     * Sets duration and view count from the first item of a videos reply; ignores bad input.
     */
    public static void parseContentDetails(String json, YoutubeObject obj) {
        if (obj == null || YoutubeStringUtils.isEmptyString(json)) {
            return;
        }
        try {
            JSONArray items = new JSONObject(json).optJSONArray("items");
            JSONObject item = items != null ? items.optJSONObject(0) : null;
            if (item != null) {
                applyDetails(item, obj);
            }
        } catch (Exception e) {
            YoutubeLog.d(TAG, "parseContentDetails failed: " + e);
        }
    }

    private static void applyDetails(JSONObject item, YoutubeObject obj) {
        JSONObject details = item.optJSONObject("contentDetails");
        long duration = details != null ? parseDuration(details.optString("duration", null)) : -1;
        if (duration >= 0) {
            obj.setDuration(duration);
        }
        JSONObject stats = item.optJSONObject("statistics");
        if (stats != null && stats.has("viewCount")) {
            obj.setViewCount(stats.optLong("viewCount"));
        }
    }

    private static String getArtwork(JSONObject snippet) {
        JSONObject thumbs = snippet != null ? snippet.optJSONObject("thumbnails") : null;
        if (thumbs != null) {
            for (String name : THUMBNAILS) {
                JSONObject thumb = thumbs.optJSONObject(name);
                String url = thumb != null ? thumb.optString("url", null) : null;
                if (!YoutubeStringUtils.isEmptyString(url)) {
                    return url;
                }
            }
        }
        return null;
    }

    /**
     * ISO 8601 duration (P#DT#H#M#S) to milliseconds, or -1 when it does not parse.
     */
    static long parseDuration(String iso) {
        Matcher m = iso == null ? null : DURATION.matcher(iso.trim());
        if (m == null || !m.matches()) {
            return -1;
        }
        long[] unitSeconds = {86400, 3600, 60, 1};
        long seconds = 0;
        for (int i = 0; i < unitSeconds.length; i++) {
            String group = m.group(i + 1);
            if (group != null) {
                seconds += Long.parseLong(group) * unitSeconds[i];
            }
        }
        return seconds * 1000;
    }
}
