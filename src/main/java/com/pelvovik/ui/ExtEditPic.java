package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.ArrayList;

/**
 * The text board of a text picture: an edit field drawn over a background colour, which keeps
 * what the picture is made of (text, colours, font file, side the text keeps to) so that it can
 * be saved and reopened.
 */
public class ExtEditPic extends AppCompatEditText {
    private int bgColor = Color.BLACK;
    private int textColor = Color.WHITE;
    private String ttf = "";
    private int textSide;
    /** The lines ended by a line break, the line being typed not among them. */
    private final ArrayList<String> lines = new ArrayList<>();

    public ExtEditPic(Context context) {
        this(context, null);
    }

    public ExtEditPic(Context context, AttributeSet attrs) {
        super(context, attrs);
        super.setTextColor(textColor);
    }

    public void setBgColor(int color) {
        bgColor = color;
        invalidate();
    }

    public int getBgColor() {
        return bgColor;
    }

    @Override
    public void setTextColor(int color) {
        textColor = color;
        super.setTextColor(color);
    }

    public int getTextColor() {
        return textColor;
    }

    /**
     * @param ttf the font file's path, empty for the default font
     */
    public void setTTF(String ttf) {
        this.ttf = ttf == null ? "" : ttf;
    }

    public String getTTF() {
        return ttf;
    }

    /**
     * @param side 0 middle, 1 left, 2 right
     */
    public void setTextSide(int side) {
        textSide = side;
    }

    public int getTextSide() {
        return textSide;
    }

    /**
     * Takes the finished lines; at least one line more than these (the one being typed) stays
     * shown.
     */
    public void add(ArrayList<String> finished) {
        lines.clear();
        if (finished != null) {
            lines.addAll(finished);
        }
        setMinLines(lines.size() + 1);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(bgColor);
        super.onDraw(canvas);
    }
}
