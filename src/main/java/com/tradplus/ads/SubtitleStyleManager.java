package com.tradplus.ads;

import android.text.TextUtils;

import com.pelvovik.model.StyleInfo;

import java.util.ArrayList;

/**
 * The subtitle (bubble) styles known to the editor, by id (pid) and by the server's resource id.
 * A style registered again under the same pid replaces the older one. The first style registered
 * becomes the default that words with an unknown style fall back to.
 */
public class SubtitleStyleManager {
    /** Pid of the default style; 0 until a style is registered. */
    public static int defaultStyleId = 0;

    private static SubtitleStyleManager instance;
    private final ArrayList<StyleInfo> styles = new ArrayList<>();

    private SubtitleStyleManager() {
    }

    public static synchronized SubtitleStyleManager getInstance() {
        if (instance == null) {
            instance = new SubtitleStyleManager();
        }
        return instance;
    }

    /**
     * @return the style registered under pid, or null
     */
    public synchronized StyleInfo getStyle(int pid) {
        for (StyleInfo info : styles) {
            if (info.pid == pid) {
                return info;
            }
        }
        return null;
    }

    /**
     * @return the latest style registered with that resource id, or null
     */
    public synchronized StyleInfo getStyleByResourceId(String resourceId) {
        if (TextUtils.isEmpty(resourceId)) {
            return null;
        }
        for (int i = styles.size() - 1; i >= 0; i--) {
            if (resourceId.equals(styles.get(i).resourceId)) {
                return styles.get(i);
            }
        }
        return null;
    }

    public synchronized void registerStyle(StyleInfo info) {
        if (info == null) {
            return;
        }
        for (int i = 0; i < styles.size(); i++) {
            if (styles.get(i).pid == info.pid) {
                styles.remove(i);
                break;
            }
        }
        styles.add(info);
        if (defaultStyleId == 0) {
            defaultStyleId = info.pid;
        }
    }
}
