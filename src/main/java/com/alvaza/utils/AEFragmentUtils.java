/*
 * Parses an animation JSON stream into an AEFragmentInfo that lists image layers with their in and
 * out progress ranges. It can run on the calling thread, or on a ThreadPoolUtils task that reports
 * to an AEFragmentListener. Every public entry point ends in buildFragmentInfo, which parses the
 * composition, optionally retimes it for custom text, and then gathers image layers with
 * collectImageLayers. Retiming pairs each custom text with a focus timeline from
 * getTextFocusTimeLines and moves later keyframes by the extra frames that text needs.
 * shiftLayerKeyframes and copyLayerKeyframes edit the parsed keyframe objects in place. They share
 * the static shiftedLayers list, which buildFragmentInfo creates if needed and clears before each
 * shift pass.
 */
package com.alvaza.utils;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import com.anim.core.Layer;

import com.anim.core.ScaleXY;
import com.anim.core.AnimatableValue;
import com.render.model.ImageAsset;
import com.anim.core.AnimationComposition;
import com.anim.core.AnimationCompositionFactory;
import com.anim.core.AnimatablePathValue;
import com.anim.core.Keyframe;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AECustomTextInfo;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AETextFocusTimeLine;
import com.alvaza.models.internal.FragmentData;
import com.alvaza.models.internal.FragmentLayer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class AEFragmentUtils {
    // Layers already shifted in the current pass, matched by name
    private static List<Layer> shiftedLayers;


    /**
     * Receives the result of the stream-based asynchronous load. onLoadFailed gets code -9 and
     * "Invalid AE fragment." both when parsing throws and when it yields no composition.
     */
    public interface AEFragmentListener {
        void onLoadComplete(AEFragmentInfo info);

        void onLoadFailed(int code, String error);
    }

    /**
     * Sends a path beginning with "asset" to the app's AssetManager and anything else to the
     * file-path overload. Both end in the stream overload, so parsing and listener delivery happen
     * in the background task. A context is needed only in the asset branch, where its absence
     * throws IllegalArgumentException rather than InvalidArgumentException.
     */
    public static void load(Context context, String path, final AEFragmentListener listener) throws
            InvalidArgumentException {
        if (path.startsWith("asset")) {
            if (context == null) {
                throw new IllegalArgumentException("Asset resource need context.");
            }

            String assetname = path.replaceFirst("asset:///", "");
            assetname = assetname.replaceFirst("asset://", "");
            try {
                // Failing to open the asset, for example when the name does not exist, surfaces as
                // InvalidArgumentException wrapping the IOException.
                InputStream inputStream = context.getAssets().open(assetname);
                load(inputStream, listener);

            } catch (IOException e) {
                throw new InvalidArgumentException("AE fragment asset resource invalid.", e);
            }
        } else {
            // Any path not starting with "asset", including absolute file paths, is opened as a
            // file.
            AEFragmentUtils.load(path, listener);
        }
    }

    /**
     * Same as the three-argument overload with no custom text and a minimum duration of 0, so no
     * keyframes are shifted and setMinDurationFrames is not called.
     */
    public static AEFragmentInfo loadSync(String path) throws InvalidArgumentException {
        return loadSync(path, null, 0);
    }


    /**
     * Opens the file, parses it on the calling thread and closes the stream in the finally block
     * whenever it was opened. A close failure is only printed and does not replace the result or
     * the exception. customTextInfoList and minDurationSec pass through to buildFragmentInfo
     * unchanged.
     */
    public static AEFragmentInfo loadSync(String path, List<AECustomTextInfo> customTextInfoList, float minDurationSec) throws InvalidArgumentException {
        InputStream stream = null;
        try {
            stream = new FileInputStream(path);
            return loadSync(stream, customTextInfoList, minDurationSec);
        } catch (IOException e) {
            throw new InvalidArgumentException(e.getMessage());
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * FileInputStream throws FileNotFoundException for a missing or unreadable path. That error is
     * thrown here to the caller and never reaches the listener.
     */
    public static void load(String path, final AEFragmentListener listener) throws InvalidArgumentException {
        try {
            load(new FileInputStream(path), listener);
        } catch (IOException e) {
            throw new InvalidArgumentException("AE fragment resource invalid.", e);
        }
    }

    /**
     * Loads an AE fragment asynchronously.
     *
     * @param stream   AE fragment stream.
     * @param listener {@link AEFragmentListener}
     * @throws InvalidArgumentException if the stream is null or loading cannot be started
     */
    public static void load(final InputStream stream, final AEFragmentListener listener) throws InvalidArgumentException {
        // A null stream is rejected on the caller's thread, before ThreadPoolUtils.executeEx is
        // called.
        if (stream == null) {
            throw new InvalidArgumentException("null stream");
        }
        try {
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                // These fields carry the outcome from onBackground to onEnd. info stays null on
                // failure, which is how onEnd chooses the failure branch.
                private String errorMessage;
                private int errorCode;
                AEFragmentInfo info;

                @Override
                public void onBackground() {
                    try {
                        // Asynchronous loads never retime for custom text: the list is null and
                        // the minimum duration is 0.
                        info = buildFragmentInfo(stream, null, 0);
                        if (info == null) {
                            errorCode = -9;
                            errorMessage = "Invalid AE fragment.";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        errorCode = -9;
                        errorMessage = "Invalid AE fragment.";
                    }

                }

                @Override
                public void onEnd() {
                    // A null listener is allowed; the parsed result is then dropped.
                    if (listener != null) {
                        if (info != null) {
                            listener.onLoadComplete(info);
                        } else {
                            listener.onLoadFailed(errorCode, errorMessage);
                        }
                    }
                }
            });
        } catch (Exception e) {
            // Only exceptions from handing the task to ThreadPoolUtils reach this catch. Parse
            // errors are caught inside onBackground and reported through the listener.
            throw new InvalidArgumentException("Invalid AE frament", e);
        }
    }

    /**
     * Loads an AE fragment synchronously.
     *
     * @param stream AE fragment stream.
     * @return {@link AEFragmentInfo}
     * @throws InvalidArgumentException if the stream is null or the fragment is invalid
     */
    public static AEFragmentInfo loadSync(InputStream stream) throws InvalidArgumentException {
        return loadSync(stream, null, 0);
    }


    /**
     * Parses on the calling thread. Both a null result and any exception from buildFragmentInfo
     * end as InvalidArgumentException carrying "Invalid AE fragment.". The original cause is only
     * printed, not attached.
     */
    public static AEFragmentInfo loadSync(InputStream stream, List<AECustomTextInfo> customTextList,
                                          float minDurationSec) throws InvalidArgumentException {
        if (stream == null) {
            throw new InvalidArgumentException("null stream");
        }
        try {
            AEFragmentInfo info = buildFragmentInfo(stream, customTextList, minDurationSec);
            if (info == null) {
                throw new InvalidArgumentException("Invalid AE fragment.");
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
            throw new InvalidArgumentException("Invalid AE fragment.");
        }

    }

    /**
     * Returns null only when the parser yields no composition. Otherwise the steps run in a fixed
     * order: focus timelines are read from the unshifted layers, keyframes are retimed, the
     * minimum duration is set, and finally image layers are gathered. This method does not close
     * the stream.
     */
    private static AEFragmentInfo buildFragmentInfo(InputStream stream, List<AECustomTextInfo> customTextList,
                                                    float minDurationSec) {
        FragmentData info = null;
        AnimationComposition content = AnimationCompositionFactory.fromJsonInputStreamSync(stream, null).getValue();
        if (content != null) {
            info = new FragmentData(content);
            ArrayList<FragmentLayer> imageLayerList = new ArrayList<>();
            float extraDur = 0;

            if (customTextList != null && customTextList.size() > 0) {
                List<AETextFocusTimeLine> timeLines = getTextFocusTimeLines(content);
                // Custom texts or timelines beyond the shorter list are ignored. With no
                // replaceable text layers there are no timelines, and nothing is shifted.
                int count = customTextList.size() < timeLines.size() ? customTextList.size() : timeLines.size();

                for (int i = 0; i < count; i++) {

                    if (shiftedLayers == null) {
                        shiftedLayers = new ArrayList<>();
                    }
                    // Cleared for each entry so that each pass starts with no layer marked as
                    // shifted. shiftLayerKeyframes iterates this list without a null check, which
                    // is why it is created first.
                    shiftedLayers.clear();

                    AECustomTextInfo aeCustomTextInfo = customTextList.get(i);
                    AETextFocusTimeLine timeLine = timeLines.get(i);

                    float hFrameRate = content.getFrameRate();
                    // Frames to insert after this focus point so that its end moves to one frame
                    // past the custom end time in frames. The end time is in seconds, since it is
                    // multiplied by the frame rate. Example: at 30 fps, an end time of 4 s and a
                    // timeline endFrame of 90 give 30*4 - 90 + 1 = 31, moving the end to 121. An
                    // end time earlier than the timeline gives a negative value and pulls later
                    // keyframes back.
                    float frameNum = hFrameRate * aeCustomTextInfo.getEndTime() - timeLine.getEndFrame() + 1f;
                    float cursorStartFrame = timeLine.getStartFrame();
                    // Every top-level layer is shifted from the timeline's start frame. Precomp
                    // children are reached through recursion in shiftLayerKeyframes.
                    for (Layer layer : content.getLayers()) {
                        shiftLayerKeyframes(layer, cursorStartFrame, frameNum);
                    }

                    // Later timelines move by the same amount, so the next entry computes its
                    // shift against the updated frames. A timeline starting exactly at
                    // cursorStartFrame stays put.
                    for (AETextFocusTimeLine line : timeLines) {
                        if (line.getStartFrame() > cursorStartFrame) {
                            line.setStartFrame(line.getStartFrame() + frameNum);
                        }
                        if (line.getEndFrame() > cursorStartFrame) {
                            line.setEndFrame(line.getEndFrame() + frameNum);
                        }

                    }

                    // Keeps the largest custom end time in seconds, so the minimum duration set
                    // below covers every custom text.
                    minDurationSec = Math.max(minDurationSec, aeCustomTextInfo.getEndTime());

                }
            }


            if (content.getStartFrame() > 0) {
                // The start frame as a fraction of the composition length. With startFrame 15 and
                // 150 duration frames this is 0.1. It is passed negated, so an image layer at
                // progress 0.3 maps to 0.2.
                extraDur = content.getStartFrame() / content.getDurationFrames();
            }

            float hFrameRate = content.getFrameRate();
            float minDurationFrames = minDurationSec * hFrameRate;
            // A zero or negative value skips setMinDurationFrames. That happens when no minimum is
            // requested and no custom text was applied.
            if (minDurationFrames > 0) {
                content.setMinDurationFrames(minDurationFrames);
            }

            for (Layer layer : content.getLayers()) {

                // A maxOutPoint of 0 means no cap on out points. All results, including those from
                // nested precomps, go into one shared list, so equal ref ids merge across the
                // whole layer tree.
                collectImageLayers(layer, -extraDur, 0, content.getImages(), imageLayerList);
            }

            info.setLayers(imageLayerList, content.getVersion());
        }
        return info;
    }

    /**
     * Walks IMAGE layers and recurses into PRE_COMP layers. Other layer types add nothing. Image
     * layers that share a ref id are merged into one FragmentLayer with several timelines.
     */
    private static void collectImageLayers(Layer layer, float parentStartTime, float maxOutPoint, Map<String, ImageAsset> imageAssets,
                                           List<FragmentLayer> result) {
        if (layer.getLayerType() == Layer.LayerType.IMAGE) {
            // Every image layer gets the whole composition's getDuration() divided by 1000, not a
            // duration of its own.
            float durationSec = layer.getComposition().getDuration() / 1000f;

            float inPoint = layer.getInProgress();
            float outPoint = layer.getOutProgress();
            // A positive maxOutPoint, inherited from an enclosing precomp, caps the out point
            // before the offset is added.
            if (maxOutPoint > 0) {
                outPoint = Math.min(maxOutPoint, outPoint);
            }
            // Adds the summed precomp start offsets. In-points are clamped to 0..1, while
            // out-points are only capped at 1. Example: parentStartTime 0.25 with in 0.1 and out
            // 0.9 gives 0.35 and 1.
            inPoint = Math.max(0, Math.min(1, inPoint + parentStartTime));
            outPoint = Math.min(1, outPoint + parentStartTime);
            for (FragmentLayer imageLayer : result) {
                // Linear search over the results; the ref id, not the name, decides whether this
                // image joins an existing entry.
                if (imageLayer.getRefId().equals(layer.getRefId())) {

                    // 移除时间相同的图片
                    for (AEFragmentInfo.TimeLine line : imageLayer.getTimeLine()) {
                        FragmentLayer.KeyFrame timeLine = (FragmentLayer.KeyFrame) line;
                        // Uses exact float equality, so only identical in and out progress counts
                        // as a duplicate. The same image placed twice over the same span yields
                        // one timeline.
                        if (timeLine.getStartProgress() == inPoint
                                && timeLine.getEndProgress() == outPoint) {
                            return;
                        }
                    }

                    imageLayer.addTimeLine(new FragmentLayer.KeyFrame(
                            inPoint, outPoint, durationSec));

                    return;
                }
            }
            // First time this ref id is seen: the entry takes this layer's name. Its size
            // rectangle comes from the image asset only when the asset map has the ref id;
            // otherwise no aspect ratio is set.
            FragmentLayer imageLayer = new FragmentLayer(layer.getName(), layer.getRefId(), durationSec);
            FragmentLayer.KeyFrame timeLine = new FragmentLayer.KeyFrame(inPoint, outPoint, durationSec);
            imageLayer.addTimeLine(timeLine);
            ImageAsset imageAsset = imageAssets.get(layer.getRefId());
            if (imageAsset != null) {
                imageLayer.setAspectRatio(new RectF(0, 0, imageAsset.getWidth(), imageAsset.getHeight()));
            }

            result.add(imageLayer);
        } else if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            // Children of a precomp are offset by the precomp's own start progress on top of its
            // parent's, so nested starts add up.
            float subStartTime = parentStartTime + layer.getStartProgress();
            float subOutPoint = maxOutPoint;
            // A cap only ever narrows. When the incoming cap is 0 it stays 0, so a precomp never
            // starts a cap of its own.
            if (subOutPoint > 0) {
                subOutPoint = Math.min(layer.getOutProgress(), subOutPoint);
            }
            // A precomp whose ref id has no layer list adds nothing.
            List<Layer> layers = layer.getComposition().getPrecomps(layer.getRefId());
            if (layers != null) {
                for (Layer sublayer : layers) {
                    collectImageLayers(sublayer, subStartTime, subOutPoint, imageAssets, result);
                }
            }
        }
    }

    /**
     * Builds one timeline per distinct replaceable text layer, in order of the startFrame of its startValue ==
     * 1.0f keyframe.
     */
    private static List<AETextFocusTimeLine> getTextFocusTimeLines(AnimationComposition content) {

        List<AETextFocusTimeLine> lines = new ArrayList<>();
        List<Layer> layers = new ArrayList<>();
        for (Layer layer : content.getLayers()) {
            // Replaceable text layers are gathered depth-first in layer order, including those
            // inside precomps.
            layers.addAll(findReplaceableTextLayers(layer));
        }

        // Removes later layers that share a name with an earlier one, keeping the first. j walks
        // down from the end, so a removal never shifts an index still to be checked.
        for (int i = 0; i < layers.size() - 1; i++) {
            for (int j = layers.size() - 1; j > i; j--) {
                if (layers.get(j).getName().equals(layers.get(i).getName())) {
                    layers.remove(j);
                }
            }
        }


        Collections.sort(layers, new Comparator<Layer>() {
            @Override
            public int compare(Layer o1, Layer o2) {
                float firstInFrame = 0;
                float secondInFrame = 0;
                // When several keyframes have startValue 1.0f, the last one wins. A layer with
                // none sorts as frame 0.
                for (Keyframe<Float> inOut1 : o1.getInOutKeyframes()) {
                    if (inOut1.startValue == 1.0f) {
                        firstInFrame = inOut1.startFrame;
                    }
                }
                for (Keyframe<Float> inOut2 : o2.getInOutKeyframes()) {
                    if (inOut2.startValue == 1.0f) {
                        secondInFrame = inOut2.startFrame;
                    }
                }
                // The difference is truncated to int, so starts less than one frame apart, such as
                // 10.2 and 10.7, compare as equal. Because Collections.sort is stable, such layers
                // keep their earlier order.
                return (int) (firstInFrame - secondInFrame);
            }
        });

        for (int i = 0; i < layers.size(); i++) {
            Layer layer = layers.get(i);
            // Timelines after the first start at the first transform keyframe end that follows
            // their 1.0f keyframe. Example: layer A with a 1.0f keyframe 0–40 and layer B with
            // 50–100 give A = (0, 50). B starts at its smallest transform endFrame after 50, say
            // 60, and ends at 100.
            float startTime = getEarliestKeyframeTime(layer);
            float endTime = 0;
            // Each timeline ends where the next layer's startValue == 1.0f keyframe begins. The last one
            // uses its own endFrame. A layer with no such keyframe gets 0.
            if (i == layers.size() - 1) {
                for (Keyframe<Float> inOut : layer.getInOutKeyframes()) {
                    if (inOut.startValue == 1.0f) {
                        endTime = inOut.endFrame;
                    }
                }
            } else {
                for (Keyframe<Float> inOut : layers.get(i + 1).getInOutKeyframes()) {
                    if (inOut.startValue == 1.0f) {
                        endTime = inOut.startFrame;
                    }
                }
            }

            for (Keyframe<Float> inOut : layer.getInOutKeyframes()) {
                // The first timeline starts at its own startValue == 1.0f keyframe rather than at the
                // earliest later keyframe.
                if (i == 0 && inOut.startValue == 1.0f) {
                    startTime = inOut.startFrame;
                }
            }
            AETextFocusTimeLine timeLine = new AETextFocusTimeLine(startTime, endTime);
            lines.add(timeLine);
        }

        return lines;
    }

    /**
     * Matches only IMAGE layers whose name contains "replaceabletext" in any letter case. It
     * recurses into every precomp, so one name can be returned several times; the caller removes
     * the duplicates.
     */
    private static List<Layer> findReplaceableTextLayers(Layer layer) {
        List<Layer> result = new ArrayList<>();
        if (layer.getLayerType() == Layer.LayerType.IMAGE) {
            String name = layer.getName();
            if (name.toLowerCase().contains("ReplaceableText".toLowerCase())) {
                result.add(layer);
            }
        }
        if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            List<Layer> layers = layer.getComposition().getPrecomps(layer.getRefId());
            if (layers != null) {
                for (Layer sublayer : layers) {
                    result.addAll(findReplaceableTextLayers(sublayer));
                }
            }
        }


        return result;
    }

    /**
     * Smallest endFrame among anchor, opacity, scale, rotation and position keyframes that lies strictly
     * after the startValue == 1.0f keyframe's startFrame.
     */
    private static float getEarliestKeyframeTime(Layer layer) {
        List<Float> list = new ArrayList<>();

        float startTime = 0;


        // The reference point is the startFrame of the last keyframe with startValue 1.0f, or 0
        // when there is none.
        for (Keyframe<Float> inOut : layer.getInOutKeyframes()) {
            if (inOut.startValue == 1.0f) {
                startTime = inOut.startFrame;
            }
        }


        // For each transform property, a keyframe counts only if its endFrame lies strictly after
        // the reference. A keyframe ending exactly at the reference is ignored.
        List<Keyframe<PointF>> anchor = layer.getTransform().getAnchorPoint().getKeyframes();
        if (anchor != null && anchor.size() > 0) {
            for (Keyframe<PointF> keyframe : anchor) {
                if (keyframe.endFrame > startTime) {
                    list.add(keyframe.endFrame);
                }
            }
        }

        List<Keyframe<Integer>> opacity = layer.getTransform().getOpacity().getKeyframes();
        if (opacity != null && opacity.size() > 0) {
            for (Keyframe<Integer> keyframe : opacity) {
                if (keyframe.endFrame > startTime) {
                    list.add(keyframe.endFrame);
                }
            }
        }

        List<Keyframe<ScaleXY>> scaleKeyframes = layer.getTransform().getScale().getKeyframes();
        if (scaleKeyframes != null && scaleKeyframes.size() > 0) {
            for (Keyframe<ScaleXY> keyframe : scaleKeyframes) {
                if (keyframe.endFrame > startTime) {
                    list.add(keyframe.endFrame);
                }
            }
        }

        if (layer.getTransform() != null && layer.getTransform().getRotation() != null) {
            List<Keyframe<Float>> keyframesByRotation = layer.getTransform().getRotation().getKeyframes();
            if (keyframesByRotation != null && keyframesByRotation.size() > 0) {
                for (Keyframe<Float> keyframe : keyframesByRotation) {
                    if (keyframe.endFrame > startTime) {
                        list.add(keyframe.endFrame);
                    }
                }
            }
        }

        AnimatableValue<PointF, PointF> position = layer.getTransform().getPosition();
        // Position keyframes are read only when the position is an AnimatablePathValue; other
        // position types add nothing.
        if (position instanceof AnimatablePathValue) {
            List<Keyframe<PointF>> keyframes = ((AnimatablePathValue) position).getKeyframes();
            for (Keyframe<PointF> keyframe : keyframes) {
                if (keyframe.endFrame > startTime) {
                    list.add(keyframe.endFrame);
                }
            }
        }


        // With no qualifying keyframe the list is empty and Collections.min throws
        // NoSuchElementException. loadSync turns that into InvalidArgumentException, and load
        // reports it as code -9.
        return Collections.min(list);
    }


    /**
     * Moves each keyframe boundary that lies strictly after fromTime by deltaTime. This covers the
     * in/out, anchor, opacity, scale, rotation and path-position keyframes, then recurses into
     * precomp children. A boundary equal to fromTime stays: with fromTime 30 and delta 31, a
     * keyframe 30–60 becomes 30–91, so the segment starting at the focus is stretched and later
     * ones are moved.
     */
    private static void shiftLayerKeyframes(
            Layer layer, float fromTime, float deltaTime) {

        // A layer whose name was already shifted in this pass is not shifted again. Instead it
        // takes the first such layer's frames index by index, so same-named layers end up with the
        // same timing.
        for (Layer shifted : shiftedLayers) {
            if (shifted.getName().equals(layer.getName())) {
                copyLayerKeyframes(layer, shifted);
                return;
            }
        }
        // Registered before recursing, so any later layer with this name in the same pass copies
        // from this one.
        shiftedLayers.add(layer);
        for (Keyframe<Float> inOut : layer.getInOutKeyframes()) {
            inOut.startFrame = inOut.startFrame > fromTime ? inOut.startFrame + deltaTime : inOut.startFrame;
            inOut.endFrame = inOut.endFrame > fromTime ? inOut.endFrame + deltaTime : inOut.endFrame;
        }

        for (Keyframe<PointF> anchor : layer.getTransform().getAnchorPoint().getKeyframes()) {
            anchor.startFrame = anchor.startFrame > fromTime ? anchor.startFrame + deltaTime : anchor.startFrame;
            anchor.endFrame = anchor.endFrame > fromTime ? anchor.endFrame + deltaTime : anchor.endFrame;
        }

        for (Keyframe<Integer> opacity : layer.getTransform().getOpacity().getKeyframes()) {
            opacity.startFrame = opacity.startFrame > fromTime ? opacity.startFrame + deltaTime : opacity.startFrame;
            opacity.endFrame = opacity.endFrame > fromTime ? opacity.endFrame + deltaTime : opacity.endFrame;
        }

        if (layer.getTransform().getScale() != null && layer.getTransform().getScale().getKeyframes() != null) {
            for (Keyframe<ScaleXY> scale : layer.getTransform().getScale().getKeyframes()) {
                scale.startFrame = scale.startFrame > fromTime ? scale.startFrame + deltaTime : scale.startFrame;
                scale.endFrame = scale.endFrame > fromTime ? scale.endFrame + deltaTime : scale.endFrame;
            }
        }


        if (layer.getTransform().getRotation() != null && layer.getTransform().getRotation().getKeyframes() != null) {
            for (Keyframe<Float> rotationKeyframes : layer.getTransform().getRotation().getKeyframes()) {
                rotationKeyframes.startFrame = rotationKeyframes.startFrame > fromTime ? rotationKeyframes.startFrame + deltaTime : rotationKeyframes.startFrame;
                rotationKeyframes.endFrame = rotationKeyframes.endFrame > fromTime ? rotationKeyframes.endFrame + deltaTime : rotationKeyframes.endFrame;
            }
        }

        AnimatableValue<PointF, PointF> position = layer.getTransform().getPosition();
        if (position instanceof AnimatablePathValue) {
            List<Keyframe<PointF>> keyframes = ((AnimatablePathValue) position).getKeyframes();
            for (Keyframe<PointF> keyframe : keyframes) {
                keyframe.startFrame = keyframe.startFrame > fromTime ? keyframe.startFrame + deltaTime : keyframe.startFrame;
                keyframe.endFrame = keyframe.endFrame > fromTime ? keyframe.endFrame + deltaTime : keyframe.endFrame;
            }
        }

        if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
            List<Layer> layers = layer.getComposition().getPrecomps(layer.getRefId());
            if (layers != null) {
                for (Layer sublayer : layers) {
                    shiftLayerKeyframes(sublayer, fromTime, deltaTime);
                }
            }
        }
    }

    /**
     * Copies only startFrame and endFrame, pairing keyframes by index and stopping at the shorter
     * list. Extra keyframes on either side keep their frames, and keyframe values are untouched.
     * Precomp children are also paired by index and copied recursively.
     */
    private static void copyLayerKeyframes(Layer layerTo, Layer layerFrom) {
        int len = Math.min(layerTo.getInOutKeyframes().size(), layerFrom.getInOutKeyframes().size());
        for (int i = 0; i < len; i++) {
            layerTo.getInOutKeyframes().get(i).startFrame = layerFrom.getInOutKeyframes().get(i).startFrame;
            layerTo.getInOutKeyframes().get(i).endFrame = layerFrom.getInOutKeyframes().get(i).endFrame;
        }
        List<Keyframe<PointF>> anchor0List = layerTo.getTransform().getAnchorPoint().getKeyframes();
        List<Keyframe<PointF>> anchor1List = layerFrom.getTransform().getAnchorPoint().getKeyframes();
        len = Math.min(anchor0List.size(), anchor1List.size());
        for (int i = 0; i < len; i++) {
            anchor0List.get(i).startFrame = anchor1List.get(i).startFrame;
            anchor0List.get(i).endFrame = anchor1List.get(i).endFrame;
        }

        List<Keyframe<Integer>> opacity0List = layerTo.getTransform().getOpacity().getKeyframes();
        List<Keyframe<Integer>> opacity1List = layerFrom.getTransform().getOpacity().getKeyframes();
        len = Math.min(opacity0List.size(), opacity1List.size());
        for (int i = 0; i < len; i++) {
            opacity0List.get(i).startFrame = opacity1List.get(i).startFrame;
            opacity0List.get(i).endFrame = opacity1List.get(i).endFrame;
        }

        List<Keyframe<ScaleXY>> scale0List = layerTo.getTransform().getScale().getKeyframes();
        List<Keyframe<ScaleXY>> scale1List = layerFrom.getTransform().getScale().getKeyframes();
        len = Math.min(scale0List.size(), scale1List.size());
        for (int i = 0; i < len; i++) {
            scale0List.get(i).startFrame = scale1List.get(i).startFrame;
            scale0List.get(i).endFrame = scale1List.get(i).endFrame;
        }

        // Rotation frames are copied only when both layers have rotation. Position frames are
        // copied only when both positions are path values.
        if (layerTo.getTransform().getRotation() != null && layerFrom.getTransform().getRotation() != null) {
            List<Keyframe<Float>> rotation0List = layerTo.getTransform().getRotation().getKeyframes();
            List<Keyframe<Float>> rotation1List = layerFrom.getTransform().getRotation().getKeyframes();
            len = Math.min(rotation0List.size(), rotation1List.size());
            for (int i = 0; i < len; i++) {
                rotation0List.get(i).startFrame = rotation1List.get(i).startFrame;
                rotation0List.get(i).endFrame = rotation1List.get(i).endFrame;
            }
        }

        AnimatableValue<PointF, PointF> keyframeContainer0 = layerTo.getTransform().getPosition();
        AnimatableValue<PointF, PointF> keyframeContainer1 = layerFrom.getTransform().getPosition();
        if (keyframeContainer0 instanceof AnimatablePathValue && keyframeContainer1 instanceof AnimatablePathValue) {
            List<Keyframe<PointF>> keyframes0 = ((AnimatablePathValue) keyframeContainer0).getKeyframes();
            List<Keyframe<PointF>> keyframes1 = ((AnimatablePathValue) keyframeContainer1).getKeyframes();
            len = Math.min(keyframes0.size(), keyframes1.size());
            for (int i = 0; i < len; i++) {
                keyframes0.get(i).startFrame = keyframes1.get(i).startFrame;
                keyframes0.get(i).endFrame = keyframes1.get(i).endFrame;
            }
        }

        if (layerTo.getLayerType() == Layer.LayerType.PRE_COMP) {
            List<Layer> layers0 = layerTo.getComposition().getPrecomps(layerTo.getRefId());
            List<Layer> layers1 = layerFrom.getComposition().getPrecomps(layerFrom.getRefId());
            if (layers0 != null && layers1 != null) {
                len = Math.min(layers0.size(), layers1.size());
                for (int i = 0; i < len; i++) {
                    copyLayerKeyframes(layers0.get(i), layers1.get(i));
                }
            }
        }

    }
}
