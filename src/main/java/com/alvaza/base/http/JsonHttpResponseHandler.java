package com.alvaza.base.http;

import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * An {@link AsyncHttpResponseHandler} that parses the body as JSON: onSuccess(JSONObject),
 * onSuccess(JSONArray), or onFailure when the body is no JSON.
 */
public class JsonHttpResponseHandler extends AsyncHttpResponseHandler {

    public JsonHttpResponseHandler() {
        super();
    }

    public JsonHttpResponseHandler(Looper looper) {
        super(looper);
    }

    public void onSuccess(JSONObject response) {
    }

    public void onSuccess(JSONArray response) {
    }

    public void onFailure(Throwable error, JSONObject errorResponse) {
    }

    protected Object parseResponse(String responseBody) throws JSONException {
        if (responseBody == null) {
            return null;
        }
        return new JSONTokener(responseBody.trim()).nextValue();
    }

    @Override
    protected void handleSuccess(int statusCode, String content) {
        try {
            Object result = parseResponse(content);
            if (result instanceof JSONObject) {
                onSuccess((JSONObject) result);
            } else if (result instanceof JSONArray) {
                onSuccess((JSONArray) result);
            } else {
                onSuccess(statusCode, content);
            }
        } catch (JSONException e) {
            onFailure(e, content);
        }
    }
}
