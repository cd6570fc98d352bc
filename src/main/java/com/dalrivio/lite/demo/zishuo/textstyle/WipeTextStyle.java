/*
 * Renders the horizontal wipe template. The active node's text is drawn on one centred line and
 * revealed left to right by a clip whose width follows progress. Node lookup, progress and
 * empty-node handling follow the vertical style, with layout and paints rebuilt only on a node
 * change. An empty first node keeps its own empty text instead of walking back.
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

public class WipeTextStyle extends TextStyle {
    private Paint strokePaint;

    public WipeTextStyle(Context context) {
        super(context);
        // Text size comes from the same dimension as the stroke paint, so the outline matches the
        // fill.
        textPaint.setAntiAlias(true);


        textPaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.veliteuisdk_text_size_18));
        strokePaint = new Paint();
        strokePaint.setTextSize(context.getResources().getDimensionPixelSize(R.dimen.veliteuisdk_text_size_18));
    }

    private float progress;
    private TextNode node;
    private String text;
    private float left;
    private float top;
    private float right;
    private float bottom;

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

        // Layout and paints are rebuilt only when the active node changes.
        if (lastIndex != currentIndex) {
            lastIndex = currentIndex;
            node = textNodes.get(currentIndex);

            text = node.getText();

            // An empty node borrows the nearest earlier text at full progress; index 0 skips this
            // branch and goes on to normal progress.
            if (TextUtils.isEmpty(text) && currentIndex != 0) {
                while (currentIndex > 0 && TextUtils.isEmpty(text)) {
                    text = textNodes.get(--currentIndex).getText();
                }
                progress = 1;

                node = textNodes.get(currentIndex);
            } else if (node.getAnimDuration() > 0 && !(node.getAnimDuration() > node.getEndTime() - node.getStartTime())) {
                progress = (timestamp - node.getStartTime()) / node.getAnimDuration();
                if (progress > 1) {
                    progress = 1;
                }
            } else {
                progress = (timestamp - node.getStartTime()) / (node.getEndTime() - node.getStartTime());
            }
            if (!TextUtils.isEmpty(node.getFontPath())) {
                textPaint.setTypeface(Typeface.createFromFile(node.getFontPath()));
            } else {
                textPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));

            }
            textPaint.setColor(Color.parseColor(node.getTextColor()));
            textPaint.setShadowLayer(5 * node.getShadowSize(), 3, 3, Color.parseColor(node.getOutlineColor()));

            // The outline paint is copied from textPaint only for nodes with a stroke and is drawn
            // at twice the stroke width.
            if (node.getStrokeWidth() != 0) {
                strokePaint.reset();
                strokePaint.setAntiAlias(true);
                strokePaint.setTypeface(textPaint.getTypeface());
                strokePaint.setFlags(textPaint.getFlags());
                strokePaint.setAlpha(textPaint.getAlpha());
                strokePaint.setTextSize(textPaint.getTextSize());
                strokePaint.setStyle(Paint.Style.STROKE);
                strokePaint.setColor(Color.parseColor(node.getOutlineColor()));
                strokePaint.setStrokeWidth(2 * node.getStrokeWidth());
            }
            // Centres the line, using measureText for its width and the bounds height for its
            // height. Example: text 300px wide on a 1080px canvas gives left 390 and right 690.
            textPaint.getTextBounds(text, 0, text.length(), textBounds);
            float w = textPaint.measureText(text);
            left = (canvas.getWidth() - w) / 2;
            top = (canvas.getHeight() - textBounds.height()) / 2;
            right = (canvas.getWidth() + w) / 2;
            bottom = (canvas.getHeight() + textBounds.height()) / 2;
        }

        else if (!TextUtils.isEmpty(textNodes.get(currentIndex).getText())) {
            // Same node: progress advances for non-empty text and otherwise stays fully revealed.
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
        // The clip widens from left by (right - left) * progress; with the example above, 0.5 ends
        // it at 540. The top is raised by the ascent because top serves as the baseline.
        canvas.clipRect(left, top + textPaint.getFontMetricsInt().ascent, left + (right - left) * progress, bottom);
        canvas.drawText(text, left, top, textPaint);
        if (node.getStrokeWidth() != 0) {
            canvas.drawText(text, left, top, strokePaint);
        }
        canvas.unLockDrawText();
    }
}
