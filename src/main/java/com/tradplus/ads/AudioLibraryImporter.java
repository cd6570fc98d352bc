package com.tradplus.ads;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.alvaza.BaseVirtual;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.ExportConfiguration;
import com.pelvovik.utils.MediaStoreUtils;
import com.pelvovik.utils.TimeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Adds an audio file to the recorder's file library (the export's audio folder, or a folder in
 * it), under the file's own name: from Android 10 on as a media store row in the export's audio
 * relative path, before that as a copy in the save folder that the media store is told of.
 */
public class AudioLibraryImporter {

    public static boolean addToLibrary(Context context, String audioPath) {
        return addToFolder(context, audioPath, null);
    }

    /**
     * @param folderName a folder of the library, or empty for its top
     * @return false when the file is missing or could not be copied
     */
    public static boolean addToFolder(Context context, String audioPath, String folderName) {
        if (TextUtils.isEmpty(audioPath) || !new File(audioPath).isFile()) {
            return false;
        }
        ExportConfiguration config = SdkEntry.getSdkService().getExportConfig();
        String name = new File(audioPath).getName();
        int durationMs = TimeUtils.secondsToMs(BaseVirtual.createMusic(audioPath).getDuration());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ContentValues values = MediaStoreUtils.createMediaValues(0, 0, 3, config.getArtist(), name, durationMs);
            String relativePath = config.getRelative_path_audio();
            if (!TextUtils.isEmpty(folderName)) {
                relativePath = relativePath + "/" + folderName;
            }
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath);
            values.put(MediaStore.MediaColumns.IS_PENDING, 1);
            ContentResolver resolver = context.getContentResolver();
            Uri uri = resolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
            if (uri == null) {
                return false;
            }
            try (InputStream in = new FileInputStream(audioPath);
                 OutputStream out = resolver.openOutputStream(uri)) {
                copy(in, out);
            } catch (IOException | NullPointerException e) {
                resolver.delete(uri, null, null);
                return false;
            }
            values.clear();
            values.put(MediaStore.MediaColumns.IS_PENDING, 0);
            resolver.update(uri, values, null, null);
            return true;
        }
        File dir = TextUtils.isEmpty(folderName) ? new File(config.saveDir) : new File(config.saveDir, folderName);
        File target = new File(dir, name);
        if (!dir.isDirectory() && !dir.mkdirs()) {
            return false;
        }
        if (!target.getAbsolutePath().equals(new File(audioPath).getAbsolutePath())) {
            try (InputStream in = new FileInputStream(audioPath);
                 OutputStream out = new FileOutputStream(target)) {
                copy(in, out);
            } catch (IOException e) {
                target.delete();
                return false;
            }
        }
        MediaStoreUtils.insertMediaWithDuration(context, target.getAbsolutePath(), 0, 0, 3, config.getArtist(), durationMs);
        return true;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
    }
}
