package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The engine's image button of the screens' layouts.
 */
public class ExtImageView extends AppCompatImageView {

    public ExtImageView(Context context) {
        super(context);
    }

    public ExtImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
