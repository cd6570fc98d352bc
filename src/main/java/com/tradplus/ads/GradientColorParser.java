/*
 * Turns a flat list of numbers, optionally inside a JSON array, into gradient color stops. Each
 * color stop takes four numbers: position, then red, green and blue in 0..1, scaled to 0..255 with
 * alpha 255. Any numbers after stopCount * 4 are read as (position, opacity) pairs. applyOpacity
 * and alphaAt interpolate these pairs at each color stop's position and write the result into that
 * color's alpha.
 */
package com.tradplus.ads;

import android.graphics.Color;
import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析渐变颜色值的类
 */
public class GradientColorParser implements JsonValueReader<RenderContext.ColorStops> {

    /**
     * A value of -1 is overwritten on the first parse with the list size divided by 4, and that
     * value is kept for later calls.
     */
    private int stopCount;

    public GradientColorParser(int stopCount) {
        this.stopCount = stopCount;
    }

    /**
     * Applies the opacity stops that follow the color stops to the alpha of each color.
     */
    private void applyOpacity(RenderContext.ColorStops colorStops, List<Float> opacities) {
        int opacityPoints = stopCount;
        int points = opacityPoints * 4;
        // With no values beyond the color stops, the colors keep alpha 255.
        if (opacities.size() <= points) {
            return;
        }
        // This is the number of opacity pairs. Example: 2 color stops (8 values) plus 4 more
        // values gives (12 - 8) / 2 = 2 pairs, at indices 8/9 and 10/11.
        final int opacityStartIndex = (opacities.size() - points) / 2;
        double[] opacityPositions = new double[opacityStartIndex];
        double[] opacityValues = new double[opacityStartIndex];
        for (int i = points, j = 0; i < opacities.size(); i++) {
            // points is a multiple of 4, so even indices are positions and odd indices are opacity
            // values.
            if (i % 2 == 0) {
                opacityPositions[j] = opacities.get(i);
            } else {
                opacityValues[j] = opacities.get(i);
                j++;
            }
        }
        for (int i = 0; i < colorStops.getSize(); i++) {
            int color = colorStops.getColors()[i];
            int alpha = alphaAt(colorStops.getPositions()[i], opacityPositions, opacityValues);
            color = Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
            colorStops.getColors()[i] = color;
        }
    }

    private int alphaAt(double position, double[] opacityPositions, double[] opacityValues) {
        for (int i = 1; i < opacityPositions.length; i++) {
            double lastPosition = opacityPositions[i - 1];
            double thisPosition = opacityPositions[i];
            // The first opacity stop at or past the position closes the interval. A position
            // before the first stop clamps the fraction to 0 and so uses the first opacity.
            if (thisPosition >= position) {
                double progressIntoFrame = position - lastPosition;
                double frameDelta = thisPosition - lastPosition;
                // A zero-width interval uses fraction 0. Example: stops at 0 and 1 with position
                // 0.5 give fraction 0.5.
                double fraction = frameDelta > 0 ? Math.max(0, Math.min(1, progressIntoFrame / frameDelta)) : 0;
                double interpolatedAlpha = MathUtils.lerp(opacityValues[i - 1], opacityValues[i], fraction);
                return (int) (255 * interpolatedAlpha);
            }
        }
        // Positions past every stop use the last opacity, and so does a list with a single opacity
        // stop, since the loop starts at 1.
        return (int) (255 * opacityValues[opacityValues.length - 1]);
    }

    @Override
    public RenderContext.ColorStops parse(JsonReader reader, float scale) throws IOException {
        List<Float> rawGradient = new ArrayList<>();
        boolean isArray = reader.peek() == JsonToken.BEGIN_ARRAY;

        if (isArray) {
            reader.beginArray();
        }

        while (reader.hasNext()) {
            rawGradient.add((float) reader.nextDouble());
        }

        if (isArray) {
            reader.endArray();
        }

        if (stopCount == -1) {
            // Without a given count, assume the gradient holds only color stops.
            stopCount = rawGradient.size() / 4;
        }

        float[] positions = new float[stopCount];
        int[] colors = new int[stopCount];

        int r = 0;
        int g = 0;
        int b = 0;

        // The list must hold at least stopCount * 4 values, or get throws. r and g persist across
        // iterations until the blue entry builds the color. Example: 0.5 becomes (int) 127.5 =
        // 127.
        for (int i = 0; i < stopCount * 4; i++) {
            int colorIndex = i / 4;
            double value = rawGradient.get(i);
            switch (i % 4) {
                case 0:
                    positions[colorIndex] = (float) value;
                    break;
                case 1:
                    r = (int) (value * 255);
                    break;
                case 2:
                    g = (int) (value * 255);
                    break;
                case 3:
                    b = (int) (value * 255);
                    colors[colorIndex] = Color.argb(255, r, g, b);
                    break;
            }
        }

        RenderContext.ColorStops colorStops = new RenderContext.ColorStops(positions, colors);
        applyOpacity(colorStops, rawGradient);
        return colorStops;
    }
}
