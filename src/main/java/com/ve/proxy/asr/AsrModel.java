/*
 * Describes one speech recognition model option: its key, display title, size in megabytes,
 * description, download URL and type group. A size of zero or less marks a model that needs no
 * file. Any other model counts as usable once a file exists at the StoragePaths asset path built
 * from its title.
 */
package com.ve.proxy.asr;

import com.pelvovik.utils.StoragePaths;

/**
 * 语音识别模型
 */
public class AsrModel {
    private final String key;
    private final String title;
    private final float sizeMb;
    private final String description;
    private final String url;
    private final int type;

    /**
     * Uses the key as the title as well. The file path used by isAvailable is then based on the
     * key.
     */
    public AsrModel(String key, float sizeMb, String description, String url, int type) {
        this.key = key;
        this.title = key;
        this.sizeMb = sizeMb;
        this.description = description;
        this.url = url;
        this.type = type;
    }

    public AsrModel(String key, String title, float sizeMb, String description, String url, int type) {
        this.key = key;
        this.title = title;
        this.sizeMb = sizeMb;
        this.description = description;
        this.url = url;
        this.type = type;
    }

    public String getKey() {
        return key;
    }

    /**
     * Returns the asset file path for the title, the same path isAvailable checks, not translated
     * text.
     */
    public String getLocalizedTitle() {
        return StoragePaths.getAssetFilePath(title);
    }

    public String getTitle() {
        return title;
    }

    /**
     * Adds the size after the title. The float prints with a decimal, so Tiny with size 31 shows
     * as "Tiny(31.0M)".
     */
    public String getDisplayTitle() {
        if (sizeMb <= 0)
            return title;
        return title + "(" + sizeMb + "M)";
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Models with no size never need a download. For the rest, the answer is whether the file
     * stored under the title exists.
     */
    public boolean isAvailable() {
        if (sizeMb <= 0)
            return true;
        return StoragePaths.fileExists(StoragePaths.getAssetFilePath(title));
    }

}
