/*
 * Builds a centred rename dialog whose field starts filled with the listener's current name.
 * show() sets the listener and makes the dialog not cancelable, so only the close icon or the
 * confirm button dismisses it. Confirming hides the keyboard, dismisses, then hands back the
 * field's text.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.pelvovik.R;
import com.alvaza.base.lib.utils.InputUtls;

/**
 * Dialog that asks for a new name of a file or folder, starting from its current name. It can only
 * be created through show().
 */
public class RenameDialog extends Dialog {
    private DialogListener listener;
    private EditText editText;
    private Activity activity;

    private RenameDialog(Activity activity, int themeId) {
        super(activity, themeId);
        this.activity = activity;
    }

    public interface DialogListener {
        void onNameEntered(String name);

        String getOriginalName();
    }

    public static void show(Activity activity, final DialogListener listener) {
        RenameDialog dialog = new RenameDialog(activity, R.style.dialog_style);
        dialog.listener = listener;
        // Back key and outside touches do nothing; the close icon is the only way out without a
        // name.
        dialog.setCancelable(false);
        dialog.show();
    }

    private void hideKeyboardAndDismiss() {
        InputUtls.hideKeyboard(editText);
        dismiss();
    }

    private void onConfirmClick(View v) {
        // The keyboard is hidden and the dialog dismissed before the listener runs; the text goes
        // out as typed, untrimmed and possibly empty.
        hideKeyboardAndDismiss();
        listener.onNameEntered(editText.getText().toString());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_new_folder);
        TextView titleTextView = findViewById(R.id.tv_title);
        titleTextView.setText(activity.getResources().getString(R.string.vemultitrack_recorder_rename));
        findViewById(R.id.iv_close).setOnClickListener(v -> hideKeyboardAndDismiss());
        editText = findViewById(R.id.et_text);
        // Read during onCreate, so the listener must already be set; show() sets it before calling
        // show().
        String name = listener.getOriginalName();
        if (name != null) {
            editText.setText(name);
            // Puts the cursor after the last character so typing appends to the current name.
            editText.setSelection(name.length());
        }
        findViewById(R.id.tv_sure).setOnClickListener(v -> onConfirmClick(v));
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }
}
