/*
 * Builds YouTube Data API request URLs from the shared constants, fetches them and parses the
 * responses into lists of YoutubeObject. Every URL is plain string concatenation: endpoint,
 * method, "key=...", then parameters joined by "&". Values such as the query, id and page token
 * are appended as given, with no escaping here. The lists come from YoutubeDownloadUtils.download
 * and YoutubeJsonParsingUtils.parsingListTrackObjects, and they are null when no stream comes
 * back. Related-video search adds a second step: each result is enriched in place through
 * setDurationVideo, one extra request per item.
 */
package com.galvilix.youtubeapi.utils;

import com.galvilix.youtubeapi.constants.IDBYoutubeConstants;
import com.galvilix.youtubeapi.object.YoutubeObject;

import java.io.InputStream;
import java.util.ArrayList;

public class YoutubeApiNetUtils implements IDBYoutubeConstants {
    public static final String TAG = YoutubeApiNetUtils.class.getSimpleName();

    /**
     * Most-popular chart for video category 10. Example:
     * videos?key=K&part=snippet,statistics,contentDetails&videoCategoryId=10&maxResults=25&chart=mostPopular&regionCode=US.
     * Returns null when the download gives no stream.
     */
    public static ArrayList<YoutubeObject> getExploreDatas(String apiKey, String regionCode, int maxResult) {
        ArrayList<YoutubeObject> mListData = null;

        // provides API URL
        StringBuilder builder = new StringBuilder();
        // API's URI
        builder.append(URL_END_POINT);
        builder.append(METHOD_VIDEO);
        builder.append(String.format(FORMAT_API_KEY, apiKey));
        builder.append(SPLITER_AND);
        builder.append(PARAM_PART_DETAIL_SNIPPET);
        builder.append(SPLITER_AND);
        builder.append(PARAM_VIDEO_CAT);
        builder.append(SPLITER_AND);
        builder.append(PARAM_MAX_RESULT + String.valueOf(maxResult));
        builder.append(SPLITER_AND);
        builder.append(PARAM_VIDEO_CHART);
        // The region code is optional; a null or empty value leaves the regionCode parameter out
        // completely.
        if (!YoutubeStringUtils.isEmptyString(regionCode)) {
            builder.append(SPLITER_AND);
            builder.append(PARAM_REGION_CODE);
            builder.append(regionCode);
        }


        // called server
        // requested to API server.
        String urlStr = builder.toString();
        YoutubeLog.d(TAG, "==============>getExploreDatas");
        InputStream inputStream = YoutubeDownloadUtils.download(urlStr);
        if (inputStream != null) {
            // JSON parsing result data
            mListData = YoutubeJsonParsingUtils.parsingListTrackObjects(inputStream);
            // Logs 0 both for an empty list and for a null parse result.
            YoutubeLog.d(TAG, "==============>mListData=" + (mListData != null ? mListData.size() : 0));
        }
        return mListData;
    }

    /**
     * Delegates with a null page token, so only the first page of results is requested.
     */
    public static ArrayList<YoutubeObject> getListTrackObjectsByGenre(String query, String apiKey, int maxResult) {
        return getListTrackObjectsByQuery(query, apiKey, maxResult, null);
    }

    /**
     * Search for videos only, sorted by view count. For example, query "rock", key K, max 10 and
     * token T give
     * search?key=K&q=rock&part=snippet&order=viewCount&type=video&maxResults=10&pageToken=T.
     * Returns null when the download yields no stream.
     */
    public static ArrayList<YoutubeObject> getListTrackObjectsByQuery(String query, String apiKey, int maxResult, String pageToken) {
        ArrayList<YoutubeObject> mListData = null;
        // provides API URL
        StringBuilder builder = new StringBuilder();
        // API's URI
        builder.append(URL_END_POINT);
        builder.append(METHOD_SEARCH);
        builder.append(String.format(FORMAT_API_KEY, apiKey));
        builder.append(SPLITER_AND);
        builder.append(PARAM_QUERY + query);
        builder.append(SPLITER_AND);
        builder.append(PARAM_PART);
        builder.append(SPLITER_AND);
        builder.append(PARAM_ORDER);
        builder.append(SPLITER_AND);
        builder.append(PARAM_TYPE_VIDEO);
        builder.append(SPLITER_AND);
        builder.append(PARAM_MAX_RESULT + String.valueOf(maxResult));
        // The pageToken parameter is added only for a non-empty token, so null or "" fetches the
        // first page.
        if (!YoutubeStringUtils.isEmptyString(pageToken)) {
            builder.append(SPLITER_AND);
            builder.append(PARAM_TOKEN);
            builder.append(pageToken);
        }

        // called server
        // requested to API server.
        String urlStr = builder.toString();
        YoutubeLog.d(TAG, "==============>getListTrackObjectsByQuery");
        InputStream inputStream = YoutubeDownloadUtils.download(urlStr);
        if (inputStream != null) {
            // JSON parsing result data
            mListData = YoutubeJsonParsingUtils.parsingListTrackObjects(inputStream);
            YoutubeLog.d(TAG, "==============>mListData=" + (mListData != null ? mListData.size() : 0));
        }
        return mListData;
    }

    /**
     * Related-video search ordered by view count. It then fills in each result's content details,
     * so it blocks for one search request plus one videos request per result.
     */
    public static ArrayList<YoutubeObject> getListRelatedTrackObjects(String id, String apiKey, int maxResult,
                                                                      String pageToken) {
        ArrayList<YoutubeObject> mListData = null;
        // provides API URL
        StringBuilder builder = new StringBuilder();
        // API's URI
        builder.append(URL_END_POINT);
        builder.append(METHOD_SEARCH);
        builder.append(String.format(FORMAT_API_KEY, apiKey));
        builder.append(SPLITER_AND);
        builder.append(PARAM_RELATED + id);
        builder.append(SPLITER_AND);
        builder.append(PARAM_PART);
        builder.append(SPLITER_AND);
        builder.append(PARAM_TYPE_VIDEO);
        builder.append(SPLITER_AND);
        builder.append(PARAM_ORDER);
        builder.append(SPLITER_AND);
        builder.append(PARAM_MAX_RESULT + String.valueOf(maxResult));
        if (!YoutubeStringUtils.isEmptyString(pageToken)) {
            builder.append(SPLITER_AND);
            builder.append(PARAM_TOKEN);
            builder.append(pageToken);
        }

        // called server
        // requested to API server.
        String urlStr = builder.toString();
        YoutubeLog.d(TAG, "==============>getListRelatedTrackObjects");
        InputStream inputStream = YoutubeDownloadUtils.download(urlStr);
        if (inputStream != null) {
            // JSON parsing result data
            mListData = YoutubeJsonParsingUtils.parsingListTrackObjects(inputStream);
            // The requests run one after another on the calling thread, so 25 results mean 26
            // network calls before this returns.
            if (mListData != null && mListData.size() > 0) {
                for (YoutubeObject mTrackObject : mListData) {
                    setDurationVideo(mTrackObject, apiKey);
                }
            }
        }
        return mListData;
    }

    /**
     * Skips a null object or one without an id. Otherwise it requests
     * videos?key=K&id=ID&part=contentDetails,statistics as a string and hands the response to
     * parseContentDetails, which writes into the same object; nothing is returned.
     */
    public static void setDurationVideo(YoutubeObject mTrackObject, String apiKey) {
        if (mTrackObject == null || YoutubeStringUtils.isEmptyString(mTrackObject.getId())) {
            return;
        }

        // provides API URL
        StringBuilder builder = new StringBuilder();
        // API's URI
        builder.append(URL_END_POINT);
        builder.append(METHOD_VIDEO);
        builder.append(String.format(FORMAT_API_KEY, apiKey));

        builder.append(SPLITER_AND);
        builder.append(PARAM_ID + mTrackObject.getId());
        builder.append(SPLITER_AND);
        builder.append(PARAM_PART_DETAIL);

        // called server
        // requested to API server.
        String urlStr = builder.toString();

        String mResponseData = YoutubeDownloadUtils.downloadString(urlStr);
        YoutubeJsonParsingUtils.parseContentDetails(mResponseData, mTrackObject);
    }

}
