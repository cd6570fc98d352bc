package com.alvaza.models;

import android.graphics.PointF;

import com.alvaza.internal.editor.modal.ParticleEffect;

import java.nio.ByteBuffer;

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
    private ParticleEffect effect;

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
     * The point the particles come from (or fall towards).
     */
    public PointF getGravityOrCenterPoint() {
        return emitPosition;
    }

    /**
     * Hands the settings changed since (count, size, speed, density) to the picture already made.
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
     * The settings block the engine draws the particles from.
     */
    private byte[] toData() {
        return ByteBuffer.allocate(20).putInt(config.getMaxParticles()).putInt(config.getSourceRendingMode())
                .putFloat(size).putFloat(speed).putFloat(density).array();
    }
}
