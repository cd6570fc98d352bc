/*
 * Stores the title, message and two button settings through its setters, then builds the whole
 * view in code in onCreate as a dark rounded card with the message and a right-aligned button row.
 * The fields are read only while that view is built, so the setters must be called before the
 * dialog is first shown, and later changes do not reach the screen. Each button passes its Dialog
 * constant to onButton, which picks the matching listener, runs it and then dismisses the dialog.
 */
package com.pelvovik.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.pelvovik.R;

/**
 * A question with up to two answers: title (hidden when empty), message, and a positive and a
 * negative button, each with its text colour. A button without text is not shown. Either button
 * tells its listener and closes the dialog; the back key cancels it (when cancelable).
 */
public class ConfirmDialog extends Dialog {

    /**
     * Null or empty leaves the title row out of the layout entirely.
     */
    private String title;
    private String message;
    private String positiveText;
    private String negativeText;
    /**
     * Holds 0, a colour resource id or a raw ARGB value, told apart only when resolveColor runs in
     * onCreate.
     */
    private int positiveColor;
    private int negativeColor;
    /**
     * May be null; the button then still closes the dialog.
     */
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    public ConfirmDialog(@NonNull Context context) {
        super(context, R.style.vemultitrack_dialog);
    }

    /**
     * This overloads Dialog.setTitle(CharSequence) rather than overriding it, so only calls made
     * with a String reach this field; a CharSequence argument goes to the framework method
     * instead.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    /** @param color a colour resource id, or a colour value; 0 for the default */
    public void setPositiveButton(String text, int color, DialogInterface.OnClickListener listener) {
        positiveText = text;
        positiveColor = color;
        positiveListener = listener;
    }

    public void setNegativeButton(String text, int color, DialogInterface.OnClickListener listener) {
        negativeText = text;
        negativeColor = color;
        negativeListener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window title is dropped so that only the built card shows; the call comes before
        // setContentView, which the framework requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        int pad = dp(20);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // The bottom padding is smaller than the rest because the buttons carry their own 10dp
        // vertical padding.
        root.setPadding(pad, pad, pad, dp(8));
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(0xFF2A2A2A);
        bg.setCornerRadius(dp(8));
        root.setBackground(bg);
        root.setMinimumWidth(dp(280));

        if (!TextUtils.isEmpty(title)) {
            TextView tvTitle = new TextView(context);
            tvTitle.setId(R.id.tvTitle);
            tvTitle.setText(title);
            tvTitle.setTextColor(Color.WHITE);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            tvTitle.setPadding(0, 0, 0, dp(10));
            root.addView(tvTitle);
        }
        TextView tvMessage = new TextView(context);
        tvMessage.setId(R.id.tvMessage);
        tvMessage.setText(message);
        tvMessage.setTextColor(0xFFDDDDDD);
        tvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        root.addView(tvMessage);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, dp(12), 0, 0);
        // Negative is added before positive, so with END gravity the positive button sits
        // rightmost; a button whose text is null or empty is skipped.
        if (!TextUtils.isEmpty(negativeText)) {
            buttons.addView(button(negativeText, negativeColor, DialogInterface.BUTTON_NEGATIVE));
        }
        if (!TextUtils.isEmpty(positiveText)) {
            buttons.addView(button(positiveText, positiveColor, DialogInterface.BUTTON_POSITIVE));
        }
        root.addView(buttons);
        // WRAP_CONTENT lets the card size itself to its contents, bounded below by the 280dp
        // minimum width.
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    private TextView button(String text, int color, final int which) {
        TextView tv = new TextView(getContext());
        tv.setText(text);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        tv.setTextColor(resolveColor(color));
        tv.setPadding(dp(14), dp(10), dp(14), dp(10));
        // which is BUTTON_POSITIVE or BUTTON_NEGATIVE and picks the listener in onButton.
        tv.setOnClickListener(v -> onButton(which));
        return tv;
    }

    /** The listener runs first, then the dialog closes. */
    void onButton(int which) {
        // Any value other than BUTTON_POSITIVE falls through to the negative listener.
        DialogInterface.OnClickListener listener =
                which == DialogInterface.BUTTON_POSITIVE ? positiveListener : negativeListener;
        if (listener != null) {
            listener.onClick(this, which);
        }
        // Dismissal follows the listener, so a listener that throws leaves the dialog open.
        dismiss();
    }

    private int resolveColor(int color) {
        if (color == 0) {
            return Color.WHITE;
        }
        // Resource ids live in the 0x7f package; anything else is taken as the colour itself.
        if ((color >>> 24) == 0x7f) {
            try {
                return ContextCompat.getColor(getContext(), color);
            } catch (RuntimeException e) {
                // If the id cannot be resolved, the number itself is used as an ARGB colour.
                return color;
            }
        }
        return color;
    }

    private int dp(int v) {
        // Rounds to the nearest pixel; at density 2.0, dp(20) is (int)(40 + 0.5) = 40 and dp(8) is
        // 16.
        return (int) (v * getContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
