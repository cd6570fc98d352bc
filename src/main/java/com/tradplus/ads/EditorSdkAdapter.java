/*
 * Singleton adapter that meets the SdkAdapter contract by forwarding each call to the static
 * SdkEntry API, and for export and setup also to BaseSdkEntry. Drafts leave listDrafts wrapped in
 * ShortVideoInfoAdapter and are unwrapped by cast in editDraft and deleteDraft. Those two methods
 * therefore accept only VideoInfo2 objects that came from listDrafts. initialize must run before
 * the editor calls, and both entry points report back through the one ExportCallback.
 */
package com.tradplus.ads;

import android.content.Context;
import android.content.IntentFilter;

import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.alvaza.exception.InvalidArgumentException;
import com.dalrivio.api.BaseSdkEntry;
import com.ve.proxy.core.ProxyConfig;

import java.util.ArrayList;
import java.util.List;

public class EditorSdkAdapter implements SdkAdapter {
    /**
     * Created lazily on first getInstance; the synchronized accessor keeps concurrent first calls
     * from building two instances.
     */
    private static EditorSdkAdapter instance;

    /**
     * The one adapter the launcher drives the editor through.
     */
    public static synchronized EditorSdkAdapter getInstance() {
        if (instance == null) {
            instance = new EditorSdkAdapter();
        }
        return instance;
    }

    /**
     * Pushes the launcher's settings into the editor; exports go under folderName.
     */
    public static void configure(Context context, String folderName, String watermarkPath, ProxyConfig config) {
        // Builds a new EditorConfigurator on each call and keeps no reference to it.
        new EditorConfigurator(context, folderName, watermarkPath).configureSdk(config);
    }

    @Override
    public void clearThumbnails(Context context) {
        SdkEntry.clearThumbNail();
    }

    @Override
    public long getCacheSize() {
        return SdkEntry.getSize();
    }

    @Override
    public void editDraft(Context context, VideoInfo2 videoInfo, int requestCode) throws InvalidArgumentException {
        // Any VideoInfo2 that is not a ShortVideoInfoAdapter fails here with a ClassCastException.
        SdkEntry.onEditDraft(context, ((ShortVideoInfoAdapter) videoInfo).getVideoInfo().getId(), requestCode);
    }

    @Override
    public void continueExport(Context context, boolean isDraft, int requestCode) {
        // Both entry points get the same arguments, BaseSdkEntry first.
        BaseSdkEntry.onContinueExport(context, isDraft, requestCode);
        SdkEntry.onContinueExport(context, isDraft, requestCode);
    }

    @Override
    public List<VideoInfo2> listDrafts(Context context) {
        List<IShortVideoInfo> videoInfos = SdkEntry.getDraftList(context);
        List<VideoInfo2> results = new ArrayList<>();
        // A null list from SdkEntry gives an empty result, so callers never get null.
        if (videoInfos != null) {
            for (int i = 0, size = videoInfos.size(); i < size; i++) {
                results.add(new ShortVideoInfoAdapter(videoInfos.get(i)));
            }
        }
        return results;
    }

    @Override
    public void editMedia(Context context, ArrayList<String> medias, int requestCode) throws InvalidArgumentException {
        SdkEntry.editMedia(context, medias, true, requestCode);
    }

    @Override
    public boolean deleteDraft(Context context, VideoInfo2 videoInfo) {
        return SdkEntry.deleteDraft(context, ((ShortVideoInfoAdapter) videoInfo).getVideoInfo());
    }

    @Override
    public void selectMedia(Context context, int index) {
        SdkEntry.selectMediaNew(context, index);
    }

    @Override
    public void initialize(Context context, String appId, String appKey, String aksId, String aksKey, String licence, ExportCallback callback) {
        // BaseSdkEntry's listener passes its own exportId on to the callback.
        BaseSdkEntry.initialize(context, appId, appKey, aksId, aksKey, (context1, exportId) -> {
            callback.onExport(context1, exportId);
        });
        SdkEntry.initialize(context, appId, appKey, aksId, aksKey, null, new SdkInitListener() {
            @Override
            public void onInitSuccess(Context context) {
                // A successful SdkEntry initialization reaches the callback as an export with id
                // 0; onInitFailure is empty, so a failure reaches no one.
                callback.onExport(context, 0);
            }

            @Override
            public void onInitFailure(Context context) {

            }
        });
        SdkEntry.setTencentKey("YOUR_TENCENT_SECRET_ID", "YOUR_TENCENT_SECRET_KEY");
        BaseSdkEntry.setTencentKey("YOUR_TENCENT_SECRET_ID", "YOUR_TENCENT_SECRET_KEY");
    }

    @Override
    public IntentFilter getBroadcastFilter() {
        // No broadcast filter is offered, so callers must handle null.
        return null;
    }

    @Override
    public String getResultAction() {
        return "edit_result";
    }

    @Override
    public boolean isCustomMode() {
        return false;
    }
}
