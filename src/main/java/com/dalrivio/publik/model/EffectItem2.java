/*
 * Media item that adds transition settings (type and speed) and in/out points to MediaItem2. Each
 * constructor passes its name, path, id, thumbnail and duration up to MediaItem2, then stores
 * whatever transition values it was given; the rest keep their defaults.
 */
package com.dalrivio.publik.model;

public class EffectItem2 extends MediaItem2 {

    /**
     * Stays -1 until a constructor or setter supplies a transition type.
     */
    private int transitionType = -1;

    /**
     * Stays 1.0f unless setTransition or a speed-taking constructor sets it; the type-only
     * constructor leaves it at 1.0f.
     */
    private float speed = 1.0f;

    private int inPoint = 0;
    private int outPoint = 0;
    public EffectItem2() {
        super();
    }
    /**
     * Passes a duration of 0 to MediaItem2 and leaves the transition fields at their defaults.
     */
    public EffectItem2(String name, String path, String id, String thumbnail) {
        super(id, name, path, thumbnail, 0);
    }

    /**
     * 过渡
     * @param type              转场效果
     * @param speed             速度
     * @param name              视频名字
     * @param path              视频路径
     * @param id                uuid 唯一标识
     * @param thumbnail         缩略图
     */
    public EffectItem2(int type, float speed, String name, String path, String id, String thumbnail) {
        super(id, name, path, thumbnail, 0);
        setTransition(type, speed);
    }
    public EffectItem2(int type, float speed, String name, String path, String id, String thumbnail, long mDuration) {
        super(id, name, path, thumbnail, mDuration);
        setTransition(type, speed);
    }
    public EffectItem2(int type, String name, String path, String id, String thumbnail, long mDuration) {
        super(id, name, path, thumbnail, mDuration);
        setTransitionType(type);
    }

    /**
     * 滤镜
     * @param name              滤镜名字
     * @param path              滤镜aasest路径
     * @param dPath             滤镜物理路径
     * @param duration          时长
     */
    public EffectItem2(String name, String path, String dPath, long duration) {
        // Calls MediaItem2's four-argument constructor with the physical path first; the
        // transition fields keep their defaults.
        super(dPath, name, path, duration);
    }


    public float getSpeed(){
        return speed;
    }
    public int getTransitionType() {
        return transitionType;
    }
    public void setTransition(int  type, float speed) {
        this.transitionType = type;
        this.speed = speed;
    }
    /**
     * Changes only the type; speed keeps its current value.
     */
    public void setTransitionType(int  type) {
        this.transitionType = type;
    }

    public int getInPoint() {
        return inPoint;
    }

    public int getOutPoint() {
        return outPoint;
    }

    /**
     * 设置入点
     * @param inPoint 入点位置
     */
    public void setInPoint(int inPoint) {
        this.inPoint = inPoint;
    }

    /**
     * 设置出点
     * @param outPoint 出点位置
     */
    public void setOutPoint(int outPoint) {
        this.outPoint = outPoint;
    }
}
