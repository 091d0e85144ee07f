/*
 * Turns Data API v3 JSON replies into YoutubeObjects. parsingListTrackObjects reads a whole search
 * or videos reply, skips items without an id or snippet, and passes each kept item through
 * applyDetails. parseContentDetails applies only the first item's details to an existing track.
 * Every parsing failure is caught and logged, so callers see a null list or an unchanged track
 * instead of an exception.
 */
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
public class YoutubeJsonParsingUtils {

    private static final String TAG = YoutubeJsonParsingUtils.class.getSimpleName();
    /**
     * ISO 8601 duration: groups 1 to 4 are days, hours, minutes and seconds, each optional.
     */
    private static final Pattern DURATION = Pattern.compile("P(?:(\\d+)D)?(?:T(?:(\\d+)H)?(?:(\\d+)M)?(?:(\\d+)S)?)?");

    /**
     * The reply's videos (an id string, or id.videoId for search results); null for an unreadable
     * reply or one without items, such as an error reply. Always closes the stream.
     */
    public static ArrayList<YoutubeObject> parsingListTrackObjects(InputStream in) {
        try {
            // Any failure while reading or parsing the body lands in the catch below; a reply
            // without an items array, such as an error reply, returns null rather than an empty
            // list.
            JSONArray items = new JSONObject(YoutubeDownloadUtils.readString(in)).optJSONArray("items");
            if (items == null) {
                return null;
            }
            ArrayList<YoutubeObject> list = new ArrayList<YoutubeObject>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject item = items.getJSONObject(i);
                JSONObject idObject = item.optJSONObject("id");
                // Search results carry id as an object holding videoId, while videos replies carry
                // it as a plain string.
                String id = idObject != null ? idObject.optString("videoId") : item.optString("id");
                JSONObject snippet = item.optJSONObject("snippet");
                // Items with a blank id or no snippet are skipped, so the list can be shorter than
                // items, or empty.
                if (!YoutubeStringUtils.isEmptyString(id) && snippet != null) {
                    YoutubeObject track = new YoutubeObject(id, snippet.optString("title"), snippet.optString("description"),
                            getArtwork(snippet.optJSONObject("thumbnails")));
                    applyDetails(item, track);
                    list.add(track);
                }
            }
            return list;
        } catch (Exception e) {
            YoutubeLog.d(TAG, "==============>unreadable reply: " + e);
            return null;
        }
    }

    /** Duration and view count from a videos reply's first item; bad input changes nothing. */
    public static void parseContentDetails(String json, YoutubeObject track) {
        try {
            // A missing or empty items array throws here and is caught, leaving the track
            // unchanged.
            applyDetails(new JSONObject(json).getJSONArray("items").getJSONObject(0), track);
        } catch (Exception e) {
            YoutubeLog.d(TAG, "==============>no content details: " + e);
        }
    }

    private static void applyDetails(JSONObject item, YoutubeObject track) {
        JSONObject details = item.optJSONObject("contentDetails");
        // Without contentDetails the empty string fails to match, because P is required, so the
        // duration is left as it was.
        Matcher matcher = DURATION.matcher(details == null ? "" : details.optString("duration"));
        if (matcher.matches()) {
            long seconds = 0;
            long[] units = {86400, 3600, 60, 1};
            for (int i = 0; i < units.length; i++) {
                // For example, "PT1H4M13S" gives 3600 + 240 + 13 = 3853 seconds, stored as 3853000
                // ms; a bare "P" matches with no groups and gives 0.
                seconds += matcher.group(i + 1) == null ? 0 : Long.parseLong(matcher.group(i + 1)) * units[i];
            }
            track.setDuration(seconds * 1000);
        }
        JSONObject statistics = item.optJSONObject("statistics");
        // Checking has first keeps an existing count when the field is absent, since optLong would
        // otherwise yield 0.
        if (statistics != null && statistics.has("viewCount")) {
            track.setViewCount(statistics.optLong("viewCount"));
        }
    }

    /** The largest thumbnail's url. */
    private static String getArtwork(JSONObject thumbnails) {
        // The first size present in the order high, medium, default wins; null thumbnails, or none
        // of these sizes, gives null.
        for (String size : new String[]{"high", "medium", "default"}) {
            JSONObject thumbnail = thumbnails == null ? null : thumbnails.optJSONObject(size);
            if (thumbnail != null) {
                return thumbnail.optString("url");
            }
        }
        return null;
    }
}
