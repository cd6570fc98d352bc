/*
 * Inflates a layout that holds a video grid and gives its RecyclerView a vertical, four-column
 * GridLayoutManager while the view is created.
 */
package com.pelvovik.demo.musicvideo.fragemnt;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.fragment.edit.BaseFragment;

public class VideoExtractionFragment extends BaseFragment {
    private RecyclerView videoList;

    private void initView() {
        videoList = $(R.id.rvVideosSelector);
        // getActivity supplies the context here, which works because the fragment is attached by
        // the time onCreateView runs.
        videoList.setLayoutManager(new GridLayoutManager(getActivity(), 4,RecyclerView.VERTICAL, false));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public @Nullable View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_video_extraction, container, false);
        initView();
        return rootView;
    }
}
