package com.galvilix.youtubeapi.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET downloads of API replies.
 */
public class YoutubeDownloadUtils {

    private static final String TAG = YoutubeDownloadUtils.class.getSimpleName();

    /** The body of a 200 reply, or null for any other status or failure. */
    public static InputStream download(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                return connection.getInputStream();
            }
            YoutubeLog.d(TAG, "==============>HTTP " + connection.getResponseCode() + " for " + url);
            connection.disconnect();
        } catch (IOException e) {
            YoutubeLog.d(TAG, "==============>download failed: " + e);
        }
        return null;
    }

    public static String downloadString(String url) {
        InputStream in = download(url);
        return in == null ? null : readString(in);
    }

    /** The whole stream as UTF-8, or null when it can't be read; the stream is closed. */
    public static String readString(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            YoutubeLog.d(TAG, "==============>read failed: " + e);
            return null;
        }
    }
}
