package com.alvaza.infer;

import android.content.Context;

import com.alvaza.infer.bean.Sticker;
import com.alvaza.models.ExtraDrawFrame;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The engine's face effect on camera frames: beauty and face-shape adjustments and face stickers,
 * applied where its face model finds faces. The face model is part of the native engine, which
 * this build replaces by its stand-in: no face is found, so a frame comes back as it went in.
 */
public class AIEffect {
    private final FaceAdjustment faceAdjustment = new FaceAdjustment();
    private final List<Sticker> stickers = new ArrayList<>();

    public AIEffect(Context context) {
        this(context, 1);
    }

    /**
     * @param maxFaces how many faces at most are tracked
     */
    public AIEffect(Context context, int maxFaces) {
    }

    public FaceAdjustment getFaceAdjustment() {
        return faceAdjustment;
    }

    public void addSticker(Sticker sticker) {
        if (sticker != null && !stickers.contains(sticker)) {
            stickers.add(sticker);
        }
    }

    /**
     * Applies the effect to the frame's texture and returns the texture to show: the frame's own
     * while no face is found (always, with the stand-in's face model).
     *
     * @param frontCamera the frame comes from the front camera (mirrored)
     * @param timestampUs the frame's time
     */
    public int processTexture(ExtraDrawFrame frame, boolean frontCamera, long timestampUs) {
        return frame.textureId;
    }

    public void release() {
        stickers.clear();
    }

    /**
     * Strengths of the beauty and face-shape adjustments, each 0..1 (0 leaves the face as it is).
     */
    public static class FaceAdjustment {
        private final Map<String, Float> values = new HashMap<>();

        private FaceAdjustment set(String key, float value) {
            values.put(key, Math.max(0, Math.min(1, value)));
            return this;
        }

        public FaceAdjustment adjustBeauty(float value) {
            return set("beauty", value);
        }

        public FaceAdjustment adjustWhitening(float value) {
            return set("whitening", value);
        }

        public FaceAdjustment adjustSkinRuddy(float value) {
            return set("ruddy", value);
        }

        public FaceAdjustment adjustThinFace(float value) {
            return set("thinFace", value);
        }

        public FaceAdjustment adjustSmallFace(float value) {
            return set("smallFace", value);
        }

        public FaceAdjustment adjustNarrowFace(float value) {
            return set("narrowFace", value);
        }

        public FaceAdjustment adjustTriangular(float value) {
            return set("triangular", value);
        }

        public FaceAdjustment adjustEyeSize(float value) {
            return set("eyeSize", value);
        }

        public FaceAdjustment adjustEyeHeight(float value) {
            return set("eyeHeight", value);
        }

        public FaceAdjustment adjustEyeDistance(float value) {
            return set("eyeDistance", value);
        }

        public FaceAdjustment adjustEyeTail(float value) {
            return set("eyeTail", value);
        }

        public FaceAdjustment adjustBrowThin(float value) {
            return set("browThin", value);
        }

        public FaceAdjustment adjustBrowTail(float value) {
            return set("browTail", value);
        }

        public FaceAdjustment adjustBrowDistance(float value) {
            return set("browDistance", value);
        }

        public FaceAdjustment adjustBrowHeight(float value) {
            return set("browHeight", value);
        }

        public FaceAdjustment adjustNoseWidth(float value) {
            return set("noseWidth", value);
        }

        public FaceAdjustment adjustNoseHeight(float value) {
            return set("noseHeight", value);
        }

        public FaceAdjustment adjustSmallMouth(float value) {
            return set("smallMouth", value);
        }
    }
}
