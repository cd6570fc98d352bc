/*
 * Groups effect-category labels as public String constants, along with a marker annotation for
 * tagging them; the class holds no state or methods.
 */
package com.dalrivio.publik.model.type;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class EffectType {
    /**
     * SOURCE retention means the compiler discards this annotation, so it cannot be read by
     * reflection at runtime; it declares no members.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Effect {
    }

    /**
     * 时间特效
     */
    public static final String TIME = "时间";
    /**
     * 动感特效
     */
    public static final String DONGGAN = "动感";
    /**
     * 定格特效
     */
    public static final String DINGGE = "定格";
    /**
     * The only constant with an English value, paired with DINGGE.
     */
    public static final String DINGGE_EN = "Freeze-Frame";
    /**
     * 分屏特效
     */
    public static final String FENPING = "分屏";
    /**
     * 转场特效
     */
    public static final String ZHUANCHANG = "转场";

}
