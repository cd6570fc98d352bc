/*
 * Sends HTTP requests either blocking, through one shared OkHttp client, or asynchronously,
 * through one shared AsyncHttpClient, and attaches a computed header set to most of them. Header
 * state lives in two static lists: common headers, set by either init overload, and extra headers,
 * set by setHeaderList. Each change to them pushes the merged list into the async client as its
 * headers. Per-request calls rebuild headers through buildHeaders, which makes a fresh
 * Appkey/Timestamp pair, plus Nonce/Signature when a secret is set, in place of any older
 * signature headers held in the common list. The blocking methods log exceptions and return fixed
 * strings, except postFile, which rethrows.
 */
package com.alvaza.base.net;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.http.AsyncHttpClient;
import com.alvaza.base.http.AsyncHttpResponseHandler;
import com.alvaza.base.http.ExtRequstHttp;
import com.alvaza.base.http.ExtUriRequest;
import com.alvaza.base.http.NameValuePair;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the constructor is protected, so outside its package the class is
 * only used through its static methods or a subclass.
 */
public class HttpClient {

    protected static final String TAG = "com.alvaza.base.net.HttpClient";
    /**
     * Created lazily by getAsyncHttpClient and then shared. refreshHeaders stores the merged
     * header list on this instance.
     */
    protected static AsyncHttpClient mHttpClient = null;
    /**
     * Built on the first successful getSyncHttpClient call and reused after that. postFile does
     * not use it.
     */
    protected static OkHttpClient mSyncHttpClient = null;
    /**
     * Hosts that the hostname verifier turns down. It stays empty in this class, so in practice
     * the platform default verifier alone decides.
     */
    private static String[] excludedHosts = new String[]{};
    /**
     * Stored by init(key, secret) and read on every buildSignatureHeaders call. A null key still
     * produces an Appkey header, with a null value.
     */
    private static String appKey;
    /**
     * Signing happens only when this is non-empty, so init(key, "") gives unsigned requests that
     * carry just Appkey and Timestamp.
     */
    private static String appSecret;
    /**
     * Replaced as a whole by setHeaderList and always placed last, after the common and signature
     * headers.
     */
    private static ArrayList<NameValuePair> extraHeaders = new ArrayList<NameValuePair>();
    /**
     * Replaced as a whole by either init overload and cleared by ShutDown.
     */
    private static ArrayList<NameValuePair> commonHeaders = new ArrayList<>();
    /**
     * One generator is shared by all nonce draws, so a new one is not seeded on every request.
     */
    private static final SecureRandom NONCE_RANDOM = new SecureRandom();

    protected HttpClient() {

    }

    /**
     * It is synchronized so that concurrent first calls create only one instance.
     */
    private static synchronized AsyncHttpClient getAsyncHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new AsyncHttpClient();
        }
        return mHttpClient;
    }

    /**
     * The trust managers and SSL context are rebuilt on every call, but they are used only when
     * the client does not yet exist. If one of the three checked exceptions is thrown, the error
     * is logged and the current field is returned, which is null if no client was ever built.
     */
    private static synchronized OkHttpClient getSyncHttpClient() {
        try {
            // Certificates are checked against the platform's default trust store
            TrustManagerFactory trustManagerFactory = TrustManagerFactory
                    .getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init((KeyStore) null);
            TrustManager[] xtmArray = trustManagerFactory.getTrustManagers();
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext
                    .init(null, xtmArray, new SecureRandom());
            SSLSocketFactory ssf = sslContext.getSocketFactory();

            // Because of this guard, the timeouts and SSL setup from the first call last for the
            // life of the process.
            if (mSyncHttpClient == null) {
                mSyncHttpClient = new OkHttpClient()
                        .newBuilder()
                        .connectTimeout(20L, TimeUnit.SECONDS)
                        .readTimeout(20L, TimeUnit.SECONDS)
                        .writeTimeout(20L,TimeUnit.SECONDS)
                        .sslSocketFactory(ssf,
                                (X509TrustManager) xtmArray[0])
                        .hostnameVerifier(new HostnameVerifier() {
                            @Override
                            public boolean verify(String hostname,
                                    SSLSession session) {
                                // A missing or empty hostname fails verification outright.
                                if (TextUtils.isEmpty(hostname))
                                    return false;
                                // A host passes only if it is not listed in excludedHosts and the
                                // platform default verifier also accepts the session.
                                return !Arrays.asList(excludedHosts)
                                        .contains(hostname)
                                        && HttpsURLConnection.getDefaultHostnameVerifier()
                                                .verify(hostname, session);
                            }
                        }).build();
            }
        } catch (KeyManagementException e) {
            e.printStackTrace();

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();

        } catch (KeyStoreException e) {
            e.printStackTrace();

        }

        return mSyncHttpClient;
    }

    /**
     * Used only by init(key, secret). It replaces the common list and then re-pushes the merged
     * headers.
     */
    private static void setCommonHeaders(ArrayList<NameValuePair> headers) {
        commonHeaders.clear();
        commonHeaders.addAll(headers);
        refreshHeaders();
    }

    /**
     * Builds a new list with the common headers first and the extra headers after them, and hands
     * it to the async client. No signature is generated here, so this list holds whatever
     * signature headers init(key, secret) built earlier.
     */
    private static void refreshHeaders() {
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        for (int i = 0, count = commonHeaders.size(); i < count; i++) {
            headers.add(commonHeaders.get(i));
        }
        for (int i = 0, count = extraHeaders.size(); i < count; i++) {
            headers.add(extraHeaders.get(i));
        }
        getAsyncHttpClient().setHeader(headers);
    }

    /**
     * Replaces the common list with exactly the given pairs; null or no arguments leave it empty.
     * Any signature headers put there by init(key, secret) are dropped, but appKey and appSecret
     * are kept, so buildHeaders still signs each request.
     */
    public static void init(NameValuePair... headers) {
        commonHeaders.clear();
        if (headers != null && headers.length > 0) {
            for (int i = 0; i < headers.length; i++) {
                commonHeaders.add(headers[i]);
            }
        }
        refreshHeaders();
    }

    /**
     * A null or empty list clears the extra headers. Either way, the async client's headers are
     * refreshed.
     */
    public static void setHeaderList(List<NameValuePair> headers) {
        extraHeaders.clear();
        if ((headers != null) && (headers.size() > 0)) {
            for (int i = 0, count = headers.size(); i < count; i++) {
                extraHeaders.add(headers.get(i));
            }
        }
        refreshHeaders();
    }

    /**
     * Example: init("k", "s") stores both values and sets the common list to [Appkey=k,
     * Timestamp=now, Nonce, Signature].
     */
    public static void init(String key, String secret) {
        appKey = key;
        appSecret = secret;
        ArrayList<NameValuePair> headers = buildSignatureHeaders();
        setCommonHeaders(headers);
    }

    /**
     * Per-request header set: common, then a freshly signed set, then extra. After init(key,
     * secret) the common list already holds older signature headers; those are skipped in favour
     * of the fresh set.
     */
    private static ArrayList<NameValuePair> buildHeaders() {
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        // The fresh set is built first so that its keys can filter the common list below.
        ArrayList<NameValuePair> sginatureHeaders = buildSignatureHeaders();
        for (int i = 0; i < commonHeaders.size(); i++) {
            // Example: the common list is [Appkey, Timestamp, Nonce, Signature, X-A] and the fresh
            // set has the same four keys. Only X-A survives from the common list, then the four
            // fresh headers follow, then the extras.
            if (!hasKey(sginatureHeaders, commonHeaders.get(i).getKey())) {
                headers.add(commonHeaders.get(i));
            }
        }
        for (int i = 0, count = sginatureHeaders.size(); i < count; i++) {
            headers.add(sginatureHeaders.get(i));
        }
        for (int i = 0, count = extraHeaders.size(); i < count; i++) {
            headers.add(extraHeaders.get(i));
        }
        return headers;
    }

    /**
     * Returns on the first pair whose key equals the given one. Pairs with a null key never match.
     */
    private static boolean hasKey(List<NameValuePair> list, String key) {
        for (NameValuePair p : list) {
            if (p.getKey() != null && p.getKey().equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A null input comes back as null and is not encoded.
     */
    private static String encode(String s) {
        if (s == null) {
            return null;
        }
        try {
            // Uses form-style encoding: "x y" becomes "x+y" and "a&b" becomes "a%26b".
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this fallback to the raw text is not
            // expected to run.
            return s;
        }
    }

    private static ArrayList<NameValuePair> buildSignatureHeaders() {
        // The time in epoch milliseconds as a decimal string. The same value goes into the
        // Timestamp header and into the signed text, so the two always agree.
        String timestamp = Long.toString(System.currentTimeMillis());
        ArrayList<NameValuePair> headers = new ArrayList<NameValuePair>();
        headers.add(new NameValuePair("Appkey", appKey));
        headers.add(new NameValuePair("Timestamp", timestamp));
        if (!TextUtils.isEmpty(appSecret)) {
            // nextInt(Integer.MAX_VALUE) gives a value from 0 to Integer.MAX_VALUE - 1, so the
            // nonce never has a minus sign.
            String nonce = Integer.toString(NONCE_RANDOM.nextInt(Integer.MAX_VALUE));
            // The inputs are joined with no separator, in the order secret, nonce, timestamp.
            // Example: secret "s", nonce "42" and timestamp "123" pass "s42123" to SHA1.toSHA1.
            String signature = SHA1.toSHA1(appSecret + nonce + timestamp);
            headers.add(new NameValuePair("Nonce", nonce));
            headers.add(new NameValuePair("Signature", signature));
        }
        return headers;
    }

    /**
     * Calls buildHeaders each time, so every request built here carries its own timestamp and
     * nonce.
     */
    private static Request.Builder newRequestBuilder() {
        ArrayList<NameValuePair> headers = buildHeaders();
        Request.Builder builder = new Request.Builder();
        if (headers != null) {
            for (int i = 0, count = headers.size(); i < count; i++) {
                NameValuePair h = headers.get(i);
                // addHeader keeps earlier values, so a name that appears in two lists is sent
                // twice rather than replaced.
                builder.addHeader(h.getKey(), h.getValue());
            }
        }
        return builder;
    }

    public static String get(String uri, NameValuePair... uriParams) {
        // The cast picks the overload that takes a header list, with null meaning no headers of
        // the request's own.
        return get(uri, (List<NameValuePair>) null, uriParams);
    }

    /**
     * As get(uri, uriParams), with headers of this request's own (null for none) after the
     * common ones.
     */
    public static String get(String uri, List<NameValuePair> headers, NameValuePair... uriParams) {
        try {
            Request.Builder builder = newRequestBuilder();
            if (headers != null) {
                for (NameValuePair h : headers) {
                    // These are added after the shared set with addHeader, so a repeated name is
                    // sent twice rather than overriding the shared value.
                    builder.addHeader(h.getKey(), h.getValue());
                }
            }
            Request.Builder rb = builder.url(buildUrl(uri, uriParams));
            OkHttpClient client = getSyncHttpClient();
            Call call = client.newCall(rb.build());
            // Blocks the calling thread until a response arrives or one of the 20-second timeouts
            // ends the call with an exception.
            Response response = call.execute();
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (null != responseBody) {
                    // string() reads the whole body and closes it.
                    return responseBody.string();
                } else {
                    return "";
                }
            } else {
                // A non-2xx status discards the body and returns a fixed marker string instead.
                response.close();
                return "返回值异常ResponseCode!=200";
            }
        } catch (Exception e) {
            // Any exception, including a timeout, an I/O error, or a null client from
            // getSyncHttpClient, produces a second, different marker string.
            e.printStackTrace();
            return "返回值异常ResponseCode:-200";
        }
    }

    /**
     * Keys and values are URL encoded before they are joined. With no params the uri is returned
     * as given.
     */
    private static String buildUrl(String uri, NameValuePair... uriParams) {
        // Only the keys and values are encoded; uri is used as given. Example: "/a" with (q, "x
        // y") and (n, "1") gives "/a?q=x+y&n=1".
        StringBuffer uriBuffer = new StringBuffer();
        if ((uriParams != null) && uriParams.length > 0) {
            uriBuffer.append(uri + "?");
            boolean isFirstParam = true;
            for (NameValuePair nameValuePair : uriParams) {
                if (!isFirstParam) {
                    uriBuffer.append("&" + encode(nameValuePair.getKey()) + "="
                            + encode(nameValuePair.getValue()));
                } else {
                    uriBuffer.append(encode(nameValuePair.getKey()) + "="
                            + encode(nameValuePair.getValue()));
                    isFirstParam = false;
                }
            }
        } else {
            uriBuffer.append(uri);
        }

        return uriBuffer.toString();
    }

    public static void get(String uri, AsyncHttpResponseHandler responseHandler, NameValuePair... uriParams) {
        try {

            Request.Builder builder = newRequestBuilder();
            Request.Builder rb = builder.url(buildUrl(uri, uriParams));
            OkHttpClient client = getSyncHttpClient();
            Call call = client.newCall(rb.build());
            // onStart runs on the calling thread before the call is queued.
            if (null != responseHandler) {
                responseHandler.onStart();
            }
            call.enqueue(new Callback() {

                @Override
                public void onResponse(Call request, Response response) {
                    if (response == null) {
                        return;
                    }

                }

                @Override
                public void onFailure(Call request, IOException e) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Delegates with formEncoding set to false.
     */
    public static String post(String uri, NameValuePair... uriParams) {
        return post(uri, false, uriParams);
    }

    public static String post(String uri, boolean formEncoding,
            NameValuePair... uriParams) {
        // How the body is encoded is up to ExtUriRequest; ExtRequstHttp.doMake sends it using the
        // shared blocking client and freshly built headers. Any exception gives "".
        ExtUriRequest request = new ExtUriRequest(uri, uriParams);
        ArrayList<NameValuePair> headers = buildHeaders();
        try {
            return ExtRequstHttp.doMake(null, getSyncHttpClient(), headers,
                    request, null);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String PostJson(String uri, NameValuePair... uriParams) {
        try {
            // The parameters become one JSON object string, which is sent as the request content.
            ExtUriRequest request = new ExtUriRequest(uri,
                    toJsonString(uriParams));
            ArrayList<NameValuePair> headers = buildHeaders();
            return ExtRequstHttp.doMake(null, getSyncHttpClient(), headers,
                    request, null);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String post(String url, String content) {
        try {
            // content is sent as the body just as given.
            ExtUriRequest request = new ExtUriRequest(url, content);
            ArrayList<NameValuePair> headers = buildHeaders();
            return ExtRequstHttp.doMake(null, getSyncHttpClient(), headers,
                    request, null);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public static void asyncPost(Context context, String uri,
            AsyncHttpResponseHandler responseHandler, NameValuePair... uriParams) {
        AsyncHttpClient client = getAsyncHttpClient();
        // Each async post passes a freshly built header set, so it is signed with the current
        // timestamp and a new nonce.
        client.AsyncPost(context, uri, responseHandler, buildHeaders(),
                uriParams);
    }

    public static void asyncPost(String uri, HttpResHandler httpResHandler,
            ArrayList<NameValuePair> uriParams) {
        AsyncHttpClient client = getAsyncHttpClient();
        client.AsyncPost(null, uri, httpResHandler, buildHeaders(), uriParams);
    }

    /**
     * put replaces an existing key, so later duplicates win: (a, "1") then (a, "2") gives
     * {"a":"2"}. A JSONException stops the loop but keeps the pairs already added.
     */
    private static String toJsonString(NameValuePair... uriParams) {
        JSONObject json = new JSONObject();
        if ((uriParams != null) && (uriParams.length > 0)) {
            try {
                for (NameValuePair nameValuePair : uriParams) {
                    json.put(nameValuePair.getKey(), nameValuePair.getValue());
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // With null or no parameters the result is "{}".
        return json.toString();
    }

    public static void asyncPostJson(String uri,
            AsyncHttpResponseHandler responseHandler,
            NameValuePair... uriParams) {
        AsyncHttpClient client = getAsyncHttpClient();
        client.AsyncPostJson(null, uri, buildHeaders(), responseHandler,
                toJsonString(uriParams));
    }

    /**
     * Cancels requests on the shared async client that were tied to this context.
     */
    public static void cancelAsyncPost(Activity context) {
        AsyncHttpClient client = getAsyncHttpClient();
        client.cancelRequests(context, true);
    }

    public static void asyncPost(String uri,
            AsyncHttpResponseHandler responseHandler,
            NameValuePair... uriParams) {
        AsyncHttpClient client = getAsyncHttpClient();
        client.AsyncPost(null, uri, responseHandler, buildHeaders(), uriParams);

    }

    public static void asyncPost(String uri,
            AsyncHttpResponseHandler responseHandler,
            HashMap<String, String> params) {
        AsyncHttpClient client = getAsyncHttpClient();
        client.AsyncPost(null, uri, responseHandler, buildHeaders(), params);

    }

    public static void asyncPost(String uri,
            AsyncHttpResponseHandler responseHandler,
            ArrayList<NameValuePair> headers, NameValuePair... uriParams) {
        AsyncHttpClient client = getAsyncHttpClient();
        // A non-null list replaces the built headers entirely, so no Appkey, Timestamp or
        // signature is sent unless the caller's list includes them.
        client.AsyncPost(null, uri, responseHandler,
                (headers == null) ? buildHeaders() : headers, uriParams);
    }

    /**
     * Sends a plain GET on the shared client with no common, signature or extra headers. It
     * returns true only for a 2xx status with a declared body length above zero. Any IOException
     * gives false.
     */
    public static boolean checkUrlByGetMethod(String url) {
        try {
            Request.Builder builder = new Request.Builder().url(url);
            Request request = builder.build();
            OkHttpClient client = getSyncHttpClient();
            Call call = client.newCall(request);
            Response response = call.execute();
            if (response != null && response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                // OkHttp reports -1 when the length is unknown, for example with a chunked body,
                // so such a response yields false.
                long fileSize = responseBody.contentLength();
                responseBody.close();
                if (fileSize > 0) {
                    return true;
                }
            } else {
                if (response != null) {
                    response.close();
                }
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Only the async client and the common headers are affected. The extra headers, the stored key
     * and secret, and the blocking client stay as they are, so later requests are still signed
     * when a secret is set.
     */
    public static void ShutDown() {
        getAsyncHttpClient().shutdown();
        if (commonHeaders != null) {
            commonHeaders.clear();
        }
    }

    public static String postFile(IUploadProgress upLoadCallback, String url,
            List<NameValuePair> filesList) throws Throwable {
        // A null passed as the varargs array makes uriParams null, which the loop over form fields
        // checks for.
        return postFile(upLoadCallback, url, filesList, null);
    }

    /**
     * 初始化网络请求参数
     *
     * @param url
     */
    private static Request.Builder newFileRequestBuilder(String url) {
        // The Connection and Charset headers come before the shared set, which is appended after
        // them.
        Request.Builder builder = new Request.Builder().url(url);
        /* 设置维持长连接 */
        builder.addHeader("Connection", "Keep-Alive");
        /* 设置文件字符集 */
        builder.addHeader("Charset", "UTF-8");

        ArrayList<NameValuePair> headers = buildHeaders();
        if (headers != null) {
            for (int i = 0, count = headers.size(); i < count; i++) {
                NameValuePair h = headers.get(i);
                builder.addHeader(h.getKey(), h.getValue());
            }
        }
        return builder;
    }

    /**
     * The request sent carries the headers from newFileRequestBuilder. A separate client uses 50
     * second connect and read timeouts. upLoadCallback is never called. A null filesList throws.
     */
    public static String postFile(IUploadProgress upLoadCallback, String url,
            List<NameValuePair> filesList, NameValuePair... uriParams)
            throws Throwable {
        try {
            Request.Builder builder = newFileRequestBuilder(url);
            if (builder == null)
                return "";
            MultipartBody.Builder multipartBody = new MultipartBody.Builder();
            multipartBody.setType(MultipartBody.FORM);
            if (uriParams != null) {
                for (int i = 0; i < uriParams.length; i++) {
                    NameValuePair param = uriParams[i];
                    // Plain text fields are added before any file part.
                    multipartBody.addFormDataPart(param.getKey(), param.getValue());
                }
            }
            // Each pair's key is the form field name and its value is a file path. Example:
            // (avatar, "/tmp/a.png") sends field avatar with file name a.png.
            for (int i = 0, count = filesList.size(); i < count; i++) {
                NameValuePair filePath = filesList.get(i);
                File file = new File(filePath.getValue());
                multipartBody.addFormDataPart(filePath.getKey(), file.getName(),
                        RequestBody.create(null, file));
            }
            MultipartBody body = multipartBody.build();
            Request request = builder.post(body).build();
            // A new client is built for each upload, with OkHttp's default TLS and hostname
            // handling rather than the shared client's setup.
            OkHttpClient clint = new OkHttpClient()
                    .newBuilder()
                    .connectTimeout(50L, TimeUnit.SECONDS)
                    .readTimeout(50L, TimeUnit.SECONDS)
                    .writeTimeout(20L, TimeUnit.SECONDS)
                    .build();
            Call call = clint.newCall(request);
            Response response = call.execute();
            if (response != null && response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                if (responseBody != null) {
                    return responseBody.string();
                } else {
                    return "";
                }
            } else {
                if (response != null) {
                    response.close();
                }
                // A non-2xx status closes the response and returns a fixed failure string.
                // Exceptions, by contrast, are logged and rethrown to the caller.
                return "上传失败";
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * The progress callback type accepted by both postFile overloads.
     */
    public interface IUploadProgress {
        void onProgress(int progress);
    }
}
