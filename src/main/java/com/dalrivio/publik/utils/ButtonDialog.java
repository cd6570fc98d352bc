/*
 * Builds its view from a fixed layout and looks up the title, message and two button views once in
 * the constructor; callers then fill them through setters. The title and message setters show or
 * hide their view by whether the text is empty, and both button setters go through one shared
 * binding routine, which also hands the listener the platform's constant for the button that was
 * pressed.
 */
package com.dalrivio.publik.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dalrivio.publik.R;

/**
 * A message dialog with a title and up to two buttons; a button without text is hidden. Each
 * button calls its listener and closes the dialog.
 */
public class ButtonDialog extends Dialog {
    /**
     * Set once in the constructor, after the layout is inflated; every setter writes to these
     * views directly, so the layout must hold all four ids or the setters fail on a null view.
     */
    private final TextView titleView;
    private final TextView messageView;
    private final TextView positiveView;
    private final TextView negativeView;

    public ButtonDialog(Context context) {
        super(context, R.style.dialog);
        // The layout has to be in place before the findViewById calls below, which would otherwise
        // return null.
        setContentView(R.layout.vepub_button_dialog);
        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        positiveView = findViewById(R.id.btnPositive);
        negativeView = findViewById(R.id.btnNegative);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        // Null or "" hides the title with GONE, so it takes no space; a later call with text shows
        // it again.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessageText(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * The cast sends a String caller to the CharSequence version rather than back into this
     * overload.
     */
    public void setMessageText(String message) {
        setMessageText((CharSequence) message);
    }

    /**
     * Aligns the message, e.g. Gravity.CENTER.
     */
    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        bind(positiveView, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        bind(negativeView, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    /**
     * Like setNegativeButton, with the button's text in the given colour (0 keeps the theme's).
     */
    public void setNegativeButtonWithColor(String text, DialogInterface.OnClickListener listener, int color) {
        // When text is empty the button is hidden, yet a non-zero colour is still applied to it.
        setNegativeButton(text, listener);
        if (color != 0) {
            negativeView.setTextColor(color);
        }
    }

    private void bind(TextView button, String text, final DialogInterface.OnClickListener listener, final int which) {
        // Returning early leaves any click listener from an earlier call in place on the now
        // hidden button.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // which is BUTTON_POSITIVE or BUTTON_NEGATIVE, so one listener can serve both
                    // buttons and tell them apart.
                    listener.onClick(ButtonDialog.this, which);
                }
                // Runs after the listener and also when the listener is null, so every click
                // closes the dialog.
                dismiss();
            }
        });
    }
}
