/*
 * Edits the mix factor of one MediaObject: the first media of the given Scene, or else the
 * CollageInfo's media. Moving the seek bar writes a percentage to the object and to its VideoOb
 * tag and then refreshes the object. When neither target is set, a mask view is shown instead.
 * Both close buttons clear the targets and report onSure.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.ui.ExtSeekBar2;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

public class VolumeNewFragment extends BaseFragment {
    private ExtSeekBar2 volumeSeekBar;
    private MediaObject mediaObject;
    private View maskView;
    /**
     * Optional; each call to it is checked for null first.
     */
    private VolumeListener volumeListener;
    private Scene scene;
    private CollageInfo collageInfo;

    private void applyMediaVolume() {
        // A scene wins over a collage when both are set.
        if (scene != null) {
            this.mediaObject = scene.getAllMedia().get(0);
            volumeSeekBar.setProportion(1f);
            // The stored factor is used as the progress value directly, while setVolume scales
            // progress by getMax, so the two agree when the bar's max is 100.
            volumeSeekBar.setProgress(mediaObject.getMixFactor());
        } else if (collageInfo != null) {
            this.mediaObject = collageInfo.getMediaObject();
            volumeSeekBar.setProportion(1f);
            volumeSeekBar.setProgress(mediaObject.getMixFactor());
        } else {
            // mediaObject stays null in this case, so setVolume ignores any seek bar movement.
            maskView.setVisibility(View.VISIBLE);
        }
    }

    private void onCloseClicked(View v) {
        onBackPressed();
    }

    private void initView() {
        volumeSeekBar = $(com.pelvovik.R.id.sb_volume);
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress set from code, such as in applyMediaVolume, does not write back.
                if (fromUser) {
                    setVolume(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                if (volumeListener != null) {
                    // Playback is paused through the listener as soon as a drag begins.
                    volumeListener.onPause();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        maskView = $(com.pelvovik.R.id.mask);
    }

    private void setVolume(int progress) {
        if (mediaObject != null) {
            // Float math, then truncated: progress 150 with max 200 gives 0.75 * 100 = 75.
            int percentage = (int) ((progress * 1f / volumeSeekBar.getMax()) * 100);
            // The tag is made from the media path only when absent, then stored, so later moves
            // reuse it.
            VideoOb ob = (VideoOb) mediaObject.getTag();
            if (ob == null) {
                ob = VideoOb.createVideoOb(mediaObject.getMediaPath());
                mediaObject.setTag(ob);
            }

            ob.setMixFactor(percentage);
            mediaObject.setMixFactor(percentage);

            mediaObject.refresh();
        }
    }

    /**
     * Sets what the panel edits. Both are read when the view is made, so they are set before the
     * panel is shown.
     */
    public void setMedia(Scene scene, CollageInfo collageInfo) {
        this.scene = scene;
        this.collageInfo = collageInfo;
    }

    public void setVolumeListener(VolumeListener volumeListener) {
        this.volumeListener = volumeListener;
    }

    public interface VolumeListener {
        void onPause();

        void onSure();
    }

    @Override
    public int onBackPressed() {
        // Dropping both targets means the next view creation shows the mask unless setMedia is
        // called again.
        scene = null;
        collageInfo = null;

        if (this.volumeListener != null) {
            this.volumeListener.onSure();
        }
        // Done and close both return -1 through this path.
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_volume_new, container, false);
        $(R.id.btnSure).setOnClickListener(v -> onBackPressed());
        $(R.id.ivClose).setOnClickListener(v -> onCloseClicked(v));
        ((TextView) $(R.id.tvTitle)).setText(R.string.edit_menu_volume);

        initView();
        applyMediaVolume();
        return rootView;
    }

}
