package com.pelvovik.model;

/**
 * What a transition between two scenes was made from (a server item, a built-in type or a
 * theme), kept as the transition's tag and in drafts.
 */
public class TransitionTagInfo {
    private String mSortId;
    private String mResourceId;
    private int mDataId;
    private String mPath;
    private String mUrl;
    private int mType;
    private int mThemeId;
    private String mBuiltin;
    private int mCoreFilterId;
    private boolean mRandom;

    public TransitionTagInfo() {
    }

    public String getSortId() {
        return mSortId;
    }

    public void setSortId(String sortId) {
        mSortId = sortId;
    }

    public void setSortId(int sortId) {
        mSortId = String.valueOf(sortId);
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    public int getDataId() {
        return mDataId;
    }

    public void setDataId(int dataId) {
        mDataId = dataId;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public String getUrl() {
        return mUrl;
    }

    public void setUrl(String url) {
        mUrl = url;
    }

    public int getType() {
        return mType;
    }

    public void setType(int type) {
        mType = type;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    /**
     * @return whether a theme made it
     */
    public boolean isTheme() {
        return mThemeId != 0;
    }

    /**
     * @return the name of the built-in transition type, or null for a server one
     */
    public String getBuiltin() {
        return mBuiltin;
    }

    public void setBuiltin(String builtin) {
        mBuiltin = builtin;
    }

    public int getCoreFilterId() {
        return mCoreFilterId;
    }

    public void setCoreFilterId(int coreFilterId) {
        mCoreFilterId = coreFilterId;
    }

    public boolean isRandom() {
        return mRandom;
    }

    public void setRandom(boolean random) {
        mRandom = random;
    }
}
