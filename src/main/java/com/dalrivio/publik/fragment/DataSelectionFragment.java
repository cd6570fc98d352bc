/*
 * Shows one category's subtitle styles in a four-column grid or its subtitle animations in a
 * horizontal list, chosen by the dataType given to setArguments, and reports picks and reloads to
 * an OnSelectionListener. onCreateView gets a ViewModel held by the parent or grandparent fragment
 * and observes its results; it then has initRecyclerView build the matching adapter and start the
 * fetch. Each result passes through onDataLoaded into that adapter. At most one of the two
 * adapters is created, and the lookup, check, scroll and download methods act on whichever one
 * exists. setArguments must run before the view is created, since onCreateView reads dataType and
 * sortApi.
 */
package com.dalrivio.publik.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.StickerDataAdapter;
import com.dalrivio.publik.fragment.subtitle.adapter.SubtitleAnimAdapter;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.StyleInfo;
import com.dalrivio.publik.utils.ResourceCache;
import com.dalrivio.publik.vm.AppDataViewModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 数据选择Fragment
 * 负责管理RecyclerView和Adapter，包括字幕样式和动画效果的数据加载、显示和选择
 */
public class DataSelectionFragment extends BaseFragment {


    /**
     * Holds the list that initRecyclerView wires up; it is null until the view is first created,
     * which is why scrollToPosition checks it.
     */
    private RecyclerView recyclerView;
    /**
     * Only one of these two adapters is built, depending on dataType, and the lookup, check and
     * download methods branch on which one is non-null; a dataType other than the two known values
     * leaves both null, so those methods do nothing or return -1.
     */
    private StickerDataAdapter styleAdapter;
    private SubtitleAnimAdapter subtitleAnimAdapter;

    // 数据相关
    private String sortName;
    private String dataType; // "sub_title" 或 "ani_subtitle"
    private ISortApi sortApi;
    /**
     * Raw copy of the last loaded items, without the animation list's leading "none" entry;
     * onDataLoaded clears it on every load and passes it as-is to onDataChanged.
     */
    private ArrayList dataList = new ArrayList<>();
    /**
     * Index handed in through setArguments and passed unchanged to onDataChanged on every load;
     * nothing here updates it from clicks.
     */
    private int selectedIndex = 0;

    /**
     * Keyed per data type and category in onCreateView, so fragments for the same category share
     * one loaded list.
     */
    private AppDataViewModel appDataViewModel;


    // 回调接口
    private OnSelectionListener selectionListener;
    /**
     * Creates the adapter that matches dataType, routes its clicks to the listener, and asks the
     * ViewModel to load this category by id; results come back through the observer that
     * onCreateView registers before calling this.
     */
    private void initRecyclerView() {
        recyclerView = $(R.id.rv_data);
        if ("sub_title".equals(dataType)) {
            // 字幕样式适配器，每行4个
            styleAdapter = new StickerDataAdapter(context, Glide.with(this), true);
            styleAdapter.setListener((position, data) -> onStyleItemClicked(position, data));
            recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
            recyclerView.setAdapter(styleAdapter);
            appDataViewModel.fetch(sortApi.getId());
        } else if ("ani_subtitle".equals(dataType)) {
            // 动画样式适配器
            if (subtitleAnimAdapter == null) {
                // The animation adapter is built only once and is reused when the view is
                // recreated, while the style adapter is built anew on each call.
                subtitleAnimAdapter = new SubtitleAnimAdapter(getContext(), Glide.with(this));
                subtitleAnimAdapter.setListener((position, data) -> onAnimItemClicked(position, data));
            }
            recyclerView.setLayoutManager(new LinearLayoutManager(context, RecyclerView.HORIZONTAL, false));
            recyclerView.setAdapter(subtitleAnimAdapter);
            appDataViewModel.fetch(sortApi.getId());
        }
    }

    /**
     * 处理字幕样式项点击事件
     * @param position 点击位置
     * @param data 点击的数据项
     */
    private void onStyleItemClicked(int position, Object data){
        // Forwards the click together with this fragment's category, so a single listener can tell
        // which category the item belongs to.
        if (selectionListener != null) {
            selectionListener.onItemSelected(position, data, sortApi);
        }
    }

    /**
     * 处理动画样式项点击事件
     * @param position 点击位置
     * @param data 点击的数据项
     */
    private void onAnimItemClicked(int position, Object data){
        if (selectionListener != null) {
            selectionListener.onItemSelected(position, data, sortApi);
        }
    }

    /**
     * Returns a bare instance; setArguments must follow before the view is created.
     */
    public static DataSelectionFragment newInstance() {
        return new DataSelectionFragment();
    }


    /**
     * 观察数据变化
     */
    private void onDataLoaded( Object data){
        // The observer's payload must be an ArrayList, or the cast throws. A null or empty result
        // leaves dataList empty and keeps sortApi's previous list, so the adapter is refreshed
        // with no items (or just the "none" entry).
        ArrayList loaded = (ArrayList) data;
        this.dataList.clear();
        // 接收从ViewModel获取的数据
        if (loaded != null) {
            if(loaded.size() > 0){
                sortApi.setDataList(loaded);
                this.dataList.addAll(loaded);
            }
        }

        // 根据数据类型更新对应的适配器
        if (styleAdapter != null) {
            // 将Object类型转换为StyleInfo类型
            ArrayList<StyleInfo> styleDataList = new ArrayList<>();
            for (int i = 0; i < this.dataList.size(); i++) {
                styleDataList.add((StyleInfo) this.dataList.get(i));
            }
            // -1 shows the grid with nothing selected; checkById or checkByIdOrPosition set the
            // selection afterwards.
            styleAdapter.setStylesWithSelection(styleDataList, -1);
        } else if (subtitleAnimAdapter != null) {
            // 将Object类型转换为AnimInfo类型
            List<AnimInfo> animDataList = new ArrayList<>();
            // The leading "none" entry shifts every animation one place, so dataList item i sits
            // at adapter position i + 1; its icon is the drawable id written as a string.
            animDataList.add(new AnimInfo(getString(R.string.anim_none), Integer.toString(R.drawable.vepub_none)));
            String firstWord = null;
            String name = sortApi.getName();
            // With indexed labels on, the category name's first character becomes the label
            // prefix; e.g. a category named "Fade" with three items gives F1, F2 and F3.
            if(ResourceCache.useIndexedLabels() && !TextUtils.isEmpty(name) && name.length() >= 1){
                firstWord = name.substring(0,1);
            }
            for (int i = 0; i < this.dataList.size(); i++) {
                AnimInfo animInfo = (AnimInfo) this.dataList.get(i);
                // 以分类名首字加序号命名
                if(ResourceCache.useIndexedLabels()
                        && null != firstWord)
                    animInfo.setDisplayName(firstWord + (i + 1));
                animDataList.add(animInfo);
            }
            subtitleAnimAdapter.setItems(animDataList);
        }
        // 通知监听器数据已更新
        if (selectionListener != null) {
            // Fires after the adapter has been filled, also for an empty load, with the original
            // selectedIndex and the raw list without the "none" entry.
            selectionListener.onDataChanged(selectedIndex, this.dataList);
        }
    }

    /**
     * 根据样式ID找到在当前适配器中的位置
     * @param styleId 样式ID
     * @return 位置索引，如果未找到返回-1
     */
    public int findPositionById(String styleId) {
        // Style positions are searched here by resource id; animation positions come from the
        // adapter's own lookup.
        if (styleAdapter != null) {
            return findStylePosition(styleId);
        } else if (subtitleAnimAdapter != null) {
            return subtitleAnimAdapter.findPosition(styleId);
        }
        return -1;
    }
    /**
     * The position of the style whose resource id is given (a bubble's key), -1 when none has it.
     */
    private int findStylePosition(String styleId) {
        // Linear scan by resourceId; TextUtils.equals treats two nulls as equal, so a null styleId
        // matches the first style without a resource id.
        for (int i = 0; i < styleAdapter.getItemCount(); i++) {
            if (TextUtils.equals(styleAdapter.getStyle(i).resourceId, styleId)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Delegates to the active adapter's download. Does nothing when neither adapter exists.
     */
    public void selectItem(int position) {
        if (styleAdapter != null) {
            // The download shows its progress on the item's own bar.
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(position);
            if (holder != null) {
                styleAdapter.startDownload(position, holder.itemView.findViewById(R.id.ttf_pbar));
            }
        } else if (subtitleAnimAdapter != null) {
            subtitleAnimAdapter.downloadItem(position);
        }
    }

    /**
     * 滚动到指定位置
     * @param position 目标位置
     */
    public void scrollToPosition(int position) {
        // Does nothing before initRecyclerView has found the list.
        if (recyclerView != null) {
            recyclerView.scrollToPosition(position);
        }
    }
    /**
     * 滚动到最后一个位置
     */
    public void scrollToLast() {
        // Uses the size of dataList, not the adapter's item count. The animation list is offset by
        // one for its leading "none" entry. An empty style list gives -1.
        scrollToPosition(subtitleAnimAdapter != null ? dataList.size() : dataList.size() - 1);
    }

        /**
     * 根据样式ID选中并滚动到对应项
     * @param styleId 要选中的样式ID
     */
    public void checkById(String styleId) {
        // findStylePosition gives -1 for an unknown id, and that is passed to setSelected; the
        // scroll then uses whatever position the adapter reports as selected.
        if (styleAdapter != null) {
            // 找到样式ID对应的位置
            int position = findStylePosition(styleId);
            styleAdapter.setSelected(position);
            scrollToPosition(styleAdapter.getSelected());
        } else if (subtitleAnimAdapter != null) {
            // 找到动画ID对应的位置
            int position = subtitleAnimAdapter.findPosition(styleId);
            // 选中该项
            subtitleAnimAdapter.setChecked(position);
            // 滚动到该位置
            scrollToPosition(subtitleAnimAdapter.getChecked());
        }
    }

    /**
     * 分类ID与当前分类一致时选中指定位置，否则取消选中
     * @param styleId 分类ID
     * @param position 要选中的位置
     */
    public void checkByIdOrPosition( String styleId, int position) {
        // The id compared here is a category id, not an item id: a match selects position in this
        // category, and any other id clears the selection, so only the fragment for the matching
        // category keeps a check.
        if(null != styleAdapter){
            if (null != styleId && styleId.equals(sortApi.getId())){
                styleAdapter.setSelected(position);
            }else {
                styleAdapter.setSelected(-1);
            }
            // 滚动到该位置
            scrollToPosition(styleAdapter.getSelected());
        }
        else if (subtitleAnimAdapter != null) {
            if (null != styleId && styleId.equals(sortApi.getId())){
                // 选中该项
                subtitleAnimAdapter.setChecked(position);
            }else {
                // 取消选中
                subtitleAnimAdapter.setChecked(-1);
            }
            // 滚动到该位置
            scrollToPosition(subtitleAnimAdapter.getChecked());
        }
    }

    /**
     * Overloads Fragment.setArguments(Bundle) instead of filling a Bundle, so these values live
     * only in fields and are not restored when the system recreates the fragment; they must be set
     * before onCreateView.
     */
    public void setArguments(String dataType, String sortName, ISortApi sortApi, int selectedIndex) {
        this.dataType = dataType;
        this.sortName = sortName;
        this.selectedIndex = selectedIndex;
        this.sortApi = sortApi;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载布局
        rootView = inflater.inflate(R.layout.vepub_fragment_data_selection, container, false);
        ViewModelProvider viewModelProvider;
        // The fragment must be nested in a parent fragment. The ViewModel store belongs to the
        // grandparent when there is one, else to the parent, so the data outlives this fragment's
        // view and is shared with sibling fragments.
        Fragment parent = getParentFragment();
        if(null != parent.getParentFragment()){
            viewModelProvider = new ViewModelProvider( parent.getParentFragment().getViewModelStore(),
                    new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()));
        }else {
            viewModelProvider =  new ViewModelProvider(parent.getViewModelStore(),
                    new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()));
        }
        // 按 dataType/分类名/分类ID 区分ViewModel
        appDataViewModel = viewModelProvider.get(dataType + "_" + sortApi.getName() + "_" + sortApi.getId(), AppDataViewModel.class);
        // Observed with the view's lifecycle, so results stop arriving after onDestroyView; it is
        // registered before configure and before the fetch in initRecyclerView.
        appDataViewModel.getResults().observe(getViewLifecycleOwner(), data -> {
            onDataLoaded(data);
        });
        appDataViewModel.configure(sortName,dataType );
        initRecyclerView();
        // Only the style grid listens for download-success broadcasts; the receiver is
        // unregistered in onDestroyView.
        if (styleAdapter != null) {
            LocalBroadcastManager.getInstance(context).registerReceiver(downloadReceiver,
                    new IntentFilter("Sticker_download_success"));
        }
        return rootView;
    }

    /**
     * A style the grid downloaded (its adapter tells it by broadcast) goes on as picked when it is
     * still the checked one, as the animation list hands on a finished download.
     */
    private final BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // A missing position extra gives -1.
            int position = intent.getIntExtra("downloaded_item_position", -1);
            StyleInfo done = (StyleInfo) intent.getSerializableExtra("_group_item");
            StyleInfo style = styleAdapter.getStyle(position);
            // The style is picked only if the item at that position still has the downloaded
            // style's pid and is still the selected one, so a download that finishes after the
            // user has moved on does not override the newer choice.
            if (style != null && done != null && style.pid == done.pid && styleAdapter.getSelected() == position) {
                onStyleItemClicked(position, style);
            }
        }
    };

    @Override
    public void onDestroyView() {
        LocalBroadcastManager.getInstance(context).unregisterReceiver(downloadReceiver);
        super.onDestroyView();
    }


    /**
     * 选择监听器接口
     */
    public interface OnSelectionListener<E>  {
        /**
         * 项目被选中时的回调
         * @param position 选中位置
         * @param data 选中的数据项
         * @param cateId 所属分类
         */
        void onItemSelected(int position, E data, ISortApi cateId);

        /**
         * 数据列表变化时的回调
         * @param selectedPosition 设置参数时传入的索引
         * @param data 最新的数据列表
         */
        void onDataChanged(int selectedPosition, ArrayList data);
    }

    /**
     * 设置选择监听器
     * @param listener 选择回调
     */
    public void setSelectionListener(OnSelectionListener listener) {
        // Stored as given; the callbacks are skipped while it is null.
        this.selectionListener = listener;
    }


}
