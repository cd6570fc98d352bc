/*
 * Recorder-side filter effect. The constructor builds a filter layer from the effect's id and
 * config and adds it to the preview as not ready. applyTime then switches the layer on inside the
 * millisecond range and sets its progress. Changing the config or filter id rebuilds the layer's
 * filter through syncWith. While active is set, currentTime is frozen; setActive with lost set
 * jumps it to the hub's duration first.
 */
package com.alvaza.recorder;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.recorder.api.RecorderFilterEffectCtrl;
import com.alvaza.recorder.modal.RecorderFilterLayer;
import com.alvaza.recorder.modal.RecorderVisual;

class FilterEffectInfoEx extends EffectInfo implements RecorderFilterEffectCtrl {
    private int startMillis;
    private int endMillis;
    private long currentTime;
    private boolean active;
    private RecorderVisual visual;
    private RecorderPreviewUtil previewUtil;
    private boolean visible = true;

    public FilterEffectInfoEx(RecorderPreviewUtil previewUtil, EffectInfo effect) {
        super(effect.getFilterConfig());
        super.setFilterId(effect.getFilterId());
        // Caches the millisecond bounds before the layer exists, so applyTime can compare against
        // them.
        setTimelineRange(effect.getStartTime(), effect.getEndTime());
        this.previewUtil = previewUtil;
        VisualM.FilterParams filterParams = buildVisualFilter();
        visual = RecorderFilterLayer.create(getFilterId(), filterParams, previewUtil);
        visual.setReady(false);
        previewUtil.addLayer(visual);
    }

    public RecorderVisual getVisual() {
        return visual;
    }

    @Override
    public EffectInfo setTimelineRange(float timeStart, float timeEnd) {
        super.setTimelineRange(timeStart, timeEnd);
        // The cast truncates: 1.2345 s becomes 1234 ms.
        startMillis = (int) (getStartTime() * 1000);
        endMillis = (int) (getEndTime() * 1000);
        return this;
    }

    void applyTime(long currentTime) {
        // While active, the argument is ignored and the stored currentTime, set by setActive, is
        // used instead.
        if (!active) {
            this.currentTime = currentTime;
        }
        // also applies when no range is set (start == end == 0)
        if (visible && ((this.currentTime >= startMillis && this.currentTime < endMillis) || (startMillis == endMillis && startMillis == 0))) {
            // The filter is synced only when the layer turns ready, not on every tick.
            if (!visual.isReady()) {
                visual.setReady(true);
                syncWith(this);
            }
            // Progress is linear in the range: with start 1000, end 3000 and current 2500 it is
            // 0.75. With start and end both 0 the span is 0, so progress is 0.
            long span = endMillis - startMillis;
            if (span > 0) {
                visual.setProgress((float) (this.currentTime - startMillis) / span);
            } else {
                visual.setProgress(0.0F);
            }
        } else {
            // Hidden, or outside the range: the layer is marked not ready.
            if (visual.isReady()) {
                visual.setReady(false);
            }
        }
    }

    @Override
    public synchronized void setVisibility(boolean visibility) {
        visible = visibility;
    }

    @Override
    public synchronized boolean isVisibility() {
        return visible;
    }

    @Override
    public EffectInfo setFilterConfig(VisualFilterConfig config) {
        super.setFilterConfig(config);
        // Pushes the rebuilt filter params onto the existing layer.
        syncWith(this);
        return this;
    }

    @Override
    public void setFilterId(int filterId) {
        super.setFilterId(filterId);
        syncWith(this);
    }

    public void syncWith(EffectInfo info) {
        // Uses super.setFilterId so that the overriding setFilterId does not call syncWith again
        // and recurse.
        super.setFilterId(info.getFilterId());
        setTimelineRange(info.getStartTime(), info.getEndTime());
        // The visual is null while EffectInfo's constructor calls setFilterConfig.
        if (visual != null && visual.getVisual() instanceof AnimationEffects) {
            ((AnimationEffects) visual.getVisual()).addFilterAndCommit(getFilterId(), buildVisualFilter());
        }
    }

    private VisualM.FilterParams buildVisualFilter() {
        // With no config, an empty FilterParams is sent.
        return getFilterConfig() != null ? getFilterConfig().build() : new VisualM.FilterParams();
    }

    /**
     * The layer stays hidden until the next applyTime call that falls inside the range.
     */
    public void reset() {
        currentTime = 0;
        active = false;
        visual.setReady(false);
    }


    void setActive(boolean active, boolean lost) {
        this.active = active;
        // When activated after a loss, the time is reset to the hub's current duration and applied
        // straight away.
        if (active && lost) {
            currentTime = RecorderHub.getInstance().getDuration();
            applyTime(currentTime);
        }
    }

    @Override
    public EffectInfo getEffectInfo() {
        return this;
    }
}
