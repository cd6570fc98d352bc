package com.dalrivio.publik.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round download progress over filter and template thumbnails.
 */
public class RoundProgressBar extends CircleProgressBar {

    public RoundProgressBar(Context context) {
        super(context);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
