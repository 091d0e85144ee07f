/*
 * Formats numbers for display. getViewCount always groups digits with US separators, so 1234567
 * becomes "1,234,567" whatever the device locale.
 */
package com.galvilix.youtubeapi.utils;

import java.util.Locale;

/**
 * Display formatting for video data.
 */
public final class YoutubeUtils {

    private YoutubeUtils() {
    }

    public static String getViewCount(long viewCount) {
        return String.format(Locale.US, "%,d", viewCount);
    }
}
