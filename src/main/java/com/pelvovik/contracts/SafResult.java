/*
 * Picker outcome holding the result intent's flags and its URIs, kept as given.
 */
package com.pelvovik.contracts;

import android.net.Uri;

import java.util.List;

public class SafResult {
    private int flags;
    private List<Uri> uris = null;

    public SafResult(int flag, List<Uri> uris){
        this.flags = flag;
        this.uris = uris;
    }

    /**
     * These are the flags copied from the picker's result intent.
     */
    public int getFlags() {
        return flags;
    }

    public List<Uri> getUris() {
        return uris;
    }
}
