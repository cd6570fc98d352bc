package com.pelvovik.model;

import com.alvaza.models.UniformParam;

import java.util.ArrayList;

/**
 * A filter or special effect of the server list: where its files are, how the editor shows it,
 * and the engine id it got once registered.
 */
public class EffectFilterInfo {
    private int id;
    private String name;
    private String file;
    private String cover;
    private long updatetime;
    private String type;
    private String localPath;
    private String category;
    private String resourceId;
    private int coreFilterId;
    private int color;
    /** Seconds one run of the effect lasts. */
    private float duration = 2f;
    private float factor;
    private boolean repeat = true;
    private boolean adjust;
    private String freeZePath;
    private ArrayList<UniformParam> allParamList = new ArrayList<>();
    private ArrayList<ItemEffectRepeat> effectRepeats = new ArrayList<>();

    /**
     * @param name       its name
     * @param file       url of its zip
     * @param cover      its cover (a url, or a drawable id written as a number)
     * @param updatetime when the server last changed it
     * @param type       its kind of effect
     */
    public EffectFilterInfo(String name, String file, String cover, long updatetime, String type) {
        this.name = name;
        this.file = file;
        this.cover = cover;
        this.updatetime = updatetime;
        this.type = type;
        this.id = file == null ? 0 : file.hashCode();
    }

    public EffectFilterInfo copy() {
        EffectFilterInfo info = new EffectFilterInfo(name, file, cover, updatetime, type);
        info.id = id;
        info.localPath = localPath;
        info.category = category;
        info.resourceId = resourceId;
        info.coreFilterId = coreFilterId;
        info.color = color;
        info.duration = duration;
        info.factor = factor;
        info.repeat = repeat;
        info.adjust = adjust;
        info.freeZePath = freeZePath;
        info.allParamList = new ArrayList<>(allParamList);
        info.effectRepeats = new ArrayList<>(effectRepeats);
        return info;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public String getFile() {
        return file;
    }

    public String getCover() {
        return cover;
    }

    public long getUpdatetime() {
        return updatetime;
    }

    public String getType() {
        return type;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * True when the effect has been unpacked to a local path that still exists.
     */
    public boolean isExistFile(android.content.Context context) {
        return localPath != null && localPath.length() > 0 && new java.io.File(localPath).exists();
    }

    public String getCategory() {
        return category;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setNetworkId(String category, String resourceId) {
        this.category = category;
        this.resourceId = resourceId;
    }

    public int getCoreFilterId() {
        return coreFilterId;
    }

    public void setCoreFilterId(int coreFilterId) {
        this.coreFilterId = coreFilterId;
    }

    public int getColor() {
        return color;
    }

    /**
     * The colour the effect's block takes on the timeline.
     */
    public void setColor(int color) {
        this.color = color;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    /**
     * @return the effect's strength factor (1 for the GIF effects of the online list)
     */
    public float getFactor() {
        return factor;
    }

    public void setFactor(float factor) {
        this.factor = factor;
    }

    /**
     * @return whether the effect repeats over its range (else it runs once)
     */
    public boolean isRepeat() {
        return repeat;
    }

    /**
     * @return whether the effect has parameters the user can change
     */
    public boolean isAdjust() {
        return adjust || !allParamList.isEmpty();
    }

    /**
     * The frame a freeze effect holds.
     */
    public void setFreeZePath(String freeZePath) {
        this.freeZePath = freeZePath;
    }

    public ArrayList<UniformParam> getAllParamList() {
        return allParamList;
    }

    /**
     * The parameters read from the effect's files; none leaves an empty list.
     */
    public void setParamList(java.util.List<UniformParam> params) {
        allParamList = params == null ? new ArrayList<>() : new ArrayList<>(params);
    }

    public void setRepeat(boolean repeat) {
        this.repeat = repeat;
    }

    public ArrayList<ItemEffectRepeat> getEffectRepeats() {
        return effectRepeats;
    }

    /**
     * The parts of one run of the effect and how each repeats; none leaves an empty list.
     */
    public void setEffectRepeats(java.util.List<ItemEffectRepeat> repeats) {
        effectRepeats = repeats == null ? new ArrayList<>() : new ArrayList<>(repeats);
    }
}
