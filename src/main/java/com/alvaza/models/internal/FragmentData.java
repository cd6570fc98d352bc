/*
 * Describes one animation fragment built from an AnimationComposition. Its size, frame rate and
 * duration come from the composition, while trim points, render settings and the layer list are
 * set by callers. setLayers classifies untyped layers by name and stores them sorted by first
 * timeline start. partitionLayers must run afterwards to fill the editable and non-editable lists
 * that the partition getters and findLayerByRefId read. copy makes a deep copy whose partition
 * lists point into its own copied layers.
 */
package com.alvaza.models.internal;

import com.anim.core.AnimationComposition;
import com.alvaza.models.AEFragmentInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 外部数据类
 * */
public class FragmentData implements AEFragmentInfo {

    public int renderMode;
    /**
     * Longest side, in pixels, of the images the renderer loads for the layers.
     */
    public int outputLimit;
    private boolean useAllScene;
    private List<LayerInfo> layers;//图层中元素信息，一个元素为一个图层

    //可被替换的元素图层集合
    private List<FragmentLayer> editableLayers;
    //不可被替换的元素图层集合
    private List<FragmentLayer> noneEditLayers;

    private int width;//模板宽
    private int height;//模板高
    private float trimStart = 0;//裁剪开始点
    private float trimEnd = 0;//裁剪结束点

    /**
     * Only 0 or 1 is accepted by setRenderType; 1 makes AETimeLineInfo draw through an offscreen
     * bitmap.
     */
    private int renderType = 0;//界面渲染类型
    private AnimationComposition lottieComposition;
    private String imagesFolder;

    /**
     * The keys are lowercased so that matching against lowercased layer names ignores case.
     */
    private static final String REPLACEABLE_KEY = "Replaceable".toLowerCase();
    private static final String FROM_PIC_KEY = "fromPic".toLowerCase();

    public FragmentData(final AnimationComposition composition) {
        layers = new ArrayList<>();
        editableLayers = new ArrayList<>();
        noneEditLayers = new ArrayList<>();
        this.lottieComposition = composition;
        this.width = lottieComposition.getBounds().width();
        this.height = lottieComposition.getBounds().height();
    }

    /**
     * Copies only the composition and its size; copy fills in the remaining fields.
     */
    private FragmentData(final FragmentData other) {
        layers = new ArrayList<>();
        editableLayers = new ArrayList<>();
        noneEditLayers = new ArrayList<>();
        this.lottieComposition = other.lottieComposition;
        this.width = lottieComposition.getBounds().width();
        this.height = lottieComposition.getBounds().height();
    }

    @Override
    public float getTrimStart() {
        return trimStart;
    }

    @Override
    public float getTrimEnd() {
        return trimEnd;
    }


    /**
     * The list is new but holds the same layer objects, so edits to a layer show through.
     */
    public List<FragmentLayer> getEditableLayers() {
        return new ArrayList<>(editableLayers);
    }


    public List<FragmentLayer> getNoneEditLayers() {
        return new ArrayList<>(noneEditLayers);
    }

    /**
     * 设置所有图层
     */
    public void setLayers(final List<FragmentLayer> layers, int fragmentVer) {
        // Old layers are dropped first, so a null or empty list leaves the fragment with no
        // layers.
        this.layers.clear();
        if (layers != null && layers.size() > 0) {
            for (LayerInfo layer : layers) {
                // Only UNKNOWN layers are classified, and a type already set is kept; the name is
                // lowercased, so it must not be null.
                if (layer.getLayerType() == AEFragmentInfo.LayerType.UNKNOWN) {
                    String name = layer.getName();
                    name = name.toLowerCase();
                    if (fragmentVer >= 2) {
                        // 版本2及以上：图层名以“Replaceable”开头或包含“fromPic”的为可编辑图层
                        if (name.startsWith(REPLACEABLE_KEY) || name.contains(FROM_PIC_KEY)) {
                            // Example: "ReplaceableImg1" lowercases to start with the key, so it
                            // is EDIT; "bg_fromPic_2" contains "frompic" and is EDIT too; anything
                            // else is NONE_EDIT.
                            layer.setLayerType(AEFragmentInfo.LayerType.EDIT);
                        } else {
                            layer.setLayerType(AEFragmentInfo.LayerType.NONE_EDIT);
                        }
                    } else {// 版本1
                        // Version 1 inverts the default: names with either background keyword are
                        // NONE_EDIT, and everything else is EDIT.
                        if (name.contains("background".toLowerCase()) || name.contains("背景".toLowerCase())) {
                            layer.setLayerType(AEFragmentInfo.LayerType.NONE_EDIT);
                        } else {
                            layer.setLayerType(AEFragmentInfo.LayerType.EDIT);
                        }
                    }
                }
            }
            // Sorts the caller's list in place by each layer's earliest timeline start, through
            // FragmentLayer.compareTo, before keeping its references.
            Collections.sort(layers);
            this.layers.addAll(layers);
        }
    }

    /**
     * 图层划分
     */
    public void partitionLayers() {
        editableLayers.clear();
        noneEditLayers.clear();
        // Layers still UNKNOWN land in neither list, and every layer must be a FragmentLayer for
        // the casts.
        for (LayerInfo layer : layers) {
            if (layer.getLayerType() == AEFragmentInfo.LayerType.NONE_EDIT) {
                noneEditLayers.add((FragmentLayer) layer);
            } else if (layer.getLayerType() == AEFragmentInfo.LayerType.EDIT) {
                editableLayers.add((FragmentLayer) layer);
            }

        }
    }

    public int getRenderType() {
        return renderType;
    }

    @Override
    public void setRenderType(int renderType) {
        if (renderType == 0 || renderType == 1) {
            this.renderType = renderType;
        }
    }

    public String getImagesFolder() {
        return imagesFolder;
    }

    @Override
    public void setImagesFolder(String imagesFolder) {
        this.imagesFolder = imagesFolder;
    }

    @Override
    public String getVersion() {
        return "";
    }

    @Override
    public float getFPS() {
        return lottieComposition.getFrameRate();
    }

    @Override
    public float getDuration() {
        // The composition duration divided by 1000; AETimeLineInfo uses this as the fragment
        // length.
        return lottieComposition.getDuration() / 1000f;
    }

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public boolean isUseAllScene() {
        return useAllScene;
    }

    @Override
    public AEFragmentInfo setUseAllScene(final boolean allScene) {
        this.useAllScene = allScene;
        return this;
    }

    @Override
    public List<LayerInfo> getLayers() {
        List<LayerInfo> layerInfos = new ArrayList<>();
        layerInfos.addAll(layers);
        return layerInfos;
    }

    @Override
    public void setTrimStart(float trimStart) {
        this.trimStart = trimStart;
    }

    @Override
    public void setTrimEnd(float trimEnd) {
        this.trimEnd = trimEnd;
    }

    @Override
    public AEFragmentInfo copy() {
        FragmentData copy = new FragmentData(this);
        copy.trimStart = this.trimStart;
        copy.trimEnd = this.trimEnd;
        copy.useAllScene = this.useAllScene;
        copy.imagesFolder = this.imagesFolder;
        copy.renderType = this.renderType;
        copy.renderMode = this.renderMode;
        copy.outputLimit = this.outputLimit;

        if (null != layers) {
            int size = layers.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    // The two partition lists below take these copies, so an edit to a layer
                    // of either list shows in the copy's layers too.
                    copy.layers.add(layers.get(i).copy());
                }
            }
        }
        if (null != editableLayers) {
            int size = editableLayers.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    // indexOf relies on equals, which FragmentLayer does not override, so it finds
                    // the very same object. A partitioned layer found in layers reuses its copy
                    // from copy.layers, and one that is not found gets a separate clone.
                    int index = layers.indexOf(editableLayers.get(i));
                    copy.editableLayers.add(index >= 0 ? (FragmentLayer) copy.layers.get(index)
                            : editableLayers.get(i).cloneLayer());
                }
            }
        }

        if (null != noneEditLayers) {
            int size = noneEditLayers.size();
            if (size > 0) {
                for (int i = 0; i < size; i++) {
                    int index = layers.indexOf(noneEditLayers.get(i));
                    copy.noneEditLayers.add(index >= 0 ? (FragmentLayer) copy.layers.get(index)
                            : noneEditLayers.get(i).cloneLayer());
                }
            }
        }
        return copy;
    }

    @Override
    public String toString() {
        return "AEFragmentInfoImpl{"
                + "mLottieComposition=" + lottieComposition
                + ", mListLayerInfo=" + layers
                + ", width=" + width
                + ", height=" + height
                + ", nTrimStart=" + trimStart
                + ", nTrimEnd=" + trimEnd
                + ", editableLayers=" + editableLayers
                + ", noneEditLayers=" + noneEditLayers
                + ", mUseAllScene=" + useAllScene
                + '}';
    }

    public float getAspectRatio() {
        // Width over height as a float, e.g. 1080 × 1920 gives 0.5625.
        return width / (float) height;
    }

    public AnimationComposition getLottieComposition() {
        return lottieComposition;
    }

    /**
     * Searches only the partition lists, so partitionLayers must have run and UNKNOWN layers are
     * never found. Both lists are scanned, so a non-editable match replaces an editable one with
     * the same id. Every partitioned layer needs a non-null ref id, and the result is null when
     * nothing matches.
     */
    public LayerInfo findLayerByRefId(String refId) {
        LayerInfo layerInfo = null;
        int size = editableLayers.size();
        for (int i = 0; i < size; i++) {
            LayerInfo tmp = editableLayers.get(i);
            if (tmp.getRefId().equals(refId)) {
                layerInfo = tmp;
                break;
            }
        }
        size = noneEditLayers.size();

        for (int i = 0; i < size; i++) {
            LayerInfo tmp = noneEditLayers.get(i);
            if (tmp.getRefId().equals(refId)) {
                layerInfo = tmp;
                break;
            }
        }
        return layerInfo;
    }
}
