package com.tradplus.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.StoragePaths;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Downloads the in and out animations of the texts of a loaded draft or template that are not on
 * the device yet, then tells the editor, which puts them back on their
 * texts. A download that fails leaves its animation as it was.
 */
public class RecoverAnimDownloader {

    public interface OnDownloadedListener {
        void onDownloaded();
    }

    private final OnDownloadedListener listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int pending;

    public RecoverAnimDownloader(OnDownloadedListener listener) {
        this.listener = listener;
    }

    /**
     * Queues the texts' recovered animations not downloaded and downloads them; the listener is
     * told on the main thread when all are done. With nothing to download, or no network, it is
     * told at once.
     *
     * @return whether downloads were started (the editor keeps its loading shown meanwhile)
     */
    public boolean download(List<WordInfoExt> words) {
        ArrayList<AnimInfo> queue = new ArrayList<>();
        if (words != null) {
            for (WordInfoExt word : words) {
                addIfMissing(queue, word.getRecoverInAnim());
                addIfMissing(queue, word.getRecoverOutAnim());
            }
        }
        Context context = CoreUtils.getContext();
        if (queue.isEmpty() || context == null || CoreUtils.checkNetworkInfo(context) == 0) {
            listener.onDownloaded();
            return false;
        }
        pending = queue.size();
        for (AnimInfo info : queue) {
            downloadOne(context, info);
        }
        return true;
    }

    private static void addIfMissing(List<AnimInfo> queue, AnimInfo info) {
        if (info != null && !info.isDownloaded() && !queue.contains(info)) {
            queue.add(info);
        }
    }

    private void downloadOne(Context context, final AnimInfo info) {
        final String zipPath = StoragePaths.getDownloadZipPath(MD5.getMD5(info.getName()));
        DownLoadUtils utils = new DownLoadUtils(context, info.hashCode(), info.getInternetFile(), zipPath);
        utils.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
            }

            @Override
            public void Canceled(long id) {
                done();
            }

            @Override
            public void Finished(long id, String path) {
                try {
                    FileUtils.unzip(path, info.getLocalFilePath());
                    FileUtils.deleteAll(path);
                    info.setDownloaded(true);
                } catch (IOException ignored) {
                }
                done();
            }

            @Override
            public void onFailed(long id, int error) {
                done();
            }
        });
    }

    private void done() {
        handler.post(() -> {
            pending--;
            if (pending == 0) {
                listener.onDownloaded();
            }
        });
    }
}
