/*
 * Talks to a template server. createType posts form fields and extracts a type id, and
 * uploadTemplateFile zips a template directory and posts the archive, its preview video and cover
 * in one multipart form. Both methods check the context and network first, then do their work
 * through ThreadPoolUtils. onSuccess and onFailed are posted through mHandler, which is bound to
 * the constructing thread's Looper. createTypeId arrives from the runnable's onEnd, and onProgress
 * is called directly from whichever thread writes the request body. The id from createType is the
 * typeId that uploadTemplateFile sends.
 */
package com.pelvovik.model.template;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.pelvovik.R;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.AlvaZa;
import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;

import java.io.File;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadModel {
    private static final String TAG = "UploadModel";


    /**
     * Used as the archive's file name inside the template directory and as the uploaded file name
     * of the file part.
     */
    public static final String ZIP_NAME = "file.zip";

    private final Context mContext;
    private final Handler mHandler;
    private final OnTemplateUploadListener mListener;

    public UploadModel(Context context, OnTemplateUploadListener listener) {
        this.mListener = listener;
        this.mContext = context;
        // Handler without an explicit Looper binds to the calling thread's Looper, so the model
        // must be built on a thread that has one; the callback returns false, so posted Runnables
        // run normally.
        this.mHandler = new Handler(msg -> false);
    }


    /**
     * Form field names sent to the server, shared by both requests.
     */
    private static final String KEY_APP_KEY = "appkey";
    private static final String KEY_NAME = "name";
    private static final String KEY_DESC = "desc";
    private static final String KEY_PICTURE_NEED = "picture_need";
    private static final String KEY_VIDEO_NEED = "video_need";
    private static final String KEY_TEXT_NEED = "text_need";
    private static final String KEY_VERSION = "version";
    private static final String KEY_TYPE = "type";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_FILE = "file";
    private static final String KEY_VIDEO = "video";
    private static final String KEY_COVER = "cover";
    private static final String KEY_DATA = "data";
    private static final String KEY_UTID = "utid";
    private static final String KEY_TYPE_ID = "type_id";


    /**
     * The body streams the file as application/octet-stream with the file's length as content
     * length. listener is called without a null check, so it must be non-null.
     */
    private RequestBody createCustomRequestBody(final File file, final String title,
                                                final OnTemplateUploadListener listener) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return MediaType.parse("application/octet-stream");
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) {
                Source source = null;
                try {
                    source = Okio.source(file);
                    Buffer buf = new Buffer();
                    long readCount;
                    long total = 0;
                    // Copy in 2 KB chunks and report progress after each one
                    while ((readCount = source.read(buf, 2048)) != -1) {
                        sink.write(buf, readCount);
                        total += readCount;
                        listener.onProgress(String.format(Locale.CHINA, "%s%.1f %%", title,
                                total * 100.0f / contentLength()));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Closing in finally releases the file whether the copy finished or stopped
                    // early.
                    if (source != null) {
                        try {
                            source.close();
                        } catch (IOException ignored) {
                        }
                    }
                }
            }
        };
    }

    /**
     * Posts name, appkey, the app version code and type, then reads data.type_id from the JSON
     * reply. typeId stays null when the reply is empty, not JSON or has no data object, and
     * optString yields an empty string when data lacks type_id; the listener receives whatever
     * value results.
     */
    public void createType(String url, String appkey, String name, String type) {
        if (mContext == null) {
            onFailed("");
            return;
        }
        // A zero result from checkNetworkInfo means no connection, so the call fails early with a
        // localized message.
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            onFailed(mContext.getString(R.string.please_check_network));
            return;
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private String typeId = null;

            @Override
            public void onBackground() {
                final String post = HttpClient.post(url, new NameValuePair(KEY_NAME/*"name"*/, name),
                        new NameValuePair(KEY_APP_KEY/*"appkey"*/, appkey), new NameValuePair(KEY_VERSION/*"version"*/, "" + AlvaZa.getVersionCode()),
                        new NameValuePair(KEY_TYPE/*"type"*/, type));
                if (!TextUtils.isEmpty(post)) {
                    try {
                        JSONObject json = new JSONObject(post);
                        JSONObject data = json.optJSONObject(KEY_DATA/*"data"*/);
                        if (data != null) {
                            typeId = data.optString(KEY_TYPE_ID/*"type_id"*/);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEnd() {
                if (mListener != null) {
                    mListener.createTypeId(typeId);
                }
            }
        });
    }

    /**
     * Fails early for a null info, an empty template path, a null context or no network. Otherwise
     * it checks the video and cover, builds or reuses the zip, and posts everything on OkHttp's
     * own threads.
     */
    public void uploadTemplateFile(TemplateInfo info, String url, String appkey, String typeId, String type) {
        if (info == null || TextUtils.isEmpty(info.getPath())) {
            onFailed("info null");
            return;
        }
        if (mContext == null) {
            onFailed("info null");
            return;
        }
        if (CoreUtils.checkNetworkInfo(mContext) == 0) {
            onFailed(mContext.getString(R.string.please_check_network));
            return;
        }

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                final TemplateBase base = info.getBase();
                int pictureNeed = base.mPictureNeed;
                int videoNeed = base.mVideoNeed;
                // When both media counts are zero, info.getReplace(true) is called and the counts
                // are read again from base; textNeed is not re-read.
                if (pictureNeed == 0 && videoNeed == 0) {
                    info.getReplace(true);
                    pictureNeed = base.mPictureNeed;
                    videoNeed = base.mVideoNeed;
                }

                // Each failure below reports a short English reason and returns, so nothing is
                // sent.
                final String videoPath = base.getVideoPath(info.getPath());
                if (!FileUtils.isExist(videoPath)) {
                    onFailed("video does not exist");
                    return;
                }
                File video = new File(videoPath);
                final String lastCover;
                // The cover name depends on mIsCoverWebp; the same name is passed to the zip call
                // and used as the cover part's file name.
                if (info.getBase().mIsCoverWebp) {
                    lastCover = "cover.webp";
                } else {
                    lastCover = "cover.jpg";
                }
                final String templateCover = base.getCoverPath(info.getPath());
                if (!FileUtils.isExist(templateCover)) {
                    onFailed("cover does not exist");
                    return;
                }
                File cover = new File(templateCover);
                final String zipPath = StoragePaths.joinPath(info.getPath(), ZIP_NAME);
                if (TextUtils.isEmpty(zipPath)) {
                    onFailed("unknown error");
                    return;
                }
                // An archive already at zipPath is reused as is; only a missing one is built from
                // the template directory.
                if (!FileUtils.isExist(zipPath)) {
                    try {
                        FileUtils.zip(info.getPath(), zipPath, ".nomedia",
                                ZIP_NAME, lastCover, "video.mp4");
                    } catch (Exception e) {
                        onFailed("zip error " + e.getMessage());
                        return;
                    }
                }
                // Checked again because zip may finish without throwing yet leave no file.
                if (!FileUtils.isExist(zipPath)) {
                    onFailed("file does not exist");
                    return;
                }
                File zip = new File(zipPath);

                // Plain text fields come first, followed by the archive, the preview video and the
                // cover, each wrapped so it reports progress under its own localized title. Width
                // and height come from info rather than from base.
                final RequestBody requestBody = new MultipartBody.Builder()
                        .setType(MultipartBody.FORM)
                        .addFormDataPart(KEY_APP_KEY, appkey)
                        .addFormDataPart(KEY_NAME, base.mName)
                        .addFormDataPart(KEY_DESC, base.mDescription)
                        .addFormDataPart(KEY_PICTURE_NEED, String.valueOf(pictureNeed))
                        .addFormDataPart(KEY_VIDEO_NEED, String.valueOf(videoNeed))
                        .addFormDataPart(KEY_TEXT_NEED, String.valueOf(base.mTextNeed))
                        .addFormDataPart(KEY_VERSION, String.valueOf(AlvaZa.getVersionCode()))
                        .addFormDataPart(KEY_TYPE, type)
                        .addFormDataPart(KEY_WIDTH, String.valueOf(info.getWidth()))
                        .addFormDataPart(KEY_HEIGHT, String.valueOf(info.getHeight()))
                        .addFormDataPart(KEY_UTID, typeId)
                        .addFormDataPart(KEY_FILE, ZIP_NAME,
                                createCustomRequestBody(zip, mContext.getString(R.string.zip_file), mListener))
                        .addFormDataPart(KEY_VIDEO, "video.mp4",
                                createCustomRequestBody(video, mContext.getString(R.string.select_media_title_video), mListener))
                        .addFormDataPart(KEY_COVER, lastCover,
                                createCustomRequestBody(cover, mContext.getString(R.string.cover), mListener))
                        .build();
                final Request request = new Request.Builder()
                        .url(url)
                        .post(requestBody)
                        .build();
                // A new client per upload, with 10-minute connect and read timeouts and a
                // 30-minute write timeout for large bodies.
                final OkHttpClient httpClient = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.MINUTES)
                        .readTimeout(10, TimeUnit.MINUTES)
                        .writeTimeout(30, TimeUnit.MINUTES)
                        .build();
                // enqueue returns at once, so onBackground ends before the upload does; the result
                // arrives later through this callback.
                httpClient.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.e(TAG, "onFailure: " + e.getMessage());
                        onFailed(e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        LogUtil.i(TAG, "onResponse: >" + response.isSuccessful() + " " + response.code() + " " + response + " msg:" + response.message());
                        if (response.isSuccessful()) {
                            try {
                                final ResponseBody body = response.body();
                                String result = body.string();
                                LogUtil.i(TAG, "onResponse: " + result);
                                final JSONObject json = new JSONObject(result);
                                int code = json.optInt("code", -2);
                                if (code == 0) {
                                    onSuccess();
                                } else {
                                    onFailed(json.optString("msg"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                onFailed(e.getMessage());
                            } catch (IOException e) {
                                e.printStackTrace();
                                onFailed(e.getMessage());
                            }
                        } else {
                            response.close();
                            onFailed(response.message());
                        }
                    }
                });
            }
        });
    }

    /**
     * Both outcome helpers post to mHandler, so the listener runs on the Looper thread; a null
     * listener is skipped.
     */
    private void onSuccess() {
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onSuccess();
            }
        });
    }

    private void onFailed(String errorCode) {
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onFailed(errorCode);
            }
        });

    }

    /**
     * Callbacks for both requests. createTypeId may receive null or an empty id, onFailed gets a
     * reason string, and onProgress gets one formatted percentage string per chunk written.
     */
    public interface OnTemplateUploadListener {
        void createTypeId(String typeId);

        void onSuccess();

        void onFailed(String errorCode);

        void onProgress(String progress);
    }
}
