/*
 * Reads a point given either as a JSON array or as two bare numbers, skipping any values after the
 * first two, and scales both by scale/100.
 */
package com.tradplus.ads;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;

public class PointValueParser implements JsonValueReader<PointValue> {
    public static final PointValueParser INSTANCE = new PointValueParser();

    private PointValueParser() {
    }

    @Override
    public PointValue parse(JsonReader reader, float scale) throws IOException {
        boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;
        if (isArray) reader.beginArray();
        float x = (float) reader.nextDouble();
        float y = (float) reader.nextDouble();

        while (reader.hasNext()) {
            reader.skipValue();
        }
        if (isArray) reader.endArray();
        // Values are percentages of scale: 50 with a scale of 200 gives 100.
        return new PointValue((x / 100f * scale), (y / 100f * scale));
    }
}
