/*
 * Parses JSON text after first dropping any characters before the first '{' or '['.
 * JsonHttpResHandler reuses the static helper that does this trimming.
 */
package com.alvaza.base.net;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * json表达实体，这里做特殊保护，防止头部非法字符
 */
public final class JSONObjectEx extends JSONObject {
	public JSONObjectEx(String json) throws JSONException {
		super(checkJsonStringStart(json));
	}

	public static String checkJsonStringStart(String json) {
		String result = json;
		// Null or empty input is returned unchanged.
		if(TextUtils.isEmpty(json)) {
			return result;
		}
		int i = 0;
		for (; i < json.length(); i++) {
			char c = json.charAt(i);
			if(c == '{'|| c == '[') {
				break;
			}
		}
		// If neither bracket is found, i equals the length and the result is "". Example: "xx{}"
		// becomes "{}".
		if(i > 0) {
			result = json.substring(i);
		}
		return result;
	}
}
