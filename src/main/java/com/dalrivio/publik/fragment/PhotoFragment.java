/*
 * Shows device images in a grid and passes a tapped image to the listener set through
 * setOnItemClickListener. Each view creation asks the presenter for the media list. onSuccess then
 * closes the loading dialog opened by showLoading and passes the whole result to the adapter.
 * Thumbnails come from a GalleryImageFetcher with a memory cache fraction of 0.15. The fetcher is
 * paused while the user drags the grid and resumed when the grid goes idle, and the scroll
 * listener is attached only between onResume and onPause.
 */
package com.dalrivio.publik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.RecyclerView;

import com.tradplus.ads.VideoListPresenter;
import com.tradplus.ads.MediaListCallback;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.GalleryAdapter;
import com.dalrivio.publik.base.BaseMvpFragment;
import com.dalrivio.publik.listener.ValueListener;
import com.dalrivio.publik.model.ImageItem2;
import com.dalrivio.publik.utils.DialogUtils;

import java.util.List;

public class PhotoFragment extends BaseMvpFragment<VideoListPresenter<MediaListCallback>> implements MediaListCallback {
    private RecyclerView recyclerView;
    private GalleryAdapter adapter;
    private GalleryFragment.OnGalleryItemListener itemClickListener;
    //图片缩略图构建
    private GalleryImageFetcher imageFetcher;
    /**
     * Only DRAGGING and IDLE change the fetcher. During SETTLING after a fling, it keeps the
     * paused state the drag left, until the grid goes idle.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                imageFetcher.setPauseWork(true);
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                imageFetcher.setPauseWork(false);
            }
        }
    };

    private void initImageFetcher() {
        // The cache name "video_thumbnails" is the same one PhotoSelectFragment's fetcher uses.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.15f);
        // Thumbnail width and height come from the grid item dimension resources.
        imageFetcher = new GalleryImageFetcher(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.vepub_ve_default);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    private void onItemClicked(int position, ImageItem2 imageItem) {
        if (null != itemClickListener) {
            itemClickListener.onItemPicked(imageItem);
        }
    }

    public static PhotoFragment newInstance() {
        Bundle args = new Bundle();
        PhotoFragment fragment = new PhotoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void showLoading() {
        DialogUtils.showLoadingDialog(getContext(), R.string.isloading);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.vepub_fragment_media_layout;
    }

    @Override
    public void initView(View view) {
        recyclerView = (RecyclerView) $(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter receives imageFetcher, which onCreateView creates before calling
        // super.onCreateView.
        adapter = new GalleryAdapter(getContext(), false, imageFetcher);
        adapter.setListener((ValueListener<ImageItem2>) (position, imageItem) -> onItemClicked(position, imageItem));
        recyclerView.setAdapter(adapter);
    }

    @Override
    public VideoListPresenter<MediaListCallback> createPresenter() {
        return new VideoListPresenter<>(getContext());
    }

    public void setOnItemClickListener(GalleryFragment.OnGalleryItemListener listener) {
        this.itemClickListener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The fetcher is created once per fragment instance, so a recreated view reuses the same
        // fetcher and cache.
        if (imageFetcher == null) {
            initImageFetcher();
        }
        super.onCreateView(inflater, container, savedInstanceState);
        // A load is requested every time the view is created.
        presenter.loadMediaList(false);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the root view, the grid and its adapter when the fragment is destroyed.
        rootView = null;
        recyclerView = null;
        adapter = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onResume, so the listener is added once per resume and is never attached
        // twice.
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    public void onResume() {
        super.onResume();
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onSuccess(List<ImageItem2> data) {
        DialogUtils.dismissLoadingDialog();
        // Closes the dialog opened by showLoading, then gives the whole list to the adapter.
        adapter.updateData(true, data);
    }
}
