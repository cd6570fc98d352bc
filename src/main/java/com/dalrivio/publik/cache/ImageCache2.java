package com.dalrivio.publik.cache;

import android.content.Context;
import android.text.TextUtils;

import com.dalrivio.publik.utils.PathManager;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.utils.CommonStyleUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * The subtitle styles the style list has loaded from the server (with their download state), and
 * the sample style ("text_sample") whose files lie in the subtitle folder. The sample stands first
 * in the list.
 */
public class ImageCache2 {
    private static final String SAMPLE_NAME = "text_sample";
    private static ImageCache2 instance;

    private final ArrayList<StyleInfo> styles = new ArrayList<>();
    private StyleInfo sample;
    private String samplePath;

    public static synchronized ImageCache2 getInstance() {
        if (instance == null) {
            instance = new ImageCache2();
        }
        return instance;
    }

    /**
     * Finds the sample's folder: the subtitle folder when the folders are set up, else the app's
     * files.
     */
    public synchronized void init(Context context) {
        String dir = PathManager.getSubsDir();
        if (TextUtils.isEmpty(dir)) {
            dir = context.getFilesDir().getAbsolutePath();
        }
        samplePath = new File(dir, SAMPLE_NAME).getAbsolutePath();
    }

    /**
     * @return the sample style's folder, or null before init
     */
    public synchronized String getSamplePath() {
        return samplePath;
    }

    /**
     * Takes the style's files from path: the style counts as downloaded when its config reads.
     */
    public void applySample(StyleInfo style, String path) {
        style.mlocalpath = path;
        style.isdownloaded = CommonStyleUtils.parseStyleFile(new File(path), style);
    }

    /**
     * Puts the sample first, in place of an earlier one.
     */
    public synchronized void addSample(StyleInfo style) {
        if (sample != null) {
            styles.remove(sample);
        }
        sample = style;
        styles.add(0, style);
    }

    /**
     * Adds a style, in place of one with the same id.
     */
    public synchronized void addStyle(StyleInfo style) {
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i).pid == style.pid) {
                styles.set(i, style);
                return;
            }
        }
        styles.add(style);
    }

    public synchronized ArrayList<StyleInfo> getStyles() {
        return new ArrayList<>(styles);
    }

    /**
     * Forgets the styles and the sample (the folder stays).
     */
    public synchronized void recycle() {
        styles.clear();
        sample = null;
    }
}
