/*
 * Sends a local audio file to a remote speech-recognition HTTP API and turns the reply into text,
 * with all network work on a background thread. startRecognition resets the shared state and calls
 * recognizeAsync. Its background step may swap in temporary credentials, posts a create-task
 * request that carries the Base64-encoded file, and then polls the task status until it succeeds,
 * is cancelled, or 30 queries have been made. sendRequest signs every request with the
 * TC3-HMAC-SHA256 scheme. The result or an error code reaches the ResultCallback from the pool's
 * onEnd step. The fields cancelled, queryCount, credentials, secretId and secretKey are shared
 * between the caller and the worker.
 */
package com.tradplus.ads;

import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.dalrivio.api.CredentialsBean;
import com.dalrivio.api.callback.TokenCallback;
import com.pelvovik.gson.Gson;
import com.pelvovik.model.bean.FindText;
import com.ve.proxy.core.ProxyConfig;
import com.pelvovik.utils.MediaFileUtils;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.models.VideoConfig;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class Audio2TextModel {
    private static final Charset utf8Charset = Charset.forName("UTF-8");
    /**
     * Volatile so that a cancel() call from another thread is seen by the polling loop on the
     * worker thread.
     */
    private volatile boolean cancelled = false;
    private ResultCallback resultCallback;
    /**
     * Counts status queries for the current run, and the polling loop stops once it reaches 30.
     * queryTaskResult sets it to 1000 on success to end the loop, and startRecognition resets it
     * to 0.
     */
    private int queryCount = 0;
    public interface ResultCallback {
        /**
         *
         * @param response  识别结果
         * @param errorCode 错误码
         *                  1.FailedOperation.UserHasNoFreeAmount 账号没有免费额度
         *                  2.AuthFailure.SecretIdNotFound SecretId 不存在
         *                  3.Cancel AI 已取消
         */
        void onResult(FindText response, String errorCode);
    }
    /**
     * Built on first use by getHttpClient and then reused for every request.
     */
    private okhttp3.OkHttpClient httpClient = null;
    private String secretId;
    private String secretKey;
    private String engineModel;
    private TokenCallback tokenCallback;
    /**
     * Filled on each run from tokenCallback. When it is non-null, its token is sent as X-TC-Token
     * and its temporary id and key replace secretId and secretKey.
     */
    private CredentialsBean credentials;

    /**
     * These keys sign each request unless temporary credentials overwrite them in recognizeAsync.
     */
    public Audio2TextModel(String secretId,String secretKey) {
        this.secretId = secretId;
        this.secretKey = secretKey;
    }

    /**
     * Reads the whole file into memory and Base64-encodes it with flag 0 (Base64.DEFAULT). If the
     * read fails, bytes stays empty, so the request is still built with empty Data and DataLen 0.
     */
    private JSONObject buildCreateTaskBody(String path) {
        File file = new File(path);
        byte[] bytes=new byte[0];
        try {
            bytes = MediaFileUtils.readFileBytes(file.getPath());
        } catch (IOException e) {
            e.printStackTrace();
        }
        String base64Content = Base64.encodeToString(bytes,0);
        VideoConfig inf = new VideoConfig();
        // Probes the file so that ChannelNum matches the audio's real channel count.
        VirtualVideo.getMediaInfo(file.getAbsolutePath(),inf,true);
        JSONObject json=new JSONObject();
        try {
            // Falls back to "8k_0" when setEngineModel was never called or was given an empty
            // string.
            json.put("EngineModelType", TextUtils.isEmpty(engineModel) ? "8k_0" : engineModel);
            json.put("ChannelNum", inf.getAudioNumChannels());
            json.put("Data", base64Content);
            json.put("DataLen", bytes.length);
            json.put("ResTextFormat", 0);
            json.put("SourceType", 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * Sends one DescribeTaskStatus query and always bumps queryCount. It returns the parsed
     * FindText only when Response.Data.StatusStr is "success". An empty reply, a parse failure or
     * any other status returns null, so the caller keeps polling.
     */
    private FindText queryTaskResult(Long taskId){
        JSONObject json=new JSONObject();
        try {
            json.put("TaskId", taskId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String result = sendRequest("DescribeTaskStatus", json.toString());
        LogUtil.i("Audio2TextModel", "findText:"+queryCount+" "+ result);
        queryCount++;
        if (!TextUtils.isEmpty(result)) {
            FindText text=null;
            try {
                text =   Gson.getInstance().getGson().fromJson(result,FindText.class);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            if(text!=null&&text.getResponse()!=null&&text.getResponse().getData()!=null
            &&TextUtils.equals(text.getResponse().getData().getStatusStr(),"success")){
                // Setting the count to 1000 puts it past the loop's limit of 30, so recognizeAsync
                // stops polling after this success.
                queryCount = 1000;
                return text;
            }
        }
        return null;
    }

    /**
     * For POST this returns an empty string, which becomes the empty query line of the canonical
     * request. sendRequest always passes null params with "POST", so the loop never runs there.
     */
    private String buildQueryString(HashMap<String, String> params, String method) {
        if (method.equals("POST")) {
            return "";
        }
        StringBuilder canonicalQueryString = new StringBuilder("");
        for (Map.Entry<String, String> entry : params.entrySet()) {
            String k = entry.getKey();
            String v = null;
            try {
                v = URLEncoder.encode(entry.getValue(), "UTF8");
            } catch (UnsupportedEncodingException e) {
            }
            canonicalQueryString.append("&").append(k).append("=").append(v);
        }
        // substring(1) drops the leading "&" that the loop adds before the first pair.
        return canonicalQueryString.toString().substring(1);
    }

    private okhttp3.OkHttpClient getHttpClient() {
        if (httpClient == null) {
            okhttp3.OkHttpClient.Builder builder = new okhttp3.OkHttpClient.Builder();
            // Read, write and connect limits are 3 seconds each.
            builder.readTimeout(3000, TimeUnit.MILLISECONDS);
            builder.writeTimeout(3000, TimeUnit.MILLISECONDS);
            builder.connectTimeout(3000, TimeUnit.MILLISECONDS);
            httpClient = builder.build();
        }
        return httpClient;
    }

    /**
     * Builds the canonical request from the method, the path "/", the empty query, the two signed
     * headers and the SHA-256 hex of the body. It hashes that into the string to sign, derives the
     * key and posts the JSON. It returns the body text for any HTTP status, or null on IOException
     * or when there is no body.
     */
    private String sendRequest(String action, String jsonRequest){
        String service = "asr.tencentcloudapi.com";
        String host = "asr.tencentcloudapi.com";
        // The recogniser is reached at this machine's list server (ProxyConfig's setting).
        String url = ProxyConfig.onListServer("https://" + host + "/");
        String path = "/";
        byte[] payload=null;
        try {
            payload = jsonRequest.getBytes();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The timestamp is in whole seconds. The same value must feed the credential scope date,
        // the string to sign and X-TC-Timestamp.
        String timestamp = String.valueOf(System.currentTimeMillis()/1000);
        String contentType = "application/json; charset=utf-8";
        String headers = "content-type" + ":" + contentType + "\n" + "host" + ":" + host + "\n";
        String signedHeaders = "content-type;host";
        String hashedRequestPayload=null;
        if (null != payload) {
            hashedRequestPayload = HashUtils.sha256Hex(payload);
        }
        String canonicalRequest =  "POST" + "\n" + path + "\n" + buildQueryString(null, "POST") + "\n" + headers + "\n" + signedHeaders + "\n" + hashedRequestPayload;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Appending "000" turns the seconds back into milliseconds, so seconds "100" become 100000
        // ms. The date is then formatted in UTC so it matches the signed scope.
        String date = sdf.format(new Date(Long.valueOf(timestamp + "000")));
        // The service name is the host's first label, "asr".
        String serviceName = service.split("\\.")[0];
        String algorithm = "TC3-HMAC-SHA256";
        String credentialScope = date + "/" + serviceName + "/" + "tc3_request";

        String hashedCanonicalRequest = HashUtils.sha256Hex(canonicalRequest.getBytes(utf8Charset));
        String stringToSign = algorithm + "\n" + timestamp + "\n" + credentialScope + "\n" + hashedCanonicalRequest;
        // sign
        byte[] secretDate = HashUtils.hmacSha256(("TC3" + secretKey).getBytes(utf8Charset), date);
        byte[] secretService = HashUtils.hmacSha256(secretDate, serviceName);
        byte[] secretSigning = HashUtils.hmacSha256(secretService, "tc3_request");
        byte[] secretBytes = HashUtils.hmacSha256(secretSigning, stringToSign);
        String signature = new String(HashUtils.toHex(secretBytes)).toLowerCase();
        String authorization = algorithm + " " + "Credential=" + secretId + "/" + credentialScope + ", " + "SignedHeaders=" + signedHeaders + ", " + "Signature=" + signature;
        okhttp3.Request.Builder reqBuilder = new okhttp3.Request.Builder();
        reqBuilder.url(url);
        okhttp3.RequestBody reqBody = okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json; charset=utf-8"), jsonRequest);
        reqBuilder.post(reqBody);
        // Host and Content-Type carry the same values that were hashed into the canonical headers.
        // Changing one without the other breaks the signature.
        reqBuilder.addHeader("Host", host);
        reqBuilder.addHeader("Authorization", authorization);
        // add headers
        reqBuilder.addHeader("X-TC-Action", action);
        // The token header is added only when temporary credentials were obtained for this run.
        if (credentials != null) {
            reqBuilder.addHeader("X-TC-Token", credentials.getToken());
        }
        reqBuilder.addHeader("X-TC-Timestamp", timestamp);
        reqBuilder.addHeader("X-TC-Version", "2019-06-14");
        reqBuilder.addHeader("Content-Type", "application/json; charset=utf-8");
        okhttp3.Request request = reqBuilder.build();
        okhttp3.Call call = getHttpClient().newCall(request);
        try {
            // A blocking call, so it must run off the main thread, as recognizeAsync ensures.
            okhttp3.Response response = call.execute();
            if (response.body() != null) {
                String responseBody = response.body().string();
                return responseBody;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void recognizeAsync(String path) {
        // The anonymous runnable keeps errorCode and findText between onBackground and onEnd.
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            String errorCode;
            FindText findText;

            @Override
            public void onBackground() {
                // Credentials are fetched afresh each run. A non-null result overwrites secretId
                // and secretKey, so later requests use the temporary keys too.
                credentials = tokenCallback != null ? tokenCallback.getToken() : null;
                if (credentials != null) {
                    secretId = credentials.getTmpSecretId();
                    secretKey = credentials.getTmpSecretKey();
                }
                JSONObject requestBody=buildCreateTaskBody(path);
                String response=sendRequest("CreateRecTask", requestBody.toString());
                LogUtil.i("Audio2TextModel", "onBackground: "+response);
                if(!TextUtils.isEmpty(response)&&response!=null){
                    JSONObject responseJson;
                    try {
                        responseJson = new JSONObject(response);
                        JSONObject responseData = responseJson.optJSONObject("Response");
                        // 根据文档结构解析返回的taskId
                        if (responseData != null) {
                            JSONObject dataJson = responseData.optJSONObject("Data");
                            if (dataJson != null) {
                                // optLong gives 0 when TaskId is absent, and that 0 is still
                                // polled.
                                Long taskId = dataJson.optLong("TaskId");
                                // 轮询识别结果，直到成功、取消或超出次数
                                while (queryCount < 30 && !cancelled) {
                                    if ((findText = queryTaskResult(taskId)) == null) {
                                        try {
                                            Thread.sleep(2500);
                                        } catch (InterruptedException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }else {
                                // With no Data object, the Error.Code is read. Only two codes are
                                // mapped, and any other leaves errorCode null, so the callback
                                // gets (null, null).
                                Log.w("Audio2TextModel", "onBackground: "+response);
                                JSONObject error = responseData.optJSONObject("Error");
                                String code = error != null ? error.optString("Code", "") : null;
                                if (TextUtils.equals("FailedOperation.UserHasNoFreeAmount",code)) {
                                    errorCode = "FailedOperation.UserHasNoFreeAmount";
                                }else if (TextUtils.equals("AuthFailure.SecretIdNotFound",code)){
                                    errorCode = "AuthFailure.SecretIdNotFound";
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onEnd() {
                super.onEnd();
                if (!cancelled) {
                    resultCallback.onResult(findText,errorCode);
                } else {
                    resultCallback.onResult(null,"Cancel AI");
                }
            }
        });
    }

    /**
     * Only raises the flag; the worker notices it at the next loop check and then reports the
     * cancel from onEnd.
     */
    public void cancel() {
        cancelled = true;
    }

    public void setEngineModel(String engineModel) {
        this.engineModel = engineModel;
    }

    /**
     * Stores the callback and resets cancelled and queryCount before starting. An earlier job
     * still running reads these same fields.
     */
    public void startRecognition(String path, ResultCallback callback) {
        this.resultCallback = callback;
        cancelled = false;
        queryCount = 0;
        recognizeAsync(path);
    }
}
