package com.alvaza.recorder.modal;

import com.alvaza.graphics.Canvas;
import com.alvaza.models.internal.AETimeLineInfo;
import com.alvaza.models.internal.FragmentData;
import com.alvaza.recorder.api.RecorderAEFragmentCtrl;

/**
 * An AE fragment drawn over the camera picture by RecorderFragmentManager. Its timing comes from
 * the Parameters it was added with: an end time of NaN or infinity makes it repeat.
 */
class RecorderFragment extends AETimeLineInfo implements RecorderAEFragmentCtrl {
    /**
     * Cleared to make the next draw pin startOffset to the time of that draw.
     */
    boolean started;
    /**
     * Recording time (seconds) at which the fragment's own zero lies.
     */
    double startOffset;
    private Parameters parameters = new Parameters();
    private boolean visibility = true;

    RecorderFragment(FragmentData info) {
        super(info, 0, 0, 0, false);
    }

    void setParameters(Parameters params) {
        parameters = params;
        setTiming(params.getStartTime(), params.getEndTime(), params);
    }

    @Override
    public Parameters getParameters() {
        return parameters;
    }

    @Override
    public void setTimeLine(float startTime, float endTime) {
        parameters.setTimeLine(startTime, endTime);
        setTiming(startTime, endTime, parameters);
    }

    boolean isRepeating() {
        float end = parameters.getEndTime();
        return Float.isNaN(end) || Float.isInfinite(end);
    }

    /**
     * @param time seconds since the fragment's start
     */
    @Override
    public void draw(Canvas canvas, float time) {
        // A repeating fragment wraps the seconds itself; a timed one is drawn at its share of the
        // duration.
        super.draw(canvas, isRepeating() ? time : time / getDuration());
    }

    void recycle() {
        release();
    }

    @Override
    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }

    @Override
    public boolean isVisibility() {
        return visibility;
    }
}
