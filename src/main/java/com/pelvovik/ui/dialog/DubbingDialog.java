/*
 * A start-or-cancel prompt with a replace check box, built by reusing a shared toast layout.
 * onCreate hides that layout's loading overlay and reveals its embedded dubbing panel. Both
 * buttons pass through handleButtonClick, which calls the matching listener and only then cancels
 * the dialog, so a listener can still query isChecked from its callback before the dialog closes.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.pelvovik.R;

public class DubbingDialog extends Dialog {
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    private CheckBox replaceCheckBox;

    public DubbingDialog(@NonNull Context context) {
        super(context, R.style.vemultitrack_dialog);
    }

    private void onCancelClick(View view) {
        handleButtonClick(DialogInterface.BUTTON_NEGATIVE);
    }

    private void onStartClick(View view) {
        handleButtonClick(DialogInterface.BUTTON_POSITIVE);
    }

    /**
     * The listener runs before cancel(). Using cancel() rather than dismiss() also fires any
     * OnCancelListener attached to the dialog.
     */
    protected void handleButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            if (positiveListener != null) {
                positiveListener.onClick(this, which);
            }
            cancel();
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            if (negativeListener != null) {
                negativeListener.onClick(this, which);
            }
            cancel();
        }
    }

    /**
     * Works only after onCreate has assigned the check box, which happens on the first show().
     */
    public boolean isChecked() {
        return replaceCheckBox.isChecked();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.vecommon_layout_toast, null));

        // The layout holds both a loading overlay and the dubbing panel; only the panel is left
        // visible.
        RelativeLayout blackLayout = findViewById(R.id.loading_black);
        blackLayout.setVisibility(View.GONE);
        LinearLayout dubbingDialog = findViewById(R.id.dubbingDialog);
        dubbingDialog.setVisibility(View.VISIBLE);

        replaceCheckBox = findViewById(R.id.cbReplace);
        findViewById(R.id.cancel).setOnClickListener(v -> {
            onCancelClick(v);
        });
        findViewById(R.id.start).setOnClickListener(v -> {
            onStartClick(v);
        });

    }

    public void setNegativeButton(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setPositiveButton(
            DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }
}
