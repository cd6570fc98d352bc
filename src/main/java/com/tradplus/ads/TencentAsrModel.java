/*
 * Runs a speech-to-text job on a local audio file against the Tencent Cloud ASR API.
 * startRecognition resets state, then reads the file and base64-encodes it into a CreateRecTask
 * payload. On a pool thread it fetches optional temporary credentials, creates the task, and polls
 * DescribeTaskStatus until it succeeds, 30 polls have run or cancel is called. callApi signs every
 * request with the TC3-HMAC-SHA256 scheme. onEnd then hands the transcript or an error message to
 * the result callback, or reports cancellation.
 */
package com.tradplus.ads;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.VideoConfig;
import com.dalrivio.api.CredentialsBean;
import com.dalrivio.api.callback.TokenCallback;
import com.pelvovik.gson.Gson;
import com.dalrivio.publik.model.bean.FindText;
import com.dalrivio.publik.utils.FileUtils2;
import com.ve.proxy.core.ProxyConfig;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class TencentAsrModel {
    private String secretId;
    private String secretKey;
    private final String contentType = "application/json; charset=utf-8";
    private final String apiVersion = "2019-06-14";

    /**
     * Volatile because cancel is called from the caller's thread while the polling loop reads the
     * flag on the pool thread.
     */
    private volatile boolean cancelled = false;

    /**
     * Counts status polls. queryTaskResult sets it to 1000 on success, which ends the polling loop
     * that stops at 30.
     */
    private int pollCount = 0;

    public interface ResultCallback {
        /**
         * 获取字幕
         *
         * @param findText 字幕返回类
         * @param msg      错误信息
         */
        void onResult(FindText findText, String msg);

    }

    private ResultCallback resultCallback;
    /**
     * Temporary credentials fetched for each run. When present, their token is sent in the
     * X-TC-Token header.
     */
    private CredentialsBean credentials;


    /**
     * The given key pair is used until the token callback returns credentials. The temporary pair
     * then overwrites both fields for this and later runs.
     */
    public TencentAsrModel(String secretId, String secretKey, TokenCallback tokenCallback) {
        this.secretId = secretId;
        this.secretKey = secretKey;
        this.tokenCallback = tokenCallback;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * Resetting cancelled and pollCount lets one instance run again after an earlier run. The
     * callback must be non-null, because onEnd calls it without a check.
     */
    public void startRecognition(String path, ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        cancelled = false;
        pollCount = 0;
        recognizeFile(path);
    }

    private TokenCallback tokenCallback;

    /**
     * Sends one status query and returns the parsed response only when its status string is
     * "success". Any other outcome returns null, including a network error, empty body, parse
     * failure or unfinished task, so the caller keeps polling.
     */
    private FindText queryTaskResult(long taskId) {
        String action = "DescribeTaskStatus";
        JSONObject payload = new JSONObject();

        try {
            payload.put("TaskId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = callApi(action, payload.toString());
        LogUtil.i("Audio2TextModel", "findText: " + pollCount + " result:" + result);
        pollCount++;
        if (!TextUtils.isEmpty(result)) {
            FindText findText = null;
            try {
                findText = Gson.getInstance().getGson().fromJson(result, FindText.class);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if (null != findText && null != findText.getResponse() && null != findText.getResponse().getData() && TextUtils.equals(findText.getResponse().getData().getStatusStr(), "success")) {
                // Pushing the counter past 30 stops the loop in recognizeFile without another
                // sleep.
                pollCount = 1000;
                return findText;
            }
        }
        return null;
    }

    private static final Charset UTF8_CHARSET = Charset.forName("UTF-8");

    /**
     * For POST this returns an empty string without reading params, which is why callApi can pass
     * null. For other methods each value is URL-encoded and the key=value pairs are joined with
     * "&", and substring drops the leading separator.
     */
    private String buildQueryString(HashMap<String, String> params, String method) {
        if (method.equals("POST")) {
            return "";
        }
        StringBuilder queryQtring = new StringBuilder("");
        Iterator it = params.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry entry = (Map.Entry) it.next();
            String key = (String) entry.getKey();
            String value = (String) entry.getValue();
            String v = null;
            try {
                v = URLEncoder.encode(value, "UTF8");
            } catch (UnsupportedEncodingException e) {
            }
            queryQtring.append("&");
            queryQtring.append(key).append("=").append(v);
        }
        return queryQtring.toString().substring(1);
    }

    private okhttp3.OkHttpClient httpClient;

    /**
     * Lazily creates one client with 3-second read, write and connect timeouts and reuses it for
     * every call.
     */
    private okhttp3.OkHttpClient getHttpClient() {
        if (httpClient == null) {
            okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
            builder.readTimeout(3000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(3000, TimeUnit.MILLISECONDS);
            builder.connectTimeout(3000, TimeUnit.MILLISECONDS);
            httpClient = builder.build();
        }
        return httpClient;
    }

    /**
     * Signs and sends one API action synchronously and returns the raw response body, or null on
     * an I/O error. The canonical request is hashed and combined with the timestamp and credential
     * scope into a string to sign. That string is signed with a key derived in three HMAC steps
     * from the secret key.
     */
    private String callApi(String action, String payload) {
        byte[] payloadBytes = null;

        try {
            payloadBytes = payload.getBytes();
        } catch (Exception e) {
        }
        // Sent to this machine's server (ProxyConfig.onListServer); the signed Host stays the cloud's.
        String url = ProxyConfig.onListServer("https://asr.tencentcloudapi.com/");

        String httpRequestMethod = "POST";
        String ct = "application/json; charset=utf-8";
        String canonicalUri = "/";
        // POST requests here always have an empty canonical query string.
        String canonicalQueryString = buildQueryString(null, httpRequestMethod);

        // Only content-type and host are signed. Their values must match the Content-Type and Host
        // headers added below, or the server cannot verify the signature.
        String canonicalHeaders = "content-type:" + ct + "\n"
                + "host:" + "asr.tencentcloudapi.com" + "\n";

        String signedHeaders = "content-type;host";

        // The SHA-256 hex digest of the payload stands in for the body in the canonical request.
        String hashedRequestPayload = HashUtils.sha256Hex(payloadBytes);

        String canonicalRequest = httpRequestMethod + "\n" + canonicalUri + "\n"
                + canonicalQueryString + "\n" + canonicalHeaders + "\n"
                + signedHeaders + "\n" + hashedRequestPayload;

        String algorithm = "TC3-HMAC-SHA256";
        // The timestamp is in whole seconds. The scope date is the same instant, re-expanded to
        // milliseconds by appending three zeros and formatted as yyyy-MM-dd in UTC, so the
        // timestamp and scope agree.
        String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        String date = sdf.format(new Date(Long.valueOf(timestamp + "000")));

        // The service name is the first host label, "asr", which gives a scope of the form
        // date/asr/tc3_request.
        String requestService = "asr.tencentcloudapi.com".split("\\.")[0];
        String requestHost = requestService + ".tencentcloudapi.com";

        String credentialScope = date + "/" + requestService + "/tc3_request";
        String hashedCanonicalRequest = HashUtils.sha256Hex(canonicalRequest.getBytes(UTF8_CHARSET));
        String stringToSign = algorithm + "\n" +
                timestamp + "\n" +
                credentialScope + "\n" +
                hashedCanonicalRequest;
        // The signing key is derived by chained HMAC-SHA256. "TC3" plus the secret key signs the
        // date, that result signs the service name, and that result signs "tc3_request". The final
        // key then signs the string to sign.
        byte[] secretDate = HashUtils.hmacSha256(("TC3" + secretKey).getBytes(UTF8_CHARSET), date);
        byte[] secretService = HashUtils.hmacSha256(secretDate, requestService);
        byte[] secretSigning = HashUtils.hmacSha256(secretService, "tc3_request");
        char[] signature = HashUtils.toHex(HashUtils.hmacSha256(secretSigning, stringToSign));

        String tempStr = new String(signature);
        // The hex signature is lowercased before it goes into the Authorization header.
        String realSignature = tempStr.toLowerCase();

        String authorization = algorithm + " "
                + "Credential=" + secretId + "/" + credentialScope + ", "
                + "SignedHeaders=" + signedHeaders + ", "
                + "Signature=" + realSignature;

        okhttp3.Request.Builder toBuild = new okhttp3.Request.Builder();
        toBuild.url(url);
        if (httpRequestMethod.equals("POST")) {
            okhttp3.MediaType mediaType = okhttp3.MediaType.parse(ct);
            okhttp3.RequestBody body = okhttp3.RequestBody.create(mediaType, payload);
            toBuild.post(body);
        }
        toBuild.addHeader("Host", requestHost);
        toBuild.addHeader("Authorization", authorization);
        toBuild.addHeader("X-TC-Action", action);
        // The session token is sent only when temporary credentials were obtained for this run.
        if (null != credentials) {
            toBuild.addHeader("X-TC-Token", credentials.getToken());
        }

        // This header must carry the same timestamp that was put into the string to sign.
        toBuild.addHeader("X-TC-Timestamp", timestamp);
        toBuild.addHeader("X-TC-Version", apiVersion);
        toBuild.addHeader("Content-Type", ct);

        okhttp3.Request request = toBuild.build();
        okhttp3.Call call = getHttpClient().newCall(request);
        try {
            // execute blocks the current thread until the response arrives, so callers run this
            // off the UI thread, as the pool task in recognizeFile does.
            return call.execute().body().string();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Builds the task payload on the calling thread, then does every network step on a pool
     * thread. If the file read fails, the byte array stays empty and an empty Data field with
     * DataLen 0 is sent.
     */
    private void recognizeFile(String pathModel) {
        // 创建文件对象
        File file = new File(pathModel);
        byte[] fileByteArray = new byte[0];
        try {
            fileByteArray = FileUtils2.readFileBytes(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }

        String base64Data = Base64.encodeToString(fileByteArray, Base64.DEFAULT);
        VideoConfig DecoderInfo = new VideoConfig();
        // The audio channel count is probed from the file and sent as ChannelNum.
        VirtualVideo.getMediaInfo(file.getAbsolutePath(), DecoderInfo, true);

        JSONObject jsonObject = new JSONObject();
        try {
            // The engine model and the remaining numeric options are fixed values passed through
            // unchanged. DataLen is the raw byte count before base64 encoding.
            jsonObject.put("EngineModelType", "8k_0");
            jsonObject.put("ChannelNum", DecoderInfo.getAudioNumChannels());
            jsonObject.put("Data", base64Data);
            jsonObject.put("DataLen", fileByteArray.length);
            jsonObject.put("ResTextFormat", 0);
            jsonObject.put("SourceType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                // Credentials are fetched again on every run. A null result keeps the current key
                // pair and leaves out the token header.
                if (tokenCallback != null) {
                    credentials = tokenCallback.getToken();
                } else {
                    credentials = null;
                }
                if (credentials != null) {
                    secretId = credentials.getTmpSecretId();
                    secretKey = credentials.getTmpSecretKey();
                }

                String action = "CreateRecTask";
                JSONObject payload = jsonObject;
                String result = callApi(action, payload.toString());
                LogUtil.i("Audio2TextModel", "onSuccess: " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject jsonObjectTask = new JSONObject(result);
                        JSONObject jsonObjectR = jsonObjectTask.optJSONObject("Response");
                        if (null != jsonObjectR) {
                            JSONObject jsonObjectData = jsonObjectR.optJSONObject("Data");
                            if (null != jsonObjectData) {
                                long taskID = jsonObjectData.optLong("TaskId");
                                // Polls at 2.5-second intervals until a result arrives, 30 queries
                                // have been made or cancel is called. This adds up to about 75
                                // seconds of sleeping plus request time at most.
                                while (pollCount < 30 && !cancelled) {
                                    task = queryTaskResult(taskID);
                                    if (null == task) {
                                        try {
                                            Thread.sleep(2500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                }
                            } else {
                                // On failure the response carries an Error object. Only two known
                                // codes are copied to errorMsg; any other code leaves it null, so
                                // the callback receives two nulls.
                                JSONObject jsonObjectError = jsonObjectR.optJSONObject("Error");
                                String code = jsonObjectError.optString("Code", "");
                                Log.e("Audio2TextModel", "onBackground: " + code);
                                if (TextUtils.equals("FailedOperation.UserHasNoFreeAmount", code)) {
                                    errorMsg = "FailedOperation.UserHasNoFreeAmount";

                                } else if (TextUtils.equals("AuthFailure.SecretIdNotFound", code)) {
                                    errorMsg = "AuthFailure.SecretIdNotFound";
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Set by onBackground and read by onEnd to report the run's outcome.
            FindText task;
            String errorMsg;

            @Override
            public void onEnd() {
                super.onEnd();
                Log.i("Audio2TextModel", "onEnd: " + cancelled + " >" + task + " errorMsg: " + errorMsg);
                if (!cancelled) {
                    resultCallback.onResult(task, errorMsg);
                } else {
                    resultCallback.onResult(null, "Cancel AI");
                }
            }
        });


    }
}
