/*
 * Interface that turns a source aspect ratio into another float ratio.
 */
package com.alvaza.internal.editor.modal;

public interface AspectRatioProvider {
    float getDisAspectRatio(float srcAspect);
}
