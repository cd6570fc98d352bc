/*
 * Builds a rename dialog around an inflated layout with a name field, a confirm button and a close
 * button, passing results to a RenameListener. The Builder inflates and wires the views in its
 * constructor, so setDefaultName works before create. The listener is read at click time, so
 * setListener may come before or after create. create wraps that same view in a new dialog sized
 * to 80% of the screen width.
 */
package com.pelvovik.demo.draft;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.InputUtls;

public class RenameDialog extends Dialog {

    /**
     * Private, so dialogs are only made through Builder.create.
     */
    private RenameDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public interface RenameListener {
        void changeName(String newName);

        void cancel();
    }

    public static class Builder {
        private final Context context;
        private final View dialogView;
        private EditText nameInput;
        private RenameListener listener;

        @SuppressLint("InflateParams")
        public Builder(Context context) {
            this.context = context;
            dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_draft_rename, null);
            bindViews();
        }

        private void bindViews() {
            nameInput = dialogView.findViewById(R.id.etName);
            dialogView.findViewById(R.id.btnSure).setOnClickListener(this::onSureClick);
            dialogView.findViewById(R.id.btnClose).setOnClickListener(this::onCloseClick);
        }

        /**
         * Empty text is ignored. Neither button dismisses the dialog itself, so the listener has
         * to close it.
         */
        private void onSureClick(View v) {
            String n = nameInput.getText().toString();
            if (TextUtils.isEmpty(n)) return;

            InputUtls.hideKeyboard(nameInput);
            if (listener != null) listener.changeName(n);
        }

        private void onCloseClick(View v) {
            if (listener != null) listener.cancel();
        }

        public RenameDialog create() {
            final RenameDialog dialog = new RenameDialog(context, R.style.dialog_style);
            // Call create at most once per Builder: the inflated view can only belong to one
            // parent.
            dialog.setContentView(dialogView);
            Window window = dialog.getWindow();
            if (window != null) {
                window.setBackgroundDrawableResource(android.R.color.transparent);
                // On a 1080-pixel-wide screen the dialog is 864 pixels wide, with height wrapping
                // its content.
                int width = (int) (CoreUtils.getMetrics().widthPixels * 0.8);
                window.setLayout(width, ViewGroup.LayoutParams.WRAP_CONTENT);
                window.setGravity(Gravity.CENTER_VERTICAL);
                window.setWindowAnimations(R.style.vemultitrack_rename_anim);
            }
            // Cancelling by an outside touch or the back key does not call listener.cancel; only
            // the close button does.
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            return dialog;
        }

        public Builder setListener(RenameListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setDefaultName(String name) {
            nameInput.setText(name);
            return this;
        }
    }
}
