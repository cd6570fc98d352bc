/*
 * Inflates a fixed title-animation layout; it keeps no state, sets no listeners, and newInstance
 * takes no arguments, so every instance is the same.
 */
package com.pelvovik.demo.musicvideo.fragemnt.edit;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

public class TitleAnimationFragment extends BaseFragment {
    public static TitleAnimationFragment newInstance() {
        return new TitleAnimationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_title_animation, container, false);
        return rootView;
    }
}
