/*
 * Reads the remaining fields of the current JSON object into a ShapeModel.Ellipse. Position and
 * size go to their own parsers, and unknown keys are skipped. The caller must have opened the
 * object, because this method neither begins nor ends it.
 */
package com.tradplus.ads;

import android.graphics.PointF;
import android.util.JsonReader;

import java.io.IOException;

class LayerParser {
    static ShapeModel.Ellipse parseLayer( JsonReader reader, JsonContext context, int layerModel) throws IOException {
        String layerName = null;
        boolean hidden = false;
        AnimatableValue<PointF, PointF> position = null;
        AnimatablePointValue size = null;

        // A layerModel of 3 sets the inverted flag by default, and a "d" key overrides it using
        // the same test.
        boolean matteMaskInverted = layerModel == 3;

        while (reader.hasNext()) {
            String nextName = reader.nextName();
            switch (nextName) {
                case "d":
                    matteMaskInverted = reader.nextInt() == 3;
                    break;
                case "nm":
                    layerName = reader.nextString();
                    break;
                case "p":
                    position = PositionValueParser.parsePosition(reader, context);
                    break;
                case "s":
                    size = KeyframeParser.parsePoint(reader, context);
                    break;
                case "hd":
                    hidden = reader.nextBoolean();
                    break;
                default:
                    reader.skipValue();
            }
        }

        return new ShapeModel.Ellipse(layerName, position, size, matteMaskInverted, hidden);
    }

}
