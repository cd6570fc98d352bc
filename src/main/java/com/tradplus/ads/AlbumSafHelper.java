/*
 * Lets a FragmentActivity pick media through a storage-access picker and reports each usable pick
 * as a file path. The constructor registers the result contract and launchPicker starts the
 * picker. Each result runs through processResult, which keeps the read/write grants, resolves each
 * Uri to a path and a MediaObject, and calls the PathCallback once per accepted path. Picks that
 * fail or are filtered out lead to a single toast.
 */
package com.tradplus.ads;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.FragmentActivity;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.contracts.SAFContract;
import com.pelvovik.contracts.SafParams;
import com.pelvovik.contracts.SafResult;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.dalrivio.camera.utils.UriPathUtils;

import java.util.ArrayList;
import java.util.List;

public class AlbumSafHelper {
    private ActivityResultLauncher<SafParams> launcher = null;
    public FragmentActivity activity;
    private PathCallback callback;

    public interface PathCallback {
        void onPathSelected(String path);
    }

    public AlbumSafHelper(FragmentActivity activity, PathCallback callback) {
        this.activity = activity;
        this.callback = callback;
        // registerForActivityResult runs in the constructor, so the helper must be built before
        // the activity is started; launchPicker relies on the launcher set here.
        launcher = activity.registerForActivityResult(new SAFContract(), result -> {
            handleResult(result);
        });
    }

    private void handleResult(SafResult result) {
        if (result != null) {
            processResult(result);
        }
    }

    private void processResult(SafResult data) {
        List<Uri> uris = data.getUris();
        if (uris != null && uris.size() > 0) {
            // Only the read and write grant bits of the result flags are kept, because
            // takePersistableUriPermission accepts just those.
            int flag = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            List<String> paths = new ArrayList<>();
            int size = uris.size();
            int allowMime = SdkEntry.getSdkService().getUIConfig().getEditMode();
            for (int i = 0; i < size; i++) {
                try {
                    Uri uri = uris.get(i);
                    activity.getContentResolver().takePersistableUriPermission(uri, flag);
                    String VideoPath = UriPathUtils.getLegacyPath(activity, uri);
                    MediaObject exportMediaObject = new MediaObject(activity, VideoPath);
                    // With edit mode 3, WebM picks are dropped silently here and only show up in
                    // the count check below.
                    if (allowMime == 3) {
                        if (!WebmUtils.isWebm(exportMediaObject.getMime())) {
                            paths.add(exportMediaObject.getMediaPath());
                        }
                    } else {
                        paths.add(exportMediaObject.getMediaPath());
                    }
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                    Log.e("AlbumSAFHelper", "onSAFResult: " + e.getMessage());
                }

            }
            if (paths.size() > 0) {
                for (String path : paths) {
                    callback.onPathSelected(path);
                }
            }
            // Any gap between accepted paths and picked Uris shows one toast: the single-file
            // message for one pick, otherwise the multi-file one. For example, 3 picks with 2
            // accepted still show a toast.
            if (paths.size() != uris.size()) {
                if (uris.size() == 1) {
                    TimeUtils.showToast(activity, R.string.vemultitrack_file_not_supported);
                } else {
                    TimeUtils.showToast(activity, R.string.vemultitrack_files_error);
                }
            }
        }
    }

    public void launchPicker(SafParams params) {
        launcher.launch(params);
    }
}
