/*
 * Reads the fields of one layer object from a JsonReader and builds a RenderContext.Layer from
 * them.
 */
package com.tradplus.ads;

import android.util.JsonReader;

import java.io.IOException;

class LayerJsonParser {

    /**
     * Keys hd, nm, c, o and tr fill the mask flag, the name, two keyframe values and the
     * transform. Any other key is skipped, and a missing key leaves null or false. The caller must
     * open the object before the call and close it after, because the loop stops at the object's
     * end without consuming it.
     */
    static RenderContext.Layer parseLayer(
            final JsonReader reader, final JsonContext context) throws IOException {
        String name = null;
        KeyframeValue pt = null;
        KeyframeValue a = null;
        ShapeAnimationConfig transform = null;
        boolean mask = false;
        while (reader.hasNext()) {
            String v;
            switch (v = reader.nextName()) {
                case "hd":
                    mask = reader.nextBoolean();
                    continue;
                case "nm":
                    name = reader.nextString();
                    continue;
                case "c":
                    pt = KeyframeParser.parseValue(reader, context, false);
                    continue;
                case "o":
                    a = KeyframeParser.parseValue(reader, context, false);
                    continue;
                case "tr":
                    transform = TransformParser.parse(reader, context);
                    continue;
                default:
                    reader.skipValue();
            }
        }
        return new RenderContext.Layer(name, pt, a, transform, mask);
    }
}
