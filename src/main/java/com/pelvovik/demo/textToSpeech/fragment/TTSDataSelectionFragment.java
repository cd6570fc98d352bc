/*
 * Shows a grid of either TTS voices or copywriting materials for one category, and reports clicks
 * and list changes to a SelectionListener. The CategoryConfig is read from the arguments in
 * onAttach. onCreateView then builds the grid, and loadData picks an adapter by config.type and
 * asks a SortModelEx for the matching list. Loaded data lands in the shared items list from the
 * model callback. A message to handler then casts the items to the adapter's element type, pushes
 * them in and tells the listener. Clicks go to onSpecialItemClick when the position is -2 and to
 * onItemClick otherwise, and onPause and onDestroy pause or release the adapters and the model.
 */
package com.pelvovik.demo.textToSpeech.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.pelvovik.demo.textToSpeech.adapter.AnchorListAdapter;
import com.pelvovik.demo.textToSpeech.adapter.CopywritingMaterialsAdapter;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.fragment.subtitle.tts.ItemVoice;
import com.pelvovik.fragment.subtitle.tts.VoiceMediaItem;
import com.pelvovik.model.CategoryConfig;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.utils.DialogToastUtils;
import com.tradplus.ads.KeywordProvider;
import com.dalrivio.camera.manager.layoutmanager.CenterLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 文本转语音数据选择界面（音色 / 文案素材）
 */
public class TTSDataSelectionFragment extends BaseFragment {
    /**
     * Null until onCreateView runs initRecyclerView with a config, which is why scrollToPosition
     * checks it.
     */
    private RecyclerView recyclerView;
    /**
     * At most one of the two adapters exists per fragment, chosen in loadData by config.type;
     * handler uses whichever is non-null to decide how to cast items.
     */
    private AnchorListAdapter anchorAdapter;
    private CopywritingMaterialsAdapter copywritingAdapter;
    /**
     * Set through setListener and may stay null, in which case clicks and list updates go
     * unreported.
     */
    private SelectionListener listener;
    /**
     * Read from the "config" argument in onAttach; null if the fragment was made without
     * arguments, which leaves the grid empty.
     */
    private CategoryConfig config;
    /**
     * Created in loadData and recycled in onDestroy.
     */
    private SortModelEx sortModel;

    /**
     * 数据项列表
     */
    private final ArrayList items = new ArrayList<>();
    /**
     * The code the refresh message carries; handleMessage ignores any other code.
     */
    private final int refreshMessageId = 20;
    /**
     * Built without a Looper, so it runs on the looper of the thread that creates the fragment,
     * and adapter updates happen there whatever thread the model callback uses.
     */
    private final Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            if (msg.what == refreshMessageId) {
                // The anchor adapter is checked first; items are cast to ItemVoice and passed with
                // config.sortApi and the listener's current selection, or null when there is no
                // listener.
                if (anchorAdapter != null) {
                    ArrayList<ItemVoice> voices = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        voices.add((ItemVoice) items.get(i));
                    }
                    anchorAdapter.setData(voices, config.sortApi, listener != null ? listener.getSelectedVoice() : null);
                } else if (copywritingAdapter != null) {
                    ArrayList<VoiceMediaItem> voices = new ArrayList<>();
                    for (int i = 0; i < items.size(); i++) {
                        voices.add((VoiceMediaItem) items.get(i));
                    }
                    copywritingAdapter.setItems(voices);
                }
                // Called after the adapter refresh, also when the loaded list was empty.
                if (listener != null) {
                    listener.onListUpdated(config.currentIndex, items);
                }
            }
            return false;
        }
    });

    /**
     * Host callbacks: besides click reports, the host supplies the search keyword and the current
     * voice, and receives the list after each load.
     */
    public interface SelectionListener {
        /**
         * 列表项点击
         * @param type 点击位置
         * @param data 数据
         * @param item 原始配置项
         */
        void onItemClick(int type, Object data, ISortApi item);
        /**
         * 特殊项点击（位置为-2）
         * @param type 点击位置
         * @param data 数据
         * @param item 原始配置项
         */
        void onSpecialItemClick(int type, Object data, ISortApi item);

        /**
         * Read by the voice adapter through its KeywordProvider each time it asks for a keyword.
         */
        String getKeyword();

        /**
         * 获取选中的音色
         *
         * @return 选中的音色
         */
        ItemVoice getSelectedVoice();

        /**
         * 当数据列表更新后回调
         *
         * @param index 当前Tab索引
         * @param items 数据列表
         */
        void onListUpdated(int index, ArrayList items);
    }

    /**
     * 初始化RecyclerView
     */
    private void initRecyclerView() {
        // Without a config the view gets neither layout manager nor adapter and nothing is loaded.
        if (config == null)
            return;

        recyclerView = $(R.id.rv_data);
        // Always a vertical grid; the column count comes from config.spanCount, which is 1 for
        // fragments made by newInstanceWithDefaults.
        GridLayoutManager layoutManager = new GridLayoutManager(getContext(),
                config.spanCount, GridLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // loadData needs recyclerView set first, since it attaches the adapter to it.
        loadData();
    }

    /**
     * 处理音色列表项点击事件
     */
    private void dispatchAnchorItemClick(ISortApi api, int position, Object item) {
        if (listener != null) {
            // Position -2 marks the special entry; every other position goes to onItemClick with
            // the same arguments.
            if (position == -2) {
                listener.onSpecialItemClick(position, item, api);
            } else {
                listener.onItemClick(position, item, api);
            }
        }
    }

    /**
     * 文案素材点击处理
     */
    private void dispatchCopywritingItemClick(ISortApi api, int position, Object item) {
        // Same routing as dispatchAnchorItemClick, for the copywriting list.
        if (position == -2) {
            if (listener != null) {
                listener.onSpecialItemClick(position, item, api);
            }
        } else if (listener != null) {
            listener.onItemClick(position, item, api);
        }
    }

    /**
     * 加载数据
     */
    private void loadData() {
        String type = config.type;
        ISortApi api = config.sortApi;
        // The callback below is the only writer of items: it replaces the list on success, and on
        // a failed search it shows the not-found view.
        sortModel = new SortModelEx(getContext(),
                config.typeUrl,
                config.dataUrl,
                type, new SortModelEx.DataCallback() {

            // Swaps the data area for the not-found view and still tells the listener, passing
            // items as they stand.
            private void showNotFound() {
                View relSearchNotFound = $(R.id.relSearchNotFound);
                relSearchNotFound.setVisibility(View.VISIBLE);
                $(R.id.nestData).setVisibility(View.GONE);
                if (listener != null) {
                    listener.onListUpdated(config.currentIndex, items);
                }
            }

            @Override
            public void onFailed(String error) {
                // Only the category whose id is "search" reacts to a failure; for others the view
                // stays unchanged.
                if ("search".equals(api.getId())) {
                    showNotFound();
                }
            }

            @Override
            public void onDataLoaded(List myList, String id) {
                // The progress dialog is dismissed before the list is replaced.
                DialogToastUtils.dismissProgress();
                // items is cleared first, so a null or empty result still posts a refresh that
                // empties the adapter.
                items.clear();
                if (myList != null && myList.size() > 0) {
                    items.addAll(myList);
                }
                // The adapter is not touched here; the message hands the update to handler, with
                // the id as its obj.
                handler.obtainMessage(refreshMessageId, id).sendToTarget();
            }
        });

        // "edge_tts_language" selects the voice list and "speech_text" the copywriting list; for
        // any other type no adapter is set and no request is made.
        if ("edge_tts_language".equals(type)) {
            anchorAdapter = new AnchorListAdapter(context, Glide.with(this));
            // The keyword is fetched from the listener on each call, not captured now.
            anchorAdapter.setKeywordProvider(new KeywordProvider() {
                @Override
                public String getKeyword() {
                    return listener.getKeyword();
                }
            });
            anchorAdapter.setOnItemClickListener((position, item) -> {
                dispatchAnchorItemClick(api, position, item);
            });
            recyclerView.setAdapter(anchorAdapter);
            // The request is sent only after the adapter field is set, so handler finds it when
            // the data arrives.
            sortModel.getAnchorList(api.getId(), api.getType());
        } else if ("speech_text".equals(type)) {
            copywritingAdapter = new CopywritingMaterialsAdapter(context, Glide.with(this));
            copywritingAdapter.setOnItemClickListener((position, item) -> {
                dispatchCopywritingItemClick(api, position, item);
            });
            recyclerView.setAdapter(copywritingAdapter);
            sortModel.getCopywritingMaterList(api.getId(), api.getType());
        }
    }

    public void scrollToLastItem() {
        // Targets the index of the last entry in items.
        scrollToPosition(items.size() - 1);
    }

    public void scrollToPosition(int position) {
        if (recyclerView != null) {
            // Smooth scrolling is used only with a CenterLayoutManager and a position above 0;
            // position 0 and other layout managers jump directly.
            if (recyclerView.getLayoutManager() instanceof CenterLayoutManager &&
                    position > 0) {
                recyclerView.smoothScrollToPosition(position);
            } else {
                recyclerView.scrollToPosition(position);
            }
        }
    }

    /**
     * 创建Fragment实例（支持参数）
     *
     * @param config 初始配置参数
     * @return TTSDataSelectionFragment实例
     */
    public static TTSDataSelectionFragment newInstance(CategoryConfig config) {
        TTSDataSelectionFragment fragment = new TTSDataSelectionFragment();

        Bundle args = new Bundle();
        // The config travels as a Parcelable under "config" and is read back in onAttach, so it
        // survives recreation of the fragment from its arguments.
        args.putParcelable("config", config);
        fragment.setArguments(args);

        return fragment;
    }

    public static TTSDataSelectionFragment newInstanceWithDefaults(String type, String dataUrl, ISortApi today, int currentIndex) {
        // Defaults: horizontal flag true and one column.
        return newInstanceWithOptions(type, dataUrl, today, currentIndex, true, 1);
    }

    public static TTSDataSelectionFragment newInstanceWithOptions(String type, String dataUrl, ISortApi today,
                                                                  int currentIndex,
                                                                  boolean horizontal, int spanCount) {
        // Only the fields set here are filled; the rest keep CategoryConfig's defaults.
        CategoryConfig config = new CategoryConfig();
        config.type = type;
        config.dataUrl = dataUrl;
        config.sortApi = today;
        config.currentIndex = currentIndex;

        config.isHorizontal = horizontal;
        config.spanCount = spanCount;

        return newInstance(config);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        removeIfNoContainer = false;
        super.onAttach(context);
        Bundle args = getArguments();
        if (args != null) {
            // config is filled here, before onCreateView, which relies on it.
            config = args.getParcelable("config");
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_edit_data_selection, container, false);
        initRecyclerView();
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending refresh messages are dropped so none reaches the adapters after destroy.
        handler.removeCallbacksAndMessages(null);
        // Each adapter and the model is freed only if it was created.
        if (anchorAdapter != null) {
            anchorAdapter.release();
        }
        if (copywritingAdapter != null) {
            copywritingAdapter.cancelDownloads();
        }
        if (sortModel != null) {
            sortModel.recycle();
        }
    }

    @Override
    public void onPause() {
        // Only the voice adapter has anything to pause.
        if (anchorAdapter != null) {
            this.anchorAdapter.pause();
        }
        super.onPause();
    }

    public void setSelectedVoice(ItemVoice item) {
        // Does nothing while the copywriting list is shown.
        if (anchorAdapter != null) {
            anchorAdapter.setSelectedVoice(item);
        }
    }

    public void setListener(SelectionListener fragment) {
        this.listener = fragment;
    }
}
