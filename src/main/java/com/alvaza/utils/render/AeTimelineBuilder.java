/*
 * Builds the render timeline for a theme's animation template by pairing scene media with template
 * layers. loadAeFragment sets the theme and scenes and loads fragment data in the background.
 * buildFragments then runs buildSequence on each sequence: it flattens scene media and layer
 * refIds, decides whether audio must be mixed, and uses buildLayer to turn each media that needs a
 * transform into an MGroup of video or image children plus extracted audio. buildSequence then
 * registers a resolver that serves layer and background bitmaps, and fills the sorted import
 * lists. The fields hold state shared across these calls, so scenes must be set and
 * markFirstSequences run before building, and releaseItems clears the per-build state.
 */
package com.alvaza.utils.render;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.Log;

import com.animation.engine.ResourceKey;
import com.animation.engine.ResourceResolver;
import com.animation.engine.provider.Providers;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.graphics.BitmapExFactory;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.internal.AETimeLineInfo;
import com.alvaza.models.internal.FragmentData;
import com.alvaza.models.internal.FragmentLayer;
import com.alvaza.models.theme.ThemeInfo;
import com.alvaza.recorder.modal.CameraMedia;
import com.alvaza.utils.AEFragmentUtils;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

/**
 * Every load and build call overwrites the fields below, so the results depend on the order in
 * which the public methods are called.
 */
public class AeTimelineBuilder {
    /**
     * Log tag used by every Log and LogUtil call in this class.
     */
    private String tag = "ApplyLottieHandler";
    private List<MediaObject> mediaObjects;
    private List<Scene> scenes;
    private ThemeInfo aeFragment;
    private boolean adjustTimeline = false;
    private boolean trimToMedia = false;
    /**
     * Starts at the global limit and is replaced by buildFragments. The resolver reads it through
     * getImageSizeLimit when it decodes bitmaps.
     */
    private int imageSizeLimit = AlvaZa.getAEImageSizeLimit();
    /**
     * Unique, non-empty refIds of the editable layers, in layer order. The position of an id here
     * is the index used into mediaObjects by findMediaByRefId.
     */
    private List<String> refIds = new ArrayList<>();
    /**
     * Holds the video media whose audio has already been extracted in the current build. An
     * own-media sequence uses it so it does not add the same audio twice. buildSequence and
     * releaseItems clear it.
     */
    private HashMap<MediaObject, M> mediaImages = new HashMap<>();

    /**
     * Returns the loaded theme's frame rate, or 30 when no theme has been loaded.
     */
    public int getFrameRate() {
        if (aeFragment != null) {
            return aeFragment.getFrameRate();
        } else {
            return 30;
        }
    }

    /**
     * When true, buildLayer places each group from 0 to the smaller of the media trim end and the
     * sequence end, instead of using the layer's own span.
     */
    public void setTrimToMedia(boolean trimToMedia) {
        this.trimToMedia = trimToMedia;
    }

    public boolean isTrimToMedia() {
        return trimToMedia;
    }

    /**
     * Text-to-video mode: the scene media follow the layers' times (adjustTimeline).
     */
    public void setZishuo(boolean zishuo) {
        adjustTimeline = zishuo;
    }

    /**
     * In that mode a fragment's own duration, not its place on the timeline, bounds the custom
     * draw span.
     */
    public boolean useFragmentDuration() {
        return adjustTimeline;
    }

    /**
     * Returns true when no asynchronous work starts: no theme path, no callback, a missing
     * directory, or a load that rejects its argument. Returns false when the callback will report
     * later, with the info cast to FragmentData on success or null on failure.
     */
    public boolean loadAeFragment(Context context, int mvId, List<Scene> scenes, final LoadCallback callback) {
        this.aeFragment = AlvaZa.getCurrentMV(mvId);
        this.scenes = scenes;
        final String dir;
        if (aeFragment != null) {
            dir = aeFragment.getLocalPath();
        } else {
            dir = null;
        }
        // aeFragment and scenes are already stored at this point, so later builds use them even
        // when this call returns early.
        if (TextUtils.isEmpty(dir) || callback == null || !FileUtils.isExist(dir)) {
            return true;
        } else {
            try {
                com.alvaza.utils.AEFragmentUtils.load(dir,
                        new com.alvaza.utils.AEFragmentUtils.AEFragmentListener() {

                            @Override
                            public void onLoadComplete(AEFragmentInfo info) {
                                callback.onLoaded((FragmentData) info);
                            }

                            @Override
                            public void onLoadFailed(int code, String message) {
                                callback.onLoaded(null);
                            }

                        });
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                return true;
            }
            return false;
        }
    }

    private int getImageSizeLimit() {
        return imageSizeLimit;
    }

    /**
     * With ignoreProjectSize, the given limit controls the resolver's decodes. Otherwise the
     * global limit does. Each sequence's outputLimit is set to the given value in both cases.
     */
    public void buildFragments(Context context, List<AETimeLineInfo> sequences, int imageLimitSize, boolean ignoreProjectSize, VirtualVideo.Size size) {
        imageSizeLimit = (ignoreProjectSize ? imageLimitSize : AlvaZa.getAEImageSizeLimit());
        for (AETimeLineInfo sequence : sequences) {
            this.buildSequence(context, sequence, ignoreProjectSize, size);
            sequence.fragmentInfo.outputLimit = imageLimitSize;
        }
    }

    /**
     * Builds one MGroup for a media bound to a layer and adds it to the sequence, along with any
     * audio extracted from video. Camera media apply the layer themselves.
     */
    private void buildLayer(AETimeLineInfo sequence, FragmentLayer layer, MediaObject media, VirtualVideo.Size size) {
        media.cleanBindedImageObjectInternal();
        if (!(media instanceof CameraMedia)) {
            // A layer that starts after the sequence's trimmed end contributes nothing.
            if (layer.getStartTime() > sequence.getTrimEndProgress()) {
                return;
            }
            sequence.fragmentInfo.setRenderType(0);
            MGroup group = new MGroup();
            List<AEFragmentInfo.TimeLine> timeLines = layer.getTimeLine();
            float layerStart = layer.getStartTime();
            group.setRefId(layer.getRefId());
            // A layer with several timelines becomes a nested multi-line group, with one child per
            // timeline unless the media is animated.
            if (timeLines.size() > 1) {
                group.setMultiLine(true);
                group.setNested(true);
            } else {
                group.setNested(false);
                group.setRecalculated(true);
            }
            if (trimToMedia) {
                group.setTimeline(MiscUtils.s2ms(0), MiscUtils.s2ms(Math.min(media.getTrimEnd(),
                        sequence.getEndTime())));
            } else {
                // Example in seconds, before s2ms: sequence start 10, trim progress 2 to 8, layer
                // 3 to 9. layerEnd is min(9, 8) − 2 = 6, start is 10 + (3 − 2) = 11, and end is 10
                // + 6 = 16.
                float layerEnd = Math.min(layer.getEndTime(), sequence.getTrimEndProgress())
                        - sequence.getTrimStartProgress();
                int start = MiscUtils.s2ms(sequence.getStartTime() + (layer.getStartTime() - sequence.getTrimStartProgress()));
                group.setTimeline(start, MiscUtils.s2ms(sequence.getStartTime() + layerEnd));
            }
            // The group length caps the clip and timeline of every child. A length of zero or less
            // means there is nothing to show.
            int interval = group.getTimelineEnd() - group.getTimelineStart();
            if (interval <= 0) {
                return;
            }
            for (AEFragmentInfo.TimeLine timeline : timeLines) {
                ImageObject item;
                if (media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                    item = new VideoObject(media.getMediaPath(), MiscUtils.s2ms(media.getIntrinsicDuration()),
                            media.getWidthInternal(), media.getHeightInternal(), false);
                    ((VideoObject) item).setForceSWDecoder(AlvaZa.isForceSWDecoder());
                    item.setKeepRatio(true);
                } else {
                    item = new ImageObject(media.getMediaPath(), MiscUtils.s2ms(media.getIntrinsicDuration()),
                            media.getWidthInternal(), media.getHeightInternal());
                }
                // A trimmed media clips from its trim start for at most the group length, without
                // passing its trim end. An untrimmed one clips from 0, capped by its intrinsic
                // duration.
                if (media.getTrimStart() < media.getTrimEnd()) {
                    int intValue = MiscUtils.s2ms(media.getTrimStart());
                    item.setClipRange(intValue, Math.min(intValue + interval, MiscUtils.s2ms(media.getTrimEnd())));
                } else {
                    item.setClipRange(0, Math.min(interval, MiscUtils.s2ms(media.getIntrinsicDuration())));
                }
                // Adds the internal angle to the complement of the show angle. For example, angle
                // 0 with show angle 90 gives 270. The sum can reach 360 or more, so applyCropFit
                // reduces it modulo 360.
                item.setRotation(media.getAngleInternal() + (360 - media.getShowAngle()));
                VisualTransformUtils.applyFlip(item, media);
                item.setSortWeight(0);
                Rect clipRect = media.getClipRect();
                // A non-empty user crop is fitted to the layer's aspect ratio. Without one, a crop
                // is computed from the media size instead.
                if (clipRect != null && !clipRect.isEmpty()) {
                    applyClipRect(media, layer.getAspectRatio(), item);
                } else {
                    applyCropFit(media, item, layer.getAspectRatio());
                }
                // The timeline is relative to the layer start, with its end capped to the group
                // length. For example, layer start 3 and timeline 3 to 5 give s2ms(0) to s2ms(2).
                item.setTimeline(MiscUtils.s2ms(timeline.getStartTime() - layerStart),
                        Math.min(interval, MiscUtils.s2ms(timeline.getEndTime() - layerStart)));
                GroupLinker.applyFilters(media, layer.getAspectRatio(),
                        Collections.singletonList(item));
                // Keep-ratio is set again after applyFilters, so the item ends with it on.
                item.setKeepRatio(true);
                // Items whose timeline or clip range is reversed are logged and dropped, and do
                // not become group children.
                if (item.getTimelineStart() <= item.getTimelineEnd()
                        && item.getClipStart() <= item.getClipEnd()) {
                    if (item instanceof VideoObject) {
                        ((VideoObject) item).setAudioMuted(false);
                        // Audio is extracted only for unmuted media, and only when the sequence
                        // does not own its media or this media has not yet had audio extracted in
                        // this build.
                        if (!media.isAudioMute()
                                && (!sequence.isOwnMedia() || !this.mediaImages.containsKey(media))) {
                            M extractAudio = EnhanceVideoEditor.createMediaItem(null,
                                    item.getMediaPath(), true);
                            if (extractAudio instanceof AudioObject) {
                                AudioObject audioObject = (AudioObject) extractAudio;
                                audioObject.setFlag(true);
                                audioObject.setClipRange(item.getClipStart(), item.getClipEnd());
                                // The audio timeline is absolute: the group start plus the item's
                                // relative start and end.
                                audioObject.setTimeline(group.getTimelineStart() + item.getTimelineStart(),
                                        group.getTimelineStart() + item.getTimelineEnd());
                                // Only audio with a positive span is kept. It is then bound to the
                                // media and the sequence and recorded in mediaImages.
                                if (audioObject.getTimelineStart() < audioObject.getTimelineEnd()) {
                                    audioObject.setMode(2);
                                    audioObject.setFactor(media.getMixFactor());
                                    media.addBindedAudioObjectInternal(audioObject);
                                    sequence.addAudioObject(audioObject);
                                    mediaImages.put(media, extractAudio);
                                }
                            }
                        }
                    }
                    group.addChild(item);
                } else {
                    Log.e(tag, "buildAsMGroup: imageObject: " + item);
                }
                // Animated media use only the first timeline.
                if (media.getInternalObj().isAnimated()) {
                    break;
                }
            }
            // The group is added to the sequence only when it has a positive span and at least one
            // child. It is stored on the media's internal object even when it is not added.
            if (group.getTimelineStart() < group.getTimelineEnd() && group.childCount() > 0) {
                sequence.addGroup(group);
            } else {
                Log.e(tag, "buildAsMGroup: groupM: " + group);
            }
            media.getInternalObj().setGroup(group);
            media.getInternalObj().updateExtraDrawBindings();
        } else {
            sequence.fragmentInfo.setRenderType(0);
            ((CameraMedia) media).applyFragmentLayer(sequence, layer);
        }
    }

    /**
     * When the item is rotated by 90 or 270, the media width and height are swapped, so the crop
     * is computed in the rotated frame.
     */
    private void applyCropFit(MediaObject media, ImageObject imageObject, float aspectRatio) {
        Rect outRect = new Rect();
        // Reduces the combined rotation, so 450 becomes 90.
        int abs = imageObject.getRotation() % 360;
        if (abs == 90 || abs == 270) {
            MiscUtils.fixClipRect(aspectRatio, media.getHeight(), media.getWidth(), outRect);
        } else {
            MiscUtils.fixClipRect(aspectRatio, media.getWidth(), media.getHeight(), outRect);
        }
        imageObject.setCropRect(outRect, outRect);
    }

    /**
     * Keeps the user crop when its ratio is within 0.01 of the layer ratio, or of its inverse for
     * land-rotated media. Otherwise fitRect recenters a fitted rect. For example, a 1600×900 crop
     * against a 16:9 layer is kept as it is.
     */
    private void applyClipRect(MediaObject media, float aspectRatio, ImageObject imageObject) {
        Rect rect;
        RectF clipRectF = media.getClipRectF();
        float ratio = clipRectF.width() / clipRectF.height();
        if (media.checkIsLandRotate()) {
            if (Math.abs(ratio - (1.0f / aspectRatio)) < 0.01f) {
                rect = media.getClipRect();
            } else {
                rect = this.fitRect(media.getShowAngle(), aspectRatio, media.getClipRect());
            }
        } else if (Math.abs(ratio - aspectRatio) < 0.01f) {
            rect = media.getClipRect();
        } else {
            rect = this.fitRect(media.getShowAngle(), aspectRatio, media.getClipRect());
        }
        applyRotation(rect, imageObject, media.getShowAngle(), media.getWidth(), media.getHeight());
    }

    /**
     * Maps a crop rect into the frame rotated by the show angle. Example at 90 with width 1000 and
     * rect (100,200,500,400): left is 200, top is 1000 − 500 = 500, right is 200 + 200 = 400, and
     * bottom is 500 + 400 = 900.
     */
    private void applyRotation(Rect rect, ImageObject imageObject, int angle, int width, int height) {
        Rect rotated = new Rect(rect);
        if (angle == 90) {
            rotated.left = rect.top;
            rotated.top = width - rect.right;
            rotated.right = rotated.left + rect.height();
            rotated.bottom = rotated.top + rect.width();

        } else if (angle == 180) {
            rotated.left = width - rect.right;
            rotated.top = height - rect.bottom;
            rotated.right = rotated.left + rect.width();
            rotated.bottom = rotated.top + rect.height();

        } else if (angle == 270) {

            rotated.left = height - rect.bottom;
            rotated.top = rect.left;
            rotated.right = rotated.left + rect.height();
            rotated.bottom = rotated.top + rect.width();
        } else {
            // Any other angle leaves the rect unchanged.
            rotated = new Rect(rect);
        }
        // Two separate Rect instances are passed, so the two crop arguments share no object.
        imageObject.setCropRect(rotated, new Rect(rotated));
    }

    /**
     * Centers a rect of the size computed by fixClipRect on the source rect's center, using the
     * inverse ratio for 90 and 270. Example: source (100,100,500,300) has center (300,200). A
     * 200×200 fitted rect gives (200,100,400,300).
     */
    private Rect fitRect(int angle, float aspectRatio, Rect srcRect) {
        Rect outRect = new Rect();
        if (angle == 90 || angle == 270) {
            MiscUtils.fixClipRect(1.0f / aspectRatio, srcRect.width(), srcRect.height(), outRect);
        } else {
            MiscUtils.fixClipRect(aspectRatio, srcRect.width(), srcRect.height(), outRect);
        }
        Rect result = new Rect();
        result.left = ((int) Math.floor(srcRect.centerX() - (outRect.centerX() - outRect.left)));
        result.top = ((int) Math.floor(srcRect.centerY() - (outRect.centerY() - outRect.top)));
        result.right = (result.left + outRect.width());
        result.bottom = (result.top + outRect.height());
        return result;
    }

    /**
     * Returns true for video, an effective filter, animation, any rotation, or a motion image of
     * image type. Other still images get no group and are only served as bitmaps by the resolver.
     */
    private boolean needsTransform(MediaObject media) {
        return media.getMediaType() == MediaType.MEDIA_VIDEO_TYPE
                || !hasNoEffectiveFilter(media) || media.getInternalObj().isAnimated()
                || media.getShowAngle() != 0 || media.getAngle() != 0
                || (media.isMotionImage() && media.getMediaType() == MediaType.MEDIA_IMAGE_TYPE);
    }

    /**
     * Returns true when there is no filter list, the list is empty, or it holds a single filter
     * with id 0.
     */
    private boolean hasNoEffectiveFilter(MediaObject media) {
        return media.getFilterList() == null || media.getFilterList().size() <= 0
                || media.getFilterList().size() == 1
                && media.getFilterList().get(0).getId() == 0;
    }

    /**
     * Clears mediaImages, prepares the renderer and the layer lists, and clears the sequence. It
     * then builds groups either per layer or by pairing all scene media with layers by index, and
     * finally registers the resolver and fills the imports.
     */
    public void buildSequence(Context context, AETimeLineInfo sequence, boolean ignoreProjectSize, VirtualVideo.Size size) {
        mediaImages.clear();
        sequence.initRenderer(context, ignoreProjectSize);
        sequence.fragmentInfo.partitionLayers();

        final List<FragmentLayer> layers = sequence.fragmentInfo.getEditableLayers();
        List<FragmentLayer> extraLayers = sequence.fragmentInfo.getNoneEditLayers();
        this.prepareAEFragTimeLineInfo(layers);
        sequence.clear();
        boolean useAllScene = sequence.fragmentInfo.isUseAllScene();
        if (!useAllScene) {
            // This first pass only decides audio mixing. It stops at the first layer whose media
            // needs a transform and that has audio.
            for (FragmentLayer layer : layers) {
                MediaObject media = layer.getMediaObject();
                boolean needTransform = false;
                if (media != null && this.needsTransform(media)) {
                    needTransform = true;
                } else if (FileUtils.isExist(layer.getPath())) {
                    try {
                        media = new MediaObject(layer.getPath());
                        needTransform = this.needsTransform(media);
                    } catch (InvalidArgumentException e) {
                        Log.w(tag, "prepareAEFragTimeLineInfo: a: " + layer.getPath());
                    }
                }

                if (needTransform && layer.hasAudio()) {
                    sequence.setMixAudio(true);
                    break;
                }
            }

            // The second pass builds groups from the layer's own media, or from a media created
            // from its path.
            for (FragmentLayer layer : layers) {
                if (layer != null) {
                    MediaObject media = layer.getMediaObject();
                    if (media == null && !TextUtils.isEmpty(layer.getPath())) {
                        try {
                            media = new MediaObject(layer.getPath());
                        } catch (InvalidArgumentException e) {
                            Log.w(tag, "prepareAEFragTimeLineInfo: b: " + layer.getPath());
                        }
                    } else {
                        LogUtil.i(tag, "prepareAEFragTimeLineInfo:  isUseAllScene:" + useAllScene + " , no data , refId:" + layer.getRefId());
                    }
                    if (media != null && this.needsTransform(media)) {
                        buildLayer(sequence, layer, media, size);
                    }
                }
            }
        } else {
            // All-scene mode pairs scene media with layers by index.
            int mediaCount = mediaObjects.size();
            // In this mode each media of the first scene takes its time range from the layer at
            // the same index.
            if (adjustTimeline) {
                for (int a = 0; a < scenes.get(0).getAllMedia().size(); a++) {
                    FragmentLayer layer = layers.get(a);
                    MediaObject media = scenes.get(0).getAllMedia().get(a);
                    media.setTimelineRange(layer.getStartTime(), layer.getEndTime());
                }
            }
            float fadeEnd = 1.0f;
            float ratio = 1.0f;
            int layerCount = layers.size();
            // Example: with 3 media and 5 layers, ratio is layers[3]'s minimum start progress. A
            // value such as 0.6 becomes fadeEnd when the next check passes.
            if (mediaCount < layerCount) {
                ratio = layers.get(mediaCount).getMinStartProgress();
            }
            // The first layer without media shortens the fade range only for the first sequence
            if (!(ratio <= 0) && !(ratio >= 1) && !adjustTimeline && sequence.firstInTimeline) {
                fadeEnd = ratio;
            }

            // Media or layers beyond the shorter list are left unpaired.
            int pairCount = Math.min(mediaObjects.size(), layers.size());
            for (int a = 0; a < pairCount; a++) {
                if (needsTransform(mediaObjects.get(a)) && layers.get(a).hasAudio()) {
                    sequence.setMixAudio(true);
                    break;
                }
            }
            for (int a = 0; a < pairCount; a++) {
                MediaObject media = mediaObjects.get(a);
                if (this.needsTransform(media)) {
                    buildLayer(sequence, layers.get(a), media, size);
                }
            }
            // Trims the sequence to progress 0 through fadeEnd. A fadeEnd of 1.0 keeps the full
            // range.
            sequence.setTrimProgress(0, fadeEnd);
        }
        // The resolver looks up the import lists that fillTimelineItems fills next.
        registerResourceLoader(sequence);
        fillTimelineItems(useAllScene, sequence, extraLayers, layers);

    }

    /**
     * Flattens the media of every non-null scene, in scene order, into a new mediaObjects list,
     * then rebuilds refIds from the layers with duplicates and empty ids removed.
     */
    private void prepareAEFragTimeLineInfo(List<FragmentLayer> layers) {
        mediaObjects = new ArrayList<>();
        if (scenes != null) {
            for (int b = 0, scenesSize = scenes.size(); b < scenesSize; b++) {
                Scene scene = scenes.get(b);
                if (scene != null && scene.getAllMedia() != null) {
                    for (int c = 0, mediaCount = scene.getAllMedia().size(); c < mediaCount; c++) {
                        mediaObjects.add(scene.getAllMedia().get(c));
                    }
                }
            }
        }
        refIds.clear();

        for (int a = 0; a < layers.size(); a++) {
            FragmentLayer layer = layers.get(a);
            if (layer != null) {
                String refId = layer.getRefId();
                if (!TextUtils.isEmpty(refId) && !refIds.contains(refId)) {
                    refIds.add(refId);
                }
            }
        }
    }

    /**
     * Each editable layer gets an import from its media or its path. In all-scene mode, it can
     * instead get the media found by refId. Other layers get no import. Extra layers span 0 to the
     * fragment duration and fall back to a theme file when they have neither media nor path.
     */
    private void fillTimelineItems(boolean useAllScene, AETimeLineInfo sequence, List<FragmentLayer> extraLayers, List<FragmentLayer> layers) {
        float duration = sequence.fragmentInfo.getDuration();
        for (int i = 0, count = layers.size(); i < count; i++) {
            FragmentLayer layer = layers.get(i);
            float startPosition = layer.getStartTime();
            float endPosition = layer.getEndTime();
            if (layer.getMediaObject() != null) {
                sequence.getImports().add(new TimelineItem(startPosition, endPosition, layer.getRefId(), layer.getMediaObject(), layer));
            } else if (!TextUtils.isEmpty(layer.getPath())) {
                sequence.getImports().add(new TimelineItem(startPosition, endPosition, layer.getRefId(), layer.getPath(), layer));
            } else if (useAllScene) {
                MediaObject media = findMediaByRefId(layer.getRefId(), layers);
                sequence.getImports().add(new TimelineItem(startPosition, endPosition, layer.getRefId(), media, layer));
            }
        }
        // Collections.sort is stable, so imports with equal start times keep their layer order.
        Collections.sort(sequence.getImports(), new Comparator<TimelineItem>() {
            @Override
            public int compare(TimelineItem a, TimelineItem b) {
                return Float.compare(a.getStart(), b.getStart());
            }
        });
        if (extraLayers != null && extraLayers.size() > 0) {
            for (int i = 0; i < extraLayers.size(); i++) {
                FragmentLayer layer = extraLayers.get(i);
                if (layer.getMediaObject() != null) {
                    sequence.getExtraImports().add(new TimelineItem(0, duration, layer.getRefId(), layer.getMediaObject(), layer));
                } else if (!TextUtils.isEmpty(layer.getPath())) {
                    sequence.getExtraImports().add(new TimelineItem(0, duration, layer.getRefId(), layer.getPath(), layer));
                } else {
                    String fontFilePath = this.findThemeFile(layer.getRefId(), extraLayers);
                    if (!TextUtils.isEmpty(fontFilePath)) {
                        sequence.getExtraImports().add(new TimelineItem(0, duration, layer.getRefId(), fontFilePath, layer));
                    }
                }
            }
        }
        // The renderer is synced only after both import lists are complete.
        sequence.syncRenderer();
    }

    private void registerResourceLoader(AETimeLineInfo sequence) {
        sequence.getResourceLoader().setResourceResolver(new ResourceResolver() {
            // Holds file names whose bitmap decode returned no data. They are skipped until reset.
            private ArrayList<String> skippedIds = new ArrayList<>();

            // Returns the path of the first item whose key equals refId, or null when none
            // matches.
            private String findPath(List<TimelineItem> items, String refId) {
                int itemCount = items.size();
                for (int i = 0; i < itemCount; i++) {
                    TimelineItem item = items.get(i);
                    if (item.getKey().equals(refId)) {
                        return item.getMediaPath();
                    }
                }

                return null;
            }

            private MediaObject findMedia(List<TimelineItem> items, String refId) {
                int itemCount = items.size();
                for (int i = 0; i < itemCount; i++) {
                    TimelineItem item = items.get(i);
                    if (item.getKey().equals(refId)) {
                        return item.getMediaObject();
                    }
                }

                return null;
            }

            private AEFragmentInfo.LayerInfo layerInfo(ResourceKey resourceKey) {
                return sequence.fragmentInfo.findLayerByRefId(resourceKey.getRefId());
            }

            @Override
            public ResourceResolver.Provider<?> resolveLayerImage(ResourceKey resourceKey) {
                ResourceResolver.Provider provider = null;
                if (adjustTimeline) {
                    return provider;
                }
                if (!skippedIds.contains(resourceKey.getFileName())) {
                    MediaObject media = findMedia(sequence.getImports(), resourceKey.getRefId());
                    if (media != null) {
                        // Only the first group bound to this layer is used
                        for (MGroup mGroup : sequence.getGroups()) {
                            Object userID = mGroup.getUserData();
                            if (userID != null && userID.equals(resourceKey.getRefId())) {
                                provider = Providers.GroupProvider.create(mGroup, layerInfo(resourceKey));
                                break;
                            }
                        }
                        if (provider == null) {
                            provider = Providers.BitmapProvider.create(CaptionBitmapUtils.decodeMediaScaled(media, resourceKey, getImageSizeLimit()), layerInfo(resourceKey));
                        }
                    } else {
                        String path = this.findPath(sequence.getImports(), resourceKey.getRefId());
                        if (!TextUtils.isEmpty(path)) {
                            // Every matching group is checked here, so the last match is the one
                            // used.
                            for (MGroup mGroup : sequence.getGroups()) {
                                Object userID = mGroup.getUserData();
                                if (userID != null && userID.equals(resourceKey.getRefId())) {
                                    provider = Providers.GroupProvider.create(mGroup, sequence.fragmentInfo.findLayerByRefId(resourceKey.getRefId()));
                                }
                            }
                            if (provider == null) {
                                provider = Providers.BitmapProvider.create(CaptionBitmapUtils.decodeFileScaled(path, resourceKey, getImageSizeLimit()), layerInfo(resourceKey));
                            }
                        } else {
                            provider = loadLocalFile(resourceKey);
                        }
                    }

                    // An empty bitmap result is remembered by file name and reported as null, so
                    // the decode is not attempted again.
                    if (provider instanceof Providers.BitmapProvider && provider.getData() == null) {
                        skippedIds.add(resourceKey.getFileName());
                        provider = null;
                    }
                }

                return provider;
            }

            // Works only with an absolute resource directory. It joins dirName and fileName under
            // that directory and returns null when the file is missing or decoding throws.
            private Providers.BitmapProvider loadLocalFile(ResourceKey resourceKey) {
                Providers.BitmapProvider provider = null;
                String resourcePath = sequence.getResourceDir().getPath();
                if (!TextUtils.isEmpty(resourcePath)) {
                    if (resourcePath.startsWith("/")) {
                        try {
                            File resourcePathFile = new File(resourcePath, resourceKey.getDirName() + resourceKey.getFileName());
                            if (FileUtils.isExist(resourcePathFile.getAbsolutePath())) {
                                provider = Providers.BitmapProvider.create(CaptionBitmapUtils.decodeFileScaled(resourcePathFile.getAbsolutePath(), resourceKey, getImageSizeLimit()), layerInfo(resourceKey));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                return provider;
            }

            @Override
            public ResourceResolver.Provider<?> resolveBackgroundImage(ResourceKey resourceKey) {
                String path = this.findPath(sequence.getExtraImports(), resourceKey.getRefId());
                if (!TextUtils.isEmpty(path)) {
                    return Providers.BitmapProvider.create(BitmapExFactory.decodeFile(path), layerInfo(resourceKey));
                } else {
                    return loadLocalFile(resourceKey);
                }
            }

            @Override
            public void reset() {
                skippedIds.clear();
            }
        });
    }

    /**
     * Maps refId to its position in refIds and returns the media at the same index, or null. The
     * search covers only the first min(refIds, mediaObjects) entries. For example, with refIds [a,
     * b, c] and 2 media, "c" gives null.
     */
    private MediaObject findMediaByRefId(String refId, List<FragmentLayer> layers) {
        int index = -1;
        int mediaSize = mediaObjects.size();
        int loopCount = Math.min(refIds.size(), mediaSize);
        for (int a = 0; a < loopCount; a++) {
            String refIdA = refIds.get(a);
            if (refId.equals(refIdA)) {
                index = a;
                break;
            }
        }
        MediaObject result = null;
        if (index != -1 && mediaSize > index) {
            result = mediaObjects.get(index);
        }
        return result;
    }

    /**
     * For the layer with this refId, takes its name up to the first "." (so "title.ttf" becomes
     * "title") and returns the first non-empty theme non-edit path that contains it. Returns null
     * when nothing matches.
     */
    private String findThemeFile(String refId, List<FragmentLayer> layers) {
        for (FragmentLayer layer : layers) {
            if (layer.getRefId().equals(refId)) {
                if (aeFragment != null && aeFragment.getAeNoneEditPaths() != null) {
                    String name = layer.getName().substring(0, layer.getName().indexOf("."));
                    for (String font : aeFragment.getAeNoneEditPaths()) {
                        if (!TextUtils.isEmpty(font) && font.contains(name)) {
                            return font;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Marks each non-null sequence that starts at 0 as first in the timeline. Several sequences
     * can be marked. buildSequence reads this flag when it computes fadeEnd.
     */
    public void markFirstSequences(List<AETimeLineInfo> sequences) {
        for (AETimeLineInfo sequence : sequences) {
            if (sequence != null) {
                sequence.setFirstInTimeline(sequence.getStartTime() == 0);
            }
        }
    }

    /**
     * Delegates to each non-null sequence's reset.
     */
    public void resetSequences(List<AETimeLineInfo> sequences) {
        for (AETimeLineInfo sequence : sequences) {
            if (sequence != null) {
                sequence.reset();
            }
        }
    }

    /**
     * Besides releasing the sequences, this clears mediaImages and turns adjustTimeline off, so
     * setZishuo must be called again before the next build.
     */
    public void releaseItems(List<AETimeLineInfo> sequences) {
        for (AETimeLineInfo sequence : sequences) {
            if (sequence != null) {
                sequence.release();
            }
        }
        mediaImages.clear();
        adjustTimeline = false;
    }

    /**
     * Receives the loaded fragment data, or null when the load failed.
     */
    public interface LoadCallback {
        void onLoaded(FragmentData data);
    }

}
