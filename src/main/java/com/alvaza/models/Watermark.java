package com.alvaza.models;

import android.graphics.RectF;
import android.view.Gravity;

/**
 * 水印选项
 * <br>
 * During encoding，you can add a watermark
 */
public class Watermark {

    /**
     * 默认模式
     */
    public static int MODE_DEFAULT = 0;
    /**
     * 自定义矩形范围模式 (expanding)
     */
    public static int MODE_CUSTOM_RECT_EXPANDING = 1;
    /**
     * 自定义矩形范围模式 (keep)
     */
    public static int MODE_CUSTOM_RECT_KEEP = 2;
    /**
     * 自定义矩形范围模式 (none)
     */
    public static int MODE_CUSTOM_RECT_NONE = 3;

    /**
     * 引用水印
     */
    private String path;
    /**
     * 水印文字
     */
    private String text;
    /**
     * 重力位置，默认右下角
     */
    private int gravity = Gravity.RIGHT | Gravity.BOTTOM;
    /**
     * 横向偏移
     */
    private int xAdj;

    /**
     * 纵向偏移
     */
    private int yAdj = 0;

    /**
     * This is true only after setGravity. setShowRect sets it back to false, so whichever of the
     * two was called last decides the placement mode.
     */
    private boolean gravityMode = false;


    /**
     * 水印开始时间
     */
    private float startTime = 0f;
    /**
     * 水印结束时间
     */
    private float endTime = 0f;
    /**
     * 水印位置
     */
    private RectF showRect = new RectF();

    /**
     * 水印范围模式
     */
    private int showMode = MODE_DEFAULT;

    /**
     * Stays false unless setUseLayoutRect(true) is called.
     */
    private boolean useLayoutRect = false;

    /**
     * 创建.
     *
     * @param path 水印路径
     */
    public Watermark(String path) {
        // Only the path is set. Gravity defaults to bottom right, offsets and times to 0, and the
        // show mode to MODE_DEFAULT.
        this.path = path;
    }

    /**
     * 获取文字
     *
     * @return 文字 text
     */
    public String getText() {
        return text;
    }

    /**
     * 设置文字.
     *
     * @param text 文字 text
     */
    public void setText(String text) {
        this.text = text;
    }

    /**
     * 获取位置
     *
     * @return 位置 gravity
     */
    public int getGravity() {
        return gravity;
    }

    /**
     * 是否设置了对齐模式
     *
     * @return true / false
     */
    public boolean isGravityMode() {
        return gravityMode;
    }

    /**
     * 设置位置
     *
     * @param Gravity 位置
     * @return 本类引用 this
     */
    public Watermark setGravity(int Gravity) {
        this.gravity = Gravity;
        // Placement stays gravity based until setShowRect is called.
        this.gravityMode = true;
        return this;
    }

    /**
     * 设置x轴偏移.
     *
     * @param x 偏移
     */
    public void setXAdj(int x) {
        xAdj = x;
    }

    /**
     * 设置y轴偏移.
     *
     * @param y 偏移
     */
    public void setYAdj(int y) {
        yAdj = y;
    }

    /**
     * 获取x轴偏移
     *
     * @return x轴偏移
     */
    public int getXAdj() {
        return xAdj;
    }

    /**
     * 获取y轴偏移
     *
     * @return y轴偏移
     */
    public int getYAdj() {
        return yAdj;
    }

    /**
     * 获取路径.
     *
     * @return 水印路径
     */
    public String getPath() {
        return path;
    }

    /**
     * 设置水印路径.
     *
     * @param path 水印路径
     */
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 获取水印模式
     *
     * @return 水印模式
     */
    public int getShowMode() {
        return showMode;
    }

    /**
     * 设置水印模式。
     *
     * @param showMode 水印模式。{@link #MODE_DEFAULT},{@link #MODE_CUSTOM_RECT_EXPANDING},{@link #MODE_CUSTOM_RECT_KEEP},{@link #MODE_CUSTOM_RECT_NONE}
     */
    public void setShowMode(int showMode) {
        // Any int is stored; it is not checked against the MODE_ constants.
        this.showMode = showMode;
    }

    /**
     * 获取水印开始时间
     *
     * @return 开始时间
     */
    public float getStartTime() {
        return startTime;
    }

    /**
     * 设置水印开始时间.
     *
     * @param startTime 开始时间
     */
    public void setStartTime(float startTime) {
        this.startTime = startTime;
    }

    /**
     * 获取水印结束时间
     *
     * @return 结束时间
     */
    public float getEndTime() {
        return endTime;
    }

    /**
     * 设置水印结束时间.
     *
     * @param endTime 结束时间
     */
    public void setEndTime(float endTime) {
        this.endTime = endTime;
    }

    /**
     * 获取水印所在矩形范围
     *
     * @return The rect range
     */
    public RectF getShowRect() {
        // Returns the stored rectangle itself, so changing it changes the watermark.
        return showRect;
    }

    /**
     * 水印矩形范围
     * <p>
     * 此设置将会覆盖<i>gravity</i>设置
     *
     * @param showRect 水印所在位置矩形
     */
    public void setShowRect(RectF showRect) {
        // The RectF is kept by reference, so later changes to the caller's rectangle affect this
        // watermark.
        this.gravityMode = false;
        this.showRect = showRect;
    }

    public boolean isUseLayoutRect() {
        return useLayoutRect;
    }

    /**
     * 是否考虑layout 影响.
     * @param useLayoutRect true/false.
     */
    public void setUseLayoutRect(boolean useLayoutRect) {
        this.useLayoutRect = useLayoutRect;
    }
}
