/*
 * Both constructors pass straight to CircleProgressBar, so this view draws and behaves exactly
 * like it.
 */
package com.dalrivio.publik.ui;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The round download progress on list items.
 */
public class CircleProgressBarView extends CircleProgressBar {

    public CircleProgressBarView(Context context) {
        super(context);
    }

    public CircleProgressBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
