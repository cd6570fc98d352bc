/*
 * Inflates the menu layout and wires the close button and four option rows to the callback, then
 * pads a spacer view by whether a navigation bar is present and pins the window to the bottom of
 * the screen, full width. The callback is set by the static show before the dialog is shown, and
 * the click handlers read it.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.CoreUtils;

/**
 * Bottom menu of what can be done with a recording and its text: save the text, share the audio,
 * save the text as a document or make a video of it. Each option dismisses the menu first.
 */
public class ExportMenuDialog extends Dialog {
    private Activity activity;
    private Callback callback;

    public ExportMenuDialog(@NonNull Activity context) {
        super(context);
        activity = context;
    }

    public interface Callback {
        void onExportText();

        void onShare();

        void onExportWord();

        void onGenerateVideo();
    }

    /**
     * The callback is set before show because onCreate runs on the first show and its handlers
     * call the callback. A dialog made with the constructor alone has none.
     */
    public static void show(Activity activity, Callback callback) {
        ExportMenuDialog dialog = new ExportMenuDialog(activity);
        dialog.callback = callback;
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.vemultitrack_dialog_export_menu);
        findViewById(R.id.iv_close).setOnClickListener(v -> dismiss());
        findViewById(R.id.rl_export_text).setOnClickListener(v -> {
            dismiss();
            callback.onExportText();
        });
        findViewById(R.id.rl_share).setOnClickListener(v -> {
            dismiss();
            callback.onShare();
        });
        findViewById(R.id.rl_export_word).setOnClickListener(v -> {
            dismiss();
            callback.onExportWord();
        });
        findViewById(R.id.rl_generate_video).setOnClickListener(v -> {
            dismiss();
            callback.onGenerateVideo();
        });

        // The spacer below the options gets 55dp when the activity has a navigation bar, else
        // 10dp. The cast requires the view's parent to be a LinearLayout, and the margin is
        // changed on the existing params object.
        View view = findViewById(R.id.view);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        if (TimeUtils.hasNavigationBar(activity)) {
            params.bottomMargin = CoreUtils.dpToPixel(55);
        } else {
            params.bottomMargin = CoreUtils.dpToPixel(10);
        }

        // The transparent background lets the layout draw its own shape, and MATCH_PARENT with
        // WRAP_CONTENT makes the sheet span the width at its content's height.
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.vemultitrack_menu_anim);
        }
    }
}
