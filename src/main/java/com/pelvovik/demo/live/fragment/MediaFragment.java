/*
 * Lets the user choose a media item from categories loaded from a server, or from the local album,
 * and hands the choice to the activity-scoped LiveRoomViewModel. A horizontal sort list and a
 * ViewPager2 are kept in step. The sort list is filled once SortModelEx returns the categories,
 * then setupPages builds one page per category, and a selection in either view moves the other.
 * Tapping an item whose file is on disk replaces the view model's media list directly. Otherwise,
 * and also from the add button, the album picker opens with request code 600, and its result goes
 * through a crop screen before being submitted.
 */
package com.pelvovik.demo.live.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.pelvovik.R;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.adapter.SortAdapter;
import com.pelvovik.base.BaseFragment;
import com.pelvovik.contracts.CropMediaContract;
import com.pelvovik.demo.live.LiveRoomViewModel;
import com.pelvovik.demo.live.VideoItem;
import com.pelvovik.demo.live.adapter.DataPageAdapter;
import com.pelvovik.fragment.recorder.OnSureListener;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.ISortApi;
import com.pelvovik.model.SortModelEx;
import com.pelvovik.ui.loading.CustomLoadingView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;

public class MediaFragment extends BaseFragment {

    private OnSureListener callback;
    private TextView addButton;
    private RecyclerView sortList;
    private ViewPager2 viewPager;
    private CustomLoadingView loadingView;
    private SortModelEx sortModel;
    /**
     * Category list shared with the sort and page adapters; an entry's index here is its page
     * index in the pager.
     */
    private final ArrayList<ISortApi> sorts = new ArrayList<>();
    private String typeUrl;
    private String dataUrl;
    private LiveRoomViewModel viewModel;
    private SortAdapter sortAdapter;
    private DataPageAdapter pageAdapter;
    /**
     * Index of the page last selected, also used as the starting page when the pager is rebuilt.
     */
    private int currentPage = 0;
    private ActivityResultLauncher<CropMediaContract.CropParams> cropLauncher;
    private MediaObject selectedMedia;
    private ViewPager2.OnPageChangeCallback pageChangeCallback;
    @Override
    public int getLayoutId() {
        return R.layout.fragment_live_room_media;
    }

    @Override
    public void bindViews(View rootView) {
        // The crop launcher is registered during view binding because the activity-result API
        // requires registration before the fragment is started.
        cropLauncher = registerForActivityResult(
                new CropMediaContract(),
                result -> onCropResult(result)
        );
        $(R.id.iv_sure).setOnClickListener(v -> onSureClick(v));
        // Taken from the activity, so the media list replaced here is the one seen by anything
        // else that gets this view model from the same activity.
        viewModel = new ViewModelProvider(requireActivity()).get(LiveRoomViewModel.class);
        initView();
        setupSort();
    }

    private void setupSort() {
        setupSortAdapter();
    }

    private void setupPages() {
        // Page fragments of the previous adapter are dropped before a new adapter is built, for
        // example when the categories load again.
        if (pageAdapter != null){
            pageAdapter.clearFragments();
        }
        FragmentActivity activity = getActivity();
        if (activity == null) return;
        pageAdapter = new DataPageAdapter(activity,sorts,dataUrl,new MediaItemFragment.Callback2() {
            @Override
            public void onItemClick(int position, Object data, ISortApi sortApi) {
                if (data instanceof VideoItem){
                    VideoItem item = (VideoItem)data;
                    if (FileUtils.isExist(item.getFileName())) {
                       addMediaPath(item.getFileName());
                    }else{
                        SelectMediaActivity.openForResult(getContext(), 600);
                    }
                }
            }

            @Override
            public void onSuccess(String error) {
                if (TextUtils.isEmpty(error)){
                    loadingView.setVisibility(View.GONE);
                }else{
                    loadingView.setVisibility(View.VISIBLE);
                    loadingView.loadError(error,false);
                }
            }
        });
        // The pager returns to the remembered page without animation. The offscreen limit equals
        // the page count, so all category pages are kept, and sorts always holds at least the
        // fixed first entry here, which keeps the limit at 1 or more as ViewPager2 requires.
        viewPager.setAdapter(pageAdapter);
        viewPager.setCurrentItem(currentPage,false);
        viewPager.setOffscreenPageLimit(sorts.size());
        // The previous callback is removed so that rebuilding the pages does not leave two
        // callbacks firing on each selection.
        if (pageChangeCallback != null){
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                super.onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe moves the sort highlight. From the third tab on, the sort list scrolls
                // one item further (page 4 scrolls to item 5), so the tab after the selected one
                // is brought into view.
                currentPage = position;
                sortAdapter.selectById(sorts.get(position).getId());
                if (position<=1){
                    sortList.scrollToPosition(position);
                }else {
                    sortList.scrollToPosition(position+1);
                }
                // The page to the left is scrolled to its end and the page to the right to its
                // start; at the first or last page the out-of-range neighbour is ignored by the
                // adapter.
                pageAdapter.scrollFragmentToEnd(position-1);
                pageAdapter.scrollFragmentToStart(position+1);
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);
    }

    private void setupSortAdapter(){
        LinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);
        sortList.setLayoutManager(layoutManager);
        sortAdapter = new SortAdapter(Glide.with(this),getContext());
        sortList.setAdapter(sortAdapter);
        sortAdapter.setItems(sorts,1);
        sortAdapter.setOnItemClickListener((GenericCallback<String>) (position,id) -> onSortSelected(position,id));
        // Without both URLs no request is made, and the loading view shows a fixed error.
        if (TextUtils.isEmpty(typeUrl) || TextUtils.isEmpty(dataUrl)){
            loadingView.setVisibility(View.VISIBLE);
            loadingView.loadError(getString(R.string.url_null),false);
            return;
        }
        sortModel = new SortModelEx(getContext(), typeUrl, dataUrl,"bg_matting", new SortModelEx.SortCallback() {
            @Override
            public void onSortsLoaded(ArrayList<ISortApi> items) {
                sorts.clear();
                // A fixed entry with id "0" always goes first, so page 0 is that entry and the
                // server categories start at page 1.
                sorts.add(new ISortApi("0","全部"));
                if (items != null && items.size() > 0){
                    sorts.addAll(items);
                }
                if (sorts.size() <= 0) {
                    onFailed(getString(R.string.data_null));
                    return;
                }
                setupPages();
            }

            @Override
            public void onFailed(String error) {
                // On failure the pages are still built, with only the fixed first entry.
                sorts.clear();
                sorts.add(new ISortApi("0","全部"));
                setupPages();
            }
        });
        sortModel.getApiSort();
    }

    private void onSortSelected(int position,String id){
        // switchPage needs the old currentPage as from, so it is saved before the page changes.
        int from = currentPage;
        // setCurrentItem fires onPageSelected, which updates currentPage and the sort highlight.
        // The assignment at the end covers a tap on the page that is already shown.
        if (viewPager.getCurrentItem() != position) {
            viewPager.setCurrentItem(position,true);
        }
        if (pageAdapter != null){
            pageAdapter.switchPage(from, position);
            // The newly chosen page is scrolled back to its first item.
            pageAdapter.scrollFragmentTo(position,0);
        }
        currentPage = position;
    }

    private void initView(){
        addButton = $(R.id.ivLocalAdd);
        addButton.setOnClickListener(v -> onAddLocalClick(v));
        sortList = $(R.id.mediaSort);
        viewPager = $(R.id.viewpager);
        loadingView = $(R.id.loading);
        loadingView.setHideCancel(true);
        loadingView.setListener(new CustomLoadingView.OnCustomLoadingListener() {
            @Override
            public void onCancel() {
                onBackPressed();
            }

            @Override
            public boolean reloadLoading() {
                // A retry re-runs the category request, and it reports false when no model exists,
                // as happens when the URLs were missing.
                if (sortModel != null){
                    sortModel.getApiSort();
                    return true;
                }
                return false;
            }
        });
    }

    private void onCropResult(@Nullable CropMediaContract.CropResult result) {
        if (result != null) {
            // Only a non-null result is applied: its crop (fractions of the media size), turn and
            // flip go on the picked copy. Selections on all pages are cleared before the media
            // list is replaced.
            RectF crop = result.cropRect;
            if (crop != null) {
                // For example, a crop left edge of 0.1 on media 1000 pixels wide becomes a clip
                // left edge of 100 pixels.
                int width = selectedMedia.getWidth(), height = selectedMedia.getHeight();
                selectedMedia.setClipRectF(new RectF(crop.left * width, crop.top * height, crop.right * width, crop.bottom * height));
            }
            selectedMedia.setShowAngle(result.angle);
            selectedMedia.setFlipType(result.flipType);
            pageAdapter.clearAllSelections();
            submitMedia(selectedMedia);
        }
    }

    private void onSureClick(View view) {
        onBackPressed();
    }

    private void onAddLocalClick(View view){
        // Request code 600 is the one onActivityResult checks for.
        SelectMediaActivity.openForResult(getContext(), 600);
    }

    public static MediaFragment newInstance(String type,String data){
        MediaFragment fragment = new MediaFragment();
        Bundle bundle = new Bundle();
        bundle.putString("type_url",type);
        bundle.putString("data_url",data);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void submitMedia(MediaObject media){
        List<MediaObject> mediaList = new ArrayList<>();
        // The submitted media is muted and becomes the only item in the view model's media list.
        media.setAudioMute(true);
        mediaList.add(media);
        viewModel.replaceMediaList(mediaList);
    }

    private void addMediaPath(String path){
        // If the path cannot be made into a MediaObject, the error is logged and the list stays
        // unchanged.
        try {
            MediaObject media = new MediaObject(path);
            List<MediaObject> mediaList = new ArrayList<>();
            mediaList.add(media);
            viewModel.replaceMediaList(mediaList);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 600 && resultCode == Activity.RESULT_OK) {
            if (data == null) return;
            // Only the first path of the album result is used.
            ArrayList<String> result = data.getStringArrayListExtra("album_result");
            if (result != null && result.size() > 0){
                try {
                    float scale = viewModel.getPreviewScale();
                    MediaObject media = new MediaObject(requireContext(),result.get(0));
                    // selectedMedia is taken before the rectangles below are set on media, and
                    // onCropResult later edits selectedMedia while media seeds the crop screen.
                    selectedMedia = media.copy();
                    RectF rectF = new RectF();
                    // The output box is 1080 wide and as tall as the preview scale gives; for
                    // example, scale 0.5625 gives 1080 / 0.5625 = 1920. The show rectangle is
                    // fitted into that box for the media's width-to-height ratio.
                    float clipRation = 1.0f * media.getWidth() / media.getHeight() ;
                    int baseOutWidth = 1080;
                    int baseOutHeight = (int) (baseOutWidth / scale);
                    MiscUtils.fixShowRectFByExpanding(clipRation, baseOutWidth, baseOutHeight, rectF);
                    media.setShowRectF(rectF);
                    // 设置截取的区域
                    Rect clipRect = new Rect();
                    MiscUtils.fixClipRect(scale, media.getWidth(), media.getHeight(), clipRect);
                    media.setClipRect(clipRect);
                    // 启动裁剪
                    int minOutWidth = 100;
                    // The crop's minimum output keeps the same ratio, for example 100 wide and 177
                    // tall at scale 0.5625.
                    int minOutHeight = (int) (minOutWidth / scale);
                    CropMediaContract.CropParams requestInfo = new CropMediaContract.CropParams(
                            selectedMedia,
                            -1,
                            media,
                            viewModel.getPreviewScale(),
                            minOutWidth,
                            minOutHeight
                    );
                    cropLauncher.launch(requestInfo);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The host activity must implement OnSureListener, or this cast throws ClassCastException.
        callback = (OnSureListener) context;
        if (getArguments() != null) {
            typeUrl = getArguments().getString("type_url");
            dataUrl = getArguments().getString("data_url");
        }
    }

    @Override
    public int onBackPressed() {
        // The back key and the confirm button both close through the host's onSure.
        if (callback != null){
            callback.onSure();
        }
        return 0;
    }

}
