/*
 * Shows a volume panel with two 0–100 sliders, one for the original video sound and one for an
 * added audio or sound track. The video slider writes into the shared GraffitiStore and pushes
 * each value to the editor's video. The audio slider writes into whichever of AudioInfo or
 * SoundInfo was supplied. The values read when the view is built are the restore point: back with
 * no change closes at once, back after a change asks before undoing it, and confirm hands off to
 * the listeners without reverting.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.alvaza.utils.Log;
import com.dalrivio.publik.R;
import com.dalrivio.publik.fragment.caption.VolumeChangeListener;
import com.pelvovik.model.SoundInfo;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.dalrivio.publik.utils.EditorHost;
import com.dalrivio.publik.utils.GraffitiStore;

/**
 * Callers must call setAudioInfo or setSoundInfo before the view is created, because onCreateView
 * reads the starting audio value only once.
 */
public class AudioVolumeFragment extends BaseFragment {
    private SeekBar videoSeekBar;
    private SeekBar audioSeekBar;
    private com.dalrivio.publik.EditorHost editor;
    /**
     * Follows only the SoundInfo mix factor; it stays 0 when only an AudioInfo is set.
     */
    private int mixFactor;
    private AudioInfo audioInfo;
    private GraffitiStore volumeController;
    private int originalVideoFactor;
    private int originalAudioFactor;
    private VolumeChangeListener volumeListener;
    private VolumeActionListener actionListener;
    private SoundInfo soundInfo;

    /**
     * The arguments bundle is empty, so all input comes through the setters.
     */
    public static AudioVolumeFragment newInstance() {
        final Bundle args = new Bundle();
        final AudioVolumeFragment fragment = new AudioVolumeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement both the publik EditorHost and the utils EditorHost or these casts
        // throw ClassCastException; VolumeChangeListener is optional.
        editor = (com.dalrivio.publik.EditorHost) context;
        volumeController = ((EditorHost) context).getGraffitiStore();
        // Without this interface, confirm and restore skip the volume callback.
        if (context instanceof VolumeChangeListener) {
            volumeListener = (VolumeChangeListener) context;
        }
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setAudioInfo(AudioInfo audioInfo) {
        this.audioInfo = audioInfo;
    }

    public void setSoundInfo(SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_audio_volume, container, false);
        audioSeekBar = (SeekBar) findView(R.id.sbAudio);
        audioSeekBar.setMax(100);
        // If both models are set, the SoundInfo block runs second, so its mix factor becomes the
        // restore value and the slider position.
        if (null != audioInfo) {
            originalAudioFactor = audioInfo.getFactor();
            audioSeekBar.setProgress(originalAudioFactor);
        }
        if (null != soundInfo) {
            originalAudioFactor = soundInfo.getMixFactor();
            mixFactor = originalAudioFactor;
            audioSeekBar.setProgress(originalAudioFactor);
        }
        audioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            // Holds the fromUser flag of the latest progress event, so a drag that ends on a
            // programmatic update does not restart playback.
            boolean userChanged;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                userChanged = fromUser;
                if (fromUser) {
                    if (null != audioInfo) {
                        audioInfo.setFactor(progress);
                    }
                    if (null != soundInfo) {
                        soundInfo.setMixFactor(progress);
                        // mixFactor changes only here, so getMixFactor reflects drags only when a
                        // SoundInfo exists.
                        mixFactor = progress;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Resume playback once the user has finished dragging
                if (userChanged && !editor.isPlaying()) {
                    editor.start();
                }
            }
        });

        videoSeekBar = (SeekBar) findView(R.id.sbarVideo);
        videoSeekBar.setMax(100);

        originalVideoFactor = volumeController.getVideoFactor();
        Log.e(fragmentName, "mOldVideoFactor===>" + originalVideoFactor);

        // Programmatic setProgress reports fromUser as false, so it does not write the value back
        // to the store.
        videoSeekBar.setProgress(originalVideoFactor);

        videoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            boolean userChanged;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                userChanged = fromUser;
                if (fromUser) {
                    volumeController.setVideoFactor(progress);
                    // The editor reads the value back from the store rather than using the raw
                    // progress, so both hold the same number.
                    editor.getEditorVideo().setOriginalMixFactor(volumeController.getVideoFactor());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                if (userChanged && !editor.isPlaying())
                    editor.start();
            }
        });
        TextView mTextTitle = (TextView) findView(R.id.tvBottomTitle);
        mTextTitle.setText(R.string.volume);
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm only notifies; closing the panel is left to the action listener.
                if (null != actionListener) {
                    actionListener.onConfirm();
                }
                if (volumeListener != null) {
                    // The callback receives the video factor, not the audio value.
                    volumeListener.onVolumeChanged(volumeController.getVideoFactor());
                }
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Returns -1 on every path, and does nothing when neither AudioInfo nor SoundInfo is set.
     */
    @Override
    public int onBackPressed() {
        if (null != audioInfo) {
            // Example: the video starts at 40 and the user drags it to 70; 70 ≠ 40, so the dialog
            // opens even if the audio is unchanged.
            if (originalAudioFactor == audioInfo.getFactor() && originalVideoFactor == volumeController.getVideoFactor()) {
                if (null != actionListener) {
                    actionListener.onClose();
                }
            } else {
                showCancelDialog();
            }
        } else if (null != soundInfo) {
            if (originalAudioFactor == soundInfo.getMixFactor() && originalVideoFactor == volumeController.getVideoFactor()) {
                if (null != actionListener) {
                    actionListener.onClose();
                }
            } else {
                showCancelDialog();
            }
        }
        return -1;
    }

    /**
     * The cancel button's handler is empty, so the edits stay in place; only the confirm button
     * reverts.
     */
    public void showCancelDialog() {
        DialogToastHelper.buildTwoButtonDialog(context,
                context.getString(R.string.dialog_tips),
                context.getString(R.string.cancel_all_changed),
                context.getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                },
                context.getString(R.string.sure),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Passing false forces a full revert before closing.
                        restoreVolumes(false);
                        dialog.dismiss();
                    }
                }, false, null).show();
    }

    /**
     * Restores the original audio and video volumes unless {@code onlySave} is set, then closes.
     */
    private void restoreVolumes(boolean onlySave) {
        // When true, the values are kept and only onClose fires.
        if (!onlySave) {
            volumeController.setVideoFactor(originalVideoFactor);
            if (null != audioInfo) {
                audioInfo.setFactor(originalAudioFactor);
            }
            if (null != soundInfo) {
                soundInfo.setMixFactor(originalAudioFactor);
            }

            // Moving the sliders here does not trigger their listeners' write-back, because these
            // calls are not from the user.
            audioSeekBar.setProgress(originalAudioFactor);
            videoSeekBar.setProgress(originalVideoFactor);
            // Resyncs the editor's video with the restored store value, matching what a user drag
            // does.
            editor.getEditorVideo().setOriginalMixFactor(volumeController.getVideoFactor());
            if (volumeListener != null) {
                volumeListener.onVolumeChanged(volumeController.getVideoFactor());
            }
        }
        if (null != actionListener) {
            actionListener.onClose();
        }
    }

    /**
     * onClose fires both when nothing changed and after a revert; onConfirm fires only from the
     * confirm button.
     */
    public interface VolumeActionListener {
        void onClose();

        void onConfirm();
    }

    public void setActionListener(VolumeActionListener actionListener) {
        this.actionListener = actionListener;
    }
}
