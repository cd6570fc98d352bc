/*
 * Wraps one VisualM layer of the recorder preview and routes most changes to it through
 * runOnPreview. That method runs an action at once on the preview handler's thread and posts it
 * from any other thread, so changes made elsewhere take effect later, in the order they were
 * posted. Static factories build image, blend, watermark and fragment-manager layers, and a visual
 * with an empty crop rect gets the full configured video size. FilterVisual keeps an ordered chain
 * of filter configs and hands a copy of the whole chain to the visual each time it changes.
 * release removes the layer from the preview and frees the visual, while unregister only removes
 * the layer.
 */
package com.alvaza.recorder.modal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterConfig.FaceAdjustment;
import com.alvaza.models.VisualFilterConfig.SkinBeauty;
import com.alvaza.models.Watermark;
import com.alvaza.recorder.RecorderHub;
import com.alvaza.recorder.RecorderPreviewUtil;
import com.alvaza.recorder.api.RecorderConfig;
import com.alvaza.utils.render.MediaLayoutUtils;

import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class RecorderVisual {
    protected final VisualM visual;
    protected final RecorderPreviewUtil previewUtil;
    /**
     * Set only by RecorderGroup.create; null for visuals that are not in a group.
     */
    private RecorderGroup group;


    public static RecorderFragmentManager createFragmentManager(int bufW, int bufH, RecorderPreviewUtil previewUtil) {
        ImageObject image = new ImageObject(2000, bufW, bufH);
        return new RecorderFragmentManager(image, previewUtil);
    }

    /**
     * 场景颜色，实际颜色，blend模式
     */
    public static RecorderVisual createBlend(int sc, int fc, int blendMode, RecorderPreviewUtil previewUtil) {
        BlendVisualM bfm = new BlendVisualM(0, sc);
        bfm.setColorKey(fc);
        bfm.setBlendParam(blendMode);
        return new RecorderVisual(bfm, previewUtil);

    }

    public static RecorderVisual create(int surfaceWidth, int surfaceHeight, RecorderPreviewUtil previewUtil) {
        // The image object is created at the given surface size.
        return new RecorderVisual(new ImageObject(0, surfaceWidth, surfaceHeight), previewUtil);
    }

    /**
     * A preview layer for a visual made elsewhere, such as a particle effect.
     */
    public static RecorderVisual create(VisualM visual, RecorderPreviewUtil previewUtil) {
        return new RecorderVisual(visual, previewUtil);
    }


    /**
     * Returns null when the image cannot be decoded or an IOException occurs. The stream is
     * closed before returning.
     */
    public static RecorderVisual createWatermark(Context context, Watermark watermark, RecorderPreviewUtil previewUtil) {
        RecorderVisual result = null;
        try {
            // An IOException from opening or reading the stream is caught below and leads to a
            // null result.
            InputStream is = EnhanceVideoEditor.openInputStream(context, watermark.getPath());
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            if (null == bitmap) {
                // The stream is closed here because this early return skips the inner finally.
                is.close();
                return null;
            }
            try {
                // The buffer is sized by getByteCount so that copyPixelsToBuffer fills it exactly;
                // its array then holds the raw pixels.
                ByteBuffer buffer = ByteBuffer.allocate(bitmap.getByteCount());
                bitmap.copyPixelsToBuffer(buffer);
                ImageObject io = new ImageObject(1004, buffer.array(), bitmap.getWidth(), bitmap.getHeight());
                // The watermark is laid out against the configured video width and height, using
                // the bitmap's own size.
                MediaLayoutUtils.configureWatermark(watermark, new VirtualVideo.Size(RecorderHub.getInstance().getConfig().getVideoWidth(), RecorderHub.getInstance().getConfig().getVideoHeight()), bitmap.getWidth(), bitmap.getHeight(), io);
                result = new RecorderVisual(io, previewUtil);
            } finally {
                // Runs whether or not the layout throws. The pixels were already copied into the
                // buffer, so recycling here does not affect the image object. An IOException from
                // close is swallowed below, and any result already built is still returned.
                bitmap.recycle();
                is.close();
            }
        } catch (IOException e) {
        }
        return result;
    }

    protected RecorderVisual(VisualM visual, RecorderPreviewUtil previewUtil) {
        // previewUtil is assigned first because setDisplayRect below goes through runOnPreview,
        // which needs the handler.
        this.previewUtil = previewUtil;
        this.visual = visual;
        // Off the preview thread the full-frame crop is only posted, so it takes effect after the
        // constructor returns.
        if (visual.getCropRect().isEmpty()) {
            RecorderConfig config = RecorderHub.getInstance().getConfig();
            this.setDisplayRect(new Rect(0, 0, config.getVideoWidth(), config.getVideoHeight()));
        }
    }

    protected void setGroup(RecorderGroup group) {
        this.group = group;
    }

    public RecorderGroup getGroup() {
        return group;
    }

    private RecorderConfig getConfig() {
        return RecorderHub.getInstance().getConfig();
    }

    public VisualM getVisual() {
        return visual;
    }

    public int getIndex() {
        return visual.getId();
    }

    public int getBaseHeight() {
        return visual.getBaseHeight();
    }

    /**
     * The Rect is captured by reference, so if the caller changes it before a posted action runs,
     * the visual gets the changed values. Same for setRect.
     */
    public RecorderVisual setDisplayRect(final Rect rect) {
        this.runOnPreview(new Runnable() {
            @Override
            public void run() {
                // The display rect is stored as the visual's crop rect, while setRect below sets
                // its show rect.
                visual.setCropRect(rect, null);
            }
        });
        return this;
    }

    public RecorderVisual setRect(final Rect rect) {
        this.runOnPreview(new Runnable() {
            @Override
            public void run() {
                visual.setShowRect(rect, null);
            }
        });
        return this;
    }


    public RecorderVisual setRotation(final int rotation) {
        this.runOnPreview(new Runnable() {
            @Override
            public void run() {
                visual.setRotation(rotation);
            }
        });
        return this;
    }


    public int getDuration() {
        return visual.getDuration();
    }


    public RecorderVisual setSize(final int width, final int height) {
        this.runOnPreview(new Runnable() {
            @Override
            public void run() {
                visual.setSize(width, height);
            }
        });
        return this;
    }

    public RecorderVisual setVisible(final boolean visible) {
        this.runOnPreview(new Runnable() {
            @Override
            public void run() {
                // The visual stores a hidden flag, the inverse of visible.
                visual.setHidden(!visible);
            }
        });
        return this;
    }

    public boolean isReady() {
        // Ready maps to the visual's lock flag. Unlike most setters here, setReady writes it
        // directly on the calling thread.
        return this.visual.isLocked();
    }

    public void setReady(boolean ready) {
        this.visual.setLocked(ready);
    }

    private float progress;

    /**
     * Where the visual's effect stands within its time range, 0 to 1.
     */
    public void setProgress(float progress) {
        this.progress = progress;
    }

    public static class FilterVisual extends RecorderVisual {
        private List<VisualFilterConfig> filters;
        private VisualFilterConfig filterConfig;
        private SkinBeauty skinBeauty;
        private FaceAdjustment faceAdjustment;
        private VisualFilterConfig.FaceAdjustmentExtra faceAdjustmentExtra;
        /**
         * Kept apart from filters so setToneList can find and remove the previous tones before
         * inserting new ones.
         */
        private final List<VisualFilterConfig> tones = new ArrayList<>();


        FilterVisual(VisualM visual, RecorderPreviewUtil previewUtil) {
            super(visual, previewUtil);
            filters = new ArrayList<>();
            // The size is posted through runOnPreview, but setCentered is called directly on the
            // calling thread.
            this.setSize(RecorderHub.getInstance().getPreviewWidth(), RecorderHub.getInstance().getPreviewHeight());
            visual.setCentered(true);
        }

        public static FilterVisual createFilterVisual(int w, int h, RecorderPreviewUtil previewUtil) {
            ImageObject io = new ImageObject(1006, w, h);
            return new FilterVisual(io, previewUtil);
        }


        public FilterVisual enableSkinBeauty(boolean enable) {
            if (enable) {
                if (skinBeauty == null) {
                    skinBeauty = new SkinBeauty();
                    // Inserted at the front. A face adjustment set later also goes to index 0,
                    // ahead of it.
                    filters.add(0, skinBeauty);
                }
            } else {
                // Disabling when nothing is enabled returns without reapplying the chain.
                if (skinBeauty == null) {
                    return this;
                }
                filters.remove(skinBeauty);
                skinBeauty = null;
            }
            applyFilters(filters);
            return this;
        }


        public FilterVisual setSkinBeauty(SkinBeauty skinBeauty) {
            if (this.skinBeauty != null) {
                // Only copies values into an enabled skin beauty; enableSkinBeauty(true) must come
                // first or the call is ignored.
                this.skinBeauty.copyValue(skinBeauty);
                applyFilters(filters);
            }
            return this;
        }

        public FilterVisual setFaceAdjustment(FaceAdjustment adjustment) {
            if (adjustment != null) {
                if (this.faceAdjustment != null) {
                    this.faceAdjustment.copyValue(adjustment);
                    // Puts the existing face adjustment back at the front if it is not in the
                    // chain.
                    if (filters.indexOf(faceAdjustment) == -1) {
                        filters.add(0, faceAdjustment);
                    }
                } else {
                    // The result of adjustment.copy() is stored rather than the caller's object.
                    this.faceAdjustment = adjustment.copy();
                    filters.add(0, faceAdjustment);
                }
                applyFilters(filters);
            } else if (faceAdjustment != null) {
                filters.remove(faceAdjustment);
                faceAdjustment = null;
                applyFilters(filters);
            }

            return this;
        }

        /**
         * Kept in the chain next to the face adjustment; null removes it.
         */
        public FilterVisual setFaceAdjustmentExtra(VisualFilterConfig.FaceAdjustmentExtra extra) {
            if (faceAdjustmentExtra != null) {
                filters.remove(faceAdjustmentExtra);
            }
            faceAdjustmentExtra = extra;
            if (extra != null) {
                // Example: [face, skin, filter] becomes [face, extra, skin, filter]. Without a
                // face adjustment, the extra goes first.
                filters.add(faceAdjustment != null ? filters.indexOf(faceAdjustment) + 1 : 0, extra);
            }
            applyFilters(filters);
            return this;
        }

        /**
         * Replaces the tone adjustments; they go just before the colour filter, which stays last.
         */
        public FilterVisual setToneList(List<VisualFilterConfig> list) {
            // The previous tones are removed first so that repeated calls replace them instead of
            // stacking.
            filters.removeAll(tones);
            tones.clear();
            if (list != null) {
                tones.addAll(list);
            }
            // Example: [skin, filter] gives index 1, so the chain becomes [skin, t1, t2, filter].
            // Without a colour filter, the tones are appended at the end.
            int index = filterConfig != null ? filters.indexOf(filterConfig) : filters.size();
            filters.addAll(index, tones);
            applyFilters(filters);
            return this;
        }


        public void setFilterFile(Context context, String filterFilePath) {
            // An existing colour filter keeps its place and only changes its path. A path that
            // does not exist removes the filter.
            if (FileUtils.isExist(context, filterFilePath)) {
                if (filterConfig != null) {
                    filterConfig.setFilterFilePath(filterFilePath);
                } else {
                    filterConfig = new VisualFilterConfig(filterFilePath);
                    // A new colour filter is appended after any tones already present, which keeps
                    // it last.
                    filters.add(filterConfig);
                }
            } else {
                if (filterConfig != null) {
                    filters.remove(filterConfig);
                    filterConfig = null;
                }
            }
            applyFilters(filters);
        }

        public void setFilterValue(float defaultValue) {
            // Without a colour filter, the value is dropped and the chain is not reapplied.
            if (filterConfig != null) {
                filterConfig.setDefaultValue(defaultValue);
                applyFilters(filters);
            }
        }

        public FilterVisual setFlags(final boolean isRecording, final boolean isCanvs) {
            this.runOnPreview(new Runnable() {
                @Override
                public void run() {
                    visual.setFlag(isRecording, isCanvs);
                }
            });

            return this;
        }
    }

    protected RecorderVisual applyFilters(final List<VisualFilterConfig> filters) {
        // The chain is copied on the calling thread, so edits made before a posted action runs do
        // not change what is applied.
        final List<VisualFilterConfig> snapshot = null != filters ? new ArrayList<>(filters) : null;
        this.runOnPreview(new Runnable() {
            @Override
            public void run() {
                if (null != snapshot && snapshot.size() > 0) {
                    // The first entry is added with an extra true argument and the rest without
                    // it; commit runs once, after the whole chain.
                    visual.addFilter(snapshot.get(0).getId(), snapshot.get(0).build(), true);
                    for (int i = 1; i < snapshot.size(); i++) {
                        visual.addFilter(snapshot.get(i).getId(), snapshot.get(i).build());
                    }
                    visual.commit();
                } else {
                    // A null or empty chain calls removeFilter(0) instead of adding anything.
                    visual.removeFilter(0);
                }
            }
        });

        return this;
    }

    private float scale;

    public void setScale(float scale) {
        this.scale = scale;
        // The scale is stored before the preview util is called with this layer.
        this.previewUtil.applyLayerAlpha(this);
    }

    public float getScale() {
        return this.scale;
    }

    protected void runOnPreview(Runnable action) {
        // Looper.myLooper is null on a thread without a looper, so such callers always post.
        if (previewUtil.getHandler().getLooper() == Looper.myLooper()) {
            action.run();
        } else {
            previewUtil.getHandler().post(action);
        }
    }


    public void release() {
        // Removes the layer before freeing its visual; unregister does only the first step.
        previewUtil.removeLayer(this);
        releaseVisual();
    }

    public void unregister() {
        previewUtil.removeLayer(this);
    }

    public void releaseVisual() {
        if (visual != null) {
            visual.release();
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // The finally makes super.finalize run even if visual.release() throws.
        try {
            visual.release();
        } finally {
            super.finalize();
        }
    }

}
