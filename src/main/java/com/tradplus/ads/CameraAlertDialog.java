/*
 * Alert dialog with a title, a message and two buttons, styled and sized for the camera screens.
 * The static showAlert calls show() first, which runs onCreate to inflate the layout and look up
 * the views, and only then fills in the texts. Either button goes through handleResult, which
 * dismisses the dialog and then calls the matching listener set through setPositiveButton or
 * setNegativeButton.
 */
package com.tradplus.ads;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alvaza.base.lib.utils.CoreUtils;
import com.dalrivio.camera.R;

/**
 * 摄像头操作模块的 AlertDialog<br/>
 * 
 */
public class CameraAlertDialog extends Dialog {

    /**
     * Optional. handleResult skips a null listener, so the button then only dismisses the dialog.
     */
    private DialogInterface.OnClickListener positiveListener, negativeListener;
    private TextView titleView, messageView;
    private TextView sureView, cancelView;

    public CameraAlertDialog(@NonNull  Context context) {
        super(context, R.style.vecamera_dialog);
    }

    private void onCancelClick(  View view) {
        handleResult(DialogInterface.BUTTON_NEGATIVE);
    }

    private void onSureClick(  View view) {
        handleResult(DialogInterface.BUTTON_POSITIVE);
    }

    public static CameraAlertDialog showAlert(Context context, String title, String msg,
                                              String okStr) {
        CameraAlertDialog alert = new CameraAlertDialog(context);
        // Must run before the views are touched. They are assigned in onCreate, which show()
        // triggers, so setting text first would throw a NullPointerException.
        alert.show();
        // A null or empty title hides the title view instead of leaving blank space.
        if (TextUtils.isEmpty(title))
            alert.titleView.setVisibility(View.GONE);
        else {
            alert.titleView.setVisibility(View.VISIBLE);
            alert.titleView.setText(title);
        }
        alert.messageView.setText(msg);
        alert.sureView.setText(okStr);
        return alert;
    }

    protected CameraAlertDialog handleResult(int result) {
        if (result == DialogInterface.BUTTON_POSITIVE) {
            // The dialog is dismissed before the listener is called, so the listener runs with the
            // dialog already closing.
            dismiss();
            if (null != positiveListener) {
                positiveListener.onClick(this, result);
            }
        } else if (result == DialogInterface.BUTTON_NEGATIVE) {
            dismiss();
            if (null != negativeListener) {
                negativeListener.onClick(this, result);
            }
        }
        // Any other result code changes nothing and only returns the dialog.
        return this;
    }

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        setContentView(LayoutInflater.from(getContext()).inflate(
                R.layout.vecamera_dialog_alert_layout, null));
        titleView = findViewById(R.id.tvTitle);
        messageView = findViewById(R.id.tvMsg);
        cancelView = findViewById(R.id.tvCancel);
        cancelView.setOnClickListener(this::onCancelClick);
        sureView = findViewById(R.id.tvSure);
        sureView.setOnClickListener(this::onSureClick);
        Window window = getWindow();
        DisplayMetrics metrics = CoreUtils.getMetrics();
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Width is three quarters of the screen width from CoreUtils; for example, 1080 px gives
        // 810 px.
        attributes.width = (int) (metrics.widthPixels * 0.75);
        attributes.gravity = Gravity.CENTER_VERTICAL;
        window.setAttributes(attributes);
    }

    public CameraAlertDialog setNegativeButton(DialogInterface.OnClickListener negativeListener) {
        this.negativeListener = negativeListener;
        return this;
    }

    public CameraAlertDialog setPositiveButton(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public static CameraAlertDialog showAlert(Context context, String title, String msg, String okStr,
            String negative) {
        // Reuses the four-argument variant, then labels the cancel button. Otherwise that button
        // keeps the text from the layout.
        CameraAlertDialog alert = showAlert(context, title, msg, okStr);
        alert.cancelView.setText(negative);
        return alert;
    }
}
