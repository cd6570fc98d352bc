/*
 * Style panel of the splice editor, showing either a horizontal list of layout modes or a group of
 * five aspect-ratio radio buttons, as chosen by listMode. The mode list comes from setModes and
 * the selected index comes from SpliceHost; picking a mode or a ratio is forwarded to the host
 * activity. setModes and setListMode may be called before the view exists, and onCreateView reads
 * both. The modes must therefore be set before onCreateView runs for the adapter to receive them.
 * recycle empties the mode list.
 */
package com.dalrivio.lite.splice;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.SpliceModeAdapter;
import com.dalrivio.lite.model.SpliceMode;
import com.dalrivio.publik.fragment.BaseFragment;
import com.dalrivio.publik.listener.ValueListener;

import java.util.List;

/**
 * 样式UI
 *
 */
public class SpliceModeFragment extends BaseFragment {

    /**
     * These ratios are what the radio buttons send to the host. onViewCreated checks a button only
     * when the host's value equals one of them exactly; any other value leaves no button checked.
     */
    private final float proportion34 = 0.75f;// 3:4
    private final float proportion1x1 = 1.0f;// 1:1
    private final float proportion43 = 4.0f / 3.0f;// 4:3
    private final float proportion169 = 16.0f / 9.0f;// 16:9
    private final float proportion916 = 9.0f / 16.0f;// 9:16

    private SpliceModeAdapter modeAdapter;
    private RecyclerView recyclerView;
    private List<SpliceMode> modes;

    /**
     * Defaults to showing the mode list; false shows the ratio buttons instead.
     */
    private boolean listMode = true;

    private SpliceHost callback;

    private void onModeSelected(int position, SpliceMode mode) {
        callback.onModeSelected(position, mode);
    }


    public static SpliceModeFragment newInstance() {
        SpliceModeFragment fragment = new SpliceModeFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Before onCreateView the recycler is null, so only the flag is stored and onCreateView
     * applies it. Once the view exists, the visibility switches at once.
     */
    public void setListMode(boolean listMode) {
        this.listMode = listMode;
        if (recyclerView != null) {
            if (listMode) {
                findView(R.id.recyclerView).setVisibility(View.VISIBLE);
                findView(R.id.rgProportion).setVisibility(View.GONE);
            } else {
                findView(R.id.recyclerView).setVisibility(View.GONE);
                findView(R.id.rgProportion).setVisibility(View.VISIBLE);
            }
        }
    }

    public void setModes(List<SpliceMode> modes) {
        this.modes = modes;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement SpliceHost, or this cast throws ClassCastException.
        callback = (SpliceHost) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.veliteuisdk_fragment_splice_style_layout, container, false);
        recyclerView = findView(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter takes the list stored by setModes and starts with the host's current mode
        // position highlighted.
        modeAdapter = new SpliceModeAdapter(modes, callback.getModePosition(), Glide.with(this), context);
        // Selections from the adapter go through onModeSelected, which passes the position and
        // mode to the host unchanged.
        modeAdapter.setListener((ValueListener<SpliceMode>) this::onModeSelected);
        recyclerView.setAdapter(modeAdapter);

        if (listMode) {
            findView(R.id.recyclerView).setVisibility(View.VISIBLE);
            findView(R.id.rgProportion).setVisibility(View.GONE);
        } else {
            findView(R.id.recyclerView).setVisibility(View.GONE);
            findView(R.id.rgProportion).setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        RadioGroup group = findView(R.id.rgProportion);
        // Click listeners are used rather than a checked-change listener, so the group.check calls
        // below restore the selection without sending a ratio back to the host.
        findView(R.id.rbProportion34).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.setProportion(proportion34);
            }
        });
        findView(R.id.rbProportion1x1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.setProportion(proportion1x1);
            }
        });
        findView(R.id.rbProportion43).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.setProportion(proportion43);
            }
        });
        findView(R.id.rbProportion169).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.setProportion(proportion169);
            }
        });
        findView(R.id.rbProportion916).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.setProportion(proportion916);
            }
        });
        if (callback.getProportion() == proportion34) {
            group.check(R.id.rbProportion34);
        } else if (callback.getProportion() == proportion1x1) {
            group.check(R.id.rbProportion1x1);
        } else if (callback.getProportion() == proportion43) {
            group.check(R.id.rbProportion43);
        } else if (callback.getProportion() == proportion169) {
            group.check(R.id.rbProportion169);
        } else if (callback.getProportion() == proportion916) {
            group.check(R.id.rbProportion916);
        }
    }

    /**
     * The list given to setModes is cleared in place, so anything else holding the same list
     * object sees it emptied too.
     */
    @Override
    public void recycle() {
        super.recycle();
        if (modes != null) {
            modes.clear();
            modes = null;
        }
    }
}
