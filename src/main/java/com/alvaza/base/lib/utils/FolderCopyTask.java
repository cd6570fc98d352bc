/*
 * Copies a file or a whole folder tree to a target and reports the copied share of bytes to a
 * listener, in thousandths. collect first walks the source, creates the target folders and gathers
 * source/target file pairs. copy then adds up the source sizes, copies the files pair by pair, and
 * asks the listener whether to go on. The fields total, copied, lastProgress and cancelled are
 * shared by copy and copyFile and are reset on each copy. A true answer from the listener deletes
 * the whole target, while an IOException calls onError and leaves the partly copied target in
 * place.
 */
package com.alvaza.base.lib.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Copies a folder (or a single file) with everything under it, reporting the copied bytes on a
 * 0..1000 scale to {@link FileUtils.IExport2}. A true return from onProgress cancels the copy and
 * deletes the target; a failure calls onError.
 */
class FolderCopyTask {

    private static final int MAX = 1000;

    private final File src;
    private final File dst;
    private final FileUtils.IExport2 listener;
    private long total;
    private long copied;
    private int lastProgress;
    private boolean cancelled;

    FolderCopyTask(File src, File dst, FileUtils.IExport2 listener) {
        this.src = src;
        this.dst = dst;
        this.listener = listener;
    }

    /**
     * @param async true: on a pool thread ({@link ThreadPoolUtils#executeEx(Runnable)}), false: on this thread
     */
    void start(boolean async) {
        // In these cases it returns at once, so the listener hears nothing: no progress, no error.
        if (src == null || dst == null || !src.exists()) {
            return;
        }
        if (async) {
            ThreadPoolUtils.executeEx(new Runnable() {
                @Override
                public void run() {
                    copy();
                }
            });
        } else {
            copy();
        }
    }

    private void copy() {
        List<File[]> pairs = new ArrayList<>();
        // Folders are made here before any byte is copied, so empty source folders still appear in
        // the target. A folder holding no data gives total 0, so only the 0 and 1000 reports are
        // sent.
        collect(src, dst, pairs);
        total = 0;
        for (File[] pair : pairs) {
            total += pair[0].length();
        }
        copied = 0;
        lastProgress = 0;
        // The first report can already cancel the copy. The delete then removes the folders that
        // collect has made.
        if (listener != null && listener.onProgress(0, MAX)) {
            FileUtils.deleteAll(dst);
            return;
        }
        try {
            for (File[] pair : pairs) {
                copyFile(pair[0], pair[1]);
                // copyFile only sets the flag and returns, and the check runs after each file.
                // Nothing after the cancelled file is copied.
                if (cancelled) {
                    FileUtils.deleteAll(dst);
                    return;
                }
            }
        } catch (IOException e) {
            LogUtil.e("FolderCopyTask", "copy: " + e.getMessage());
            if (listener != null) {
                listener.onError();
            }
            return;
        }
        if (listener != null) {
            listener.onProgress(MAX, MAX);
        }
    }

    /**
     * A plain file as source maps straight to the target path. A folder maps each child to the
     * target folder under the child's name.
     */
    private static void collect(File from, File to, List<File[]> pairs) {
        if (from.isDirectory()) {
            to.mkdirs();
            // listFiles gives null when the folder can't be read, and such a folder is skipped
            // without error.
            File[] children = from.listFiles();
            if (children != null) {
                for (File child : children) {
                    collect(child, new File(to, child.getName()), pairs);
                }
            }
        } else {
            File parent = to.getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            pairs.add(new File[]{from, to});
        }
    }

    private void copyFile(File from, File to) throws IOException {
        InputStream in = new FileInputStream(from);
        OutputStream out;
        try {
            out = new FileOutputStream(to);
        } catch (IOException e) {
            in.close();
            throw e;
        }
        try {
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                copied += n;
                // The total > 0 guard keeps the division from running with a zero divisor. For
                // example, with a total of 20000 bytes, the first 8192-byte block gives
                // 8192*1000/20000 = 409.
                if (listener != null && total > 0) {
                    int progress = (int) (copied * MAX / total);
                    // A value is reported only when it goes up. 1000 is kept for the final report
                    // in copy, which is sent only after every file is done.
                    if (progress > lastProgress && progress < MAX) {
                        lastProgress = progress;
                        if (listener.onProgress(progress, MAX)) {
                            cancelled = true;
                            return;
                        }
                    }
                }
            }
        } finally {
            in.close();
            out.close();
        }
    }
}
