/*
 * Describes a list of effects, each with a type, sub-type, name and a list of typed parameters
 * that can also be looked up by key without regard to case. The list produces a BaseEffectNode
 * renderer over itself, while buildNode always yields null. The Param subclasses only fix the
 * value type, from colors and flags to keyframed values.
 */
package com.tradplus.ads;

import android.text.TextUtils;
import android.util.SparseArray;

import java.util.List;

public class EffectList implements RenderContext.EffectSource {
    private final List<Effect> effects;

    /**
     * The no-argument form leaves effects null, so getEffects can return null.
     */
    public EffectList() {
        effects = null;
    }

    public EffectList(List<Effect> effects) {
        this.effects = effects;
    }

    public BaseEffectNode createRenderer() {
        return new BaseEffectNode(this);
    }

    @Override
    public RenderNode2 buildNode(RenderRequest request, RenderSession.Params context) {
        return null;
    }

    public List<Effect> getEffects() {
        return effects;
    }

    public static class ValueParam extends Param<ColorValue> {

        public ValueParam(String key, String name, ColorValue colorValue) {
            super(key, name, colorValue);
        }
    }

    public static class BooleanParam extends Param<Boolean> {

        public BooleanParam(String key, String name, Boolean _default) {
            super(key, name, _default);
        }
    }

    public static class FloatArrayParam extends Param<float[]> {

        public FloatArrayParam(String key, String name, float[] _default) {
            super(key, name, _default);
        }
    }

    public static class KeyframeParam extends Param<AnimatableFloatValue> {

        public KeyframeParam(String key, String name, AnimatableFloatValue value) {
            super(key, name, value);
        }
    }

    public static class ObjectParam extends Param<PointKeyframes> {

        public ObjectParam(String key, String name, PointKeyframes value) {
            super(key, name, value);
        }
    }

    public static class StringParam extends Param<String> {
        public StringParam(String key, String name, String _default) {
            super(key, name, _default);
        }
    }

    /**
     * The first constructor argument is stored in name and returned by getKey; the subclasses pass
     * their key there and their name into label.
     */
    public static abstract class Param<V> {
        private final String name;
        private final String label;
        private final V value;

        Param(String name, String label, V value) {
            this.name = name;
            this.label = label;
            this.value = value;
        }

        public V getValue() {
            return value;
        }

        public String getKey() {
            return name;
        }
    }

    public static class Effect {
        private final int type;
        private final int subType;
        private final String name;
        private final List<Param<?>> values;
        private final SparseArray<Param<?>> valueMap;

        /**
         * values must be non-null; params with a null or empty key stay in values but cannot be
         * found through findValue.
         */
        public Effect(int type, int subType, String name, List<Param<?>> values) {
            this.type = type;
            this.subType = subType;
            this.name = name;
            this.values = values;
            this.valueMap = new SparseArray<>();
            // index values by the hash of their lower-cased key
            for (Param<?> value : values) {
                if (!TextUtils.isEmpty(value.getKey())) {
                    // Keys equal apart from case land on the same index entry, and the later param
                    // replaces the earlier one because append falls back to put for a key that is
                    // not larger than the last.
                    valueMap.append(value.getKey().toLowerCase().hashCode(), value);
                }
            }
        }

        public List<Param<?>> getValues() {
            return values;
        }
        /**
         * Lower-cases the name the same way, so findValue("Radius") finds a param keyed "radius";
         * it returns null when nothing matches and throws on a null name.
         */
        public Param<?> findValue(String name) {
            return valueMap.get(name.toLowerCase().hashCode());
        }

        public int getSubType() {
            return subType;
        }

        /**
         * Case-insensitive substring test; a null effect name always gives false.
         */
        public boolean nameContains(String str) {
            if (name != null) {
                return name.toLowerCase().contains(str.toLowerCase());
            }
            return false;
        }

        public int getType() {
            return type;
        }


        @Override
        public String toString() {
            final StringBuilder sb = new StringBuilder("Effect: " + name);
            sb.append(",type:").append(type);
            sb.append(",sub type:").append(subType);
            sb.append(",values:").append(values);
            return sb.toString();
        }
    }
}
