/*
 * Declares the operations the editor layer exposes: clearing and sizing the cache, camera and
 * album setup, single and batch media export (both may throw InvalidArgumentException), cloud
 * music loading with an ExportListener2 callback, media checks and listing. ProxyHolder supplies
 * the SdkEntryProxy implementation.
 */
package com.ve.proxy.service;

import android.content.Context;

import com.ve.proxy.media.MediaInfo;
import com.alvaza.exception.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

public interface ProxyService {
    void clearCache(Context app);

    long getCacheSize();

    void setCameraUiType(Context context, int type);

    void exportMedia(Context openCtx, MediaInfo media, int type) throws InvalidArgumentException;

    void loadCloudMusic(Context context, String typeUrl, String musicUrl, String author, String authorUrl, ExportListener2 listener);

    void exportMediaBatch(Context openCtx, ArrayList<String> picturesPath, int targetTabIdx) throws InvalidArgumentException;

    void setAlbumMode(Context ctx, boolean isPicture, int tabIndex);

    boolean isMediaSupported(Context context, MediaInfo media);

    String getSdkVersion();

    List<MediaInfo> loadMediaList(Context context);
}
