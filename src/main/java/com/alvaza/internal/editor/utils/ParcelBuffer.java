/*
 * Wraps one android.os.Parcel with chainable writers that flatten primitives, strings,
 * collections, arrays and graphics types into bytes, plus a few readers. writeObject puts an int
 * type tag before each value. writeList, writeMap, writeSparseArray and writeArray write a count
 * (-1 for null) and then recurse through writeObject, so nested containers become trees of tags
 * and counts. toByteArray marshals the written data, and unmarshallBytes or restoreFromBytes load
 * bytes and rewind to position 0 for reading. Reads have to follow the order and encoding of the
 * writes. recycle hands the Parcel back to the pool and ends the buffer's use.
 */
package com.alvaza.internal.editor.utils;

import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.util.SparseArray;

import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ParcelBuffer {

    /**
     * Taken from the Parcel pool when the buffer is built; released only through recycle.
     */
    private Parcel parcel = Parcel.obtain();

    private ParcelBuffer() {
    }

    /**
     * Each call creates a buffer with its own Parcel, which the caller releases with recycle.
     */
    public static ParcelBuffer obtain() {
        return new ParcelBuffer();
    }

    /**
     * Writes the count and then each element through writeCharSequence; -1 marks a null array.
     * writeObject uses it for tag 29.
     */
    private void writeCharSequenceArray(CharSequence[] charSequences) {
        if (charSequences != null) {
            int length = charSequences.length;
            writeInt(length);

            for (int i = 0; i < length; ++i)
                writeCharSequence(charSequences[i]);

        } else {
            writeInt(-1);
        }
    }

    public double readDouble() {
        return parcel.readDouble();
    }

    public ParcelBuffer writeDouble(double value) {
        parcel.writeDouble(value);
        return this;
    }

    public ParcelBuffer writeFloat(float value) {
        parcel.writeFloat(value);
        return this;
    }

    public ParcelBuffer writeInt(int value) {
        parcel.writeInt(value);
        return this;
    }

    public ParcelBuffer writeLong(long value) {
        parcel.writeLong(value);
        return this;
    }

    /**
     * Writes the count, then an int key and a tagged value for each entry, in index order
     * (ascending keys); null writes -1.
     */
    public final ParcelBuffer writeSparseArray(SparseArray<?> array) {
        if (array == null) {
            writeInt(-1);
            return this;
        }
        int size = array.size();
        writeInt(size);
        for (int i = 0; i < size; ++i) {
            writeInt(array.keyAt(i));
            writeObject(array.valueAt(i));
        }
        return this;
    }

    /**
     * Dispatch is by instanceof in the order written, and the first match wins. A String gets tag
     * 0 rather than the CharSequence tag 9, and a String[] gets tag 23 before the CharSequence[]
     * check is reached. A null value writes only the -1 tag. Short and Byte are widened to a full
     * int after their tag. A value of no listed type throws RuntimeException.
     */
    public ParcelBuffer writeObject(Object value) {
        int type = -1;
        if (value == null) {
            writeInt(type);
            return this;
        }
        if ((value instanceof String)) {
            type = 0;
            writeInt(type);
            writeString((String) value);
            return this;
        }
        if ((value instanceof Integer)) {
            type = 1;
            writeInt(type);
            writeInt(((Integer) value).intValue());
            return this;
        }
        if ((value instanceof Map)) {
            type = 2;
            writeInt(type);
            writeMap((Map<?, ?>) value);
            return this;
        }

        if ((value instanceof Short)) {
            type = 4;
            writeInt(type);
            writeInt(((Short) value).intValue());
            return this;
        }
        if ((value instanceof Long)) {
            type = 5;
            writeInt(type);
            writeLong(((Long) value).longValue());
            return this;
        }
        if ((value instanceof Float)) {
            type = 6;
            writeInt(type);
            writeFloat(((Float) value).floatValue());
            return this;
        }
        if ((value instanceof Double)) {
            type = 7;
            writeInt(type);
            writeDouble(((Double) value).doubleValue());
            return this;
        }
        if ((value instanceof Boolean)) {
            type = 8;
            writeInt(type);
            // Stored as int 1 or 0, the same encoding as writeBoolean and readBoolean.
            writeInt(((Boolean) value).booleanValue() ? 1 : 0);
            return this;
        }
        if ((value instanceof Byte)) {
            type = 3;
            writeInt(type);
            writeInt(((Byte) value).byteValue());
            return this;
        }
        if ((value instanceof CharSequence)) {
            type = 9;
            writeInt(type);
            writeCharSequence((CharSequence) value);
            return this;
        }
        if ((value instanceof List)) {
            type = 20;
            writeInt(type);
            writeList((List<?>) value);
            return this;
        }
        if ((value instanceof SparseArray)) {
            type = 21;
            writeInt(type);
            writeSparseArray((SparseArray<?>) value);
            return this;
        }
        if ((value instanceof boolean[])) {
            type = 28;
            writeInt(type);
            parcel.writeBooleanArray((boolean[]) value);
            return this;
        }
        if ((value instanceof byte[])) {
            type = 22;
            writeInt(type);
            parcel.writeByteArray((byte[]) value);
            return this;
        }
        if ((value instanceof String[])) {
            type = 23;
            writeInt(type);
            parcel.writeStringArray((String[]) value);
            return this;
        }
        if ((value instanceof CharSequence[])) {
            type = 29;
            writeInt(type);
            writeCharSequenceArray((CharSequence[]) value);
            return this;
        }

        // A boxed array is unboxed into a primitive copy first, so Integer[] and int[] share tag
        // 24 and the same layout. A null element throws while unboxing.
        if ((value instanceof int[]) || (value instanceof Integer[])) {
            type = 24;
            writeInt(type);
            if ((value instanceof Integer[])) {
                int[] dest = new int[((Integer[]) value).length];
                int i = 0;
                int length = ((Integer[]) value).length;
                while (i < length) {
                    dest[i] = ((Integer[]) value)[i].intValue();
                    ++i;
                }
                parcel.writeIntArray(dest);
                return this;
            }
            parcel.writeIntArray((int[]) value);
            return this;
        }
        if ((value instanceof long[]) || (value instanceof Long[])) {
            type = 25;
            writeInt(type);
            if ((value instanceof Long[])) {
                long[] dest = new long[((Long[]) value).length];
                int i = 0;
                int length = ((Long[]) value).length;
                while (i < length) {
                    dest[i] = ((Long[]) value)[i].longValue();
                    ++i;
                }
                parcel.writeLongArray(dest);
                return this;
            }
            parcel.writeLongArray((long[]) value);
            return this;
        }
        if ((value instanceof double[]) || (value instanceof Double[])) {
            type = 27;
            writeInt(type);

            if ((value instanceof Double[])) {
                double[] dest = new double[((Double[]) value).length];
                int i = 0;
                int length = ((Double[]) value).length;
                while (i < length) {
                    dest[i] = ((Double[]) value)[i].doubleValue();
                    ++i;
                }
                writeDoubleArray(dest);
                return this;
            }
            writeDoubleArray((double[]) value);
            return this;
        }
        if ((value instanceof float[]) || (value instanceof Float[])) {
            type = 26;
            writeInt(type);
            if ((value instanceof Float[])) {
                float[] dest = new float[((Float[]) value).length];
                int i = 0;
                int length = ((Float[]) value).length;
                while (i < length) {
                    dest[i] = ((Float[]) value)[i].floatValue();
                    ++i;
                }
                writeFloatArray(dest);
                return this;
            }
            writeFloatArray((float[]) value);
            return this;
        }
        // Each graphics type is written in its own writeToParcel layout after the tag.
        if ((value instanceof Point)) {
            type = 40;
            writeInt(type);
            ((Point) value).writeToParcel(parcel, 0);
            return this;
        }
        if ((value instanceof PointF)) {
            type = 41;
            writeInt(type);

            ((PointF) value).writeToParcel(parcel, 0);
            return this;
        }
        if ((value instanceof Rect)) {
            type = 42;
            writeInt(type);
            ((Rect) value).writeToParcel(parcel, 0);
            return this;
        }
        if ((value instanceof RectF)) {
            type = 43;
            writeInt(type);
            ((RectF) value).writeToParcel(parcel, 0);
            return this;
        }
        Class cls = value.getClass();
        // Only arrays whose component type is exactly Object get tag 30. A Point[], for example,
        // falls through and throws.
        if ((cls.isArray()) && (cls.getComponentType() == Object.class)) {
            type = 30;
            writeInt(type);
            writeArray((Object[]) value);
            return this;
        }

        throw new RuntimeException("Parcel: unable to marshal value "
                + value);
    }

    public ParcelBuffer writeString(String value) {
        parcel.writeString(value);
        return this;
    }

    /**
     * Writes the count and then each element, tagged, by index. Null writes -1, so an empty list
     * (0) stays distinct from null.
     */
    public final ParcelBuffer writeList(List<?> list) {
        if (list == null) {
            writeInt(-1);
            return this;
        }
        int size = list.size();
        writeInt(size);
        for (int i = 0; i < size; ++i) {
            writeObject(list.get(i));
        }
        return this;
    }

    /**
     * Writes the count, then a tagged key and a tagged value for each entry, in the map's
     * iteration order; null writes -1.
     */
    public ParcelBuffer writeMap(Map<?, ?> map) {
        if (map == null) {
            writeInt(-1);
            return this;
        }
        Set<?> entries = map.entrySet();
        writeInt(entries.size());
        Iterator<?> iterator = entries.iterator();
        while (iterator.hasNext()) {
            Map.Entry<?, ?> entry = (Map.Entry<?, ?>) iterator.next();
            writeObject(entry.getKey());
            writeObject(entry.getValue());
        }
        return this;
    }

    /**
     * Written as an int so that readBoolean's == 1 check reads it back; writeByte uses a different
     * encoding.
     */
    public ParcelBuffer writeBoolean(boolean value) {
        parcel.writeInt(value ? 1 : 0);
        return this;
    }

    public ParcelBuffer writeByte(byte value) {
        parcel.writeByte(value);
        return this;
    }

    public ParcelBuffer writeDoubleArray(double[] values) {
        parcel.writeDoubleArray(values);
        return this;
    }

    public ParcelBuffer writeFloatArray(float[] values) {
        parcel.writeFloatArray(values);
        return this;
    }

    /**
     * Always writes an int 1 first, then the text as a plain String, so styling spans are lost. A
     * null sequence still writes the 1, followed by a null string.
     */
    public final void writeCharSequence(CharSequence sequence) {
        parcel.writeInt(1);
        if (sequence != null) {
            String str = sequence.toString();
            parcel.writeString(str);
        } else {
            parcel.writeString(null);
        }
    }

    /**
     * Replaces the Parcel's contents with length bytes taken from offset. It then rewinds to 0 so
     * reading starts at the first written value.
     */
    public void unmarshallBytes(byte[] bytes, int offset, int length) {
        parcel.unmarshall(bytes, offset, length);
        parcel.setDataPosition(0);
    }

    /**
     * Writes the count and then each element, tagged; null writes -1. Unlike the other container
     * writers it returns void, so it ends a chain.
     */
    public final void writeArray(Object[] array) {
        if (array == null) {
            writeInt(-1);
            return;
        }
        int i = array.length;
        writeInt(i);
        for (int j = 0; j < i; ++j)
            writeObject(array[j]);
    }

    /**
     * These overloads choose the encoding by the argument's static type. write(Object) adds a type
     * tag, while the primitive, String and float[] forms write raw values with no tag.
     */
    public ParcelBuffer write(int value) {
        return writeInt(value);
    }

    public ParcelBuffer write(long value) {
        return writeLong(value);
    }

    public ParcelBuffer write(float value) {
        return writeFloat(value);
    }

    public ParcelBuffer write(double value) {
        return writeDouble(value);
    }

    public ParcelBuffer write(boolean value) {
        return writeBoolean(value);
    }

    public ParcelBuffer write(String value) {
        return writeString(value);
    }

    public ParcelBuffer write(float[] values) {
        return writeFloatArray(values);
    }

    /** A value of any supported type, preceded by its type tag ({@link #writeObject(Object)}). */
    public ParcelBuffer write(Object value) {
        return writeObject(value);
    }

    /** The bytes from offset, preceded by their count. */
    public ParcelBuffer writeBytes(byte[] bytes, int offset, int length) {
        parcel.writeByteArray(bytes, offset, length);
        return this;
    }

    /** The list's count, then each value. */
    public ParcelBuffer writeLongList(List<Long> values) {
        // Elements are written without tags, unlike writeList. A null list, or a null element
        // while unboxing, throws.
        parcel.writeInt(values.size());
        for (Long value : values) {
            parcel.writeLong(value);
        }
        return this;
    }

    /** x, then y; none (a key frame's pivot left to the engine) is the centre. */
    public ParcelBuffer writePointF(PointF point) {
        // Written as raw floats with no tag, unlike writeObject's tag 41 path.
        parcel.writeFloat(point == null ? 0.5f : point.x);
        parcel.writeFloat(point == null ? 0.5f : point.y);
        return this;
    }

    /** left, top, right, bottom; none (a key frame's end rect it does not hold) is empty. */
    public ParcelBuffer writeRectF(RectF rect) {
        rect = rect == null ? new RectF() : rect;
        parcel.writeFloat(rect.left);
        parcel.writeFloat(rect.top);
        parcel.writeFloat(rect.right);
        parcel.writeFloat(rect.bottom);
        return this;
    }

    /**
     * Each reader takes the next value at the current position. It must match the writer that
     * produced it, and a value written by writeObject begins with its int tag.
     */
    public float readFloat() {
        return parcel.readFloat();
    }

    public boolean readBoolean() {
        return parcel.readInt() == 1;
    }

    public int readInt() {
        return parcel.readInt();
    }

    /**
     * Marshals all written data, whatever the current read or write position.
     */
    public byte[] toByteArray() {
        return parcel.marshall();
    }

    public void recycle() {
        parcel.recycle();
    }

    /**
     * Does the same as unmarshallBytes: it loads the bytes and rewinds to position 0.
     */
    public void restoreFromBytes(byte[] bytes, int pos, int length) {
        parcel.unmarshall(bytes, pos, length);
        parcel.setDataPosition(0);
    }


}
