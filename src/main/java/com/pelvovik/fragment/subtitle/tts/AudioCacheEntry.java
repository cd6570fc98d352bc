/*
 * Immutable record of one synthesized preview file: its path plus the id, voice short name and
 * locale it was made with, so picking the same voice again can replay the file instead of
 * synthesizing it again.
 */
package com.pelvovik.fragment.subtitle.tts;

/**
 * 存储音频文件信息作缓存
 *
 */
class AudioCacheEntry {
    private String path;
    /**
     * EdgeTTSHandler fills this with the language id that was current when synthesis finished.
     */
    private String sortId;
    private String shortName;
    private String locale;

    public AudioCacheEntry(String path, String sortId, String shortName, String locale) {
        this.path = path;
        this.sortId = sortId;
        this.shortName = shortName;
        this.locale = locale;
    }

    public String getLocale() {
        return locale;
    }

    public String getPath() {
        return path;
    }

    public String getShortName() {
        return shortName;
    }

    public String getSortId() {
        return sortId;
    }

    @Override
    public String toString() {
        return "ItemCache{" +
                ", sortId='" + sortId + '\'' +
                ", shortName='" + shortName + '\'' +
                ", locale='" + locale + '\'' +
                ", path='" + path + '\'' + '}';
    }

}
