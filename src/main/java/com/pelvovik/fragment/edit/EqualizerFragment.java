/*
 * Lets the user shape an equalizer for one of three edit targets (a sound track, a collage item,
 * or the first media of the host's current scene), writes each change into that target and replays
 * its time range. setSoundInfo and setCollageInfo pick the target; when neither is set, the host's
 * current scene is used. onCreateView builds the band list and preset popup, then loadPresets
 * starts an async preset fetch and refreshEqualizer reads the target's current settings into the
 * working Equalizer. Preset picks and band drags share paramPrompted, so only the first of them in
 * a session saves an undo step through the host's param handler. onBackPressed clears the target
 * and leaves edit mode.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.EqualizerAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.equalizer.Equalizer;
import com.pelvovik.model.equalizer.EqualizerManager;
import com.pelvovik.model.equalizer.EqualizerResponse;
import com.pelvovik.ui.EqualizerPopLayout;
import com.pelvovik.utils.StoragePaths;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.synerel.ChangeLanguageHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 均衡器编辑
 */
public class EqualizerFragment extends BaseFragment {
    /**
     * Host activity, cast in onAttach; it supplies playback, the current scene, the time range and
     * the undo-step handler.
     */
    private EditorHost listener;
    private EqualizerPopLayout presetPopLayout;
    private EqualizerAdapter equalizerAdapter;

    /**
     * Working equalizer: its bands are shown in the adapter and copied into the target by
     * applyEqualizer.
     */
    private Equalizer equalizer;
    /**
     * Set once an undo step has been saved in this session, so later drags or preset picks skip
     * saving; cleared by loadPresets and onBackPressed.
     */
    private boolean paramPrompted = false;
    /**
     * Set only when a preset pick saved the step; onBackPressed checks it together with
     * currentPresetIndex before committing.
     */
    private boolean paramChanged = false;
    /**
     * Popup position of the last clicked preset, -1 until the first click.
     */
    private int currentPresetIndex = -1;
    private boolean isPad = false;

    // 音乐编辑
    private SoundInfo soundInfo;

    // 合图编辑
    private CollageInfo collageInfo;

    // 主编辑
    private Scene scene;

    private void initView() {
        findView(R.id.btnSure).setOnClickListener(this::onConfirmClick);
        TextView title = (TextView) findView(R.id.tvTitle);
        title.setText(R.string.edit_menu_equalizer);

        TextView reset = (TextView) findView(R.id.btnApplyAll);
        reset.setVisibility(View.VISIBLE);
        reset.setText(getString(R.string.reset));
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; a null drawable leaves the button without an icon.
        final Drawable upDrawable = ResourcesCompat.getDrawable(context.getResources(), R.drawable.ic_reset_reset, null);
        if (upDrawable != null) {
            upDrawable.setBounds(0, 0, upDrawable.getMinimumWidth(), upDrawable.getMinimumHeight());
        }
        reset.setCompoundDrawables(upDrawable, null, null, null);
        reset.setOnClickListener(this::onResetClick);

        // Must run before loadPresets, which calls equalizerAdapter.setItems.
        initEqualizerList();
        initPresetView();
    }

    /**
     * Targets are checked in the order sound, collage, scene. The sound target stores the whole
     * Equalizer, while collage and scene media receive only its sample and gain arrays. With
     * seekTo the target's range is replayed; for the scene the host range is narrowed by 50 at
     * each end, e.g. [0, 5000] plays 50 to 4950.
     */
    private void applyEqualizer(boolean seekTo) {
        if (soundInfo != null) {
            soundInfo.setEqualizer(equalizer);
            if (seekTo)
                listener.playRange(-1, soundInfo.getStart(), soundInfo.getEnd());
        } else if (collageInfo != null) {
            collageInfo.getMediaObject().setMusicFilter(equalizer.getSampleEQ(), equalizer.getGainEQ());
            if (seekTo)
                listener.playRange(-1, collageInfo.getStart(), collageInfo.getEnd());
        } else if (scene != null) {
            // Only the first media object of the scene gets the filter.
            MediaObject mediaObject = scene.getAllMedia().get(0);
            mediaObject.setMusicFilter(equalizer.getSampleEQ(), equalizer.getGainEQ());
            int[] range = listener.getTimeRange();
            if (seekTo)
                listener.playRange(-1, range[0] + 50, range[1] - 50);
        }
    }

    /**
     * 预设列表选择事件
     */
    private void onPresetSelected(EqualizerResponse response) {
        // The custom entry resets to default bands without saving an undo step.
        if (response.isCustomize()) {//自定义
            equalizer = new Equalizer(1);
            equalizerAdapter.setItems(equalizer.getEq());
        } else {
            // The first preset pick of a session saves one step tagged with the target's code and
            // sets paramChanged; a sound mode other than the four listed saves nothing.
            if (!paramPrompted) {
                paramChanged = true;
                paramPrompted = true;
                if (scene != null) {
                    listener.getParamHandler().saveStep(getString(R.string.prompt_adjust_equalizer), 1);
                } else if (collageInfo != null) {
                    listener.getParamHandler().saveStep(getString(R.string.prompt_adjust_equalizer), 5);
                } else if (soundInfo != null) {
                    if (soundInfo.getMode() == 32) {
                        listener.getParamHandler().saveStep(getString(R.string.prompt_adjust_equalizer), 32);
                    } else if (soundInfo.getMode() == 33) {
                        listener.getParamHandler().saveStep(getString(R.string.prompt_adjust_equalizer), 33);
                    } else if (soundInfo.getMode() == 34) {
                        listener.getParamHandler().saveStep(getString(R.string.prompt_adjust_equalizer), 34);
                    } else if (soundInfo.getMode() == 300) {
                        listener.getParamHandler().saveStep(getString(R.string.prompt_adjust_equalizer), 300);
                    }
                }
            }
            // If parsing returns null, the previous equalizer is kept and is still applied and
            // replayed below.
            Equalizer eq = EqualizerManager.getInstance().parsingConfig(response);
            if (eq != null) {
                this.equalizer = eq;
                equalizerAdapter.setItems(this.equalizer.getEq());
            }
        }
        applyEqualizer(true);
    }

    /**
     * Shows default bands, starts the async fetch of "equalizer" presets, then replaces the
     * defaults with the target's settings through refreshEqualizer. A failed fetch leaves the
     * popup with only the entry seeded by initPresetView.
     */
    private void loadPresets() {
        paramPrompted = false;
        equalizer = new Equalizer(1);
        equalizerAdapter.setItems(equalizer.getEq());
        UIConfiguration configuration = SdkEntry.getSdkService().getUIConfig();
        SortModelEx sortModelEx = new SortModelEx(getContext(), configuration.mResTypeUrl, configuration.backupUrl, "equalizer", new SortModelEx.DataCallback() {
            @Override
            public void onDataLoaded(List datas, String typePath) {
                ArrayList<EqualizerResponse> list = new ArrayList<>();
                list.addAll(datas);
                // The custom entry is put at index 0, which is the position onStart selects and
                // onBackPressed checks.
                list.add(0, new EqualizerResponse(getString(R.string.vemultitrack_add_template)));
                presetPopLayout.setItemsData(list);
            }

            @Override
            public void onFailed(String message) {
            }
        });
        sortModelEx.getEqualizer(getContext());
        refreshEqualizer();
    }

    /**
     * English UI widens the popup to 105 dp; the popup is seeded with the custom entry so position
     * 0 exists before the fetch returns.
     */
    private void initPresetView() {
        presetPopLayout = (EqualizerPopLayout) findView(R.id.spPresets);
        if( ChangeLanguageHelper.isEn(getContext())) {
            ViewGroup.LayoutParams layoutParams = presetPopLayout.getLayoutParams();
            layoutParams.width = CoreUtils.dip2px( requireContext(), 105);
            presetPopLayout.setLayoutParams(layoutParams);
        }
        presetPopLayout.setListener(this::onPresetClick);

        ArrayList<EqualizerResponse> list = new ArrayList<>();
        list.add(new EqualizerResponse(getString(R.string.vemultitrack_add_template)));
        presetPopLayout.setItemsData(list);
    }

    private void initEqualizerList() {
        RecyclerView rvEq = (RecyclerView) findView(R.id.rvEq);
        rvEq.setLayoutManager(new WrapContentLinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        rvEq.setAdapter(equalizerAdapter = new EqualizerAdapter());
        // onStart fires when a band drag begins and onStop when it ends.
        equalizerAdapter.setListener(new EqualizerAdapter.EqualizerListener() {
            @Override
            public void onStart() {
                // Same one-step gating as onPresetSelected, but paramChanged stays false here.
                if (!paramPrompted) {
                    paramPrompted = true;
                    if (scene != null) {
                        listener.getParamHandler().saveStep(getString(R.string.prompt_adjust_equalizer), 1);
                    } else if (collageInfo != null) {
                        listener.getParamHandler().saveStep(getString(R.string.prompt_adjust_equalizer), 5);
                    } else if (soundInfo != null) {
                        if (soundInfo.getMode() == 32) {
                            listener.getParamHandler().saveStep(getString(R.string.prompt_adjust_equalizer), 32);
                        } else if (soundInfo.getMode() == 33) {
                            listener.getParamHandler().saveStep(getString(R.string.prompt_adjust_equalizer), 33);
                        } else if (soundInfo.getMode() == 34) {
                            listener.getParamHandler().saveStep(getString(R.string.prompt_adjust_equalizer), 34);
                        } else if (soundInfo.getMode() == 300) {
                            listener.getParamHandler().saveStep(getString(R.string.prompt_adjust_equalizer), 300);
                        }
                    }
                }
                listener.onVideoPause();
                // A manual drag switches the popup to the custom entry and sets resource id "0",
                // which onResetClick treats as custom.
                presetPopLayout.setSelected(0);
                if (equalizer != null)
                    equalizer.setResourceId("0");
            }

            @Override
            public void onStop() {
                // Copies the adapter's band values back and applies them without replaying.
                equalizer.setEq(equalizerAdapter.getItems());
                applyEqualizer(false);
            }

            @Override
            public void onGainChanged() {

            }
        });
    }

    /**
     * Downloaded presets apply at once. Others are unzipped into the local path after it is
     * cleared, and applied only when that path did not exist yet; an IOException is only logged.
     */
    private void onPresetClick(EqualizerResponse response, int position) {
        currentPresetIndex = position;
        if (response.isDownload()) {
            onPresetSelected(response);
        } else {
            try {
                if (!StoragePaths.fileExists(response.getLocalPath())) {
                    FileUtils.deleteAll(response.getLocalPath());
                    FileUtils.unzip(context, response.getUrl(), response.getLocalPath());
                    onPresetSelected(response);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Confirm reuses the back path, so both exit the same way.
     */
    private void onConfirmClick(View ignored) {
        onBackPressed();
    }

    /**
     * 重置事件
     */
    private void onResetClick(View ignored) {
        // A custom equalizer resets to default bands; a preset reloads from its local path and
        // falls back to defaults when that yields null. The working object is updated in place,
        // then redrawn and replayed.
        if (equalizer != null) {
            if ("0".equals(equalizer.getResourceId())) {//自定义
                equalizer.setEqualizer(new Equalizer(1));
            } else {
                Equalizer eq = EqualizerManager.getInstance().getEqualizer(equalizer.getLocalPath());
                if (eq != null) {
                    equalizer.setEqualizer(eq);
                }else{
                    equalizer.setEqualizer(new Equalizer(1));
                }
            }
            equalizerAdapter.setItems(equalizer.getEq());
            applyEqualizer(true);
        }
    }

    public static EqualizerFragment newInstance() {
        EqualizerFragment fragment = new EqualizerFragment();
        return fragment;
    }

    /**
     * Does nothing before the view exists. A sound target supplies its stored equalizer; collage
     * and scene build one from their media's sample and gain arrays, the scene being fetched again
     * from the host. A null result falls back to defaults, and the popup selects the entry
     * matching its resource id.
     */
    private void refreshEqualizer() {
        if (equalizerAdapter == null) {
            return;
        }
        if (soundInfo != null) {
            equalizer = soundInfo.getEqualizer();
        } else if (collageInfo != null) {
            equalizer = new Equalizer(1);
            MediaObject mediaObject = collageInfo.getMediaObject();
            equalizer.setMusicFilter(mediaObject.getSampleEQ(), mediaObject.getGainEQ());
        } else {
            equalizer = new Equalizer(1);
            scene = listener.getCurrentScene();
            MediaObject mediaObject = scene.getAllMedia().get(0);
            equalizer.setMusicFilter(mediaObject.getSampleEQ(), mediaObject.getGainEQ());
        }
        if (equalizer == null) {
            equalizer = new Equalizer(1);
        }
        this.equalizerAdapter.setItems(equalizer.getEq());
        presetPopLayout.setSelectedId(equalizer.getResourceId());
    }


    /**
     * Only the scene target is re-read, so a sound or collage target keeps its state.
     */
    @Override
    public void resetView() {
        super.resetView();
        scene = null;
        if (listener != null && soundInfo == null && collageInfo == null) {
            scene = listener.getCurrentScene();
            refreshEqualizer();
        }
    }

    /**
     * The host context must implement EditorHost; anything else throws ClassCastException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (EditorHost) context;
    }

    /**
     * Commits the editor only when a preset pick saved the step and the last clicked position is
     * 0. Targets and session flags are cleared so the next opening starts fresh; returns -1.
     */
    @Override
    public int onBackPressed() {
        if (paramChanged) {
            if (currentPresetIndex == 0) {
                listener.getParamHandler().commitEditor();
            }
        }
        collageInfo = null;
        soundInfo = null;
        scene = null;

        listener.setEditing(false);
        listener.exitEdit(false);
        paramPrompted = false;
        paramChanged = false;
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Pad devices get a separate layout; both must contain every view id looked up in
        // initView.
        isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_equalizer, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_equalizer, container, false);
        }

        initView();
        loadPresets();

        return rootView;
    }

    /**
     * Re-reads settings each time the fragment is shown, picking up a target set while it was
     * hidden.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden)
            refreshEqualizer();
    }

    /**
     * Targets are mutually exclusive; clearing the others makes applyEqualizer and
     * refreshEqualizer choose this one.
     */
    public void setCollageInfo(CollageInfo info) {
        this.collageInfo = info;
        this.soundInfo = null;
        scene = null;
    }

    public void setSoundInfo(SoundInfo info) {
        this.soundInfo = info;
        this.collageInfo = null;
        this.scene = null;
    }

}
