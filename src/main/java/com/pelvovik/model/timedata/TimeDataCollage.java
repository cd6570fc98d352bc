/*
 * Represents a collage clip as a timeline track item backed by a shared CollageInfo. restore()
 * copies the info's level and start/end into the timeline fields, and apply() writes edited
 * timeline values back before upserting the collage through DataManager. onDrawData draws the name
 * and then calls drawCollage, which tiles cached thumbnails (or a scaled placeholder while loads
 * are requested) across mDrawRectF inside a saved layer and masks that layer with a rounded
 * rectangle. onDrawOther adds the selection frame with keyframe marks and the morph and bind-scene
 * badges. getTimeMin and getTimeMax bound how far a video clip can be stretched, based on its trim
 * values.
 */
package com.pelvovik.model.timedata;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Xfermode;

import androidx.core.content.ContextCompat;

import com.pelvovik.R;
import com.pelvovik.manager.DataManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.utils.CollageThumbnailManager;
import com.pelvovik.utils.TimeUtils;
import com.pelvovik.utils.UiSizeConfig;
import com.pelvovik.utils.cache.BitmapCache;
import com.alvaza.base.http.MD5;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

public class TimeDataCollage extends TimeDataInfo<CollageInfo> {
    /**
     * Horizontal shift of the image tiles. The modulo in setImageTrimDistance keeps it strictly
     * between minus and plus trackIconSmallWidth, and drawCollage adds it to every tile edge.
     */
    private float mImageTrimDistance = 0;
    private final RectF mRectImage = new RectF();//图片区域
    private final RectF mRectPIP = new RectF();//画中画区域
    /**
     * Source rectangle inside a thumbnail, cropped on the left or right when a tile only partly
     * fits the visible width.
     */
    private final Rect mRectShow = new Rect();//绘制视频区域
    private final RectF mBitmapRectF = new RectF();
    private Bitmap mMorphBitmap;
    private Bitmap mBindBmp;
    private final Paint mPaint = new Paint();
    private final RectF mRectF = new RectF();
    /**
     * Decoded lazily and scaled to trackIconSmallWidth wide, then reused until it is recycled.
     */
    private Bitmap mPlaceholderBmp;
    /**
     * DST_IN keeps only the destination pixels that lie under opaque source pixels, so drawing a
     * rounded mask with it clips the thumbnails already in the layer.
     */
    private final Xfermode mXfermodePIP;
    private final CollageInfo mCollageInfo;

    /**
     * Duration is converted from the media object's seconds to ms, and the type code is 5.
     * restore() runs last, so collageInfo must already hold a valid level and start/end.
     */
    public TimeDataCollage(Context context, CollageInfo collageInfo, int index) {
        super(context);
        this.mCollageInfo = collageInfo;
        mId = collageInfo.getId();
        mColor = UiSizeConfig.pipsColor;
        mTime = TimeUtils.s2ms(collageInfo.getMediaObject().getDuration());
        mIndex = index;
        mType = 5;
        mXfermodePIP = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        mLevel = collageInfo.getLevel();
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        // This replaces the white set two lines above, so mPaint fills the badge backgrounds drawn
        // in onDrawOther with the bg_audio colour.
        mPaint.setColor(ContextCompat.getColor(mContext,R.color.bg_audio));
        restore();
    }

    /**
     * The copy keeps the source's mBitmap and CollageInfo references and its timeline span, resets
     * the trim distance to 0, and leaves the placeholder, morph and bind bitmaps to be decoded
     * again on first draw.
     */
    private TimeDataCollage(TimeDataCollage copyObj) {
        super(copyObj.mContext);
        mId = copyObj.mId;
        mColor = copyObj.mColor;
        mName = copyObj.mName;
        mBitmap = copyObj.mBitmap;
        mTime = copyObj.mTime;
        mIndex = copyObj.mIndex;
        mType = copyObj.mType;
        mLevel = copyObj.mLevel;
        mImageTrimDistance = 0;
        mXfermodePIP = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
        setTimeLine(copyObj.getTimelineStart(), copyObj.getTimelineEnd());
        this.mCollageInfo = copyObj.mCollageInfo;
        mPaint.setAntiAlias(true);
        mPaint.setColor(Color.WHITE);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(ContextCompat.getColor(mContext,R.color.bg_audio));
    }

    @Override
    public void setRealLevel(int realLevel) {
        // Writes straight to the CollageInfo and leaves mLevel unchanged.
        mCollageInfo.setLevel(realLevel);
    }

    @Override
    public CollageInfo getData() {
        return mCollageInfo;
    }

    @Override
    public boolean isChangeWidth() {
        return true;
    }

    @Override
    public void apply(boolean changeTimeline) {
        // When changeTimeline is set, both level and timeline position are committed; otherwise
        // the same start/end, converted from ms to seconds, are treated as a trim change. Either
        // way mListener must already be set, because its editor video is passed to DataManager.
        if (changeTimeline) {
            mCollageInfo.setLevel(mLevel);
            mCollageInfo.updateLineTime(TimeUtils.ms2s(getTimelineStart()), TimeUtils.ms2s(getTimelineEnd()));
        } else
            mCollageInfo.updateTrimTime(TimeUtils.ms2s(getTimelineStart()), TimeUtils.ms2s(getTimelineEnd()));
        DataManager.upInsertCollage(mListener.getEditorVideo(), mCollageInfo);
    }

    @Override
    public void restore() {
        // Discards any uncommitted edits by reloading level and span from the CollageInfo.
        setLevel(mCollageInfo.getLevel());
        setTimeLine(mCollageInfo.getStart(), mCollageInfo.getEnd());

    }

    @Override
    public boolean onCopy(int id) {
        return false;
    }

    @Override
    public TimeDataInfo<CollageInfo> copy() {
        return new TimeDataCollage(this);
    }

    public void setImageTrimDistance(int offset) {
        // Example with trackIconSmallWidth 100: a distance of 30, a draw left of 250 and an offset
        // of 200 give (30 + 250 - 200) % 100 = 80.
        mImageTrimDistance = (mImageTrimDistance + mDrawRectF.left - offset) % UiSizeConfig.trackIconSmallWidth;
    }

    /**
     * 绘制图片
     *
     * @param canvas
     */
    private void drawCollage(Canvas canvas) {
        // Nothing is drawn and no layer is saved when the clip has zero or negative width.
        if (mDrawRectF.width() <= 0) return;//宽度小于等于0 不绘制图片
        // A separate layer makes the DST_IN mask at the end clip only what this method draws, not
        // what is already on the canvas.
        int id = canvas.saveLayer(0, 0, mWidth, mHeight, mDataPaint, Canvas.ALL_SAVE_FLAG);
        mDataPaint.setXfermode(null);
        mRectImage.set(0, mDrawRectF.top, 0, mDrawRectF.bottom);//设置图片区域
        ArrayList<Integer> times = mCollageInfo.getTime();
        if (times != null && times.size() > 0) {
            MediaObject mediaObject = mCollageInfo.getMediaObject();
            //view宽度  每隔 xx时长 视频 图片 像素宽度
            int oneMillisecond = (int) (TimeUtils.s2ms(1f) * (UiSizeConfig.trackIconSmallWidth * 1.0f / UiSizeConfig.trackIconWidth));
            int unit = (int) (TimeUtils.s2ms(UiSizeConfig.scale) * (UiSizeConfig.trackIconSmallWidth * 1.0f / UiSizeConfig.trackIconWidth));
            Bitmap bitmap = null;
            for (int i = 0; i < times.size(); i++) {
                // Rounds i*unit down to a multiple of oneMillisecond and adds half a step. The
                // first cached thumbnail found becomes the fallback image, and setting i to
                // times.size() ends the search.
                int time = (int) (i * unit / oneMillisecond) * oneMillisecond + oneMillisecond / 2;
                bitmap = BitmapCache.getInstance().get(mCollageInfo.getKey(time));
                if (bitmap != null) {
                    bitmap = Bitmap.createBitmap(bitmap);
                    i = times.size();//直接跳出循环
                    continue;
                }
            }
            // When no thumbnail is cached yet, a thumbnail load is started and the placeholder is
            // used instead.
            if (bitmap == null || bitmap.isRecycled()) {
                CollageThumbnailManager.getInstance().loadThumbs(mCollageInfo);
                if (mPlaceholderBmp == null || mPlaceholderBmp.isRecycled()) {
                    Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.placeholder);
                    // Uses a uniform scale, so the placeholder's width equals trackIconSmallWidth
                    // and its height keeps the aspect ratio.
                    float scaleWidth = UiSizeConfig.trackIconSmallWidth * 1f / bmp.getWidth();
                    Matrix matrix = new Matrix();
                    matrix.postScale(scaleWidth, scaleWidth);
                    mPlaceholderBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
                }//设置占位图
                bitmap = mPlaceholderBmp;
            }
            // An image repeats one bitmap at a fixed spacing, shifted by mImageTrimDistance.
            if (TimeUtils.isImage(mediaObject)) {
                //图片 固定间隔
                float left, right;
                // Starts at -1 so that a tile hanging off the left edge can fill the start.
                // Setting i to -100 is the only way the loop ends.
                for (int i = -1; i >= -1; i++) {
                    int length = UiSizeConfig.trackIconSmallWidth;
                    mRectShow.set(0, 0, UiSizeConfig.trackIconSmallWidth, UiSizeConfig.trackIconSmallHeight);
                    left = i * length + mImageTrimDistance;
                    right = (i + 1) * length + mImageTrimDistance;
                    if (right <= 1) continue;
                    // A partly hidden tile has its source cropped by the hidden part. For example,
                    // length 100 and right 40 give a source left of 61 and a drawn left of 1.
                    if (left <= 1) {
                        mRectShow.left = (int) (length - right + 1);
                        left = 1;
                    }
                    // The tile that crosses the right edge is cropped to width - 1 and ends the
                    // loop.
                    if (left <= mDrawRectF.width() && right >= mDrawRectF.width() - 1) {
                        mRectShow.right = (int) (UiSizeConfig.trackIconSmallWidth - right + mDrawRectF.width() - 1);
                        right = mDrawRectF.width() - 1;
                        i = -100;
                    }
                    if (left >= mDrawRectF.width() - 1) {
                        i = -100;
                        continue;
                    }
                    mRectImage.left = left + mDrawRectF.left;
                    mRectImage.right = right + mDrawRectF.left;
                    if (!bitmap.isRecycled())
                        canvas.drawBitmap(bitmap, mRectShow, mRectImage, mDataPaint);
                }
            } else {
                //视频
                int mTrim = TimeUtils.s2ms(mediaObject.getTrimStart());
                int distance;
                // While moving (status 3), only the trim start is used. Otherwise the shift of the
                // timeline start away from the media's timelineFrom is added.
                if (3 == mMoveStatue) {
                    distance = mTrim;//移动时截图起始位置不变
                } else
                    distance = mTrim + (getTimelineStart() - TimeUtils.s2ms(mediaObject.getTimelineFrom()));
                // Converts the ms distance into pixels: distance/unit tiles times the tile width.
                // The value is negated so that later frames slide left.
                int scrollOffset = -(int) (distance / (unit + 0.0f) * UiSizeConfig.trackIconSmallWidth);//截图位置加上移动偏移
                float left, right;
                int time = 0;
                int i = 0;
                // times.size()*10 caps the number of iterations. Setting i to -1 ends the loop
                // once the right edge is reached.
                while (i < times.size() * 10 && i >= 0) {
                    //时间小于 移动条显示时间     时间大于 移动条显示时间    原时长画面 超出自动补占位图
                    time = (int) (i * unit * mediaObject.getSpeed() / oneMillisecond * oneMillisecond + oneMillisecond / 2);
                    if (time > times.get(times.size() - 1))
                        time = times.get(times.size() - 1);
                    Bitmap thumb = BitmapCache.getInstance().get(mCollageInfo.getKey(time));
                    if (thumb == null) {
                        // A missing frame is queued for extraction, and the fallback bitmap is
                        // drawn in its place for now.
                        CollageThumbnailManager.getInstance().submitThumbTask(mCollageInfo.getThumbTime(time), mCollageInfo.getKey(time), 1);
                        thumb = bitmap;

                    }
                    mRectShow.set(0, 0, UiSizeConfig.trackIconSmallWidth, UiSizeConfig.trackIconSmallHeight);
                    if (!thumb.isRecycled()) {
                        int length = UiSizeConfig.trackIconSmallWidth;
                        left = i * length + scrollOffset;
                        // i is advanced before right is computed, so right is the next tile's edge
                        // and the continue below still moves on.
                        i++;
                        right = i * length + scrollOffset;
                        if (right < 0) continue;
                        if (left <= 1) {
                            mRectShow.left = (int) (length - right + 1);
                            left = 1;
                        }
                        if (left <= mDrawRectF.width() && right >= mDrawRectF.width() - 1) {
                            mRectShow.right = (int) (UiSizeConfig.trackIconSmallWidth - right + mDrawRectF.width() - 1);
                            right = mDrawRectF.width() - 1;
                            i = -1;
                        }
                        if (left >= mDrawRectF.width()) {
                            i = -1;
                            continue;
                        }
                        mRectImage.left = left + mDrawRectF.left;
                        mRectImage.right = right + mDrawRectF.left;
                        if (!thumb.isRecycled())
                            canvas.drawBitmap(thumb, mRectShow, mRectImage, mDataPaint);
                        continue;
                    }
                    i++;
                }
            }
            //移动 到屏幕内 显示画中画蒙版样式
            mDataPaint.setXfermode(mXfermodePIP);
            mRectPIP.set(mDrawRectF);
            canvas.drawBitmap(getBitmapRoundRect((int) mRectPIP.width(), (int) mRectPIP.height()), null, mDrawRectF, mDataPaint);
            mDataPaint.setXfermode(null);
        }
        canvas.restoreToCount(id);
    }

    /**
     * Allocates a new ARGB_8888 bitmap on every call. Non-positive sizes fall back to 50, and the
     * corner radius is 10 px.
     */
    private Bitmap getBitmapRoundRect(int width, int height) {
        if (width <= 0) width = 50;
        if (height <= 0) height = 50;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        RectF rectF = new RectF(0, 0, width, height);
        canvas.drawRoundRect(rectF, 10, 10, paint);
        return bitmap;
    }

    @Override
    public void onDrawData(Canvas canvas) {
        drawName(canvas);
        drawCollage(canvas);
    }

    @Override
    public void onDrawOther(Canvas canvas) {
        // Badges start 20 px right of and 15 px below the clip's top-left corner. After the morph
        // badge, the position shifts right by the badge width plus 30, so the bind badge sits
        // beside it.
        if (mSelected) drawFrame(canvas);
        if (mMorphBitmap == null) {
            mMorphBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_morph_nail);
        }
        mBitmapRectF.set(mDrawRectF.left + 20, mDrawRectF.top + 15,
                mDrawRectF.left + 20 + mMorphBitmap.getWidth(), mDrawRectF.top + 15 + mMorphBitmap.getHeight());
        if (mCollageInfo.isImportMorph()) {
            mRectF.set(mBitmapRectF);
            mRectF.left = mBitmapRectF.left - 10;
            mRectF.right = mBitmapRectF.right + 10;
            canvas.drawRoundRect(mRectF, 10, 10, mPaint);
            canvas.drawBitmap(mMorphBitmap, null, mBitmapRectF, null);
            mBitmapRectF.offset(mBitmapRectF.width() + 30, 0);
        }
        if (mCollageInfo.isBindScene()) {
            if (mBindBmp == null) {
                mBindBmp = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.ic_bind);
            }
            mRectF.set(mBitmapRectF);
            mRectF.left = mBitmapRectF.left - 10;
            mRectF.right = mBitmapRectF.right + 10;

            Scene scene = mCollageInfo.getMediaObject().getBindScene();
            if (scene != null) {
                // Concatenating the int appends the text 100 to the path of the scene's first
                // media. The MD5 of that string is the cache key of a thumbnail drawn beneath the
                // bind icon.
                String path = ((MediaObject) scene.getAllMedia().get(0)).getMediaPath() + 100;
                Bitmap bitmap = BitmapCache.getInstance().get(MD5.getMD5(path));
                if (bitmap != null) {
                    canvas.drawBitmap(bitmap, null, mBitmapRectF, null);
                }
            }
            canvas.drawBitmap(mBindBmp, null, mBitmapRectF, null);
        }
    }

    public CollageInfo getCollageInfo() {
        return mCollageInfo;
    }

    @Override
    public int getOldLevel() {
        return mCollageInfo.getLevel();
    }

    @Override
    public int getOldStart() {
        return mCollageInfo.getStart();
    }

    @Override
    public int getOldEnd() {
        return mCollageInfo.getEnd();
    }

    @Override
    public int getTimeMax() {
        MediaObject mediaObject = mCollageInfo.getMediaObject();
        // Only video clips have a stretch limit; every other media type returns 0.
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            float time;
            if (mediaObject.getSpeedCurvePoints().size() > 0) {
                // With a speed curve, the duration is scaled by the untrimmed remainder over the
                // trimmed length. For example, duration 6, trim 2 to 8 and intrinsic 10 give 6*8/6
                // = 8 s.
                time = (mediaObject.getDuration() * (mediaObject.getIntrinsicDuration() - mediaObject.getTrimStart())) / (mediaObject.getTrimEnd() - mediaObject.getTrimStart());
            } else time = (mediaObject.getIntrinsicDuration() - mediaObject.getTrimStart()) / mediaObject.getSpeed();
            return mCollageInfo.getStart() + TimeUtils.s2ms(time);//最长时间
        } else return 0;
    }

    @Override
    public int getTimeMin() {
        MediaObject mediaObject = mCollageInfo.getMediaObject();
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            float time;
            if (mediaObject.getSpeedCurvePoints().size() > 0) {
                // Curve case: duration scaled by trimEnd over the trimmed length. For example,
                // duration 6 and trim 2 to 8 give 8 s.
                time = (mediaObject.getDuration() * mediaObject.getTrimEnd()) / (mediaObject.getTrimEnd() - mediaObject.getTrimStart());
            } else time = mediaObject.getTrimEnd() / mediaObject.getSpeed();
            return mCollageInfo.getEnd() - TimeUtils.s2ms(time);//最短时间=结束时间-结束时间距视频开头的时间
        } else return 0;
    }

    @Override
    public boolean isFreshKeyframe(int currentTime) {
        boolean fresh = false;
        // A zero width means no keyframe is selected. Interior animation objects (the first and
        // last are skipped) are then tested against the time relative to the collage start.
        if (mCurrentKeyRectF.width() == 0) {
            List<AnimationGroup> listAG = mCollageInfo.getMediaObject().getAnimGroupList();
            if (listAG != null && listAG.size() > 0) {
                List<AnimationObject> animationGroupList = listAG.get(0).getAnimationObjectList();
                if (animationGroupList != null) {
                    int time = currentTime - mCollageInfo.getStart();
                    for (int i = 1; i < animationGroupList.size() - 1; i++) {
                        AnimationObject obj = animationGroupList.get(i);
                        fresh = judgeKey(TimeUtils.s2ms(obj.getAtTime()), time);
                        if (fresh) return true;
                    }
                }
            }
        } else {
            // With a keyframe selected, a refresh is needed once the current time is more than
            // KEYFRAME_RANGE away from that keyframe's time.
            return Math.abs(currentTime - calculationTime((int) mCurrentKeyRectF.centerX())) > KEYFRAME_RANGE;
        }
        return fresh;
    }

    /**
     * 绘制内部keyframe
     *
     * @param canvas
     */
    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        // Keyframe marks are drawn only when no morph is imported. Interior animation objects only
        // are drawn, placed at their time plus the timeline start.
        if (!mCollageInfo.isImportMorph()) {
            List<AnimationGroup> listAG = mCollageInfo.getMediaObject().getAnimGroupList();
            if (listAG != null && listAG.size() > 0) {
                List<AnimationObject> animationGroupList = listAG.get(0).getAnimationObjectList();
                if (animationGroupList != null)
                    for (int i = 1; i < animationGroupList.size() - 1; i++) {
                        AnimationObject obj = animationGroupList.get(i);
                        drawKeyframeItem(canvas, TimeUtils.s2ms(obj.getAtTime()) + getTimelineStart(), i);
                    }
            }
        }
    }
}
