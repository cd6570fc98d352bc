/*
 * Reads one rectangle description from a JSON object whose opening brace the caller has already
 * consumed. Known keys map to the name, position, size, rotation and hidden flag.
 */
package com.tradplus.ads;

import android.graphics.PointF;
import android.util.JsonReader;

import java.io.IOException;

class ShapeParser {
    static RenderContext.Rectangle parseShape(JsonReader reader, JsonContext context)
            throws IOException {
        String name = null;
        KeyframeContainer<PointF, PointF> position = null;
        AnimatablePointValue size = null;
        AnimatableFloatValue rotation = null;
        boolean hidden = false;

        // Stops at the end of the object without consuming it; any key that never appears leaves
        // null, or false for hidden, in the result.
        while (reader.hasNext()) {
            switch (reader.nextName()) {
                case "nm":
                    name = reader.nextString();
                    break;
                case "p":
                    position = PositionParser.parse(reader, context);
                    break;
                case "s":
                    size = KeyframeParser.parsePoint(reader, context);
                    break;
                case "r":
                    rotation = KeyframeParser.parseFloat(reader, context);
                    break;
                case "hd":
                    hidden = reader.nextBoolean();
                    break;
                default:
                    // Unknown keys are skipped together with their whole value, nested or not.
                    reader.skipValue();
            }
        }
        return new RenderContext.Rectangle(name, position, size, rotation, hidden);

    }
}
