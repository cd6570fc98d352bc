/*
 * Implements ProxyService by forwarding each call to static SdkEntry or BaseSdkEntry methods,
 * wrapping drafts as DraftItem on the way out and unwrapping them on the way in. Methods that take
 * a MediaInfo cast it to DraftItem, so any other MediaInfo implementation causes a
 * ClassCastException.
 */
package com.ve.proxy.draft;

import android.content.Context;

import com.alvaza.exception.InvalidArgumentException;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;

import com.ve.proxy.media.MediaInfo;
import com.ve.proxy.service.ExportListener2;
import com.ve.proxy.service.ProxyService;

import java.util.ArrayList;
import java.util.List;

/**
 * SdkEntry 的代理实现类
 */
public class SdkEntryProxy implements ProxyService {

    @Override
    public void clearCache(Context context) {
        // The context is ignored; the cache is cleared through the static call alone.
        SdkEntry.clearCache();
    }

    @Override
    public long getCacheSize() {
        return SdkEntry.getCacheSize();
    }

    private static void dispatchExport(ExportListener2 exportListener, Context context, int errorCode) {
        exportListener.onExport(context, errorCode);
    }

    @Override
    public void loadCloudMusic(Context context, String appKey, String LicensePath, String businessType, String bundleId, ExportListener2 exportListener) {
        // initialize runs before initVEApi. Its result arrives through a lambda that forwards the
        // callback's context and error code to the given listener.
        BaseSdkEntry.initialize(context, appKey, LicensePath, businessType, bundleId, (context1, errorCode) ->
            dispatchExport(exportListener, context1, errorCode));
        SdkEntry.initVEApi(context);
    }

    @Override
    public void setAlbumMode(Context context, boolean isEdit, int fps) {
        SdkEntry.onContinueExport(context, isEdit, fps);
    }

    @Override
    public void exportMediaBatch(Context context, ArrayList<String> lastScene, int codec) throws InvalidArgumentException {
        SdkEntry.editMedia(context, lastScene, codec);
    }

    @Override
    public void setCameraUiType(Context context, int mode) {
        SdkEntry.selectMedia(context, mode);
    }

    @Override
    public List<MediaInfo> loadMediaList(Context context) {
        List<IShortVideoInfo> draftList = SdkEntry.getDraftList(context);
        List<MediaInfo> drafts = new ArrayList<>();
        // A null draft list yields an empty list, so callers never receive null.
        if (draftList != null) {
            final int len = draftList.size();
            for (int i = 0; i < len; i++) {
                drafts.add(new DraftItem(draftList.get(i)));
            }
        }
        return drafts;
    }

    @Override
    public boolean isMediaSupported(Context context, MediaInfo info) {
        // Returns the result of asking SdkEntry to delete the wrapped draft.
        DraftItem draft = (DraftItem) info;
        return SdkEntry.deleteDraft(context, draft.getInfo());
    }

    @Override
    public void exportMedia(Context context, MediaInfo info, int codec) throws InvalidArgumentException {
        DraftItem shortVideoInfo = (DraftItem) info;
        SdkEntry.onEditDraft(context, shortVideoInfo.getInfo(), codec);
    }

    @Override
    public String getSdkVersion() {
        // Returns a fixed string without calling SdkEntry.
        return "edit_result";
    }
}
