/*
 * Hands prepared render items to one sink, either an EnhanceVideoEditor or a PlaybackController,
 * depending on which constructor was used. applyLayers adds pre and post visual layers, animation
 * effects and an optional custom draw, and records the latest timeline end among the pre visuals.
 * applyMain adds theme items, overlays, transitions and visuals, and applyAudio adds recorded and
 * other audio. applyLayers should run before applyMain, because the theme step uses the recorded
 * end to stretch zero-length audio; until then that end is 0 and such audio is left alone.
 */
package com.alvaza.utils.render;

import com.alvaza.AlvaZa;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.TransitionM;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.theme.MVUtil;
import com.alvaza.models.theme.ThemeInfo;

import java.util.ArrayList;
import java.util.List;

public class TimelineApplier {


    /**
     * Latest timeline end among the pre visuals passed to applyLayers. It is 0 until that method
     * runs and is read by applyMvItems and both getters.
     */
    private int maxDuration;
    private EnhanceVideoEditor editor;
    private PlaybackController playbackController;

    /**
     * Only the editor is set, so the playback controller stays null and every apply method falls
     * through to the editor.
     */
    public TimelineApplier(EnhanceVideoEditor editor) {
        this.editor = editor;
    }

    /**
     * Only the controller is set, and the editor stays null.
     */
    public TimelineApplier(PlaybackController playbackController) {
        this.playbackController = playbackController;
    }

    public void applyLayers(List<VisualM> preVisualMs, List<AnimationEffects> preAnimationEffect, List<VisualM> postVisualMs, List<AnimationEffects> postAnimationEffects, CustomDrawM customDraw) {
        // A local maximum is built first and written to the field once the pre visuals are done,
        // so post visuals never change it.
        int maxDuration = 0;
        for (VisualM visualMs : preVisualMs) {
            if (playbackController != null) {
                playbackController.addItem(visualMs);
            } else {
                editor.addDataSource(visualMs);
            }
            maxDuration = Math.max(visualMs.getTimelineEnd(), maxDuration);
        }
        this.maxDuration = maxDuration;
        for (AnimationEffects item : preAnimationEffect) {
            if (playbackController != null) {
                playbackController.addItem(item);
            } else {
                editor.addDataSource(item);
            }
        }
        for (VisualM visualMs : postVisualMs) {
            if (playbackController != null) {
                playbackController.addItem(visualMs);
            } else {
                editor.addDataSource(visualMs);
            }
        }
        for (AnimationEffects item : postAnimationEffects) {
            if (playbackController != null) {
                playbackController.addItem(item);
            } else {
                editor.addDataSource(item);
            }
        }
        if (customDraw != null) {
            if (playbackController != null) {
                playbackController.addItem(customDraw);
            } else {
                editor.addDataSource(customDraw);
            }
        }
    }

    public void applyMain(boolean overlay, int mvId, boolean isTimeline, List<M> receiver, boolean filterApply, List<BlendEffectObject> blendEffects, List<VisualFilterConfig> filterList, List<AnimationEffects> mainAnimChain, List<BlendVisualM> singleBackgroundLayer, List<BlendVisualM> singleForegroundLayer, List<SEO> listOfOverlays, List<TransitionM> exportVisualTransition, List<VisualM> visualMList) {
        // The overlay flag only changes the order: when true, theme items go in before overlays;
        // otherwise overlays go first. Transitions and visuals are always added after both.
        if (overlay) {
            applyMvItems(mvId, receiver, isTimeline, filterApply, blendEffects, singleBackgroundLayer, singleForegroundLayer, mainAnimChain, filterList);
            applyOverlays(listOfOverlays);
        } else {
            applyOverlays(listOfOverlays);
            applyMvItems(mvId, receiver, isTimeline, filterApply, blendEffects, singleBackgroundLayer, singleForegroundLayer, mainAnimChain, filterList);
        }

        for (TransitionM item : exportVisualTransition) {
            if (playbackController != null) {
                playbackController.addItem(item);
            } else {
                editor.addDataSource(item);
            }
        }
        for (VisualM visualMs : visualMList) {
            if (playbackController != null) {
                playbackController.addItem(visualMs);
            } else {
                editor.addDataSource(visualMs);
            }
        }
    }


    public void applyAudio(List<AudioObject> recordAudios, List<AudioObject> audios) {
        for (AudioObject item : recordAudios) {
            if (playbackController != null) {
                playbackController.addItem(item);
            } else {
                editor.addDataSource(item);
            }
        }
        for (AudioObject item : audios) {
            if (playbackController != null) {
                playbackController.addItem(item);
            } else {
                editor.addDataSource(item);
            }
        }
    }


    private void applyOverlays(List<SEO> listOfOverlays) {
        for (SEO overlayObject : listOfOverlays) {
            // Overlays whose start is not below their end, meaning an empty or inverted timeline,
            // are skipped.
            if (overlayObject.getTimelineStart() < overlayObject.getTimelineEnd()) {
                if (playbackController != null) {
                    playbackController.addItem(overlayObject);
                } else {
                    editor.addDataSource(overlayObject);
                }
            }
        }
    }

    private void applyMvItems(int mvId, List<M> receiver, boolean isTimeline, boolean filterApply, List<BlendEffectObject> blendEffects, List<BlendVisualM> singleBackgroundLayer, List<BlendVisualM> singleForegroundLayer, List<AnimationEffects> mainAnimChain, List<VisualFilterConfig> filterList) {
        ThemeInfo theme = null;
        // An mvId of 0 builds a fresh ThemeInfo holding only the given blend effects, while any
        // other id looks up the current theme. A null theme skips the theme items, but the layers
        // below are still added.
        if (mvId == 0) {
            theme = new ThemeInfo();
            MVUtil.getInstance().addBlendEffects(theme, blendEffects);
        } else {
            theme = AlvaZa.getCurrentMV(mvId);
        }
        if (theme != null) {
            ArrayList<M> themeMedia = theme.toMediaItems(true, isTimeline);
            if (themeMedia != null) {
                receiver.addAll(themeMedia);
                // The loop covers the whole receiver, not only the theme items just appended, so
                // any entries it already held are added to the sink too.
                for (M mediaItem : receiver) {
                    // Audio with a zero-length timeline at 0 is stretched over the pre visuals;
                    // with maxDuration 12000 its timeline becomes 0 to 12000. When maxDuration is
                    // 0 it is left as is.
                    if (mediaItem instanceof AudioObject && maxDuration > 0
                            && mediaItem.getTimelineStart() == mediaItem.getTimelineEnd()
                            && mediaItem.getTimelineEnd() == 0) {
                        mediaItem.setTimeline(0, maxDuration);
                    }
                    // Here the editor is checked first, while the public methods check the
                    // controller first. Since each constructor sets only one of them, the chosen
                    // sink is the same.
                    if (editor != null) {
                        editor.addDataSource(mediaItem);
                    } else {
                        if (playbackController != null) {
                            playbackController.addItem(mediaItem);
                        }
                    }
                }
                // Filters run over the whole receiver after all of its items have been added.
                applyFilters(filterApply, receiver, filterList);

            }
        }


        for (BlendVisualM item : singleBackgroundLayer) {
            if (editor != null) {
                editor.addDataSource(item);
            } else {
                if (playbackController != null) {
                    playbackController.addItem(item);
                }
            }
        }
        for (BlendVisualM item : singleForegroundLayer) {
            if (editor != null) {
                editor.addDataSource(item);
            } else {
                if (playbackController != null) {
                    playbackController.addItem(item);
                }
            }
        }
        for (AnimationEffects item : mainAnimChain) {
            if (editor != null) {
                editor.addDataSource(item);
            } else {
                if (playbackController != null) {
                    playbackController.addItem(item);
                }
            }
        }
    }

    public void applyFilters(boolean filterApply, List<M> receiver, List<VisualFilterConfig> filterList) {
        // Nothing happens unless filterApply is true and the receiver holds items, and filterList
        // must then be non-null.
        if (filterApply && receiver != null && receiver.size() > 0) {
            for (M mediaItem : receiver) {
                // Only VisualM items take filters; audio and any other items are skipped.
                if (mediaItem instanceof VisualM) {
                    VisualM visualM = (VisualM) mediaItem;
                    for (int i = 0; i < filterList.size(); i++) {
                        VisualFilterConfig config = filterList.get(i);
                        // The third argument is true only for the first config in the list.
                        visualM.addFilter(config.getId(), config.build(), i == 0);
                    }
                    // commit runs once per visual, after all of its filters have been added.
                    visualM.commit();
                }
            }
        }

    }


    public int getMaxDuration() {
        return maxDuration;
    }

    /**
     * End (ms) of the latest main visual handed over by applyLayers.
     */
    public int getDuration() {
        return maxDuration;
    }
}
