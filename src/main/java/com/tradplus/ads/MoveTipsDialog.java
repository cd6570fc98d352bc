/*
 * Dialog that shows the move-tips layout with a single confirm button that dismisses it. The
 * static show builds and displays one for an Activity in a single call. The layout, button
 * listener and window settings are applied in onCreate, when the dialog is first shown.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

public class MoveTipsDialog extends Dialog {

    private Activity activity;

    public MoveTipsDialog(@NonNull Activity context) {
        super(context);
        activity = context;
    }

    public static void show(Activity activity) {
        MoveTipsDialog dialog = new MoveTipsDialog(activity);
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(com.pelvovik.R.layout.vemultitrack_move_tips_dialog);
        findViewById(com.pelvovik.R.id.tv_sure).setOnClickListener(v -> {
            onSureClick(v);
        });

        Window window = this.getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own drawing visible. The
            // window is then stretched to full width, sized to its content height and centred.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    private void onSureClick(View v) {
        this.dismiss();
    }
}
