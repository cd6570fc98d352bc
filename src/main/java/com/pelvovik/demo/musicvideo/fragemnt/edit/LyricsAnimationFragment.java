/*
 * Lyrics animation page. It inflates fragment_lyrics_animation and keeps no state of its own.
 */
package com.pelvovik.demo.musicvideo.fragemnt.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

public class LyricsAnimationFragment extends BaseFragment {
    public static LyricsAnimationFragment newInstance() {

        // A plain instance with no arguments; nothing needs restoring when it is re-created.
        return new LyricsAnimationFragment();
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_lyrics_animation, container, false);
        return rootView;
    }
}
