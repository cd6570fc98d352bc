/*
 * Builds a modal dialog anchored to the bottom of the screen with five options, and reports a tap
 * as an index from 1 to 5 through OnClickListener.onSure. The Builder inflates a pad or phone
 * layout in its constructor and wires each option's TextView to a handler. create() then places
 * that one content view in a new dialog and sets the window's width, gravity and bottom padding
 * using the same pad check. Handlers read the listener only when a tap happens, so setListener can
 * come before or after create(). The dialog ignores back presses and outside touches, so the
 * caller has to dismiss it.
 */
package com.pelvovik.ui.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * 统一操作弹窗
 */
public class UnifiedSettingDialog extends Dialog {
    public UnifiedSettingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * The content view is inflated once per Builder and handed to the dialog in create(), so one
     * Builder backs one dialog.
     */
    public static class Builder {
        private final Context context;
        private OnClickListener listener;
        private final View contentView;
        private TextView option1, option2, option3, option4, option5;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            // The pad flag picks the layout here, and create() checks the same flag to size the
            // window, so the two stay consistent.
            if (SdkEntry.getSdkService().getUIConfig().isPad()) {
                contentView = LayoutInflater.from(context).inflate(R.layout.dialog_unified_setting_pad, null);
            } else {
                contentView = LayoutInflater.from(context).inflate(R.layout.dialog_unified_setting, null);
            }
            bindViews();
        }

        /**
         * Both layouts must contain tv_1 to tv_5. A missing id leaves the field null, and the
         * setOnClickListener call below would then throw.
         */
        private void bindViews() {
            option1 = contentView.findViewById(R.id.tv_1);
            option2 = contentView.findViewById(R.id.tv_2);
            option3 = contentView.findViewById(R.id.tv_3);
            option4 = contentView.findViewById(R.id.tv_4);
            option5 = contentView.findViewById(R.id.tv_5);
            // Each method reference fixes a 1-based index, so option1 reports 1 and option5
            // reports 5.
            option1.setOnClickListener(this::onOption1Click);
            option2.setOnClickListener(this::onOption2Click);
            option3.setOnClickListener(this::onOption3Click);
            option4.setOnClickListener(this::onOption4Click);
            option5.setOnClickListener(this::onOption5Click);
        }

        private void onOption1Click(View view) {
            // A tap made before setListener is dropped silently.
            if (listener != null) {
                listener.onSure(1);
            }
        }

        private void onOption2Click(View view) {
            if (listener != null) {
                listener.onSure(2);
            }
        }

        private void onOption3Click(View view) {
            if (listener != null) {
                listener.onSure(3);
            }
        }

        private void onOption4Click(View view) {
            if (listener != null) {
                listener.onSure(4);
            }
        }

        private void onOption5Click(View view) {
            if (listener != null) {
                listener.onSure(5);
            }
        }

        /**
         * padding is only read on phones, where it sets the window's horizontal offset from the
         * left edge.
         */
        public UnifiedSettingDialog create(int padding) {
            // instantiate the dialog with the custom Theme
            UnifiedSettingDialog dialog = new UnifiedSettingDialog(context, R.style.dialog_style);
            dialog.setContentView(contentView);
            Window window = dialog.getWindow();
            if (window != null) {
                // A transparent window background means only the inflated layout draws a
                // background.
                window.setBackgroundDrawableResource(android.R.color.transparent);
                if (SdkEntry.getSdkService().getUIConfig().isPad()) {
                    // On a pad the window is 23% of the screen width and centred at the bottom.
                    // For example, a 2000 px wide screen gives 460 px.
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.23), WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                    window.getDecorView().setPadding(0, 0, 0, 280);
                } else {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.75), WindowManager.LayoutParams.WRAP_CONTENT);
                    window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
                    // Left padding is padding minus half of 65% of the screen width. For example,
                    // width 1080 and padding 600 give 600 - 351 = 249 px.
                    window.getDecorView().setPadding((int) (padding - (CoreUtils.getMetrics().widthPixels * 0.65) / 2), 0, 0, 200);
                }
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            // Neither an outside touch nor a back press closes the dialog.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            return dialog;
        }

        public Builder setListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }
    }

    /**
     * onSure receives the 1-based option index.
     */
    public interface OnClickListener {
        void onSure(int index);

        void onCancel();
    }
}
