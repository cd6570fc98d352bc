/*
 * Represents one layer of a fragment: its name, reference id, source duration, editability type,
 * attached media and a list of timelines marking when it shows. Each timeline is a KeyFrame
 * holding progress fractions in [0,1], which its own factor scales into times. The layer's start
 * and end times instead scale the smallest start and largest end fraction by the layer duration.
 * Layers order by their earliest timeline, which the sort in FragmentData.setLayers relies on, and
 * cloneLayer makes the copies FragmentData.copy uses.
 */
package com.alvaza.models.internal;

import android.graphics.RectF;

import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AEFragmentInfo.LayerCallBack;
import com.alvaza.models.AEFragmentInfo.LayerInfo;
import com.alvaza.models.AEFragmentInfo.LayerType;
import com.alvaza.models.AEFragmentInfo.TimeLine;
import com.alvaza.models.MediaObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * layer信息处理，时间线与图层类
 *
 * @hide
 */
public class FragmentLayer implements LayerInfo, Comparable {
    private String name;
    private String refId;
    private float duration;
    private LayerCallBack callBack;
    private LayerType layerType = LayerType.UNKNOWN;
    private MediaObject mediaObject;

    private String path;
    private float aspectRatio = 1;

    private List<TimeLine> timeLines;

    /**
     * Orders timelines by start time with Float.compare, for getSortedTimeLines.
     */
    private static final Comparator<TimeLine> START_TIME_COMPARATOR = new Comparator<TimeLine>() {
        public int compare(final TimeLine x, final TimeLine y) {
            return compareByStart(x, y);
        }

        public int compareByStart(final TimeLine x, final TimeLine y) {
            return Float.compare(x.getStartTime(),
                    y.getStartTime());
        }
    };

    /**
     * A visible span as start and end fractions, clamped to [0,1] on construction, so −0.1 becomes
     * 0. Times are the fractions times durationScale: 0.25 to 0.5 with scale 8 gives 2 to 4.
     */
    public static class KeyFrame implements TimeLine {
        private float startProgress;
        private float endProgress;
        private float durationScale;//持续时间转换系数

        public KeyFrame(final float startProgress, final float endProgress, final float durationScale) {
            this.startProgress = Math.min(1.0f, Math.max(0, startProgress));
            this.endProgress = Math.min(1.0f, Math.max(0, endProgress));
            this.durationScale = durationScale;
        }

        public float getStartProgress() {
            return startProgress;
        }

        public float getEndProgress() {
            return endProgress;
        }

        @Override
        public float getStartTime() {
            return startProgress * durationScale;
        }

        @Override
        public float getEndTime() {
            return endProgress * durationScale;
        }

        boolean isClose(float a, float b) {
            return Math.abs(a - b) < 1e-4;
        }

        /**
         * Equal to any TimeLine whose start and end times each differ by less than 1e-4, which
         * lets hasOverlap skip a timeline's pairing with itself. Objects that are not a TimeLine
         * compare by identity, which is false here.
         */
        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj instanceof TimeLine) {
                TimeLine bl = (TimeLine) obj;
                return isClose(this.getStartTime(), bl.getStartTime()) && isClose(this.getEndTime(), bl.getEndTime());
            }

            return super.equals(obj);
        }

        @Override
        public String toString() {
            return "Timeline{" +
                    "start:" + startProgress +
                    "end:" + endProgress +
                    '}';
        }
    }


    public FragmentLayer(final String name, final String refId,
                         final float duration) {
        this.name = name;
        this.refId = refId;
        this.duration = duration;
        this.timeLines = new ArrayList<>();
    }

    /**
     * The media is duplicated through its own copy, but the timeline list is new while holding the
     * same TimeLine objects; the callback is not carried over.
     */
    private FragmentLayer(final FragmentLayer other) {
        this.name = other.name;
        this.refId = other.refId;
        this.duration = other.duration;
        this.layerType = other.layerType;
        this.path = other.path;
        if (other.mediaObject != null) {
            this.mediaObject = other.mediaObject.copy();
        }
        this.timeLines = new ArrayList<>();
        if (null != other.timeLines) {
            this.timeLines.addAll(other.timeLines);
        }
        this.aspectRatio = other.aspectRatio;
    }


    @Override
    public int compareTo(Object o) {
        return compareLayers((FragmentLayer) o);
    }

    /**
     * Layers without timelines compare equal to any layer; otherwise the earlier first start sorts
     * first, and equal starts tie.
     */
    public int compareLayers(FragmentLayer o) {
        TimeLine myFirst = this.getFirstTimeLine();
        TimeLine otherFirst = o.getFirstTimeLine();
        if (myFirst == null || otherFirst == null) {
            return 0;
        }
        if (myFirst.getStartTime() < otherFirst.getStartTime()) {
            return -1;
        } else if (myFirst.getStartTime() == otherFirst.getStartTime()) {
            return 0;
        } else {
            return 1;
        }
    }

    @Override
    public AEFragmentInfo.LayerType getLayerType() {
        return layerType;
    }

    @Override
    public AEFragmentInfo.LayerInfo setLayerType(AEFragmentInfo.LayerType layerType) {
        this.layerType = layerType;
        return this;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getRefId() {
        return refId;
    }

    @Override
    public void setMediaObject(MediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    @Override
    public MediaObject getMediaObject() {
        return mediaObject;
    }

    /**
     * The layer's media is a clip with sound.
     */
    public boolean hasAudio() {
        return mediaObject != null && mediaObject.isHasAudio();
    }

    /**
     * Starts from 1, so a layer without timelines reports 1; every timeline must be a KeyFrame for
     * the cast.
     */
    public float getMinStartProgress() {
        float start = 1;
        for (TimeLine lineInfo : getTimeLine()) {
            KeyFrame timeLineImpl = (KeyFrame) lineInfo;
            if (timeLineImpl.getStartProgress() < start) {
                start = timeLineImpl.getStartProgress();
            }
        }
        return start;
    }

    @Override
    public String getPath() {
        return path;
    }

    public void setAspectRatio(RectF rectF) {
        if (null != rectF) {
            // Example: a 1920 × 1080 rect gives about 1.778; null resets the ratio to 1.
            aspectRatio = rectF.width() / rectF.height();
        } else {
            aspectRatio = 1;
        }
    }

    @Override
    public void setPath(String path) {
        this.path = path;
    }

    /**
     * 获取媒体宽高比
     */
    @Override
    public float getAspectRatio() {
        return aspectRatio;
    }

    public float getMaxEndProgress() {
        // Starts from 0, so without timelines the end is 0 while the start is 1 × duration.
        float end = 0;
        for (TimeLine lineInfo : getTimeLine()) {
            KeyFrame timeLineImpl = (KeyFrame) lineInfo;
            if (timeLineImpl.getEndProgress() > end) {
                end = timeLineImpl.getEndProgress();
            }
        }
        return end;
    }


    /**
     * 结束时间
     */
    public float getEndTime() {
        // Uses the layer's duration, not the KeyFrame scale: duration 10 with spans 0.2–0.4 and
        // 0.6–0.9 gives start 2 and end 9.
        return getMaxEndProgress() * duration;
    }


    /**
     * 开始时间
     */
    public float getStartTime() {
        return getMinStartProgress() * duration;
    }

    public List<TimeLine> getTimeLine() {
        // Returns the live list; addTimeLine appends without sorting, so list order need not match
        // time order.
        return timeLines;
    }

    @Override
    public void setCallBack(LayerCallBack callBack) {
        this.callBack = callBack;
    }


    @Override
    public LayerInfo copy() {
        return cloneLayer();
    }


    public FragmentLayer cloneLayer() {
        return new FragmentLayer(this);
    }

    public LayerCallBack getCallBack() {
        return callBack;
    }

    public boolean hasOverlap() {
        boolean isOverlap = false;
        for (TimeLine sourceLine : timeLines) {
            for (TimeLine target : timeLines) {
                // Pairs that are equal under TimeLine equals are skipped, including a timeline
                // with itself and near-duplicates. Spans that only touch do not count: 0–2 and 2–4
                // give false, while 0–3 and 2–4 give true.
                if (!target.equals(sourceLine)) {
                    if (sourceLine.getStartTime() < target.getEndTime()
                            && sourceLine.getEndTime() > target.getStartTime()) {
                        isOverlap = true;
                        break;
                    }
                }
            }
            if (isOverlap) {
                break;
            }
        }
        return isOverlap;
    }

    /**
     * 按照起始时间升序时间线
     *
     * @return ArrayList<TimeLine>
     */
    public List<TimeLine> getSortedTimeLines() {
        // Sorts a copy and leaves the stored order alone; Collections.sort is stable, so equal
        // starts keep insertion order.
        List<TimeLine> lines = new ArrayList<>(timeLines);
        Collections.sort(lines, START_TIME_COMPARATOR);
        return lines;
    }

    public TimeLine getFirstTimeLine() {
        TimeLine head = null;
        if (timeLines != null && timeLines.size() > 0) {
            head = timeLines.get(0);
            int size = timeLines.size();
            for (int i = 1; i < size; i++) {
                TimeLine timeLine = timeLines.get(i);
                // The earliest start wins and ties go to the earlier end; an exact tie keeps the
                // one listed first, and the result is null with no timelines.
                if (timeLine.getStartTime() < head.getStartTime()) {
                    head = timeLine;
                } else if (timeLine.getStartTime() == head.getStartTime()
                        && timeLine.getEndTime() < head.getEndTime()) {
                    head = timeLine;
                }
            }
        }
        return head;
    }

    public void addTimeLine(TimeLine timeLine) {
        timeLines.add(timeLine);
    }

    @Override
    public String toString() {
        return "LayerInfoImpl{"
                + "name='" + name + '\''
                + ", refId='" + refId + '\''
                + ", mDuration=" + duration
                + ", mLayerType=" + layerType
                + ", mAspectRatio=" + aspectRatio
                + " ,line=" + getStartTime() + " <>" + getEndTime()
                + '}';
    }

}
