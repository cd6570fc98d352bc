/*
 * Builds its content from one layout in the constructor and keeps the six views it needs. Each
 * setter then fills a view and hides it when given empty or null text, so callers set up only the
 * parts they use. A button's tap calls the caller's listener with the dialog and that button's
 * DialogInterface constant, then dismisses the dialog whether or not a listener was given.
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
 * A dialog with a title, two lines of message and two buttons. The alternate style puts the
 * buttons one above the other.
 */
public class OptionsDialog extends Dialog {
    private final TextView titleView;
    private final TextView messageView;
    private final TextView message2View;
    private final TextView positiveView;
    private final TextView negativeView;
    private final View buttonBar;

    public OptionsDialog(Context context) {
        super(context, R.style.dialog);
        setContentView(R.layout.vepub_options_dialog);
        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMessage);
        message2View = findViewById(R.id.tvMessage2);
        positiveView = findViewById(R.id.btnPositive);
        negativeView = findViewById(R.id.btnNegative);
        // buttonBar is kept as a plain View, but setAlternateStyle casts it, so the layout's
        // llButtons must be a LinearLayout.
        buttonBar = findViewById(R.id.llButtons);
    }

    public void setTitleText(String title) {
        titleView.setText(title);
        // An empty or null title removes the title row (GONE, not INVISIBLE), so the messages move
        // up into its space.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    /**
     * @param color colour of both message lines; 0 keeps the theme's
     */
    public void setMessages(String message, String message2, int color) {
        show(messageView, message, color);
        show(message2View, message2, color);
    }

    public void setMessageGravity(int gravity) {
        messageView.setGravity(gravity);
        message2View.setGravity(gravity);
    }

    public void setAlternateStyle(boolean alternate) {
        ((android.widget.LinearLayout) buttonBar).setOrientation(alternate
                ? android.widget.LinearLayout.VERTICAL : android.widget.LinearLayout.HORIZONTAL);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        bind(positiveView, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
        bind(negativeView, text, listener, DialogInterface.BUTTON_NEGATIVE);
    }

    private static void show(TextView view, String text, int color) {
        view.setText(text);
        view.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // A colour of 0 leaves the text colour that the layout or theme gave the view.
        if (color != 0) {
            view.setTextColor(color);
        }
    }

    private void bind(TextView button, String text, final DialogInterface.OnClickListener listener, final int which) {
        // An empty text hides the button and ignores the listener argument; a click listener set
        // by an earlier call stays on the hidden view.
        if (TextUtils.isEmpty(text)) {
            button.setVisibility(View.GONE);
            return;
        }
        button.setVisibility(View.VISIBLE);
        button.setText(text);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a null listener the button still works and only closes the dialog.
                if (listener != null) {
                    listener.onClick(OptionsDialog.this, which);
                }
                // The dialog is dismissed after the callback, so the listener runs while the
                // dialog is still showing.
                dismiss();
            }
        });
    }
}
