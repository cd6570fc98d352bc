/*
 * Dialog that shows a progress message with a confirm control and a cancel control. Builder
 * inflates the layout once, in its constructor, and wires both controls to an optional
 * OnLoadingListener. create() wraps that layout in a TrackToast and registers its progress text so
 * setProgress can rewrite it later. The window is centred, transparent behind the layout and three
 * quarters of the screen wide.
 */
package com.pelvovik.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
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

public class TrackToast extends Dialog {
    public TrackToast(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public void setProgress(String msg) {
        // A null message leaves the current text unchanged.
        if (null != msg)
            messageView.setText(msg);
    }

    private TextView messageView;

    public void setView(TextView messageView) {
        this.messageView = messageView;
    }

    public interface OnLoadingListener {
        void onSure();

        void onCancel();
    }

    public static class Builder {
        private final Context context;
        private final View contentView;
        private final TextView sureView;
        private final TextView cancelView;
        private OnLoadingListener listener;
        /**
         * Both default to true; create() copies them onto the dialog, so set them before calling
         * it.
         */
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(
                    R.layout.track_dialog_loading, null
            );
            sureView = contentView.findViewById(R.id.tvSure);
            // The listener is read at click time, so setListener works whether it is called before
            // or after create().
            sureView.setOnClickListener(this::onSureClicked);
            cancelView = contentView.findViewById(R.id.iv_cancel);
            cancelView.setOnClickListener(this::onCancelClicked);
        }

        private void onSureClicked(View view) {
            if (null != listener) {
                listener.onSure();
            }
        }

        private void onCancelClicked(View view) {
            if (null != listener) {
                listener.onCancel();
            }
        }

        public TrackToast create() {
            TrackToast toast = new TrackToast(context, R.style.dialog_style);
            toast.setContentView(contentView);
            // The progress text is registered as the message view that setProgress() rewrites.
            toast.setView(contentView.findViewById(R.id.tvProgress));
            Window window = toast.getWindow();
            if (null != window) {
                // Transparent window background so only the layout's own shape shows.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                window.setGravity(Gravity.CENTER);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
                DisplayMetrics metrics = CoreUtils.getMetrics();
                WindowManager.LayoutParams params = window.getAttributes();
                // For example, a 1080 px wide screen gives an 810 px wide dialog.
                params.width = (int) (metrics.widthPixels * 0.75);
                params.gravity = Gravity.CENTER_VERTICAL;
                window.setAttributes(params);
            }
            toast.setCanceledOnTouchOutside(canceledOnTouchOutside);
            toast.setCancelable(cancelable);
            return toast;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setListener(OnLoadingListener listener) {
            this.listener = listener;
            // Setting a listener also makes the cancel control visible.
            if (null != cancelView)
                cancelView.setVisibility(View.VISIBLE);
            return this;
        }
    }
}
