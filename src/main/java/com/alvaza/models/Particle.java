package com.alvaza.models;

import android.graphics.PointF;

import com.alvaza.internal.editor.modal.ParticleEffect;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * A particle emitter (the camera's and the editor's particle effects): its settings, the size and
 * speed of its particles, and the point it emits from. Its picture is a ParticleEffect made from
 * these on first use; recycle drops it, so the next use makes a fresh one.
 */
public class Particle implements Pip {

    /**
     * The emitter's settings: how many particles it keeps at most, and how its source is drawn
     * (1: the source does not follow touches).
     */
    public static class Config {
        private int maxParticles;
        private int sourceRendingMode;

        public Config(int maxParticles, int sourceRendingMode) {
            this.maxParticles = maxParticles;
            this.sourceRendingMode = sourceRendingMode;
        }

        public int getMaxParticles() {
            return maxParticles;
        }

        public void setMaxParticles(int maxParticles) {
            this.maxParticles = maxParticles;
        }

        public int getSourceRendingMode() {
            return sourceRendingMode;
        }
    }

    private final Config config;
    /**
     * Size, speed and density (how many are sent out at once) of the particles, 0 to 1 of their
     * range.
     */
    private float size = 0.5f;
    private float speed = 0.5f;
    private float density = 0.5f;
    /**
     * Where the particles come from, 0 to 1 of the picture on each side.
     */
    private final PointF emitPosition = new PointF(0.5f, 0.5f);
    /**
     * The path the source is drawn along, in time order (seconds on the video's timeline, the
     * point as emitPosition's), and the span the particles show in; an end of 0 is the whole video.
     */
    private final List<EmitPoint> path = new ArrayList<>();
    private float start;
    private float end;
    private ParticleEffect effect;

    /**
     * A point of the source's path: where it was at a time (seconds).
     */
    public static class EmitPoint {
        public final float time;
        public final float x;
        public final float y;

        public EmitPoint(float time, float x, float y) {
            this.time = time;
            this.x = x;
            this.y = y;
        }
    }

    public Particle(Config config) {
        this.config = config;
    }

    public Config getConfig() {
        return config;
    }

    public float getSize() {
        return size;
    }

    public void setSize(float size) {
        this.size = size;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public float getDensity() {
        return density;
    }

    public void setDensity(float density) {
        this.density = density;
    }

    /**
     * Moves the source; a picture already made follows at once.
     */
    public void setEmitPosition(PointF position) {
        emitPosition.set(position);
        if (effect != null) {
            effect.setCenter(position.x, position.y);
        }
    }

    /**
     * The span (seconds) the particles show in; the picture already made takes it at once.
     */
    public void setTimelineRange(float start, float end) {
        this.start = start;
        this.end = end;
        if (effect != null && end > start) {
            effect.setTimeline(Math.round(start * 1000), Math.round(end * 1000));
        }
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    /**
     * Adds where the source is at a time (seconds) to its path; a point at or before the last
     * one's time replaces the path from there on (a path drawn again over the same time).
     */
    public void addEmitPoint(float time, PointF position) {
        while (!path.isEmpty() && path.get(path.size() - 1).time >= time) {
            path.remove(path.size() - 1);
        }
        path.add(new EmitPoint(time, position.x, position.y));
    }

    public void clearEmitPoints() {
        path.clear();
    }

    public List<EmitPoint> getEmitPoints() {
        return path;
    }

    /**
     * Where the source is at a time (seconds): on its path, in a straight line between the two
     * points around the time, the first or last point outside the path; the emit position when
     * there is no path.
     */
    public PointF getEmitPositionAt(float time) {
        if (path.isEmpty()) {
            return new PointF(emitPosition.x, emitPosition.y);
        }
        EmitPoint prev = path.get(0);
        if (time <= prev.time) {
            return new PointF(prev.x, prev.y);
        }
        for (EmitPoint next : path) {
            if (next.time >= time) {
                float f = next.time > prev.time ? (time - prev.time) / (next.time - prev.time) : 1f;
                return new PointF(prev.x + (next.x - prev.x) * f, prev.y + (next.y - prev.y) * f);
            }
            prev = next;
        }
        return new PointF(prev.x, prev.y);
    }

    /**
     * The point the particles come from (or fall towards).
     */
    public PointF getGravityOrCenterPoint() {
        return emitPosition;
    }

    /**
     * Hands the settings changed since (count, size, speed, density, the path) to the picture
     * already made.
     */
    public void refreshConfig() {
        if (effect != null) {
            effect.setData(toData());
        }
    }

    public ParticleEffect getEffect() {
        if (effect == null) {
            effect = new ParticleEffect(toData());
            effect.setCenter(emitPosition.x, emitPosition.y);
            if (end > start) {
                effect.setTimeline(Math.round(start * 1000), Math.round(end * 1000));
            }
        }
        return effect;
    }

    /**
     * @return the particles' picture, or null before its first use
     */
    @Override
    public Object getBindObject() {
        return effect;
    }

    public void recycle() {
        if (effect != null) {
            effect.release();
            effect = null;
        }
    }

    /**
     * The settings block the engine draws the particles from, with the source's path after them
     * (its count, then time and point of each).
     */
    private byte[] toData() {
        ByteBuffer data = ByteBuffer.allocate(24 + path.size() * 12).putInt(config.getMaxParticles())
                .putInt(config.getSourceRendingMode()).putFloat(size).putFloat(speed).putFloat(density)
                .putInt(path.size());
        for (EmitPoint point : path) {
            data.putFloat(point.time).putFloat(point.x).putFloat(point.y);
        }
        return data.array();
    }
}
