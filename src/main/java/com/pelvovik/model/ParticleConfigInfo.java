package com.pelvovik.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A particle package's config.json: the detector its emitters follow and the emitters' settings.
 * The local path is the folder that holds the config.
 */
@Keep
public class ParticleConfigInfo {

    /**
     * One emitter: the engine Particle's settings and the detection point it follows (a
     * DetectionPoint name; none: it follows the touch).
     */
    @Keep
    public static class Emitter {
        private int maxParticles;
        private int sourceRendingMode;
        private float size = 0.5f;
        private float speed = 0.5f;
        private String point;

        public int getMaxParticles() {
            return maxParticles;
        }

        public int getSourceRendingMode() {
            return sourceRendingMode;
        }

        public float getSize() {
            return size;
        }

        public float getSpeed() {
            return speed;
        }

        public String getPoint() {
            return point;
        }

        public Emitter copy() {
            Emitter emitter = new Emitter();
            emitter.maxParticles = maxParticles;
            emitter.sourceRendingMode = sourceRendingMode;
            emitter.size = size;
            emitter.speed = speed;
            emitter.point = point;
            return emitter;
        }
    }

    /**
     * 1 face, 2 hand; 0 none.
     */
    private int detector;
    private List<Emitter> particles;
    private transient String localPath;

    public int getDetector() {
        return detector;
    }

    public List<Emitter> getParticles() {
        return particles;
    }

    /**
     * @param point the detection point the emitter follows; null or empty for the one that follows
     *              the touch
     * @return that emitter, else the first one; null when the package has none
     */
    public Emitter getConfig(String point) {
        if (particles == null || particles.isEmpty()) {
            return null;
        }
        for (Emitter emitter : particles) {
            String own = emitter.getPoint();
            boolean touch = own == null || own.isEmpty();
            if (point == null || point.isEmpty() ? touch : point.equals(own)) {
                return emitter;
            }
        }
        return particles.get(0);
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }
}
