/*
 * A confirmation dialog with title, message, cancel and confirm views, sized to three quarters of
 * the screen width. showAlert creates and shows it, then fills in the texts. Both buttons route
 * through handleButtonClick, which dismisses first and then calls the DialogInterface listener
 * registered for that button, if any. Listeners are read only at click time, so they may be set
 * before or after showing.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class ClearAlertDialog extends Dialog {
    private DialogInterface.OnClickListener positiveListener;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * Assigned in onCreate, so they stay null until the dialog has been shown once.
     */
    TextView titleText;
    TextView messageText;
    TextView sureButton;

    public ClearAlertDialog(@NonNull Context context) {
        super(context, R.style.vemultitrack_dialog);
    }

    private void onCancelClick(View view) {
        handleButtonClick(DialogInterface.BUTTON_NEGATIVE);
    }

    private void onSureClick(View view) {
        handleButtonClick(DialogInterface.BUTTON_POSITIVE);
    }

    public static ClearAlertDialog showAlert(Context context, String title, String msg, String sureText) {
        ClearAlertDialog alertDialog = new ClearAlertDialog(context);
        // show() must come first because it triggers onCreate, which looks up the text views;
        // setting text before that would dereference null fields.
        alertDialog.show();
        alertDialog.titleText.setText(title);
        alertDialog.messageText.setText(msg);
        alertDialog.sureButton.setText(sureText);
        return alertDialog;
    }

    /**
     * Any value other than BUTTON_POSITIVE or BUTTON_NEGATIVE is ignored. The dialog is dismissed
     * before the callback runs, so the listener sees a dialog that is already closing.
     */
    protected void handleButtonClick(int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            dismiss();
            if (positiveListener != null) {
                positiveListener.onClick(this, which);
            }
        } else if (which == DialogInterface.BUTTON_NEGATIVE) {
            dismiss();
            if (negativeListener != null) {
                negativeListener.onClick(this, which);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutInflater.from(getContext()).inflate(R.layout.vemultitrack_dialog_clear_layout, null));

        titleText = findViewById(R.id.tvTitle);
        messageText = findViewById(R.id.tvMsg);

        findViewById(R.id.tvCancel).setOnClickListener(v -> {
            onCancelClick(v);
        });
        sureButton = findViewById(R.id.tvSure);
        sureButton.setOnClickListener(v -> {
            onSureClick(v);
        });

        Window window = getWindow();
        DisplayMetrics metrics = CoreUtils.getMetrics();
        WindowManager.LayoutParams lp = window.getAttributes();
        // A 1080-pixel-wide screen gives a width of 810 pixels; the int cast truncates any
        // fraction.
        lp.width = (int) (metrics.widthPixels * 0.75);
        lp.gravity = Gravity.CENTER_VERTICAL;
        window.setAttributes(lp);
    }

    public void setNegativeButton(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
    }

    public void setPositiveButton(
            DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
    }
}
