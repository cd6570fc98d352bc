package com.alvaza.recorder.modal;

import android.graphics.Rect;
import android.graphics.RectF;

import com.alvaza.models.MediaObject;
import com.alvaza.models.internal.AETimeLineInfo;
import com.alvaza.models.internal.FragmentLayer;
import com.alvaza.recorder.RecorderHub;
import com.alvaza.recorder.api.RecorderConfig;

/**
 * The camera picture as a media object: where it shows in the recorded frame, and the AE layer it
 * stands in for while an AE fragment runs.
 *
 * @hide
 */
public class CameraMedia extends MediaObject {
    private final RecorderVisual.FilterVisual visual;
    private FragmentLayer layer;

    public CameraMedia(RecorderVisual.FilterVisual visual) {
        super();
        this.visual = visual;
    }

    /**
     * The camera fills this layer of the AE fragment; its group is shown with it.
     */
    public void applyFragmentLayer(AETimeLineInfo sequence, FragmentLayer layer) {
        this.layer = layer;
        if (visual.getGroup() != null) {
            visual.getGroup().setReady(true);
        }
        apply();
    }

    /**
     * Drops the AE layer, so the camera shows on its own again.
     */
    public void refresh() {
        layer = null;
        apply();
    }

    /**
     * Places the camera picture at the show rect (fractions of the frame), or over the whole
     * frame when none is set.
     */
    public void apply() {
        RecorderConfig config = RecorderHub.getInstance().getConfig();
        int width = config.getVideoWidth();
        int height = config.getVideoHeight();
        RectF show = getShowRectF();
        if (show == null || show.isEmpty()) {
            visual.setRect(new Rect(0, 0, width, height));
        } else {
            visual.setRect(new Rect((int) (show.left * width), (int) (show.top * height),
                    (int) (show.right * width), (int) (show.bottom * height)));
        }
    }
}
