package com.dalrivio.lite.demo.zishuo.textstyle;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.SparseArray;

import com.alvaza.graphics.Matrix;
import com.alvaza.models.CanvasObject;
import com.dalrivio.publik.model.bean.TextNode;

import java.util.ArrayList;
import java.util.List;

/**
 * A way of drawing timed text nodes frame by frame: drawFrame draws the node whose time range
 * holds the timestamp. The sprite state (layout scaled from a 450 x 800 reference, per-node
 * sprites and their cached matrices, the effect cycle) serves the styles that move earlier text.
 */
public abstract class TextStyle {
    protected final Context mContext;
    protected final Paint textPaint = new Paint();
    protected final Rect textBounds = new Rect();
    protected List<TextNode> textNodes = new ArrayList<>();
    protected int currentIndex;
    /**
     * The node drawn last; -1 so the first frame counts as a change.
     */
    protected int lastIndex = -1;

    protected final float baseWidth = 450;
    protected final float baseHeight = 800;
    protected int originX;
    protected int originY;
    protected int spriteWidth;
    protected int spriteHeight;
    protected int cycleLength = 1;
    protected int effectType;
    protected boolean effectEnabled = true;
    protected boolean statesReady;
    protected boolean spriteChanged = true;
    protected CharSprite currentSprite;
    protected final Matrix spriteMatrix = new Matrix();
    protected final Matrix effectMatrix = new Matrix();
    /**
     * For each node index, the sprites on screen once that node's intro has ended, by node index.
     */
    protected final SparseArray<SparseArray<CharSprite>> stateCache = new SparseArray<>();
    protected SparseArray<CharSprite> frameStates;
    protected SparseArray<CharSprite> cachedStates;

    public TextStyle(Context context) {
        mContext = context;
    }

    public abstract void drawFrame(CanvasObject canvas, float timestamp);

    /**
     * Moves the text up by one sprite height at full progress.
     */
    protected void applyShift(Matrix m, float progress) {
        m.postTranslate(0, -spriteHeight * progress);
    }

    /**
     * Scales towards scale at full progress, about the sprite's bottom-left corner.
     */
    protected void applyZoom(Matrix m, float progress, float scale) {
        float s = 1 + (scale - 1) * progress;
        m.postScale(s, s, originX, originY + spriteHeight);
    }

    /**
     * Turns by -90° at full progress about the sprite's bottom-left corner, as the new sprite turns
     * in from 90°.
     */
    protected void applyRotate(Matrix m, float progress) {
        m.postRotate(-90 * progress, originX, originY + spriteHeight);
    }

    /**
     * Turns by 90° at full progress about the sprite's bottom-right corner.
     */
    protected void applyReverseRotate(Matrix m, float progress) {
        m.postRotate(90 * progress, originX + spriteWidth, originY + spriteHeight);
    }
}
