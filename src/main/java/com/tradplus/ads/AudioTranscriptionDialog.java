/*
 * A full-width dialog anchored to the bottom of the screen, with a title, a close icon and a
 * confirm button. Confirm reports to a TranscriptionCallback, and both buttons dismiss the dialog.
 * It is opened through the static show method, which makes it non-cancelable and sets the callback
 * before show triggers onCreate to build the view.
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
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.pelvovik.R;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.base.lib.utils.CoreUtils;

public class AudioTranscriptionDialog  extends Dialog {

    /**
     * Kept so onCreate can choose the bottom margin for this activity.
     */
    private Activity activity;
    public AudioTranscriptionDialog(@NonNull Activity context) {
        super(context);
        activity = context;
    }

    private void onCloseClicked(View view) {
        dismiss();
    }

    /**
     * Requires callback to be set, as show does. It always passes an empty string, then dismisses.
     */
    private void onSureClicked(View view) {
        callback.onConfirm("");
        dismiss();
    }

    public interface TranscriptionCallback {
        void onConfirm(String content);
    }

    private AudioTranscriptionDialog.TranscriptionCallback callback;

    public static void show(Activity context, AudioTranscriptionDialog.TranscriptionCallback callback) {
        AudioTranscriptionDialog dialog = new AudioTranscriptionDialog(context);
        dialog.setCancelable(false);
        dialog.callback = callback;
        dialog.show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.vemultitrack_dialog_audio_transcription);

        ((TextView) findViewById(R.id.tv_title)).setText(R.string.vemultitrack_recorder_audio_convert);

        findViewById(R.id.iv_close).setOnClickListener(this::onCloseClicked);
        findViewById(R.id.tv_sure).setOnClickListener(this::onSureClicked);

        View bottomBar = findViewById(R.id.view);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) bottomBar.getLayoutParams();
        // The bottom bar gets a 55dp margin when TimeUtils.needsBottomInset reports true for the
        // activity, otherwise 10dp. The cast requires the bar's parent to be a LinearLayout.
        if (TimeUtils.needsBottomInset(activity)) {
            layoutParams.bottomMargin = CoreUtils.dpToPixel(55f);
        } else {
            layoutParams.bottomMargin = CoreUtils.dpToPixel(10f);
        }
        bottomBar.setLayoutParams(layoutParams);

        Window window = getWindow();
        if (window != null) {
            // A transparent background with MATCH_PARENT width and WRAP_CONTENT height lets the
            // layout itself form the panel along the bottom edge.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            window.setGravity(Gravity.BOTTOM);
            window.setWindowAnimations(R.style.vemultitrack_menu_anim);
        }
    }

}
