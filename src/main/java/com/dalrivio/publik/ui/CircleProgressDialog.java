/*
 * Shows a centered, fixed-size dialog holding a circular progress bar, an optional message and an
 * optional close button. Setters keep their values in fields and update the views only after
 * onCreate has found them. onCreate then replays the stored message, mode and progress through the
 * same setters, so values set before the first show still appear.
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
import android.widget.TextView;

import com.dalrivio.publik.R;

public class CircleProgressDialog extends Dialog {
    private TextView messageView;
    private CircleProgressBar progressBar;

    private boolean indeterminate;
    private String message;
    private int max = 100;
    private int progress = 0;
    private ImageView closeButton;
    private boolean closeHidden;
    private View.OnClickListener closeListener;

    public CircleProgressDialog(Context context) {
        super(context, R.style.dialog);
    }

    public CircleProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        View mView = LayoutInflater.from(getContext()).inflate(R.layout.vepub_ve_progress_dialog, null);
        messageView = mView.findViewById(R.id.tvMessage);
        closeButton = mView.findViewById(R.id.imgclose);
        // The close button's visibility and listener are read only here, so setCloseHidden and
        // setOnCloseListener take effect only if they are called before the dialog is created.
        if (closeHidden) {
            closeButton.setVisibility(View.GONE);
        } else {
            closeButton.setOnClickListener(closeListener);
            closeButton.setVisibility(View.VISIBLE);
        }

        progressBar = mView.findViewById(R.id.pbProgress);
        setMessage(message);

        setContentView(mView);
        setIndeterminate(indeterminate);
        if (!indeterminate) {
            setProgress(progress);
        }

        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        attributes.gravity = Gravity.CENTER;
        // The window size comes from the dp_161 and dp_138 dimension resources, converted to
        // pixels and truncated to int.
        attributes.width = (int) getContext().getResources().getDimension(R.dimen.dp_161);
        attributes.height = (int) getContext().getResources().getDimension(R.dimen.dp_138);
        this.onWindowAttributesChanged(attributes);
    }

    public void setMessage(String message) {
        this.message = message;
        if (messageView != null) {
            messageView.setText(message);
            // A null or empty message hides the text view instead of leaving a blank line.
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
        // Re-clamps the current progress to the new max: progress 80 followed by setMax(50) stores
        // 50, and raising max later does not bring back 80.
        this.max = max;
        this.setProgress(progress);
    }

    public void setProgress(int progress) {
        // Clamps to the range 0 to max, so with max 100 a value of 150 becomes 100 and -5 becomes
        // 0; the bar's max is pushed before the value so the clamped value fits it.
        this.progress = Math.max(0, Math.min(max, progress));
        if (progressBar != null) {
            progressBar.setMax(max);
            progressBar.setProgress(this.progress);
        }
    }

    public void setCloseHidden(boolean hide) {
        closeHidden = hide;
    }

    public void setOnCloseListener(View.OnClickListener listener) {
        closeListener = listener;
    }
}
