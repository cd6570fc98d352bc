/*
 * Control contract for an AE fragment resource, with a Parameters holder for its start and end
 * time on the timeline.
 */
package com.alvaza.recorder.api;

import com.alvaza.models.AEFragmentInfo;

public interface RecorderAEFragmentCtrl extends RecorderResourceCtrlBase {

    public static class Parameters extends AEFragmentInfo.FlexibleTimeParam {
        private float startTime;
        /**
         * With the no-argument constructor the start is 0 and the end defaults to positive
         * infinity.
         */
        private float endTime = Float.POSITIVE_INFINITY;

        public Parameters() {

        }

        public Parameters(float startTime) {
            // Unlike the default, this leaves endTime as NaN rather than infinity.
            setTimeLine(startTime, Float.NaN);
        }

        public Parameters(float startTime, float endTime) {
            setTimeLine(startTime, endTime);
        }

        public float getStartTime() {
            return startTime;
        }

        public float getEndTime() {
            return endTime;
        }

        /**
         * Set start time and end time.
         */
        public Parameters setTimeLine(float startTime, float endTime) {
            this.startTime = startTime;
            this.endTime = endTime;

            // Returns this so calls can be chained, e.g. new Parameters().setTimeLine(1f, 3f)
            // gives start 1 and end 3.
            return this;
        }
    }

    /**
     * 获取此段AEFragment 画面
     * @return
     */
    public AEFragmentInfo getAEFragmentInfo();

    public Parameters getParameters();

    public void setTimeLine(float startTime, float endTime);
}
