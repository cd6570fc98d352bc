package com.alvaza.models.internal;

import com.alvaza.graphics.Canvas;
import com.alvaza.models.AEFragmentInfo;

/**
 * A timeline entry that can also draw itself on a canvas for a given progress.
 */
public interface TimelineRenderer extends AEFragmentInfo.TimeLine {

    float getTime();

    void draw(Canvas canvas, float progress);

}
