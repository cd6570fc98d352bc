package com.dalrivio.camera.model;

/**
 * The face or hand point a particle emitter follows.
 */
public enum DetectionPoint {
    eyeLeft,
    eyeRight,
    mouth,
    handPoint,
    lovePoint,
    handGood
}
