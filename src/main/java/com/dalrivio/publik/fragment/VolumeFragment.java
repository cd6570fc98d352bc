/*
 * Edits one volume mix factor, from 0 to 100, with a seek bar. In scene mode, chosen with
 * setUseScene before the view is made, the factor lives on the first media of the host's current
 * scene. Otherwise it is the GraffitiStore value, which is copied to the editor video after each
 * change. originalFactor is read in onAttach and replaced by the media's factor in scene mode;
 * cancel uses it to detect a change, ask for confirmation and write the old value back. Lifting
 * the finger refreshes the editor, and the confirm button hands control to the host's onSure.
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

import com.alvaza.models.Scene;
import com.dalrivio.publik.R;
import com.dalrivio.publik.listener.SceneProvider;
import com.dalrivio.publik.utils.DialogToastHelper;
import com.dalrivio.publik.utils.EditorHost;
import com.dalrivio.publik.utils.GraffitiStore;

/**
 * 音量调节界面
 */
public class VolumeFragment extends BaseFragment {
    private SeekBar factorSeekBar;
    private Scene scene;
    private SceneProvider sceneProvider;
    /**
     * Read in onCreateView and by the listeners, so it has to be set before the view is created.
     */
    private boolean useScene = false;
    private GraffitiStore volumeSettings;
    /**
     * Value written back on a confirmed cancel and compared in onCancelClick.
     */
    private int originalFactor;
    /**
     * Fully qualified because com.dalrivio.publik.utils.EditorHost is imported too; the host must
     * implement both types and SceneProvider.
     */
    private com.dalrivio.publik.EditorHost editorCallback;

    public static VolumeFragment newInstance() {
        Bundle args = new Bundle();
        VolumeFragment fragment = new VolumeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public void setUseScene(boolean useScene) {
        this.useScene = useScene;
    }

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        sceneProvider = (SceneProvider) activity;
        editorCallback = (com.dalrivio.publik.EditorHost) activity;
        volumeSettings = ((EditorHost) activity).getGraffitiStore();
        // Store value; onCreateView replaces it with the scene media's factor when useScene is set
        // and that factor can be read.
        originalFactor = volumeSettings.getType();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
            ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_fragment_volume, container, false);

        factorSeekBar = (SeekBar) findView(R.id.sb_factor);
        // Progress is the factor itself, so the factor range is 0 to 100.
        factorSeekBar.setMax(100);
        if (useScene) {
            scene = sceneProvider.getCurrentScene();
            // Throws when the current scene has no media. The seek bar is then disabled, and
            // originalFactor keeps the store value.
            try {
                int factor = scene.getAllMedia().get(0).getMixFactor();
                originalFactor = factor;
                factorSeekBar.setProgress(factor);
            } catch (Exception e) {
                e.printStackTrace();
                factorSeekBar.setEnabled(false);
            }
        } else {
            factorSeekBar.setProgress(volumeSettings.getType());
        }
        factorSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags write back; progress set from code leaves the scene and store
                // unchanged.
                if (fromUser) {
                    if (useScene) {
                        // The scene is fetched again on each change, so the write goes to
                        // whichever scene is current at that moment.
                        scene = sceneProvider.getCurrentScene();
                        scene.getAllMedia().get(0).setMixFactor(progress);
                    } else {
                        // The editor video gets the value read back from the store through
                        // getType, not the progress directly.
                        volumeSettings.setCurrentIndex(progress);
                        editorCallback.getEditorVideo().setOriginalMixFactor(volumeSettings.getType());
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The editor is refreshed once per drag, when the finger lifts, not on each step.
                editorCallback.refresh();
            }
        });
        ((TextView) findView(R.id.tvFactorType)).setText(R.string.videoVoice);
        ((TextView) findView(R.id.tvBottomTitle)).setText(R.string.volume);
        findView(R.id.ivCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCancelClick();
            }
        });
        findView(R.id.ivSure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editorCallback.onSure();
            }
        });
        return rootView;
    }

    public void onCancelClick() {
        if (getActivity() == null) return;
        // Confirmation is asked only when the current value (the first media's factor in scene
        // mode, else the store's) differs from originalFactor; otherwise the fragment closes at once.
        int current = !useScene ? volumeSettings.getType()
                : (factorSeekBar.isEnabled() ? scene.getAllMedia().get(0).getMixFactor() : originalFactor);
        if (originalFactor != current) {
            confirmDiscard();
        } else {
            editorCallback.cancel();
        }
    }

    private void confirmDiscard() {
        // When the fragment is not active no dialog is shown, and the cancel request does nothing.
        if (active) {
            // The cancel button's listener is empty; the sure button restores the old factor and
            // closes the fragment through restoreMixFactor.
            DialogToastHelper.buildTwoButtonDialog(context, context.getString(R.string.dialog_tips),
                    context.getString(R.string.cancel_all_changed),
                    context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    }, context.getString(R.string.sure), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            restoreMixFactor(false);
                            dialog.dismiss();
                        }
                    }, false, null).show();
        }
    }

    /**
     * Writes originalFactor back to the same target the seek bar writes to, then cancels the
     * editor step; with isDismiss true only the cancel runs. Its one caller passes false.
     */
    private void restoreMixFactor(boolean isDismiss) {
        if (!isDismiss) {
            if (useScene) {
                scene.getAllMedia().get(0).setMixFactor(originalFactor);
            } else {
                volumeSettings.setCurrentIndex(originalFactor);
                editorCallback.getEditorVideo().setOriginalMixFactor(volumeSettings.getType());
            }
        }
        editorCallback.cancel();
    }
}
