/*
 * Shows a horizontal list of four bundled music-video themes and passes theme taps to a registered
 * listener. onCreateView fills the theme list from asset URLs first, then builds the RecyclerView
 * and adapter over that list. Taps on a theme go through dispatchSelect to the
 * ThemeSelectListener. The confirm button asks the host activity, captured in onAttach, to leave
 * editing.
 */
package com.pelvovik.demo.musicvideo.fragemnt.edit;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.demo.musicvideo.adapter.ThemeAdapter;
import com.pelvovik.demo.musicvideo.mode.MusicVideoItem;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.EditorHost;

import java.util.ArrayList;

public class ThemeFragment extends BaseFragment {
    public interface ThemeSelectListener<T> {
        void onSelect(int position, T data);
    }

    /**
     * Handed to the adapter in initView; loadThemes clears it before adding, so it holds exactly
     * four entries each time onCreateView runs.
     */
    private final ArrayList<MusicVideoItem> themeList = new ArrayList();
    private RecyclerView themeRecycler;
    private RecyclerView recordRecycler;
    private RecyclerView vacuityRecycler;
    private ThemeAdapter themeAdapter;
    private ThemeSelectListener selectListener;
    private EditorHost editorHost;

    private void loadThemes() {
        themeList.clear();
        themeList.add(new MusicVideoItem(this.assetPath("1012/cover1012.jpg"), this.assetPath("1012/bg1012.jpg"), this.assetPath("1012/color_video1012.mp4")));
        themeList.add(new MusicVideoItem(this.assetPath("1214/cover1214.jpg"), this.assetPath("1214/bg1214.jpg"), this.assetPath("1214/color_video1214.mp4")));
        themeList.add(new MusicVideoItem(this.assetPath("1261/cover1261.jpg"), this.assetPath("1261/bg1261.jpg"), this.assetPath("1261/color_video1261.mp4")));
        themeList.add(new MusicVideoItem(this.assetPath("1422/cover1422.jpg"), this.assetPath("1422/bg1422.jpg"), this.assetPath("1422/color_video1422.mp4")));
    }

    private String assetPath(String assetFile) {
        return "file:///android_asset/musicVideo/" + assetFile;
    }

    private void initData() {
        this.loadThemes();
    }

    /**
     * Taps are dropped when no listener has been set; the field is read at tap time, so a listener
     * set after the view is created still gets later taps.
     */
    private void dispatchSelect(int position, Object item) {
        if (this.selectListener != null) {
            this.selectListener.onSelect(position, item);
        }

    }

    /**
     * The false argument's meaning is defined by EditorHost; this button does nothing else.
     */
    private void onSureClick(View view) {
        this.editorHost.exitEdit(false);
    }

    public static ThemeFragment newInstance() {
        return new ThemeFragment();
    }

    private void initView() {
        this.themeRecycler = (RecyclerView) this.$(R.id.rvTheme);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this.context);
        // Orientation 0 is RecyclerView.HORIZONTAL, so the themes scroll sideways.
        linearLayoutManager.setOrientation(0);
        this.themeRecycler.setLayoutManager(linearLayoutManager);
        // Glide.with(this) ties image loading to this fragment's lifecycle.
        this.themeAdapter = new ThemeAdapter(this.context, Glide.with(this));
        this.themeAdapter.setOnItemClickListener((position, item) -> {
            this.dispatchSelect(position, item);
        });
        this.themeAdapter.setThemes(this.themeList);
        this.themeRecycler.setAdapter(this.themeAdapter);
        this.recordRecycler = (RecyclerView) this.$(R.id.rvRecord);
        this.vacuityRecycler = (RecyclerView) this.$(R.id.rvVacuity);
        this.$(R.id.ivSure).setOnClickListener((view) -> {
            this.onSureClick(view);
        });
    }

    /**
     * The listener is a raw type, so onSelect receives each theme as a plain Object.
     */
    public void setSelectListener(ThemeSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must implement EditorHost, or this cast throws ClassCastException
        // during attach.
        this.editorHost = (EditorHost) context;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        this.rootView = inflater.inflate(R.layout.fragment_theme, container, false);
        // initData must run before initView so the adapter is given an already filled list.
        this.initData();
        this.initView();
        return this.rootView;
    }
}
