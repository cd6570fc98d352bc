package com.alvaza.models.caption;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.TextUtils;
import android.widget.FrameLayout;

import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.BitmapUtils;
import com.alvaza.internal.editor.modal.LabelObject;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Pip;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.LabelStatusUpdatedIntent;
import com.alvaza.utils.render.ContextProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A caption of one or more text labels ({@link CaptionItem}) in one box: the box's place (0..1 of
 * the preview), rotation, scale and time, key-frame and normal animations, and an optional colour
 * mask over the whole picture while it shows. It draws its labels into a picture
 * ({@link CaptionLiteObject}) that the {@link VirtualVideo} shows, and tells registered receivers
 * ({@link LabelStatusUpdatedIntent}) when its labels have been measured again.
 */
public class CaptionExtObject implements Parcelable, Pip {

    /** Text size of an auto-sized caption at scale 1, as a part of the preview's shorter side. */
    private static final float BASE_TEXT_RATIO = 1 / 18f;
    private static final int MAX_WH = 1440;
    private static final int DEFAULT_WIDTH = 720, DEFAULT_HEIGHT = 1280;

    private String mId;
    private ArrayList<CaptionItem> mItems = new ArrayList<>();
    private int mIndex;
    private RectF mShowRectF = new RectF(0.3f, 0.45f, 0.7f, 0.55f);
    private float mRotateCaption;
    private float mScale = 1.0f;
    private boolean mAutoSize = true;
    private float mStartTimeline, mEndTimeline;
    private ArrayList<AnimationObject> mKeyFrameList = new ArrayList<>();
    private ArrayList<AnimationObject> mNormalAnimate = new ArrayList<>();
    private int mMaskColor = Color.BLACK;
    private float mMaskAlpha;

    private transient VirtualVideo mVirtualVideo;
    private transient VirtualVideoView mPlayer;
    private transient int mParentWidth, mParentHeight;
    private transient Scene mApplyScene;
    private transient Object mBindInternalObject;
    private transient ArrayList<CaptionLiteObject> mLiteList;
    private transient CaptionLiteObject mMaskLite;
    private transient ArrayList<LabelObject> mLabelList;
    private transient final ArrayList<BroadcastReceiver> mReceivers = new ArrayList<>();
    /** The box's size as the labels measured last (0..1 of the preview), before the scale. */
    private transient float mMeasuredWidth, mMeasuredHeight;
    private transient int mPictureCount;

    public CaptionExtObject() {
        mId = UUID.randomUUID().toString();
    }

    /** A copy with its own id; the copy is not shown until it is refreshed. */
    public CaptionExtObject(CaptionExtObject other) {
        Parcel parcel = Parcel.obtain();
        other.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        readFromParcel(parcel);
        parcel.recycle();
        mId = UUID.randomUUID().toString();
        mVirtualVideo = other.mVirtualVideo;
        mPlayer = other.mPlayer;
        mParentWidth = other.mParentWidth;
        mParentHeight = other.mParentHeight;
        mApplyScene = other.mApplyScene;
    }

    public CaptionExtObject copy() {
        return new CaptionExtObject(this);
    }

    public String getId() {
        return mId;
    }

    /** The editor the caption shows in; the preview gives the size it is drawn for. */
    public void setVirtualVideo(VirtualVideo virtualVideo, VirtualVideoView player) {
        mVirtualVideo = virtualVideo;
        mPlayer = player;
    }

    /** @param width the preview's size the caption is drawn for, when there is no preview view */
    public void setParentSize(int width, int height) {
        mParentWidth = width;
        mParentHeight = height;
    }

    private int parentWidth() {
        if (mPlayer != null) {
            FrameLayout layout = mPlayer.getWordLayout();
            if (layout != null && layout.getWidth() > 0) {
                return layout.getWidth();
            }
        }
        return mParentWidth > 0 ? mParentWidth : DEFAULT_WIDTH;
    }

    private int parentHeight() {
        if (mPlayer != null) {
            FrameLayout layout = mPlayer.getWordLayout();
            if (layout != null && layout.getHeight() > 0) {
                return layout.getHeight();
            }
        }
        return mParentHeight > 0 ? mParentHeight : DEFAULT_HEIGHT;
    }

    /** Adds a label; the first one added is the one selected. */
    public void addLabel(CaptionItem item) {
        if (item != null) {
            item.setOwner(this);
            mItems.add(item);
        }
    }

    public ArrayList<CaptionItem> getCaptionAll() {
        return mItems;
    }

    /** @return the selected label, made with the caption's first label when it has none */
    public CaptionItem getCaptionItem() {
        if (mItems.isEmpty()) {
            addLabel(new CaptionItem());
        }
        return mItems.get(Math.max(0, Math.min(mIndex, mItems.size() - 1)));
    }

    public int getIndex() {
        return mIndex;
    }

    /** @param index the label that edits go to */
    public void setIndex(int index) {
        mIndex = index;
    }

    /** @return whether the caption shows its labels as separate areas (more than one label) */
    public boolean isCaptionLite() {
        return mItems.size() > 1;
    }

    public String getText() {
        return getCaptionItem().getTextContent();
    }

    /** @param text the selected label's text; null or empty shows its hint */
    public void setText(String text) {
        getCaptionItem().setTextContent(text);
    }

    public boolean isAutoSize() {
        return mAutoSize;
    }

    /** @param autoSize whether the box follows the text's size (else the text fits the box) */
    public void setAutoSize(boolean autoSize) {
        mAutoSize = autoSize;
    }

    public RectF getShowRectF() {
        return mShowRectF;
    }

    /**
     * @param rectF   the box, 0..1 of the preview
     * @param refresh whether to draw the caption there now
     */
    public void refreshShowRectF(RectF rectF, boolean refresh) {
        if (rectF != null) {
            mShowRectF = new RectF(rectF);
        }
        if (refresh) {
            refresh(false, false);
        }
    }

    /**
     * @param textRectF the labels' area inside the box (0..1 of the box), or null to keep it
     * @param showRectF the box, 0..1 of the preview, as its style was made for
     */
    public void setOriginalRectF(RectF textRectF, RectF showRectF) {
        if (textRectF != null && mItems.size() == 1) {
            mItems.get(0).setShowRect(textRectF);
        }
        if (showRectF != null) {
            mShowRectF = new RectF(showRectF);
        }
    }

    /** Moves the box's centre to the point given (0..1 of the preview). */
    public void setCenter(PointF center) {
        mShowRectF.offset(center.x - mShowRectF.centerX(), center.y - mShowRectF.centerY());
    }

    public float getRotateCaption() {
        return mRotateCaption;
    }

    /** @param angle the box's rotation in degrees, clockwise */
    public void setRotateCaption(float angle) {
        mRotateCaption = angle;
    }

    public float getScale() {
        return mScale;
    }

    public void setScale(float scale) {
        mScale = scale;
    }

    /** @param start seconds on the timeline */
    public void setTimelineRange(float start, float end) {
        mStartTimeline = start;
        mEndTimeline = end;
    }

    public float getStartTimeline() {
        return mStartTimeline;
    }

    public float getEndTimeline() {
        return mEndTimeline;
    }

    public List<AnimationObject> getKeyFrameAnimateList() {
        return mKeyFrameList;
    }

    /** @param list key frames, each at a time from the caption's start */
    public void setKeyAnimate(List<AnimationObject> list) {
        mKeyFrameList = list == null ? new ArrayList<AnimationObject>() : new ArrayList<>(list);
    }

    public List<AnimationObject> getNormalAnimate() {
        return mNormalAnimate;
    }

    /** @param list the caption's plain (not key-frame) animation, copied */
    public void setNormalAnimate(List<AnimationObject> list) {
        mNormalAnimate = list == null ? new ArrayList<AnimationObject>() : new ArrayList<>(list);
    }

    public int getMaskColor() {
        return mMaskColor;
    }

    /** @param color the colour laid over the whole picture while the caption shows */
    public void setMaskColor(int color) {
        mMaskColor = color;
    }

    public float getMaskAlpha() {
        return mMaskAlpha;
    }

    /** @param alpha the mask's opacity, 0 (none) to 1 */
    public void setMaskAlpha(float alpha) {
        mMaskAlpha = Math.max(0f, Math.min(1f, alpha));
    }

    @Override
    public Scene getApplyScene() {
        return mApplyScene;
    }

    /** @param scene the scene the caption is bound to (it moves with it), or null */
    public void setApplyScene(Scene scene) {
        mApplyScene = scene;
    }

    public void bindInternalObject(Object object) {
        mBindInternalObject = object;
    }

    @SuppressWarnings("unchecked")
    public <T> T getBindInternalObject() {
        return (T) mBindInternalObject;
    }

    @Override
    public Object getBindObject() {
        return mBindInternalObject;
    }

    /**
     * @return the overlay the caption was shown with last (its bound overlays', else its labels'
     * pictures', then the mask's), or null while none is shown
     */
    @Override
    public VisualM getInsertAtImp() {
        if (mBindInternalObject instanceof CaptionSeo) {
            return ((CaptionSeo) mBindInternalObject).getAfterInsertAt();
        }
        VisualM last = mMaskLite == null ? null : mMaskLite.getInsertAtImp();
        if (mLiteList != null) {
            for (CaptionLiteObject lite : mLiteList) {
                VisualM visual = lite.getInsertAtImp();
                if (visual != null) {
                    last = visual;
                }
            }
        }
        return last;
    }

    /**
     * @param receiver told with a {@link LabelStatusUpdatedIntent} each time the labels are
     *                 measured again
     * @return the key the receiver is told under (the caption's id)
     */
    public String registered(BroadcastReceiver receiver) {
        if (receiver != null && !mReceivers.contains(receiver)) {
            mReceivers.add(receiver);
        }
        return mId;
    }

    public void unRegistered(BroadcastReceiver receiver) {
        mReceivers.remove(receiver);
    }

    /**
     * After a style change of a caption whose box keeps its size: the receiver takes the size
     * the labels measure in the new style.
     */
    public void cutoverCaption(BroadcastReceiver receiver) {
        registered(receiver);
        refreshMeasuring();
    }

    /**
     * Measures the labels on the main thread's next turn and tells the receivers; a caption whose
     * box follows its text takes the new size and is drawn again.
     */
    public void refreshMeasuring() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mAutoSize) {
                    refresh(false, false);
                }
                measureImmediately();
            }
        });
    }

    /** Measures the labels now and tells the receivers. */
    public void measureImmediately() {
        measure();
        Context context = ContextProvider.getContext();
        for (BroadcastReceiver receiver : new ArrayList<>(mReceivers)) {
            receiver.onReceive(context, new LabelStatusUpdatedIntent(mId));
        }
    }

    /** Gives the box the size its labels measured last, about its centre, and draws it. */
    public void refreshSize() {
        refreshSize(true);
    }

    /** @param refresh whether to draw the caption in its new size now */
    public void refreshSize(boolean refresh) {
        if (mMeasuredWidth <= 0 || mMeasuredHeight <= 0) {
            measure();
        }
        float w = mMeasuredWidth * mScale, h = mMeasuredHeight * mScale;
        float cx = mShowRectF.centerX(), cy = mShowRectF.centerY();
        mShowRectF.set(cx - w / 2, cy - h / 2, cx + w / 2, cy + h / 2);
        if (refresh) {
            refresh(false, false);
        }
    }

    /**
     * Measures the labels' text at the auto size: the box (0..1 of the preview, at scale 1) that
     * holds the selected label's text.
     */
    private void measure() {
        int pw = parentWidth(), ph = parentHeight();
        float textSize = Math.min(pw, ph) * BASE_TEXT_RATIO;
        CaptionItem item = getCaptionItem();
        Layout layout = item.createLayout(textSize, pw * 4);
        float width = 0;
        for (int i = 0; i < layout.getLineCount(); i++) {
            width = Math.max(width, layout.getLineWidth(i));
        }
        float pad = textSize / 4 + (item.isOutline() ? item.getOutlineWidth() * 2 : 0);
        RectF rect = item.getShowRect();
        float boxW = (width + pad * 2) / Math.max(0.01f, rect.width());
        float boxH = (layout.getHeight() + pad * 2) / Math.max(0.01f, rect.height());
        mMeasuredWidth = boxW / pw;
        mMeasuredHeight = boxH / ph;
    }

    /**
     * Draws the caption again and shows it.
     *
     * @param onlyPosition only move the picture already drawn to the box's place, rotation and
     *                     time (it is drawn when there is none yet)
     * @param notify       also tell the registered receivers that the labels were measured
     */
    public void refresh(boolean onlyPosition, boolean notify) {
        if (onlyPosition && mLiteList != null && !mLiteList.isEmpty()) {
            fastRefreshRectF();
        } else {
            measure();
            if (mAutoSize && mItems.size() <= 1) {
                refreshSize(false);
            }
            render();
        }
        if (notify) {
            measureImmediately();
        }
    }

    /** Moves the pictures drawn to the box's place, rotation and time without drawing them again. */
    public void fastRefreshRectF() {
        if (mLiteList == null) {
            return;
        }
        if (isTextMask()) {
            render();
            return;
        }
        if (mMaskLite != null) {
            mMaskLite.setTimelineRange(mStartTimeline, mEndTimeline);
            if (mVirtualVideo != null && mPlayer != null) {
                mVirtualVideo.updateSubtitleObject(mPlayer, mMaskLite);
            }
        }
        for (CaptionLiteObject lite : mLiteList) {
            place(lite);
            if (mVirtualVideo != null && mPlayer != null) {
                mVirtualVideo.updateSubtitleObject(mPlayer, lite);
            }
        }
    }

    /** Hands a picture to the editor: shown in the preview, or kept for the export without one. */
    private void show(CaptionLiteObject lite) {
        if (mVirtualVideo == null) {
            return;
        }
        if (mPlayer != null) {
            mVirtualVideo.updateSubtitleObject(mPlayer, lite);
        } else {
            mVirtualVideo.addSubtitle(lite);
        }
    }

    private void hide(CaptionLiteObject lite) {
        if (mVirtualVideo != null) {
            if (mPlayer != null) {
                mVirtualVideo.deleteSubtitleObject(mPlayer, lite);
            } else {
                mVirtualVideo.deleteSubtitleObject(lite);
            }
        }
        if (lite.getPath() != null) {
            new File(lite.getPath()).delete();
        }
    }

    /** @return a picture of the bitmap, written to a file of the caption's own (the editor shows files) */
    private CaptionLiteObject createLite(Bitmap bitmap) {
        Context context = ContextProvider.getContext();
        File dir = new File(context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir")), "caption_ext");
        File file = new File(dir, mId + "_" + (++mPictureCount) + ".png");
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        if (dir.isDirectory() || dir.mkdirs()) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                bitmap.recycle();
                return new CaptionLiteObject(file.getAbsolutePath(), w, h);
            } catch (IOException e) {
                file.delete();
            }
        }
        CaptionLiteObject lite = new CaptionLiteObject(BitmapUtils.bitmap2Bytes(bitmap), w, h);
        bitmap.recycle();
        return lite;
    }

    private void place(CaptionLiteObject lite) {
        lite.setShowRectF(new RectF(mShowRectF));
        lite.setAngle(-Math.round(mRotateCaption));
        lite.setTimelineRange(mStartTimeline, mEndTimeline);
        if (!mKeyFrameList.isEmpty()) {
            lite.setAnimationList(mKeyFrameList);
        } else if (!mNormalAnimate.isEmpty()) {
            lite.setAnimationList(mNormalAnimate);
        }
    }

    /** Draws the labels into the box's picture (and the mask's) and hands them to the editor. */
    private void render() {
        removeListLiteObject();
        int pw = parentWidth(), ph = parentHeight();
        boolean mask = isTextMask();
        // A text mask is drawn over the whole picture (its shape cuts the media there); a caption
        // into its box's own picture.
        int w = Math.max(1, Math.round((mask ? 1 : mShowRectF.width()) * pw));
        int h = Math.max(1, Math.round((mask ? 1 : mShowRectF.height()) * ph));
        float down = Math.min(1f, MAX_WH / (float) Math.max(w, h));
        w = Math.max(1, Math.round(w * down));
        h = Math.max(1, Math.round(h * down));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        RectF frame = new RectF(0, 0, w, h);
        if (mask) {
            frame.set(mShowRectF.left * w, mShowRectF.top * h, mShowRectF.right * w, mShowRectF.bottom * h);
            canvas.rotate(mRotateCaption, frame.centerX(), frame.centerY());
        }
        float autoTextSize = Math.min(pw, ph) * BASE_TEXT_RATIO * mScale * down;
        for (CaptionItem item : mItems) {
            float textSize = mAutoSize && mItems.size() <= 1 ? autoTextSize : fitTextSize(item, frame);
            item.draw(canvas, frame, textSize);
        }
        CaptionLiteObject lite = createLite(bitmap);
        mLiteList = new ArrayList<>();
        mLiteList.add(lite);
        if (mask) {
            lite.setShowRectF(new RectF(0, 0, 1, 1));
            lite.setTimelineRange(mStartTimeline, mEndTimeline);
            return;
        }
        place(lite);
        if (mMaskAlpha > 0) {
            getMaskLiteObject(true);
        }
        if (mMaskLite != null) {
            show(mMaskLite);
        }
        show(lite);
    }

    /** @return whether the labels are a mask's shape (not shown as a caption) */
    private boolean isTextMask() {
        for (CaptionItem item : mItems) {
            if (item.isMask()) {
                return true;
            }
        }
        return false;
    }

    /** @return the largest text size (pixels) at which the label's text fits its box */
    private static float fitTextSize(CaptionItem item, RectF frame) {
        RectF rect = item.getShowRect();
        int boxW = Math.max(1, Math.round(rect.width() * frame.width()));
        float boxH = rect.height() * frame.height();
        if (TextUtils.isEmpty(item.getShowText())) {
            return Math.max(1f, boxH / 2);
        }
        float lo = 1f, hi = Math.max(2f, boxH);
        for (int i = 0; i < 12; i++) {
            float mid = (lo + hi) / 2;
            Layout layout = item.createLayout(mid, boxW);
            float widest = 0;
            for (int l = 0; l < layout.getLineCount(); l++) {
                widest = Math.max(widest, layout.getLineWidth(l));
            }
            if (layout.getHeight() <= boxH && widest <= boxW && !breaksWords(layout, item.getShowText())) {
                lo = mid;
            } else {
                hi = mid;
            }
        }
        return lo;
    }

    /** @return whether the layout had to break a word (a line ends inside one) */
    private static boolean breaksWords(Layout layout, String text) {
        for (int l = 0; l < layout.getLineCount() - 1; l++) {
            int end = layout.getLineEnd(l);
            if (end > 0 && end < text.length() && Character.isLetterOrDigit(text.charAt(end - 1))
                    && Character.isLetterOrDigit(text.charAt(end)) && text.charAt(end - 1) < 0x2E80) {
                return true;
            }
        }
        return false;
    }

    /** @param create whether to make the list when the caption has not been drawn yet */
    public ArrayList<CaptionLiteObject> getCaptionLiteList(boolean create) {
        if (mLiteList == null && create) {
            render();
        }
        return mLiteList;
    }

    /**
     * @param create whether to make the mask's picture when there is none yet (only while the
     *               mask is visible)
     * @return the mask's picture over the whole preview, or null
     */
    public CaptionLiteObject getMaskLiteObject(boolean create) {
        if (create && mMaskAlpha > 0) {
            Bitmap bitmap = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.argb(Math.round(mMaskAlpha * Color.alpha(mMaskColor)),
                    Color.red(mMaskColor), Color.green(mMaskColor), Color.blue(mMaskColor)));
            CaptionLiteObject mask = createLite(bitmap);
            mask.setShowRectF(new RectF(0, 0, 1, 1));
            mask.setTimelineRange(mStartTimeline, mEndTimeline);
            if (mMaskLite != null) {
                hide(mMaskLite);
            }
            mMaskLite = mask;
        }
        return mMaskLite;
    }

    /** @param create whether to make the (empty) list when there is none */
    public ArrayList<LabelObject> getLabelObjectList(boolean create) {
        if (mLabelList == null && create) {
            mLabelList = new ArrayList<>();
        }
        return mLabelList;
    }

    /** Takes the caption's pictures (and mask) off the editor. */
    public void removeListLiteObject() {
        if (mLiteList != null) {
            for (CaptionLiteObject lite : mLiteList) {
                hide(lite);
            }
            mLiteList = null;
        }
        if (mMaskLite != null) {
            hide(mMaskLite);
            mMaskLite = null;
        }
    }

    protected CaptionExtObject(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        mId = in.readString();
        mItems = in.createTypedArrayList(CaptionItem.CREATOR);
        for (CaptionItem item : mItems) {
            item.setOwner(this);
        }
        mIndex = in.readInt();
        mShowRectF = in.readParcelable(RectF.class.getClassLoader());
        mRotateCaption = in.readFloat();
        mScale = in.readFloat();
        mAutoSize = in.readByte() != 0;
        mStartTimeline = in.readFloat();
        mEndTimeline = in.readFloat();
        mKeyFrameList = in.createTypedArrayList(AnimationObject.CREATOR);
        mNormalAnimate = in.createTypedArrayList(AnimationObject.CREATOR);
        mMaskColor = in.readInt();
        mMaskAlpha = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeTypedList(mItems);
        dest.writeInt(mIndex);
        dest.writeParcelable(mShowRectF, flags);
        dest.writeFloat(mRotateCaption);
        dest.writeFloat(mScale);
        dest.writeByte((byte) (mAutoSize ? 1 : 0));
        dest.writeFloat(mStartTimeline);
        dest.writeFloat(mEndTimeline);
        dest.writeTypedList(mKeyFrameList);
        dest.writeTypedList(mNormalAnimate);
        dest.writeInt(mMaskColor);
        dest.writeFloat(mMaskAlpha);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaptionExtObject> CREATOR = new Creator<CaptionExtObject>() {
        @Override
        public CaptionExtObject createFromParcel(Parcel in) {
            return new CaptionExtObject(in);
        }

        @Override
        public CaptionExtObject[] newArray(int size) {
            return new CaptionExtObject[size];
        }
    };
}
