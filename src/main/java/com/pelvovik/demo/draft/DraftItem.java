/*
 * Holds one list entry: its ShortVideoInfoImp, a path and an integer state that isUploading and
 * canRetry read.
 */
package com.pelvovik.demo.draft;

import com.pelvovik.model.ShortVideoInfoImp;

public class DraftItem {
    private String path;
    private int state;
    private ShortVideoInfoImp info;

    /**
     * State starts at 0, or at 5 when the info is backed up but not uploaded; a null info keeps 0.
     */
    public DraftItem(ShortVideoInfoImp info) {
        this.info = info;
        if (info != null && info.isBackup() && !info.isUpload())
            this.state = 5;
    }

    public ShortVideoInfoImp getInfo() {
        return info;
    }

    public void setInfo(ShortVideoInfoImp info) {
        this.info = info;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isUploading() {
        return state == 3;
    }

    /**
     * State 5, set by the constructor, counts as retryable along with 2; only 3 counts as
     * uploading.
     */
    public boolean canRetry() {
        return state == 2 || state == 5;
    }
}
