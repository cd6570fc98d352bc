/*
 * Loads an equalizer preset from a folder's config.json once and caches it by that folder. Later
 * calls for the same folder, through parsingConfig or getEqualizer, return the same Equalizer
 * object. Both lookups are synchronized on the single instance, so the check, the read and the put
 * happen under one lock.
 */
package com.pelvovik.model.equalizer;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Reads equalizer presets from their unpacked folders ("config.json": {"eq": [{"frequency": 31,
 * "gain": 3.0}, ...]}) and keeps them by folder.
 */
public class EqualizerManager {
    private static final String CONFIG = "config.json";
    private static EqualizerManager instance;
    private final Map<String, Equalizer> equalizers = new HashMap<>();

    public static synchronized EqualizerManager getInstance() {
        if (instance == null) {
            instance = new EqualizerManager();
        }
        return instance;
    }

    private EqualizerManager() {
    }

    /**
     * @return the preset read earlier from the folder, or null
     */
    public synchronized Equalizer getEqualizer(String localPath) {
        return localPath == null ? null : equalizers.get(localPath);
    }

    /**
     * @return the preset in the downloaded entry's folder, or null when it cannot be read
     */
    public synchronized Equalizer parsingConfig(EqualizerResponse response) {
        if (response == null || TextUtils.isEmpty(response.getLocalPath())) {
            return null;
        }
        String folder = response.getLocalPath();
        // A cache hit returns the shared object, so changes made to it are seen by every later
        // caller for that folder.
        Equalizer cached = equalizers.get(folder);
        if (cached != null) {
            return cached;
        }
        File file = new File(folder, CONFIG);
        if (!file.exists()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            // The buffer is sized from the file length. read may return fewer bytes than asked, so
            // the loop repeats until the buffer is full or the stream ends; off then counts the
            // bytes actually read.
            byte[] data = new byte[(int) file.length()];
            int off = 0;
            while (off < data.length) {
                int n = in.read(data, off, data.length - off);
                if (n < 0) {
                    break;
                }
                off += n;
            }
            // A missing "eq" array, text that is not a JSON object, or a band without an int
            // frequency throws JSONException, and the whole preset is rejected. A missing gain
            // reads as 0.
            JSONArray bands = new JSONObject(new String(data, 0, off, StandardCharsets.UTF_8)).getJSONArray("eq");
            EqualizerItem[] items = new EqualizerItem[bands.length()];
            for (int i = 0; i < items.length; i++) {
                JSONObject band = bands.getJSONObject(i);
                items[i] = new EqualizerItem(band.getInt("frequency"), (float) band.optDouble("gain", 0));
            }
            // Equalizer(1) first builds ten flat bands, and setEq replaces them with the file's
            // bands. An empty "eq" array leaves the preset with zero bands.
            Equalizer equalizer = new Equalizer(1);
            equalizer.setEq(items);
            equalizer.setResourceId(response.getId());
            equalizer.setLocalPath(folder);
            equalizers.put(folder, equalizer);
            return equalizer;
        } catch (IOException | JSONException e) {
            return null;
        }
    }
}
