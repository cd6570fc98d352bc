/*
 * Describes one watermark image of a template: it reads and writes its JSON form, copies the image
 * into a template folder, and turns it into a CollageInfo and a ReplaceMedia for the editor.
 * cropRect is kept as fractions of the image size, converted to pixels in getData, and setReplace
 * converts pixels back. getData and getReplace cache their results in mCollageInfo and
 * mReplaceMedia, and getReplace builds on getData. moveFile needs setContext to have been called
 * first.
 */
package com.pelvovik.model.template.bean;

import android.content.Context;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.template.LockingType;
import com.pelvovik.model.template.ReplaceMedia;
import com.pelvovik.model.template.ReplaceType;
import com.pelvovik.model.template.TemplateUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.dalrivio.camera.utils.UriPathUtils;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class TemplateWatermark {
    private static final String KEY_PATH = "path";
    private static final String KEY_CROP_RECT_F = "cropRect";
    private static final String KEY_ALPHA = "alpha";
    private static final String KEY_ROTATE = "rotate";
    private static final String KEY_GROUP = "groupId";

    private static final String KEY_SHOE_RECT_F = "showRectF";

    private static final String KEY_REPLACE_TYPE= "replaceType";

    /**
     * Set by setReplace from the locking flag; readJson and toJson do not touch it, so a freshly
     * read watermark stays Locking.
     */
    public LockingType replaceType = LockingType.Locking;

    public String waterPath;
    /**
     * 相对于原始大小
     */
    public final SizeInfo cropRect = new SizeInfo();
    /**
     * Passed to the MediaObject unchanged, unlike cropRect; setReplace fills it with (0, 0, 1, 1)
     * when the media has no show rectangle.
     */
    public final SizeInfo showRectF = new SizeInfo();

    public float alpha;
    public int angle;
    public int groupId;

    private Context mContext;
    private CollageInfo mCollageInfo;
    public CollageInfo getData(String baseFolder){
        // Only a successful build is cached; when the path cannot make a MediaObject the method
        // returns null and a later call tries again.
        if (mCollageInfo==null){
            String waterPath = TemplateUtils.getPath(baseFolder,this.waterPath);
            MediaObject object = null;
            try {
                object = new MediaObject(waterPath);
            } catch (InvalidArgumentException e) {
                return mCollageInfo;
            }
            RectF rectF = cropRect.getShowRectF();
            // Fractions are scaled to pixels, for example crop (0.1, 0.2, 0.9, 0.8) on a 1000x500
            // image gives (100, 100, 900, 400).
            object.setClipRectF(new RectF(rectF.left*object.getWidth(),rectF.top*object.getHeight(),rectF.right* object.getWidth(),rectF.bottom*object.getHeight()));
            object.setShowRectF(showRectF.getShowRectF());
            object.setAlpha(alpha);
            object.setShowAngle(angle);
            mCollageInfo = new CollageInfo(object,null,null);
        }
        return mCollageInfo;
    }

    private ReplaceMedia mReplaceMedia;
    public ReplaceMedia getReplace(int position,String baseFolder){
        // position and baseFolder only take effect on the first call that succeeds.
        if (mReplaceMedia==null){
            if (mCollageInfo==null){
                mCollageInfo = getData(baseFolder);
            }
            if (mCollageInfo==null){
                return mReplaceMedia;
            }
            mReplaceMedia = new ReplaceMedia(ReplaceType.TypeWater);
            mReplaceMedia.setLockingType(replaceType);
            mReplaceMedia.setPosition(position);
            mReplaceMedia.setCover(mCollageInfo.getMediaObject().getMediaPath());
            mReplaceMedia.setGroup(groupId);
            // Only a locked watermark carries its MediaObject; an unlocked one exposes just the
            // cover path.
            if (replaceType==LockingType.Locking){
                mReplaceMedia.setLocking(true);
                mReplaceMedia.setMediaObject(mCollageInfo.getMediaObject());
            }
        }
        return mReplaceMedia;
    }
    private boolean mSuccess;
    public boolean moveFile(String path,final String targetFile,String tilePath){
        // Without a context a URI cannot be resolved, so the move is refused before the once-only
        // flag is touched.
        if (TextUtils.isEmpty(targetFile)||TextUtils.isEmpty(waterPath)||mContext==null){
            return false;
        }
        // After a successful move waterPath is already relative to tilePath, and repeating would
        // copy from the wrong place; a failed copy clears the flag, so the call may be retried.
        if (mSuccess){
            return true;
        }
        mSuccess = true;
        File src;
        // A URI is turned into a file path when UriPathUtils can resolve it; otherwise the raw
        // string itself is used as the path.
        if(UriPathUtils.isUri(waterPath)){
            Uri src_uri = Uri.parse(waterPath);
            String path1 = UriPathUtils.getLegacyPath(mContext,src_uri);
            if(path1 !=null){
                src = new File(path1);
            }else{
                src = new File(waterPath);
            }
        }else {
            src = new File(waterPath);
        }

        String srcName = src.getName();
        // A file name without a dot gets no extension.
        int dot = srcName.lastIndexOf(".");
        String ext = dot >= 0 ? srcName.substring(dot) : "";

        // The target is named by the hash of the source path plus its extension, for example
        // "logo.png" becomes "<hash>.png". Only the same source path shares one target.
        String desName = src.getAbsolutePath().hashCode()+ ext;

        File des = new File(targetFile,desName);
        FileUtils.syncCopyFile(src, des, new FileUtils.IExport2() {
            @Override
            public void onError() {
                mSuccess = false;
            }
            @Override
            public boolean onProgress(int progress, int range) {
                return false;
            }
        });

        if(!mSuccess){
            return false;
        }
        // waterPath now points into the template folder, relative to tilePath.
        waterPath = tilePath+"/"+desName;
        return true;
    }

    public boolean readJson(JSONObject jsonObject){
        if (null == jsonObject) {
            return false;
        }

        waterPath = jsonObject.optString(KEY_PATH);
        cropRect.readJson(jsonObject.optJSONObject(KEY_CROP_RECT_F));
        showRectF.readJson(jsonObject.optJSONObject(KEY_SHOE_RECT_F));
        // optDouble gives NaN when alpha is missing, and toJson then leaves it out. replaceType is
        // not read here.
        alpha = (float) jsonObject.optDouble(KEY_ALPHA);
        angle = jsonObject.optInt(KEY_ROTATE);
        groupId = jsonObject.optInt(KEY_GROUP);
        return true;
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    public void setReplace(ReplaceMedia info) {
        if (info!=null&&info.getMediaType()==ReplaceType.TypeWater){
            MediaObject mediaObject = info.getMediaObject();
            if (null!=mediaObject){
                waterPath=mediaObject.getMediaPath();
                RectF rectF = mediaObject.getClipRectF();
                if (rectF!=null&&!rectF.isEmpty()){
                    // Pixel crop is divided back into fractions, the inverse of getData: (100,
                    // 100, 900, 400) on a 1000x500 image gives (0.1, 0.2, 0.9, 0.8). A null or
                    // empty crop means the whole image.
                    cropRect.setShowRectF(new RectF(
                            rectF.left/mediaObject.getWidth(),
                            rectF.top/mediaObject.getHeight(),
                            rectF.right/mediaObject.getWidth(),
                            rectF.bottom/mediaObject.getHeight()));
                }else {
                    cropRect.setShowRectF(new RectF(0,0,1,1));
                }

                rectF = mediaObject.getShowRectF();
                if (rectF != null && !rectF.isEmpty()) {
                    showRectF.setShowRectF(rectF);
                } else {
                    showRectF.setShowRectF(new RectF(0, 0, 1, 1));
                }
                int angle = mediaObject.getShowAngle();
                // Brings any angle into 0..359, for example -90 becomes 270 and 450 becomes 90.
                this.angle = (angle % 360 + 360) % 360;
                alpha = mediaObject.getAlpha();
            }
            // The group and the locking type are taken even when the media object is null.
            groupId = info.getGroup();

            if (info.isLocking()){
                replaceType = LockingType.Locking;
            }else {
                replaceType = LockingType.LockingImage;
            }
        }
    }

    public JSONObject toJson(){
        JSONObject object = new JSONObject();

        // A watermark without an image is written as an empty object.
        if (TextUtils.isEmpty(waterPath)) {
            return object;
        }
        try {
            object.put(KEY_PATH, waterPath);
            object.put(KEY_CROP_RECT_F, cropRect.toJson());
            object.put(KEY_SHOE_RECT_F,showRectF.toJson());
            if (!Float.isNaN(alpha)) {
                object.put(KEY_ALPHA, alpha);
            }
            object.put(KEY_ROTATE, angle);
            object.put(KEY_GROUP, groupId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }
}
