package com.dalrivio.api;

/**
 * One saved draft of the editor.
 */
public interface IShortVideoInfo {

    /**
     * @return the cover image path
     */
    String getCover();

    /**
     * @return the creation time in milliseconds
     */
    long getCreateTime();

    /**
     * @return the duration in seconds
     */
    float getDuration();

    int getId();

    String getName();

    /**
     * @return when it was last saved, in milliseconds
     */
    long getUpdateTime();

    /**
     * @return the folder the draft is kept in
     */
    String getBasePath();

    /**
     * @return the bytes the draft folder takes
     */
    long getDraftSize();

    int getExtDraftType();

    int getSceneNum();

    int getMusicNum();

    /**
     * @return whether a copy is kept in the cloud
     */
    boolean isBackup();

    /**
     * @return whether the cloud copy is up to date
     */
    boolean isUpload();

    /**
     * @return the id of the cloud copy
     */
    String getUBid();

    /**
     * @return the file of the cloud copy
     */
    String getBackupFile();

    /**
     * @return whether the cloud copy's file is here
     */
    boolean isBackupDownload();

    /**
     * @return whether the draft was written by an older version and must be upgraded
     */
    boolean isUpgrade();

    /**
     * Rewrites the draft in the current version.
     */
    void onUpgrade();
}
