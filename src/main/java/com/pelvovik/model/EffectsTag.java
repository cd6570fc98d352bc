package com.pelvovik.model;

import java.util.Map;

/**
 * What an effect on the timeline was made from (a server item, or a theme), kept as the
 * effect's tag and in drafts.
 */
public class EffectsTag {
    private String url;
    private String mName;
    private String mEffectType;
    private int nId;
    private int mDataId;
    private String mCategory;
    private String mResourceId;
    private String mLocalPath;
    private int mPipId;
    private int mDuration;
    private int mLevel;
    private int nIndex;
    private int mThemeId;

    /**
     * An empty tag, filled through its setters (a template's effect).
     */
    public EffectsTag() {
    }

    /**
     * @param url        the url of the effect's file
     * @param name       its name
     * @param effectType its type
     * @param nId        the id of the effect on the timeline
     */
    public EffectsTag(String url, String name, String effectType, int nId) {
        this.url = url;
        this.mName = name;
        this.mEffectType = effectType;
        this.nId = nId;
    }

    /**
     * The url kept in a tag that a draft read back as a map.
     */
    public static String getUrl(Map map) {
        if (map == null) {
            return null;
        }
        Object url = map.get("url");
        return url == null ? null : url.toString();
    }

    public EffectsTag copy() {
        EffectsTag tag = new EffectsTag(url, mName, mEffectType, nId);
        tag.mDataId = mDataId;
        tag.mCategory = mCategory;
        tag.mResourceId = mResourceId;
        tag.mLocalPath = mLocalPath;
        tag.mPipId = mPipId;
        tag.mDuration = mDuration;
        tag.mLevel = mLevel;
        tag.nIndex = nIndex;
        tag.mThemeId = mThemeId;
        return tag;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public String getEffectType() {
        return mEffectType;
    }

    public void setEffectType(String effectType) {
        mEffectType = effectType;
    }

    public int getNId() {
        return nId;
    }

    public void setId(int id) {
        nId = id;
    }

    public int getDataId() {
        return mDataId;
    }

    public void setDataId(int dataId) {
        mDataId = dataId;
    }

    public String getCategory() {
        return mCategory;
    }

    public void setCategory(String category) {
        mCategory = category;
    }

    public String getResourceId() {
        return mResourceId;
    }

    public void setResourceId(String resourceId) {
        mResourceId = resourceId;
    }

    public String getLocalPath() {
        return mLocalPath;
    }

    public void setLocalPath(String localPath) {
        mLocalPath = localPath;
    }

    /**
     * @return the id of the picture-in-picture the effect applies to, 0 for the main track
     */
    public int getPipId() {
        return mPipId;
    }

    public void setPipId(int pipId) {
        mPipId = pipId;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int duration) {
        mDuration = duration;
    }

    public int getLevel() {
        return mLevel;
    }

    public void setLevel(int level) {
        mLevel = level;
    }

    public int getIndex() {
        return nIndex;
    }

    public void setIndex(int index) {
        nIndex = index;
    }

    public int getThemeId() {
        return mThemeId;
    }

    public void setThemeId(int themeId) {
        mThemeId = themeId;
    }

    public boolean isTheme() {
        return mThemeId != 0;
    }
}
