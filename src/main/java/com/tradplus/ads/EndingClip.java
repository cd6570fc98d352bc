package com.tradplus.ads;

import android.content.Context;

import com.pelvovik.utils.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The clip a draft with an ending gets at its end: "ending.mp4" in the editor's asset folder,
 * brought out of the app's assets the first time when the app ships one.
 */
public class EndingClip {
    private static final String NAME = "ending.mp4";

    private final Context context;

    public EndingClip(Context context) {
        this.context = context;
    }

    /**
     * The ending clip's path; the file may be missing (the app ships none), which its users check.
     */
    public String getPath() {
        String path = StoragePaths.getAssetFilePathWithName(null, NAME);
        File file = new File(path);
        if (!file.exists()) {
            try (InputStream in = context.getAssets().open(NAME); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    out.write(buffer, 0, n);
                }
            } catch (IOException e) {
                // No ending in the app's assets (or no room): a half-written copy is not kept.
                file.delete();
            }
        }
        return path;
    }
}
