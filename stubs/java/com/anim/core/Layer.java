/*
 * Stand-in for the layer of the AE animation library the engine bundles (a modified Lottie, not
 * served by any registry): one entry of "layers" in the Lottie JSON, with its type, name, ref id
 * (the image or precomp it shows), transform, start frame, and the in/out keyframes (value 1 while
 * the layer shows, 0 before and after). Its in and out progress follow those keyframes, so they
 * move when the engine re-times the keyframes.
 */
package com.anim.core;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Layer {

    public enum LayerType {
        PRE_COMP, SOLID, IMAGE, NULL, SHAPE, TEXT, UNKNOWN
    }

    private final AnimationComposition composition;
    private final String name;
    private final String refId;
    private final LayerType layerType;
    private final float startFrame;
    private final float timeStretch;
    private final AnimatableTransform transform;
    private final List<Keyframe<Float>> inOutKeyframes = new ArrayList<>();

    Layer(AnimationComposition composition, JSONObject json) {
        this.composition = composition;
        name = json.optString("nm", "");
        refId = json.optString("refId", null);
        int type = json.optInt("ty", -1);
        layerType = type >= 0 && type < LayerType.UNKNOWN.ordinal() ? LayerType.values()[type] : LayerType.UNKNOWN;
        startFrame = (float) json.optDouble("st", 0);
        float stretch = (float) json.optDouble("sr", 1);
        timeStretch = stretch > 0 ? stretch : 1;
        transform = new AnimatableTransform(json.optJSONObject("ks"));

        // The in and out frames are given already stretched; the keyframes hold them unstretched.
        float inFrame = (float) json.optDouble("ip", 0) / timeStretch;
        float outFrame = (float) json.optDouble("op", 0) / timeStretch;
        if (inFrame > 0) {
            inOutKeyframes.add(new Keyframe<>(0f, 0f, 0f, inFrame));
        }
        if (outFrame <= 0) {
            outFrame = composition.getEndFrame();
        }
        inOutKeyframes.add(new Keyframe<>(1f, 1f, inFrame, outFrame));
        inOutKeyframes.add(new Keyframe<>(0f, 0f, outFrame, Float.MAX_VALUE));
    }

    public AnimationComposition getComposition() {
        return composition;
    }

    public LayerType getLayerType() {
        return layerType;
    }

    public String getName() {
        return name;
    }

    public String getRefId() {
        return refId;
    }

    public AnimatableTransform getTransform() {
        return transform;
    }

    public List<Keyframe<Float>> getInOutKeyframes() {
        return inOutKeyframes;
    }

    /**
     * Start frame as a fraction of the composition's duration.
     */
    public float getStartProgress() {
        return startFrame / composition.getDurationFrames();
    }

    /**
     * Where the layer starts to show, as a fraction of the composition's duration.
     */
    public float getInProgress() {
        Keyframe<Float> visible = getVisibleKeyframe();
        return visible == null ? 0 : visible.startFrame / composition.getDurationFrames();
    }

    /**
     * Where the layer stops showing, as a fraction of the composition's duration.
     */
    public float getOutProgress() {
        Keyframe<Float> visible = getVisibleKeyframe();
        return visible == null ? 1 : visible.endFrame / composition.getDurationFrames();
    }

    private Keyframe<Float> getVisibleKeyframe() {
        for (Keyframe<Float> keyframe : inOutKeyframes) {
            if (keyframe.startValue != null && keyframe.startValue == 1f) {
                return keyframe;
            }
        }
        return null;
    }

    /**
     * The layer shows at the frame (of the composition it is in).
     */
    boolean isVisibleAt(float frame) {
        Keyframe<Float> visible = getVisibleKeyframe();
        return visible != null && frame >= visible.startFrame && frame <= visible.endFrame;
    }

    /**
     * The frame of the layer's own content (a precomp's layers) at a frame of its composition.
     */
    float toLocalFrame(float frame) {
        return (frame - startFrame) / timeStretch;
    }
}
