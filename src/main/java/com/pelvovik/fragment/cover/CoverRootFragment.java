/*
 * Picks or edits a cover picture for the video. onCreate registers two result launchers and builds
 * the coverCallback that the base class uses: confirming opens the media picker, and choosing a
 * picture opens the cover editor. A path returned by the picker is turned into a MediaObject, the
 * frame ratio is taken from the editor, and the cover editor is launched with it. The editor's
 * result updates the menu text, and cover info changes are passed on to the listener given through
 * setCoverCallback.
 */
package com.pelvovik.fragment.cover;

import android.os.Bundle;

import androidx.activity.result.ActivityResultLauncher;

import com.pelvovik.R;
import com.pelvovik.contracts.CoverEditContact;
import com.pelvovik.contracts.SelectMediaContract;
import com.pelvovik.model.MediaCoverInfo;
import com.alvaza.VirtualVideo;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;

import java.util.List;

public class CoverRootFragment extends CoverRootBaseFragment {
    private ActivityResultLauncher selectMediaLauncher;
    private ActivityResultLauncher coverEditLauncher;
    private CoverCallback callback;
    /**
     * Set only in onMediaSelected, so onPictureSelected passes 0 until a picture has been
     * imported.
     */
    private float aspectRatio2;

    /**
     * Only the first path is used, and a null or empty result puts the menu back on the video frame when no picture was imported. The ratio
     * comes from the editor's size, for example 1920 by 1080 gives about 1.78. A height of 0
     * yields infinity in float math, not an exception.
     */
    private void onMediaSelected(List<String> paths) {
        if (paths != null && paths.size() > 0) {
            try {
                // If building or adding the media throws InvalidArgumentException, the menu falls
                // back to the frame selection.
                MediaObject mediaObject = new MediaObject(paths.get(0)); 
                mediaObject.setClearImageDefaultAnimation(true);
                VirtualVideo.createScene().addMedia(mediaObject);
                aspectRatio2 = (getEditor().getVideoWidth() * 1.0f) / (getEditor().getVideoHeight() * 1.0f);
                coverEditLauncher.launch(new CoverEditContact.CoverEditParams(paths.get(0), aspectRatio2, getString(R.string.cover), 1, true));
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
                menuFragment.resetFrameSelection();
            }
        } else {
            menuFragment.resetFrameSelection();
        }
    }

    private void onCoverEdited(String path) {
        updateMenuText(path);
    }

    public static CoverRootFragment newInstance() {
        Bundle args = new Bundle();
        CoverRootFragment fragment = new CoverRootFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    int getLayoutId() {
        return R.layout.vemultitrack_fragment_cover_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The Activity Result API requires launchers to be registered before the fragment is
        // started, which is why this happens in onCreate.
        selectMediaLauncher = registerForActivityResult(new SelectMediaContract(), paths -> {
            onMediaSelected(paths);
        });
        coverEditLauncher = registerForActivityResult(new CoverEditContact(), path -> {
            onCoverEdited(path);
        });

        // Built here so that it exists before any user action calls into it.
        coverCallback = new CoverCallback() {
            @Override
            public void onCoverConfirmed() {
                selectMediaLauncher.launch(new SelectMediaContract.SelectParams(2, false));
            }

            @Override
            public void onPictureSelected(String path) {
                coverEditLauncher.launch(new CoverEditContact.CoverEditParams(path, aspectRatio2, getString(R.string.cover), 1, true));
            }

            @Override
            public void onCoverInfoChanged(MediaCoverInfo mediaCoverInfo) {
                // Forwarded to the listener from setCoverCallback, which must therefore be set
                // before cover info changes.
                callback.onCoverInfoChanged(mediaCoverInfo);
            }
        };
    }

    @Override
    public void setCoverCallback(CoverCallback coverCallback) {
        this.callback = coverCallback;
    }
}
