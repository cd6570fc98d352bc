package com.alvaza.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * How a clip is put on the timeline or into a picture-in-picture (the build helpers' int option).
 */
@Retention(RetentionPolicy.SOURCE)
public @interface Option {
}
