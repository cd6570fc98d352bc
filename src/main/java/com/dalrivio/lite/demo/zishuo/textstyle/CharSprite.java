package com.dalrivio.lite.demo.zishuo.textstyle;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;

import com.alvaza.graphics.Matrix;
import com.alvaza.models.CanvasObject;
import com.alvaza.models.TextLayout;
import com.dalrivio.publik.model.bean.TextNode;

/**
 * One node's text laid out in a width x height box (the text size fits the box) in the node's
 * font, colour and outline, with the matrix that places it among the other sprites.
 */
public class CharSprite {
    private final int width;
    private final int height;
    private final Rect padding;
    private final TextLayout.Alignment alignment;
    private final TextNode node;
    private Matrix matrix;

    public CharSprite(int width, int height, Rect padding, TextLayout.Alignment alignment, TextNode node) {
        this.width = width;
        this.height = height;
        this.padding = padding;
        this.alignment = alignment;
        this.node = node;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public Rect getPadding() {
        return padding;
    }

    public TextLayout.Alignment getAlignment() {
        return alignment;
    }

    public TextNode getNode() {
        return node;
    }

    public Matrix getMatrix() {
        return matrix;
    }

    public void setMatrix(Matrix matrix) {
        this.matrix = matrix;
    }

    /**
     * Draws the text with its top-left corner at (x, y); an empty text draws nothing.
     */
    public void draw(CanvasObject canvas, int x, int y) {
        if (TextUtils.isEmpty(node.getText()) || width <= 0 || height <= 0) {
            return;
        }
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.parseColor(node.getTextColor()));
        if (!TextUtils.isEmpty(node.getFontPath())) {
            paint.setTypeface(Typeface.createFromFile(node.getFontPath()));
        }
        Paint stroke = null;
        if (node.getStrokeWidth() != 0) {
            stroke = new Paint(paint);
            stroke.setStyle(Paint.Style.STROKE);
            stroke.setColor(Color.parseColor(node.getOutlineColor()));
            stroke.setStrokeWidth(2 * node.getStrokeWidth());
        }
        TextLayout layout = new TextLayout(width, height, node.getText(), padding, alignment);
        if (stroke != null) {
            canvas.drawText(layout, x, y, paint, stroke);
        } else {
            canvas.drawText(layout, x, y, paint);
        }
    }
}
