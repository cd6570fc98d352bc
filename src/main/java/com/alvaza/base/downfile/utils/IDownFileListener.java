/*
 * Callbacks for completion with path, cancellation and percent progress, delivered on the main
 * thread.
 */
package com.alvaza.base.downfile.utils;

/**
 * 下载回调接口
 */
public interface IDownFileListener {
    public void Finished(long id, String filename);

    public void Canceled(long id);

    public void onProgress(long id, int progress);
}
