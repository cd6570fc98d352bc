/*
 * Shows a horizontal list of stickers, always starting with a "none" entry. When the list is first
 * shown it loads the server's sort list, then the items of the first sort. Tapping an entry puts
 * the sticker into the activity-scoped StickerViewModel, downloading its zip first when no local
 * copy exists. The loader is kept so it can be cancelled when the fragment is destroyed.
 */
package com.dalrivio.camera.fragment.sticker;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alvaza.base.downfile.utils.DownLoadUtils;
import com.alvaza.base.downfile.utils.IDownListener;
import com.bumptech.glide.Glide;
import com.dalrivio.camera.R;
import com.dalrivio.camera.adapter.StickerDataAdapter;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.base.BaseFragment;
import com.dalrivio.camera.fragment.RecorderTempFragment;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.camera.model.ParticleModel;
import com.dalrivio.camera.model.SortModel;
import com.dalrivio.camera.viewmodel.StickerViewModel;
import com.pelvovik.model.ISortApi;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The recorder's sticker panel: the stickers of the first sort the server's lists give, a "none"
 * entry first; the picked one is the sticker view model's template (the camera menu shows its
 * icon). The OK button hands back to the host.
 */
public class StickerFragment extends BaseFragment {
    /**
     * Whether the camera menu shows the sticker entry (in place of the media row).
     */
    public static boolean stickerEnabled = false;
    /**
     * Whether the live room shows the beautify panel and template entry instead of its beauty menu.
     */
    public static boolean useBeautifyPanel = false;

    private static final String ARG_CONFIG = "configuration";

    /**
     * Comes from the fragment arguments and stays null when the fragment was made without
     * newInstance.
     */
    private NetWorkConfiguration netConfiguration;
    private StickerViewModel stickerViewModel;
    private StickerDataAdapter adapter;
    /**
     * Kept in a field because the sorts callback uses it to load the items, and onDestroy cancels
     * it.
     */
    private ParticleModel loader;
    private OnSureListener sureListener;

    public interface OnSureListener {
        void onSure();
    }

    /**
     * Keeping the configuration in the arguments lets the fragment read it again in onCreate after
     * Android recreates it.
     */
    public static StickerFragment newInstance(NetWorkConfiguration configuration) {
        StickerFragment fragment = new StickerFragment();
        Bundle args = new Bundle();
        args.putParcelable(ARG_CONFIG, configuration);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnSureListener(OnSureListener listener) {
        sureListener = listener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            netConfiguration = getArguments().getParcelable(ARG_CONFIG);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.vecamera_fragment_sticker;
    }

    @Override
    public void initView(View rootView) {
        // Scoped to the activity, so the host and other panels see the same template LiveData that
        // clicks update.
        stickerViewModel = new ViewModelProvider(requireActivity()).get(StickerViewModel.class);
        RecyclerView recyclerView = $(R.id.rvSticker);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
        adapter = new StickerDataAdapter(mContext, Glide.with(this));
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener((position, item) -> onStickerClick(position, (AETemplateInfo) item));
        $(R.id.btnSure).setOnClickListener(v -> {
            if (sureListener != null) {
                sureListener.onSure();
            }
        });
        // Until loading finishes, the list holds only the "none" entry at position 0.
        List<AETemplateInfo> items = new ArrayList<>();
        items.add(new AETemplateInfo());
        adapter.setItems(items);
        loadStickers();
    }

    private void loadStickers() {
        // Without a category address nothing is fetched, so the list keeps just "none".
        if (netConfiguration == null || TextUtils.isEmpty(netConfiguration.mTypeUrl)) {
            return;
        }
        // Loading takes two steps: loadSorts reports to onSortsLoaded, which asks for the first
        // sort's items, and those arrive in onItemsLoaded.
        loader = new ParticleModel(new SortModel.SortCallback() {
            @Override
            public void onSuccess(List mDataLs) {
            }

            @Override
            public void onFailed() {
                // Callbacks can arrive after onDestroy; isRunning keeps them from showing a toast
                // on a dead fragment.
                if (isRunning) {
                    onToast(getString(R.string.vecamera_download_failed));
                }
            }

            @Override
            public void onSortsLoaded(ArrayList<ISortApi> sorts) {
                // An empty or null sort list leaves the list showing only "none".
                if (sorts != null && sorts.size() > 0) {
                    loader.loadAeTemplates(sorts.get(0).getId());
                }
            }

            @Override
            public void onItemsLoaded(List list, String sortId) {
                // A null item list leaves the current list unchanged.
                if (!isRunning || list == null) {
                    return;
                }
                // The list is rebuilt with "none" first, so position 0 keeps meaning "no sticker"
                // in onStickerClick.
                List<AETemplateInfo> items = new ArrayList<>();
                items.add(new AETemplateInfo());
                for (Object item : list) {
                    items.add((AETemplateInfo) item);
                }
                adapter.setItems(items);
            }
        }, netConfiguration.mTypeUrl, netConfiguration.mAppDataUrl, "stickers");
        loader.loadSorts();
    }

    /**
     * The "none" entry clears the sticker; one not on this device yet is downloaded first.
     */
    private void onStickerClick(int position, AETemplateInfo item) {
        // Position 0 is always the "none" entry, so setting null clears the current sticker.
        if (position == 0) {
            stickerViewModel.getTemplateLive().setValue(null);
            return;
        }
        // A data path means the sticker is already usable, so it is applied without touching the
        // disk.
        if (!TextUtils.isEmpty(item.getDataPath())) {
            stickerViewModel.getTemplateLive().setValue(item);
            return;
        }
        // A zip already at the expected path from an earlier download is reused instead of being
        // downloaded again.
        String path = RecorderTempFragment.getZipPath(item);
        if (new File(path).exists()) {
            item.setDataPath(path);
            stickerViewModel.getTemplateLive().setValue(item);
            return;
        }
        item.setDownLoading(true);
        // The download id is the hash of the URL, so the same sticker always uses the same id.
        DownLoadUtils download = new DownLoadUtils(mContext, item.getUrl().hashCode(), item.getUrl(), path);
        download.DownFile(new IDownListener() {
            @Override
            public void onProgress(long id, int progress) {
                // The position captured at click time is the row whose progress is updated.
                adapter.setProgress(position, progress);
            }

            @Override
            public void Finished(long id, String filePath) {
                item.setDownLoading(false);
                adapter.setProgress(position, 100);
                // The sticker is applied only if the fragment is still alive and the file really
                // exists at the target path.
                if (isRunning && new File(path).exists()) {
                    item.setDataPath(path);
                    stickerViewModel.getTemplateLive().setValue(item);
                }
            }

            @Override
            public void Canceled(long id) {
                // Cancelling or failing resets the row's progress to 0 and clears the downloading
                // mark, so a later tap retries.
                item.setDownLoading(false);
                adapter.setProgress(position, 0);
            }

            @Override
            public void onFailed(long id, int errorCode) {
                item.setDownLoading(false);
                adapter.setProgress(position, 0);
                if (isRunning) {
                    onToast(getString(R.string.vecamera_download_failed));
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        // Stops pending sort and item loading so its callbacks are not left running after the
        // panel is gone.
        if (loader != null) {
            loader.cancel();
        }
        super.onDestroy();
    }
}
