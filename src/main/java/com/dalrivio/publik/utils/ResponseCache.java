package com.dalrivio.publik.utils;

import android.text.TextUtils;

import com.alvaza.base.http.MD5;
import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.net.HttpClient;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The answers of the material servers, kept on disk: a list is asked of the server each time, and
 * its last good answer (code 0) is given when the server can't be reached or answers otherwise.
 */
public class ResponseCache {

    /**
     * @param url  the category list's address
     * @param type the kind of data ("stickers", "cloud_music_type" ...)
     * @return the categories' answer, or null when there is neither an answer nor a kept one
     */
    public static String getTypeData(String url, String type) {
        return load(url, new NameValuePair("type", nonNull(type)), new NameValuePair("os", "android"));
    }

    /**
     * @param url      the item list's address
     * @param type     the kind of data
     * @param category the category (sort id) whose items are asked for
     */
    public static String getData(String url, String type, String category) {
        return load(url, new NameValuePair("type", nonNull(type)),
                new NameValuePair("category", nonNull(category)), new NameValuePair("os", "android"));
    }

    private static String load(String url, NameValuePair... params) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        StringBuilder key = new StringBuilder(url);
        for (NameValuePair pair : params) {
            key.append('&').append(pair);
        }
        File file = cacheFile(key.toString());
        String content = HttpClient.post(url, params);
        if (isGood(content)) {
            if (file != null) {
                write(file, content);
            }
            return content;
        }
        if (file != null && file.exists()) {
            return read(file);
        }
        return content;
    }

    private static boolean isGood(String content) {
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        try {
            return new JSONObject(content).optInt("code", -1) == 0;
        } catch (JSONException e) {
            return false;
        }
    }

    private static File cacheFile(String key) {
        String dir = PathManager.getTempDir();
        if (TextUtils.isEmpty(dir)) {
            return null;
        }
        File folder = new File(dir, "response");
        if (!folder.exists() && !folder.mkdirs()) {
            return null;
        }
        return new File(folder, MD5.getMD5(key) + ".json");
    }

    private static String nonNull(String text) {
        return text == null ? "" : text;
    }

    private static void write(File file, String content) {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            file.delete();
        }
    }

    private static String read(File file) {
        try (InputStream in = new FileInputStream(file)) {
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            int n;
            while (off < data.length && (n = in.read(data, off, data.length - off)) > 0) {
                off += n;
            }
            return new String(data, 0, off, StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }
}
