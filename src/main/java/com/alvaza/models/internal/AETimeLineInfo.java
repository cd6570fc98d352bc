/*
 * Places one animation fragment on the playback timeline and turns each frame's time stamp into a
 * progress fraction for an AnimationRenderer. It holds where the fragment starts, which trimmed
 * slice of its source plays, and for how long. The constructor clamps the trim to the fragment's
 * length, then setTiming fixes the start and duration. initRenderer must run before draw renders
 * anything and before syncRenderer is called. release frees the renderer and cached bitmap so that
 * initRenderer can build a new one. The group, audio and import getters hand out the lists
 * themselves, which callers fill.
 */
package com.alvaza.models.internal;

import android.content.Context;

import com.anim.core.AnimationRenderer;
import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.utils.render.TimelineItem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * @hide
 */
public class AETimeLineInfo implements TimelineRenderer {
    private String name;
    public final boolean enabled;
    public final FragmentData fragmentInfo;
    /**
     * Seconds on the timeline where this item begins; setTiming keeps the old value when handed
     * NaN or a negative number.
     */
    private float startTime;
    /**
     * Trim bounds as fractions of the source length in [0,1]; on the finite path, draw maps a
     * [0,1] time stamp between them.
     */
    private float trimStartRate;
    private float trimEndRate;
    /**
     * Seconds this item occupies. setTrimProgress derives it from the trim and setTiming may
     * overwrite it; it is only a placeholder 1 while endless.
     */
    private float duration;
    /**
     * Set when setTiming gets a NaN or infinite end; draw then loops the fragment instead of
     * stopping at the trim end.
     */
    private boolean endless;

    private AEFragmentInfo.FlexibleTimeParam timeParam;

    private float actualDurationProgress;
    /**
     * Trim bounds in seconds of source time, clamped by the constructor; release does not reset
     * them, unlike the rates.
     */
    private float trimStartProgress;
    private float trimEndProgress;

    private transient List<MGroup> groups;
    private transient AnimationRenderer renderer;
    private boolean dirty;

    private List<TimelineItem> imports;
    private List<TimelineItem> extraImports;
    private List<AudioObject> audioObjects;

    /**
     * Offscreen bitmap from the last render-type-1 draw, kept until the next such draw or release
     * recycles it.
     */
    private BitmapEx cachedBitmap;
    private float time;
    private boolean mixAudio;
    /**
     * Set for a fragment that starts the timeline (at 0); only such a fragment may end early, at
     * the first layer that has no media.
     */
    public boolean firstInTimeline;

    public AETimeLineInfo(final FragmentData info, final float startTime,
                          final float trimStart, final float trimEnd, final AEFragmentInfo.FlexibleTimeParam timeParam, final boolean enabled) {
        name = "AEFragTimeLineInfo";
        this.enabled = enabled;
        cachedBitmap = null;
        this.trimStartRate = 0.0F;
        this.trimEndRate = 1.0F;
        this.actualDurationProgress = 1.0F;
        this.fragmentInfo = info;
        this.startTime = startTime;

        groups = new ArrayList<>();
        imports = new ArrayList<>();
        extraImports = new ArrayList<>();
        audioObjects = new ArrayList<>();
        // A positive trimEnd selects a slice: both ends are clamped to [0, fragment duration] and
        // turned into fractions. For a 10 s fragment with trimStart 2 and trimEnd 6, the rates
        // become 0.2 and 0.6 and the duration 4 s.
        if (trimEnd > 0) {
            float startT = Math.max(0, Math.min(trimStart, getFragmentDuration()));
            float endT = Math.max(0, Math.min(trimEnd, getFragmentDuration()));
            trimStartProgress = startT;
            trimEndProgress = endT;
            setTrimProgress(startT / getFragmentDuration(), endT / getFragmentDuration());
        } else {
            float startT = 0.0F;
            float endT = getFragmentDuration();
            trimStartProgress = startT;
            trimEndProgress = endT;
            duration = endT;
            setTrimProgress(startT, 1.0f);
        }
        // Passing startTime + duration makes setTiming recompute the same duration, unless that
        // sum is not positive; then it falls back to the whole fragment length.
        setTiming(startTime, startTime + duration, timeParam);
    }

    public AETimeLineInfo(final FragmentData info, final float startTime,
                          final float trimStart, final float trimEnd, boolean enabled) {
        this(info, startTime, trimStart, trimEnd, null, enabled);
    }

    public float getTrimStartProgress() {
        return trimStartProgress;
    }

    public float getTrimEndProgress() {
        return trimEndProgress;
    }

    public FragmentData getFragmentInfo() {
        return fragmentInfo;
    }


    public List<MGroup> getGroups() {
        return groups;
    }

    public List<AudioObject> getAudioObjects() {
        return audioObjects;
    }


    public void addGroup(MGroup group) {
        groups.add(group);
    }

    public void addAudioObject(AudioObject audioObject) {
        audioObjects.add(audioObject);
    }

    /**
     * Empties groups and audio objects and clears the dirty flag, but keeps the renderer, trim and
     * import lists; release is the full teardown.
     */
    public void clear() {
        groups.clear();
        audioObjects.clear();
        dirty = false;
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    public boolean isDirty() {
        return dirty;
    }

    public List<TimelineItem> getImports() {
        return imports;
    }

    public List<TimelineItem> getExtraImports() {
        return extraImports;
    }

    public AEFragmentInfo getAEFragmentInfo() {
        return fragmentInfo;
    }

    /**
     * The layers carry their own media, rather than taking the scenes' media in order.
     */
    public boolean isOwnMedia() {
        return !fragmentInfo.isUseAllScene();
    }

    /**
     * Set when a layer's video brings sound, which is then mixed with the project's audio.
     */
    public void setMixAudio(boolean mixAudio) {
        this.mixAudio = mixAudio;
    }

    public void setFirstInTimeline(boolean first) {
        this.firstInTimeline = first;
    }

    /**
     * 设置开始时间和持续时间
     *
     * @param startTime 为NaN或负数时保持不变
     * @param endTime   为负数/0时取片段全时长，为NaN或INF时无限循环
     */
    protected void setTiming(float startTime, float endTime, AEFragmentInfo.FlexibleTimeParam timeParam) {
        // Stored even when null; a null param makes draw use the plain trim or modulo mapping
        // instead of calcProgress.
        this.timeParam = timeParam;
        if (!Float.isNaN(startTime) && startTime >= 0) {
            this.startTime = startTime;
        }
        // A NaN or infinite end means loop forever; getEndTime then reports startTime + 1.
        if (Float.isNaN(endTime) || Float.isInfinite(endTime)) {
            duration = 1;
            endless = true;
        } else {
            endless = false;
            // Measured from the possibly kept startTime, so setTiming(NaN, 8, p) on an item
            // starting at 3 gives 5 s.
            if (endTime > 0) {
                duration = endTime - this.startTime;
            } else {
                // An end at or below 0 falls back to the full fragment length, ignoring any trim.
                duration = getFragmentDuration();
            }
        }
    }

    @Override
    public void draw(Canvas canvas, float currentTimeStamp) {
        if (renderer == null) {
            return;
        }
        float progress;
        // Endless items treat currentTimeStamp as a running time in the units of the fragment
        // duration and loop; finite items treat it as a [0,1] fraction of this item's duration.
        if (endless) {
            if (null != timeParam) {
                progress = calcProgress(timeParam, getFragmentDuration(), Float.POSITIVE_INFINITY, currentTimeStamp);
            } else {
                float fragmentDuration = getFragmentDuration();
                // Example: a 4 s fragment at stamp 9 gives offset 1 and progress 0.25.
                float offsetTime = currentTimeStamp % fragmentDuration;
                progress = offsetTime / fragmentDuration;
            }
        } else {
            if (null != timeParam) {
                // The fraction is scaled back to the item's duration, since calcProgress works in
                // the same time units as its duration argument.
                progress = calcProgress(timeParam, getFragmentDuration(), getDuration(), getDuration() * currentTimeStamp);
            } else {
                // Example: rates 0.2 and 0.6 at stamp 0.5 give 0.2 + 0.5 × 0.4 = 0.4; the min
                // holds progress at the trim end once the stamp passes 1.
                progress = Math.min(trimStartRate + currentTimeStamp * actualDurationProgress, trimEndRate);
            }
        }
        renderer.setProgress(progress);
        // 渲染类型1：先绘制到离屏位图，再绘制到画布
        if (fragmentInfo.getRenderType() == 1) {
            // A new full-canvas bitmap is allocated on every frame, and the previous one is
            // recycled only after the new one is drawn.
            BitmapEx bitmapEx = BitmapEx.createBitmap(canvas.getWidth(), canvas.getHeight(), BitmapEx.Config.ARGB_8888);
            Canvas cvs = new Canvas(bitmapEx);
            renderer.draw(cvs);
            canvas.drawBitmap(bitmapEx, 0, 0, null);
            if (null != cachedBitmap && (!cachedBitmap.isRecycled())) {
                cachedBitmap.recycle();
            }
            cachedBitmap = bitmapEx;
        } else {
            renderer.draw(canvas);
        }
    }

    @Override
    public float getDuration() {
        return duration;
    }

    public float getFragmentDuration() {
        return fragmentInfo.getDuration();
    }

    /**
     * Frees the cached bitmap and the renderer and empties groups and import lists. Because the
     * trim goes back to the whole source, duration becomes the full fragment length; audio objects
     * are kept.
     */
    public void release() {
        if (null != cachedBitmap && (!cachedBitmap.isRecycled())) {
            cachedBitmap.recycle();
        }
        cachedBitmap = null;
        groups.clear();
        imports.clear();
        extraImports.clear();
        setTrimProgress(0, 1.0f);
        if (renderer != null) {
            renderer.release();
            renderer = null;
        }
    }

    public AnimationRenderer getRenderer() {
        return renderer;
    }

    /**
     * Takes the resolver the renderer asks for the layers' pictures; requires initRenderer first.
     */
    public AnimationRenderer getResourceLoader() {
        return renderer;
    }

    /**
     * Folder the fragment's own pictures are read from (its images folder; empty when none is set).
     */
    public File getResourceDir() {
        String folder = fragmentInfo.getImagesFolder();
        return new File(folder == null ? "" : folder);
    }

    /**
     * Back to the fragment's start after a stop or seek; pictures that failed to load are tried
     * again.
     */
    public void reset() {
        setTime(0);
        if (renderer != null) {
            renderer.resetResources();
        }
    }

    public void syncRenderer() {
        // Requires initRenderer first, as the renderer is called without a null check.
        renderer.setImports(imports, extraImports, fragmentInfo);
    }

    public void initRenderer(Context context, boolean customEncoderOutput) {
        // Builds the renderer once; later calls, even with another context or encoder flag, do
        // nothing until release nulls it.
        if (renderer == null) {
            renderer = new AnimationRenderer(context);
            renderer.setCustomEncoderOutput(customEncoderOutput);

            renderer.setFragmentInfo(fragmentInfo);
            renderer.setImagesFolder(fragmentInfo.getImagesFolder());
            renderer.setComposition(fragmentInfo.getLottieComposition());
        }
    }

    public void setTime(float currentTime) {
        time = currentTime;
        if (renderer != null) {
            // Scaled by 1000 for the renderer: 1.5 becomes 1500.
            renderer.setTime(currentTime * 1000);
        }
    }

    /**
     * 设置裁剪进度
     *
     * @param start [0,1]
     * @param end   [0,1]
     */
    public AETimeLineInfo setTrimProgress(float start, float end) {
        // Expects 0 ≤ start ≤ end ≤ 1 and stores the values as given; the duration follows as
        // source length × (end − start), e.g. 10 × (0.6 − 0.2) = 4, and startTime is untouched.
        trimStartRate = start;
        trimEndRate = end;
        actualDurationProgress = end - start;
        duration = fragmentInfo.getDuration() * actualDurationProgress;
        return this;
    }

    @Override
    public float getStartTime() {
        return startTime;
    }

    @Override
    public float getEndTime() {
        return startTime + getDuration();
    }

    public void setEnabled(boolean enable) {
        // Only forwards to the renderer, so it does nothing before initRenderer; the final enabled
        // field keeps its constructor value.
        if (renderer != null) {
            renderer.setEnabled(enable);
        }
    }

    public void stopRenderer() {
        if (renderer != null) {
            renderer.stop();
        }
    }

    @Override
    public String toString() {
        return "AEFragTimeLineInfo{" +
                "hash=" + hashCode() +
                ", mStartTime=" + startTime +
                ", mTrimStartProgress=" + trimStartRate +
                ", mTrimEndProgress=" + trimEndRate +
                ", mActualDurationProgress=" + actualDurationProgress +
                ", mDuration=" + duration +
                '}';
    }

    /**
     * 计算播放进度
     *
     * @param fragmentDuration 片段源时长
     * @param duration         当前渲染持续时间：如果是无限持续跟传入值一致，如果是TimeRange 应传入原始值而非[0,1]百分比
     * @param timeStamp        当前时间戳
     */
    public static float calcProgress(AEFragmentInfo.FlexibleTimeParam flexibleTimeParam, float fragmentDuration, float duration, float timeStamp) {
        // The tail branch: once the stamp is within fixedEnd of the item's end, the source's fixed
        // ending plays straight. For a 10 s fragment with fixedEnd 3, duration 20 and stamp 18,
        // this gives (10 − 3 + (18 − 17)) / 10 = 0.8. An infinite stamp skips this branch.
        if (!Float.isInfinite(timeStamp) && timeStamp >= duration - flexibleTimeParam.getFixedEnd()) {
            return (fragmentDuration - flexibleTimeParam.getFixedEnd() + (timeStamp - (duration - flexibleTimeParam.getFixedEnd()))) / fragmentDuration;
        }
        // 限制播放的Duration = 切片长度 - 固定开头 - 固定结尾
        float limitDuration = fragmentDuration - flexibleTimeParam.getFixedStart() - flexibleTimeParam.getFixedEnd();
        // With a visible fixed start, the stamp is shifted back by it, so only the middle section
        // loops. A stamp still inside the fixed start goes negative, skips the modulo and plays
        // the opening straight: with fixedStart 2, stamp 1 becomes −1, then 1 again, giving 0.1.
        if (flexibleTimeParam.isFixedStartVisibility()) {
            timeStamp = timeStamp - flexibleTimeParam.getFixedStart();
        }
        // Example with fixedStart 2, fixedEnd 3 and a 10 s fragment: the loop is 5 s long, so a
        // visible stamp of 8 becomes 6, then 1, then 3 after the start is added back, giving 0.3.
        if (timeStamp >= 0) {
            timeStamp = timeStamp % limitDuration;
        }

        // 加回固定开头
        if (flexibleTimeParam.isFixedStartVisibility()) {
            timeStamp = timeStamp + flexibleTimeParam.getFixedStart();
        }
        return timeStamp / fragmentDuration;
    }

    /**
     * Time (seconds) last handed to setTime.
     */
    @Override
    public float getTime() {
        return time;
    }

    /**
     * Puts the fragment back to its start once the play head has left it far behind, so it plays
     * from the beginning when reached again.
     */
    public void rewind(boolean firstInTimeline) {
        setFirstInTimeline(firstInTimeline);
        setTime(0);
    }
}
