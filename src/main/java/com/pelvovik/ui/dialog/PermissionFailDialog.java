/*
 * A non-cancellable two-button alert about permissions. It reuses a generic alert layout, and
 * Builder fills the message and button labels from string resources. The button ids do not match
 * their roles: btnPositive carries the exit label and reports onCancel, while btnNegative carries
 * the authorization label and reports onSure. create() fixes the width at 80% of the screen on
 * every device and applies the same transparent background and animation style as the other
 * builders.
 */
package com.pelvovik.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;

public class PermissionFailDialog extends Dialog {

    private PermissionFailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnClickItemListener {
        void onCancel();

        void onSure();
    }

    public static class Builder {
        private final Context context;
        private final View contentView;
        private OnClickItemListener clickListener;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.veuisdk_alert_dialog, null);
            initViews();
        }

        private void initViews() {
            TextView tvMessage = contentView.findViewById(R.id.tvMessage);
            tvMessage.setText(context.getString(R.string.vemultitrack_dialog_message_permission));
            Button btnPositive = contentView.findViewById(R.id.btnPositive);
            btnPositive.setText(context.getString(R.string.vemultitrack_exit));
            btnPositive.setOnClickListener(v -> {
                onCancelClick(v);
            });
            Button btnNegative = contentView.findViewById(R.id.btnNegative);
            btnNegative.setText(context.getString(R.string.vecamera_authorization));
            btnNegative.setOnClickListener(v -> {
                onSureClick(v);
            });
        }

        /**
         * Neither handler dismisses the dialog; the listener decides what happens next.
         */
        private void onCancelClick(View v) {
            if (clickListener != null) {
                clickListener.onCancel();
            }
        }

        private void onSureClick(View v) {
            if (clickListener != null) {
                clickListener.onSure();
            }
        }

        public PermissionFailDialog create() {
            PermissionFailDialog dialog = new PermissionFailDialog(context, R.style.dialog_style);
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // There is no tablet branch here, so a 1080-pixel screen always gives 864 pixels.
                window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            // Back press and outside taps are both disabled, so the user must pick one of the two
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        public Builder setListener(OnClickItemListener listener) {
            this.clickListener = listener;
            return this;
        }
    }
}
