/*
 * Part of the stand-in for the AE animation library the engine bundles (a modified Lottie, not
 * served by any registry): reads a Lottie property ({"a": animated, "k": value or keyframes}) into
 * keyframes. Each keyframe ends where the next starts; a last keyframe that only marks the end of
 * the one before is dropped; a missing or still property is one keyframe for all frames.
 */
package com.anim.core;

import android.graphics.PointF;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class KeyframeParser {

    interface Converter<T> {
        T convert(Object json);
    }

    static final Converter<Float> FLOAT = new Converter<Float>() {
        @Override
        public Float convert(Object json) {
            return (float) number(json, 0);
        }
    };

    static final Converter<Integer> INTEGER = new Converter<Integer>() {
        @Override
        public Integer convert(Object json) {
            return Math.round((float) number(json, 0));
        }
    };

    static final Converter<PointF> POINT = new Converter<PointF>() {
        @Override
        public PointF convert(Object json) {
            return new PointF((float) number(json, 0), (float) number(json, 1));
        }
    };

    static final Converter<ScaleXY> SCALE = new Converter<ScaleXY>() {
        @Override
        public ScaleXY convert(Object json) {
            return new ScaleXY((float) number(json, 0) / 100f, (float) number(json, 1) / 100f);
        }
    };

    private KeyframeParser() {
    }

    /**
     * A number, or the index-th number of an array (the first where the array is shorter).
     */
    static double number(Object json, int index) {
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            if (array.length() == 0) {
                return 0;
            }
            return array.optDouble(index < array.length() ? index : 0, 0);
        }
        if (json instanceof Number) {
            return ((Number) json).doubleValue();
        }
        return 0;
    }

    static <T> List<Keyframe<T>> parse(JSONObject property, Converter<T> converter, T defaultValue) {
        List<Keyframe<T>> keyframes = new ArrayList<>();
        Object k = property == null ? null : property.opt("k");
        if (k == null) {
            keyframes.add(new Keyframe<>(defaultValue));
            return keyframes;
        }
        JSONArray array = k instanceof JSONArray ? (JSONArray) k : null;
        if (array == null || array.length() == 0 || !(array.opt(0) instanceof JSONObject)) {
            keyframes.add(new Keyframe<>(converter.convert(k)));
            return keyframes;
        }
        int count = array.length();
        for (int i = 0; i < count; i++) {
            JSONObject item = array.optJSONObject(i);
            JSONObject next = i + 1 < count ? array.optJSONObject(i + 1) : null;
            float startFrame = (float) item.optDouble("t", 0);
            float endFrame = next != null ? (float) next.optDouble("t", Float.MAX_VALUE) : Float.MAX_VALUE;
            T startValue = item.has("s") ? converter.convert(item.opt("s")) : null;
            if (startValue == null && !keyframes.isEmpty()) {
                startValue = keyframes.get(keyframes.size() - 1).endValue;
            }
            T endValue;
            if (item.optInt("h", 0) == 1) {
                endValue = startValue;
            } else if (item.has("e")) {
                endValue = converter.convert(item.opt("e"));
            } else if (next != null && next.has("s")) {
                endValue = converter.convert(next.opt("s"));
            } else {
                endValue = null;
            }
            keyframes.add(new Keyframe<>(startValue, endValue, startFrame, endFrame));
        }
        Keyframe<T> last = keyframes.get(keyframes.size() - 1);
        if ((last.startValue == null || last.endValue == null) && keyframes.size() > 1) {
            keyframes.remove(keyframes.size() - 1);
        }
        return keyframes;
    }
}
