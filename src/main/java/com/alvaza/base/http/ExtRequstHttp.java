package com.alvaza.base.http;

import android.content.Context;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Sends an {@link ExtUriRequest} synchronously and returns the response body.
 */
public class ExtRequstHttp {

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * @param context     unused by the request itself; kept for callers that pass one
     * @param contentType the body's content type, or null: JSON for a text body, a form otherwise
     * @return the body text ("" when the response has none)
     * @throws IOException when the request fails or the response is not successful
     */
    public static String doMake(Context context, OkHttpClient client, List<NameValuePair> headers,
                                ExtUriRequest request, String contentType) throws IOException {
        if (client == null) {
            client = new OkHttpClient();
        }
        Response response = client.newCall(buildRequest(headers, request, contentType)).execute();
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code());
            }
            ResponseBody responseBody = response.body();
            return responseBody == null ? "" : responseBody.string();
        } finally {
            response.close();
        }
    }

    static Request buildRequest(List<NameValuePair> headers, ExtUriRequest request, String contentType) {
        RequestBody body;
        if (request.getContent() != null) {
            MediaType type = contentType != null ? MediaType.parse(contentType) : JSON;
            body = RequestBody.create(type, request.getContent());
        } else {
            FormBody.Builder form = new FormBody.Builder();
            for (NameValuePair pair : request.getParams()) {
                if (pair.getKey() != null) {
                    form.add(pair.getKey(), pair.getValue() == null ? "" : pair.getValue());
                }
            }
            body = form.build();
        }
        Request.Builder builder = new Request.Builder().url(request.getUri()).post(body);
        if (headers != null) {
            for (NameValuePair h : headers) {
                if (h.getKey() != null && h.getValue() != null) {
                    builder.addHeader(h.getKey(), h.getValue());
                }
            }
        }
        return builder.build();
    }
}
