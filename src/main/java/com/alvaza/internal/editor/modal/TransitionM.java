/*
 * Base class for effects that play between two clips. It keeps optional source and target groups
 * and its own copies of the two clips, made by createClips. On a size change it trims the copies'
 * ranges in adjustTimes, then runs the subclass's prepareEffect and stores the result in applied.
 * It then writes the copies' native handles to array slot 2 at indexes 0 and 1. The reported
 * duration is the stored value until the effect is applied with a from copy, after which it is
 * that copy's duration. Timeline and clip range changes and copy are refused.
 */
package com.alvaza.internal.editor.modal;

import android.os.Parcel;

import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.utils.EditorLog;

public abstract class TransitionM extends M implements SizeChangeListener {
    /**
     * Result of the last prepare. While false, duration getters return the stored duration.
     */
    private boolean applied;
    private MGroup fromGroup;
    private VisualM fromClip;
    private VisualM toClip;
    private MGroup toGroup;
    /**
     * Requested length; setDuration keeps it at least 15.
     */
    protected int duration = 0;
    protected VisualM.Interpolator2 interpolator = VisualM.Interpolator2.DECELERATE;

    protected TransitionM() {
    }

    /**
     * Transitions built from groups start as not adjustable, so adjustTimes uses half the
     * duration.
     */
    protected TransitionM(MGroup fromGroup, MGroup toGroup) {
        this.fromGroup = fromGroup;
        this.toGroup = toGroup;
        setAdjustable(false);

    }

    /**
     * With allGroup, prefers the group, then the editor's live media with the copy's id, then the
     * copy itself. Without an editor, the lookup is skipped.
     */
    private VisualM resolveFrom(boolean allGroup, EnhanceVideoEditor editor) {
        if (allGroup) {
            if (this.fromGroup != null) {
                return this.fromGroup;
            }
            if (!(this.fromClip == null || editor == null)) {
                VisualM m = (VisualM) editor.getMediaById(this.fromClip.getId());
                if (m != null) {
                    return m;
                }
            }
        }
        return this.fromClip;
    }

    /**
     * Ranges are trimmed before the subclass prepares, so prepareEffect sees the final lengths.
     */
    private boolean prepare(EnhanceVideoEditor editor) {
        adjustTimes(editor);
        return prepareEffect(editor);
    }

    private VisualM resolveTo(boolean allGroup, EnhanceVideoEditor editor) {
        if (allGroup) {
            if (this.toGroup != null) {
                return this.toGroup;
            }
            if (!(this.toClip == null || editor == null)) {
                VisualM m = (VisualM) editor.getMediaById(this.toClip.getId());
                if (m != null) {
                    return m;
                }
            }
        }
        return this.toClip;
    }

    @Override
    protected int getMediaType() {
        return 0;
    }

    @Override
    public M copy() {
        throw new RuntimeException("Not support!");
    }

    @Override
    protected void updateDuration(int duration) {
        super.updateDuration(duration);
    }

    public void setAdjustable(boolean adjustable) {
        if (adjustable) {
            addFlags(1L);
        } else {
            clearFlags(1L);
        }
    }

    public boolean isAdjustable() {
        return hasFlags(1L);
    }

    /**
     * editor must be non-null whenever a clip copy exists. Example for a non-adjustable duration
     * of 40: it uses 20. For a from clip of full length 100 with an incoming transition of 30,
     * min(100-5-30, 20) is 20, so the copy keeps its last 20 units. The result is never below 5.
     */
    protected void adjustTimes(EnhanceVideoEditor editor) {
        int duration = this.duration;
        if (!isAdjustable()) {
            duration = this.duration / 2;
        }
        if (this.fromClip != null) {
            VisualM from = resolveFrom(true, editor);
            TransitionM effect = (TransitionM) editor.getMediaById(from.getInTransition());
            int minDuration = effect != null ? effect.getDuration() : 0;
            int end = this.fromClip.getClipEnd();
            int start = end - Math.max(5, Math.min((from.getDuration(true) - 5) - minDuration, duration));
            this.fromClip.setClipRange(start, end);
        }
        if (this.toClip != null) {
            int nextDuration = 0;
            VisualM to = resolveTo(true, editor);
            TransitionM effect2 = (TransitionM) editor.getMediaById(to.getOutTransition());
            if (effect2 != null) {
                nextDuration = effect2.getDuration();
                // If the next transition would not fit, it is counted as half the target's full
                // length.
                if ((nextDuration + duration) + 5 > to.getDuration()) {
                    nextDuration = to.getDuration(true) / 2;
                }
            }
            int start = this.toClip.getClipStart();
            this.toClip.setClipRange(start, Math.min(Math.max(5, (to.getDuration(true) - 5) - nextDuration), duration) + start);
        }

        // When the two copies differ in length, the longer is cut to the shorter. For a video, the
        // source span is the length times its speed: from 20 and to 12 at speed 2 gives a source
        // span of 24.
        if (!(this.fromClip == null || this.toClip == null || this.fromClip.getDuration() == this.toClip.getDuration())) {
            int minDuration = Math.min(this.fromClip.getDuration(), this.toClip.getDuration());
            if (this.fromClip.getDuration() != minDuration) {
                int end = this.fromClip.getClipEnd();
                int start = (this.fromClip instanceof VideoObject)
                        ? end - (int) (minDuration * ((VideoObject) this.fromClip).getSpeed())
                        : end - minDuration;
                this.fromClip.setClipRange(start, end);
            }
            if (this.toClip.getDuration() != minDuration) {
                int start = this.toClip.getClipStart();
                int end = ((this.toClip instanceof VideoObject)
                        ? (int) (minDuration * ((VideoObject) this.toClip).getSpeed())
                        : minDuration) + start;
                this.toClip.setClipRange(start, end);
            }
        }
    }

    /**
     * Re-prepares under the lock on each size change.
     */
    @Override
    public void onSizeChanged(int width, int height, EnhanceVideoEditor editor) {
        synchronized (this) {
            synchronized (this) {
                if (width != getWidth() && getWidth() != 0 || height != getHeight() && getHeight() != 0) {
                    this.applied = false;
                }
                setWidth(width);
                setHeight(height);
                this.applied = prepare(editor);

                // Handles are written after prepare; a missing copy is written as 0.
                native_setArrayData(2, 0, this.fromClip == null ? 0 : this.fromClip.m_lNativeHandle);
                native_setArrayData(2, 1, this.toClip == null ? 0 : this.toClip.m_lNativeHandle);
            }
        }
    }

    /**
     * Order: applied byte, duration, then each copy preceded by a presence byte.
     */
    @Override
    protected void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        this.applied = in.readByte() == 1;
        this.duration = in.readInt();
        if (in.readByte() == 1) {
            this.fromClip = in.readParcelable(VisualM.class.getClassLoader());
        }
        if (in.readByte() == 1) {
            this.toClip = in.readParcelable(VisualM.class.getClassLoader());
        }
    }

    /**
     * clipA gets this as its outgoing transition, clipB as its incoming one.
     */
    protected void linkOwners(VisualM clipA, VisualM clipB) {
        clipA.setOutTransition(this);
        clipB.setInTransition(this);
    }

    @Override
    public int getDisplayDuration() {
        return (this.fromClip == null || !this.applied) ? this.duration : this.fromClip.getDuration();
    }

    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (this.fromClip != null) {
            this.fromClip.finalize();
            this.fromClip = null;
        }
        if (this.toClip != null) {
            this.toClip.finalize();
            this.toClip = null;
        }
    }

    @Override
    public int getDuration() {
        return (this.fromClip == null || !this.applied) ? this.duration : this.fromClip.getDuration();
    }

    @Override
    public boolean setClipRange(int start, int end) {
        EditorLog.logError("AlvaZa(T)", "Not support call setTimeRange");
        return false;
    }

    protected VisualM getFromClip() {
        return resolveFromClip(false);
    }

    public MGroup getToGroup() {
        return this.toGroup;
    }

    protected VisualM getToClip() {
        return resolveToClip(false);
    }

    /**
     * With noAnimation both copies are blank ImageObjects; videos go through the VideoObject copy
     * constructor. Each copy takes its source's id as native hash, and animated copies get MOVE.
     */
    protected void createClips(VisualM leftClip, VisualM rightClip, boolean noAnimation) {
        this.fromClip = noAnimation ? new ImageObject()
                : leftClip instanceof VideoObject ? new VideoObject((VideoObject) leftClip)
                : (VisualM) leftClip.copy();
        this.fromClip.setNativeHash(leftClip.getId());
        this.toClip = noAnimation ? new ImageObject()
                : rightClip instanceof VideoObject ? new VideoObject((VideoObject) rightClip)
                : (VisualM) rightClip.copy();
        this.toClip.setNativeHash(rightClip.getId());
        if (!noAnimation) {
            this.fromClip.setAnimationType(VisualM.AnimationType.MOVE);
            this.toClip.setAnimationType(VisualM.AnimationType.MOVE);
        }
    }

    protected void setClips(VisualM from, VisualM to) {
        createClips(from, to, false);
    }

    @Override
    public boolean setTimeline(int timelineStart, int timelineEnd) {
        EditorLog.logError("AlvaZa(T)", "Not support call setTimelineRange");
        return false;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    protected VisualM resolveFromClip(boolean allGroup) {
        return resolveFrom(allGroup, null);
    }

    public VisualM resolveToClip(boolean allGroup) {
        return resolveTo(allGroup, null);
    }

    /**
     * Releases and drops both copies after the parent release.
     */
    @Override
    public void release() {
        super.release();
        if (this.fromClip != null) {
            this.fromClip.release();
            this.fromClip = null;
        }
        if (this.toClip != null) {
            this.toClip.release();
            this.toClip = null;
        }
    }

    protected abstract boolean prepareEffect(EnhanceVideoEditor enhanceVideoEditor);

    /**
     * The stored value is clamped, so 10 becomes 15.
     */
    public void setDuration(int dur) {
        this.duration = Math.max(dur, 15);
        updateDuration(dur);
    }

    /**
     * Each copy is preceded by a presence byte, 1 or 0, so readFromParcel knows whether to read
     * it.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (this.applied ? 1 : 0));
        dest.writeInt(this.duration);
        if (this.fromClip != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.fromClip, flags);
        } else {
            dest.writeByte((byte) 0);
        }
        if (this.toClip != null) {
            dest.writeByte((byte) 1);
            dest.writeParcelable(this.toClip, flags);
            return;
        }
        dest.writeByte((byte) 0);
    }
}
