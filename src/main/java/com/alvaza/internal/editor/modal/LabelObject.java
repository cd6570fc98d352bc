/*
 * Models a text label whose layout and styling are gathered in a LabelState. Style setters change
 * that state and add 8 to keyframeSet, and the flag-based ones first test whether anything
 * changed. serializeStyle flattens the state through ParcelBuffer into a byte array for
 * native_setData. It runs when forced by a resize, or during unbind when bit 8 is marked. Each
 * push sets dirty, so the next getFontSize re-reads the size reported natively. bindVisual links
 * another VisualM through a native handle and flag 16. Many inherited geometry and media
 * operations only log a warning. Parceling stores LabelState with Java serialization after the
 * superclass state.
 */
package com.alvaza.internal.editor.modal;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.internal.editor.utils.ParcelBuffer;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorLog;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class LabelObject extends SEO {

    /**
     * Builds instances through the Parcel constructor, which reads the superclass state and then
     * the serialized LabelState.
     */
    public static final Parcelable.Creator<LabelObject> CREATOR = new Parcelable.Creator<LabelObject>() {
        @Override
        public LabelObject createFromParcel(Parcel source) {
            return new LabelObject(source);
        }

        @Override
        public LabelObject[] newArray(int size) {
            return new LabelObject[size];
        }
    };

    /**
     * Written by LabelState.writeTo as three ints, red then green then blue, for the border color.
     */
    public static class RgbColor implements Serializable {
        private int red;
        private int green;
        private int blue;

        /**
         * 使用rgb创建一个对象
         *
         * @param red desc:红色
         * @param green desc:绿色
         * @param blue desc:蓝色
         */
        public RgbColor(int red, int green, int blue) {
            this.red = red;
            this.green = green;
            this.blue = blue;
        }
    }

    /**
     * One gradient stop; factor is its position, and the one-argument constructor puts it at 0.
     */
    public static class ColorStop implements Serializable {

        public final int color;
        public final float factor;

        /**
         * 创建一个颜色位置
         *
         * @param color      desc:argb
         * @param factor desc:颜色渐变位置
         */
        public ColorStop(int color, float factor) {
            this.color = color;
            this.factor = factor;
        }

        public ColorStop(int color) {
            this.color = color;
            this.factor = 0;
        }

        private ColorStop(ColorStop copy){
            this.color = copy.color;
            this.factor = copy.factor;
        }
    }

    /**
     * After any constructor, angleFactors holds exactly three entries: the angle and two focus
     * values. The no-argument constructor leaves colors empty and sets angle 0 with focus 0.5,
     * 0.5.
     */
    public static class FillStyle implements Serializable {

        public final List<ColorStop> colors = new ArrayList<>();
        public boolean gradient = true;
        private Vector<Float> angleFactors = new Vector<>(3);
        public float outlineWidth = 0.2f;

        /**
         * 创建文字表现参数
         */
        public FillStyle() {
            setColorAngleFactor(0);
        }

        /**
         * 设置文字表现参数
         *
         * @param color desc:字体的颜色
         */
        public FillStyle(int color) {
            this(color, 0.2f);
        }

        /**
         * 设置文字表现参数
         *
         * @param color        desc:字体的颜色
         * @param outlineWidth desc:字体的描边宽度
         */
        public FillStyle(int color, float outlineWidth) {
            this(color, outlineWidth, 0);
        }

        /**
         * 设置文字表现参数
         *
         * @param color        desc:字体的颜色
         * @param outlineWidth desc:字体的描边宽度
         * @param angle        desc:颜色渐变方向
         */
        public FillStyle(int color, float outlineWidth, float angle) {
            // The given color becomes the first stop, at position 0.
            this.colors.add(new ColorStop(color, 0f));
            this.outlineWidth = outlineWidth;
            setColorAngleFactor(angle);
        }

        /**
         * 添加渐变位置，可调用多次添加多色渐变
         *
         * @param color  desc:颜色
         * @param factor desc:颜色渐变位置
         */
        public FillStyle addColor(int color, float factor) {
            this.colors.add(new ColorStop(color, factor));
            return this;
        }

        /**
         * Makes a deep copy: every stop is duplicated, so later edits to copy do not reach this
         * style. The source must hold three angle factors, because indexes 0..2 are read directly.
         */
        protected FillStyle copyFrom(FillStyle copy){
            colors.clear();
            for (ColorStop cs:copy.colors){
                colors.add(new ColorStop(cs));
            }
            gradient=copy.gradient;
            setColorAngleFactor(copy.angleFactors.get(0),
                    copy.angleFactors.get(1),
                    copy.angleFactors.get(2));
            outlineWidth=copy.outlineWidth;
            return this;
        }

        /**
         * 设置填充方向
         *
         * @param angle desc:渐变方向
         */
        public FillStyle setColorAngleFactor(float angle) {
            return setColorAngleFactor(angle, 0.5f, 0.5f);
        }

        /**
         * 设置填充方向
         *
         * @param angle desc:渐变方向
         * @param vec0  desc:初始焦点0
         * @param vec1  desc:初始焦点1
         */
        public FillStyle setColorAngleFactor(float angle, float vec0, float vec1) {
            // Clears before adding, so the vector always holds exactly three values and never
            // grows with repeated calls.
            angleFactors.clear();
            angleFactors.add(angle);
            angleFactors.add(vec0);
            angleFactors.add(vec1);
            return this;
        }

        /**
         * 设置填充字体的单一颜色(会清空之前颜色设置)
         *
         * @param color desc:填充字体颜色
         */
        public FillStyle setColor(int color) {
            // Replaces every existing stop with a single stop at position 0.
            this.colors.clear();
            addColor(color, 0f);
            return this;
        }

        /**
         * 设置是否渐变
         *
         * @param gradient desc:是否渐变
         */
        public FillStyle setGradient(boolean gradient) {
            this.gradient = gradient;
            return this;
        }

        /**
         * 设置轮廓粗细
         *
         * @param outlineWidth desc:轮廓线的宽度
         */
        public FillStyle setOutlineWidth(float outlineWidth) {
            this.outlineWidth = outlineWidth;
            return this;
        }
    }

    /**
     * Groups a main fill, any number of outline fills and an optional font override. Shadow layers
     * take a private deep copy of it.
     */
    public static class TextStyle implements Serializable {
        public final FillStyle normal = new FillStyle();
        public final List<FillStyle> outlines = new ArrayList<>();
        public FontConfig diffConfig = null;

        public TextStyle() {

        }

        /**
         * Copies the fills and the font override, so a ShadowLayer built from a style is not
         * affected by later edits to the caller's object.
         */
        private TextStyle(TextStyle textStyle) {
            this.normal.copyFrom(textStyle.normal);
            this.outlines.clear();
            for (FillStyle vs : textStyle.outlines) {
                this.outlines.add(new FillStyle().copyFrom(vs));
            }

            if (textStyle.diffConfig != null) {
                this.diffConfig = new FontConfig(textStyle.diffConfig);
            }
        }

        /**
         * The default normal fill starts with no stops, so this leaves exactly one stop of the
         * given color.
         */
        public TextStyle(int color) {
            this.normal.colors.add(new ColorStop(color, 0));
        }
    }

    /**
     * Adds shadow layers to a text style. addShadowLayer appends, setShadowLayer replaces every
     * layer with one, and disableShadow removes them all.
     */
    public static class ShadowStyle extends TextStyle {
        private final List<ShadowLayer> layers = new ArrayList<>();

        public ShadowStyle() {
        }

        public ShadowStyle(int color) {
            super(color);
        }

        public ShadowStyle addShadowLayer(float size, float offsetX, float offsetY) {
            return addShadowLayer(size, offsetX, offsetY, null);
        }

        /**
         * @param size      desc:阴影的大小
         * @param offsetX   desc:阴影的X偏移大小
         * @param offsetY   desc:阴影的Y偏移大小
         * @param shadowStyle desc:阴影的颜色渲染参数
         */
        public ShadowStyle addShadowLayer(float size, float offsetX, float offsetY,
                                          TextStyle shadowStyle) {
            layers.add(new ShadowLayer(size, offsetX, offsetY, shadowStyle));
            return this;
        }

        public ShadowStyle setShadowLayer(float size, float offsetX, float offsetY) {
            return setShadowLayer(size, offsetX, offsetY, null);
        }

        /**
         * @param size      desc:阴影的大小
         * @param offsetX   desc:阴影的X偏移大小
         * @param offsetY   desc:阴影的Y偏移大小
         * @param shadowStyle desc:阴影的颜色渲染参数
         */
        public ShadowStyle setShadowLayer(float size, float offsetX, float offsetY, TextStyle shadowStyle) {
            this.layers.clear();
            layers.add(new ShadowLayer(size, offsetX, offsetY, shadowStyle));
            return this;
        }

        /**
         * 删除阴影
         */
        public ShadowStyle disableShadow() {
            this.layers.clear();
            return this;
        }

    }

    /**
     * offset is final and transient, so default deserialization cannot fill it. writeObject
     * appends its two floats after the default fields, and readObject parks them in the restored
     * fields. readResolve then builds a fresh instance through the constructor, so the returned
     * object has a populated offset.
     */
    public static class FontConfig implements Serializable {

        public final transient PointF offset = new PointF(1f, 1f);
        private transient float restoredOffsetX;
        private transient float restoredOffsetY;
        public final String name;
        public float scale;
        private int flags;

        /**
         * Copies every field through the public constructor, so the new offset is a separate
         * PointF.
         */
        private FontConfig(FontConfig fc) {
            this(fc.name, fc.offset.x, fc.offset.y, fc.flags, fc.scale);
        }

        /**
         * @param name     desc:字体名称
         * @param offset_x desc:字体的X位置错开
         * @param offset_y desc:字体的Y位置错开
         * @param flags    desc:字体的风格
         * @param scale    desc:字体的样式显示的缩放系数
         */
        public FontConfig(String name, float offset_x, float offset_y, int flags, float scale) {
            this.name = name;
            this.scale = scale;
            this.flags = flags;
            this.offset.set(offset_x, offset_y);
        }

        private void writeObject(ObjectOutputStream out) throws IOException {
            out.defaultWriteObject();
            out.writeFloat(offset.x);
            out.writeFloat(offset.y);
        }

        private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
            in.defaultReadObject();
            restoredOffsetX = in.readFloat();
            restoredOffsetY = in.readFloat();
        }

        private Object readResolve() {
            return new FontConfig(name, restoredOffsetX, restoredOffsetY, flags, scale);
        }
    }

    /**
     * A null style means the layer has no custom look, and writeShadowLayer then writes only false
     * after the blur and offsets.
     */
    private static class ShadowLayer implements Serializable {
        private float blurRadius;
        private float offsetX;
        private float offsetY;
        private TextStyle style;

        public ShadowLayer(float size, float offsetX, float offsetY, TextStyle ss) {
            this.blurRadius = size;
            this.offsetX = offsetX;
            this.offsetY = offsetY;
            if (ss != null) {
                style = new TextStyle(ss);
            }
        }
    }

    /**
     * Holds the text and style fields. Java serialization carries it in parcels, and writeTo turns
     * it into the byte layout pushed by serializeStyle. A fresh state defaults to font size 60 and
     * maxLines -1.
     */
    private static class LabelState implements Serializable {
        String text;
        float fontSize = 60f;
        int horizontalAlign;
        int verticalAlign;
        int boxWidth;
        int boxHeight;
        int layoutMode;

        int maxLines = -1;
        String fontName;
        boolean bold;
        boolean italic;
        boolean outlined;

        boolean shadowEnabled;
        float shadowBlur;
        float shadowX;
        float shadowY;
        int shadowColor;
        boolean outlineEnabled;
        int outlineColor;
        float outlineWidth;
        float letterSpacing;
        float lineSpacing;

        int wrapMode;

        long flags;

        private ShadowStyle shadowStyle;

        int glowRadius;
        boolean glowEnabled;
        private RgbColor borderColor;

        protected LabelState() {
        }

        /**
         * Layout: stop count, color/position pairs, gradient flag, three angle floats and the
         * outline width. If fewer than three angle factors exist, 0.5 is written three times.
         */
        private void writeFillStyle(ParcelBuffer output, FillStyle vs) {
            output.writeInt(vs.colors.size());  //colors
            for (ColorStop cs : vs.colors) {
                output.writeInt(cs.color);
                output.writeFloat(cs.factor);   //位置
            }
            output.writeBoolean(vs.gradient);  //是否渐变
            if (vs.angleFactors.size() >= 3) {  //渐变位置
                output.writeFloat(vs.angleFactors.get(0));
                output.writeFloat(vs.angleFactors.get(1));
                output.writeFloat(vs.angleFactors.get(2));
            } else {
                output.writeFloat(0.5f);
                output.writeFloat(0.5f);
                output.writeFloat(0.5f);
            }
            output.writeFloat(vs.outlineWidth); //描边宽度
        }

        /**
         * Written in order: name, offset x, offset y, scale, flags.
         */
        private void writeFontConfig(ParcelBuffer output, FontConfig fc) {
            output.writeString(fc.name);    //字体名
            output.writeFloat(fc.offset.x); //字体偏移xy
            output.writeFloat(fc.offset.y);
            output.writeFloat(fc.scale);    //字体缩放
            output.writeInt(fc.flags);  //字体效果
        }

        /**
         * Blur and offsets come first, then a boolean that says whether a custom style follows.
         * That style is the normal fill, the outline count and fills, then an optional font config
         * behind its own boolean.
         */
        private void writeShadowLayer(ParcelBuffer output, ShadowLayer sl) {
            output.writeFloat(sl.blurRadius);  //模糊
            output.writeFloat(sl.offsetX);  //偏移x
            output.writeFloat(sl.offsetY);  //偏移y

            boolean isCustom = sl.style != null;
            output.writeBoolean(isCustom);
            if (isCustom) {
                writeFillStyle(output, sl.style.normal);
                output.writeInt(sl.style.outlines.size());
                for (FillStyle vs : sl.style.outlines) {
                    writeFillStyle(output, vs);
                }
                output.writeBoolean(sl.style.diffConfig != null);
                if (sl.style.diffConfig != null) {
                    writeFontConfig(output, sl.style.diffConfig);
                }
            }
        }

        /**
         * The write order here is the byte layout handed to native_setData, so any field must be
         * added, removed or reordered with matching changes to whatever consumes those bytes.
         */
        protected void writeTo(ParcelBuffer output) {
            output.writeInt(layoutMode);
            output.writeInt(boxWidth);
            output.writeInt(boxHeight);
            output.writeString(text);
            output.writeFloat(fontSize);
            output.writeInt(maxLines);
            output.writeString(fontName);
            // Each boolean in this block is written as a single byte, 1 or 0.
            output.writeByte((byte) (bold ? 1 : 0));
            output.writeByte((byte) (italic ? 1 : 0));
            output.writeByte((byte) (outlined ? 1 : 0));
            output.writeByte((byte) (outlineEnabled ? 1 : 0));
            output.writeInt(outlineColor);
            output.writeFloat(outlineWidth);
            //shadow
            output.writeByte((byte) (shadowEnabled ? 1 : 0));
            output.writeFloat(shadowX);
            output.writeFloat(shadowY);
            output.writeFloat(shadowBlur);
            output.writeInt(shadowColor);
            //glow
            output.writeByte((byte) (glowEnabled ? 1 : 0));
            output.writeInt(glowRadius);

            //wrap mode
            output.writeInt(wrapMode);
            output.writeInt(horizontalAlign);
            output.writeInt(verticalAlign);

            output.writeFloat(letterSpacing);
            output.writeFloat(lineSpacing);

            // flags is refreshed from getArrayValue(0) by serializeStyle just before this call.
            output.writeLong(flags);

            // A present shadow style uses the same sub-layout as a custom shadow-layer style,
            // followed by the layer count and each layer.
            ShadowStyle ss = shadowStyle;
            output.writeBoolean(ss != null);
            if (ss != null) {
                writeFillStyle(output, ss.normal);
                output.writeInt(ss.outlines.size());
                for (FillStyle vs : ss.outlines) {
                    writeFillStyle(output, vs);
                }
                output.writeBoolean(ss.diffConfig != null);
                if (ss.diffConfig != null) {
                    writeFontConfig(output, ss.diffConfig);
                }
                output.writeInt(ss.layers.size());  //shadow
                for (ShadowLayer sl : ss.layers) {
                    writeShadowLayer(output, sl);
                }
            }

            // The border color is optional and guarded by a boolean, like the shadow style.
            output.writeBoolean(borderColor != null);
            if (borderColor != null) {
                output.writeInt(borderColor.red);   //border-color
                output.writeInt(borderColor.green);
                output.writeInt(borderColor.blue);

            }
        }
    }

    /**
     * Last known font size, seeded from the style and updated from the native reply.
     */
    private static class TextCache implements Serializable {
        private float cachedFontSize;
    }

    /**
     * Source of truth for the label text and style; it is replaced wholesale by readFromParcel.
     */
    private LabelState style = new LabelState();

    /**
     * Created lazily by syncTextCache.
     */
    private TextCache textCache;
    /**
     * The visual currently linked by bindVisual; its native handle is mirrored in array slot 2.
     */
    private VisualM boundVisual;
    private PointF position = new PointF();
    private float scale;
    /**
     * Set after each style push or by markDirty, so the next getFontSize re-reads the native
     * reply.
     */
    private boolean dirty;

    /**
     * position is a fresh (0,0) and scale starts at 0, so setPositionScale sees a change and
     * writes scale 1. keyframeSet.clear() then drops every mark made during construction.
     */
    public LabelObject() {
        setSortWeight(0);
        setKeepRatio(true);
        setRenderFlag(true, false);
        native_removeArrayData(3);
        setOptionFlag(true);

        setPositionScale(position, 1f);
        keyframeSet.clear();
    }

    /**
     * Field initializers run first, then readFromParcel replaces style with the parceled one.
     */
    public LabelObject(Parcel in) {
        readFromParcel(in);
    }

    /**
     * Labels refuse time ranges: the call logs a warning and returns false.
     */
    @Override
    public boolean setClipRange(int start, int end) {
        EditorLog.logWarning("AlvaZa(MediaObject)", "LabelObject not support setTimeRange");
        return false;
    }

    @Override
    public void release() {
        // Drops the Java reference and zeroes the native handle slot before the superclass
        // releases.
        boundVisual = null;
        native_setArrayData(2, 1, 0L);
        super.release();
    }

    public void setIntrinsicSize(int width, int height) {
        EditorLog.logWarning("AlvaZa(MediaObject)", "LabelObject not support setIntrinsicSize");
    }

    /**
     * Labels ignore show rectangles; the position and scale set through setPositionScale are used
     * instead.
     */
    @Override
    public void setShowRect(Rect clip, Rect show) {
        EditorLog.logWarning("AlvaZa(MediaObject)", "LabelObject not support setShowRectangle");
    }

    @Override
    public void setShowRect(RectF clip, RectF show) {
        EditorLog.logWarning("AlvaZa(MediaObject)", "LabelObject not support setShowRectangle");
    }

    @Override
    public void setCropRect(Rect documentClip, Rect viewsize) {
        EditorLog.logWarning("AlvaZa(MediaObject)", "LabelObject not support setClipRectangle");
    }

    @Override
    public void setSize(int newSizeW, int newSizeH) {
        super.setSize(newSizeW, newSizeH);
    }

    /**
     * If any frame has a NaN time, the whole list is rejected and nothing is applied. A null list
     * is passed straight to the superclass.
     */
    @Override
    public LabelObject setKeyFrames(List<VisualM.KeyFrame> frames) {

        if (frames != null) {
            for (VisualM.KeyFrame frame : frames) {
                if (Float.isNaN(frame.getTime())) {
                    EditorLog.logError("AlvaZa(MediaObject)", "LabelObject got invalid keyframe");
                    return this;
                }
            }
        }

        super.setKeyFrames(frames);
        return this;
    }

    public boolean addMediaFile(long position, String mediaFilePath) {
        EditorLog.logWarning("AlvaZa(MediaObject)", "LabelObject not support addMediaFilePath");
        return false;
    }

    @Override
    public void onSizeChanged(int newWidth, int newHeight, EnhanceVideoEditor editor) {
        // The style is always pushed after a resize, whether or not bit 8 is marked.
        super.onSizeChanged(newWidth, newHeight, editor);
        serializeStyle(true);
    }

    public LabelObject bindVisual(VisualM m) {
        // Does nothing when m is already bound. When rebinding from A to B, A loses flag 16, gets
        // keyframe mark 1 and is unbound. Then B's handle (0 for null) is stored, both this label
        // and B gain flag 16, and this label gets mark 3.
        if (boundVisual != m) {
            if (boundVisual != null) {
                boundVisual.clearFlags(16L);
                boundVisual.keyframeSet.add(1L);
                boundVisual.unbindVisual(false);
            }
            boundVisual = m;
            native_setArrayData(2, 1, m == null ? 0L : m.m_lNativeHandle);
            if (boundVisual != null) {
                addFlags(16L);
                boundVisual.addFlags(16L);
                boundVisual.keyframeSet.add(1L);
            } else {
                clearFlags(16L);
            }
            keyframeSet.add(3L);
        }
        return this;
    }

    @Override
    public M unbindVisual(boolean adjustEnd) {
        // Unbinds the linked visual and pushes any pending style change before the superclass
        // unbind.
        if (boundVisual != null) {
            boundVisual.unbindVisual(false);
        }
        serializeStyle(false);
        return super.unbindVisual(adjustEnd);
    }

    public float getFontSize() {
        // The size may differ from the requested one after the native layout.
        syncTextCache();
        return textCache.cachedFontSize;
    }

    private void syncTextCache() {
        // The first call seeds the cache from the requested size. Calling setFontSize alone does
        // not change the cached value; it updates only after serializeStyle or markDirty sets
        // dirty.
        if (textCache == null) {
            textCache = new TextCache();
            textCache.cachedFontSize = style.fontSize;
        }
        if (dirty) {
            textCache.cachedFontSize = style.fontSize;
            // An empty or null reply leaves the requested size. Otherwise the first float of the
            // reply wins.
            byte[] reply = native_getByteArray(65543);
            if (reply != null && reply.length > 0) {
                ParcelBuffer input = ParcelBuffer.obtain();
                input.restoreFromBytes(reply, 0, reply.length);
                textCache.cachedFontSize = input.readFloat();
                input.recycle();
            }
            dirty = false;
        }
    }

    public void setPosition(PointF position) {
        setPositionScale(position, scale);
    }

    public void setScale(float scale) {
        setPositionScale(position, scale);
    }

    public void setPositionScale(PointF position, float scale) {
        // A null position keeps the current one. Scale is capped at 32, with no lower bound, so 40
        // becomes 32. Position and scale times 1000 are packed together for native slot 14, so
        // scale 1.5 travels as 1500. Unchanged values skip the write and keyframe mark 1.
        if (!this.position.equals(position) || this.scale != scale) {
            if (position != null) {
                this.position = new PointF(position.x, position.y);
            }
            this.scale = Math.min(32f, scale);
            native_setData(14, rectFToLong(new RectF(this.position.x, this.position.y, this.scale * 1000f, this.scale * 1000f)));
            keyframeSet.add(1L);
        }
    }

    public LabelObject setAutoWrap(boolean autoWrap) {
        // Flag 8 holds the wrap state; an unchanged value adds no mark.
        if (hasFlags(8L) != autoWrap) {
            if (autoWrap) {
                addFlags(8L);
            } else {
                clearFlags(8L);
            }
            keyframeSet.add(8L);
        }
        return this;
    }

    public LabelObject setText(CharSequence text) {
        // Null and empty input both store "". The mark is added even when the text is unchanged.
        style.text = TextUtils.isEmpty(text) ? "" : text.toString();
        keyframeSet.add(8L);
        return this;
    }

    public LabelObject resetText() {
        // Forces the stroke flag on before clearing the native text data.
        setStrokeEnabled(true);
        native_setData(131074, null);
        return this;
    }

    public LabelObject setFontName(String font, boolean bold, boolean italic, boolean outlined) {
        style.fontName = font;
        style.bold = bold;
        style.italic = italic;
        style.outlined = outlined;
        keyframeSet.add(8L);
        return this;
    }

    public LabelObject setStrokeEnabled(boolean enable) {
        if (enable != hasFlags(4L)) {
            if (enable) {
                addFlags(4L);
            } else {
                clearFlags(4L);
            }
            keyframeSet.add(8L);
        }
        return this;
    }

    /**
     * The value is stored as given, without range checking; the state default is -1.
     */
    public LabelObject setMaxLines(int maxLines) {
        style.maxLines = maxLines;
        keyframeSet.add(8L);
        return this;
    }

    public LabelObject setFontSize(float textSize) {
        style.fontSize = textSize;
        keyframeSet.add(8L);
        return this;
    }

    public LabelObject setLineSpacing(float multiplier) {
        if (multiplier != style.lineSpacing) {
            style.lineSpacing = multiplier;
            keyframeSet.add(8L);
        }
        return this;
    }

    public LabelObject setLetterSpacing(float spacing) {
        if (spacing != style.letterSpacing) {
            style.letterSpacing = spacing;
            keyframeSet.add(8L);
        }
        return this;
    }

    public LabelObject setTextBox(int width, int height) {
        // Width above 0 with height 0 picks layout mode 3, and both above 0 picks mode 1. Any
        // other pair picks mode 0 and zeroes the box. So (500,0) gives 3, (500,300) gives 1, and
        // (500,-1) or (0,300) gives 0 with the box reset.
        if (style.boxWidth != width || style.boxHeight != height) {
            style.boxWidth = width;
            style.boxHeight = height;
            if (width > 0 && height == 0) {
                style.layoutMode = 3;
            } else if (width > 0 && height > 0) {
                style.layoutMode = 1;
            } else {
                style.layoutMode = 0;
                style.boxHeight = 0;
                style.boxWidth = 0;
            }
            keyframeSet.add(8L);
        }
        return this;
    }

    public LabelObject enableUnderline(boolean underline) {
        // Underline is kept as flag 32 rather than in LabelState; the flags reach the native side
        // through style.flags at serialization.
        if (underline != hasFlags(32L)) {
            if (underline) {
                addFlags(32L);
            } else {
                clearFlags(32L);
            }
            keyframeSet.add(8L);
        }
        return this;
    }

    public LabelObject setOutline(int color, float width) {
        // Setting an outline always enables it; this class has no method that turns it off again.
        style.outlineEnabled = true;
        style.outlineColor = color;
        style.outlineWidth = width;
        keyframeSet.add(8L);
        return this;
    }

    public LabelObject setShadow(int color, float offsetX, float offsetY, float blurSize) {
        style.shadowEnabled = true;
        // Offsets are clamped to 0..1, so -0.2 becomes 0 and 1.5 becomes 1. Blur and color are
        // stored unchecked.
        style.shadowX = Math.min(1f, Math.max(0f, offsetX));
        style.shadowY = Math.min(1f, Math.max(0f, offsetY));
        style.shadowBlur = blurSize;
        style.shadowColor = color;
        keyframeSet.add(8L);
        return this;
    }

    public LabelObject setGlowRadius(int glowRadius) {
        style.glowEnabled = true;
        style.glowRadius = glowRadius;
        keyframeSet.add(8L);
        return this;
    }

    public LabelObject setAlignment(int horizontalAlign, int verticalAlign) {
        boolean acquireUpdate = false;
        // Values outside 0..2 are ignored per axis, so (1,5) updates only the horizontal
        // alignment. The mark is added only if an accepted value actually changed.
        if (horizontalAlign >= 0 && horizontalAlign <= 2) {
            acquireUpdate = style.horizontalAlign != horizontalAlign;
            style.horizontalAlign = horizontalAlign;
        }
        if (verticalAlign >= 0 && verticalAlign <= 2) {
            acquireUpdate = style.verticalAlign != verticalAlign || acquireUpdate;
            style.verticalAlign = verticalAlign;
        }
        if (acquireUpdate) {
            keyframeSet.add(8L);
        }
        return this;
    }

    public LabelObject setWrapMode(int wrapMode) {
        // Only 0 and 1 are accepted, and an unchanged mode adds no mark.
        if (wrapMode >= 0 && wrapMode <= 1
                && wrapMode != style.wrapMode) {
            style.wrapMode = wrapMode;
            keyframeSet.add(8L);
        }
        return this;
    }

    @Override
    public void setRepeat(boolean enable) {
        EditorLog.logWarning("AlvaZa(MediaObject)", "LabelObject not support enableRepeat");
    }

    public LabelObject setShadowStyle(ShadowStyle vs) {
        // Keeps the caller's object, not a copy, so edits made to it afterwards show up at the
        // next serialization.
        style.shadowStyle = vs;
        keyframeSet.add(8L);
        return this;
    }

    public LabelObject setBorderColor(RgbColor rc) {
        style.borderColor = rc;
        keyframeSet.add(8L);
        return this;
    }

    private void serializeStyle(boolean force) {
        // Skips the push unless forced or bit 8 is marked in keyframeSet. The flags are
        // snapshotted first so that flag-only changes such as wrap, stroke and underline go out
        // with the style.
        if (force || keyframeSet.isMarked(8)) {
            ParcelBuffer output = ParcelBuffer.obtain();
            style.flags = getArrayValue(0);
            style.writeTo(output);
            native_setData(0x00010007, output.toByteArray());
            output.recycle();
            // The native layout may now report a different font size, so the cache must be
            // re-read.
            dirty = true;
        }
    }

    public void markDirty() {
        dirty = true;
    }

    @Override
    protected void readFromParcel(Parcel in) {
        // Must mirror writeToParcel: superclass state first, then the serialized LabelState.
        super.readFromParcel(in);
        style = (LabelState) in.readSerializable();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(style);
    }
}
