/*
 * Makes an HttpURLConnection for a URL with a 15 s connect time-out, a 30 s read time-out and
 * redirects followed. The connection is returned unconnected, so callers can still set the method
 * and headers.
 */
package com.alvaza.base.lib.utils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Opens HTTP(S) connections with the engine's time-outs.
 */
public class HttpUtils {

    private static final int CONNECT_TIMEOUT = 15000;
    private static final int READ_TIMEOUT = 30000;

    public static HttpURLConnection getHttpUrlConnection(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        conn.setInstanceFollowRedirects(true);
        return conn;
    }
}
