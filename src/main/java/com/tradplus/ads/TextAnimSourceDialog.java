package com.tradplus.ads;

import android.app.Activity;
import android.app.AlertDialog;

import com.ve.demo.R;

/**
 * Asks where the speech of a text animation comes from: the sound of a video, an audio file or a
 * new recording. Picking one dismisses the dialog and tells the listener.
 */
public class TextAnimSourceDialog {

    public interface SourceListener {
        void onVideoSound();

        void onAudioFile();

        void onRecord();
    }

    public static AlertDialog show(Activity activity, SourceListener listener) {
        CharSequence[] items = {
                activity.getString(R.string.text_anim_source_video),
                activity.getString(R.string.text_anim_source_audio),
                activity.getString(R.string.text_anim_source_record)
        };
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.text_anim_source_title)
                .setItems(items, (dialog, which) -> {
                    dialog.dismiss();
                    if (which == 0) {
                        listener.onVideoSound();
                    } else if (which == 1) {
                        listener.onAudioFile();
                    } else {
                        listener.onRecord();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }
}
