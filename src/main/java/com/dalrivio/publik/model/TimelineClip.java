/*
 * A cloud effect entry placed on a timeline, with an id of its own, a playback speed and head and
 * last durations. The constructors differ in what they hand to CloudEffectInfo: a formatted
 * duration, a numeric duration or a long id. The local id is set only by the ones that take an id,
 * and the others leave it at -1. Speed starts at 1.0, and the durations start at 0.
 */
package com.dalrivio.publik.model;

import com.dalrivio.camera.model.CloudEffectInfo;

public class TimelineClip extends CloudEffectInfo {

    private int id = -1;
    private float speed = 1.0f;
    private int headDuration = 0;
    private int lastDuration = 0;
    public TimelineClip(String iconPath, String name, String path,  String formatDuration) {
        // The parent takes path first, then iconPath and name. That differs from this
        // constructor's own argument order.
        super(path, iconPath, name, formatDuration, 0);
    }
    public TimelineClip() {
        super("","","",0);
    }
    public TimelineClip(String iconPath, String name, String path,  long id) {
        super(path, iconPath, name, id);
        // Passes the current speed, 1.0, unchanged. The long id is narrowed to int, so values
        // outside the int range wrap around.
        setIdAndSpeed((int) id, speed);
    }

    public float getSpeed() {
        return speed;
    }

    public void setIdAndSpeed(int id, float speed) {
        this.id = id;
        this.speed = speed;
    }

    public int getHeadDuration() {
        return headDuration;
    }

    /**
     * Returns this class's int id widened to long, not any id held by the parent.
     */
    public long getId() {
        return id;
    }

    public int getLastDuration() {
        return lastDuration;
    }


    public void setHeadDuration(int headDuration) {
        this.headDuration = headDuration;
    }

    public void setLastDuration(int lastDuration) {
        this.lastDuration = lastDuration;
    }

    public TimelineClip(int id, float speed, String iconPath, String name, String path, String formatDuration) {
        super(path, iconPath, name, formatDuration, 0);
        setIdAndSpeed(id, speed);
    }

    public TimelineClip(int id, float speed, String iconPath, String name, String path, String formatDuration, long duration) {
        super(path, iconPath, name, formatDuration, duration);
        setIdAndSpeed(id, speed);
    }

}
