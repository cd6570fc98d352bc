/*
 * Renders the vertical template. The active node's text is split into single characters, stacked
 * top to bottom in the middle of the canvas, and revealed by a clip that grows downward with
 * progress. Layout, paints and the character list are rebuilt only when the active node changes;
 * later frames of the same node only update progress. An empty node walks back to the nearest
 * earlier node with text and shows that text fully revealed.
 */
package com.dalrivio.lite.demo.zishuo.textstyle;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.alvaza.models.CanvasObject;
import com.dalrivio.lite.R;
import com.dalrivio.publik.model.bean.TextNode;

import java.util.ArrayList;

public class VerticalTextStyle extends TextStyle {
    private TextNode node;
    private float progress;
    private String text;
    /**
     * The step per character is ascent to descent of the size-18 font; charWidth reuses the same
     * dimension as an approximate glyph width.
     */
    private float lineHeight = 0;
    private float charWidth = 0;
    private float centerX;
    private float top;
    private float right;
    private float bottom;
    private Paint strokePaint;
    private ArrayList<String> chars = new ArrayList<>();

    public VerticalTextStyle(Context context) {
        super(context);
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.veliteuisdk_text_size_18));
        textPaint.setTextAlign(Paint.Align.CENTER);
        strokePaint = new Paint();
        strokePaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.veliteuisdk_text_size_18));
        strokePaint.setTextAlign(Paint.Align.CENTER);
        lineHeight = textPaint.getFontMetricsInt().descent - textPaint.getFontMetricsInt().ascent;
        charWidth = mContext.getResources().getDimension(R.dimen.veliteuisdk_text_size_18);
    }

    @Override
    public void drawFrame(CanvasObject canvas, float timestamp) {
        currentIndex = 0;
        // Finds the node with start <= timestamp < end; frames outside every node draw nothing.
        while (currentIndex < textNodes.size() && !(timestamp >= textNodes.get(currentIndex).getStartTime() && timestamp < textNodes.get(currentIndex).getEndTime())) {
            currentIndex++;
        }
        if (currentIndex >= textNodes.size()) {
            return;
        }

        if (lastIndex != currentIndex) {
            lastIndex = currentIndex;
            node = textNodes.get(currentIndex);

            // Progress runs over animDuration when it fits in the node, capped at 1, and otherwise
            // over the whole node span.
            if (node.getAnimDuration() > 0 && !(node.getAnimDuration() > node.getEndTime() - node.getStartTime())) {
                progress = (timestamp - node.getStartTime()) / node.getAnimDuration();
                if (progress > 1) {
                    progress = 1;
                }
            } else {
                progress = (timestamp - node.getStartTime()) / (node.getEndTime() - node.getStartTime());
            }

            text = node.getText();

            if (TextUtils.isEmpty(text)) {
                // currentIndex is lowered while lastIndex keeps the active index, so this walk
                // runs once per node change.
                while (currentIndex > 0 && TextUtils.isEmpty(text)) {
                    text = textNodes.get(--currentIndex).getText();
                }
                progress = 1;

                node = textNodes.get(currentIndex);
            }

            centerX = canvas.getWidth() / 2;
            // The column is centred vertically, with a height of lineHeight times the character
            // count. Example: 4 characters, lineHeight 50 and a 1000px canvas give top 400 and
            // bottom 600.
            top = (canvas.getHeight() - (lineHeight * text.length())) / 2;
            right = (canvas.getWidth() + (charWidth)) / 2;
            bottom = (canvas.getHeight() + (lineHeight * text.length())) / 2;

            splitChars(text);

            if (!TextUtils.isEmpty(node.getFontPath())) {
                textPaint.setTypeface(Typeface.createFromFile(node.getFontPath()));
            } else {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

            }
            textPaint.setColor(Color.parseColor(node.getTextColor()));
            textPaint.setShadowLayer(5 * node.getShadowSize(), 3, 3, Color.parseColor(node.getOutlineColor()));

            // The outline paint is rebuilt from textPaint only for nodes with a stroke; it draws
            // over the fill in the outline colour at twice the stroke width.
            if (node.getStrokeWidth() != 0) {
                strokePaint.reset();
                strokePaint.setAntiAlias(true);
                strokePaint.setTypeface(textPaint.getTypeface());
                strokePaint.setFlags(textPaint.getFlags());
                strokePaint.setAlpha(textPaint.getAlpha());
                strokePaint.setTextSize(textPaint.getTextSize());
                strokePaint.setTextAlign(Paint.Align.CENTER);
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(Color.parseColor(node.getOutlineColor()));
                strokePaint.setStrokeWidth(2 * node.getStrokeWidth());
            }
        }

        else if (!TextUtils.isEmpty(textNodes.get(currentIndex).getText())) {
            // Same node as the last frame: progress advances only while the scanned node has text,
            // and otherwise the borrowed text stays at 1.
            if (node.getAnimDuration() > 0 && !(node.getAnimDuration() > node.getEndTime() - node.getStartTime())) {
                progress = (timestamp - node.getStartTime()) / node.getAnimDuration();
                if (progress > 1) {
                    progress = 1;
                }
            } else {
                progress = (timestamp - node.getStartTime()) / (node.getEndTime() - node.getStartTime());
            }
        } else {
            progress = 1;
        }

        canvas.lockDrawText();
        // The clip starts at the first line's ascent and reaches (bottom - top) * progress
        // downward; in the example above, progress 0.5 reveals 100px of the 200px column.
        canvas.clipRect(centerX - (charWidth / 2), top + textPaint.getFontMetricsInt().ascent, right, top + textPaint.getFontMetricsInt().ascent + (bottom - top) * progress);
        for(int i = 0; i < chars.size(); i++) {
            // Each character's baseline steps down by lineHeight from top.
            canvas.drawText(chars.get(i), centerX, top + i * lineHeight, textPaint);
            if (node.getStrokeWidth() != 0) {
                canvas.drawText(chars.get(i), centerX, top + i * lineHeight, strokePaint);
            }
        }
        canvas.unLockDrawText();
    }

    /**
     * Splits by UTF-16 unit into one-character strings; empty or null text leaves the list empty.
     */
    private void splitChars(String text) {
        chars.clear();
        if(TextUtils.isEmpty(text)) {
            return;
        }
        for(int i = 0; i < text.length(); i++) {
            chars.add(text.substring(i, i + 1));
        }
    }
}
