package com.alvaza.base.net;

import android.os.Looper;

import com.alvaza.base.http.JsonHttpResponseHandler;

import org.json.JSONException;
import org.json.JSONTokener;

public class JsonHttpResHandler extends JsonHttpResponseHandler {
	public JsonHttpResHandler() {
		super(Looper.getMainLooper());
	}

	@Override
	protected Object parseResponse(String responseBody) throws JSONException {
		// trim runs first, and a null body throws here. After trimming, non-JSON text becomes
		// empty through checkJsonStringStart.
		responseBody = JSONObjectEx.checkJsonStringStart(responseBody.trim());

		Object result = responseBody;
		// Only text that starts like a JSON object or array is parsed;
		// anything else is returned as the plain string.
		if (responseBody.startsWith("{") || responseBody.startsWith("[")) {
			result = new JSONTokener(responseBody).nextValue();
		}
		// nextValue can yield JSONObject.NULL, not null; this only guards a real null.
		if (result == null) {
			result = responseBody;
		}
		return result;
	}
}
