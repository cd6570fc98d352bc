/*
 * Describes word-art styling (a fill, strokes, a single shadow and a list of shadows, each built
 * from colour stops) and turns it into an EffectConfig for rendering. Instances come from Parcels
 * or, through WordFlowerLoader, from JSON; only the Parcel constructor is declared. Each nested
 * type writes and reads its fields in one fixed order, and the parent stores its children as
 * parcelables or typed arrays, so any field change must be made in both methods of a type.
 * toEffectConfig reads normal first, then strokes, then shadow, then shadows, and adds each part
 * it finds to one result.
 */
package com.dalrivio.publik.model.flower;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.caption.EffectColor;
import com.alvaza.models.caption.EffectColorConfig;
import com.alvaza.models.caption.EffectConfig;

/**
 * 描述:模型的字花
 */
public class WordFlower implements Parcelable {

    private long startTime;
    private long endTime;
    /**
     * shadow becomes the single main shadow through setShadow, while each entry of shadows is
     * added through addShadow.
     */
    private Normal normal;
    private Shadow shadow;
    private Shadow[] shadows;
    private Stroke[] strokes;

    protected WordFlower(Parcel in) {
        this.startTime = in.readLong();
        this.endTime = in.readLong();
        // readParcelable needs a class loader to resolve the class name that writeParcelable
        // stores; a null normal or shadow round-trips as null.
        this.normal = in.readParcelable(Normal.class.getClassLoader());
        this.shadow = in.readParcelable(Shadow.class.getClassLoader());
        // Typed arrays carry no class name, so the CREATOR fixes the element type; a null array
        // round-trips as null.
        this.shadows = in.createTypedArray(Shadow.CREATOR);
        this.strokes = in.createTypedArray(Stroke.CREATOR);
    }

    public static final Creator<WordFlower> CREATOR = new Creator<WordFlower>() {
        @Override
        public WordFlower createFromParcel(Parcel source) {
            return new WordFlower(source);
        }

        @Override
        public WordFlower[] newArray(int size) {
            return new WordFlower[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is startTime, endTime, normal, shadow, shadows, strokes, matching the Parcel
        // constructor.
        dest.writeLong(this.startTime);
        dest.writeLong(this.endTime);
        dest.writeParcelable(this.normal, flags);
        dest.writeParcelable(this.shadow, flags);
        dest.writeTypedArray(this.shadows, flags);
        dest.writeTypedArray(this.strokes, flags);
    }

    /**
     * One colour stop: an int array of channels and a position, passed as the stop position to
     * addNormalColor and to EffectColor.
     */
    public static class Color implements Parcelable {

        float position;
        int[] argb;

        /**
         * Reads argb before position, the order that writeToParcel uses.
         */
        protected Color(Parcel in) {
            this.argb = in.createIntArray();
            this.position = in.readFloat();
        }

        public static final Creator<Color> CREATOR = new Creator<Color>() {
            @Override
            public Color createFromParcel(Parcel source) {
                return new Color(source);
            }

            @Override
            public Color[] newArray(int size) {
                return new Color[size];
            }
        };

        public int getColor() {
            // Uses the same conversion as toColor, so an array shorter than four values gives 0.
            return toColor(argb);
        }

        public float getPosition() {
            return position;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeIntArray(this.argb);
            dest.writeFloat(this.position);
        }
    }

    /**
     * 数组顺序为 r, g, b, a；不足4个值时返回0
     */
    public static int toColor(int[] argb) {
        // For example, {255, 0, 0, 128} becomes Color.argb(128, 255, 0, 0), which is 0x80FF0000,
        // half-transparent red; index 3 is alpha even though the field is named argb.
        if (argb != null && argb.length >= 4) {
            return android.graphics.Color.argb(argb[3], argb[0], argb[1], argb[2]);
        }
        return 0;
    }

    /**
     * The fill of the text: a name, a gradient flag and colour stops.
     */
    public static class Normal implements Parcelable {
        private String name;
        private int gradient;
        private Color[] colors;

        protected Normal(Parcel in) {
            this.name = in.readString();
            this.gradient = in.readInt();
            this.colors = in.createTypedArray(Color.CREATOR);
        }

        public static final Creator<Normal> CREATOR = new Creator<Normal>() {
            @Override
            public Normal createFromParcel(Parcel source) {
                return new Normal(source);
            }

            @Override
            public Normal[] newArray(int size) {
                return new Normal[size];
            }
        };

        public Color[] getColors() {
            return colors;
        }

        public boolean isGradient() {
            // Only the value 1 means gradient; 0 or any other number gives false.
            return gradient == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeInt(this.gradient);
            dest.writeTypedArray(this.colors, flags);
        }
    }


    /**
     * One shadow layer: offsets, a blur radius, an optional colour and its own strokes, which
     * toEffectConfig attaches to the shadow's EffectConfig.
     */
    public static class Shadow implements Parcelable {
        private String fontName;
        private int plain;
        private int[] argb;
        private float offsetX;
        private int blurRadius;
        private float offsetY;
        private Stroke[] strokes;

        protected Shadow(Parcel in) {
            this.fontName = in.readString();
            this.plain = in.readInt();
            this.argb = in.createIntArray();
            this.offsetX = in.readFloat();
            this.blurRadius = in.readInt();
            this.offsetY = in.readFloat();
            this.strokes = in.createTypedArray(Stroke.CREATOR);
        }

        public static final Creator<Shadow> CREATOR = new Creator<Shadow>() {
            @Override
            public Shadow createFromParcel(Parcel source) {
                return new Shadow(source);
            }

            @Override
            public Shadow[] newArray(int size) {
                return new Shadow[size];
            }
        };

        public long getBlurRadius() {
            // Widens the stored int to long.
            return blurRadius;
        }

        public float getOffsetY() {
            return offsetY;
        }

        public int getColor() {
            return toColor(argb);
        }

        public float getOffsetX() {
            return offsetX;
        }

        public boolean isPlain() {
            // When this is true, toEffectConfig builds the shadow's EffectConfig with the
            // no-argument constructor and does not use argb.
            return plain == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // The order is fontName, plain, argb, offsetX, blurRadius, offsetY, strokes; the
            // Parcel constructor reads them in the same order.
            dest.writeString(this.fontName);
            dest.writeInt(this.plain);
            dest.writeIntArray(this.argb);
            dest.writeFloat(this.offsetX);
            dest.writeInt(this.blurRadius);
            dest.writeFloat(this.offsetY);
            dest.writeTypedArray(this.strokes, flags);
        }
    }

    /**
     * One outline: a width (outline), a gradient flag, colour stops and optional angles, of which
     * only the first three are used.
     */
    public static class Stroke implements Parcelable {
        private String fontName;
        private int gradient;
        private float outline;
        private float[] colorAngles;
        private Color[] colors;

        protected Stroke(Parcel in) {
            this.fontName = in.readString();
            this.gradient = in.readInt();
            this.outline = in.readFloat();
            // createFloatArray returns null when a null array was written, and toEffectConfig
            // allows a null colorAngles.
            this.colorAngles = in.createFloatArray();
            this.colors = in.createTypedArray(Color.CREATOR);
        }

        public static final Creator<Stroke> CREATOR = new Creator<Stroke>() {
            @Override
            public Stroke createFromParcel(Parcel source) {
                return new Stroke(source);
            }

            @Override
            public Stroke[] newArray(int size) {
                return new Stroke[size];
            }
        };

        public Color[] getColors() {
            return colors;
        }

        public float[] getColorAngles() {
            return colorAngles;
        }

        public float getOutline() {
            return outline;
        }

        public boolean isGradient() {
            return gradient == 1;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.fontName);
            dest.writeInt(this.gradient);
            dest.writeFloat(this.outline);
            dest.writeFloatArray(this.colorAngles);
            dest.writeTypedArray(this.colors, flags);
        }
    }

    public EffectConfig toEffectConfig() {
        EffectConfig effectConfig = new EffectConfig();
        // A present normal must carry a colors array; each stop adds its colour and position, and
        // the gradient flag is set after all stops are in.
        if (normal != null) {
            for (Color color : (normal.getColors())) {
                effectConfig.addNormalColor(color.getColor(), color.getPosition());
            }
            effectConfig.setNormalGradient(normal.isGradient());
        }

        if (strokes != null) {
            for (Stroke stroke : (strokes)) {
                // Each stroke becomes its own EffectColorConfig, added in array order, and each
                // stroke must carry a colors array.
                EffectColorConfig config = new EffectColorConfig();
                config.gradient(stroke.isGradient());
                config.setOutline(stroke.getOutline());
                for (Color color : stroke.getColors()) {
                    config.addColor(new EffectColor(color.getColor(), color.getPosition()));
                }

                float[] colorAngles = stroke.getColorAngles();
                // Angles are set only when at least three values exist; for example, {0, 90, 45}
                // passes 0, 90 and 45, while a two-value array skips the call.
                if (colorAngles != null && (colorAngles.length > 2))
                    config.setColorAngle(colorAngles[0], colorAngles[1], colorAngles[2]);
                effectConfig.addColorConfig(config);
            }
        }
        if (shadow != null) {
            EffectConfig shadowConfig;
            // A plain shadow gets a colourless EffectConfig; otherwise the colour from toColor
            // seeds it.
            if (shadow.isPlain()) {
                shadowConfig = new EffectConfig();
            } else {
                shadowConfig = new EffectConfig(shadow.getColor());
            }
            // Every setShadow and addShadow call in this method passes offsetY before offsetX.
            shadowConfig.setShadow(shadow.getOffsetY(), shadow.getOffsetX(), shadow.getBlurRadius());
            // The shadow's strokes go into shadowConfig, not effectConfig, so they belong to the
            // shadow's configuration rather than to the text's.
            if (shadow.strokes != null && shadow.strokes.length > 0) {
                for (Stroke stroke : shadow.strokes) {
                    EffectColorConfig config = new EffectColorConfig();
                    config.gradient(stroke.isGradient());
                    config.setOutline(stroke.getOutline());
                    for (Color color : stroke.getColors()) {
                        config.addColor(new EffectColor(color.getColor(), color.getPosition()));
                    }

                    float[] colorAngles = stroke.getColorAngles();
                    if (colorAngles != null && (colorAngles.length > 2))
                        config.setColorAngle(colorAngles[0], colorAngles[1], colorAngles[2]);
                    shadowConfig.addColorConfig(config);
                }
            }

            // The same offsets and blur are given again, together with shadowConfig, as the main
            // shadow of the result.
            effectConfig.setShadow(shadow.getOffsetY(), shadow.getOffsetX(), shadow.getBlurRadius(), shadowConfig);
        }

        if (shadows != null) {
            // Each extra shadow is built like the single one above and added with addShadow, so
            // shadow and shadows can both contribute.
            for (Shadow s : (shadows)) {
                EffectConfig shadowConfig;
                if (s.isPlain()) {
                    shadowConfig = new EffectConfig();
                } else {
                    shadowConfig = new EffectConfig(s.getColor());
                }
                shadowConfig.setShadow(s.getOffsetY(), s.getOffsetX(), s.getBlurRadius());
                if (s.strokes != null && s.strokes.length > 0) {
                    for (Stroke stroke : s.strokes) {
                        EffectColorConfig config = new EffectColorConfig();
                        config.gradient(stroke.isGradient());
                        config.setOutline(stroke.getOutline());
                        for (Color color : stroke.getColors()) {
                            config.addColor(new EffectColor(color.getColor(), color.getPosition()));
                        }

                        float[] colorAngles = stroke.getColorAngles();
                        if (colorAngles != null && (colorAngles.length > 2))
                            config.setColorAngle(colorAngles[0], colorAngles[1], colorAngles[2]);
                        shadowConfig.addColorConfig(config);
                    }
                }

                effectConfig.addShadow(s.getOffsetY(), s.getOffsetX(), s.getBlurRadius(), shadowConfig);
            }
        }

        // With every part null, the result is an empty new EffectConfig.
        return effectConfig;
    }
}
