/*
 * Behaves as a plain TextView: each constructor passes its arguments to the matching TextView
 * constructor, and the onDraw and setText overrides only call through to the parent.
 */
package com.pelvovik.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;

public class ExtTextView2 extends TextView {

    public ExtTextView2(Context context) {
        super(context);
        initView(context);
    }

    /**
     * Called from three of the four constructors, not the four-argument one, and its body is
     * empty.
     */
    private void initView(Context mContext) {
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public ExtTextView2(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ExtTextView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public ExtTextView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }

}
