package com.pelvovik.model.template.bean;

import android.text.TextUtils;

import com.pelvovik.utils.StoragePaths;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A template's heading: its name and text, the size it was made at, how many pictures, videos and
 * texts it asks for, and the names of its cover and preview video in its folder.
 */
public class TemplateBase {
    private static final String KEY_NAME = "name";
    private static final String KEY_DESCRIPTION = "description";
    private static final String KEY_COVER = "cover";
    private static final String KEY_VIDEO = "video";
    private static final String KEY_PICTURE_NEED = "pictureNeed";
    private static final String KEY_VIDEO_NEED = "videoNeed";
    private static final String KEY_TEXT_NEED = "textNeed";
    private static final String KEY_CREATE_TIME = "createTime";
    private static final String KEY_WIDTH = "width";
    private static final String KEY_HEIGHT = "height";
    private static final String KEY_COVER_WEBP = "coverWebp";

    public String mName;
    public String mDescription;
    /** The cover's file name in the template folder; empty gives cover.jpg (cover.webp). */
    public String mCover;
    /** The preview video's file name in the template folder; empty gives video.mp4. */
    public String mVideo;
    public int mPictureNeed;
    public int mVideoNeed;
    public int mTextNeed;
    public long mCreateTime;
    public int mWidth;
    public int mHeight;
    public boolean mIsCoverWebp;

    /**
     * @param folder the template folder
     * @return where the cover lies in it
     */
    public String getCoverPath(String folder) {
        String name = mCover;
        if (TextUtils.isEmpty(name)) {
            name = mIsCoverWebp ? "cover.webp" : "cover.jpg";
        }
        return StoragePaths.joinPath(folder, name);
    }

    /**
     * @param folder the template folder
     * @return where the preview video lies in it
     */
    public String getVideoPath(String folder) {
        return StoragePaths.joinPath(folder, TextUtils.isEmpty(mVideo) ? "video.mp4" : mVideo);
    }

    public boolean readJson(JSONObject object) {
        if (object == null) {
            return false;
        }
        mName = object.optString(KEY_NAME, null);
        mDescription = object.optString(KEY_DESCRIPTION, null);
        mCover = object.optString(KEY_COVER, null);
        mVideo = object.optString(KEY_VIDEO, null);
        mPictureNeed = object.optInt(KEY_PICTURE_NEED);
        mVideoNeed = object.optInt(KEY_VIDEO_NEED);
        mTextNeed = object.optInt(KEY_TEXT_NEED);
        mCreateTime = object.optLong(KEY_CREATE_TIME);
        mWidth = object.optInt(KEY_WIDTH);
        mHeight = object.optInt(KEY_HEIGHT);
        mIsCoverWebp = object.optBoolean(KEY_COVER_WEBP);
        return true;
    }

    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            object.put(KEY_NAME, mName);
            object.put(KEY_DESCRIPTION, mDescription);
            object.put(KEY_COVER, mCover);
            object.put(KEY_VIDEO, mVideo);
            object.put(KEY_PICTURE_NEED, mPictureNeed);
            object.put(KEY_VIDEO_NEED, mVideoNeed);
            object.put(KEY_TEXT_NEED, mTextNeed);
            object.put(KEY_CREATE_TIME, mCreateTime);
            object.put(KEY_WIDTH, mWidth);
            object.put(KEY_HEIGHT, mHeight);
            object.put(KEY_COVER_WEBP, mIsCoverWebp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
