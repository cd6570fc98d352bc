/*
 * Uploads local drafts to a remote store, imports downloaded draft archives, deletes remote drafts
 * and fetches the remote draft list, reporting each outcome through one UploadCallback with an
 * operation code: 0 or 1 for uploads (traced in uploadTemplate), 2 for delete, 3 for import and 4
 * for list. setCredentials must be called before any network operation, since those read the
 * endpoint, uuid and app key from it. An upload reloads the draft record and turns it into a
 * TemplateInfo. It then writes and zips that on a pool thread and posts the zip and cover as a
 * multipart form through OkHttp, counting written bytes for progress. Failure, success and
 * progress callbacks go through a Handler bound to the constructing thread, while the list and
 * zip-path results are delivered straight from the pool task's onEnd.
 */
package com.pelvovik.demo.draft;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.pelvovik.R;
import com.dalrivio.api.IShortVideoInfo;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.DraftManager;
import com.pelvovik.manager.TemplateManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.IPip;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateInfo;
import com.pelvovik.model.template.bean.TemplateBase;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeFormatter;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.base.net.HttpClient;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.Okio;
import okio.Source;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Draft upload and remote-list download manager.
 */
public class DraftUploader {

    /**
     * May be null; every notify method and each direct callback call checks it first.
     */
    private final UploadCallback callback;
    private final Context context;
    /**
     * appKey, uuid and baseUrl stay null until setCredentials; checkPrerequisites stops any
     * network operation while baseUrl is empty.
     */
    private String appKey;
    private String uuid;
    private String baseUrl;
    /**
     * These two counters belong to the instance, not to one upload: uploadTemplate resets them, so
     * progress is meaningful only while a single upload is in flight.
     */
    private long totalBytes;
    private long uploadedBytes;
    /**
     * Handler(Callback) binds to the Looper of the thread running the constructor, so the object
     * must be built on a thread with a Looper, and every posted success, failure and progress call
     * runs there.
     */
    private final Handler handler = new Handler(msg -> false);

    public DraftUploader(Context context, UploadCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Sets the upload credentials and endpoint.
     */
    public void setCredentials(String uuid, String appKey, String url) {
        this.baseUrl = url;
        this.uuid = uuid;
        this.appKey = appKey;
    }

    /**
     * Reports a failure with error code 0; it posts through the handler, so any thread may call
     * it.
     */
    private void reportFailure(int error, String desc) {
        postFailure(error, 0, desc);
    }

    /**
     * Called on OkHttp's writing thread: it adds the chunk, then posts a progress read that runs
     * later on the handler thread and may already include further chunks.
     */
    private void onBytesWritten(long bytesSent) {
        uploadedBytes += bytesSent;
        handler.post(this::notifyProgress);
    }

    private void postSuccess(int type, String path) {
        handler.post(() -> notifyUploadSuccess(type, path));
    }

    /**
     * Streams src as an octet-stream part; the length comes from the file, and every chunk written
     * is counted toward upload progress.
     */
    private RequestBody createFileBody(File src) {
        return new RequestBody() {
            @Override
            public long contentLength() {
                return src.length();
            }

            @Override
            public okhttp3.MediaType contentType() {
                return okhttp3.MediaType.parse("application/octet-stream");
            }

            @Override
            public void writeTo(BufferedSink bufferedSink) throws IOException {
                try (Source source = Okio.source(src)) {
                    Buffer buffer = new Buffer();
                    long len;
                    // Each pass reads up to 2048 bytes; write(buffer, len) drains exactly what was
                    // read, so the buffer is empty again before the next read, and -1 marks end of
                    // file.
                    while ((len = source.read(buffer, 2048)) != -1) {
                        bufferedSink.write(buffer, len);
                        onBytesWritten(len);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // writeTo may only throw IOException, so other exceptions are wrapped, which
                    // lets OkHttp fail the call through onFailure.
                    throw e instanceof IOException ? (IOException) e : new IOException(e);
                }
            }
        };
    }

    /**
     * Uploads one prepared template payload.
     */
    private void uploadTemplate(TemplateInfo templateInfo, String ubid) {
        // 1 creates a new remote draft, 0 updates the one with the given ubid
        int action = TextUtils.isEmpty(ubid) ? 1 : 0;
        TemplateBase base = templateInfo.getBase();
        String coverPath = base.getCoverPath(templateInfo.getPath());
        if (!FileUtils.isExist(coverPath)) {
            // action ^ 1 flips the code: a create (no ubid) fails as operation 0, an update
            // (non-empty ubid) fails as operation 1.
            reportFailure(action ^ 1, "cover does not exist");
            return;
        }

        // Any prepared file.zip in the template directory is used first; an empty join result
        // stops the upload.
        String path = StoragePaths.joinPath(templateInfo.getPath(), "file.zip");
        if (TextUtils.isEmpty(path)) {
            reportFailure(action ^ 1, "unknown error");
            return;
        }
        // An existing file.zip is sent as is; only a missing one is built by zipping the template
        // directory.
        if (!FileUtils.isExist(path)) {
            try {
                FileUtils.zip(templateInfo.getPath(), path, ".nomedia", "file.zip", "cover.jpg", "video.mp4");
            } catch (Exception ex) {
                reportFailure(action ^ 1, "zip error " + ex.getMessage());
                return;
            }
        }
        // Checked again after zipping, since zip may return without having created the file.
        if (!FileUtils.isExist(path)) {
            reportFailure(action ^ 1, "file does not exist");
            return;
        }

        File zipFile = new File(path), coverFile = new File(coverPath);
        // Progress denominator: a 3,000,000-byte zip and a 200,000-byte cover give 3,200,000;
        // uploadedBytes restarts at 0 so an earlier upload's count is not carried over.
        totalBytes = zipFile.length() + coverFile.length();
        uploadedBytes = 0;

        // The file and cover parts stream through createFileBody, so OkHttp writing them is what
        // advances progress.
        MultipartBody.Builder body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("uuid", uuid)
                .addFormDataPart("appkey", appKey)
                .addFormDataPart("duration", String.valueOf(templateInfo.getDuration()))
                .addFormDataPart("title", base.mName)
                .addFormDataPart("file", "file.zip", createFileBody(zipFile))
                .addFormDataPart("cover", "cover.jpg", createFileBody(coverFile));
        // The ubid field is only sent on update; a create lets the server assign one.
        if (action == 0) {
            body.addFormDataPart("ubid", ubid);
        }
        // baseUrl gets /create appended for action 1 and /update for action 0.
        Request request = new Request.Builder().url(baseUrl + (action != 0 ? "/create" : "/update")).post(body.build()).build();

        // A new client per upload, with three-hour connect, read and write timeouts so long
        // transfers are not cut off; enqueue returns at once and the callbacks run on an OkHttp
        // thread.
        new OkHttpClient.Builder().connectTimeout(3, TimeUnit.HOURS)
                .readTimeout(3, TimeUnit.HOURS)
                .writeTimeout(3, TimeUnit.HOURS)
                .build().newCall(request).enqueue(new Callback() {
                    // Uses the same flipped operation code as the local checks, with the given
                    // error code.
                    private void fail(int err, String desc) {
                        DraftUploader.this.postFailure(action ^ 1, err, desc);
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {
                        // Transport failures carry error code 0 and the exception message.
                        fail(0, e.getMessage());
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        // Only HTTP 200 is parsed: the JSON body must hold code 0 for success,
                        // with msg for errors and data holding the new ubid.
                        if (response.code() == 200) {// ok
                            String result = null;
                            try {
                                if (response.body() != null) {
                                    // A read failure leaves result null, which is then reported as
                                    // "Body null".
                                    result = response.body().string();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            if (result != null) {
                                try {
                                    JSONObject jsonObject = new JSONObject(result);
                                    int code = jsonObject.optInt("code");
                                    String msg = jsonObject.optString("msg");
                                    String data = jsonObject.optString("data");
                                    if (code != 0) {
                                        // A nonzero server code becomes the error code, with the
                                        // server's msg as description.
                                        fail(code, msg);
                                    } else {
                                        // An update keeps the ubid it sent; a create with null or
                                        // empty ubid takes ubid from the data object.
                                        String newUbid = ubid;
                                        if (TextUtils.isEmpty(newUbid) && !TextUtils.isEmpty(data)) {
                                            JSONObject obj = new JSONObject(data);
                                            newUbid = obj.optString("ubid");
                                        }
                                        // newUbid stays null only when the request had a null ubid
                                        // and data was empty, giving operation 0; create returning
                                        // "abc" or update with "u1" both report 1 with that ubid.
                                        postSuccess(newUbid == null ? 0 : 1, newUbid);
                                        // The template directory is deleted only after success is
                                        // posted; after any failure it stays, and a file.zip in it
                                        // is reused by the next attempt on that directory.
                                        FileUtils.deleteAll(templateInfo.getPath());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    fail(0, e.getMessage());
                                }
                            } else {
                                fail(0, "Body null");
                            }
                        } else {
                            // Closes the unread body before reporting the HTTP status code and
                            // message.
                            response.close();
                            fail(response.code(), response.message());
                        }
                    }
                });
    }

    /**
     * Converts a local draft into upload template metadata.
     *
     * @param shortVideoInfo source draft
     * @return template info used by upload methods
     */
    private TemplateInfo buildTemplateInfo(ShortVideoInfoImp shortVideoInfo) {
        TemplateInfo info = new TemplateInfo(1);
        info.setShortVideo(shortVideoInfo);
        // Pack scene replacements.
        ArrayList<ReplaceMedia> list = new ArrayList<>();
        List<Scene> scenes = shortVideoInfo.getSceneList();
        int startTime = 0;
        // One replacement per scene, built from its first media object, so each scene must hold at
        // least one media or get(0) throws.
        for (int i = 0; i < scenes.size(); i++) {
            Scene scene = scenes.get(i);
            MediaObject mediaObject = scene.getAllMedia().get(0);
            ReplaceMedia replaceMedia = new ReplaceMedia(scene.identifier, ReplaceType.TypeScene);
            replaceMedia.setCover(mediaObject.getMediaPath());
            replaceMedia.setMediaObject(mediaObject.copy());
            replaceMedia.setDuration(TimeUtils.toMilliseconds(mediaObject.getDuration()));
            replaceMedia.setBackgroundMedia(scene.getBackground());
            replaceMedia.setBackgroundColor(scene.getBackgroundColor());
            replaceMedia.setTransitionInfo(scene.getTransition());
            // Scene starts are a running sum of earlier scenes' timeline durations: if the first
            // two convert to 2000 and 3000, the starts are 0, 2000 and 5000.
            replaceMedia.setTimeLineStart(startTime);
            startTime += TimeUtils.toMilliseconds(scene.getTimeLineDuation());
            // Media that are neither image nor video leave the locking type unset.
            if (mediaObject.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                replaceMedia.setLockingType(LockingType.LockingImage);
            } else if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                replaceMedia.setLockingType(LockingType.LockingVideo);
            }
            list.add(replaceMedia);
        }

        ArrayList<IPip> pipArray = shortVideoInfo.getPipList();
        ArrayList<CollageInfo> lockPipList = new ArrayList<>();
        if (pipArray != null && pipArray.size() > 0) {
            for (IPip pip : pipArray) {
                // Only CollageInfo pips are packed; other IPip kinds are skipped.
                if (!(pip instanceof CollageInfo)) continue;
                lockPipList.add((CollageInfo) pip);
            }
        }
        // Pack collage replacements.
        if (lockPipList.size() > 0) {
            for (int i = 0; i < lockPipList.size(); i++) {
                CollageInfo pip = lockPipList.get(i);
                MediaObject m = pip.getMediaObject();
                ReplaceMedia replaceMedia = new ReplaceMedia(pip.identifier, ReplaceType.TypePip);
                replaceMedia.setMid(pip.getId());
                replaceMedia.setCover(m.getMediaPath());
                replaceMedia.setMediaObject(m.copy());
                replaceMedia.setDuration(TimeUtils.toMilliseconds(m.getDuration()));
                // Collage starts come from the pip itself rather than a running sum, so collages
                // may overlap scenes.
                replaceMedia.setTimeLineStart(pip.getStart());
                if (m.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                    replaceMedia.setLockingType(LockingType.LockingImage);
                } else if (m.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    replaceMedia.setLockingType(LockingType.LockingVideo);
                }
                list.add(replaceMedia);
            }
        }

        info.setReplaceList(list);
        //draft
        info.setDraft(true);
        info.enabledReverse(true);

        // Replace parameters.
        TemplateBase base = info.getBase();
        base.mName = shortVideoInfo.getName();
        // The description field carries the draft's creation time as a decimal string.
        base.mDescription = String.valueOf(shortVideoInfo.getCreateTime());
        // The preview size is used when both sides are positive; otherwise one side is fixed at
        // 720 and the other follows the ratio.
        if (shortVideoInfo.getPreviewWidth() > 0 && shortVideoInfo.getPreviewHeight() > 0) {
            base.mWidth = shortVideoInfo.getPreviewWidth();
            base.mHeight = shortVideoInfo.getPreviewHeight();
        } else {
            // The project's ratio; 0 means none is set, and the first clip's is used (a draft
            // with no clip is square).
            float ratio = shortVideoInfo.getProportionAsp();
            if (ratio == 0) {
                ratio = 1;
                if (scenes.size() > 0) {
                    MediaObject first = scenes.get(0).getAllMedia().get(0);
                    ratio = first.getWidth() * 1.0f / first.getHeight();
                }
            }
            // Worked: ratio 1920/1080 ≈ 1.778 gives 1280x720; ratio 1080/1920 = 0.5625 gives
            // 720x1280; ratio 1 gives 720x720.
            if (ratio > 1) {
                base.mWidth = (int) (720 * ratio);
                base.mHeight = 720;
            } else {
                base.mWidth = 720;
                base.mHeight = (int) (720f / ratio);
            }
        }

        // Set the packing directory.
        String dir = StoragePaths.getDownloadFile(String.valueOf((shortVideoInfo.getUpdateTime() + shortVideoInfo.getName()).hashCode()));
        StoragePaths.ensureDir(new File(dir));
        info.setLocalPath(dir);
        return info;
    }

    /**
     * Returns true when the caller must stop. With a null context it stops without any report;
     * otherwise the reason is reported under the given operation code.
     */
    private boolean checkPrerequisites(int action) {
        if (context == null)
            return true;
        // A 0 from CoreUtils.checkNetworkInfo stops the operation with the check-network message.
        if (CoreUtils.checkNetworkInfo(context) == 0) {
            reportFailure(action, context.getString(R.string.please_check_network));
            return true;
        }
        if (TextUtils.isEmpty(baseUrl)) {
            reportFailure(action, "No URL set");
            return true;
        }
        return false;
    }

    private void notifyUploadFail(int what, int error, String desc) {
        if (callback != null) callback.onUploadFail(what, error, desc);
    }

    /**
     * Caps uploadedBytes at totalBytes, so progress never exceeds 1.0: 1,600,000 of 3,200,000
     * bytes reports 0.5.
     */
    private void notifyProgress() {
        if (callback != null) {
            if (uploadedBytes > totalBytes)
                uploadedBytes = totalBytes;
            callback.onProgress(uploadedBytes * 1.0f / totalBytes);
        }
    }

    private void notifyUploadSuccess(int what, String path) {
        if (callback != null) callback.onUploadSuccess(what, path);
    }

    private void postFailure(int action, int error, String desc) {
        handler.post(() -> notifyUploadFail(action, error, desc));
    }

    /**
     * Operation 3: a null info or missing archive fails at once on the calling thread; unzipping
     * and the database insert run on a pool thread.
     */
    public void importDraft(IShortVideoInfo info, String path) {
        if (info == null || !FileUtils.isExist(path)) {
            reportFailure(3, "No file");
            return;
        }

        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private String errorMsg = null;

            @Override
            public void onBackground() {
                String dir = info.getBasePath();
                // An existing local copy is not overwritten; unzip into a new directory instead
                if (dir == null || FileUtils.isExist(dir)) {
                    // The new directory sits under the draft directory and is named by a unique
                    // id, so repeated imports of one draft do not collide.
                    dir = StoragePaths.joinPath(StoragePaths.getDraftDir(), String.valueOf(TimeUtils.uniqueId()));
                }
                String targetDir = null;
                try {
                    // An IOException leaves targetDir null, which is reported as "err unzip".
                    targetDir = FileUtils.unzip(path, dir);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (!TextUtils.isEmpty(targetDir)) {
                    // The template is loaded through the TemplateManager singleton;
                    // getTemplateInfo then reads what this setLocalPath call loaded, and a false
                    // return becomes the configuration error.
                    if (TemplateManager.getInstance().setLocalPath(targetDir)) {
                        TemplateInfo templateInfo = TemplateManager.getInstance().getTemplateInfo();
                        ShortVideoInfoImp short_info = templateInfo.getShortInfoImp();
                        // The backup records dir, the directory unzipped into, plus the remote
                        // entry's name, ubid, backup file and cover.
                        short_info.setBackup(dir, info.getName(), info.getUBid(), info.getBackupFile(),info.getCover());
                        short_info.moveToDraft(context);
                        // Keeps the archive's creation time when positive, else uses the remote
                        // entry's; the update time is always now.
                        if (short_info.getCreateTime() <= 0) {
                            short_info.setTime(info.getCreateTime(), System.currentTimeMillis());
                        } else {
                            short_info.setTime(short_info.getCreateTime(), System.currentTimeMillis());
                        }
                        short_info.setDraftSize(TimeUtils.getDirSize(short_info.getBasePath()));
                        short_info.setUIConfiguration(SdkEntry.getSdkService().getUIConfig());
                        short_info.setExportConfiguration(SdkEntry.getSdkService().getExportConfig());
                        // The id returned by the insert is stored back on the imported draft.
                        short_info.setId(DraftManager.getInstance().insert(short_info));
                    } else {
                        errorMsg = "Configuration file failed";
                    }
                } else {
                    errorMsg = "err unzip";
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // A successful import reports operation 3 with a null path.
                if (errorMsg == null)
                    postSuccess(3, null);
                else
                    reportFailure(3, errorMsg);
            }
        });
    }

    /**
     * Uploads a local draft as structured template data.
     */
    public void uploadDraft(IShortVideoInfo shortInfo) {
        // Operation 0: a null draft, failed prerequisites or an id DraftManager no longer holds
        // are reported before any work starts.
        if (shortInfo == null) {
            reportFailure(0, "draft none");
            return;
        }
        if (checkPrerequisites(0)) return;
        // The draft is reloaded by id because buildTemplateInfo needs the full ShortVideoInfoImp,
        // not the interface passed in.
        ShortVideoInfoImp shortVideoInfo = DraftManager.getInstance().queryOne(shortInfo.getId());
        if (shortVideoInfo != null) {
            // buildTemplateInfo, including creating its directory, runs on the calling thread;
            // only writeInfo and the upload run on the pool thread.
            TemplateInfo info = buildTemplateInfo(shortVideoInfo);
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                String errorMsg;

                @Override
                public void onBackground() {
                    // writeInfo returns an error text, empty when the template was written.
                    errorMsg = info.writeInfo();
                    if (TextUtils.isEmpty(errorMsg)) {
                        // On this path uploadTemplate reports its own checks and the network
                        // outcome, so onEnd below reports only writeInfo errors.
                        uploadTemplate(info, shortInfo.getUBid());
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    if (!TextUtils.isEmpty(errorMsg)) {
                        reportFailure(0, errorMsg);
                    }
                }
            });
        } else
            reportFailure(0, "draft none");
    }

    /**
     * Deletes a draft from the remote store.
     */
    public void deleteRemoteDraft(String ubid) {
        // Operation 2: an empty ubid or failed prerequisites stop before any request.
        if (TextUtils.isEmpty(ubid)) {
            reportFailure(2, "ubid none");
            return;
        }
        if (checkPrerequisites(2)) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            private String errorMsg = null;

            @Override
            public void onBackground() {
                // A blocking form post on the pool thread; the reply must be JSON with code 0 for
                // success.
                String result = HttpClient.post(baseUrl + "/delete",
                        new NameValuePair("appkey", appKey),
                        new NameValuePair("uuid", uuid),
                        new NameValuePair("ubid", ubid));
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    // getInt throws when code is missing, which is reported through the exception
                    // message.
                    int code = jsonObject.getInt("code");
                    if (code != 0) {
                        errorMsg = jsonObject.optString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    errorMsg = e.getMessage();
                }
            }

            @Override
            public void onEnd() {
                // Success reports operation 2 with the deleted ubid.
                if (errorMsg == null)
                    postSuccess(2, ubid);
                else
                    reportFailure(2, errorMsg);
            }
        });
    }

    /**
     * Zips a template and hands local file paths to {@link UploadCallback#onUploadFile}.
     */
    public void uploadDraftFile(IShortVideoInfo shortInfo) {
        // Prepares the same cover and file.zip as uploadTemplate but sends nothing; its failures
        // are all operation 0 and are posted from the pool thread through the handler.
        if (shortInfo == null) {
            reportFailure(0, "draft none");
            return;
        }
        if (checkPrerequisites(0)) return;
        ShortVideoInfoImp shortVideoInfo = DraftManager.getInstance().queryOne(shortInfo.getId());
        if (shortVideoInfo != null) {
            TemplateInfo info = buildTemplateInfo(shortVideoInfo);
            ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
                String zipFile = null;
                String cover = null;

                @Override
                public void onBackground() {
                    // A writeInfo error leaves both paths null, so onEnd calls nothing and no
                    // failure is reported.
                    String errorMsg = info.writeInfo();
                    if (TextUtils.isEmpty(errorMsg)) {
                        TemplateBase base = info.getBase();
                        String coverPath = base.getCoverPath(info.getPath());
                        if (!FileUtils.isExist(coverPath)) {
                            reportFailure(0, "cover does not exist");
                            return;
                        }

                        String path = StoragePaths.joinPath(info.getPath(), "file.zip");
                        if (TextUtils.isEmpty(path)) {
                            reportFailure(0, "unknown error");
                            return;
                        }
                        if (!FileUtils.isExist(path)) {
                            try {
                                FileUtils.zip(info.getPath(), path, ".nomedia", "file.zip", "cover.jpg", "video.mp4");
                            } catch (Exception ex) {
                                reportFailure(0, "zip error " + ex.getMessage());
                                return;
                            }
                        }
                        if (!FileUtils.isExist(path)) {
                            reportFailure(0, "file does not exist");
                            return;
                        }
                        zipFile = path;
                        cover = coverPath;
                    }
                }

                @Override
                public void onEnd() {
                    super.onEnd();
                    // onUploadFile is called straight from onEnd, not through the handler, and
                    // only when both paths were set.
                    if (!TextUtils.isEmpty(zipFile) && !TextUtils.isEmpty(cover) && callback != null) {
                        callback.onUploadFile(zipFile, cover);
                    }
                }
            });
        } else
            reportFailure(0, "draft none");
    }

    /**
     * Downloads the remote draft list and reports it to {@link UploadCallback#onUploadList}.
     */
    public void fetchRemoteDrafts() {
        // Operation 4: fetches the list with a blocking post on a pool thread and turns each
        // remote entry into a ShortVideoInfoImp.
        if (checkPrerequisites(4)) return;
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Filled on the pool thread and read in onEnd; an empty list is reported as a failure.
            private final ArrayList<IShortVideoInfo> uploadList = new ArrayList<>();
            private String message;

            private void parseResponse(String result) {
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int code = jsonObject.getInt("code");
                    if (code == 0) {// ok
                        JSONArray data = jsonObject.optJSONArray("data");
                        // A missing data array leaves the list empty, so onEnd reports failure 4
                        // with a null message.
                        if (data == null) return;
                        int len = data.length();
                        // All local drafts are loaded once and matched against every remote entry.
                        ArrayList<IShortVideoInfo> list = DraftManager.getInstance().getAll();
                        for (int i = 0; i < len; i++) {
                            JSONObject o = data.optJSONObject(i);
                            if (o == null) continue;
                            String ubid = o.optString("ubid");
                            String name = o.optString("file");
                            String coverPath = o.optString("cover");
                            String title = o.optString("title");
                            // optDouble yields NaN when duration is missing or not a number, so
                            // the entry's duration can be NaN.
                            float duration = (float) o.optDouble("duration");
                            long updateTime = TimeFormatter.parseTime(o.optString("createtime"));

                            String path = null;
                            boolean uploaded = true;
                            // Matches local drafts with the same ubid whose update time is at
                            // least the remote creation time; the first match's path is kept
                            // unless a match that is not uploaded is found, which supplies the
                            // path and ends the search. Worked: an uploaded match A then a
                            // non-uploaded match B give B's path and uploaded false.
                            for (int j = 0; j < list.size(); j++) {
                                IShortVideoInfo info = list.get(j);
                                if (ubid.equals(info.getUBid()) && info.getUpdateTime() >= updateTime) {
                                    if (path == null)
                                        path = info.getBasePath();
                                    uploaded = info.isUpload();
                                    if (!uploaded) {
                                        path = info.getBasePath();
                                        j = list.size();
                                    }
                                }
                            }
                            // With no local match the path is derived from the remote file name's
                            // hash under the draft directory, and uploaded stays true.
                            if (path == null)
                                path = StoragePaths.joinPath(StoragePaths.getDraftDir(), String.valueOf(name.hashCode()));

                            ShortVideoInfoImp infoImp = new ShortVideoInfoImp(updateTime, duration);
                            infoImp.setBackup(path, title, ubid, name, coverPath);
                            infoImp.setUpload(uploaded);
                            uploadList.add(infoImp);
                        }
                    } else {
                        message = jsonObject.optString("msg");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    message = e.getMessage();
                }
            }

            @Override
            public void onBackground() {
                String result = HttpClient.post(baseUrl + "/list",
                        new NameValuePair("appkey", appKey),
                        new NameValuePair("uuid", uuid));
                // An empty or null reply is reported with the load-failed string.
                if (!TextUtils.isEmpty(result)) {
                    parseResponse(result);
                } else
                    message = context.getString(R.string.load_http_failed);
            }

            @Override
            public void onEnd() {
                // An empty list is reported as failure 4 even when the server answered code 0, in
                // which case the description is null.
                if (uploadList.size() <= 0) {
                    reportFailure(4, message);
                } else if (callback != null) {
                    callback.onUploadList(uploadList);
                }
            }
        });
    }
}
