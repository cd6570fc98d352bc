package com.alvaza.models.caption;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import java.io.File;

/**
 * One text label of a {@link CaptionExtObject}: its text (or the hint shown while it is empty),
 * its style (font, colours, outline, shadow, label background, spacing, alignment) and its place
 * inside the caption, as 0..1 of the caption's box.
 */
public class CaptionItem implements Parcelable {

    public static final int ALIGN_START = 0;
    public static final int ALIGN_CENTER = 1;
    public static final int ALIGN_END = 2;

    /** Animation types of {@link #setAnimation}: the entering and the leaving one. */
    public static final int ANIM_IN = 1;
    public static final int ANIM_OUT = 2;

    private String mTextContent;
    private String mHintContent;
    private String mFontFile;
    private int mTextColor = Color.WHITE;
    private float mAlpha = 1.0f;
    private boolean mBold;
    private boolean mItalic;
    private boolean mUnderline;
    private boolean mOutline;
    private int mOutlineColor = Color.BLACK;
    private float mOutlineWidth = 2f;
    private boolean mShadow;
    private int mShadowColor = Color.BLACK;
    private float mShadowRadius;
    private float mShadowDistance;
    private float mShadowAngle;
    private float mShadowAlpha = 1.0f;
    private int mBackgroundColor = Color.TRANSPARENT;
    private int mAlignmentHor = ALIGN_CENTER;
    private int mAlignmentVer = ALIGN_CENTER;
    private float mLineSpacing;
    private float mWordKerning;
    private int mKtvColor = Color.TRANSPARENT;
    private boolean mMask;
    private RectF mShowRect = new RectF(0, 0, 1, 1);
    private float mAngle;
    private int mDuration;
    private int mAnimInId, mAnimOutId;
    private float mAnimInDuration, mAnimOutDuration, mCycleDuration;
    private boolean mKok;
    /** The caption that draws this label; it renders again on {@link #refreshEffect()}. */
    private transient CaptionExtObject mOwner;

    public CaptionItem() {
    }

    public CaptionItem(CaptionItem other) {
        Parcel parcel = Parcel.obtain();
        other.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        readFromParcel(parcel);
        parcel.recycle();
    }

    public CaptionItem copy() {
        return new CaptionItem(this);
    }

    void setOwner(CaptionExtObject owner) {
        mOwner = owner;
    }

    /**
     * Draws the label again with its current style.
     */
    public void refreshEffect() {
        if (mOwner != null) {
            mOwner.refresh(false, false);
        }
    }

    public String getTextContent() {
        return mTextContent;
    }

    public void setTextContent(String text) {
        mTextContent = text;
    }

    public String getHintContent() {
        return mHintContent;
    }

    public void setHintContent(String hint) {
        mHintContent = hint;
    }

    /** @return the text drawn: the content, or the hint while the content is empty */
    public String getShowText() {
        return TextUtils.isEmpty(mTextContent) ? (mHintContent == null ? "" : mHintContent) : mTextContent;
    }

    public String getFontFile() {
        return mFontFile;
    }

    /** @param fontFile a font file, or null for the system font */
    public void setFontFile(String fontFile) {
        mFontFile = fontFile;
    }

    public int getTextColor() {
        return mTextColor;
    }

    public void setTextColor(int color) {
        mTextColor = color;
    }

    public float getAlpha() {
        return mAlpha;
    }

    /** @param alpha 0 (clear) to 1 (opaque) */
    public void setAlpha(float alpha) {
        mAlpha = Math.max(0f, Math.min(1f, alpha));
    }

    public boolean isBold() {
        return mBold;
    }

    public void setBold(boolean bold) {
        mBold = bold;
    }

    public boolean isItalic() {
        return mItalic;
    }

    public void setItalic(boolean italic) {
        mItalic = italic;
    }

    public boolean isUnderline() {
        return mUnderline;
    }

    public void setUnderline(boolean underline) {
        mUnderline = underline;
    }

    public boolean isOutline() {
        return mOutline;
    }

    public void setOutline(boolean outline) {
        mOutline = outline;
    }

    public int getOutlineColor() {
        return mOutlineColor;
    }

    public void setOutlineColor(int color) {
        mOutlineColor = color;
    }

    public float getOutlineWidth() {
        return mOutlineWidth;
    }

    public void setOutlineWidth(float width) {
        mOutlineWidth = width;
    }

    public boolean isShadow() {
        return mShadow;
    }

    public void setShadow(boolean shadow) {
        mShadow = shadow;
    }

    /**
     * Turns the shadow on.
     *
     * @param distance how far the shadow falls from the text, in pixels
     * @param angle    the direction it falls in, in degrees (0 to the right, 90 down)
     */
    public void setShadow(int color, float radius, float distance, float angle) {
        mShadow = true;
        mShadowColor = color;
        mShadowRadius = radius;
        mShadowDistance = distance;
        mShadowAngle = angle;
    }

    public int getShadowColor() {
        return mShadowColor;
    }

    public float getShadowRadius() {
        return mShadowRadius;
    }

    public float getShadowDistance() {
        return mShadowDistance;
    }

    public float getShadowAngle() {
        return mShadowAngle;
    }

    public float getShadowAlpha() {
        return mShadowAlpha;
    }

    public void setShadowAlpha(float alpha) {
        mShadowAlpha = Math.max(0f, Math.min(1f, alpha));
    }

    public int getBackgroundColor() {
        return mBackgroundColor;
    }

    /** @param color the label's background, drawn behind its text; transparent for none */
    public void setBackgroundColor(int color) {
        mBackgroundColor = color;
    }

    /**
     * @param hor {@link #ALIGN_START}, {@link #ALIGN_CENTER} or {@link #ALIGN_END} across
     * @param ver the same down the label's box
     */
    public void setAlignment(int hor, int ver) {
        mAlignmentHor = hor;
        mAlignmentVer = ver;
    }

    public int getAlignmentHor() {
        return mAlignmentHor;
    }

    public int getAlignmentVer() {
        return mAlignmentVer;
    }

    public float getLineSpacing() {
        return mLineSpacing;
    }

    /** @param spacing extra space between lines, as a fraction of the text size */
    public void setLineSpacing(float spacing) {
        mLineSpacing = spacing;
    }

    public float getWordKerning() {
        return mWordKerning;
    }

    /** @param kerning extra space between letters, in ems */
    public void setWordKerning(float kerning) {
        mWordKerning = kerning;
    }

    public int getKtvColor() {
        return mKtvColor;
    }

    /** @param color the colour a karaoke animation fills the text with */
    public void setKtvColor(int color) {
        mKtvColor = color;
    }

    public boolean isMask() {
        return mMask;
    }

    /** @param mask whether the label is drawn into a mask (its shape cuts the media) */
    public void setMask(boolean mask) {
        mMask = mask;
    }

    public RectF getShowRect() {
        return mShowRect;
    }

    /** @param rect the label's box as 0..1 of the caption's box */
    public void setShowRect(RectF rect) {
        mShowRect = rect == null ? new RectF(0, 0, 1, 1) : new RectF(rect);
    }

    public float getAngle() {
        return mAngle;
    }

    public void setAngle(float angle) {
        mAngle = angle;
    }

    public int getDuration() {
        return mDuration;
    }

    /** @param duration how long the label shows, in ms; 0 for the caption's whole time */
    public void setDuration(int duration) {
        mDuration = duration;
    }

    /**
     * @param type          {@link #ANIM_IN} or {@link #ANIM_OUT}
     * @param animId        the animation, 0 for none
     * @param duration      its length in seconds
     * @param cycleDuration the length of one karaoke pass in seconds
     * @param kok           whether it is a karaoke animation (filled with {@link #getKtvColor()})
     */
    public void setAnimation(int type, int animId, float duration, float cycleDuration, boolean kok) {
        if (type == ANIM_OUT) {
            mAnimOutId = animId;
            mAnimOutDuration = animId == 0 ? 0 : duration;
        } else {
            mAnimInId = animId;
            mAnimInDuration = animId == 0 ? 0 : duration;
        }
        mCycleDuration = cycleDuration;
        mKok = kok;
    }

    public int getAnimationId(int type) {
        return type == ANIM_OUT ? mAnimOutId : mAnimInId;
    }

    public float getAnimationDuration(int type) {
        return type == ANIM_OUT ? mAnimOutDuration : mAnimInDuration;
    }

    public float getCycleDuration() {
        return mCycleDuration;
    }

    public boolean isKok() {
        return mKok;
    }

    /** @return the paint the label's text is drawn with, at the given size */
    TextPaint createPaint(float textSize) {
        TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        Typeface typeface = null;
        if (!TextUtils.isEmpty(mFontFile) && new File(mFontFile).isFile()) {
            try {
                typeface = Typeface.createFromFile(mFontFile);
            } catch (RuntimeException e) {
                typeface = null;
            }
        }
        int style = (mBold ? Typeface.BOLD : 0) | (mItalic ? Typeface.ITALIC : 0);
        paint.setTypeface(Typeface.create(typeface == null ? Typeface.DEFAULT : typeface, style));
        paint.setFakeBoldText(mBold);
        paint.setTextSkewX(mItalic ? -0.25f : 0f);
        paint.setUnderlineText(mUnderline);
        paint.setTextSize(textSize);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            paint.setLetterSpacing(mWordKerning);
        }
        return paint;
    }

    /** @return the text laid out in the given width with the label's style */
    StaticLayout createLayout(float textSize, int width) {
        TextPaint paint = createPaint(textSize);
        Layout.Alignment align = mAlignmentHor == ALIGN_START ? Layout.Alignment.ALIGN_NORMAL
                : mAlignmentHor == ALIGN_END ? Layout.Alignment.ALIGN_OPPOSITE : Layout.Alignment.ALIGN_CENTER;
        String text = getShowText();
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return new StaticLayout(text, 0, text.length(), paint, Math.max(1, width), align,
                    1f, mLineSpacing * textSize, true);
        }
        return StaticLayout.Builder.obtain(text, 0, text.length(), paint, Math.max(1, width))
                .setAlignment(align)
                .setLineSpacing(mLineSpacing * textSize, 1f)
                .setIncludePad(true)
                .build();
    }

    /**
     * Draws the label into its box inside the caption's frame: background, shadow, outline and
     * text, at the given text size (pixels).
     */
    void draw(Canvas canvas, RectF frame, float textSize) {
        RectF box = new RectF(frame.left + mShowRect.left * frame.width(), frame.top + mShowRect.top * frame.height(),
                frame.left + mShowRect.right * frame.width(), frame.top + mShowRect.bottom * frame.height());
        int alpha = Math.round(mAlpha * 255);
        canvas.save();
        canvas.rotate(mAngle, box.centerX(), box.centerY());
        if (Color.alpha(mBackgroundColor) != 0) {
            Paint bg = new Paint(Paint.ANTI_ALIAS_FLAG);
            bg.setColor(mBackgroundColor);
            bg.setAlpha(Color.alpha(mBackgroundColor) * alpha / 255);
            canvas.drawRect(box, bg);
        }
        StaticLayout layout = createLayout(textSize, (int) box.width());
        float top = box.top;
        if (mAlignmentVer == ALIGN_CENTER) {
            top += (box.height() - layout.getHeight()) / 2f;
        } else if (mAlignmentVer == ALIGN_END) {
            top += box.height() - layout.getHeight();
        }
        canvas.translate(box.left, top);
        TextPaint paint = layout.getPaint();
        if (mShadow && mShadowAlpha > 0) {
            double rad = Math.toRadians(mShadowAngle);
            int shadow = Color.argb(Math.round(Color.alpha(mShadowColor) * mShadowAlpha * mAlpha),
                    Color.red(mShadowColor), Color.green(mShadowColor), Color.blue(mShadowColor));
            paint.setShadowLayer(Math.max(0.1f, mShadowRadius), (float) (mShadowDistance * Math.cos(rad)),
                    (float) (mShadowDistance * Math.sin(rad)), shadow);
        }
        if (mOutline && mOutlineWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeJoin(Paint.Join.ROUND);
            paint.setStrokeWidth(mOutlineWidth * 2);
            paint.setColor(mOutlineColor);
            paint.setAlpha(Color.alpha(mOutlineColor) * alpha / 255);
            layout.draw(canvas);
            paint.clearShadowLayer();
            paint.setStyle(Paint.Style.FILL);
        }
        paint.setColor(mTextColor);
        paint.setAlpha(Color.alpha(mTextColor) * alpha / 255);
        layout.draw(canvas);
        canvas.restore();
    }

    protected CaptionItem(Parcel in) {
        readFromParcel(in);
    }

    private void readFromParcel(Parcel in) {
        mTextContent = in.readString();
        mHintContent = in.readString();
        mFontFile = in.readString();
        mTextColor = in.readInt();
        mAlpha = in.readFloat();
        mBold = in.readByte() != 0;
        mItalic = in.readByte() != 0;
        mUnderline = in.readByte() != 0;
        mOutline = in.readByte() != 0;
        mOutlineColor = in.readInt();
        mOutlineWidth = in.readFloat();
        mShadow = in.readByte() != 0;
        mShadowColor = in.readInt();
        mShadowRadius = in.readFloat();
        mShadowDistance = in.readFloat();
        mShadowAngle = in.readFloat();
        mShadowAlpha = in.readFloat();
        mBackgroundColor = in.readInt();
        mAlignmentHor = in.readInt();
        mAlignmentVer = in.readInt();
        mLineSpacing = in.readFloat();
        mWordKerning = in.readFloat();
        mKtvColor = in.readInt();
        mMask = in.readByte() != 0;
        mShowRect = in.readParcelable(RectF.class.getClassLoader());
        mAngle = in.readFloat();
        mDuration = in.readInt();
        mAnimInId = in.readInt();
        mAnimOutId = in.readInt();
        mAnimInDuration = in.readFloat();
        mAnimOutDuration = in.readFloat();
        mCycleDuration = in.readFloat();
        mKok = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mTextContent);
        dest.writeString(mHintContent);
        dest.writeString(mFontFile);
        dest.writeInt(mTextColor);
        dest.writeFloat(mAlpha);
        dest.writeByte((byte) (mBold ? 1 : 0));
        dest.writeByte((byte) (mItalic ? 1 : 0));
        dest.writeByte((byte) (mUnderline ? 1 : 0));
        dest.writeByte((byte) (mOutline ? 1 : 0));
        dest.writeInt(mOutlineColor);
        dest.writeFloat(mOutlineWidth);
        dest.writeByte((byte) (mShadow ? 1 : 0));
        dest.writeInt(mShadowColor);
        dest.writeFloat(mShadowRadius);
        dest.writeFloat(mShadowDistance);
        dest.writeFloat(mShadowAngle);
        dest.writeFloat(mShadowAlpha);
        dest.writeInt(mBackgroundColor);
        dest.writeInt(mAlignmentHor);
        dest.writeInt(mAlignmentVer);
        dest.writeFloat(mLineSpacing);
        dest.writeFloat(mWordKerning);
        dest.writeInt(mKtvColor);
        dest.writeByte((byte) (mMask ? 1 : 0));
        dest.writeParcelable(mShowRect, flags);
        dest.writeFloat(mAngle);
        dest.writeInt(mDuration);
        dest.writeInt(mAnimInId);
        dest.writeInt(mAnimOutId);
        dest.writeFloat(mAnimInDuration);
        dest.writeFloat(mAnimOutDuration);
        dest.writeFloat(mCycleDuration);
        dest.writeByte((byte) (mKok ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CaptionItem> CREATOR = new Creator<CaptionItem>() {
        @Override
        public CaptionItem createFromParcel(Parcel in) {
            return new CaptionItem(in);
        }

        @Override
        public CaptionItem[] newArray(int size) {
            return new CaptionItem[size];
        }
    };
}
