package com.dalrivio.camera.model;

import com.alvaza.models.Particle;

/**
 * One emitter of a particle effect, with the detection point it follows (null: it follows the
 * touch).
 */
public class ParticleItem {

    private final Particle particle;
    private final DetectionPoint detectionPoint;

    public ParticleItem(Particle particle, DetectionPoint detectionPoint) {
        this.particle = particle;
        this.detectionPoint = detectionPoint;
    }

    public Particle getParticle() {
        return particle;
    }

    public DetectionPoint getDetectionPoint() {
        return detectionPoint;
    }
}
