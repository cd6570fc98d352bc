package com.alvaza.models.internal;

import com.alvaza.graphics.Canvas;
import com.alvaza.models.AEFragmentInfo;

/**
 * A timeline entry that can also draw itself on a canvas for a given progress.
 */
public interface TimelineRenderer extends AEFragmentInfo.TimeLine {

    float getTime();

    /**
     * Length in seconds over which draw's progress runs from 0 to 1.
     */
    float getDuration();

    void draw(Canvas canvas, float progress);

}
