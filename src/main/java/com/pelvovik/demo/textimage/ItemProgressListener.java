/*
 * Callback from an ItemFetchTask to its owner about progress and completion.
 */
package com.pelvovik.demo.textimage;

interface ItemProgressListener {
    void onEnd(int nid);
    void onProgress(float progress);

}
