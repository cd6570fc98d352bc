/*
 * Stateless singleton reader that parses a JSON number as a float and multiplies it by the
 * caller's scale factor.
 */
package com.tradplus.ads;

import android.util.JsonReader;

import java.io.IOException;

public class FloatJsonAdapter implements JsonValueReader<Float> {

    public static final FloatJsonAdapter INSTANCE = new FloatJsonAdapter();

    private FloatJsonAdapter() {
    }

    @Override
    public Float parse(JsonReader reader, float scale) throws IOException {
        return JsonReaderUtils.readFloat(reader) * scale;
    }
}
