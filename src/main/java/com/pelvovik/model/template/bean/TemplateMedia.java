package com.pelvovik.model.template.bean;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.dalrivio.camera.utils.UriPathUtils;
import com.pelvovik.gson.Gson;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ResultInfo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

/**
 * A clip of a template scene: the clip as the drafts keep it, whether a user may put another in
 * its place, its trim (seconds) and where it lies on the timeline.
 */
public class TemplateMedia {
    private static final String KEY_IDENTIFIER = "identifier";
    private static final String KEY_REPLACE_TYPE = "replaceType";
    private static final String KEY_TRIM_START = "trimTimeStart";
    private static final String KEY_TRIM_END = "trimTimeEnd";
    private static final String KEY_TIMELINE_FROM = "timelineFrom";
    private static final String KEY_TIMELINE_TO = "timelineTo";
    private static final String KEY_MEDIA = "media";
    private static final String KEY_MASK_TEXT = "maskText";
    /** The clip's file, under the name the drafts' json gives MediaObject's field. */
    private static final String KEY_MEDIA_PATH = "mMediaPath";
    private static final String KEY_REVERSE = "reverse";

    public String identifier;
    public LockingType replaceType = LockingType.LockingNone;
    public float trimTimeStart;
    public float trimTimeEnd;
    public float timelineFrom;
    public float timelineTo;
    private JSONObject media;
    private TemplateWordExt maskText;
    private boolean reverse = true;
    private Context context;

    /**
     * Whether the clip's reversed copy goes with the template (else its name is left out when
     * written and the editor makes it again).
     */
    public void enabledReverse(boolean reverse) {
        this.reverse = reverse;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    /**
     * Takes the clip a slot holds: its identifier, lock and trim; a slot without a clip takes its
     * cover's file.
     */
    public void setReplace(ReplaceMedia replace) {
        identifier = replace.getIdentifier();
        replaceType = replace.getLockingType();
        MediaObject object = replace.getMediaObject();
        if (object == null && !TextUtils.isEmpty(replace.getCover())) {
            try {
                object = new MediaObject(replace.getCover());
            } catch (InvalidArgumentException e) {
                object = null;
            }
        }
        media = null;
        if (object != null) {
            trimTimeStart = object.getTrimStart();
            trimTimeEnd = object.getTrimEnd();
            try {
                media = new JSONObject(Gson.getInstance().getGson().toJson(object));
            } catch (JSONException | RuntimeException e) {
                media = null;
            }
        }
    }

    /**
     * @param start    the clip's start on the timeline, seconds
     * @param duration its length, seconds
     */
    public void setTimeLine(float start, float duration) {
        timelineFrom = start;
        timelineTo = start + duration;
    }

    /**
     * The text shown through the clip's mask, kept with it.
     */
    public void setMaskText(TemplateWordExt ext) {
        maskText = ext;
    }

    /**
     * @return a new clip each call, or null when there is none or its file is missing
     */
    public MediaObject getData(String rootDir) {
        if (media == null) {
            return null;
        }
        MediaObject object;
        try {
            JSONObject json = media;
            String path = media.optString(KEY_MEDIA_PATH);
            if (!TextUtils.isEmpty(path) && !TextUtils.isEmpty(rootDir) && !UriPathUtils.isUri(path)
                    && !new File(path).isAbsolute()) {
                json = new JSONObject(media.toString());
                json.put(KEY_MEDIA_PATH, new File(rootDir, path).getAbsolutePath());
            }
            object = Gson.getInstance().getGson().fromJson(json.toString(), MediaObject.class);
        } catch (JSONException | RuntimeException e) {
            return null;
        }
        if (object == null || !FileUtils.isExist(object.getMediaPath())) {
            return null;
        }
        return object;
    }

    /**
     * Puts another file in place of the clip's (one the template named that is not there).
     */
    public void updatePath(String path) {
        if (media != null && !TextUtils.isEmpty(path)) {
            try {
                media.put(KEY_MEDIA_PATH, path);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The clips have kept one form since templates first held them: nothing of an older version
     * needs converting.
     */
    public void upgrade(int fromVersion) {
    }

    /**
     * Copies the clip's file into dstDir and names it there relative to the template
     * (relativePath/name). A content uri is read through its file when it has one.
     */
    public ResultInfo moveFile(String srcDir, String dstDir, String relativePath) {
        if (media == null) {
            return new ResultInfo();
        }
        String path = media.optString(KEY_MEDIA_PATH);
        if (TextUtils.isEmpty(path)) {
            return new ResultInfo();
        }
        if (UriPathUtils.isUri(path) && context != null) {
            String legacy = UriPathUtils.getLegacyPath(context, Uri.parse(path));
            if (legacy != null) {
                path = legacy;
            }
        }
        File src = new File(path);
        if (!src.isAbsolute()) {
            src = new File(srcDir, path);
        }
        if (!src.isFile()) {
            return new ResultInfo(path + " not found");
        }
        File dst = new File(dstDir, src.getName());
        if (!dst.getAbsolutePath().equals(src.getAbsolutePath())) {
            FileUtils.syncCopyFile(src, dst, null);
        }
        if (!dst.isFile()) {
            return new ResultInfo(path + " move error");
        }
        updatePath(relativePath + "/" + dst.getName());
        return new ResultInfo();
    }

    /**
     * @return false when the entry holds no clip
     */
    public boolean readJson(JSONObject object) {
        if (object == null || object.optJSONObject(KEY_MEDIA) == null) {
            return false;
        }
        identifier = object.optString(KEY_IDENTIFIER, null);
        try {
            replaceType = LockingType.valueOf(object.optString(KEY_REPLACE_TYPE, LockingType.LockingNone.name()));
        } catch (IllegalArgumentException e) {
            replaceType = LockingType.LockingNone;
        }
        trimTimeStart = (float) object.optDouble(KEY_TRIM_START, 0);
        trimTimeEnd = (float) object.optDouble(KEY_TRIM_END, 0);
        timelineFrom = (float) object.optDouble(KEY_TIMELINE_FROM, 0);
        timelineTo = (float) object.optDouble(KEY_TIMELINE_TO, 0);
        media = object.optJSONObject(KEY_MEDIA);
        maskText = null;
        JSONObject text = object.optJSONObject(KEY_MASK_TEXT);
        if (text != null) {
            maskText = new TemplateWordExt();
            maskText.readJson(text);
        }
        return true;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_IDENTIFIER, identifier);
            object.put(KEY_REPLACE_TYPE, replaceType == null ? null : replaceType.name());
            object.put(KEY_TRIM_START, trimTimeStart);
            object.put(KEY_TRIM_END, trimTimeEnd);
            object.put(KEY_TIMELINE_FROM, timelineFrom);
            object.put(KEY_TIMELINE_TO, timelineTo);
            if (media != null) {
                JSONObject copy = new JSONObject(media.toString());
                if (!reverse) {
                    for (java.util.Iterator<String> keys = media.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        if (key.toLowerCase().contains(KEY_REVERSE) && media.opt(key) instanceof String) {
                            copy.put(key, "");
                        }
                    }
                }
                object.put(KEY_MEDIA, copy);
            }
            if (maskText != null) {
                object.put(KEY_MASK_TEXT, maskText.toJson());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
