/*
 * Renders the rotate template. For each frame it finds the text node whose start-to-end span
 * covers the timestamp and grows that node's sprite in by scaling it, with a quarter turn for
 * cycle positions 6 and 13. It then redraws a window of earlier nodes, each moved by the per-index
 * effects. The matrices for earlier nodes are computed once per index and stored in stateCache, so
 * later frames only apply the current index's effect on top. The inherited lastIndex, statesReady
 * and spriteChanged link these steps: a node change marks both the sprite and the cached history
 * as stale.
 */
package com.dalrivio.lite.demo.zishuo.textstyle;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.util.SparseArray;

import com.alvaza.graphics.Matrix;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.TextLayout;
import com.dalrivio.publik.model.bean.TextNode;

public class CharAnimTextStyle extends TextStyle {

    public CharAnimTextStyle(Context context) {
        super(context);
        // Effects repeat every 14 nodes, and index % 14 selects a branch in applyCharEffect.
        cycleLength = 14;
    }

    /**
     * Moves matrix m for the node at the given cycle position: positions 6 and 13 rotate, one in
     * each direction, and every other position shifts and then zooms by its own factor. Example:
     * index 17 gives 17 % 14 = 3, which is a shift plus a 2.2 zoom.
     */
    private void applyCharEffect(int index, float progress, Matrix m) {
        if (index % cycleLength == 0) {
            applyShift(m, progress);
            applyZoom(m, progress, 1.5f);
        } else if (index % cycleLength == 1) {
            applyShift(m, progress);
            applyZoom(m, progress, 0.8f);
        } else if (index % cycleLength == 2) {
            applyShift(m, progress);
            applyZoom(m, progress, 0.8f);
        } else if (index % cycleLength == 3) {
            applyShift(m, progress);
            applyZoom(m, progress, 2.2f);
        } else if (index % cycleLength == 4) {
            applyShift(m, progress);
            applyZoom(m, progress, 0.8f);
        } else if (index % cycleLength == 5) {
            applyShift(m, progress);
            applyZoom(m, progress, 1.8f);
        } else if (index % cycleLength == 6) {
            applyRotate(m, progress);
        } else if(index % cycleLength == 7) {
            applyShift(m, progress);
            applyZoom(m, progress, 1.3f);
        } else if(index % cycleLength == 8) {
            applyShift(m, progress);
            applyZoom(m, progress, 1.8f);
        } else if(index % cycleLength == 9) {
            applyShift(m, progress);
            applyZoom(m, progress, 0.8f);
        } else if(index % cycleLength == 10) {
            applyShift(m, progress);
            applyZoom(m, progress, 0.5f);
        } else if(index % cycleLength == 11) {
            applyShift(m, progress);
            applyZoom(m, progress, 1.3f);
        } else if(index % cycleLength == 12) {
            applyShift(m, progress);
            applyZoom(m, progress, 2.0f);
        } else if (index % cycleLength == 13) {
            applyReverseRotate(m, progress);
        }
    }

    @Override
    public void drawFrame(CanvasObject canvas, float timestamp) {
        // Sprite geometry comes from a 50/350 layout scaled by the canvas size over baseWidth and
        // baseHeight, and is recomputed while any value is 0. Example: a canvas twice the base
        // width gives originX 100 and spriteWidth 700.
        if (originX == 0 || originY == 0 || spriteWidth == 0 || spriteHeight == 0) {
            float w = canvas.getWidth() / baseWidth;
            float h = canvas.getHeight() / baseHeight;
            originX = (int) (w * 50);
            originY = (int) (h * 350);
            spriteWidth = (int) (w * 350);
            spriteHeight = (int) (h * 50);
        }
        currentIndex = 0;
        // Linear scan for the first node with start <= timestamp < end; if none matches, nothing
        // is drawn.
        while (currentIndex < textNodes.size() && !(timestamp >= textNodes.get(currentIndex).getStartTime() && timestamp < textNodes.get(currentIndex).getEndTime())) {
            currentIndex++;
        }
        if (currentIndex >= textNodes.size()) {
            return;
        }
        // A new node forces a fresh sprite and marks the cached history as stale.
        if (lastIndex != currentIndex) {
            lastIndex = currentIndex;
            statesReady = false;
            spriteChanged = true;
        }
        TextNode node = textNodes.get(currentIndex);
        // An empty node draws only the earlier nodes in their settled positions (progress 1, skip
        // true) and caches that history without adding a new effect.
        if (TextUtils.isEmpty(node.getText())) {
            drawCharEffects(canvas, 1.0f, currentIndex, true);
            if(!statesReady && stateCache.get(currentIndex) == null) {
                prepareCharEffects(true, currentIndex);
            }
            return;
        }
        float progress;
        // Intro progress runs over animDuration when it is positive and fits in the node, capped
        // at 1; otherwise it spans the whole node. Example: for a node from 2 to 5 with
        // animDuration 0.5, time 2.25 gives 0.5.
        if (node.getAnimDuration() > 0 && !(node.getAnimDuration() > node.getEndTime() - node.getStartTime())) {
            progress = (timestamp - node.getStartTime()) / node.getAnimDuration();
            if (progress > 1) {
                progress = 1;
            }
        } else {
            progress = (timestamp - node.getStartTime()) / (node.getEndTime() - node.getStartTime());
        }

        canvas.save();
        spriteMatrix.reset();
        // Scale and rotation pivot on the sprite's bottom-left corner, or its bottom-right corner
        // at position 13, so the text grows out of that corner.
        if (currentIndex % cycleLength == 6) {
            spriteMatrix.postRotate((1.0f - progress) * 90, originX, originY + spriteHeight);
            spriteMatrix.postScale(progress, progress, originX, originY + spriteHeight);
        } else if (currentIndex % cycleLength == 13) {
            spriteMatrix.postRotate((1.0f - progress) * -90, originX + spriteWidth, originY + spriteHeight);
            spriteMatrix.postScale(progress, progress, originX + spriteWidth, originY + spriteHeight);
        } else {
            spriteMatrix.postScale(progress, progress, originX, originY + spriteHeight);
        }

        if (spriteChanged) {
            spriteChanged = false;
            currentSprite = new CharSprite(spriteWidth, spriteHeight, new Rect(1, 1, 1, 1), TextLayout.Alignment.left, node);
            // effectType picks the motion after the intro from the text length: under 3 characters
            // gives 2 or 3 at random, 3 to 5 characters gives 0, and 6 or more gives 1 or 4 at
            // random.
            if (node.getText().length() < 3) {
                effectType = Math.random() > 0.5 ? 3 : 2;
            } else if (node.getText().length() < 6) {
                effectType = 0;
            } else {
                effectType = Math.random() > 0.5 ? 1 : 4;
            }
        }
        // Once the intro has finished and the node lasts more than 0.5 beyond it, the sprite also
        // moves with a progress equal to the time since the intro ended, minus 0.05.
        if (effectEnabled && progress == 1.0f && node.getEndTime() - node.getStartTime() - node.getAnimDuration() > 0.5f) {
            applyCharEffect(effectType, (timestamp - node.getStartTime() - node.getAnimDuration() - 0.05f), spriteMatrix);
        }

        canvas.setMatrix(spriteMatrix);
        currentSprite.draw(canvas, originX, originY);
        canvas.restore();

        // Earlier nodes are drawn after, and so over, the current sprite, each with the current
        // index's effect at the same progress.
        drawCharEffects(canvas, progress, currentIndex, false);
        // History for this index is saved only once the intro has finished, so the cached matrices
        // hold the settled state.
        if(progress >= 1.0f && !statesReady && stateCache.get(currentIndex) == null) {
            prepareCharEffects(false, currentIndex);
        }
    }

    /**
     * Builds stateCache[index] from the current sprite (unless skip) and copies of up to nine
     * entries from stateCache[index - 1], each with this index's effect applied at full progress.
     * Null entries do not count toward the limit. It relies on drawCharEffects having filled
     * stateCache[index - 1] earlier in the same frame.
     */
    private void prepareCharEffects(boolean skip, int index) {
        frameStates = new SparseArray<>();
        if(!skip) {
            frameStates.put(index, currentSprite);
        }
        int currIndex = index;
        if(index > 0) {
            cachedStates = stateCache.get(index - 1);
            int count = 1;
            while(currIndex - 1 >= 0 && count < 10) {
                CharSprite temp = cachedStates.get(currIndex - 1);
                if(temp == null){
                    count--;
                } else {
                    CharSprite copy = new CharSprite(temp.getWidth(), temp.getHeight(), temp.getPadding(), temp.getAlignment(), temp.getNode());
                    Matrix tempMatrix = new Matrix();
                    tempMatrix.set(temp.getMatrix());
                    if(!skip) {
                        applyCharEffect(index, 1.0f, tempMatrix);
                    }
                    copy.setMatrix(tempMatrix);
                    frameStates.put(currIndex - 1, copy);
                }
                currIndex--;
                count++;
            }
        }
        stateCache.put(index, frameStates);
        statesReady = true;
    }

    /**
     * Draws the nodes before index. If stateCache[index - 1] is missing, it first rebuilds it for
     * a window of earlier nodes: nine, plus extra slots for empty nodes in between. Each cached
     * sprite is then drawn with this index's effect at the given progress unless skip is set.
     */
    private void drawCharEffects(CanvasObject canvas, float progress, int index, boolean skip) {
        if(index < 1) {
            return;
        }
        if(stateCache.get(index - 1) == null){
            frameStates = new SparseArray<>();
            int count = 1;
            int currIndex = index - 1;
            while (currIndex >= 0 && count < 10) {
                TextNode node = textNodes.get(currIndex);
                CharSprite charSprite = new CharSprite(spriteWidth, spriteHeight, new Rect(1, 1, 1, 1), TextLayout.Alignment.left, node);
                Matrix m = new Matrix();
                // Replays, in order, the settled effect of every later non-empty node, so older
                // text has been moved further. Example: for index 5 and currIndex 2, the effects
                // of nodes 3 and 4 are applied.
                for(int loop = currIndex; loop < index - 1; loop++){
                    if(TextUtils.isEmpty(textNodes.get(loop + 1).getText())) {
                        count--;
                        continue;
                    }
                    applyCharEffect(loop + 1, 1.0f, m);
                }
                charSprite.setMatrix(m);

                frameStates.put(currIndex, charSprite);

                currIndex--;
                count++;
            }
            stateCache.put(index - 1, frameStates);
        }
        cachedStates = stateCache.get(index - 1);
        for (int i = 0; i < cachedStates.size(); i++) {
            CharSprite charSprite = cachedStates.valueAt(i);
            canvas.save();
            // A sprite without a matrix uses the shared effectMatrix, reset each time; with skip
            // it is drawn untransformed.
            if(charSprite.getMatrix() != null) {
                Matrix charMatrix = new Matrix();
                charMatrix.set(charSprite.getMatrix());
                if(!skip) {
                    applyCharEffect(index, progress, charMatrix);
                }
                canvas.setMatrix(charMatrix);
            } else {
                if (!skip) {
                    effectMatrix.reset();
                    applyCharEffect(index, progress, effectMatrix);
                    canvas.setMatrix(effectMatrix);
                }
            }
            charSprite.draw(canvas, originX, originY);
            canvas.restore();
        }
    }
}
