package com.galvilix.youtubeapi.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET downloads of API replies.
 */
public final class YoutubeDownloadUtils {
    private static final String TAG = YoutubeDownloadUtils.class.getSimpleName();
    private static final int TIMEOUT_MS = 10000;

    private YoutubeDownloadUtils() {
    }

    /**
     * Returns the body stream of a 200 reply, or null for any other status or failure.
     */
    public static InputStream download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("GET");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            int code = conn.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                return conn.getInputStream();
            }
            YoutubeLog.d(TAG, "HTTP " + code + " for " + url);
        } catch (Exception e) {
            YoutubeLog.d(TAG, "download failed: " + e);
        }
        if (conn != null) {
            conn.disconnect();
        }
        return null;
    }

    public static String downloadString(String url) {
        InputStream in = download(url);
        return in == null ? null : readString(in);
    }

    /**
     * Reads the whole stream as UTF-8 and closes it; null on failure.
     */
    public static String readString(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            YoutubeLog.d(TAG, "read failed: " + e);
            return null;
        } finally {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
