/*
 * A centred dialog with cancel, confirm and clip buttons, plus a layout that setWarning makes
 * visible. The public constructor delegates to a private themed one, which builds the views at
 * once, so the view fields are set as soon as the object exists. Cancel taps close the dialog
 * here. Confirm and clip taps go to a single registered listener. The dialog also closes itself
 * whenever its window loses focus.
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelvovik.R;

public class AudioToastDiaog extends Dialog implements View.OnClickListener {
    private TextView cancelButton;
    private TextView okButton;
    private TextView clipButton;
    private LinearLayout toastLayout;

    /**
     * Receives only confirm and clip taps; cancel is handled inside onClick and never reaches it.
     */
    private OnButtonClickChangeListener buttonClickListener;

    public AudioToastDiaog(Context context) {
        this(context, R.style.dialog_style);
    }

    /**
     * With no window, nothing is inflated and every view field stays null.
     */
    private void initViews() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        setContentView(R.layout.view_dialog_audio_toast);
        window.setGravity(Gravity.CENTER);
        cancelButton = findViewById(R.id.tv_cancel);
        okButton = findViewById(R.id.tv_ok);
        clipButton = findViewById(R.id.tv_clip);
        toastLayout = findViewById(R.id.ll_toast);
        cancelButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        clipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only cancel dismisses; confirm and clip leave the dialog open, so closing it is up to
        // the listener.
        if (v.getId() == R.id.tv_cancel) {
            dismiss();
        } else if (v.getId() == R.id.tv_ok) {
            buttonClickListener.onClickSure();

        } else if (v.getId() == R.id.tv_clip) {
            buttonClickListener.onClipAudio();

        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Any loss of window focus dismisses the dialog, not just a tap on cancel.
        if (!hasFocus) {
            dismiss();
        }
    }

    public void setOnButtonClickChangeListener(OnButtonClickChangeListener buttonClickListener) {
        this.buttonClickListener = buttonClickListener;
    }

    public interface OnButtonClickChangeListener {
        void onClickSure();

        void onClipAudio();

    }

    /**
     * initViews runs inside the constructor, so setWarning can be called before show().
     */
    private AudioToastDiaog(Context context, int theme) {
        super(context, theme);
        initViews();
    }

    public void setWarning() {
        toastLayout.setVisibility(View.VISIBLE);

    }
}
