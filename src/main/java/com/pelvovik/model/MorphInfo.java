package com.pelvovik.model;

import android.graphics.RectF;

import com.alvaza.models.AnimationObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A face track imported for a media: the tracked picture's size and frame rate, and for each
 * frame the places of the eyes, the nose and the mouth (pixels of the tracked picture). Turned
 * into key frames, the media follows the face: it moves with the eyes' centre, scales with their
 * distance and turns with the line between them, all against the first frame.
 */
public class MorphInfo {

    /** A point of the tracked picture, in pixels. */
    public static class Point {
        public final float x;
        public final float y;

        public Point(float x, float y) {
            this.x = x;
            this.y = y;
        }
    }

    /** The face at a time (seconds from the track's start). */
    public static class Frame {
        public final float time;
        public final Point leftEye;
        public final Point rightEye;
        public final Point mouth;
        public final Point nose;

        public Frame(float time, Point leftEye, Point rightEye, Point mouth, Point nose) {
            this.time = time;
            this.leftEye = leftEye;
            this.rightEye = rightEye;
            this.mouth = mouth;
            this.nose = nose;
        }
    }

    private int fps = 25;
    private int width = 1;
    private int height = 1;
    private float duration;
    private List<Frame> frames = new ArrayList<>();

    public int getFps() {
        return fps;
    }

    public void setFps(int fps) {
        this.fps = fps;
    }

    /**
     * @param width the tracked picture's size in pixels
     */
    public void setSize(int width, int height) {
        this.width = Math.max(1, width);
        this.height = Math.max(1, height);
    }

    /**
     * @return the seconds the track lasts
     */
    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public List<Frame> getFrames() {
        return frames;
    }

    public void setFrames(List<Frame> frames) {
        this.frames = frames == null ? new ArrayList<Frame>() : frames;
    }

    /**
     * The media's key frames (its place as 0..1 of the picture, its rotation) for a media that
     * lasts mediaDuration seconds.
     *
     * @param repeat play the track again from its start until the media ends (else it stops at
     *               the track's end)
     */
    public List<AnimationObject> getKeyframeList(float mediaDuration, boolean repeat) {
        List<AnimationObject> list = new ArrayList<>();
        if (frames.isEmpty()) {
            return list;
        }
        Frame first = frames.get(0);
        float cx0 = centerX(first), cy0 = centerY(first);
        float d0 = Math.max(1e-3f, eyeDistance(first));
        float a0 = eyeAngle(first);
        float span = Math.max(duration, frames.get(frames.size() - 1).time);
        float offset = 0;
        while (offset < mediaDuration) {
            for (Frame frame : frames) {
                float at = offset + frame.time;
                if (at > mediaDuration) {
                    break;
                }
                float scale = eyeDistance(frame) / d0;
                float cx = 0.5f + (centerX(frame) - cx0);
                float cy = 0.5f + (centerY(frame) - cy0);
                RectF rect = new RectF(cx - scale / 2, cy - scale / 2, cx + scale / 2, cy + scale / 2);
                AnimationObject object = new AnimationObject(at);
                object.setRectPosition(rect);
                object.setRotate(Math.round(eyeAngle(frame) - a0));
                list.add(object);
            }
            if (!repeat || span <= 0) {
                break;
            }
            offset += span + 1f / Math.max(1, fps);
        }
        return list;
    }

    private float centerX(Frame f) {
        return (f.leftEye.x + f.rightEye.x) / 2f / width;
    }

    private float centerY(Frame f) {
        return (f.leftEye.y + f.rightEye.y) / 2f / height;
    }

    private float eyeDistance(Frame f) {
        return (float) Math.hypot((f.rightEye.x - f.leftEye.x) / width, (f.rightEye.y - f.leftEye.y) / height);
    }

    private float eyeAngle(Frame f) {
        return (float) Math.toDegrees(Math.atan2(f.rightEye.y - f.leftEye.y, f.rightEye.x - f.leftEye.x));
    }
}
