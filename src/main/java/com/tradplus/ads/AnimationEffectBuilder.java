/*
 * Turns one stored effect description into a single AnimationEffects entry for a time window,
 * converting the window from seconds to milliseconds. The constructor only captures its inputs.
 * buildEffects picks one of four routes in priority order: a filter config with keyframes, a
 * filter config without them, effect keyframes with a frame context, or a bare effect type with
 * optional tunable parameters. It then marks the effect as applying to the whole output or to the
 * media object's timeline, and in the timeline case links it with that media object.
 */
package com.tradplus.ads;

import com.alvaza.annotation.EffectApplyRange;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.EffectResourceStore;
import com.alvaza.models.MediaObject;
import com.alvaza.models.UniformParam;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfigKeyFrame;
import com.alvaza.models.internal.catch__2;

import java.util.ArrayList;
import java.util.List;

class AnimationEffectBuilder implements AnimationProviderOwner.AnimationProvider{
    private int effectType;
    private int filterType;
    private VisualFilterConfig filterConfig;
    @EffectApplyRange
    private int applyRange;
    private MediaObject mediaObject;
    private ArrayList<UniformParam> uniformParams;
    private List<EffectKeyFrame> keyFrames;
    private catch__2 frameContext;

    public AnimationEffectBuilder(int effectType, int filterType, VisualFilterConfig filterConfig, @EffectApplyRange int applyRange, MediaObject mediaObject, ArrayList<UniformParam> uniformParams, List<EffectKeyFrame> keyFrames, catch__2 frameContext) {
        this.effectType = effectType;
        this.filterType = filterType;
        this.filterConfig = filterConfig;
        this.applyRange = applyRange;
        this.mediaObject = mediaObject;
        this.uniformParams = uniformParams;
        this.keyFrames = keyFrames;
        this.frameContext = frameContext;
    }

    /**
     * Returns a one-element list. start and end are in seconds, so start 1.5 and end 4.0 become
     * 1500 and 4000 ms. Keyframe builders receive the duration end - start, here 2.5, rather than
     * absolute times.
     */
    @Override
    public List<AnimationEffects> buildEffects(float start, float end, EffectResourceStore resourceStore) {
        AnimationEffects effects;
        List<AnimationEffects> list = new ArrayList<>();
        if (filterConfig != null) {
            List<VisualFilterConfigKeyFrame> filterKeyFrames = filterConfig.getKeyFrames();
            if (filterKeyFrames != null && filterKeyFrames.size() != 0) {
                // Keyframed filters are split into segments over the window's length, so keyframe
                // times are relative to the effect's own start.
                List<VisualM.for_> segments = KeyFrameUtils.buildFilterSegments(filterKeyFrames, (end - start), filterConfig);
                effects = new AnimationEffects(segments, (int) (start * 1000), (int) (end * 1000));
            } else {
                //单个效果
                VisualM.for_ config = filterConfig.build();
                effects = new AnimationEffects(config.g, config, (int) (start * 1000), (int) (end * 1000));
            }
        } else if (keyFrames != null && keyFrames.size() != 0 && frameContext != null) {
            List<VisualM.for_> filterSegments = KeyFrameBuilder.buildKeyFrames(effectType, keyFrames, (end - start), frameContext);
            effects = new AnimationEffects(filterSegments, (int) (start * 1000), (int) (end * 1000));
        } else {
            // A filterType of zero or below with no uniform parameters gives an effect built from
            // its type alone. Otherwise the parameters are turned into a config first.
            if (filterType <= 0 && (uniformParams == null || uniformParams.size() <= 0)) {
                effects = new AnimationEffects(effectType, (int) (start * 1000), (int) (end * 1000));
            } else {
                //可调参数
                VisualM.for_ config = VisualParamBuilder.build(filterType, uniformParams);
                effects = new AnimationEffects(effectType, config, (int) (start * 1000), (int) (end * 1000));
            }
        }
        // An applyRange of 1 applies the effect to the whole output. Any other value ties it to
        // the timeline.
        if (applyRange == 1) {
            //作用于全部
            effects.o(true);
        } else {//对时间轴应用
            effects.o(false);
            // Binding happens only when the media object's internal p() is non-null. Its value is
            // handed to the effect, and the effect is registered on the internal object; otherwise
            // the effect stays unbound.
            if (mediaObject != null && mediaObject.getInternalObj().p() != null) {
                effects.a(mediaObject.getInternalObj().p());
                mediaObject.getInternalObj().a(effects);
            }
        }
        list.add(effects);
        return list;
    }

}
