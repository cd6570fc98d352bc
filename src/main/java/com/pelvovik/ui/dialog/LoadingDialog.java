/*
 * A centred progress dialog that cannot be cancelled by the user. Its single text view can be
 * updated from any thread, and it dismisses itself as soon as its window loses focus. Views are
 * built in the private constructor, so setText works before show().
 */
package com.pelvovik.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.pelvovik.R;

public class LoadingDialog extends Dialog {
    private TextView textView;

    public LoadingDialog(Context context) {
        this(context, R.style.Dialog_Loading);
    }

    private void initViews() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        setContentView(R.layout.view_dialog_loading);
        window.setGravity(Gravity.CENTER);
        // Neither back press nor outside taps close it; only dismiss() or loss of focus does.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        textView = findViewById(R.id.tv_loading_text);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        if (!hasFocus) {
            dismiss();
        }
    }

    public void setText(final String text) {
        // Posting to the view's queue runs the update on the UI thread, so background threads may
        // call this.
        textView.post(new Runnable() {
            @Override
            public void run() {
                textView.setText(text);
            }
        });
    }

    private LoadingDialog(Context context, int theme) {
        super(context, theme);
        initViews();
    }
}
