package com.alvaza.utils;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.RectF;

import catch_.new_;

import com.tradplus.ads.ar0;
import com.tradplus.ads.cg0;
import com.tradplus.ads.g50;
import com.tradplus.ads.k50;
import com.tradplus.ads.m50;
import com.tradplus.ads.wf0;
import com.tradplus.ads.zq0;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AECustomTextInfo;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.AETextFocusTimeLine;
import com.alvaza.models.internal.ImageLayer;
import com.alvaza.models.internal.InternalAEFragmentInfo;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Loads AE fragment files into AEFragmentInfo. When custom texts are given, it moves the keyframes
 * of the parsed content so each replaceable text ends at its requested time.
 */
public class AEFragmentUtils {
    // Layers already shifted in the current pass, matched by name
    private static List<new_> precompLayers;


    public interface AEFragmentListener {
        void onLoadComplete(AEFragmentInfo info);

        void onLoadFailed(int code, String error);
    }

    /**
     * Paths that start with "asset" are read from the app's assets, so a Context is required. Any
     * other path is opened as a file.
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
                InputStream inputStream = context.getAssets().open(assetname);
                load(inputStream, listener);

            } catch (IOException e) {
                throw new InvalidArgumentException("AE fragment asset resource invalid.", e);
            }
        } else {
            AEFragmentUtils.load(path, listener);
        }
    }

    public static AEFragmentInfo loadSync(String path) throws InvalidArgumentException {
        return loadSync(path, null, 0);
    }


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
     * Failures to open the file are thrown here. Failures while parsing are reported later through
     * the listener.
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
        if (stream == null) {
            throw new InvalidArgumentException("null stream");
        }
        try {
            ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
                private String errorMessage;
                private int errorCode;
                AEFragmentInfo info;

                @Override
                public void onBackground() {
                    try {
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
     * customTextList may be null or empty, and then no keyframes are moved. minDurationSec of zero
     * or less leaves the length of the content unchanged.
     */
    public static AEFragmentInfo loadSync(InputStream stream, List<AECustomTextInfo> customTextList,
                                          float minDurationSec) throws InvalidArgumentException {
        if (stream == null) {
            throw new InvalidArgumentException("null stream");
        }
        // Every failure is rethrown as the same "Invalid AE fragment." message, including the null
        // result below and an empty keyframe list in getEarliestKeyframeTime.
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
     * Returns null when the stream parses to no content. The custom text pass mutates keyframes in
     * the parsed content before image layers are collected, so image times reflect the shifted
     * timeline.
     */
    private static AEFragmentInfo buildFragmentInfo(InputStream stream, List<AECustomTextInfo> customTextList,
                                                    float minDurationSec) {
        InternalAEFragmentInfo info = null;
        k50 content = (k50) m50.c(stream, null).b();
        if (content != null) {
            info = new InternalAEFragmentInfo(content);
            ArrayList<ImageLayer> imageLayerList = new ArrayList<>();
            float extraDur = 0;

            if (customTextList != null && customTextList.size() > 0) {
                List<AETextFocusTimeLine> timeLines = getTextFocusTimeLines(content);
                // Extra custom texts or extra text timelines beyond the shorter list are ignored.
                int count = customTextList.size() < timeLines.size() ? customTextList.size() : timeLines.size();

                for (int i = 0; i < count; i++) {

                    if (precompLayers == null) {
                        precompLayers = new ArrayList<>();
                    }
                    // Cleared for each custom text entry, so name matching in shiftLayerKeyframes
                    // only reuses layers shifted for this same entry.
                    precompLayers.clear();

                    AECustomTextInfo aeCustomTextInfo = customTextList.get(i);
                    AETextFocusTimeLine timeLine = timeLines.get(i);

                    float hFrameRate = content.p();
                    // Frames to insert so this text's timeline ends at the requested time. For
                    // example, hFrameRate 30, end time 4 s and end frame 90 give 30*4 - 90 + 1 =
                    // 31 frames. A negative value pulls later keyframes earlier.
                    float frameNum = hFrameRate * aeCustomTextInfo.getEndTime() - timeLine.getEndFrame() + 1f;
                    float cousorStartFrame = timeLine.getStartFrame();
                    for (new_ layer : content.r()) {
                        shiftLayerKeyframes(layer, cousorStartFrame, frameNum);
                    }

                    // Later timelines move by the same amount, so the next entry computes its
                    // shift against the updated frames. A timeline starting exactly at
                    // cousorStartFrame stays put.
                    for (AETextFocusTimeLine timeLine1 : timeLines) {
                        if (timeLine1.getStartFrame() > cousorStartFrame) {
                            timeLine1.setStartFrame(timeLine1.getStartFrame() + frameNum);
                        }
                        if (timeLine1.getEndFrame() > cousorStartFrame) {
                            timeLine1.setEndFrame(timeLine1.getEndFrame() + frameNum);
                        }

                    }

                    // The final duration must reach the latest requested end time.
                    minDurationSec = Math.max(minDurationSec, aeCustomTextInfo.getEndTime());

                }
            }


            if (content.u() > 0) {
                // Applied below as a negative start offset to every top-level image layer.
                extraDur = content.u() / content.m();
            }

            float hFrameRate = content.p();
            float minDurationFrames = minDurationSec * hFrameRate;
            // Only positive values are applied, so the default 0 leaves the content's own length.
            if (minDurationFrames > 0) {
                content.c(minDurationFrames);
            }

            for (new_ layer : content.r()) {

                // A maxOutPoint of 0 means no out-point cap.
                collectImageLayers(layer, -extraDur, 0, content.q(), imageLayerList);
            }

            info.setImageLayers(imageLayerList, content.t());
        }
        return info;
    }

    /**
     * Walks IMAGE layers and recurses into PRE_COMP layers. Other layer types add nothing. Image
     * layers that share a ref id are merged into one ImageLayer with several timelines.
     */
    private static void collectImageLayers(new_ layer, float parentStartTime, float maxOutPoint, Map<String, g50> imageAssets,
                                           List<ImageLayer> result) {
        if (layer.f() == new_.do_.IMAGE) {
            float microSecPerFrame = layer.a().l() / 1000f;

            float inPoint = layer.y();
            float outPoint = layer.x();
            if (maxOutPoint > 0) {
                outPoint = Math.min(maxOutPoint, outPoint);
            }
            // inPoint is clamped to [0, 1] after the offset. For example, 0.2 with offset -0.3
            // gives 0. outPoint is only capped at 1.
            inPoint = Math.max(0, Math.min(1, inPoint + parentStartTime));
            outPoint = Math.min(1, outPoint + parentStartTime);
            for (ImageLayer imageLayer : result) {
                if (imageLayer.getRefId().equals(layer.m())) {

                    // 移除时间相同的图片
                    for (AEFragmentInfo.TimeLine line : imageLayer.getTimeLine()) {
                        ImageLayer.ImageTimeLine timeLine = (ImageLayer.ImageTimeLine) line;
                        if (timeLine.getInPoint() == inPoint
                                && timeLine.getOutPoint() == outPoint) {
                            return;
                        }
                    }

                    imageLayer.addTimeLine(new ImageLayer.ImageTimeLine(
                            inPoint, outPoint, microSecPerFrame));

                    return;
                }
            }
            ImageLayer imageLayer = new ImageLayer(layer.i(), layer.m(), microSecPerFrame);
            ImageLayer.ImageTimeLine timeLine = new ImageLayer.ImageTimeLine(inPoint, outPoint, microSecPerFrame);
            imageLayer.addTimeLine(timeLine);
            g50 imageAsset = imageAssets.get(layer.m());
            // If no asset exists for the ref id, the layer keeps no bounds.
            if (imageAsset != null) {
                imageLayer.setBounds(new RectF(0, 0, imageAsset.e(), imageAsset.c()));
            }

            result.add(imageLayer);
        } else if (layer.f() == new_.do_.PRE_COMP) {
            // Start offsets add up through nested precomps.
            float subStartTime = parentStartTime + layer.r();
            float subOutPoint = maxOutPoint;
            if (subOutPoint > 0) {
                subOutPoint = Math.min(layer.x(), subOutPoint);
            }
            List<new_> layers = layer.a().i(layer.m());
            if (layers != null) {
                for (new_ sublayer : layers) {
                    collectImageLayers(sublayer, subStartTime, subOutPoint, imageAssets, result);
                }
            }
        }
    }

    /**
     * Builds one timeline per distinct replaceable text layer, in order of the e value of its b ==
     * 1.0f keyframe.
     */
    private static List<AETextFocusTimeLine> getTextFocusTimeLines(k50 content) {

        List<AETextFocusTimeLine> lines = new ArrayList<>();
        List<new_> layers = new ArrayList<>();
        for (new_ layer : content.r()) {
            layers.addAll(findReplaceableTextLayers(layer));
        }

        // Keeps the first layer of each name. The inner loop runs backwards so a removal does not
        // skip the next index.
        for (int i = 0; i < layers.size() - 1; i++) {
            for (int j = layers.size() - 1; j > i; j--) {
                if (layers.get(j).i().equals(layers.get(i).i())) {
                    layers.remove(j);
                }
            }
        }


        Collections.sort(layers, new Comparator<new_>() {
            @Override
            public int compare(new_ o1, new_ o2) {
                float endOneTime = 0;
                float endTwoTime = 0;
                for (zq0<Float> timeRemap1 : o1.e()) {
                    if (timeRemap1.b == 1.0f) {
                        endOneTime = timeRemap1.e;
                    }
                }
                for (zq0<Float> timeRemap2 : o2.e()) {
                    if (timeRemap2.b == 1.0f) {
                        endTwoTime = timeRemap2.e;
                    }
                }
                // The int cast makes differences below 1 compare equal. Collections.sort is
                // stable, so those layers keep their found order.
                return (int) (endOneTime - endTwoTime);
            }
        });

        for (int i = 0; i < layers.size(); i++) {
            new_ layer = layers.get(i);
            float startTime = getEarliestKeyframeTime(layer);
            float endTime = 0;
            // Each timeline ends where the next layer's b == 1.0f keyframe begins. The last one
            // uses its own f. A layer with no such keyframe gets 0.
            if (i == layers.size() - 1) {
                for (zq0<Float> timeRemap : layer.e()) {
                    if (timeRemap.b == 1.0f) {
                        endTime = timeRemap.f;
                    }
                }
            } else {
                for (zq0<Float> timeRemap : layers.get(i + 1).e()) {
                    if (timeRemap.b == 1.0f) {
                        endTime = timeRemap.e;
                    }
                }
            }

            for (zq0<Float> timeRemap : layer.e()) {
                // The first timeline starts at its own b == 1.0f keyframe rather than at the
                // earliest later keyframe.
                if (i == 0 && timeRemap.b == 1.0f) {
                    startTime = timeRemap.e;
                }
            }
            AETextFocusTimeLine timeLine = new AETextFocusTimeLine(startTime, endTime);
            lines.add(timeLine);
        }

        return lines;
    }

    /**
     * The name match ignores case. Only IMAGE layers qualify, found at any precomp depth.
     */
    private static List<new_> findReplaceableTextLayers(new_ layer) {
        List<new_> result = new ArrayList<>();
        if (layer.f() == new_.do_.IMAGE) {
            String name = layer.i();
            if (name.toLowerCase().contains("ReplaceableText".toLowerCase())) {
                result.add(layer);
            }
        }
        if (layer.f() == new_.do_.PRE_COMP) {
            List<new_> layers = layer.a().i(layer.m());
            if (layers != null) {
                for (new_ sublayer : layers) {
                    result.addAll(findReplaceableTextLayers(sublayer));
                }
            }
        }


        return result;
    }

    /**
     * Smallest f among anchor, opacity, scale, rotation and position keyframes that lies strictly
     * after the b == 1.0f keyframe's e.
     */
    private static float getEarliestKeyframeTime(new_ layer) {
        List<Float> list = new ArrayList<>();

        float startTime = 0;


        for (zq0<Float> timeRemap : layer.e()) {
            if (timeRemap.b == 1.0f) {
                startTime = timeRemap.e;
            }
        }


        List<zq0<PointF>> anchor = layer.w().c().b();
        if (anchor != null && anchor.size() > 0) {
            for (zq0<PointF> keyframe : anchor) {
                if (keyframe.f > startTime) {
                    list.add(keyframe.f);
                }
            }
        }

        List<zq0<Integer>> opacity = layer.w().e().b();
        if (opacity != null && opacity.size() > 0) {
            for (zq0<Integer> keyframe : opacity) {
                if (keyframe.f > startTime) {
                    list.add(keyframe.f);
                }
            }
        }

        List<zq0<ar0>> scaleKeyframes = layer.w().h().b();
        if (scaleKeyframes != null && scaleKeyframes.size() > 0) {
            for (zq0<ar0> keyframe : scaleKeyframes) {
                if (keyframe.f > startTime) {
                    list.add(keyframe.f);
                }
            }
        }

        if (layer.w() != null && layer.w().g() != null) {
            List<zq0<Float>> keyframesByRotation = layer.w().g().b();
            if (keyframesByRotation != null && keyframesByRotation.size() > 0) {
                for (zq0<Float> keyframe : keyframesByRotation) {
                    if (keyframe.f > startTime) {
                        list.add(keyframe.f);
                    }
                }
            }
        }

        cg0<PointF, PointF> position = layer.w().f();
        if (position instanceof wf0) {
            List<zq0<PointF>> keyframes = ((wf0) position).b();
            for (zq0<PointF> keyframe : keyframes) {
                if (keyframe.f > startTime) {
                    list.add(keyframe.f);
                }
            }
        }


        // Collections.min throws NoSuchElementException when no keyframe lies after startTime.
        return Collections.min(list);
    }


    /**
     * Only keyframe times strictly after fromTime move. With fromTime 60 and delta 31, a time of
     * 60 stays and 90 becomes 121.
     */
    private static void shiftLayerKeyframes(
            new_ layer, float fromTime, float deltaTime) {

        // A layer whose name was already shifted in this pass copies that layer's times instead of
        // being shifted a second time.
        for (new_ layer1 : precompLayers) {
            if (layer1.i().equals(layer.i())) {
                copyLayerKeyframes(layer, layer1);
                return;
            }
        }
        // Registered before recursing, so same-named layers inside its precomp copy from it.
        precompLayers.add(layer);
        for (zq0<Float> timeRemap : layer.e()) {
            timeRemap.e = timeRemap.e > fromTime ? timeRemap.e + deltaTime : timeRemap.e;
            timeRemap.f = timeRemap.f > fromTime ? timeRemap.f + deltaTime : timeRemap.f;
        }

        for (zq0<PointF> anchor : layer.w().c().b()) {
            anchor.e = anchor.e > fromTime ? anchor.e + deltaTime : anchor.e;
            anchor.f = anchor.f > fromTime ? anchor.f + deltaTime : anchor.f;
        }

        for (zq0<Integer> opacity : layer.w().e().b()) {
            opacity.e = opacity.e > fromTime ? opacity.e + deltaTime : opacity.e;
            opacity.f = opacity.f > fromTime ? opacity.f + deltaTime : opacity.f;
        }

        if (layer.w().h() != null && layer.w().h().b() != null) {
            for (zq0<ar0> scale : layer.w().h().b()) {
                scale.e = scale.e > fromTime ? scale.e + deltaTime : scale.e;
                scale.f = scale.f > fromTime ? scale.f + deltaTime : scale.f;
            }
        }


        if (layer.w().g() != null && layer.w().g().b() != null) {
            for (zq0<Float> rotationKeyframes : layer.w().g().b()) {
                rotationKeyframes.e = rotationKeyframes.e > fromTime ? rotationKeyframes.e + deltaTime : rotationKeyframes.e;
                rotationKeyframes.f = rotationKeyframes.f > fromTime ? rotationKeyframes.f + deltaTime : rotationKeyframes.f;
            }
        }

        cg0<PointF, PointF> position = layer.w().f();
        if (position instanceof wf0) {
            List<zq0<PointF>> keyframes = ((wf0) position).b();
            for (zq0<PointF> keyframe : keyframes) {
                keyframe.e = keyframe.e > fromTime ? keyframe.e + deltaTime : keyframe.e;
                keyframe.f = keyframe.f > fromTime ? keyframe.f + deltaTime : keyframe.f;
            }
        }

        if (layer.f() == new_.do_.PRE_COMP) {
            List<new_> layers = layer.a().i(layer.m());
            if (layers != null) {
                for (new_ sublayer : layers) {
                    shiftLayerKeyframes(sublayer, fromTime, deltaTime);
                }
            }
        }
    }

    /**
     * Pairs keyframes and sublayers by index up to the shorter list. Any extra entries in layerTo
     * are left unchanged.
     */
    private static void copyLayerKeyframes(new_ layerTo, new_ layerFrom) {
        int len = Math.min(layerTo.e().size(), layerFrom.e().size());
        for (int i = 0; i < len; i++) {
            layerTo.e().get(i).e = layerFrom.e().get(i).e;
        }
        List<zq0<PointF>> anchor0List = layerTo.w().c().b();
        List<zq0<PointF>> anchor1List = layerFrom.w().c().b();
        len = Math.min(anchor0List.size(), anchor1List.size());
        for (int i = 0; i < len; i++) {
            anchor0List.get(i).e = anchor1List.get(i).e;
            anchor0List.get(i).f = anchor1List.get(i).f;
        }

        List<zq0<Integer>> ococ0List = layerTo.w().e().b();
        List<zq0<Integer>> ococ1List = layerFrom.w().e().b();
        len = Math.min(ococ0List.size(), ococ1List.size());
        for (int i = 0; i < len; i++) {
            ococ0List.get(i).e = ococ1List.get(i).e;
            ococ0List.get(i).f = ococ1List.get(i).f;
        }

        List<zq0<ar0>> scale0List = layerTo.w().h().b();
        List<zq0<ar0>> scale1List = layerFrom.w().h().b();
        len = Math.min(scale0List.size(), scale1List.size());
        for (int i = 0; i < len; i++) {
            scale0List.get(i).e = scale1List.get(i).e;
            scale0List.get(i).f = scale1List.get(i).f;
        }

        List<zq0<Float>> rotation0List = layerTo.w().g().b();
        List<zq0<Float>> rotation1List = layerFrom.w().g().b();
        len = Math.min(rotation0List.size(), rotation1List.size());
        for (int i = 0; i < len; i++) {
            rotation0List.get(i).e = rotation1List.get(i).e;
            rotation0List.get(i).f = rotation1List.get(i).f;
        }

        cg0<PointF, PointF> keyframeContainer0 = layerTo.w().f();
        cg0<PointF, PointF> keyframeContainer1 = layerFrom.w().f();
        if (keyframeContainer0 instanceof wf0 && keyframeContainer1 instanceof wf0) {
            List<zq0<PointF>> keyframes0 = ((wf0) keyframeContainer0).b();
            List<zq0<PointF>> keyframes1 = ((wf0) keyframeContainer1).b();
            len = Math.min(keyframes0.size(), keyframes1.size());
            for (int i = 0; i < len; i++) {
                keyframes0.get(i).e = keyframes1.get(i).e;
                keyframes0.get(i).f = keyframes1.get(i).f;
            }
        }

        if (layerTo.f() == new_.do_.PRE_COMP) {
            List<new_> layers0 = layerTo.a().i(layerTo.m());
            List<new_> layers1 = layerFrom.a().i(layerFrom.m());
            if (layers0 != null && layers1 != null) {
                len = Math.min(layers0.size(), layers1.size());
                for (int i = 0; i < len; i++) {
                    copyLayerKeyframes(layers0.get(i), layers1.get(i));
                }
            }
        }

    }
}
