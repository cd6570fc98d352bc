/*
 * Shows a centered dialog with a horizontal progress bar, a whole-number percentage label, an
 * optional message and a cancel button. Setters store their values and touch the views only once
 * onCreate has bound them, and onCreate replays the message, mode and progress. The cancel button
 * and the back key both report to the CancelListener. The cancel button never dismisses the dialog
 * itself, and the back key does so only when no listener is set.
 */
package com.dalrivio.publik.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalrivio.publik.R;

import java.math.BigDecimal;

public class HorizontalProgressDialog extends Dialog {
    private TextView messageView;
    private ProgressBar progressBar;
    private TextView percentView;
    private ImageView cancelButton;
    private boolean indeterminate;
    private String message;
    private int max = 100;
    private int progress = 0;
    private CancelListener cancelListener = null;

    public HorizontalProgressDialog(Context context) {
        super(context, R.style.dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.vepub_ve_horizontal_progress_dialog, null);
        messageView = mView.findViewById(R.id.tvMessage);
        progressBar = mView.findViewById(R.id.horiProgress);
        percentView = mView.findViewById(R.id.tvExportProgress);
        cancelButton = mView.findViewById(R.id.ivCancelExport);
        // The handler reads cancelListener at click time, so a listener set after onCreate is
        // still used; with none set, a tap does nothing.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
        setMessage(message);

        setContentView(mView);
        setIndeterminate(indeterminate);
        if (!indeterminate) {
            setProgress(progress);
        }

        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        // Only gravity is changed; width and height stay as the layout and the dialog style give
        // them.
        this.onWindowAttributesChanged(attributes);
    }

    public void setCancelListener(CancelListener listener) {
        cancelListener = listener;
    }

    @Override
    public void onBackPressed() {
        // With a listener set, back is consumed and the dialog stays open unless the listener
        // closes it.
        if (cancelListener != null) {
            cancelListener.onCancel();
        } else {
            super.onBackPressed();
        }
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
        }
    }

    public void setIndeterminate(boolean indeterminate) {
        this.indeterminate = indeterminate;
        if (progressBar != null) {
            progressBar.setIndeterminate(indeterminate);
        }
    }

    public void setMax(int max) {
        this.max = max;
        this.setProgress(progress);
    }

    public void setProgress(int progress) {
        // Clamps to the range 0 to max and pushes max to the bar before the value, as in the
        // circular dialog.
        this.progress = Math.max(0, Math.min(max, progress));
        if (progressBar != null) {
            progressBar.setMax(max);
            progressBar.setProgress(this.progress);
            // The percentage is progress / max * 100 in double, truncated by intValue: progress 37
            // of max 200 gives 18.5, which is shown as "18%".
            BigDecimal b = new BigDecimal((double) this.progress / max * 100.0);
            percentView.setText(b.intValue() + "%");
        }
    }

    public interface CancelListener {
        void onCancel();
    }
}
