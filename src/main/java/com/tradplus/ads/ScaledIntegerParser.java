/*
 * Reads one JSON number, multiplies it by the scale and rounds with Math.round; for example, 0.75
 * at scale 2 gives 2. The private constructor leaves INSTANCE as the only instance.
 */
package com.tradplus.ads;

import android.util.JsonReader;

import java.io.IOException;

public class ScaledIntegerParser implements JsonValueReader<Integer> {
    public static final ScaledIntegerParser INSTANCE = new ScaledIntegerParser();

    private ScaledIntegerParser() {
    }

    @Override
    public Integer parse(JsonReader reader, float scale) throws IOException {
        return Math.round(JsonReaderUtils.readFloat(reader) * scale);
    }
}
