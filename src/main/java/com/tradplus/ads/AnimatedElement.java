package com.tradplus.ads;

import com.alvaza.annotation.AnimationType;
import com.alvaza.models.internal.SimpleAnimation;

/**
 * 含有特效的元素
 */
public interface AnimatedElement<E> {

    /**
     * 是否含有特效
     */
    boolean existsAnimation();

    /**
     * 获取指定类型的特效属性
     */
    SimpleAnimation getAnimation(@AnimationType int type);

}
