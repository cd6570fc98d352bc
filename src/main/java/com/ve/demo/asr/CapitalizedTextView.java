/*
 * A TextView that upper-cases the first character of any text it is given and leaves the rest as
 * is.
 */
package com.ve.demo.asr;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

public class CapitalizedTextView extends AppCompatTextView {
    public CapitalizedTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        // Empty text passes through; "hello" becomes "Hello". The concatenation yields a plain
        // String, so any styling spans are dropped.
        CharSequence outputText = text.length() > 0 ? String.valueOf(text.charAt(0)).toUpperCase() + text.subSequence(1, text.length()) : text;
        super.setText(outputText, type);
    }
}
