/*
 * Frame editing page. It inflates the fragment_frame layout and keeps its host as an EditorHost
 * once attached.
 */
package com.pelvovik.demo.musicvideo.fragemnt.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.EditorHost;

public class FrameFragment extends BaseFragment {
    private EditorHost listener;


    public static FrameFragment newInstance() {

        return new FrameFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host activity is not an EditorHost.
        listener = (EditorHost) context;
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_frame, container, false);
        return rootView;
    }
}
