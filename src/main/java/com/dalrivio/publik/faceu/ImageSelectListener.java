/*
 * Callback through which the panel reports a newly chosen bundle path and type.
 */
package com.dalrivio.publik.faceu;

public interface ImageSelectListener {
    void onBundleChanged(String bundlePath, int type);
}
