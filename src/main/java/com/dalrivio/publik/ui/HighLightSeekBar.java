package com.dalrivio.publik.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * The tools' play and value bar: the part before the thumb is drawn in the highlight colour of
 * its progress drawable, the rest in the track colour.
 */
public class HighLightSeekBar extends AppCompatSeekBar {

    public HighLightSeekBar(Context context) {
        super(context);
    }

    public HighLightSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HighLightSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
