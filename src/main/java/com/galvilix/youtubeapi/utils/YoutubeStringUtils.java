package com.galvilix.youtubeapi.utils;

/**
 * String checks used when building API requests.
 */
public final class YoutubeStringUtils {

    private YoutubeStringUtils() {
    }

    public static boolean isEmptyString(String str) {
        return str == null || str.trim().length() == 0;
    }
}
