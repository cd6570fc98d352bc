package com.tradplus.ads;

import android.content.Context;
import android.content.IntentFilter;

import com.alvaza.exception.InvalidArgumentException;

import java.util.ArrayList;
import java.util.List;

/**
 * What the launcher asks of an editor SDK: start it, list, open and delete its drafts, hand it
 * media to edit, and its cache.
 */
public interface SdkAdapter {

    void clearThumbnails(Context context);

    long getCacheSize();

    void editDraft(Context context, VideoInfo2 videoInfo, int requestCode) throws InvalidArgumentException;

    void continueExport(Context context, boolean isDraft, int requestCode);

    List<VideoInfo2> listDrafts(Context context);

    void editMedia(Context context, ArrayList<String> medias, int requestCode) throws InvalidArgumentException;

    boolean deleteDraft(Context context, VideoInfo2 videoInfo);

    void selectMedia(Context context, int index);

    void initialize(Context context, String appId, String appKey, String aksId, String aksKey, String licence, ExportCallback callback);

    /**
     * @return the filter of the SDK's broadcasts the host listens to, or null for none
     */
    IntentFilter getBroadcastFilter();

    /**
     * @return the result extra that holds the edited file's path
     */
    String getResultAction();

    boolean isCustomMode();
}
