package com.alvaza.base.http;

import android.content.Context;

import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Posts requests in the background and hands the outcome to an {@link AsyncHttpResponseHandler}.
 * Requests made with a context can be cancelled by that context.
 */
public class AsyncHttpClient {

    private final OkHttpClient client = new OkHttpClient();
    private final ArrayList<NameValuePair> headers = new ArrayList<>();
    private final Map<Context, List<Call>> requests = new HashMap<>();

    /** Replaces the headers sent with every request that brings none of its own. */
    public synchronized void setHeader(List<NameValuePair> list) {
        headers.clear();
        if (list != null) {
            headers.addAll(list);
        }
    }

    public void AsyncPost(Context context, String uri, AsyncHttpResponseHandler handler,
                          ArrayList<NameValuePair> headers, NameValuePair... params) {
        send(context, headers, new ExtUriRequest(uri, params), handler);
    }

    public void AsyncPost(Context context, String uri, AsyncHttpResponseHandler handler,
                          ArrayList<NameValuePair> headers, List<NameValuePair> params) {
        NameValuePair[] array = params == null ? new NameValuePair[0] : params.toArray(new NameValuePair[0]);
        send(context, headers, new ExtUriRequest(uri, array), handler);
    }

    public void AsyncPost(Context context, String uri, AsyncHttpResponseHandler handler,
                          ArrayList<NameValuePair> headers, HashMap<String, String> params) {
        List<NameValuePair> list = new ArrayList<>();
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                list.add(new NameValuePair(e.getKey(), e.getValue()));
            }
        }
        AsyncPost(context, uri, handler, headers, list);
    }

    public void AsyncPostJson(Context context, String uri, ArrayList<NameValuePair> headers,
                              AsyncHttpResponseHandler handler, String json) {
        send(context, headers, new ExtUriRequest(uri, json == null ? new JSONObject().toString() : json), handler);
    }

    private void send(final Context context, ArrayList<NameValuePair> requestHeaders, ExtUriRequest request,
                      final AsyncHttpResponseHandler handler) {
        List<NameValuePair> h;
        synchronized (this) {
            h = requestHeaders != null ? requestHeaders : new ArrayList<>(headers);
        }
        final Call call;
        try {
            call = client.newCall(ExtRequstHttp.buildRequest(h, request, null));
        } catch (IllegalArgumentException e) {
            if (handler != null) {
                handler.sendFailure(e, null);
            }
            return;
        }
        if (context != null) {
            synchronized (requests) {
                List<Call> calls = requests.get(context);
                if (calls == null) {
                    calls = new ArrayList<>();
                    requests.put(context, calls);
                }
                calls.add(call);
            }
        }
        if (handler != null) {
            handler.sendStart();
        }
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                forget(context, c);
                if (handler != null && !c.isCanceled()) {
                    handler.sendFailure(e, null);
                }
            }

            @Override
            public void onResponse(Call c, Response response) {
                forget(context, c);
                String body = null;
                try {
                    ResponseBody rb = response.body();
                    body = rb == null ? "" : rb.string();
                } catch (IOException e) {
                    if (handler != null) {
                        handler.sendFailure(e, null);
                    }
                    return;
                } finally {
                    response.close();
                }
                if (handler == null) {
                    return;
                }
                if (response.isSuccessful()) {
                    handler.sendSuccess(response.code(), body);
                } else {
                    handler.sendFailure(new IOException("HTTP " + response.code()), body);
                }
            }
        });
    }

    private void forget(Context context, Call call) {
        if (context == null) {
            return;
        }
        synchronized (requests) {
            List<Call> calls = requests.get(context);
            if (calls != null) {
                calls.remove(call);
                if (calls.isEmpty()) {
                    requests.remove(context);
                }
            }
        }
    }

    /** Cancels the requests made with this context (mayInterrupt is kept for the callers' form). */
    public void cancelRequests(Context context, boolean mayInterrupt) {
        List<Call> calls;
        synchronized (requests) {
            calls = requests.remove(context);
        }
        if (calls != null) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }

    /** Cancels every request and stops the client's threads. */
    public void shutdown() {
        synchronized (requests) {
            requests.clear();
        }
        client.dispatcher().cancelAll();
    }
}
