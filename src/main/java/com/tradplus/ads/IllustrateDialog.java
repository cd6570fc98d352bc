/*
 * Shows a full-screen dialog on a transparent window, titled for third-party import. Its left icon
 * closes it and its close icon is hidden.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;

public class IllustrateDialog extends Dialog {
    private Activity activity;

    public IllustrateDialog(@NonNull Activity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_illustrate);

        findViewById(R.id.iv_left).setVisibility(View.VISIBLE);
        findViewById(R.id.iv_close).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.tv_title)).setText(activity.getResources()
                .getString(R.string.vemultitrack_recorder_dialog_third_party_import));
        // The left icon works as the back control and simply dismisses the dialog.
        findViewById(R.id.iv_left).setOnClickListener(view -> onIconClick(view));

        Window window = getWindow();
        // getWindow can return null, hence the guard. The transparent background leaves all
        // visible drawing to the layout, while the window fills the screen.
        if (null != window) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setGravity(Gravity.CENTER);
        }
    }

    private void onIconClick(View view) {
        dismiss();
    }

    /**
     * Builds and shows a new dialog on each call, so repeated calls open separate instances.
     */
    public static void show(Activity activity) {
        new IllustrateDialog(activity).show();
    }

}
