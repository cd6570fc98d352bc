package com.dalrivio.publik.remote;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.pelvovik.utils.TimeUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Brings picked media into the editor: a media given as a content uri is copied to a local file
 * and taken anew from it; a media whose file is not there fails the import. Works on a pool thread
 * and tells the callback on the main thread.
 */
public class MediaImporter {

    public interface ImportCallback {
        /**
         * @param list the media in the given order, each on a local file
         */
        void onImported(List<MediaObject> list);

        void onImportFailed();
    }

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MediaImporter(Context context) {
        this.context = context;
    }

    public void importMedia(final List<MediaObject> list, final ImportCallback callback) {
        ThreadPoolUtils.execute(new Runnable() {
            @Override
            public void run() {
                final List<MediaObject> result = importAll(list);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (callback == null) {
                            return;
                        }
                        if (result != null) {
                            callback.onImported(result);
                        } else {
                            callback.onImportFailed();
                        }
                    }
                });
            }
        });
    }

    /**
     * @return the local media, or null when one of them can't be had
     */
    private List<MediaObject> importAll(List<MediaObject> list) {
        if (list == null || list.isEmpty()) {
            return null;
        }
        List<MediaObject> result = new ArrayList<>();
        for (MediaObject media : list) {
            String path = media.getMediaPath();
            String local = TimeUtils.toLocalPath(context, path);
            if (TextUtils.isEmpty(local) || !new File(local).exists()) {
                return null;
            }
            if (local.equals(path)) {
                result.add(media);
            } else {
                try {
                    result.add(new MediaObject(local));
                } catch (InvalidArgumentException e) {
                    return null;
                }
            }
        }
        return result;
    }
}
