/*
 * Stand-in for the composition of the AE animation library the engine bundles (a modified Lottie,
 * not served by any registry): a Lottie JSON read with org.json: size ("w", "h"), frame rate
 * ("fr"), in and out frames ("ip", "op"), the template's format version ("ver", 0 when missing),
 * the top layers, the precomps' layers and the image assets by id. The engine may lengthen it
 * (setMinDurationFrames).
 */
package com.anim.core;

import android.graphics.Rect;

import com.render.model.ImageAsset;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnimationComposition {
    private final Rect bounds;
    private final float frameRate;
    private final float startFrame;
    private float endFrame;
    private final int version;
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, List<Layer>> precomps = new HashMap<>();
    private final Map<String, ImageAsset> images = new HashMap<>();

    AnimationComposition(JSONObject json) {
        bounds = new Rect(0, 0, json.optInt("w", 0), json.optInt("h", 0));
        frameRate = (float) json.optDouble("fr", 30);
        startFrame = (float) json.optDouble("ip", 0);
        endFrame = (float) json.optDouble("op", 0);
        version = json.optInt("ver", 0);
        JSONArray assets = json.optJSONArray("assets");
        if (assets != null) {
            for (int i = 0; i < assets.length(); i++) {
                JSONObject asset = assets.optJSONObject(i);
                if (asset == null) {
                    continue;
                }
                String id = asset.optString("id", "");
                JSONArray assetLayers = asset.optJSONArray("layers");
                if (assetLayers != null) {
                    precomps.put(id, parseLayers(assetLayers));
                } else if (asset.has("p")) {
                    images.put(id, new ImageAsset(id, asset.optString("u", ""), asset.optString("p", ""),
                            asset.optInt("w", 0), asset.optInt("h", 0)));
                }
            }
        }
        layers.addAll(parseLayers(json.optJSONArray("layers")));
    }

    private List<Layer> parseLayers(JSONArray array) {
        List<Layer> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject layer = array.optJSONObject(i);
                if (layer != null) {
                    list.add(new Layer(this, layer));
                }
            }
        }
        return list;
    }

    public Rect getBounds() {
        return bounds;
    }

    public float getFrameRate() {
        return frameRate;
    }

    public float getStartFrame() {
        return startFrame;
    }

    public float getEndFrame() {
        return endFrame;
    }

    public float getDurationFrames() {
        return endFrame - startFrame;
    }

    /**
     * Duration in milliseconds.
     */
    public float getDuration() {
        return getDurationFrames() / frameRate * 1000f;
    }

    /**
     * Lengthens the composition to at least this many frames (a shorter value changes nothing).
     */
    public void setMinDurationFrames(float frames) {
        if (getDurationFrames() < frames) {
            endFrame = startFrame + frames;
        }
    }

    public int getVersion() {
        return version;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    /**
     * Layers of the precomp with this id, or null when there is none.
     */
    public List<Layer> getPrecomps(String refId) {
        return refId == null ? null : precomps.get(refId);
    }

    public Map<String, ImageAsset> getImages() {
        return Collections.unmodifiableMap(images);
    }

    @Override
    public String toString() {
        return "AnimationComposition{" + bounds.width() + "x" + bounds.height()
                + ", fr=" + frameRate + ", frames=" + startFrame + ".." + endFrame
                + ", layers=" + layers.size() + '}';
    }
}
