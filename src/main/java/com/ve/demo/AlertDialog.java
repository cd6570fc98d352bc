/*
 * The binding is inflated in the constructor, so every setter works before show; onCreate only
 * installs its root as the content. Each button goes through setButton, which sets its text,
 * visibility and click handler and recomputes the divider between the two.
 */
package com.ve.demo;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;

import com.ve.demo.databinding.AppAlertDialogBinding;

/**
 * The app's alert: a title, a message and up to two buttons (app_alert_dialog). A button whose
 * text is empty is not shown; a click calls its listener, then closes the dialog.
 */
public class AlertDialog extends android.app.Dialog {
    private final AppAlertDialogBinding binding;

    public AlertDialog(@NonNull Context context) {
        super(context, R.style.Theme_AppCompat_Light_Dialog_Alert);
        binding = AppAlertDialogBinding.inflate(getLayoutInflater());
        // Both buttons start hidden with no listener, and the divider with them, until a setter
        // gives them text.
        setButton(binding.btnPositive, null, null, DialogInterface.BUTTON_POSITIVE);
        setButton(binding.btnNegative, null, null, DialogInterface.BUTTON_NEGATIVE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(binding.getRoot());
    }

    @Override
    public void setTitle(CharSequence title) {
        binding.mTvTitle.setText(title);
        // An empty title hides the title view instead of leaving a blank line.
        binding.mTvTitle.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
    }

    public void setMessage(CharSequence msg) {
        binding.tvMessage.setText(msg);
    }

    public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
        setButton(binding.btnPositive, text, listener, DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * @param color the button's text colour; 0 keeps the layout's
     */
    public void setNegativeButton(String text, DialogInterface.OnClickListener listener, int color) {
        setButton(binding.btnNegative, text, listener, DialogInterface.BUTTON_NEGATIVE);
        if (color != 0) {
            binding.btnNegative.setTextColor(color);
        }
    }

    private void setButton(Button button, String text, DialogInterface.OnClickListener listener, int which) {
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // The click hands this dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE to the listener, then
        // dismisses even when no listener was given.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onClick(this, which);
            }
            dismiss();
        });
        // The divider shows only when both buttons are visible: setting only a positive text
        // leaves the negative gone and hides the divider.
        boolean both = binding.btnPositive.getVisibility() == View.VISIBLE
                && binding.btnNegative.getVisibility() == View.VISIBLE;
        binding.ivInterval.setVisibility(both ? View.VISIBLE : View.GONE);
    }
}
