/*
 * Converts one sticker between the editor's StickerInfo model and a template JSON object, and
 * copies its resource files into a template folder. setData fills the fields from a StickerInfo,
 * and moveFile copies the files and rewrites the stored paths. toJson and toDraftJson then write
 * the fields through the shared json() writer. readJson parses the JSON back, and getData builds a
 * StickerInfo from the fields once and caches it, registering the sticker style on the way.
 * moveFile reads mContext when the cover path is a content URI, so setContext must come before it
 * in that case.
 */
package com.pelvovik.model.template.bean;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.net.Uri;
import android.text.TextUtils;

import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.StyleInfo;
import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.pelvovik.model.template.TemplateUtils;
import com.pelvovik.utils.BitmapUtils2;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.StickerDatabase;
import com.tradplus.ads.StickerStyleManager;
import com.alvaza.Music;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.dalrivio.camera.utils.UriPathUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 项目名称：Template
 * 类描述：贴纸
 */
public class TemplateSticker implements BaseInfo<StickerInfo> {
    /**
     * Log tag, used only by setData when it logs the config file it probes.
     */
    private static final String TAG = "TemplateSticker";

    /**
     * Keys written by json() and read by readJson; renaming one makes readJson miss values already
     * written under the old name.
     */
    private static final String KEY_FOLDER_PATH = "imageFolderPath";
    private static final String KEY_MIRROR_HORIZONTAL = "isHorizontalMirror";
    private static final String KEY_MIRROR_VERTICAL = "isVerticalMirror";
    private static final String KEY_TIME_LINE_FROM = "timelineFrom";
    private static final String KEY_TIME_LINE_TO = "timelineTo";
    private static final String KEY_ANIM_CUSTOM = "customAnimations";
    private static final String KEY_ANIM_KEYFRAME = "animates";
    private static final String KEY_OPACITY = "opacity";
    private static final String KEY_SCALE = "scale";
    private static final String KEY_ANGLE = "angle";
    private static final String KEY_SHOW_SIZE = "sizeF";
    /**
     * Center and size are written as two separate objects, but readJson can also fill both from a
     * single "showRectF" object.
     */
    private static final String KEY_CENTER = "centerF";
    private static final String KEY_CATEGORY_ID = "networkCategoryId";
    private static final String KEY_RESOURCE_ID = "networkResourceId";

    /**
     * 封面
     */
    private static final String KEY_ICON = "icon";
    private static final String KEY_LEVEL = "level";
    /**
     * 关键帧动画
     */
    private ArrayList<AnimKeyframe> animateKeyList;
    /**
     * Timestamp for ordering stickers by z-order, copied to and from StickerInfo unchanged.
     */
    private static final String KEY_LATEST_ZORDERONTOPTIME = "nLatestZOrderOnTopTime";
    private static final String KEY_VOLUME = "volume";
    private static final String KEY_VOLUME_POINT_ARRAY = "volumePointArray";
    private static final String KEY_STICKER_TYPE = "stickerType";
    /**
     * 封面图片路径
     */
    private static final String KEY_FACE_IMAGE_PATH = "faceImagePath";

    /**
     * Taken from the StickerInfo in setData and never written to JSON; transient also keeps it out
     * of Java serialization.
     */
    private transient int mId;
    /**
     * Keys inside each volume point object: KV_VOLUME holds the point's factor and KV_TIME_FACTOR
     * its time, in both json() and readJson.
     */
    private static final String KV_VOLUME = "volume";
    private static final String KV_TIME_FACTOR = "timeFactor";
    /**
     * Written next to opacity; readJson caps the value read here by opacity.
     */
    private static final String KEY_ALPHA = "alpha";
    /**
     * Result cache for getData: once non-null, getData returns it without rebuilding, so later
     * field changes do not reach it.
     */
    private StickerInfo mStickerInfo;
    /**
     * Set true when moveFile starts copying and cleared by any failed copy; while it is true, a
     * repeated moveFile call returns success without copying again.
     */
    private boolean mSuccess;

    /**
     * 资源文件名（不含后缀）
     */
    private String caption;
    /**
     * Read only by moveFile, to turn a content URI cover path into a file path.
     */
    private Context mContext;

    /**
     * Returns the id from the last setData call, or 0 if setData never ran.
     */
    public int getId() {
        return mId;
    }

    /**
     * 封面
     */
    public String icon;

    /**
     * 层级
     */
    public int level;

    /**
     * 文件夹路径
     */
    public String imageFolderPath;
    /**
     * 水平镜像
     */
    public boolean isHorizontalMirror;
    /**
     * 垂直镜像
     */
    public boolean isVerticalMirror;

    /**
     * 时间线
     */
    public float timelineFrom;
    /**
     * End of the display range, in the same seconds unit as timelineFrom; getData converts both to
     * milliseconds and setData converts back.
     */
    public float timelineTo;

    /**
     * 动画
     */
    public ArrayList<AnimCustom> animCustomList;

    /**
     * 透明度
     */
    public float opacity;

    /**
     * 缩放比
     */
    public float scale;
    /**
     * 角度
     */
    public int angle;

    /**
     * True only when readJson took the center from a "showRectF" object; getData then uses that
     * object's rect whole instead of center plus size.
     */
    private boolean bUserShowRectF;
    /**
     * 中心点坐标 比例
     */
    public SizeInfo centerF;
    /**
     * 宽高 比例
     */
    public SizeInfo sizeInfo;
    /**
     * 在线目录
     */
    public String networkCategoryId;
    /**
     * 在线资源
     */
    public String networkResourceId;

    /**
     * 用于贴纸 zoder排序
     */
    public long nLatestZOrderOnTopTime = 0;
    /**
     * Defaults to 100, but readJson uses optInt, so a JSON without this key sets it to 0.
     */
    private int volume = 100;
    /**
     * Volume envelope points; json() writes the array only when this is non-null, even if it is
     * empty.
     */
    private List<Music.MixFactorPoint> mPoints;
    /**
     * Alpha in the range used by StickerInfo; json() copies it into opacity before writing.
     */
    private float mAlpha = 1f;
    private int stickerType = 0;
    /**
     * File path or content URI of the cover image; moveFile copies that file and then replaces
     * this with a path under configDir.
     */
    private String faceBitmapPath;

    /**
     * Shared writer for toJson and toDraftJson: puts each field under its key and writes the
     * animation lists only when they are non-empty. If a JSONException is thrown, it is printed
     * and the keys already put stay in the object.
     */
    private void json(JSONObject json) {
        try {
            // The constant 4 is written for every sticker, and readJson never reads it back.
            json.put("pipType", 4);
            json.put(KEY_FOLDER_PATH, imageFolderPath);
            json.put(KEY_MIRROR_HORIZONTAL, isHorizontalMirror);
            json.put(KEY_MIRROR_VERTICAL, isVerticalMirror);
            json.put(KEY_TIME_LINE_FROM, timelineFrom);
            json.put(KEY_TIME_LINE_TO, timelineTo);
            // The key is left out for a null or empty list, and readJson then builds an empty
            // list.
            if (animCustomList != null && animCustomList.size() > 0) {
                JSONArray array = new JSONArray();
                for (AnimCustom animCustom : animCustomList) {
                    array.put(animCustom.toJson());
                }
                json.put(KEY_ANIM_CUSTOM, array);
            }
            // Writing changes state: opacity takes mAlpha's value first, so both keys carry the
            // same number. For example, mAlpha 0.5 and opacity 1 are written as 0.5 and 0.5.
            opacity = mAlpha;
            json.put(KEY_OPACITY, opacity);
            json.put(KEY_SCALE, scale);
            if (sizeInfo != null) {
                // Each SizeInfo is flagged with setHideXY or setHideWH on the shared object itself
                // just before its toJson call; getData later reads sizeInfo as width and height
                // and centerF as the point.
                sizeInfo.setHideXY();
                json.put(KEY_SHOW_SIZE, sizeInfo.toJson());
            }//宽高和中心点
            if (centerF != null) {
                centerF.setHideWH();
                json.put(KEY_CENTER, centerF.toJson());
            }
            json.put(KEY_ANGLE, angle);
            if (animateKeyList != null && animateKeyList.size() > 0) {
                JSONArray array = new JSONArray();
                for (AnimKeyframe animateKey : animateKeyList) {
                    array.put(animateKey.toJson());
                }
                json.put(KEY_ANIM_KEYFRAME, array);
            }

            json.put(KEY_CATEGORY_ID, networkCategoryId);
            json.put(KEY_RESOURCE_ID, networkResourceId);

            json.put(KEY_LATEST_ZORDERONTOPTIME, nLatestZOrderOnTopTime);

            // volume is always written, while the point array is written whenever mPoints exists.
            json.put(KEY_VOLUME, volume);
            if (mPoints != null) {
                JSONArray pointArray = new JSONArray();
                for (Music.MixFactorPoint point : mPoints) {
                    JSONObject pString = new JSONObject();
                    // The factor goes under the "volume" key and the time under "timeFactor";
                    // readJson reads the same pairing back.
                    pString.put(KV_VOLUME, point.factor);
                    pString.put(KV_TIME_FACTOR, point.time);
                    pointArray.put(pString);
                }
                json.put(KEY_VOLUME_POINT_ARRAY, pointArray);
            }
            json.put(KEY_STICKER_TYPE, stickerType);
            json.put(KEY_FACE_IMAGE_PATH, faceBitmapPath);
            // The same value also goes under "alpha", and readJson reads it into mAlpha.
            json.put(KEY_ALPHA, mAlpha);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Copies the sticker's files from imageFolderPath into sourceDir/<MD5 of caption> and the
     * cover file into sourceDir. It then rewrites imageFolderPath and faceBitmapPath as
     * configDir-relative strings. A failure returns a ResultInfo carrying a message, and success
     * returns an empty ResultInfo.
     */
    @Override
    public ResultInfo moveFile(String configPath, String sourceDir, String configDir) {
        // With no source folder there is nothing to copy, so this is reported as a failure.
        if (TextUtils.isEmpty(imageFolderPath)) {
            return new ResultInfo(imageFolderPath + " is null");
        }
        // A repeat call after a successful run returns at once; by then imageFolderPath already
        // holds the rewritten configDir path, not the source folder.
        if (mSuccess) {
            return new ResultInfo();
        }
        // Set before copying; each onError callback clears it, and the check after each copy reads
        // it to decide whether to stop.
        mSuccess = true;
        // The folder name depends only on caption, so two stickers with the same caption share one
        // target folder.
        String dir = MD5.getMD5(caption);
        File file = new File(sourceDir, dir);
        StoragePaths.ensureDir(file);
        String sDir = StoragePaths.toCanonicalPath(file);

        //移动主图
        File png = new File(imageFolderPath, caption + ".png");
        // The main file is probed in a fixed order: <caption>.png, <caption>0.png, <caption>0.gif,
        // <caption>0.webp, <caption>.webm, <caption>.mp4. The first one that exists is used; for
        // caption "star" with only star0.png present, star0.png is copied. If none exist, the
        // error names the .mp4 path, the last one tried.
        if (!FileUtils.isExist(png)) {
            png = new File(imageFolderPath, caption + "0.png");
            if (!FileUtils.isExist(png)) {
                png = new File(imageFolderPath, caption + "0.gif");
                if (!FileUtils.isExist(png)) {
                    png = new File(imageFolderPath, caption + "0.webp");
                    if (!FileUtils.isExist(png)) {
                        png = new File(imageFolderPath, caption + ".webm");
                        if (!FileUtils.isExist(png)) {
                            png = new File(imageFolderPath, caption + ".mp4");
                            if (!FileUtils.isExist(png)) {
                                mSuccess = false;
                                return new ResultInfo(png.getAbsolutePath() + " move error");
                            }
                        }
                    }
                }
            }
        }
        {
            // The copy keeps the source file name, so getData can find it again by the same
            // probing order.
            File dPng = new File(sDir, png.getName());
            // onError is the only failure signal read here; onProgress returns false on every
            // call.
            FileUtils.syncCopyFile(png, dPng, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int percent, int total) {
                    return false;
                }
            });
            if (!mSuccess) {
                return new ResultInfo(png.getAbsolutePath() + "move error");
            }
        }

        //移动音乐
        File music = new File(imageFolderPath, "music.mp3");
        // music.mp3 is optional and copied only when present.
        if (music.exists()) {
            File dMusic = new File(sDir, "music.mp3");
            FileUtils.syncCopyFile(music, dMusic, new FileUtils.IExport2() {
                @Override
                public void onError() {
                    mSuccess = false;
                }

                @Override
                public boolean onProgress(int percent, int total) {
                    return false;
                }
            });
            if (!mSuccess) {
                return new ResultInfo(music.getAbsolutePath() + " move error");
            }
        }

        //移动配置文件
        File config = new File(imageFolderPath, "config.json");
        // config.json is copied without an existence check, so a missing file is reported through
        // onError like any other copy failure.
        File dConfig = new File(sDir, config.getName());
        FileUtils.syncCopyFile(config, dConfig, new FileUtils.IExport2() {
            @Override
            public void onError() {
                mSuccess = false;
            }

            @Override
            public boolean onProgress(int percent, int total) {
                return false;
            }
        });
        if (!mSuccess) {
            return new ResultInfo(config.getAbsolutePath() + " move error");
        }

        //移动自定义动画
        if (animCustomList != null && animCustomList.size() > 0) {
            // Each custom animation copies its own files under an "Anim" folder made in
            // configPath; the first failure stops the loop and returns that animation's ResultInfo
            // unchanged.
            String configDir1 = TemplateUtils.mkDir(configPath, "Anim");
            for (AnimCustom animCustom : animCustomList) {
                ResultInfo info = animCustom.moveFile(configPath, configDir1, "Anim");
                if (info.isFail()) {
                    mSuccess = false;
                    return info;
                }
            }
        }
        // Rewritten only after every resource copy has succeeded; the result is configDir joined
        // with "/" to the MD5 folder name, such as "res/ab12" for configDir "res".
        imageFolderPath = configDir + "/" + dir;


        if (faceBitmapPath != null) {
            File faceFile;
            // A content URI is turned into a file path through mContext; if that gives null, the
            // URI string itself is used as a path.
            if (UriPathUtils.isUri(faceBitmapPath)) {
                Uri uri = Uri.parse(faceBitmapPath);
                String legacyPath = UriPathUtils.getLegacyPath(mContext, uri);
                if (legacyPath != null) {
                    faceFile = new File(legacyPath);
                } else {
                    faceFile = new File(faceBitmapPath);
                }
            } else {
                faceFile = new File(faceBitmapPath);
            }
            // A file name without a dot gets no extension.
            String faceName = faceFile.getName();
            String extName = faceName.contains(".") ? faceName.substring(faceName.lastIndexOf(".")).toLowerCase() : "";
            String suffixName = extName;
            // HEIC, HEIF and DNG covers are decoded with BitmapFactory and saved again as JPEG;
            // for example "IMG.HEIC" is written as "<hash>.jpg". If decoding gives null, the step
            // fails.
            if (".heic".equals(extName) || ".heif".equals(extName) || ".dng".equals(extName)) {
                //转成 jpg 保存
                suffixName = ".jpg";
                // The name is the hashCode of the source's absolute path, which can be negative,
                // giving names such as "-1234.jpg".
                File target = new File(sourceDir, faceFile.getAbsolutePath().hashCode() + suffixName);
                Bitmap bitmap = BitmapFactory.decodeFile(StoragePaths.toCanonicalPath(faceFile));
                if (bitmap != null) {
                    BitmapUtils2.saveBitmap(bitmap, StoragePaths.toCanonicalPath(target));
                    // The decoded bitmap is recycled after saving, so it must not be used after
                    // this line.
                    bitmap.recycle();
                } else {
                    mSuccess = false;
                }
            } else {
                // Copies keep the lower-cased original extension. The file name is the hashCode of
                // the source path, so "a.PNG" becomes "<hash>.png".
                File faceBitFile = new File(sourceDir, faceFile.getAbsolutePath().hashCode() + suffixName);
                FileUtils.syncCopyFile(faceFile, faceBitFile, new FileUtils.IExport2() {
                    @Override
                    public void onError() {
                        mSuccess = false;
                    }

                    @Override
                    public boolean onProgress(int percent, int total) {
                        return false;
                    }
                });
            }
            // One check covers both the conversion branch and the copy branch.
            if (!mSuccess) {
                return new ResultInfo(faceFile.getAbsolutePath() + "move error");
            }
            // The file was written under sourceDir, but the stored path uses configDir with the
            // same hash and suffix, so the name matches the written file.
            faceBitmapPath = configDir + "/" + faceFile.getAbsolutePath().hashCode() + suffixName;
        }
        return new ResultInfo();
    }

    /**
     * Fills every field from a template JSON object and returns true for any non-null input, even
     * when keys are missing. Animation entries whose own readJson fails are dropped, and so are
     * malformed volume points.
     */
    @Override
    public boolean readJson(JSONObject json) {
        if (json == null) {
            return false;
        }
        // The folder is read from imageFolderPath first, then from "folderPath", and falls back to
        // an empty string; with an empty string, toJson writes {} and getData returns null.
        if (json.has(KEY_FOLDER_PATH)) {
            imageFolderPath = json.optString(KEY_FOLDER_PATH);
        } else if (json.has("folderPath")) {
            //兼容旧版本的 folderPath
            imageFolderPath = json.optString("folderPath");
        } else {
            imageFolderPath = "";
        }
        isHorizontalMirror = json.optBoolean(KEY_MIRROR_HORIZONTAL);
        isVerticalMirror = json.optBoolean(KEY_MIRROR_VERTICAL);
        // optDouble returns NaN for a missing key; NaN < 0 is false, so a missing start stays NaN
        // while a negative one becomes 0. timelineTo is not clamped.
        timelineFrom = (float) json.optDouble(KEY_TIME_LINE_FROM);
        if (timelineFrom < 0) {
            timelineFrom = 0;
        }
        timelineTo = (float) json.optDouble(KEY_TIME_LINE_TO);
        // This list is always non-null after readJson, unlike animateKeyList, which is replaced
        // only when its key is present.
        animCustomList = new ArrayList<>();
        JSONArray animCustomArray = json.optJSONArray(KEY_ANIM_CUSTOM);
        if (animCustomArray != null && animCustomArray.length() > 0) {
            for (int i = 0; i < animCustomArray.length(); i++) {
                AnimCustom custom = new AnimCustom();
                if (custom.readJson(animCustomArray.optJSONObject(i))) {
                    animCustomList.add(custom);
                }
            }
        }
        // Missing opacity or scale keys give NaN through optDouble.
        opacity = (float) json.optDouble(KEY_OPACITY);
        scale = (float) json.optDouble(KEY_SCALE);
        // Reset on each call, so a value from an earlier parse cannot carry over.
        bUserShowRectF = false;
        sizeInfo = new SizeInfo();
        // sizeF is used first, then "showRectF"; if neither key is present, sizeInfo keeps the new
        // object's defaults.
        if (json.has(KEY_SHOW_SIZE)) {
            sizeInfo.readJson(json.optJSONObject(KEY_SHOW_SIZE));
        } else {
            if (json.has("showRectF")) {
                sizeInfo.readJson(json.optJSONObject("showRectF"));
            }
        }
        centerF = new SizeInfo();
        // When the center comes from "showRectF", the flag makes getData use that object's whole
        // rect instead of center plus size.
        if (json.has(KEY_CENTER)) {
            centerF.readJson(json.optJSONObject(KEY_CENTER));
        } else {
            if (json.has("showRectF")) {
                bUserShowRectF = true;
                centerF.readJson(json.optJSONObject("showRectF"));
            }
        }
        angle = json.optInt(KEY_ANGLE);
        //关键帧动画
        JSONArray animateKeyArray = json.optJSONArray(KEY_ANIM_KEYFRAME);
        // Without the key, animateKeyList keeps whatever value it already had.
        if (animateKeyArray != null) {
            animateKeyList = new ArrayList<>();
            for (int i = 0; i < animateKeyArray.length(); i++) {
                AnimKeyframe animKey = new AnimKeyframe();
                if (animKey.readJson(animateKeyArray.optJSONObject(i))) {
                    animateKeyList.add(animKey);
                }
            }
        }
        networkCategoryId = json.optString(KEY_CATEGORY_ID);
        networkResourceId = json.optString(KEY_RESOURCE_ID);
        icon = json.optString(KEY_ICON);
        level = json.optInt(KEY_LEVEL);

        nLatestZOrderOnTopTime = json.optLong(KEY_LATEST_ZORDERONTOPTIME);

        // optInt gives 0 when the key is missing.
        volume = json.optInt(KEY_VOLUME);
        JSONArray points = json.optJSONArray(KEY_VOLUME_POINT_ARRAY);
        if (points != null) {
            mPoints = new ArrayList<>();
            // Each point is read with getDouble and getInt inside its own try block, so a
            // malformed point throws, is skipped, and the rest are still added.
            for (int i = 0; i < points.length(); i++) {

                JSONObject point = null;//事件点JSONObject
                try {
                    point = points.getJSONObject(i);
                    mPoints.add(new Music.MixFactorPoint((float) point.getDouble(KV_TIME_FACTOR), point.getInt(KV_VOLUME)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        // mAlpha is overwritten only when "alpha" is present, then capped by opacity: alpha 0.8
        // with opacity 0.5 gives 0.5. A NaN opacity makes Math.min return NaN.
        if (json.has(KEY_ALPHA)) {
            mAlpha = (float) json.optDouble(KEY_ALPHA);
        }
        mAlpha = Math.min(mAlpha, opacity);
        stickerType = json.optInt(KEY_STICKER_TYPE);
        // A missing key gives an empty string here, not null.
        faceBitmapPath = json.optString(KEY_FACE_IMAGE_PATH);
        return true;
    }

    /**
     * Call before moveFile whenever faceBitmapPath may be a content URI.
     */
    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * Writes icon and level, which toJson never writes, and then the shared fields; unlike toJson,
     * it also writes when imageFolderPath is empty.
     */
    public JSONObject toDraftJson() {
        JSONObject json = new JSONObject();
        try {
            json.put(KEY_ICON, icon);
            json.put(KEY_LEVEL, level);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        json(json);
        return json;
    }

    @Override
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        // With no folder path, an empty object is returned and no fields are written.
        if (TextUtils.isEmpty(imageFolderPath)) {
            return json;
        }
        json(json);
        return json;
    }

    /**
     * Builds the StickerInfo on the first successful call and caches it. The resources are found
     * through TemplateUtils.getPath: a file becomes a custom sticker style, and anything else is
     * treated as a style folder. The style is registered with StickerStyleManager and
     * StickerDatabase, then the fields are copied into a new StickerInfo.
     */
    @Override
    public StickerInfo getData(String configPath) {
        if (mStickerInfo == null) {
            // These early returns give null and cache nothing, so a later call tries again.
            if (TextUtils.isEmpty(imageFolderPath)) {
                return mStickerInfo;
            }
            String png;
            png = TemplateUtils.getPath(configPath, imageFolderPath);

            // faceBitmapPath is resolved in place before the null check, so it changes even when
            // the call then returns null.
            faceBitmapPath = TemplateUtils.getPath(configPath, faceBitmapPath);
            if (png == null) {
                return mStickerInfo;
            }
            File file = new File(png);
            StyleInfo styleInfo;
            // A single file is turned into a custom sticker; on InvalidArgumentException, null is
            // returned and nothing is cached. networkResourceId is replaced with the style's
            // resourceId.
            if (file.isFile()) {
                try {
                    MediaObject mediaObject = new MediaObject(file.getAbsolutePath());
                    styleInfo = StickerStyleManager.getInstance().createCustomSticker(null, mediaObject, new File(configPath));
                    styleInfo.index = (styleInfo.caption.hashCode());
                    networkResourceId = styleInfo.resourceId;
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                    return null;
                }
            } else {
                // For a folder, the style's code, caption and local path are all set to the path
                // string, and pid is its hashCode. The style is then written to config.json inside
                // that folder.
                styleInfo = new StyleInfo(true, false);
                styleInfo.isdownloaded = true;
                styleInfo.mlocalpath = png;
                styleInfo.code = png;
                styleInfo.caption = png;
                styleInfo.pid = png.hashCode();
                styleInfo.st = CommonStyleUtils.STYPE.special;
                styleInfo.index = (styleInfo.caption.hashCode());
                styleInfo.category = networkCategoryId;
                styleInfo.resourceId = networkResourceId;
                CommonStyleUtils.saveConfig(new File(styleInfo.mlocalpath, "config.json"), styleInfo);
            }
            // The style is registered before the StickerInfo is built, so the pid passed to
            // setStyleId below is already known to the manager.
            StickerStyleManager.getInstance().updateStyle(styleInfo);
            StickerDatabase.getInstance().save(styleInfo);
            mStickerInfo = new StickerInfo();
            // The stored seconds are converted to milliseconds for the timeline.
            mStickerInfo.setTimelineRange(TimeUtils.toMillis(timelineFrom), TimeUtils.toMillis(timelineTo));
            mStickerInfo.setStickerType(stickerType);
            mStickerInfo.setFaceBitmapPath(faceBitmapPath);
            // A fresh id is made on each build; mId from setData is not reused.
            mStickerInfo.setId(TimeUtils.newId());
            if (bUserShowRectF) {
                mStickerInfo.setRectOriginal(centerF.getShowRectF());
            } else {
                //中心点 宽高决定
                if (centerF == null || sizeInfo == null) {
                    // Fallback box from 0.3 to 0.7 on both axes, used when either SizeInfo is
                    // missing.
                    mStickerInfo.setRectOriginal(new RectF(0.3f, 0.3f, 0.7f, 0.7f));
                } else {
                    // The rect is the center plus and minus half the size: center (0.5, 0.5) with
                    // size 0.2 x 0.4 gives RectF(0.4, 0.3, 0.6, 0.7).
                    PointF pointF = centerF.getPintF();
                    float dw = sizeInfo.width / 2f;
                    float dh = sizeInfo.height / 2f;
                    mStickerInfo.setRectOriginal(new RectF(pointF.x - dw, pointF.y - dh, pointF.x + dw, pointF.y + dh));
                }
            }
            mStickerInfo.setStyleId(styleInfo.pid);

            mStickerInfo.setDisf(scale);
            // With no icon, the style folder is probed in the same order as moveFile but without
            // .mp4; if nothing matches, icon stays empty.
            if (TextUtils.isEmpty(icon)) {
                String icon5 = icon;
                File icon0 = new File(styleInfo.mlocalpath, styleInfo.code + ".png");
                if (icon0.exists()) {
                    icon5 = icon0.getAbsolutePath();
                } else {
                    icon0 = new File(styleInfo.mlocalpath, styleInfo.code + "0.png");
                    if (icon0.exists()) {
                        icon5 = icon0.getAbsolutePath();
                    } else {
                        icon0 = new File(styleInfo.mlocalpath, styleInfo.code + "0.gif");
                        if (icon0.exists()) {
                            icon5 = icon0.getAbsolutePath();
                        } else {
                            icon0 = new File(styleInfo.mlocalpath, styleInfo.code + "0.webp");
                            if (icon0.exists()) {
                                icon5 = icon0.getAbsolutePath();
                            } else {
                                icon0 = new File(styleInfo.mlocalpath, styleInfo.code + ".webm");
                                if (icon0.exists()) {
                                    icon5 = icon0.getAbsolutePath();
                                }
                            }
                        }
                    }
                }
                icon = icon5;
            }
            //设置封面资源
            mStickerInfo.setCategory(networkCategoryId, icon);
            mStickerInfo.setResourceId(networkResourceId);
            // The angle is negated here, and setData negates it again, so the sign survives a
            // round trip.
            mStickerInfo.setRotateAngle(-angle);
            mStickerInfo.setLevel(level);
            // Both flags map to the combined flip; with neither flag set, no flip type is set at
            // all.
            if (isVerticalMirror && isHorizontalMirror) {
                mStickerInfo.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else if (isVerticalMirror) {
                mStickerInfo.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
            } else if (isHorizontalMirror) {
                mStickerInfo.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            }
            //动画
            if (animCustomList != null && animCustomList.size() > 0) {
                for (AnimCustom animCustom : animCustomList) {
                    AnimInfo animInfo = animCustom.getData(configPath);
                    if (animInfo != null) {
                        // Type 1 becomes the in animation, 2 the out animation and 3 the group
                        // animation; other types are ignored, and a later entry of the same type
                        // replaces an earlier one.
                        if (animInfo.getAnimType() == 1) {
                            mStickerInfo.setInAnimInfo(animInfo);
                        } else if (animInfo.getAnimType() == 2) {
                            mStickerInfo.setOutAnimInfo(animInfo);
                        } else if (animInfo.getAnimType() == 3) {
                            mStickerInfo.setGroupAnimInfo(animInfo);
                        }
                    }
                }
            }
            //关键帧动画
            if(animateKeyList != null){
                // Keyframes whose getData returns null are dropped; the list is set even when it
                // ends up empty.
                List<AnimationObject> animationList = new ArrayList<>();
                for(AnimKeyframe ak : animateKeyList){
                    AnimationObject ao = ak.getData(configPath);
                    if(ao != null){
                        animationList.add(ao);
                    }
                }
                mStickerInfo.setAnimationList(animationList);
            }

            mStickerInfo.setLatestZOrderOnTopTime(nLatestZOrderOnTopTime);
            // The sticker is marked as coming from a template, and the volume, envelope points and
            // alpha are passed on unchanged.
            mStickerInfo.setTemplate(true);
            mStickerInfo.setMixFactor(volume);
            mStickerInfo.setPoints(mPoints);
            mStickerInfo.setAlpha(mAlpha);
        }
        return mStickerInfo;
    }

    /**
     * Fills the fields from a StickerInfo, the reverse of getData. The style is looked up by style
     * id and resource id, and returns false when no style can be found.
     */
    @Override
    public boolean setData(StickerInfo stickerInfo) {
        if (stickerInfo == null) {
            return false;
        }
        StyleInfo info = StickerStyleManager.getInstance().getStyle(stickerInfo.getStyleId(), stickerInfo.getResourceId());
        if (info == null) {
            if (TextUtils.isEmpty(stickerInfo.getCategory())) {
                return false;
            } else {
                // For "custom_" categories only, a missing style is rebuilt from
                // <specialDir>/<resourceId>/file/config.json. The icon is used as its caption and
                // the config is written back; without that file, or for any other category, the
                // call returns false.
                if (stickerInfo.getCategory().startsWith("custom_")) {
                    File from = new File(StoragePaths.getSpecialDir(), stickerInfo.getResourceId() + "/file");
                    File file = new File(from, "config.json");
                    LogUtil.i(TAG, "setData: " + file.getAbsolutePath());
                    if (file.exists()) {
                        info = new StyleInfo(true, false);
                        info.mlocalpath = file.getParent();
                        info.isdownloaded = true;
                        info.icon = stickerInfo.getIcon();
                        info.resourceId = stickerInfo.getResourceId();
                        info.caption = stickerInfo.getIcon();
                        info.category = "custom_";
                        CommonStyleUtils.saveConfig(file, info);
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            }
        }
        mId = stickerInfo.getId();
        imageFolderPath = info.mlocalpath;
        caption = info.code;

        icon = stickerInfo.getIcon();

        // These flags are only ever set to true here; a StickerInfo with no flip leaves them as
        // they were.
        FlipType flipType = stickerInfo.getFlipType();
        if (flipType == FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL) {
            isVerticalMirror = true;
            isHorizontalMirror = true;
        } else if (flipType == FlipType.FLIP_TYPE_VERTICAL) {
            isVerticalMirror = true;
        } else if (flipType == FlipType.FLIP_TYPE_HORIZONTAL) {
            isHorizontalMirror = true;
        }
        timelineFrom = TimeUtils.toSeconds(stickerInfo.getStart());
        timelineTo = TimeUtils.toSeconds(stickerInfo.getEnd());
        // A group animation, when present, is the only one stored. Otherwise the in and out
        // animations are each stored, and a custom paint replaces its animation while keeping the
        // outer animation's type.
        animCustomList = new ArrayList<>();
        AnimInfo animInfo = stickerInfo.getGroupAnimInfo();
        if (animInfo == null) {
            animInfo = stickerInfo.getInAnimInfo();
            if (animInfo != null) {
                AnimInfo customPaint = animInfo.getCustomPaint();
                AnimCustom animCustom = new AnimCustom();
                if (customPaint != null) {
                    customPaint.setAnimType(animInfo.getAnimType());
                    animCustom.setData(customPaint);
                } else {
                    animCustom.setData(animInfo);
                }
                animCustomList.add(animCustom);
            }
            animInfo = stickerInfo.getOutAnimInfo();
            if (animInfo != null) {
                AnimInfo customPaint = animInfo.getCustomPaint();
                AnimCustom animCustom = new AnimCustom();
                if (customPaint != null) {
                    customPaint.setAnimType(animInfo.getAnimType());
                    animCustom.setData(customPaint);
                } else {
                    animCustom.setData(animInfo);
                }
                animCustomList.add(animCustom);
            }
        } else {
            AnimCustom animCustom = new AnimCustom();
            animCustom.setData(animInfo);
            animCustomList.add(animCustom);
        }
        // Keyframes come from the first caption object with a non-empty animation list and later
        // ones are ignored; if none has any, animateKeyList is left unchanged.
        List<CaptionLiteObject> list = stickerInfo.getList();
        for(CaptionLiteObject co : list){
            List<AnimationObject> animationObjectList = co.getAnimationList();
            if (animationObjectList != null && animationObjectList.size() > 0) {
                animateKeyList = new ArrayList<>();
                for (AnimationObject animationObject : animationObjectList) {
                    AnimKeyframe ak = new AnimKeyframe();
                    ak.setData(animationObject);
                    ak.setMedia(false);
                    animateKeyList.add(ak);
                }
                break;
            }
        }


        // opacity is fixed at 1 here, and the sticker's alpha is kept in mAlpha instead; json()
        // later writes mAlpha into opacity.
        opacity = 1f;
        scale = stickerInfo.getDisf();
        RectF rectF = stickerInfo.getRectOriginal();
        if (rectF != null) {
            sizeInfo = new SizeInfo();
            centerF = new SizeInfo();
            // With an unknown parent size, or a rect smaller than 10 on either side, the rect is
            // stored as is, as if already in ratios. Otherwise it is divided by the parent size:
            // parent 1000 x 500 and rect (100, 50, 300, 250) give size 0.2 x 0.4 and center (0.2,
            // 0.3).
            if (stickerInfo.getParentWidth() <= 0 || stickerInfo.getParentHeight() <= 0
                    || rectF.width() < 10 || rectF.height() < 10) {
                sizeInfo.setSize(rectF.width(), rectF.height());
                centerF.setPintF(new PointF(rectF.centerX(), rectF.centerY()));
            } else {
                //换算成相对父容器的比例
                sizeInfo.setSize(rectF.width() / stickerInfo.getParentWidth(), rectF.height() / stickerInfo.getParentHeight());
                centerF.setPintF(new PointF(rectF.centerX() / stickerInfo.getParentWidth(), rectF.centerY() / stickerInfo.getParentHeight()));
            }
        }

        // The angle is brought into the range -179 to 180 and then negated: 270 becomes -90 and is
        // stored as 90, while 90 is stored as -90.
        angle = (int) stickerInfo.getRotateAngle();
        angle = (angle % 360 + 360) % 360;
        if(angle > 180){
            angle = angle - 360;
        }
        angle = -angle;
        networkCategoryId = stickerInfo.getCategory();
        networkResourceId = stickerInfo.getResourceId();

        level = stickerInfo.getLevel();
        nLatestZOrderOnTopTime = stickerInfo.getZOrderOnTopTime();

        // The volume, envelope points, alpha, sticker type and cover path are copied without any
        // conversion; moveFile later rewrites the cover path.
        volume = stickerInfo.getVolume();
        mPoints = stickerInfo.getPoints();
        mAlpha = stickerInfo.getAlpha();
        stickerType = stickerInfo.getStickerType();
        faceBitmapPath = stickerInfo.getFaceBitmapPath();
        return true;
    }


}
