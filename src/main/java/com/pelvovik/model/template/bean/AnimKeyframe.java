/*
 * Converts one keyframe of an AnimationObject to and from JSON. The position is kept either as a
 * rect (showRectF) or as four corner points. readJson picks the points when "pointsF" is present,
 * and the rect otherwise. setData stores the rect divided by scale, and getData multiplies it back
 * by fillScale or scale before building a cached AnimationObject. setMedia has to be called before
 * toJson, because it decides whether fillScale, toning and blur are written.
 */
package com.pelvovik.model.template.bean;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

import com.pelvovik.model.template.BaseInfo;
import com.pelvovik.model.template.ResultInfo;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.BlurKeyframe;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 动画
 */
public class AnimKeyframe implements BaseInfo<AnimationObject> {
    private static final String KEY_TYPE = "type";
    private static final String KEY_SHOW_RECT = "showRectF";
    private static final String KEY_SHOW_POINT = "pointsF";
    private static final String KEY_OPACITY = "alpha";
    private static final String KEY_FILL_SCALE = "fillScale";
    private static final String KEY_CROP_RECT = "cropRect";

    private static final String KEY_SCALE = "scale";
    private static final String KEY_ROTATE = "rotate";
    private static final String KEY_BLUR = "blur";
    public static final String KEY_AT_TIME = "atTime";

    /**
     * 类型
     */
    public int type;
    /**
     * 区域
     */
    public SizeInfo showRectF;
    /**
     * 四个点的坐标【左上（LT），右上（RT），右下（RB），左下（LB） 】
     */
    public ArrayList<PointF> pointsList;
    /**
     * 透明度
     */
    public float opacity;

    /**
     * 在哪个时间点开始
     */
    public float atTime;

    /**
     * 旋转
     */
    public int rotate;
    /**
     * 缩放
     */
    public float scale;

    /**
     * 填充缩放，仅主轨保存
     */
    public float fillScale;
    /**
     * 裁剪区域
     */
    public SizeInfo cropRect;
    /**
     * 模糊
     */
    public TemplateBlur mBlur;

    /**
     * Built once by getData. setData does not clear it, so a getData call after setData returns
     * the earlier object if one exists.
     */
    private AnimationObject mAnim;

    /**
     * 色彩
     */
    @Deprecated
    private BaseToning mBaseToning = new BaseToning();

    @Override
    public ResultInfo moveFile(String oldBase, String targetPath, String myTempPath) {
        return new ResultInfo();
    }

    @Override
    public boolean readJson(JSONObject object) {
        if (null == object) {
            return false;
        }
        cropRect = new SizeInfo();
        // A missing or unreadable crop object leaves cropRect null, so toJson omits it and getData
        // sets no clip.
        if (!cropRect.readJson(object.optJSONObject(KEY_CROP_RECT))) {
            cropRect = null;
        }

        // Once the key exists, points win even if the array is null. pointsList then stays empty,
        // and getData returns null for fewer than four points.
        if (object.has(KEY_SHOW_POINT)) {
            pointsList = new ArrayList<>();

            JSONArray points = object.optJSONArray(KEY_SHOW_POINT);
            if (null != points) {
                for (int i = 0; i < points.length(); i++) {
                    JSONArray item = points.optJSONArray(i);
                    PointF pointF = new PointF();
                    // Each item is an [x, y] array. A missing index reads as NaN.
                    pointF.set((float) item.optDouble(0),
                            (float) item.optDouble(1));
                    pointsList.add(pointF);
                }

            }

        } else {
            showRectF = new SizeInfo();
            // The readJson result is ignored here, so showRectF is kept even when the rect object
            // is absent.
            showRectF.readJson(object.optJSONObject(KEY_SHOW_RECT));
        }
        type = object.optInt(KEY_TYPE);
        // Tries "alpha" first and falls back to the legacy "opacity". With neither key, opacity
        // keeps its previous value.
        if (object.has(KEY_OPACITY)) {
            opacity = (float) object.optDouble(KEY_OPACITY);
        } else if (object.has("opacity")) {//兼容旧字段名
            opacity = (float) object.optDouble("opacity");
        }

        // A missing fillScale becomes NaN, which getData treats as absent, so it falls back to
        // scale.
        fillScale = (float) object.optDouble(KEY_FILL_SCALE);
        atTime = (float) object.optDouble(KEY_AT_TIME);
        rotate = object.optInt(KEY_ROTATE);
        scale = (float) object.optDouble(KEY_SCALE);
        mBaseToning.readJsonToning(object);

        if (object.has(KEY_BLUR)) {
            mBlur = new TemplateBlur();
            mBlur.readJson(object.optJSONObject(KEY_BLUR));
        }
        return true;
    }

    /**
     * 判断是否是主轨道，如果是主轨，则会保存 色彩和和背景模糊；
     */
    private boolean mMedia = false;

    public void setMedia(boolean media) {
        mMedia = media;
    }

    @Override
    public JSONObject toJson() {
        JSONObject object = new JSONObject();
        try {
            // When both a rect and points are set, only the rect is written.
            if (null != showRectF) {
                object.put(KEY_SHOW_RECT, showRectF.toJson());
            } else if (null != pointsList) {
                JSONArray jsonArray = new JSONArray();
                for (PointF pointF : pointsList) {
                    JSONArray item = new JSONArray();
                    item.put(pointF.x);
                    item.put(pointF.y);
                    jsonArray.put(item);
                }
                object.put(KEY_SHOW_POINT, jsonArray);
            }

            if (null != cropRect) {
                object.put(KEY_CROP_RECT, cropRect.toJson());
            }
            object.put(KEY_TYPE, type);
            object.put(KEY_OPACITY, opacity);
            object.put(KEY_AT_TIME, atTime);
            object.put(KEY_ROTATE, rotate);

            // Main-track keyframes save fillScale, scale, toning and blur. Other tracks
            // save only scale.
            if (mMedia) {
                if (!Float.isNaN(fillScale))
                    object.put(KEY_FILL_SCALE, fillScale);
                if (!Float.isNaN(scale))
                    object.put(KEY_SCALE, scale);
                mBaseToning.toJsonToing(object);
                if (null != mBlur)
                    object.put(KEY_BLUR, mBlur.toJson());
            } else {//兼容以前版本
                object.put(KEY_SCALE, scale);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Delegates to the toning data that readJson loaded.
     */
    public void upgrade() {
        mBaseToning.upgrade();
    }

    /**
     * Shared by getData and setData and reset before each use, so only one mapping is in flight at
     * a time.
     */
    private final Matrix mMatrix = new Matrix();

    @Override
    public AnimationObject getData(String basePath) {
        if (mAnim == null) {
            //既没有区域也没有完整的四个点时无法创建
            if (null == showRectF && (null == pointsList || pointsList.size() < 4))
                return mAnim;
            mAnim = new AnimationObject(atTime);
            if (null != showRectF) {
                RectF rectF = showRectF.getShowRectF();
                RectF drawRect = new RectF();
                mMatrix.reset();
                // Picks the first positive factor: fillScale, then scale, else identity. For
                // example, a stored rect from 25 to 75 with fillScale 2 around center 50 maps to 0
                // to 100.
                if (!Float.isNaN(fillScale) && fillScale > 0) {
                    mMatrix.postScale(fillScale, fillScale, rectF.centerX(), rectF.centerY());
                } else if (!Float.isNaN(scale) && scale > 0) {
                    mMatrix.postScale(scale, scale, rectF.centerX(), rectF.centerY());
                } else
                    mMatrix.postScale(1.0f, 1.0f, rectF.centerX(), rectF.centerY());
                mMatrix.mapRect(drawRect, rectF);
                mAnim.setRectPosition(drawRect);
            } else {
                // pointsList holds LT, RT, RB, LB (the order setData adds them), so indices 0, 1,
                // 3, 2 pass LT, RT, LB, RB.
                mAnim.setShowPointFs(pointsList.get(0), pointsList.get(1), pointsList.get(3), pointsList.get(2));
            }

            mAnim.setRotate(rotate);
            mAnim.setAlpha(opacity);
            mAnim.setScale(scale);
            // type is an interpolation ordinal. A value outside values() throws
            // ArrayIndexOutOfBoundsException.
            mAnim.setAnimationInterpolation(AnimationObject.AnimationInterpolation.values()[type]);
            if (null != cropRect) {
                mAnim.setClipRect(cropRect.getShowRect());
            }
            if (null != mBlur)
                mAnim.setBlurKeyframe(mBlur.getBlurKeyframe());
        }

        return mAnim;
    }

    @Override
    public boolean setData(AnimationObject anim) {
        if (null == anim)
            return false;
        atTime = anim.getAtTime();
        rotate = anim.getRotate();
        opacity = anim.getAlpha();
        scale = anim.getScale();
        // setData stores the rect divided by scale. With scale 2, a rect from 0 to 100 is stored
        // as 25 to 75. A non-main reload has NaN fillScale, so it applies scale again and gets 0
        // to 100. A main-track reload reads fillScale equal to scale and also gets 0 to 100.
        fillScale = scale > 0 ? scale : 1;
        if (anim.isShowByRectF()) {
            showRectF = new SizeInfo();
            RectF rectF = anim.getRectPosition();
            RectF drawRect = new RectF();
            mMatrix.reset();
            if (!Float.isNaN(scale) && scale > 0) {
                mMatrix.postScale(1 / scale, 1 / scale, rectF.centerX(), rectF.centerY());
            } else
                mMatrix.postScale(1.0f, 1.0f, rectF.centerX(), rectF.centerY());
            mMatrix.mapRect(drawRect, rectF);
            showRectF.setShowRectF(drawRect);
        } else {
            // Stored in LT, RT, RB, LB order, matching the field's documented layout.
            pointsList = new ArrayList<>();
            pointsList.add(anim.getLt());
            pointsList.add(anim.getRt());
            pointsList.add(anim.getRb());
            pointsList.add(anim.getLb());
        }
        Rect clipRt = anim.getClipRect();
        // A null or empty clip leaves any earlier cropRect in place rather than clearing it.
        if (null != clipRt && !clipRt.isEmpty()) {
            cropRect = new SizeInfo();
            cropRect.setShowRectF(clipRt);
        }
        AnimationObject.AnimationInterpolation interpolation = anim.getAnimationInterpolation();
        // A null interpolation keeps the previous type.
        if (null != interpolation)
            type = interpolation.ordinal();
        BlurKeyframe blurKeyframe = anim.getBlurKeyframe();
        // Without blur, any earlier mBlur stays as it was.
        if (null != blurKeyframe) {
            mBlur = new TemplateBlur();
            mBlur.setKeyframe(blurKeyframe);
        }
        return true;
    }
}
