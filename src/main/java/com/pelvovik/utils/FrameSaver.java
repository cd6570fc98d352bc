package com.pelvovik.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.pelvovik.R;
import com.pelvovik.manager.ExportConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Saves a frame shot from the editor's player as a picture: in the export's folder (the temp
 * folder when it names none), and into the gallery when the export saves to the album. Done at
 * once, so the caller may recycle the frame afterwards.
 */
public class FrameSaver {

    /**
     * @return the picture's path, or null when it could not be written
     */
    public String save(Activity activity, Bitmap frame, ExportConfiguration config) {
        if (frame == null || frame.isRecycled()) {
            return null;
        }
        boolean album = config != null && config.saveToAlbum;
        String dir = config == null || TextUtils.isEmpty(config.saveDir) ? StoragePaths.getTempDir() : config.saveDir;
        StoragePaths.ensureDir(new File(dir));
        String path = StoragePaths.createTimestampedPath(dir, "IMG", "jpg", album);
        boolean written;
        try (OutputStream out = new FileOutputStream(path)) {
            written = frame.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            written = false;
        }
        if (!written) {
            StoragePaths.deleteFile(path);
            path = null;
        } else if (album) {
            TimeUtils.saveToAlbum(activity, path);
        }
        if (activity != null) {
            Toast.makeText(activity, path != null ? R.string.frame_saved : R.string.photo_save_fail, Toast.LENGTH_SHORT).show();
        }
        return path;
    }
}
