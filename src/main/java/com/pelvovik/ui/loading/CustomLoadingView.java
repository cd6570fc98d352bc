package com.pelvovik.ui.loading;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelvovik.R;

/**
 * Stands over a list while its data loads: a spinner, then, when loading failed, the message
 * with a retry button (and a cancel button unless hidden).
 */
public class CustomLoadingView extends FrameLayout {

    public interface OnCustomLoadingListener {
        /**
         * The user asked to load again.
         *
         * @return true when loading started again, so the spinner shows
         */
        boolean reloadLoading();

        /**
         * The user gave up loading.
         */
        void onCancel();
    }

    private final ProgressBar progressBar;
    private final LinearLayout errorLayout;
    private final TextView messageView;
    private final Button cancelButton;
    private OnCustomLoadingListener listener;
    private boolean hideCancel;

    public CustomLoadingView(Context context) {
        this(context, null);
    }

    public CustomLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        progressBar = new ProgressBar(context);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        errorLayout = new LinearLayout(context);
        errorLayout.setOrientation(LinearLayout.VERTICAL);
        errorLayout.setGravity(Gravity.CENTER);
        messageView = new TextView(context);
        messageView.setTextColor(Color.WHITE);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        messageView.setGravity(Gravity.CENTER);
        errorLayout.addView(messageView);
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.CENTER);
        Button retryButton = new Button(context);
        retryButton.setText(R.string.vemultitrack_reload);
        retryButton.setOnClickListener(v -> onRetry());
        buttons.addView(retryButton);
        cancelButton = new Button(context);
        cancelButton.setText(android.R.string.cancel);
        cancelButton.setOnClickListener(v -> onCancel());
        buttons.addView(cancelButton);
        errorLayout.addView(buttons);
        addView(errorLayout, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        showLoading();
    }

    public void setListener(OnCustomLoadingListener listener) {
        this.listener = listener;
    }

    /**
     * Fills the view behind the spinner and the error message with a colour (the panels' own).
     */
    public void setBackground(int color) {
        setBackgroundColor(color);
    }

    public void setHideCancel(boolean hideCancel) {
        this.hideCancel = hideCancel;
        cancelButton.setVisibility(hideCancel ? GONE : VISIBLE);
    }

    /**
     * Shows the spinner.
     */
    public void showLoading() {
        setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        errorLayout.setVisibility(GONE);
    }

    public void loadError() {
        loadError(null, true);
    }

    public void loadError(String message) {
        loadError(message, true);
    }

    /**
     * Shows that loading failed.
     *
     * @param canRetry whether the retry button shows
     */
    public void loadError(String message, boolean canRetry) {
        setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
        errorLayout.setVisibility(VISIBLE);
        messageView.setText(TextUtils.isEmpty(message) ? "" : message);
        ((LinearLayout) errorLayout.getChildAt(1)).getChildAt(0).setVisibility(canRetry ? VISIBLE : GONE);
        cancelButton.setVisibility(hideCancel ? GONE : VISIBLE);
    }

    private void onRetry() {
        if (listener != null && listener.reloadLoading()) {
            showLoading();
        }
    }

    private void onCancel() {
        setVisibility(GONE);
        if (listener != null) {
            listener.onCancel();
        }
    }
}
