/*
 * A plain VideoView subclass whose only constructor, used for layout inflation, passes context and
 * attributes to VideoView.
 */
package com.dalrivio.lite.demo.cliputil;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class ClipVideoView extends VideoView {

    public ClipVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
