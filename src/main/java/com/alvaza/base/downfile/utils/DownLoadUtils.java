/*
 * Downloads one URL to a file on a pool thread and reports results to the listener through a
 * main-thread Handler. DownFile checks the scheme and queues restartDownload, which raises
 * retryCount and calls doDownload. doDownload follows redirects itself, writes the body to a .io
 * temp file through writeStream, then renames that file into place. Failures go through
 * handleFailure, which either reports a failure or Canceled, or sleeps a second and calls
 * restartDownload again on the same thread. The cancelled and cancelAll flags are polled before an
 * attempt, between chunks and before a retry.
 */
package com.alvaza.base.downfile.utils;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.HttpUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载调用类
 * id:任务id
 * url:下载地址
 * filename:文件名
 */
public class DownLoadUtils {

    private String TAG = DownLoadUtils.class.getSimpleName();
    private String url;
    /**
     * A retry is made only while retryCount is at most this. The first attempt already raises
     * retryCount to 2, so a download gets three tries in all unless redirects or a 404/502 use up
     * the count.
     */
    private final int maxRetries = 3;

    private Context context;
    private long id;

    /**
     * Message codes for the Handler; arg1 carries the task id cast to int, and progress messages
     * carry the percent in arg2.
     */
    private final int progressWhat = 8000;
    private final int msgFailed = -8000;
    private final int msgCanceled = -8001;
    private final int msgFinished = 2000;

    /**
     * code: -1 网络不可用
     */
    public static final int RESULT_NET_UNCONNECTED = -1;

    private String fileName;
    private IDownFileListener listener;
    /**
     * cancelAll is static and stops every running download; cancelled belongs to this instance
     * only. Each DownFile call clears both.
     */
    private static volatile boolean cancelAll = false;
    private volatile boolean cancelled = false;
    private boolean usePost = false;//比如GET,POST等，默认GET

    /**
     * When above zero, this replaces the Content-Length header as the total used to compute
     * percent progress.
     */
    private long expectedLength = 0;
    /**
     * Minimum percent step between progress callbacks; setConfig derives it from a count of parts,
     * while setInterval takes the step directly.
     */
    private int interval = 1;
    /**
     * Minimum milliseconds between progress callbacks; the default 40 is below the 50 that
     * setItemTime would allow, and setConfig stores its value unclamped.
     */
    private int itemTime = 40;
    /**
     * Counts attempts; raised by restartDownload before each attempt, including each followed
     * redirect, and reset to 1 by DownFile.
     */
    private int retryCount = 1;
    private long contentLength = 0;
    /**
     * Highest percent reported so far; reset only when a task starts, so after a retry writeStream
     * stays silent until progress passes the earlier peak.
     */
    private int lastProgress = 0;

    /**
     * Runs on the main looper, so listener callbacks arrive on the UI thread whichever pool thread
     * posted them. msgFailed is only posted when the listener is an IDownListener, which the cast
     * relies on; it reports the id field rather than arg1.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case progressWhat:
                    listener.onProgress(msg.arg1, msg.arg2);
                    break;
                case msgFinished:
                    listener.Finished(msg.arg1, (String) msg.obj);
                    break;
                case msgCanceled:
                    listener.Canceled(msg.arg1);
                    break;
                case msgFailed:
                    ((IDownListener) listener).onFailed(id, RESULT_NET_UNCONNECTED);
                    break;
            }
        }
    };


    @Deprecated
    public DownLoadUtils(long id, String url, String fileName) {
        this(null, id, url, fileName);
    }


    /**
     * 建议穿整个context
     *
     * @param context
     * @param id
     * @param url
     * @param fileName
     */
    public DownLoadUtils(Context context, long id, String url, String fileName) {
        this.context = context;
        this.id = id;
        this.url = url;
        // Spaces anywhere in the URL are removed; an empty URL is only logged here and is rejected
        // later by DownFile.
        if (!TextUtils.isEmpty(url)) {
            this.url = this.url.replace(" ", "");
            this.url.trim();
        } else {
            LogUtil.e(TAG, "DownLoadUtils param url:" + url);
        }
        this.fileName = fileName;

    }

    /**
     * 默认下载的求情方式 false=GET   true=post
     *
     * @param usePost
     */
    public void setMethod(boolean usePost) {
        this.usePost = usePost;
    }

    /**
     * @param expectedLength
     * @param interval       进度平分的份数，仅2-99之间有效
     * @param itemTime       每次回调的最小时间间隔，单位:ms
     */
    public void setConfig(long expectedLength, int interval, int itemTime) {
        this.expectedLength = expectedLength;
        // Values outside 2-99 leave the step unchanged; for example 3 becomes 100/3 = 33-percent
        // steps.
        if (interval > 1 && interval < 100) {
            this.interval = 100 / interval;
        }
        this.itemTime = itemTime;
    }

    /**
     * @param interval 进度回调的百分比间隔，范围1-20
     */
    public void setInterval(int interval) {
        // Clamped, so 0 becomes a 1-percent step and 50 becomes 20.
        this.interval = Math.min(20, Math.max(1, interval));
    }

    /**
     * @param itemTime 进度回调的最小时间间隔，范围50-1000ms
     */
    public void setItemTime(int itemTime) {
        this.itemTime = Math.min(1000, Math.max(50, itemTime));
    }

    public long getContentLength() {
        return contentLength;
    }

    /**
     * 停止所有的下载，包括那些等待队列中的
     */
    public static void forceCancelAll() {
        // Only sets the shared flag; running tasks notice it between chunks or before their next
        // attempt, and the next DownFile on any instance clears it.
        cancelAll = true;
    }

    /**
     * 取消该任务下载
     */
    public void setCancel() {
        cancelled = true;
    }

    private void ensureDir(File path) {
        if (!path.exists()) {
            path.mkdirs();
        }
        // A .nomedia file keeps Android's media scanner out of the download folder; failure to
        // create it does not stop the download.
        File nomedia = new File(path, ".nomedia");
        if (!nomedia.exists()) {
            try {
                nomedia.createNewFile();
            } catch (IOException e) {
                //ignore
            }
        }
    }

    private String buildFilePath(String url, String fileName) {
        if (!TextUtils.isEmpty(fileName) && fileName.startsWith("/")) {//传入的是绝对路径时直接使用
            return fileName;
        }

        // Without a context there is no download folder, and the null result makes doDownload post
        // Canceled.
        if (context != null) {
            File file = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            ensureDir(file);
            // 以url的MD5加传入的文件名作为下载文件名
            String temp = String.format("%s_.%s", MD5.getMD5(url), fileName);

            return new File(file.getAbsolutePath(), temp).toString();
        }
        return null;
    }

    /**
     * Resets the retry count and both cancel flags, then starts the task on a pool thread. A null
     * listener makes the call do nothing; a URL not starting with http or ftp in any letter case
     * (https included) posts Canceled at once.
     */
    public void DownFile(IDownFileListener listener) {
        retryCount = 1;
        cancelled = false;
        cancelAll = false;
        this.listener = listener;
        if (listener != null) {
            if (!TextUtils.isEmpty(url)) {
                String string = url.toLowerCase();
                if (string.startsWith("http".toLowerCase())
                        || string.startsWith("ftp".toLowerCase())) {
                    // 将初始任务放入队列中
                    ThreadPoolUtils.execute(new Runnable() {
                        @Override
                        public void run() {
                            if (cancelled || cancelAll) {//好像已经取消掉咯？
                                return;
                            }
                            lastProgress = 0;
                            restartDownload();
                        }
                    });
                    return;
                }
            }
            LogUtil.e(TAG, "DownFile: url is error,url: " + url);
            handler.obtainMessage(msgCanceled, (int) id, 0).sendToTarget();
        }
    }

    /**
     * Performs one attempt; it ends in a nested restartDownload on redirect, a posted Finished or
     * Canceled, or handleFailure, which may recurse, so retries stack on the same pool thread.
     */
    private void doDownload() {
        HttpURLConnection conn = null;
        InputStream input = null;
        try {
            conn = HttpUtils.getHttpUrlConnection(url);
            conn.setDoInput(true);
            conn.setDoOutput(false);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-type",
                    "application/x-java-serialized-object");
            conn.setRequestMethod(usePost ? "POST" : "GET");// 设置请求方式
            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("Charsert", "UTF-8");
            if (usePost) {
                // a GET sends no body to stream (Java's own connection refuses to read one set so)
                conn.setChunkedStreamingMode(0);
            }
            conn.setConnectTimeout(100000);//连接超时100s
            conn.setReadTimeout(300000);//读数据超时300s
            // Redirects are followed by hand below, so the new URL is kept in the url field and
            // also used by later retries.
            conn.setInstanceFollowRedirects(false);
            conn.connect();
            int code = conn.getResponseCode();
            LogUtil.i(TAG, "downloadFileTask: >>>" + code);
            // Each followed redirect goes through restartDownload and spends one unit of
            // retryCount: after two redirects the count is 4, and a later failure gets no retry.
            if (code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_MOVED_PERM
                    || code == HttpURLConnection.HTTP_SEE_OTHER
                    || code == 307 || code == 308) {
                String location = conn.getHeaderField("Location");
                LogUtil.i(TAG, "downloadFileTask: redirectUrl " + location);
                if (location != null && !location.isEmpty()) {
                    this.url = new URL(conn.getURL(), location).toString();
                    // A redirect without a Location falls out of every branch and ends with no
                    // callback.
                    restartDownload();
                    return;
                }
            } else if (code >= 200 && code < 300) {
                // 最终响应数据
                String filepath = buildFilePath(url, fileName);
                if (!TextUtils.isEmpty(filepath)) {

                    File files = tempFile(filepath);
                    input = conn.getInputStream();
                    // getContentLength gives -1 when the server sends no length header.
                    if (expectedLength <= 0) {
                        contentLength = conn.getContentLength();
                    } else {
                        contentLength = expectedLength;
                    }
                    // writeStream also returns true when it stopped because of cancellation, so
                    // the flags are checked again before the rename.
                    if (!writeStream(input, contentLength, files)) {
                        handleFailure();
                    } else {
                        if (cancelled || cancelAll) {
                            // Drops any Canceled message still queued so the listener receives
                            // this one only once.
                            handler.removeMessages(msgCanceled);
                            handler.obtainMessage(msgCanceled, (int) id, 0)
                                    .sendToTarget();
                            files.delete();
                            return;
                        }
                        File file = new File(filepath);
                        if (file.exists()) {
                            file.delete();//删除已存在的文件，以便临时文件重命名
                        }
                        if (files.renameTo(file)) {
                            Message message = handler.obtainMessage(msgFinished, (int) id, 0);
                            message.obj = file.getAbsolutePath();
                            message.sendToTarget();
                        } else {
                            LogUtil.i(TAG, "renameto failed:"
                                    + files.getAbsolutePath() + "..." + "."
                                    + file.getAbsolutePath());
                            handleFailure();
                        }
                    }
                } else {
                    handler.obtainMessage(msgCanceled, (int) id, 0).sendToTarget();
                    return;
                }
            } else {
                // 405 flips between GET and POST and 411 forces GET for the retry; 404 and 502
                // push retryCount past maxRetries so no retry follows.
                if (code == HttpURLConnection.HTTP_BAD_METHOD) {
                    usePost = !usePost;
                } else if (code == HttpURLConnection.HTTP_LENGTH_REQUIRED) {
                    usePost = false;
                } else if (code == HttpURLConnection.HTTP_NOT_FOUND || code == HttpURLConnection.HTTP_BAD_GATEWAY) {
                    retryCount = 8;
                }
                // Throwing routes the non-2xx response into the catch block, which disconnects and
                // calls handleFailure.
                if (conn != null) {
                    throw new Exception(
                            "responscode:" + code + "..->" + url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            // 重试前先断开当前连接
            if (conn != null) {
                conn.disconnect();
                conn = null;
            }
            handleFailure();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The catch block nulls conn after disconnecting, so a failed attempt is not
            // disconnected twice.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    /**
     * Data goes to filepath plus .io and is renamed only after the read ends, so a partial
     * download never sits at the final path; an existing temp file is recreated empty.
     */
    private File tempFile(String filepath) {
        File file = new File(filepath + ".io");
        if (file.exists()) {
            try {
                file.delete();//重新创建已存在的临时文件
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

    /**
     * Raising retryCount here, before the attempt, is what handleFailure compares against
     * maxRetries.
     */
    private void restartDownload() {
        LogUtil.i(TAG, "downloadFileTask:" + url + " >" + usePost);
        retryCount++;
        doDownload();
    }

    /**
     * Copies in 4096-byte chunks and stops early once either cancel flag is set; returns true on a
     * normal or cancelled end and false only on an IOException.
     */
    private boolean writeStream(InputStream stream, long totalSize, File file) {
        FileOutputStream out = null;
        boolean result = false;
        try {
            byte[] data = new byte[4096];
            int len = 0;
            long readLen = 0;
            int currProgress = 0;
            long lastTime = 0;
            out = new FileOutputStream(file);
            while ((len = stream.read(data)) != -1
                    && canContinue()) {
                readLen += len;
                out.write(data, 0, len);
                // Percent of totalSize read so far. Example: totalSize 100000, interval 10; after
                // three chunks readLen is 12288 and flag is 12, which reaches 0+10 and exceeds
                // lastProgress 0, so 12 is posted and the next post needs at least 22.
                int flag = (int) ((readLen * 100) / ((float) totalSize + 0.0f));
                //间隔 flag-currProgress >=interval
                //时间 System.curre... - lastTime >itemTime
                //百分比变化 flag > lastProgress
                if (flag >= (currProgress + interval)
                        && System.currentTimeMillis() - lastTime > itemTime
                        && flag > lastProgress
                        && lastProgress < 100) {
                    lastProgress = flag;
                    lastTime = System.currentTimeMillis();
                    // Replaces an undelivered progress message so the main thread only handles the
                    // latest percent.
                    handler.removeMessages(progressWhat);
                    handler.obtainMessage(progressWhat, (int) id,
                            lastProgress).sendToTarget();
                    currProgress = flag;
                }
            }
            out.flush();
            result = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        return result;
    }


    /**
     * With a context and checkNetworkInfo returning 0 no retry is made; otherwise it sleeps one
     * second on the pool thread and retries while retryCount allows and neither cancel flag is
     * set, else posts Canceled.
     */
    private void handleFailure() {
        if (context != null
                && CoreUtils.checkNetworkInfo(context) == 0) {
            //网络断开，
            if (listener instanceof IDownListener && canContinue()) {
                handler.obtainMessage(msgFailed, (int) id,
                        RESULT_NET_UNCONNECTED).sendToTarget();
            } else {
                handler.obtainMessage(msgCanceled, (int) id, 0)
                        .sendToTarget();
            }
        } else if (retryCount <= maxRetries && canContinue()) {
            try {
                Thread.sleep(1000);
            } catch (InterruptedException e1) {
                e1.printStackTrace();
            }
            if (canContinue()) {//等待时也检查下！
                restartDownload();
            } else {
                handler.obtainMessage(msgCanceled, (int) id, 0).sendToTarget();
            }
        } else {
            handler.obtainMessage(msgCanceled, (int) id, 0).sendToTarget();
        }
    }

    private boolean canContinue() {
        return !cancelAll && !cancelled;
    }


    /**
     * 支持自定义重定向判断
     */
    public class RedirectInterceptor implements okhttp3.Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            okhttp3.Request request = chain.request();
            okhttp3.Response response = chain.proceed(request);
            int code = response.code();
            LogUtil.i(TAG, "intercept: " + code);
            if (code == HttpURLConnection.HTTP_MOVED_TEMP
                    || code == HttpURLConnection.HTTP_MOVED_PERM) {
                String location = response.headers().get("Location");
                Log.e(TAG, "intercept: " + location);
                // The first response is closed before proceeding again so its connection is
                // released.
                response.close();
                request = request.newBuilder().url(request.url().resolve(location)).build();
                response = chain.proceed(request);
            }
            return response;
        }
    }


}
