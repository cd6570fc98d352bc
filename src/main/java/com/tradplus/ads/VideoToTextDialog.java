/*
 * Shows a bottom-aligned, full-screen dialog with a transparent background, a back button and an
 * add-video button. showDialog creates it, sets the listener and shows it; pressing add-video
 * calls the listener once and then closes the dialog.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;

public class VideoToTextDialog extends Dialog {

    public interface AddVideoListener {
        void onAddVideo();
    }

    private AddVideoListener listener;

    public VideoToTextDialog(@NonNull Activity context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must hold tv_title, iv_left, iv_close and tv_add_video, because each is
        // looked up and used without a null check.
        setContentView(R.layout.vemultitrack_dialog_video_to_text);

        TextView title = findViewById(R.id.tv_title);
        title.setText(R.string.vemultitrack_recorder_video2text);

        findViewById(R.id.iv_left).setVisibility(View.VISIBLE);

        findViewById(R.id.iv_close).setVisibility(View.GONE);

        findViewById(R.id.iv_left).setOnClickListener(v -> dismiss());

        // The listener is set by showDialog; a dialog built directly with the constructor has
        // none.
        findViewById(R.id.tv_add_video).setOnClickListener(v -> {
            listener.onAddVideo();
            dismiss();
        });

        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT
            );
            window.setGravity(Gravity.BOTTOM);
        }
    }

    public static void showDialog(
            Activity context,
            AddVideoListener listener
    ) {

        VideoToTextDialog dialog =
                new VideoToTextDialog(context);

        dialog.listener = listener;

        dialog.show();
    }
}
