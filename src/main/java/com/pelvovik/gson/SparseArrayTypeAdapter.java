/*
 * Converts an Android SparseArray to and from a JSON object. Each int key becomes a member name in
 * decimal text, and each value is written and read by a separate default Gson for the item class.
 * A null array maps to JSON null in both directions.
 */
package com.pelvovik.gson;

import android.util.SparseArray;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;

/**
 * A SparseArray in json: an object whose names are the keys and whose values are the items
 * (each as Gson writes its class).
 */
public class SparseArrayTypeAdapter<T> extends TypeAdapter<SparseArray<T>> {
    private final Gson gson = new Gson();
    private final Class<T> itemClass;

    public SparseArrayTypeAdapter(Class<T> itemClass) {
        this.itemClass = itemClass;
    }

    @Override
    public void write(JsonWriter out, SparseArray<T> value) throws IOException {
        if (value == null) {
            out.nullValue();
            return;
        }
        out.beginObject();
        for (int i = 0; i < value.size(); i++) {
            out.name(Integer.toString(value.keyAt(i)));
            // keyAt walks the keys in ascending order, so keys 7 and 3 are written as "3" and then
            // "7".
            gson.toJson(value.valueAt(i), itemClass, out);
        }
        out.endObject();
    }

    @Override
    public SparseArray<T> read(JsonReader in) throws IOException {
        if (in.peek() == JsonToken.NULL) {
            in.nextNull();
            return null;
        }
        SparseArray<T> array = new SparseArray<>();
        in.beginObject();
        while (in.hasNext()) {
            // A name that is not a decimal int makes parseInt throw NumberFormatException. A
            // repeated name replaces the earlier item, because put overwrites the key.
            int key = Integer.parseInt(in.nextName());
            T item = gson.fromJson(in, itemClass);
            array.put(key, item);
        }
        in.endObject();
        return array;
    }
}
