package com.pelvovik.model;

import android.text.TextUtils;

import java.io.File;

/**
 * A font of the online font list (as the font cache keeps it): its id (hash of its code), code
 * (name), list index, download address, icon, where it lies once downloaded, and whether it came
 * from the app's own server.
 */
public class TtfInfo {

    public int id;
    public String code;
    public int index;
    public String url;
    public String icon;
    public String local_path;
    public boolean bCustomApi;

    public boolean isdownloaded() {
        return !TextUtils.isEmpty(local_path) && new File(local_path).exists();
    }
}
