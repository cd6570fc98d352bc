package com.tradplus.ads;

import android.content.Context;
import android.text.TextUtils;

import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.BaseModel;
import com.dalrivio.camera.model.ModelListener;
import com.dalrivio.camera.utils.CloudApi;
import com.dalrivio.publik.utils.PathManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Loads the AE templates of one group (category) of the music album's list ("mvae2") and tells
 * where a template's download goes. A group's list comes to the callback with the group's id on
 * the main thread; no answer is onFailed. cancel() stops later deliveries.
 */
public class TemplateGroupModel extends BaseModel {

    private static final String TYPE = "mvae2";

    public interface GroupCallback<T> extends ModelListener<T> {
        void onGroupLoaded(String groupId, List<T> templates);
    }

    private final Context context;

    public TemplateGroupModel(Context context, GroupCallback<AETemplateInfo> callback) {
        super(callback);
        this.context = context;
    }

    public void loadGroup(String dataUrl, String groupId) {
        ThreadPoolUtils.execute(() -> {
            String result = CloudApi.postCategory(dataUrl, TYPE, groupId);
            ArrayList<AETemplateInfo> templates = parse(result);
            if (templates == null) {
                notifyFailed();
                return;
            }
            handler.post(() -> {
                if (listener != null && !cancelled) {
                    //noinspection unchecked
                    ((GroupCallback<AETemplateInfo>) listener).onGroupLoaded(groupId, templates);
                }
            });
        });
    }

    /**
     * The zip a template's url is downloaded to (in the AE folder; AETemplateUtils.parseAE unpacks
     * it beside itself).
     */
    public String getLocalPath(String url) {
        String dir = PathManager.getAeDir();
        if (TextUtils.isEmpty(dir)) {
            dir = new File(context.getCacheDir(), "ae").getAbsolutePath();
        }
        new File(dir).mkdirs();
        return new File(dir, MD5.getMD5(url) + ".zip").getAbsolutePath();
    }

    /**
     * The group's templates, or null when the answer is missing, not code 0 or unreadable.
     */
    private static ArrayList<AETemplateInfo> parse(String result) {
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(result);
            if (json.optInt("code", -1) != 0) {
                return null;
            }
            ArrayList<AETemplateInfo> templates = new ArrayList<>();
            JSONArray data = json.optJSONArray("data");
            for (int i = 0; data != null && i < data.length(); i++) {
                JSONObject item = data.optJSONObject(i);
                if (item == null || TextUtils.isEmpty(item.optString("file"))) {
                    continue;
                }
                AETemplateInfo info = new AETemplateInfo();
                info.setUrl(item.optString("file"));
                info.setIconPath(item.optString("cover"));
                info.setName(item.optString("name"));
                info.setUpdatetime(String.valueOf(item.optLong("updatetime", 0)));
                templates.add(info);
            }
            return templates;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
