/*
 * Defines blend modes as subclasses told apart only by a name string. marshall writes that name
 * into a Parcel and returns its bytes; unmarshall reads a string back from such bytes, and forName
 * matches it against a new instance of each known mode. equals and hashCode also go by name, so a
 * mode read back equals the mode that was written.
 */
package com.alvaza.models;

import android.os.Parcel;

/**
 * A blend mode for a clip drawn over the clips below it. Each mode is one subclass; the engine
 * receives it as a marshalled parcel (the mode's name), and unmarshall gives the same mode back.
 */
public abstract class BlendParameters {

    /**
     * The only state: the marshalled bytes, equality and hash all come from it.
     */
    private final String name;

    protected BlendParameters(String name) {
        this.name = name;
    }

    public byte[] marshall() {
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeString(name);
            return parcel.marshall();
        } finally {
            // Recycling in finally returns the parcel to the pool even when writing throws; the
            // bytes were already taken.
            parcel.recycle();
        }
    }

    /**
     * Returns null when the bytes hold no known mode.
     */
    public static BlendParameters unmarshall(byte[] data, int offset, int length) {
        // Null or empty data gives null without obtaining a parcel.
        if (data == null || length <= 0) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(data, offset, length);
            // Rewinds before reading, since after unmarshall the position lies past the data and
            // readString would read from there.
            parcel.setDataPosition(0);
            return forName(parcel.readString());
        } finally {
            parcel.recycle();
        }
    }

    private static BlendParameters forName(String name) {
        // Builds one new instance of each of the ten modes per call, so callers get an object of
        // their own.
        BlendParameters[] all = {new Screen(), new Darken(), new Overlay(), new Multiply(), new Lighten(),
                new HardLight(), new SoftLight(), new LinearBurn(), new ColorBurn(), new ColorDodge()};
        for (BlendParameters params : all) {
            if (params.name.equals(name)) {
                return params;
            }
        }
        // Reached for an unknown name, and for a null string, since equals(null) is false for
        // every mode.
        return null;
    }

    @Override
    public boolean equals(Object o) {
        // new Screen() equals the Screen that unmarshall returns from its bytes, as both carry
        // "screen".
        return o instanceof BlendParameters && ((BlendParameters) o).name.equals(name);
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    public static class Screen extends BlendParameters {
        public Screen() {
            super("screen");
        }
    }

    public static class Darken extends BlendParameters {
        public Darken() {
            super("darken");
        }
    }

    public static class Overlay extends BlendParameters {
        public Overlay() {
            super("overlay");
        }
    }

    public static class Multiply extends BlendParameters {
        public Multiply() {
            super("multiply");
        }
    }

    public static class Lighten extends BlendParameters {
        public Lighten() {
            super("lighten");
        }
    }

    public static class HardLight extends BlendParameters {
        public HardLight() {
            super("hardlight");
        }
    }

    public static class SoftLight extends BlendParameters {
        public SoftLight() {
            super("softlight");
        }
    }

    public static class LinearBurn extends BlendParameters {
        public LinearBurn() {
            super("linearburn");
        }
    }

    public static class ColorBurn extends BlendParameters {
        public ColorBurn() {
            super("colorburn");
        }
    }

    public static class ColorDodge extends BlendParameters {
        public ColorDodge() {
            super("colordodge");
        }
    }
}
