/*
 * Setters store one style value and invalidate. Centre, scale and frame changes go through
 * relayout, which lays the view out again in parent pixels. onDraw and drawToBitmap both call
 * paint, which draws the fill colour, the flower plate and the background bitmap, then lays the
 * text out in a StaticLayout and scales it into the text rect, with an outline pass under the
 * fill. relayout reads showRect, which updateFrameParams sets, so the constructor calls
 * updateFrameParams last.
 */
package com.alvaza.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.View;

import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.caption.FrameInfo;
import com.alvaza.models.caption.TimeArray;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The caption being edited, drawn over the preview (CaptionObject.editCaptionMode adds it to the
 * player's word layout), and the painter that renders a caption into a picture
 * (CaptionObject.draw2PNG): the background frame, then the text in the text rect of the box.
 * The box is the show rect scaled by disf, centred on the centre point in parent pixels; the view
 * lays itself out there, and rotation turns it about its centre.
 */
public class CaptionDrawView extends View {

    /**
     * What drawToBitmap paints: everything, only the text, or (NORMAL) what the view shows.
     */
    public enum SaveState {
        STATE_NORMAL,
        /**
         * drawToBitmap paints this state like STATE_NORMAL; only STATE_SAVE_TEXT leaves the
         * background out.
         */
        STATE_SAVE,
        STATE_SAVE_TEXT
    }

    /**
     * Used for the default show rect when none is given.
     */
    private final Point parentSize;
    /**
     * Centre of the box in parent pixels; setCenterUpdate and offsetCenter change it in place.
     */
    private final Point center;
    /**
     * Reset and rebuilt by setUpTextPaint on every paint.
     */
    private final TextPaint textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Shared by the colour fill and the flower plate; its shader and style are set again before
     * each use.
     */
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence text;
    private int textColor;
    /**
     * Applied after the colour, so it replaces the colour's own alpha.
     */
    private int textColorAlpha;
    private int strokeColor;
    private int strokeAlpha;
    /**
     * Outline width before disf scaling; 0 turns the outline off. The plate border and the blur
     * radius use at least 1 of it.
     */
    private float strokeWidth;
    /**
     * Text size before scaling; the paint gets fontSize * disf.
     */
    private int fontSize;
    private String fontPath;
    private boolean bold;
    private boolean italic;
    private boolean shadow;
    private int shadowColor;
    private float shadowWidth;
    /**
     * Color.TRANSPARENT skips the colour fill.
     */
    private int bgColor;
    private String bgPath;
    private Layout.Alignment alignment;
    private boolean autoWrap;
    private int type;
    /**
     * Fractions of the box (0 to 1); the default is the whole box.
     */
    private RectF textRectF = new RectF(0, 0, 1, 1);
    private List<FrameInfo> frames = new ArrayList<>();
    private List<TimeArray> timeArrays = new ArrayList<>();
    private boolean stretch;
    private boolean onlyOne;
    private PointF centerFraction;
    private RectF ninePitchF;
    private Rect showRect;
    /**
     * Multiplies disf in relayout, but only when it is positive.
     */
    private float styleDisf;
    /**
     * Scales the box, the text size and the outline width.
     */
    private float disf = 1f;
    /**
     * Degrees; kept so getListPoint can rotate the corners the same way setRotation turns the
     * view.
     */
    private float rotate;
    private SaveState saveState = SaveState.STATE_NORMAL;
    private Bitmap background;
    /**
     * Path of the last bitmap requested, so asking for the same file again does not decode it
     * again.
     */
    private String backgroundFile;
    // Flower (decorated) text
    private boolean flower;
    private int[] flowerColors;
    /**
     * Used only when it has as many entries as flowerColors; otherwise the gradient spaces the
     * colours evenly.
     */
    private float[] flowerPositions;
    /**
     * When set and not recycled, it fills the letters in place of the gradient.
     */
    private Bitmap flowerBitmap;
    /**
     * Used only when there is neither a bitmap nor a gradient of two or more colours.
     */
    private int flowerCenterColor;
    private int flowerOutermostColor;
    private boolean flowerBlur;
    private boolean flowerBackground;
    private int flowerBgColor;
    private int flowerBgStrokeColor;

    public CaptionDrawView(Context context, int id, String text, int textColor, String fontPath, float styleDisf,
                           Point parentSize, Point center, int fontSize, int strokeColor, String bgPath, int type,
                           RectF textRectF, boolean stretch, boolean onlyOne, List<FrameInfo> frames,
                           List<TimeArray> timeArrays, CaptionObject.CaptionType captionType, PointF centerFraction,
                           RectF ninePitchF, Layout.Alignment alignment, Rect showRect, int textColorAlpha, int strokeAlpha,
                           float strokeWidth, boolean bold, boolean italic, boolean shadow, int shadowColor,
                           float shadowWidth, int bgColor, boolean autoWrap, int frameIndex) {
        super(context);
        setId(id);
        this.text = text;
        this.textColor = textColor;
        this.fontPath = fontPath;
        // Copies of the caller's Points, so later changes to those Points do not move the view.
        this.parentSize = new Point(parentSize);
        this.center = new Point(center);
        this.fontSize = fontSize;
        this.strokeColor = strokeColor;
        this.bgPath = bgPath;
        this.alignment = alignment;
        this.textColorAlpha = textColorAlpha;
        this.strokeAlpha = strokeAlpha;
        this.strokeWidth = strokeWidth;
        this.bold = bold;
        this.italic = italic;
        this.shadow = shadow;
        this.shadowColor = shadowColor;
        this.shadowWidth = shadowWidth;
        this.bgColor = bgColor;
        // Runs after every field above is set, because it loads the background from bgPath and
        // calls relayout.
        updateFrameParams(type, textRectF, frames, timeArrays, stretch, onlyOne, centerFraction, ninePitchF, showRect,
                styleDisf, autoWrap, frameIndex);
    }

    /**
     * Frames, text rect and box of the caption's style; frameIndex picks the background frame.
     */
    public void updateFrameParams(int type, RectF textRectF, List<FrameInfo> frames, List<TimeArray> timeArrays,
                                  boolean stretch, boolean onlyOne, PointF centerFraction, RectF ninePitchF,
                                  Rect showRect, float styleDisf, boolean autoWrap, int frameIndex) {
        this.type = type;
        // A null rect keeps the previous text rect.
        if (textRectF != null) {
            this.textRectF = new RectF(textRectF);
        }
        // Copies of the lists; null becomes an empty list.
        this.frames = frames != null ? new ArrayList<>(frames) : new ArrayList<FrameInfo>();
        this.timeArrays = timeArrays != null ? new ArrayList<>(timeArrays) : new ArrayList<TimeArray>();
        this.stretch = stretch;
        this.onlyOne = onlyOne;
        this.centerFraction = centerFraction;
        this.ninePitchF = ninePitchF;
        // Default box is a third of the parent's width and a sixth of its height, for example
        // 360×320 in a 1080×1920 parent.
        this.showRect = showRect != null ? new Rect(showRect) : new Rect(0, 0, parentSize.x / 3, parentSize.y / 6);
        this.styleDisf = styleDisf;
        this.autoWrap = autoWrap;
        String file = null;
        if (this.frames.size() > 0) {
            // frameIndex is clamped into the list. With 3 frames, 5 picks frame 2 and -1 picks
            // frame 0.
            file = this.frames.get(Math.max(0, Math.min(frameIndex, this.frames.size() - 1))).path;
        } else if (!TextUtils.isEmpty(bgPath)) {
            // bgPath is used only when the style has no frames.
            file = bgPath;
        }
        // relayout invalidates afterwards, so a newly loaded bitmap gets drawn.
        loadBackground(file);
        relayout();
    }

    private void loadBackground(String file) {
        // TextUtils.equals also treats two nulls as equal, so a caption with no background skips
        // this too.
        if (TextUtils.equals(file, backgroundFile)) {
            return;
        }
        // The old bitmap is recycled before being replaced.
        recycleBackground();
        // The path is recorded even when the file is missing or cannot be decoded.
        backgroundFile = file;
        if (file != null && new File(file).exists()) {
            // decodeFile returns null for an unreadable picture; paint then draws no bitmap.
            background = BitmapFactory.decodeFile(file);
        }
    }

    private void recycleBackground() {
        if (background != null && !background.isRecycled()) {
            background.recycle();
        }
        background = null;
    }

    public void setSaveState(SaveState state) {
        saveState = state;
    }

    public void setInputText(CharSequence text) {
        this.text = text;
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    public void setInputTextColor(int color) {
        textColor = color;
        invalidate();
    }

    public void setInputTextColorAlpha(int alpha) {
        textColorAlpha = alpha;
        invalidate();
    }

    public void setInputTextStrokeAlpha(int alpha) {
        strokeAlpha = alpha;
        invalidate();
    }

    public void setInputTextStrokeWidth(float width) {
        strokeWidth = width;
        invalidate();
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setShadow(boolean shadow) {
        this.shadow = shadow;
        invalidate();
    }

    public void setShadowColor(int color) {
        shadowColor = color;
        invalidate();
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public void setShadowWidth(float width) {
        shadowWidth = width;
        invalidate();
    }

    public void setBGColor(int color) {
        bgColor = color;
        invalidate();
    }

    public void setBold(boolean bold) {
        this.bold = bold;
        invalidate();
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
        invalidate();
    }

    public void setTTFLocal(String path) {
        fontPath = path;
        invalidate();
    }

    public String getTTFlocal() {
        return fontPath;
    }

    public void setTextAlginTypeInvalidate(Layout.Alignment alignment) {
        this.alignment = alignment;
        invalidate();
    }

    public void setRotateInvalidate(float degrees) {
        rotate = degrees;
        // The view turns about its pivot, which by default is its own centre.
        setRotation(degrees);
        invalidate();
    }

    public void setCenterUpdate(Point center) {
        this.center.set(center.x, center.y);
        relayout();
    }

    /**
     * Moves the box by a pixel delta, for example while it is dragged.
     */
    public void offsetCenter(int dx, int dy) {
        center.offset(dx, dy);
        relayout();
    }

    public void setDisf(float disf) {
        this.disf = disf;
        relayout();
    }

    public float getDisf() {
        return disf;
    }

    /**
     * Adds offset to the scale; the box never shrinks below a tenth of its size.
     */
    public void offsetScale(float offset) {
        // With disf at 0.15, an offset of -0.1 gives 0.1 rather than 0.05.
        setDisf(Math.max(0.1f, disf + offset));
    }

    public void setFlower(boolean flower) {
        this.flower = flower;
        invalidate();
    }

    public void setFlowerColor(int color) {
        // One colour becomes two equal stops, because setUpTextPaint builds a gradient only from
        // two or more colours.
        flowerColors = new int[]{color, color};
        flowerPositions = new float[]{0f, 1f};
        invalidate();
    }

    /**
     * Decorated text: a gradient (colors at positions) or the bitmap fills the letters, an outline
     * in outermostColor (blurred with blurMask), and with showBg a rounded plate in bgColor with a
     * bgStrokeColor border behind them.
     */
    public void applyFlowerStyle(int[] colors, float[] positions, Bitmap bitmap, int centerColor, int outermostColor,
                                 boolean blurMask, boolean showBg, int bgColor, int bgStrokeColor, int bgNum,
                                 float[] bgDistance) {
        flower = true;
        flowerColors = colors;
        flowerPositions = positions;
        // bgNum and bgDistance are not stored.
        flowerBitmap = bitmap;
        flowerCenterColor = centerColor;
        flowerOutermostColor = outermostColor;
        flowerBlur = blurMask;
        flowerBackground = showBg;
        flowerBgColor = bgColor;
        flowerBgStrokeColor = bgStrokeColor;
        invalidate();
    }

    /**
     * Corners of the (rotated) box in parent pixels: top-left, top-right, bottom-right,
     * bottom-left.
     */
    public List<PointF> getListPoint() {
        // Corners from the view's unrotated layout bounds.
        float[] pts = new float[]{getLeft(), getTop(), getRight(), getTop(), getRight(), getBottom(), getLeft(), getBottom()};
        Matrix matrix = new Matrix();
        // Rotates about the centre point the box was laid out around, matching the rotation shown
        // on screen.
        matrix.setRotate(rotate, center.x, center.y);
        matrix.mapPoints(pts);
        List<PointF> points = new ArrayList<>();
        for (int i = 0; i < pts.length; i += 2) {
            points.add(new PointF(pts[i], pts[i + 1]));
        }
        return points;
    }

    /**
     * Paints the caption (background and text, or only the text for STATE_SAVE_TEXT) into a new
     * bitmap of the box size; box receives the painted part in the view's own coordinates.
     */
    public Bitmap drawToBitmap(Rect box) {
        // Bitmap.createBitmap rejects a zero width or height, so each side is at least 1.
        int width = Math.max(1, getRight() - getLeft());
        int height = Math.max(1, getBottom() - getTop());
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Paints in the view's own coordinates without rotation, so the bitmap holds the upright
        // caption.
        paint(canvas, width, height, saveState != SaveState.STATE_SAVE_TEXT);
        if (box != null) {
            // The painted part is always the whole bitmap.
            box.set(0, 0, width, height);
        }
        return bitmap;
    }

    public void release() {
        recycleBackground();
        flowerBitmap = null;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The view always shows its background; only drawToBitmap can leave it out.
        paint(canvas, getWidth(), getHeight(), true);
    }

    /**
     * The box in parent pixels: the show rect's size times disf, centred on the centre point.
     */
    private void relayout() {
        // For example, disf 1.5 with styleDisf 0 gives a scale of 1.5: a 200×100 show rect becomes
        // 300×150, and a centre of (540, 960) puts its top-left corner at (390, 885).
        float scale = disf * (styleDisf > 0 ? styleDisf : 1f);
        int width = Math.max(1, Math.round(showRect.width() * scale));
        int height = Math.max(1, Math.round(showRect.height() * scale));
        int left = center.x - width / 2;
        int top = center.y - height / 2;
        // Sets the bounds directly in the parent's coordinates.
        layout(left, top, left + width, top + height);
        invalidate();
    }

    private void paint(Canvas canvas, int width, int height, boolean withBackground) {
        if (withBackground) {
            // Drawing order is colour fill, then flower plate, then background bitmap, so each
            // later layer covers the earlier ones.
            if (bgColor != Color.TRANSPARENT) {
                fillPaint.setShader(null);
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(bgColor);
                canvas.drawRect(0, 0, width, height, fillPaint);
            }
            if (flower && flowerBackground) {
                RectF plate = new RectF(0, 0, width, height);
                // The corner radius is a quarter of the shorter side, for example 37.5 for a
                // 300×150 box.
                float radius = Math.min(width, height) / 4f;
                fillPaint.setShader(null);
                fillPaint.setStyle(Paint.Style.FILL);
                fillPaint.setColor(flowerBgColor);
                canvas.drawRoundRect(plate, radius, radius, fillPaint);
                fillPaint.setStyle(Paint.Style.STROKE);
                fillPaint.setStrokeWidth(Math.max(1f, strokeWidth));
                fillPaint.setColor(flowerBgStrokeColor);
                canvas.drawRoundRect(plate, radius, radius, fillPaint);
            }
            if (background != null && !background.isRecycled()) {
                // A null source rect stretches the whole bitmap over the box.
                canvas.drawBitmap(background, null, new Rect(0, 0, width, height), null);
            }
        }
        // Empty text leaves only the background.
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // The text rect's fractions become pixels. For example, (0.1, 0.2, 0.9, 0.8) on a 300×150
        // box gives (30, 30, 270, 120).
        Rect area = new Rect(Math.round(textRectF.left * width), Math.round(textRectF.top * height),
                Math.round(textRectF.right * width), Math.round(textRectF.bottom * height));
        if (area.width() <= 0 || area.height() <= 0) {
            // A rect with no area falls back to the whole box.
            area.set(0, 0, width, height);
        }
        // The paint must be ready before the layout, because the layout measures the text with it.
        setUpTextPaint();
        StaticLayout layout = buildLayout(area.width());
        // Text that does not fit is scaled down to the text rect.
        float fit = Math.min(1f, Math.min(area.width() / (float) Math.max(1, layout.getWidth()),
                area.height() / (float) Math.max(1, layout.getHeight())));
        canvas.save();
        // Centres the scaled text vertically; horizontal placement comes from the layout's
        // alignment. An area 90 high holding a layout 60 high at fit 1 starts 15 px down.
        canvas.translate(area.left, area.top + (area.height() - layout.getHeight() * fit) / 2f);
        // fit is never above 1, so text only ever shrinks.
        canvas.scale(fit, fit);
        // The outline is drawn before the fill, so the letters cover the inner half of the stroke.
        if (strokeWidth > 0 && (strokeColor != Color.TRANSPARENT || (flower && flowerOutermostColor != 0))) {
            // The copy keeps the size, typeface and shadow; its shader is cleared so the stroke is
            // a plain colour.
            TextPaint outline = new TextPaint(textPaint);
            outline.setShader(null);
            outline.setStyle(Paint.Style.STROKE);
            // Scaled by disf like the font size.
            outline.setStrokeWidth(strokeWidth * disf);
            int color = flower ? flowerOutermostColor : strokeColor;
            outline.setColor(color);
            // Set after the colour, so strokeAlpha replaces that colour's alpha.
            outline.setAlpha(strokeAlpha);
            if (flower && flowerBlur) {
                outline.setMaskFilter(new BlurMaskFilter(Math.max(1f, strokeWidth), BlurMaskFilter.Blur.NORMAL));
            }
            // Same width and alignment as the fill layout, so the outline's lines break and sit
            // exactly under the letters.
            new StaticLayout(text, outline, layout.getWidth(), layout.getAlignment(), 1f, 0f, false).draw(canvas);
        }
        layout.draw(canvas);
        canvas.restore();
    }

    private void setUpTextPaint() {
        // Clears the previous shader and shadow, so settings that were turned off do not linger.
        textPaint.reset();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(fontSize * disf);
        Typeface face = Typeface.DEFAULT;
        // A missing font file, or one createFromFile rejects, falls back to the default typeface.
        if (!TextUtils.isEmpty(fontPath) && new File(fontPath).exists()) {
            try {
                face = Typeface.createFromFile(fontPath);
            } catch (RuntimeException ignored) {
                face = Typeface.DEFAULT;
            }
        }
        int style = (bold ? Typeface.BOLD : 0) | (italic ? Typeface.ITALIC : 0);
        textPaint.setTypeface(Typeface.create(face, style));
        // Fake bold and a -0.25 skew are set as well, so bold and italic still show when the font
        // has no such style.
        textPaint.setFakeBoldText(bold);
        textPaint.setTextSkewX(italic ? -0.25f : 0f);
        textPaint.setColor(textColor);
        textPaint.setAlpha(textColorAlpha);
        if (shadow) {
            // The shadow blur radius is at least 1, and the shadow is offset by shadowWidth both
            // right and down.
            textPaint.setShadowLayer(Math.max(1f, shadowWidth), shadowWidth, shadowWidth, shadowColor);
        }
        if (flower) {
            if (flowerBitmap != null && !flowerBitmap.isRecycled()) {
                // The bitmap repeats in both directions across the letters.
                textPaint.setShader(new BitmapShader(flowerBitmap, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            } else if (flowerColors != null && flowerColors.length > 1) {
                float[] positions = flowerPositions != null && flowerPositions.length == flowerColors.length
                        ? flowerPositions : null;
                // The gradient runs down from the layout's top over one text height; below that,
                // CLAMP holds the last colour.
                textPaint.setShader(new LinearGradient(0, 0, 0, fontSize * disf, flowerColors, positions,
                        Shader.TileMode.CLAMP));
            } else if (flowerCenterColor != 0) {
                textPaint.setColor(flowerCenterColor);
            }
        }
    }

    private StaticLayout buildLayout(int areaWidth) {
        // With no alignment set, the text is centred.
        Layout.Alignment align = alignment != null ? alignment : Layout.Alignment.ALIGN_CENTER;
        int layoutWidth = areaWidth;
        if (!autoWrap) {
            // Without wrapping each line keeps its own length.
            layoutWidth = Math.max(areaWidth, (int) Math.ceil(Layout.getDesiredWidth(text, textPaint)));
        }
        // Line spacing multiplier 1, no extra spacing and no font padding, so the layout height is
        // just the lines' height.
        return new StaticLayout(text, textPaint, Math.max(1, layoutWidth), align, 1f, 0f, false);
    }
}
