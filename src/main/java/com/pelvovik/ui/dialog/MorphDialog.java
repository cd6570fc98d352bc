/*
 * A fixed, non-cancellable dialog with confirm, close and prompt buttons, assembled through
 * Builder. The Builder inflates the content view once in its constructor and wires each button to
 * forward to the listener. The listener is read at click time, so setListener may come after
 * create(). create() wraps that view in a new MorphDialog with a transparent background, a custom
 * animation style and a width fraction chosen by whether the SDK UI config reports a tablet.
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

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.alvaza.base.lib.utils.CoreUtils;

public class MorphDialog extends Dialog {
    public MorphDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnClickListener {
        void onCancel();

        void onSure();

        void onPrompt();
    }

    public static class Builder {
        private final Context context;
        /**
         * Inflated only in the constructor, so every dialog this Builder creates is given this
         * same view.
         */
        private final View contentView;
        private OnClickListener clickListener;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_morph, null);
            initViews();
        }

        private void initViews() {
            contentView.findViewById(R.id.btnSure).setOnClickListener(v -> {
                onSureClick(v);
            });
            contentView.findViewById(R.id.btnClose).setOnClickListener(v -> {
                onCloseClick(v);
            });
            contentView.findViewById(R.id.btnPrompt).setOnClickListener(v -> {
                onPromptClick(v);
            });
        }

        /**
         * None of the three handlers dismiss the dialog; closing it is left to the listener.
         */
        private void onSureClick(View v) {
            if(clickListener != null) {
                clickListener.onSure();
            }
        }

        private void onCloseClick(View v) {
            if(clickListener != null) {
                clickListener.onCancel();
            }
        }

        private void onPromptClick(View v) {
            if(clickListener != null) {
                clickListener.onPrompt();
            }
        }

        public MorphDialog create() {
            MorphDialog morphDialog = new MorphDialog(context, R.style.dialog_style);
            morphDialog.setContentView(contentView);
            Window window = morphDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);

                // Tablets get 30% of the screen width and phones 60%, so a 1080-pixel screen gives
                // 324 or 648 pixels.
                if (SdkEntry.getSdkService().getUIConfig().isPad()) {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.3), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.6), ViewGroup.LayoutParams.WRAP_CONTENT);

                }
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            // Outside taps and back press are both disabled, so the dialog closes only through
            // code such as the listener's.
            morphDialog.setCanceledOnTouchOutside(false);
            morphDialog.setCancelable(false);
            return morphDialog;
        }

        public Builder setListener(OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }
    }
}
