/*
 * Stand-in for the renderer of the AE animation library the engine bundles (a modified Lottie, not
 * served by any registry). A plain renderer: at the progress it is given it draws the image layers
 * that show then (in precomps too), each with the picture its resolver hands back for the layer's
 * ref id (a layer's media as a bitmap or a group of visuals; background pictures for the fragment's
 * extra imports), placed by the layer's transform and opacity and scaled from the composition's
 * size to the canvas. Shapes, texts, masks, effects and parenting are not drawn.
 */
package com.anim.core;

import android.content.Context;
import android.graphics.Rect;

import com.alvaza.graphics.BitmapEx;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Matrix;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.modal.MGroup;
import com.alvaza.models.internal.FragmentData;
import com.alvaza.utils.render.TimelineItem;
import com.animation.engine.ResourceKey;
import com.animation.engine.ResourceResolver;
import com.render.model.ImageAsset;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AnimationRenderer {
    private AnimationComposition composition;
    private FragmentData fragmentInfo;
    private ResourceResolver resolver;
    private String imagesFolder;
    private boolean customEncoderOutput;
    private boolean enabled = true;
    private float progress;
    private float time;
    private final Set<String> backgroundIds = new HashSet<>();
    private final Map<String, ResourceResolver.Provider<?>> providers = new HashMap<>();

    public AnimationRenderer(Context context) {
    }

    public void setComposition(AnimationComposition composition) {
        this.composition = composition;
        providers.clear();
    }

    public void setFragmentInfo(FragmentData fragmentInfo) {
        this.fragmentInfo = fragmentInfo;
    }


    public void setImagesFolder(String imagesFolder) {
        this.imagesFolder = imagesFolder;
    }


    /**
     * Set when the frames go to an encoder of the caller's rather than to the preview.
     */
    public void setCustomEncoderOutput(boolean customEncoderOutput) {
        this.customEncoderOutput = customEncoderOutput;
    }


    /**
     * Where the layers' pictures come from; pictures asked for earlier are asked for again.
     */
    public void setResourceResolver(ResourceResolver resolver) {
        this.resolver = resolver;
        providers.clear();
    }

    /**
     * The media and paths bound to the layers changed: the extra imports' layers take background
     * pictures, and every picture is asked for again.
     */
    public void setImports(List<TimelineItem> imports, List<TimelineItem> extraImports, FragmentData fragmentInfo) {
        this.fragmentInfo = fragmentInfo;
        backgroundIds.clear();
        if (extraImports != null) {
            for (TimelineItem item : extraImports) {
                backgroundIds.add(item.getKey());
            }
        }
        resetResources();
    }

    /**
     * Forgets the pictures handed back so far and lets the resolver retry those it failed on.
     */
    public void resetResources() {
        providers.clear();
        if (resolver != null) {
            resolver.reset();
        }
    }

    /**
     * @param progress 0..1 of the composition
     */
    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(1, progress));
    }


    /**
     * @param time milliseconds
     */
    public void setTime(float time) {
        this.time = time;
    }


    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }


    public void stop() {
        providers.clear();
    }

    public void release() {
        providers.clear();
        backgroundIds.clear();
        resolver = null;
        composition = null;
        fragmentInfo = null;
    }

    public void draw(Canvas canvas) {
        if (!enabled || composition == null) {
            return;
        }
        Rect bounds = composition.getBounds();
        if (bounds.width() <= 0 || bounds.height() <= 0) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.setScale(canvas.getWidth() / (float) bounds.width(), canvas.getHeight() / (float) bounds.height());
        float frame = composition.getStartFrame() + progress * composition.getDurationFrames();
        drawLayers(canvas, composition.getLayers(), frame, matrix, 255);
    }

    private void drawLayers(Canvas canvas, List<Layer> layers, float frame, Matrix parentMatrix, int parentAlpha) {
        // The first layer of the list is the top one, so the list is drawn from its end.
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            if (!layer.isVisibleAt(frame)) {
                continue;
            }
            float localFrame = layer.toLocalFrame(frame);
            Matrix matrix = new Matrix(parentMatrix);
            matrix.preConcat(layer.getTransform().getMatrix(localFrame));
            int alpha = parentAlpha * layer.getTransform().getOpacity(localFrame) / 100;
            if (alpha <= 0) {
                continue;
            }
            if (layer.getLayerType() == Layer.LayerType.IMAGE) {
                drawImage(canvas, layer, matrix, alpha);
            } else if (layer.getLayerType() == Layer.LayerType.PRE_COMP) {
                List<Layer> children = composition.getPrecomps(layer.getRefId());
                if (children != null) {
                    drawLayers(canvas, children, localFrame, matrix, alpha);
                }
            }
        }
    }

    private void drawImage(Canvas canvas, Layer layer, Matrix matrix, int alpha) {
        ImageAsset asset = composition.getImages().get(layer.getRefId());
        if (asset == null || resolver == null) {
            return;
        }
        ResourceResolver.Provider<?> provider;
        if (providers.containsKey(layer.getRefId())) {
            provider = providers.get(layer.getRefId());
        } else {
            ResourceKey key = new ResourceKey(layer.getRefId(), asset.getDirName(), asset.getFileName(),
                    asset.getWidth(), asset.getHeight());
            provider = backgroundIds.contains(layer.getRefId())
                    ? resolver.resolveBackgroundImage(key) : resolver.resolveLayerImage(key);
            providers.put(layer.getRefId(), provider);
        }
        Object data = provider == null ? null : provider.getData();
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        paint.setAlpha(alpha);
        if (data instanceof BitmapEx) {
            BitmapEx bitmap = (BitmapEx) data;
            if (bitmap.isRecycled() || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) {
                return;
            }
            Matrix bitmapMatrix = new Matrix(matrix);
            if (asset.getWidth() > 0 && asset.getHeight() > 0) {
                bitmapMatrix.preScale(asset.getWidth() / (float) bitmap.getWidth(), asset.getHeight() / (float) bitmap.getHeight());
            }
            canvas.drawBitmap(bitmap, bitmapMatrix, paint);
        } else if (data instanceof MGroup && asset.getWidth() > 0 && asset.getHeight() > 0) {
            canvas.save();
            canvas.concat(matrix);
            canvas.scale(asset.getWidth() / (float) canvas.getWidth(), asset.getHeight() / (float) canvas.getHeight());
            canvas.drawMGroupLayer((MGroup) data, 0, 0, paint);
            canvas.restore();
        }
    }
}
