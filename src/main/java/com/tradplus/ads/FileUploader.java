package com.tradplus.ads;

import android.content.Context;
import android.text.TextUtils;

import com.pelvovik.api.SdkEntry;
import com.pelvovik.manager.UIConfiguration;
import com.alvaza.base.http.NameValuePair;
import com.alvaza.base.net.HttpClient;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a local file to the private cloud (the same command endpoint and key BasePrivateAsr
 * uses) and returns the key the cloud gives the stored file, which later commands name in "pics".
 */
public class FileUploader {

    /**
     * Blocking; run off the main thread. Returns null when the cloud answers with no key.
     */
    public String upload(Context context, String path) throws JSONException, IOException {
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            throw new IOException("no file: " + path);
        }
        UIConfiguration config = SdkEntry.getSdkService().getUIConfig();
        List<NameValuePair> files = new ArrayList<>();
        files.add(new NameValuePair("file", path));
        String result;
        try {
            result = HttpClient.postFile(null, config.mPrivateCloudUrl, files,
                    new NameValuePair("appkey", config.mPrivateCloudKey), new NameValuePair("cmd", "upload"));
        } catch (Throwable e) {
            throw new IOException(e);
        }
        if (TextUtils.isEmpty(result)) {
            throw new IOException("upload failed");
        }
        JSONObject json = new JSONObject(result);
        if (json.optInt("code", -1) != 0) {
            return null;
        }
        JSONObject data = json.optJSONObject("data");
        return data != null ? data.optString("key", null) : null;
    }
}
