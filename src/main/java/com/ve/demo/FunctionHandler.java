/*
 * Stores the caller's handler table and adds one handler to it, under the trim request code, which
 * exports the first trimmed clip and passes the written path to whatever handler that table holds
 * for code 102. The table is shared by reference, and code 102 is looked up only when an export
 * succeeds, not at registration.
 */
package com.ve.demo;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.alvaza.VirtualVideo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.dalrivio.lite.ExportDialog;
import com.dalrivio.lite.api.SdkEntry;

import java.util.ArrayList;

/**
 * Keeps the launcher's result handlers, by request code, and adds Trim's: the trimmed media it
 * hands back is exported, and the written file goes on as the editor's result (request 102).
 */
public class FunctionHandler {
    /**
     * The caller's table, not a copy, so handlers put in it after registration are still found by
     * Trim's export.
     */
    private SparseArray<ActivityResultHandler> resultHandlers;

    public void registerActivityResultHandler(SparseArray<ActivityResultHandler> handlers) {
        resultHandlers = handlers;
        resultHandlers.put(SdkEntry.ALBUM_TRIM, (context, resultCode, data) -> {
            ArrayList<MediaObject> trimmed = data == null ? null : data.getParcelableArrayListExtra("edit_result");
            // A cancelled trim, an intent with no extras or an empty list ends here, and no export
            // starts.
            if (resultCode != Activity.RESULT_OK || trimmed == null || trimmed.isEmpty()) {
                return;
            }
            MediaObject media = trimmed.get(0);
            new ExportDialog(context, new ExportDialog.ExportListener3() {
                @Override
                public void onBuildVideo(VirtualVideo video) {
                    Scene scene = VirtualVideo.createScene();
                    scene.addMedia(media);
                    video.addScene(scene);
                }

                @Override
                public void onSuccess(String path) {
                    // The table must hold a handler for 102 by the time this export succeeds,
                    // since the lookup result is called with no null check.
                    resultHandlers.get(102).onActivityResult(context, Activity.RESULT_OK, new Intent().putExtra("edit_result", path));
                }
            }).showExport(media.getShowAsp(), null);
        });
    }
}
