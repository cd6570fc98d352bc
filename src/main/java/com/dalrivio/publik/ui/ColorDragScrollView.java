package com.dalrivio.publik.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.pelvovik.ui.ColorDragView;

/**
 * A row of colour swatches (the palette of ColorDragView) that scrolls sideways; the chosen one
 * is ringed and told to the listener when the user picks it.
 */
public class ColorDragScrollView extends HorizontalScrollView {

    private final Swatches swatches;
    private ColorPicker.ColorChangeListener listener;

    public ColorDragScrollView(Context context) {
        this(context, null);
    }

    public ColorDragScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        swatches = new Swatches(context);
        swatches.setShowSelect(true);
        swatches.setColorChangedListener((color, position) -> {
            if (listener != null) {
                listener.getColor(color, position);
            }
        });
        addView(swatches, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setColorChangedListener(ColorPicker.ColorChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Rings the swatch of the colour (none when it is not in the palette) and scrolls it into
     * view; the listener is not told.
     */
    public void setChecked(int color) {
        final int x = swatches.setSelectColor(color);
        post(() -> scrollTo(x, 0));
    }

    /**
     * Rings the swatch at the index of the palette and scrolls it into view.
     */
    public void setCheckIndex(int index) {
        if (index >= 0 && index < swatches.size()) {
            setChecked(swatches.colorAt(index));
        } else {
            swatches.setIndex(-1);
        }
    }

    /**
     * @return the colour's index in the palette, or -1
     */
    public int getColorIndex(int color) {
        for (int i = 0; i < swatches.size(); i++) {
            if (swatches.colorAt(i) == color) {
                return i;
            }
        }
        return -1;
    }

    /**
     * @return the ringed colour (black when none is)
     */
    public int getColor() {
        return swatches.getColor();
    }

    private static class Swatches extends ColorDragView {
        Swatches(Context context) {
            super(context);
        }

        int size() {
            return colors.length;
        }

        int colorAt(int index) {
            return colors[index];
        }
    }
}
