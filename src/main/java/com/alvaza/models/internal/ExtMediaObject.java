/*
 * Keeps the render-side state of one MediaObject: its scene, show, crop and display rects, its
 * span on the timeline (lineFrom to lineTo), the groups it is linked to, and effect items built
 * from the media's effect infos. setLineRange and applyEffects turn each EffectInfo into an
 * EffectItem offset onto that span, and getEffectSpans hands the items out. As a BroadcastReceiver
 * it registers with ExtraDrawDispatcher, one action per visual, whenever an extra-draw listener is
 * set. onReceive then passes each frame to that listener. reset drops the group links and the
 * registration.
 */
package com.alvaza.models.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.SparseArray;

import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.render.ExtraDrawDispatcher;
import com.alvaza.utils.render.GroupLinker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

public final class ExtMediaObject extends BroadcastReceiver {
    private final MediaObject mediaObject;
    /**
     * Starts as the unit rect (0,0)-(1,1); setCoreShowRect stores a copy, not the caller's object.
     */
    private RectF coreShowRect = new RectF(0, 0, 1, 1);
    private RectF showRect;
    private boolean visible = false;
    private boolean needsRefresh = false;
    private Rect sceneRect = new Rect();
    /**
     * Start and end of the media's span on the timeline, set together by setLineRange.
     * createEffectItem adds lineFrom to effect times and clamps their end to lineTo.
     */
    private float lineFrom;
    private float lineTo;
    private Rect acknowledgedRect = new Rect();
    private boolean marked = false;
    private MGroup group;
    private boolean mediaGroup;
    private MGroup childGroup;
    private List<AnimationEffects> animEffects;
    private ExtraDrawFrameListener extraDrawListener;

    /**
     * Effect items keyed by the EffectInfo that produced them, so EffectInfo's equals and hashCode
     * decide when a rebuild replaces an entry.
     */
    private Map<EffectInfo, EffectItem> effectItems = new HashMap<>();

    private int mediaType = 0;
    private VisualM visualM = null;
    /**
     * Visuals keyed by the hashCode of their extra-draw action string. updateExtraDrawBindings
     * fills it, and onReceive reads it to find which visual a frame belongs to.
     */
    private SparseArray<VisualM> visualsByAction = new SparseArray<>();
    private boolean selected = false;
    private Rect cropRect = new Rect();
    private Rect displayRect = new Rect();
    private Rect frameRect;
    private int order;
    private boolean animated;
    private MGroup linkedGroup;

    /**
     * Copied so later changes to the caller's Rect do not move this media's scene rect;
     * getSceneRect returns the stored copy itself.
     */
    public void setSceneRect(Rect sceneRect) {
        this.sceneRect = new Rect(sceneRect);
    }

    public Rect getSceneRect() {
        return sceneRect;
    }

    public ExtMediaObject(MediaObject object) {
        this.mediaObject = object;
    }

    public void setShowRect(RectF rect) {
        showRect = rect;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public void setNeedsRefresh(boolean needsRefresh) {
        this.needsRefresh = needsRefresh;
    }

    public boolean needsRefresh() {
        return needsRefresh;
    }

    public void clearRefresh() {
        needsRefresh = false;
    }

    public RectF getCoreShowRect() {
        return coreShowRect;
    }

    public void setCoreShowRect(RectF mCoreShowRectF) {
        this.coreShowRect = new RectF(mCoreShowRectF);
    }

    @Override
    public String toString() {
        return "ExtMediaObject{" +
                "mCoreShowRectF=" + coreShowRect +
                ", mShowRectF=" + showRect +
                ", mSceneRect=" + sceneRect +
                ", mMediaObject=" + mediaObject +
                ", nLineFromForVirtual=" + lineFrom +
                ", nLineToForVirtaul=" + lineTo +
                ", mMGroup=" + group +
                ", childGroup=" + childGroup +
                ", nMediaType=" + mediaType +
                ", isMediaGroup=" + mediaGroup +
                '}';
    }

    public Rect getAcknowledgedRect() {
        return acknowledgedRect;
    }

    /**
     * Stores the caller's Rect as it is, unlike setSceneRect, so the caller and this object share
     * it.
     */
    public void setAcknowledgedRect(Rect acknowledgedRect) {
        this.acknowledgedRect = acknowledgedRect;
    }

    public boolean isMarked() {
        return marked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public MGroup getGroup() {
        return group;
    }

    public void setGroup(MGroup group) {
        this.group = group;
    }

    public void setMediaGroup(boolean isGroup) {
        this.mediaGroup = isGroup;
    }

    /**
     * lineTo minus lineFrom, passed through MiscUtils.s2ms. Both ends default to 0, so this is
     * s2ms(0) until setLineRange runs.
     */
    public int getVirtualDuration() {
        return MiscUtils.s2ms(lineTo - lineFrom);
    }

    public int getMediaType() {
        return mediaType;
    }

    public void setMediaType(int type) {
        this.mediaType = type;
    }

    public MGroup getChildGroup() {
        return childGroup;
    }

    public void setChildGroup(MGroup group) {
        childGroup = group;
    }

    public List<AnimationEffects> getAnimEffects() {
        return animEffects;
    }

    public void setAnimEffects(List<AnimationEffects> animGroups) {
        animEffects = animGroups;
    }

    public void setVisualM(VisualM visualM) {
        this.visualM = visualM;
    }

    public VisualM getVisualM() {
        return visualM;
    }

    /**
     * True only for a video that meets every one of these: mix factor 100, audio not muted, no
     * effect infos, no flip, a null or empty clip rect, speed exactly 1, duration equal to
     * intrinsic duration, angle 0, fit mode null or KEEP_ASPECTRATIO, no animation groups, and
     * either no filters or one filter whose isValid is false. The first failed check returns
     * false.
     */
    public boolean isUnmodified() {
        if (mediaObject.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
            if (mediaObject.getMixFactor() == 100 && !mediaObject.isAudioMute()) {
                ArrayList<EffectInfo> effectInfos = mediaObject.getEffectInfos();
                if (effectInfos == null || effectInfos.size() == 0) {
                    FlipType flipType = mediaObject.getFlipType();
                    if (flipType == null || flipType == FlipType.FLIP_TYPE_NONE) {
                        RectF rectF = mediaObject.getClipRectF();
                        if (rectF == null || rectF.isEmpty()) {
                            if (mediaObject.getSpeed() == 1.0f) {
                                if (mediaObject.getDuration() == mediaObject
                                        .getIntrinsicDuration()) {
                                    if (mediaObject.getAngle() == 0) {
                                        AspectRatioFitMode fitMode = mediaObject
                                                .getAspectRatioFitMode();
                                        if (fitMode == null
                                                || fitMode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
                                            if (mediaObject.getAnimGroupList() == null || mediaObject.getAnimGroupList().size() == 0) {
                                                List<VisualFilterConfig> filterConfigs = mediaObject.getFilterList();
                                                if (filterConfigs == null || filterConfigs.size() == 0) {
                                                    return true;
                                                } else if (filterConfigs != null) {
                                                    // A single filter still counts as unmodified when
                                                    // isValid reports false; two or more filters leave
                                                    // through the final return false.
                                                    if (filterConfigs.size() == 1) {
                                                        VisualFilterConfig config = filterConfigs.get(0);
                                                        if (!config.isValid())
                                                            return true;
                                                    } else if (filterConfigs.size() > 1) {

                                                    }
                                                }
                                            } else {
                                                return false;
                                            }
                                        } else {
                                            return false;
                                        }
                                    } else {
                                        return false;
                                    }
                                } else {
                                    return false;
                                }
                            } else {
                                return false;
                            }
                        } else {
                            return false;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return false;
        }
        return false;
    }

    /**
     * Returns null rather than an empty list when there are no items. Otherwise it returns a new
     * list of the non-null values in HashMap iteration order, which says nothing about timeline
     * order.
     */
    public List<EffectItem> getEffectSpans() {
        List<EffectItem> effectSpans = null;
        if (effectItems != null && effectItems.size() > 0) {
            effectSpans = new ArrayList<>();
            Set<Entry<EffectInfo, EffectItem>> entrySet = effectItems
                    .entrySet();
            for (Entry<EffectInfo, EffectItem> entry : entrySet) {
                if (entry != null) {
                    EffectItem span = entry.getValue();
                    if (span != null)
                        effectSpans.add(span);
                }
            }
        }
        return effectSpans;
    }

    /**
     * Rebuilds the effect items right after storing the span, so their offsets and clamping use
     * the new lineFrom and lineTo. With a null media nothing is rebuilt.
     */
    public void setLineRange(float lineFrom, float lineTo) {
        this.lineFrom = lineFrom;
        this.lineTo = lineTo;
        if (mediaObject != null)
            rebuildEffects();
    }

    /**
     * Replaces the map entry of each info the media currently holds. Speed-type infos keep their
     * raw start and end times, not offset by lineFrom, with filter id -1 and range 1; all others
     * go through createEffectItem. An info whose item comes back null is left without an entry.
     */
    private void rebuildEffects() {
        ArrayList<EffectInfo> effectInfos = mediaObject.getEffectInfos();
        if (effectInfos != null) {
            for (int i = 0; i < effectInfos.size(); i++) {
                EffectInfo info = effectInfos.get(i);
                effectItems.remove(info);
                EffectType effectType = info.getEffectType();
                EffectItem item;
                // Relies on enum declaration order: every EffectType declared from SLOW through
                // REVERSE takes the speed path, so reordering the enum changes which effects get
                // offset.
                if (effectType.ordinal() >= EffectType.SLOW.ordinal() &&
                        effectType.ordinal() <= EffectType.REVERSE.ordinal()) {
                    item = new EffectItem(null, -1, effectType,
                            info.getStartTime(), info.getEndTime(), null, 1);
                } else {
                    item = createEffectItem(info);
                }
                if (item != null) {
                    effectItems.put(info, item);
                    continue;
                }
                // getEffectInfos hands back a copy, so the list being iterated keeps its entries
                // and i goes on to the next one.
                mediaObject.getEffectInfos().remove(info);
            }
        }
    }

    /**
     * Adds lineFrom to the info's start and end, then clamps the end to lineTo when lineTo is
     * positive. Example: with lineFrom 10 and lineTo 12, an info from 1 to 4 gives 11 to min(12,
     * 14) = 12. An info from 3 to 5 gives start 13 and end 12, so null is returned; any empty or
     * inverted span is dropped. data is forwarded to the EffectItem constructor.
     */
    private EffectItem createEffectItem(EffectInfo info, Object... data) {
        float startTime = lineFrom + info.getStartTime();
        float ept = lineFrom + info.getEndTime();
        float endTime = ept;
        // When lineTo is 0 or less, the end is not bounded and the offset end is kept.
        if (lineTo > 0)
            endTime = Math.min(lineTo, ept);
        if (startTime < endTime) {
            return new EffectItem(info.getFilterConfig(),
                    info.getFilterId(), info.getEffectType(), startTime,
                    endTime, info.getPIPMediaobject(), info.getApplyRange(), data);
        }
        return null;
    }

    /**
     * Empties the map, recreating it if it is null, so applyEffects starts with no items left from
     * an earlier build.
     */
    private void clearEffects() {
        if (effectItems == null) {
            effectItems = new HashMap<>();
        } else {
            effectItems.clear();
        }
    }

    /**
     * Rebuilds effect items from scratch and appends the accepted infos to accepted. Infos
     * with a filter id other than -1 are passed through untouched, and those with no type are
     * skipped. With no infos the image object's filter id is reset to 0 and no group link is made.
     */
    public void applyEffects(ArrayList<EffectInfo> effectInfos, ArrayList<EffectInfo> accepted, ImageObject imageObject) {
        clearEffects();
        // A null list or a null media leaves accepted untouched. In that case the only other
        // action is removeFilter(0) on the image object, when there is one.
        if (effectInfos == null || mediaObject == null) {
            if (null != imageObject) {
                imageObject.removeFilter(0);
            }
            return;
        }
        int size = effectInfos.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                EffectInfo effectInfo = effectInfos.get(i);
                if (effectInfo == null)
                    continue;
                int filterId = effectInfo.getFilterId();
                // Infos with their own filter id are accepted but get no effect item, so they add
                // no span to getEffectSpans.
                if (-1 != filterId) {
                    accepted.add(effectInfo);
                    continue;
                }
                if (effectInfo.getEffectType() == null)
                    continue;
                EffectType effectType = effectInfo.getEffectType();
                // Speed-type effects are accepted with the same unoffset item that rebuildEffects
                // builds for them.
                if (effectType.ordinal() >= EffectType.SLOW.ordinal() &&
                        effectType.ordinal() <= EffectType.REVERSE.ordinal()) {
                    accepted.add(effectInfo);
                    effectItems.put(effectInfo, new EffectItem(null,
                            -1, effectType,
                            effectInfo.getStartTime(), effectInfo.getEndTime(),
                            null, 1));
                    continue;
                }
                EffectItem item = createEffectItem(effectInfo);
                // A span that createEffectItem rejects keeps the info out of accepted as well, so
                // accepted lists only infos that were passed through or that produced an item.
                if (item != null) {
                    accepted.add(effectInfo);
                    effectItems.put(effectInfo, item);
                }
            }
        } else {
            if (null != imageObject) {
                imageObject.removeFilter(0);
            }
            return;
        }
        // Reached for any non-empty list, even if every entry was skipped. It links the media's
        // filters, for its output aspect ratio, against a one-element list holding imageObject.
        GroupLinker.applyFilters(mediaObject, mediaObject.getOutputAspectRatio(), Collections.singletonList(imageObject));
    }

    /**
     * Clears the visual, the group links and the selection, and unregisters from
     * ExtraDrawDispatcher. The listener, rects, effect items and visualsByAction are kept, so a
     * later updateExtraDrawBindings can register again.
     */
    public void reset() {
        visualM = null;
        group = null;
        childGroup = null;
        mediaGroup = false;
        selected = false;
        ExtraDrawDispatcher.getInstance().unregisterReceiver(this);
    }

    public boolean hasExtraDrawListener() {
        return extraDrawListener != null;
    }

    public ExtraDrawFrameListener getExtraDrawListener() {
        return extraDrawListener;
    }

    /**
     * Rebinds straight away: setting a listener registers receivers, and passing null turns extra
     * draw off.
     */
    public void setExtraDrawListener(ExtraDrawFrameListener listener) {
        this.extraDrawListener = listener;
        updateExtraDrawBindings();
    }

    /**
     * Unregisters first so the bindings follow the current group and listener. With a listener,
     * each non-null child of the group gets extra draw turned on, an entry in visualsByAction and
     * its own registration. With no group, the media's bound image object is registered instead
     * but is not added to visualsByAction, which is why onReceive falls back to it. With no
     * listener, extra draw is turned off on the same targets and the action map is cleared.
     */
    public void updateExtraDrawBindings() {
        ExtraDrawDispatcher.getInstance().unregisterReceiver(this);
        // Read once: reset() may clear the field from another thread while a build binds.
        MGroup group = this.group;
        if (extraDrawListener != null) {
            if (group != null) {
                for (int i = 0; i < group.childCount(); i++) {
                    VisualM visualM = group.childAt(i);
                    if (visualM == null)
                        continue;
                    visualM.setExtraDraw(true);
                    String action = ExtraDrawIntent.actionFor(visualM);
                    visualsByAction.put(action.hashCode(), visualM);
                    ExtraDrawDispatcher.getInstance().registerReceiver(this, new IntentFilter(action));
                }
            } else if (mediaObject.getBindedImageObject() != null) {
                mediaObject.getBindedImageObject().setExtraDraw(true);
                String action = ExtraDrawIntent.actionFor(mediaObject.getBindedImageObject());
                ExtraDrawDispatcher.getInstance().registerReceiver(this, new IntentFilter(action));
            }
        } else {
            if (group != null) {
                for (int i = 0; i < group.childCount(); i++) {
                    group.childAt(i).setExtraDraw(false);
                }
            } else if (mediaObject.getBindedImageObject() != null) {
                mediaObject.getBindedImageObject().setExtraDraw(false);
            }
            visualsByAction.clear();
        }
    }

    @Override
    public void onReceive(Context context, Intent received) {
        // Acts only on an ExtraDrawIntent while a listener is set. The timestamp starts as the
        // sender's; a mapped VideoObject child supplies its current position instead, and with no
        // mapped visual a bound VideoObject does. The listener's return value is stored in
        // intent.result for the sender to read.
        if (extraDrawListener != null && received instanceof ExtraDrawIntent) {
            final ExtraDrawIntent intent = (ExtraDrawIntent) received;
            long timestamp = intent.timestamp;
            String action = received.getAction();
            VisualM vm = action != null ? visualsByAction.get(action.hashCode()) : null;
            if (vm instanceof VideoObject) {
                timestamp = ((VideoObject) vm).getCurrentPosition();
            } else if (vm == null && mediaObject.getBindedImageObject() instanceof VideoObject) {
                timestamp = ((VideoObject) mediaObject.getBindedImageObject()).getCurrentPosition();
            }
            intent.result = extraDrawListener.onDrawFrame(intent.getFrame(), timestamp, null);
        }
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * The inner rect the media was built against (MediaObjectBuilder.build); read back as the
     * source rect when the media is refreshed.
     */
    public void setCropRect(Rect rect) {
        cropRect = new Rect(rect);
    }

    /**
     * Returns the stored crop rect itself, so edits made through the result change it.
     */
    public Rect getSourceRect() {
        return cropRect;
    }

    /**
     * The rect the media is shown in on the canvas.
     */
    public void setDisplayRect(Rect rect) {
        displayRect = new Rect(rect);
    }

    public Rect getDisplayRect() {
        return displayRect;
    }

    /**
     * Kept by reference, unlike the crop and display rects, which are copied.
     */
    public void setFrameRect(Rect rect) {
        frameRect = rect;
    }

    /**
     * Index of the media's visual in its group.
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * True when the media's own keyframe animation places it, so the mask transform is not
     * applied over it.
     */
    public void setAnimated(boolean animated) {
        this.animated = animated;
    }

    public boolean isAnimated() {
        return animated;
    }

    /**
     * The group that holds the media's group on the timeline (picture-in-picture).
     */
    public void setLinkedGroup(MGroup group) {
        linkedGroup = group;
    }

    public MGroup getLinkedGroup() {
        return linkedGroup;
    }

}
