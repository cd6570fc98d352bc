/*
 * Shows freeze-frame effects from a remote catalogue and applies the chosen one to the host
 * editor's timeline. loadEffects asks for the category list, picks the category named
 * "Freeze-Frame" or "定格" and loads its items, which are listed after two fixed entries, none and
 * the default freeze. Items are matched against downloaded records and registered with
 * EffectManager. Adapter picks go through applyFreeze, which builds an EffectInfo and previews it
 * through the host. onSure and confirmEdit commit it, and onBackPressed removes a preview. A
 * visible mask, shown by resetView when the scene's first media is an image, makes confirmation
 * clear the effect instead.
 */
package com.pelvovik.fragment.edit;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.adapter.FreezeAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.listener.EditorHost;
import com.pelvovik.manager.EffectManager;
import com.pelvovik.model.EffectFilterInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ISortApi;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.EffectFilterDao;
import com.pelvovik.model.SortModelEx;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.List;

/**
 * 定格编辑
 */
public class FreezeFragment extends BaseFragment {
    /**
     * Host activity, cast in onAttach.
     */
    private EditorHost listener;
    /**
     * Catalogue URLs read from the arguments in onAttach; if either is empty, loadEffects shows an
     * error instead of fetching.
     */
    private String typeUrl, dataUrl;
    private FreezeAdapter freezeAdapter;
    private SortModelEx sortModel;
    // data
    private final ArrayList<EffectFilterInfo> filterList = new ArrayList<>();
    /**
     * Effect being edited; its time range is kept across picks until it is set to null by confirm,
     * back, show or resetView.
     */
    private EffectInfo effectInfo;
    private View maskView;
    /**
     * File of the last adapter pick, passed to every applyFreezeEffect call.
     */
    private String selectedFile;
    /**
     * Set when a pick built an effect, so onBackPressed removes the preview.
     */
    private boolean effectApplied = false;
    private CustomLoadingView loadingView;
    /**
     * Blocks repeated confirmEdit calls; cleared on create, resume and show.
     */
    private boolean sureInProgress = false;

    private void initView() {
        maskView = findView(R.id.mask);
        loadingView = (CustomLoadingView) findView(R.id.loading);
        // Cancel exits like back; retry reissues the category request when the model exists and
        // returns whether it did.
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                if (sortModel != null) {
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Linear search returning the first entry with an equal file, or null for a null list or no
     * match.
     */
    private EffectFilterInfo findEffectByFile(List<EffectFilterInfo> filterInfos, String file) {
        if (filterInfos != null) {
            for (int i = 0, size = filterInfos.size(); i < size; i++) {
                EffectFilterInfo info = filterInfos.get(i);
                if (info.getFile().equals(file)) {
                    return info;
                }
            }
        }
        return null;
    }

    private void loadEffects() {
        if (!TextUtils.isEmpty(typeUrl) && !TextUtils.isEmpty(dataUrl)) {
            sortModel = new SortModelEx(context, typeUrl, dataUrl, "specialeffects", new SortModelEx.SortDataCallback<EffectFilterInfo>() {
                @Override
                public void onSortsLoaded(ArrayList<ISortApi> categories) {
                    // Only the first category whose trimmed name matches is loaded; with no match,
                    // no items are requested.
                    if (categories != null && categories.size() > 0) {
                        for (int i = 0; i < categories.size(); i++) {
                            ISortApi sort = categories.get(i);
                            String name = sort.getName().trim();
                            if ("Freeze-Frame".equals(name) || "定格".equals(name)) {
                                sortModel.getEffectsData(sort.getId(), sort.getName());
                                return;
                            }
                        }
                    }
                }

                @Override
                public void onDataLoaded(List<EffectFilterInfo> filterInfos, String typePath) {
                    //需要执行一次注册
                    filterList.clear();
                    // Drawable ids are passed as strings for the two fixed entries.
                    filterList.add(new EffectFilterInfo(getString(R.string.vemultitrack_none), null, String.valueOf(R.drawable.none_gray), 0, null));
                    filterList.add(new EffectFilterInfo(getString(R.string.vemultitrack_freeze_default), null, String.valueOf(R.drawable.none_freeze), 0, null));
                    for (int i = 0; i < filterInfos.size(); i++) {
                        filterList.add(filterInfos.get(i));
                    }
                    List<EffectFilterInfo> cloudInfos = EffectFilterDao.getDownloads().queryAll();
                    List<EffectFilterInfo> temps = new ArrayList<>();
                    for (int i = 0; i < filterList.size(); i++) {
                        EffectFilterInfo info = filterList.get(i);
                        // A download counts only if it is not older than the catalogue item, e.g.
                        // catalogue time 100 with download 120 uses the local path, while 130 with
                        // 120 leaves the item undownloaded.
                        EffectFilterInfo txbFilterInfo = findEffectByFile(cloudInfos, info.getFile());
                        if (txbFilterInfo != null && info.getUpdatetime() <= txbFilterInfo.getUpdatetime()) {
                            info.setLocalPath(txbFilterInfo.getLocalPath());
                            // A file already registered reuses its core id and copies its colour
                            // and duration; otherwise init registers it, and add records the
                            // file-to-id mapping when that succeeds.
                            final int coreId = EffectManager.getInstance().getRegistered(info.getFile());
                            if (coreId != 0) {
                                info.setCoreFilterId(coreId);
                                EffectFilterInfo fi = EffectManager.getInstance().getRegisterFilterInfo(coreId);
                                if (fi != null) {
                                    info.setColor(fi.getColor());
                                    info.setDuration(fi.getDuration());
                                }
                            } else if (EffectManager.getInstance().init(info)) {
                                EffectManager.getInstance().add(info.getFile(), info.getCoreFilterId());
                            }
                        }
                        temps.add(info);
                    }
                    // The full list, fixed entries included, is handed to EffectManager.
                    EffectManager.getInstance().setFilterList(temps);
                    freezeAdapter.setData(filterList, 0);
                    loadingView.setVisibility(View.GONE);
                }

                // A failure keeps the loading view visible with the message so the user can retry.
                @Override
                public void onFailed(String message) {
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(message);
                }
            });
            sortModel.getApiSort();
        } else {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null), false);
        }


    }

    /**
     * Returns before creating the adapter when there is no context.
     */
    private void initAdapter() {
        RecyclerView rvFreeze = (RecyclerView) findView(R.id.rv_freeze);
        Context context = getContext();
        if (context == null) {
            return;
        }
        freezeAdapter = new FreezeAdapter(context, Glide.with(this));
        // Gives the adapter access to the host's scene, video view and video.
        freezeAdapter.setEditorHost(new FreezeAdapter.FreezeEditorHost() {
            @Override
            public Scene getScene() {
                return listener.getCurrentScene();
            }

            @Override
            public VirtualVideoView getVideoView() {
                return listener.getEditor();
            }

            @Override
            public VirtualVideo getVirtualVideo() {
                return listener.getEditorVideo();
            }

            // Position 0 or out of range clears the effect. A new effect starts at the playhead
            // and lasts 3 s, capped at the duration, e.g. playhead 8 s in a 10 s video gives 8 to
            // 10. A re-pick keeps the previous range. Position 1 builds the effect but previews
            // with null.
            @Override
            public void applyFreeze(int position, String file) {
                selectedFile = file;
                if (position > 0 && position < filterList.size()) {
                    EffectFilterInfo info = freezeAdapter.getItem(position);
                    float start = TimeUtils.toSeconds(listener.getCurrentPosition());
                    float end = Math.min(start + 3, TimeUtils.toSeconds(listener.getDuration()));
                    if (effectInfo != null) {
                        start = effectInfo.getStartTime();
                        end = effectInfo.getEndTime();
                    }
                    effectInfo = new EffectInfo();
                    effectInfo.setTimelineRange(start, end);

                    EffectsTag tag = new EffectsTag(info.getFile(), info.getName(), info.getType(), TimeUtils.createEffectId());
                    effectInfo.setTag(tag);

                    // Filter id and tag data are set only when the file is registered with
                    // EffectManager.
                    int coreId = EffectManager.getInstance().getRegistered(info.getFile());
                    if (coreId != 0) {
                        effectInfo.setFilterId(coreId);
                        tag.setLocalPath(info.getLocalPath());
                        tag.setCategory(info.getCategory());
                        tag.setResourceId(info.getResourceId());
                        tag.setDataId(info.getId());
                    }
                    effectApplied = true;
                    if (position > 1) {
                        listener.applyFreezeEffect(effectInfo, selectedFile, true);
                    } else {
                        listener.applyFreezeEffect(null, selectedFile, false);
                    }
                } else {
                    effectInfo = null;
                    listener.applyFreezeEffect(null, selectedFile, false);
                }

            }
        });
        rvFreeze.setAdapter(freezeAdapter);
    }

    public static FreezeFragment newInstance(String typeUrl, String dataUrl) {
        FreezeFragment fragment = new FreezeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url", typeUrl);
        bundle.putString("data_url", dataUrl);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * effectApplied is cleared so a later back press does not remove the committed effect. With
     * the mask visible the effect is cleared; otherwise a rejected apply keeps the user in the
     * editor.
     */
    private void onSure() {
        if (effectApplied) {
            effectApplied = false;
        }
        if (maskView.getVisibility() == View.VISIBLE) {
            listener.applyFreezeEffect(null, selectedFile, false);
        } else if (!listener.applyFreezeEffect(effectInfo, selectedFile, false)) {
            return;
        }
        effectInfo = null;
        listener.setEditing(false);
        listener.exitEdit(false);
    }

    @Override
    public void resetView() {
        // Runs only once the view exists and the host is ready; an image as first media shows the
        // mask, and the selection returns to none.
        if (maskView != null && listener.isReady()) {
            //显示蒙层
            if (listener.getCurrentScene().getAllMedia().get(0).getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                maskView.setVisibility(View.VISIBLE);
            } else {
                maskView.setVisibility(View.GONE);
            }
            effectInfo = null;
            freezeAdapter.setSelected(0);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        listener = (EditorHost) context;
        // Arguments are read here so the URLs are set before onCreateView calls loadEffects.
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Override
    public int onBackPressed() {
        // Removes the preview only if a pick happened since the last confirm or show.
        if (effectApplied) {
            listener.applyFreezeEffect(null, selectedFile, false);
        }
        listener.setEditing(false);
        listener.exitEdit(false);
        effectInfo = null;
        return -1;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        sureInProgress = false;
        boolean isPad = SdkEntry.getSdkService().getUIConfig().isPad();
        if (isPad) {
            rootView = inflater.inflate(R.layout.fragment_edit_pad_freeze, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_edit_freeze, container, false);
        }
        findView(R.id.btnSure).setOnClickListener(view -> onSure());
        TextView title = (TextView) findView(R.id.tvTitle);
        title.setText(R.string.edit_menu_freeze);

        // Views and adapter must exist before loadEffects, whose callbacks use loadingView and
        // freezeAdapter.
        initView();
        initAdapter();
        loadEffects();

        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the catalogue model.
        if (sortModel != null)
            sortModel.recycle();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Each showing starts with no effect, no mask and none selected.
        if (!hidden) {
            sureInProgress = false;
            effectApplied = false;
            maskView.setVisibility(View.GONE);
            effectInfo = null;
            freezeAdapter.setSelected(0);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        sureInProgress = false;
    }

    /**
     * Commits like onSure but stays in edit mode. If the host rejects the effect, sureInProgress
     * stays set and later calls return early until create, resume or show clears it.
     */
    public void confirmEdit() {
        if (sureInProgress) {
            return;
        }
        sureInProgress = true;
        if (effectApplied) {
            effectApplied = false;
        }
        if (maskView.getVisibility() == View.VISIBLE) {
            listener.applyFreezeEffect(null, selectedFile, false);
        } else if (!listener.applyFreezeEffect(effectInfo, selectedFile, false)) {
            return;
        }
        effectInfo = null;
    }
}
