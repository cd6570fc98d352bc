package com.alvaza.doodle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.Pip;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.utils.render.ContextProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * A painting over the video: brush strokes (colour, size, opacity, hardness, a free line or a
 * shape, or an eraser) drawn with the finger on the preview, with undo and redo, shown for a time
 * on the timeline as one picture ({@link #getPicture()}) that {@code VirtualVideo.updateDoodle}
 * puts on the video.
 */
public class Doodle implements Parcelable, Pip {

    /** Shape modes of {@link #initDoodle}: a free line, or a shape from the first to the last point. */
    public static final int SHAPE_FREE = -1;
    public static final int SHAPE_LINE = 0;
    public static final int SHAPE_TRIANGLE = 1;
    public static final int SHAPE_RECT = 2;
    public static final int SHAPE_OVAL = 3;
    public static final int SHAPE_HEXAGON = 4;

    private static final int MAX_WH = 1440;

    private String mId;
    private int mPreviewWidth = 720, mPreviewHeight = 1280;
    private float mTimelineStart, mTimelineEnd;
    private ArrayList<Stroke> mStrokes = new ArrayList<>();
    private ArrayList<Stroke> mUndone = new ArrayList<>();
    private ArrayList<AnimationObject> mKeyFrameList = new ArrayList<>();
    private boolean mEraser;

    private transient Stroke mBrush;
    private transient Stroke mCurrent;
    private transient int mPointerId;
    private transient CaptionLiteObject mPicture;
    private transient boolean mChanged = true;

    public Doodle() {
        mId = UUID.randomUUID().toString();
    }

    public String getId() {
        return mId;
    }

    /** @param width the preview's size in pixels, which the points given are measured on */
    public void setPreviewSize(int width, int height) {
        if (width > 0 && height > 0) {
            mPreviewWidth = width;
            mPreviewHeight = height;
            mChanged = true;
        }
    }

    /** @param start seconds on the timeline */
    public void setTimeline(float start, float end) {
        mTimelineStart = start;
        mTimelineEnd = end;
        if (mPicture != null) {
            mPicture.setTimelineRange(start, end);
        }
    }

    public float getTimelineStart() {
        return mTimelineStart;
    }

    public float getTimelineEnd() {
        return mTimelineEnd;
    }

    public ArrayList<AnimationObject> getKeyFrameList() {
        return mKeyFrameList;
    }

    /** @param list key frames of the picture, each at a time from the doodle's start */
    public void setKeyFrameList(List<AnimationObject> list) {
        mKeyFrameList = list == null ? new ArrayList<AnimationObject>() : new ArrayList<>(list);
        if (mPicture != null) {
            mPicture.setAnimationList(mKeyFrameList);
        }
    }

    /** @param eraser whether the next strokes rub out what is painted */
    public void setEraser(boolean eraser) {
        mEraser = eraser;
    }

    public boolean isEraser() {
        return mEraser;
    }

    /**
     * The brush of the next stroke.
     *
     * @param color    its colour
     * @param size     its width, in the units {@link #startPoint} gives the pixel size of
     * @param alpha    its opacity, 0..1
     * @param hardness how sharp its edge is, 0 (soft) to 1 (hard)
     * @param shape    {@link #SHAPE_FREE} or a shape
     */
    public void initDoodle(int color, float size, float alpha, float hardness, int shape) {
        mBrush = new Stroke();
        mBrush.color = color;
        mBrush.size = size;
        mBrush.alpha = alpha;
        mBrush.hardness = hardness;
        mBrush.shape = shape;
    }

    /**
     * Starts a stroke at a point of the preview (pixels).
     *
     * @param squarePixel the pixels of one brush size unit
     * @param pointerId   the finger; a point of another finger starts again
     */
    public void startPoint(float x, float y, float squarePixel, int pointerId) {
        if (mBrush == null) {
            initDoodle(Color.RED, 10, 1f, 1f, SHAPE_FREE);
        }
        mCurrent = mBrush.copyBrush();
        mCurrent.eraser = mEraser;
        mCurrent.width = Math.max(1f, mCurrent.size * squarePixel) / mPreviewWidth;
        mCurrent.points.add(x / mPreviewWidth);
        mCurrent.points.add(y / mPreviewHeight);
        mPointerId = pointerId;
    }

    /** Carries the stroke on to a point (pixels). */
    public void painting(float x, float y, float squarePixel, int pointerId) {
        if (mCurrent == null || pointerId != mPointerId) {
            startPoint(x, y, squarePixel, pointerId);
            return;
        }
        mCurrent.points.add(x / mPreviewWidth);
        mCurrent.points.add(y / mPreviewHeight);
    }

    /** Ends the stroke: it joins the painting, and what was undone can no longer be redone. */
    public void endPoint() {
        if (mCurrent != null) {
            mStrokes.add(mCurrent);
            mUndone.clear();
            mCurrent = null;
            mChanged = true;
        }
    }

    /** @return whether there is a stroke to undo */
    public boolean isRevoke() {
        return !mStrokes.isEmpty();
    }

    /** @return whether there is an undone stroke to redo */
    public boolean isReduction() {
        return !mUndone.isEmpty();
    }

    /** Undoes the last stroke. */
    public void revoke() {
        if (!mStrokes.isEmpty()) {
            mUndone.add(mStrokes.remove(mStrokes.size() - 1));
            mChanged = true;
        }
    }

    /** Redoes the last undone stroke. */
    public void reduction() {
        if (!mUndone.isEmpty()) {
            mStrokes.add(mUndone.remove(mUndone.size() - 1));
            mChanged = true;
        }
    }

    public boolean isEmpty() {
        return mStrokes.isEmpty();
    }

    /** Draws the strokes (and the one being drawn) over a canvas of the given size. */
    public void draw(Canvas canvas, int width, int height) {
        for (Stroke stroke : mStrokes) {
            stroke.draw(canvas, width, height);
        }
        if (mCurrent != null) {
            mCurrent.draw(canvas, width, height);
        }
    }

    /**
     * @return the painting as a picture over the whole preview for the doodle's time, drawn again
     * when the strokes changed since the last one
     */
    public CaptionLiteObject getPicture() {
        if (mPicture != null && !mChanged) {
            return mPicture;
        }
        float down = Math.min(1f, MAX_WH / (float) Math.max(mPreviewWidth, mPreviewHeight));
        int w = Math.max(1, Math.round(mPreviewWidth * down)), h = Math.max(1, Math.round(mPreviewHeight * down));
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.saveLayer(0, 0, w, h, null);
        draw(canvas, w, h);
        canvas.restore();
        Context context = ContextProvider.getContext();
        File dir = new File(context != null ? context.getCacheDir() : new File(System.getProperty("java.io.tmpdir")), "doodle");
        File file = new File(dir, mId + "_" + System.nanoTime() + ".png");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("no folder " + dir);
            }
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        } catch (IOException e) {
            bitmap.recycle();
            return mPicture;
        }
        bitmap.recycle();
        if (mPicture != null && mPicture.getPath() != null) {
            new File(mPicture.getPath()).delete();
        }
        mPicture = new CaptionLiteObject(file.getAbsolutePath(), w, h);
        mPicture.setShowRectF(new RectF(0, 0, 1, 1));
        mPicture.setTimelineRange(mTimelineStart, mTimelineEnd);
        if (!mKeyFrameList.isEmpty()) {
            mPicture.setAnimationList(mKeyFrameList);
        }
        mChanged = false;
        return mPicture;
    }

    /** @return the picture last handed out, or null */
    public CaptionLiteObject getShownPicture() {
        return mPicture;
    }

    /**
     * @return the picture the video shows the painting with, or null
     */
    @Override
    public Object getBindObject() {
        return mPicture;
    }

    @Override
    public VisualM getInsertAtImp() {
        return mPicture == null ? null : mPicture.getInsertAtImp();
    }

    /** Deletes the picture's file (the strokes stay). */
    public void recycle() {
        if (mPicture != null && mPicture.getPath() != null) {
            new File(mPicture.getPath()).delete();
        }
        mPicture = null;
        mChanged = true;
    }

    /** One stroke: its brush and its points (x, y pairs, 0..1 of the preview). */
    static class Stroke implements Parcelable {
        int color;
        float size, alpha, hardness, width;
        int shape;
        boolean eraser;
        ArrayList<Float> points = new ArrayList<>();

        Stroke() {
        }

        Stroke copyBrush() {
            Stroke stroke = new Stroke();
            stroke.color = color;
            stroke.size = size;
            stroke.alpha = alpha;
            stroke.hardness = hardness;
            stroke.shape = shape;
            return stroke;
        }

        void draw(Canvas canvas, int w, int h) {
            if (points.size() < 2) {
                return;
            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            float strokeWidth = width * w;
            paint.setStrokeWidth(strokeWidth);
            if (eraser) {
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
            } else {
                paint.setColor(color);
                paint.setAlpha(Math.round(Math.max(0f, Math.min(1f, alpha)) * Color.alpha(color)));
            }
            if (hardness < 1f) {
                paint.setMaskFilter(new BlurMaskFilter(Math.max(0.5f, strokeWidth / 2 * (1f - hardness)), BlurMaskFilter.Blur.NORMAL));
            }
            float x0 = points.get(0) * w, y0 = points.get(1) * h;
            float x1 = points.get(points.size() - 2) * w, y1 = points.get(points.size() - 1) * h;
            Path path = new Path();
            if (eraser || shape == SHAPE_FREE || points.size() == 2) {
                path.moveTo(x0, y0);
                if (points.size() == 2) {
                    path.lineTo(x0 + 0.1f, y0);
                }
                for (int i = 2; i + 1 < points.size(); i += 2) {
                    path.lineTo(points.get(i) * w, points.get(i + 1) * h);
                }
            } else if (shape == SHAPE_RECT) {
                path.addRect(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1), Path.Direction.CW);
            } else if (shape == SHAPE_OVAL) {
                path.addOval(new RectF(Math.min(x0, x1), Math.min(y0, y1), Math.max(x0, x1), Math.max(y0, y1)), Path.Direction.CW);
            } else if (shape == SHAPE_TRIANGLE || shape == SHAPE_HEXAGON) {
                float l = Math.min(x0, x1), t = Math.min(y0, y1), r = Math.max(x0, x1), b = Math.max(y0, y1);
                float[] corners = shape == SHAPE_TRIANGLE ? new float[]{0.5f, 0, 1, 1, 0, 1}
                        : new float[]{0, 0.5f, 0.25f, 0, 0.75f, 0, 1, 0.5f, 0.75f, 1, 0.25f, 1};
                path.moveTo(l + corners[0] * (r - l), t + corners[1] * (b - t));
                for (int i = 2; i < corners.length; i += 2) {
                    path.lineTo(l + corners[i] * (r - l), t + corners[i + 1] * (b - t));
                }
                path.close();
            } else {
                path.moveTo(x0, y0);
                path.lineTo(x1, y1);
            }
            canvas.drawPath(path, paint);
        }

        Stroke(Parcel in) {
            color = in.readInt();
            size = in.readFloat();
            alpha = in.readFloat();
            hardness = in.readFloat();
            width = in.readFloat();
            shape = in.readInt();
            eraser = in.readByte() != 0;
            float[] array = in.createFloatArray();
            for (float f : array) {
                points.add(f);
            }
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(color);
            dest.writeFloat(size);
            dest.writeFloat(alpha);
            dest.writeFloat(hardness);
            dest.writeFloat(width);
            dest.writeInt(shape);
            dest.writeByte((byte) (eraser ? 1 : 0));
            float[] array = new float[points.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = points.get(i);
            }
            dest.writeFloatArray(array);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        static final Creator<Stroke> CREATOR = new Creator<Stroke>() {
            @Override
            public Stroke createFromParcel(Parcel in) {
                return new Stroke(in);
            }

            @Override
            public Stroke[] newArray(int size) {
                return new Stroke[size];
            }
        };
    }

    /** A copy of the painting and its time (its own id; the picture is drawn again). */
    public Doodle(Doodle other) {
        Parcel parcel = Parcel.obtain();
        other.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        readFromParcel(parcel);
        parcel.recycle();
        mId = UUID.randomUUID().toString();
    }

    protected Doodle(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        mId = in.readString();
        mPreviewWidth = in.readInt();
        mPreviewHeight = in.readInt();
        mTimelineStart = in.readFloat();
        mTimelineEnd = in.readFloat();
        mStrokes = in.createTypedArrayList(Stroke.CREATOR);
        mUndone = in.createTypedArrayList(Stroke.CREATOR);
        mKeyFrameList = in.createTypedArrayList(AnimationObject.CREATOR);
        mEraser = in.readByte() != 0;
        mChanged = true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mId);
        dest.writeInt(mPreviewWidth);
        dest.writeInt(mPreviewHeight);
        dest.writeFloat(mTimelineStart);
        dest.writeFloat(mTimelineEnd);
        dest.writeTypedList(mStrokes);
        dest.writeTypedList(mUndone);
        dest.writeTypedList(mKeyFrameList);
        dest.writeByte((byte) (mEraser ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Doodle> CREATOR = new Creator<Doodle>() {
        @Override
        public Doodle createFromParcel(Parcel in) {
            return new Doodle(in);
        }

        @Override
        public Doodle[] newArray(int size) {
            return new Doodle[size];
        }
    };
}
