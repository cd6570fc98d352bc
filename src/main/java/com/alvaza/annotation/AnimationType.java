package com.alvaza.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Which simple animation of an object: 1 the in animation, 2 the out animation.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface AnimationType {
}
