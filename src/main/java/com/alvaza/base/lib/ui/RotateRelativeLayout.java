package com.alvaza.base.lib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The layout holding the recorder's on-screen display.
 */
public class RotateRelativeLayout extends RelativeLayout {

    public RotateRelativeLayout(Context context) {
        super(context);
    }

    public RotateRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RotateRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
