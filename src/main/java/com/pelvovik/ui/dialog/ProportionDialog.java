/*
 * A dialog that asks for a width and a height and reports their ratio. Builder inflates the form
 * once. Its confirm handler parses both fields and calls onSure with width divided by height when
 * both parse and are positive. Unparseable or non-positive input reports onCancel instead. Unlike
 * the other builders here, create() leaves the dialog cancellable by back press and outside taps,
 * and those paths never reach the listener.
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
import android.widget.EditText;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.api.SdkEntry;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;

public class ProportionDialog extends Dialog {
    public ProportionDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface OnClickListener {
        void onCancel();

        void onSure(float ratio);
    }

    public static class Builder {
        private final Context context;
        private final View contentView;
        private ProportionDialog.OnClickListener clickListener;
        private EditText widthEdit;
        private EditText heightEdit;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            contentView = LayoutInflater.from(context).inflate(R.layout.dialog_proportion, null);
            initViews();
        }

        private void initViews() {
            widthEdit = contentView.findViewById(R.id.width);
            heightEdit = contentView.findViewById(R.id.height);
            contentView.findViewById(R.id.btnSure).setOnClickListener(v -> {
                onSureClick(v);
            });
            contentView.findViewById(R.id.btnClose).setOnClickListener(v -> {
                onCancelClick(v);
            });
            widthEdit.setFocusable(true);
            // Lets the width field take focus from touch so the keyboard can open on it.
            widthEdit.setFocusableInTouchMode(true);
        }

        private void onSureClick(View v) {
            // The keyboard is hidden before either result is reported.
            InputUtls.hideKeyboard(widthEdit);
            try {
                // parseFloat throws NumberFormatException on empty or non-numeric text, which the
                // catch below handles. It also accepts forms such as "1e2" and surrounding
                // whitespace.
                float width = Float.parseFloat(widthEdit.getText().toString());
                float height = Float.parseFloat(heightEdit.getText().toString());
                // Zero or negative sides are rejected, which also keeps height from being zero in
                // the division. For example, 16 and 9 give about 1.778, while 16 and 0 report
                // onCancel.
                if (width <= 0 || height <= 0) {
                    if (clickListener != null) {
                        clickListener.onCancel();
                    }
                    return;
                }
                if (clickListener != null) {
                    clickListener.onSure(width / height);
                }
            } catch (NumberFormatException nfe) {
                if (clickListener != null) {
                    clickListener.onCancel();
                }
                return;
            }
        }

        private void onCancelClick(View v) {
            InputUtls.hideKeyboard(widthEdit);
            if (clickListener != null) {
                clickListener.onCancel();
            }
        }

        public ProportionDialog create() {
            ProportionDialog proportionDialog = new ProportionDialog(context, R.style.dialog_style);
            proportionDialog.setContentView(contentView);
            Window window = proportionDialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);

                // Tablets get 30% of the width and phones 80%, so 1080 pixels gives 324 or 864.
                if (SdkEntry.getSdkService().getUIConfig().isPad()) {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.3), ViewGroup.LayoutParams.WRAP_CONTENT);
                } else {
                    window.setLayout((int) (CoreUtils.getMetrics().widthPixels * 0.8), ViewGroup.LayoutParams.WRAP_CONTENT);

                }
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            // Cancelling by outside tap or back press closes the dialog without calling
            // clickListener, because no cancel listener is attached.
            proportionDialog.setCanceledOnTouchOutside(true);
            proportionDialog.setCancelable(true);
            return proportionDialog;
        }

        public ProportionDialog.Builder setListener(ProportionDialog.OnClickListener listener) {
            this.clickListener = listener;
            return this;
        }
    }
}
