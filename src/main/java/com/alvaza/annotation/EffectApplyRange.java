package com.alvaza.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Where an effect applies: 1 the whole frame, otherwise the clip it is bound to (EffectInfo's apply range).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface EffectApplyRange {
}
