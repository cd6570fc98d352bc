/*
 * Parses a JSON track description into a list of keyframes and turns each consecutive pair into a
 * move animation. fromJson reads the canvas size and the start and duration in seconds, converting
 * them to ms. KeyFrame.parse builds each frame's canvas-normalized position rect and, when zoomed
 * in on both axes, a normalized crop rect. buildAnimations pairs each frame with the next. Parsing
 * uses the shared matrix on the TemplateParser instance.
 */
package com.tradplus.ads;

import android.graphics.RectF;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.VisualM;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class TrackTimeline {
    final int startTime;
    final int duration;
    final int width;
    final int height;
    final String type;
    final List<KeyFrame> animations;

    private TrackTimeline(int t, int d, int w, int h, String tp, List<KeyFrame> a) {
        startTime = t;
        duration = d;
        width = w;
        height = h;
        // An empty or null type becomes "normal".
        type = TextUtils.isEmpty(tp) ? "normal" : tp;
        animations = a;
    }

    /**
     * Any missing key or bad value makes the whole parse return null, not a partial timeline.
     */
    public static TrackTimeline fromJson(JSONObject json) {
        try {
            JSONArray tracks = json.getJSONArray("tracks");
            int w = json.getInt("w");
            int h = json.getInt("h");
            List<KeyFrame> tmps = new ArrayList<>();
            for (int i = 0; tracks != null && i < tracks.length(); i++) {
                KeyFrame keyFrame = KeyFrame.parse(w, h, tracks.getJSONObject(i));
                if (keyFrame != null) {
                    tmps.add(keyFrame);
                }
            }

            // Seconds become truncated milliseconds, so 1.25 becomes 1250.
            return new TrackTimeline(
                    (int) (json.getDouble("begintime") * 1000),
                    (int) (json.getDouble("duration") * 1000),
                    w,
                    h,
                    json.getString("type"),
                    tmps
            );
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }

    }

    /**
     * Returns null when there are no keyframes and an empty list when there is only one. The
     * buildin id is the first "buildin" animation item's id, or 0.
     */
    public List<M> buildAnimations(MediaLayerGroup group) {
        if (animations.size() > 0) {
            List<M> list = new ArrayList<>();

            int buildin = 0;
            for (AnimationItem item : group.getAnimationItems()) {
                if ("buildin".equalsIgnoreCase(item.getType())) {
                    buildin = item.getId();
                    break;
                }
            }

            for (int i = 0; i < animations.size(); i++) {
                // A pair is used only when the next frame's time is above 0.
                if (i + 1 < animations.size() && animations.get(i + 1).timeMs > 0) {
                    KeyFrame f1 = animations.get(i);
                    KeyFrame f2 = animations.get(i + 1);
                    // Times are capped at duration and then shifted by startTime. With startTime
                    // 2000, duration 3000, f1 500 and f2 4000, the span is 2500 to 5000.
                    AnimationEffects effects = new AnimationEffects(VisualM.if_.MOVE, startTime + Math.min(f1.timeMs, duration), startTime + Math.min(f2.timeMs, duration));
                    effects.a(f1.rect, f2.rect);
                    effects.b(f1.scaledRect, f2.scaledRect);
                    effects.l(buildin);
                    // The animation takes the first frame's fade-in and the second frame's
                    // fade-out.
                    effects.d(f1.fadeInMs, f2.fadeOutMs);
                    list.add(effects);
                }
            }

            return list;
        }
        return null;
    }

    private static class KeyFrame {
        RectF rect;
        RectF scaledRect;
        int timeMs;
        float offsetX;
        float offsetY;
        int centerX;
        int centerY;
        float scaleX;
        float scaleY;
        int fadeInMs;
        int fadeOutMs;

        static KeyFrame parse(int w, int h, JSONObject json) throws JSONException {
            KeyFrame keyFrame = new KeyFrame();

            keyFrame.timeMs = (int) (json.getDouble("tp") * 1000);
            // The offset is measured from the canvas center, so x 600 on a canvas of w 1080 gives
            // 60.
            keyFrame.offsetX = (float) json.getDouble("x") - w / 2f;
            keyFrame.offsetY = (float) json.getDouble("y") - h / 2f;
            keyFrame.centerX = json.getInt("cx");
            keyFrame.centerY = json.getInt("cy");

            keyFrame.scaleX = (float) json.getDouble("sw");
            // A scale of 0 is read as 1 (unscaled).
            keyFrame.scaleX = keyFrame.scaleX == 0 ? 1 : keyFrame.scaleX;
            keyFrame.scaleY = (float) json.getDouble("sh");
            keyFrame.scaleY = keyFrame.scaleY == 0 ? 1 : keyFrame.scaleY;

            // A canvas-sized rect shifted by the offset, in pixels, before any scaling.
            keyFrame.rect = new RectF(keyFrame.offsetX, keyFrame.offsetY, keyFrame.offsetX + w, keyFrame.offsetY + h);

            // When zoomed in on both axes, the full canvas is scaled by the inverse about the
            // center and normalized. With w=h=100, scale 2 and center (50,50), it goes from 0..100
            // to 25..75, giving 0.25..0.75.
            if (keyFrame.scaleX > 1 && keyFrame.scaleY > 1) {
                RectF prev = new RectF(0, 0, w, h);
                keyFrame.scaledRect = new RectF(prev);
                // Reset first because the matrix is shared and keeps earlier transforms.
                TemplateParser.getInstance().matrix.reset();
                TemplateParser.getInstance().matrix.setScale(1 / keyFrame.scaleX, 1 / keyFrame.scaleY, keyFrame.centerX, keyFrame.centerY);
                TemplateParser.getInstance().matrix.mapRect(keyFrame.scaledRect, prev);
                keyFrame.scaledRect.left /= w;
                keyFrame.scaledRect.right /= w;
                keyFrame.scaledRect.top /= h;
                keyFrame.scaledRect.bottom /= h;
            } else if (keyFrame.scaleX != 1 || keyFrame.scaleY != 1) {
                RectF prev = new RectF(keyFrame.rect);
                TemplateParser.getInstance().matrix.reset();
                TemplateParser.getInstance().matrix.setScale(keyFrame.scaleX, keyFrame.scaleY, keyFrame.centerX, keyFrame.centerY);
                TemplateParser.getInstance().matrix.mapRect(keyFrame.rect, prev);
            }
            // This turns pixels into canvas fractions, so left 60 on w 1080 becomes about 0.056.
            keyFrame.rect.left /= w;
            keyFrame.rect.right /= w;
            keyFrame.rect.top /= h;
            keyFrame.rect.bottom /= h;

            keyFrame.fadeInMs = (int) (json.getDouble("fi") * 1000);
            keyFrame.fadeOutMs = (int) (json.getDouble("fo") * 1000);

            return keyFrame;
        }
    }
}
