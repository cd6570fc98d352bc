/*
 * Dialog that asks for a folder name and passes the typed text to a RenameDialog.DialogListener.
 * Only the static show method builds it: show sets the listener, makes the dialog non-cancelable
 * and displays it. onCreate then inflates the layout, sets the title and wires the close and
 * confirm buttons. Both buttons hide the keyboard and dismiss the dialog, and only confirm calls
 * the listener.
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

public class NewFolderDialog extends Dialog {
    private RenameDialog.DialogListener listener;
    private EditText editText;
    private Activity activity;

    /**
     * The private constructor forces creation through show, which assigns the listener before the
     * dialog is displayed.
     */
    private NewFolderDialog(Activity activity, int themeId) {
        super(activity, themeId);
        this.activity = activity;
    }

    private void hideKeyboardAndDismiss() {
        InputUtls.hideKeyboard(editText);
        dismiss();
    }

    private void onCancelClick(View v) {
        hideKeyboardAndDismiss();
    }

    private void onConfirmClick(View v) {
        // The dialog is dismissed first, and the name is read afterwards from the same EditText.
        hideKeyboardAndDismiss();
        // 新建文件夹
        listener.onNameEntered(editText.getText().toString());
    }

    public static void show(Activity activity, final RenameDialog.DialogListener listener) {
        NewFolderDialog alert = new NewFolderDialog(activity, R.style.dialog_style);
        alert.listener = listener;
        // With cancel turned off, the back key does not close the dialog, so the two buttons are
        // the ways out.
        alert.setCancelable(false);
        alert.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_new_folder);
        TextView titleTextView = findViewById(R.id.tv_title);
        String surName = activity.getResources().getString(R.string.vemultitrack_recorder_file_library_news);
        titleTextView.setText(surName);
        findViewById(R.id.iv_close).setOnClickListener(v -> onCancelClick(v));
        // editText is assigned only here, and the click handlers read it, so they depend on
        // onCreate having run.
        editText = findViewById(R.id.et_text);
        findViewById(R.id.tv_sure).setOnClickListener(v -> onConfirmClick(v));
        Window window = getWindow();
        if (window != null) {
            // A transparent window background lets the layout draw its own background, full width
            // and vertically centred.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }
}
