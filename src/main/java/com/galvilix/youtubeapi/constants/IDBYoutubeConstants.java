/*
 * Shared constants for the player state codes and for building YouTube Data API query URLs.
 * Requests are built by joining an endpoint, a method, a key and parameter fragments with "&".
 */
package com.galvilix.youtubeapi.constants;

public interface IDBYoutubeConstants {

	/**
     * in player state
     */
    int STATE_IDLE = -2;
	/**
	 * Player states run from -2 to 3; DBYoutubeView starts an int field at 0 (STATE_DONE) before
	 * it sets STATE_IDLE.
	 */
	int STATE_ERROR = -1;
    int STATE_DONE = 0;
	int STATE_PLAY = 1;
	int STATE_PAUSE = 2;
	int STATE_PREPARE = 3;

	/**
	 * Can be overridden with the "youtube.api.url" system property; the default ends with "/" so a
	 * method name such as "videos?" can follow it directly.
	 */
	String URL_END_POINT = System.getProperty("youtube.api.url", "https://www.googleapis.com/youtube/v3/");

	String METHOD_VIDEO = "videos?";
	String METHOD_SEARCH = "search?";

	/**
	 * Filled by String.format with the first argument, so "K" becomes "key=K".
	 */
	String FORMAT_API_KEY = "key=%1$s";

	String PARAM_ID = "id=";
	String PARAM_PART = "part=snippet";
	String PARAM_PART_DETAIL = "part=contentDetails,statistics";
	String PARAM_PART_DETAIL_SNIPPET = "part=snippet,statistics,contentDetails";
	String PARAM_QUERY = "q=";
	String PARAM_TOKEN = "pageToken=";
	String PARAM_ORDER = "order=viewCount";
	String PARAM_MAX_RESULT = "maxResults=";
	String PARAM_TYPE_VIDEO = "type=video";
	String PARAM_VIDEO_CAT = "videoCategoryId=10";
	String PARAM_VIDEO_CHART = "chart=mostPopular";
	String PARAM_REGION_CODE = "regionCode=";
	String PARAM_RELATED = "relatedToVideoId=";

	String SPLITER_AND = "&";
	/**
	 * The page DBYoutubeView loads to host the JavaScript player.
	 */
	String YOUTUBE_API_LINK = "https://player.example/v1/player.html?v=v2";
	
}
