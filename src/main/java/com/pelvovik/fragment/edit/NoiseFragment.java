/*
 * Sets the noise-reduction level of one target, chosen by the ParamHandler's step: a SoundInfo at
 * step 4, a CollageInfo's media object at step 5, and the current scene's first media at any other
 * step. While the bar is dragged only its label changes. The level is applied on release, which
 * also saves one undo step per visit and replays the affected range. Leaving through confirm or
 * back saves a draft if something changed, then exits the editor. Showing the fragment again
 * starts a new visit and rereads the level.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.alvaza.models.MediaObject;

/**
 * 降噪: the noise reduction level (0 off to 4 strongest) of the clip under the playhead (step 1),
 * a sound (step 4) or a picture-in-picture (step 5).
 */
public class NoiseFragment extends BaseFragment {

    /**
     * Cast in onAttach without a check, so the activity must implement EditorHost.
     */
    private EditorHost host;
    private SoundInfo soundInfo;
    private CollageInfo collageInfo;
    private SeekBar levelBar;
    private TextView levelText;
    /**
     * Set once the first change of this visit is saved as an undo step; the draft is saved on
     * leaving only then.
     */
    private boolean adjusting = false;

    public static NoiseFragment newInstance() {
        return new NoiseFragment();
    }

    public void setSoundInfo(SoundInfo soundInfo) {
        this.soundInfo = soundInfo;
        refreshLevel();
    }

    public void setCollageInfo(CollageInfo collageInfo) {
        this.collageInfo = collageInfo;
        refreshLevel();
    }

    /**
     * Picks the target the same way applyLevel does, so the bar shows the level of the clip it
     * will change. A missing sound or collage reads as 0.
     */
    private int getLevel() {
        int step = host.getParamHandler().getStep();
        if (step == 4) {
            return soundInfo != null ? soundInfo.getMusicNsLevel() : 0;
        } else if (step == 5) {
            return collageInfo != null ? collageInfo.getMediaObject().getMusicNsLevel() : 0;
        }
        // Requires the current scene to hold at least one media, because get(0) throws on an empty
        // list.
        return host.getCurrentScene().getAllMedia().get(0).getMusicNsLevel();
    }

    private void applyLevel(int level) {
        int step = host.getParamHandler().getStep();
        if (!adjusting) {
            adjusting = true;
            // The undo label is the menu title. For a sound, its mode is passed in place of the
            // step, the same value saveDraft gets on leaving.
            host.getParamHandler().saveStep(getString(R.string.editmenu_noise), step == 4 && soundInfo != null ? soundInfo.getMode() : step);
        }
        if (step == 4) {
            if (soundInfo != null) {
                soundInfo.setMusicNsLevel(level);
                // Replays only the sound's own span so the new level can be heard at once.
                host.playRange(-1, soundInfo.getStart(), soundInfo.getEnd());
            }
        } else if (step == 5) {
            if (collageInfo != null) {
                collageInfo.getMediaObject().setMusicNsLevel(level);
                host.playRange(-1, collageInfo.getStart(), collageInfo.getEnd());
            }
        } else {
            MediaObject media = host.getCurrentScene().getAllMedia().get(0);
            media.setMusicNsLevel(level);
            int[] range = host.getTimeRange();
            // Plays inside the clip's range, 50 in from each end: a range of 1000..6000 plays
            // 1050..5950.
            host.playRange(-1, range[0] + 50, range[1] - 50);
        }
    }

    private void refreshLevel() {
        // The setters may run before the view exists; onCreateView reads the level then.
        if (host == null || levelBar == null) {
            return;
        }
        int level = getLevel();
        levelBar.setProgress(level);
        levelText.setText(String.valueOf(level));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        host = (EditorHost) context;
    }

    @Override
    public int onBackPressed() {
        // A draft is saved only after a change in this visit. Clearing the flag first makes the
        // next change start a new undo step.
        if (adjusting) {
            adjusting = false;
            int step = host.getParamHandler().getStep();
            host.getParamHandler().saveDraft(step == 4 && soundInfo != null ? soundInfo.getMode() : step);
        }
        host.exitEdit(false);
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_noise, container, false);
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        levelBar = $(R.id.sbarNoise);
        levelText = $(R.id.tvNoiseLevel);
        levelBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only the label follows the drag; the model is unchanged until release.
                levelText.setText(String.valueOf(progress));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Playback pauses while dragging, and applyLevel starts the range again on
                // release.
                host.onVideoPause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                applyLevel(seekBar.getProgress());
            }
        });
        refreshLevel();
        return rootView;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Each new showing is a new visit: the next change saves a fresh undo step, and the
            // bar rereads the level because the target may have changed.
            adjusting = false;
            refreshLevel();
        }
    }
}
