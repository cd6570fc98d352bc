/*
 * Shows the device's videos as a grid and reports the one the user taps. A presenter loads the
 * media list while a loading dialog is up, and onSuccess hands the result to the adapter.
 * Thumbnails come from a GalleryImageFetcher with a memory cache. Its work is paused while the
 * list is dragged, and it exits early while the fragment is paused. Selection is forwarded to an
 * optional listener set from outside.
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

public class VideoFragment extends BaseMvpFragment<VideoListPresenter<MediaListCallback>> implements MediaListCallback {

    private RecyclerView recyclerView;
    private GalleryAdapter galleryAdapter;
    private GalleryImageFetcher imageFetcher;

    private GalleryFragment.OnGalleryItemListener mediaSelectedListener;


    public static VideoFragment newInstance() {
        Bundle args = new Bundle();
        VideoFragment fragment = new VideoFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Thumbnails are decoded at the grid item's dimensions and cached under the "video_thumbnails"
     * name.
     */
    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.15f); // Set memory cache to 15% of app memory
        imageFetcher = new GalleryImageFetcher(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.vepub_ve_default);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    /**
     * Taps are ignored until a listener is set through setOnMediaSelectedListener.
     */
    private void onItemClicked(int position, ImageItem2 media) {
        if (mediaSelectedListener != null) {
            mediaSelectedListener.onItemSelected(media);
        }
    }

    @Override
    public void showLoading() {
        DialogUtils.showLoadingDialog(getContext(), R.string.isloading);
    }

    @Override
    public int getLayoutId() {
        return R.layout.vepub_fragment_media_layout;
    }

    @Override
    public void initViews(View rootView) {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        galleryAdapter = new GalleryAdapter(getContext(), true, imageFetcher);
        galleryAdapter.setOnItemClickListener((ValueListener<ImageItem2>) (position, item) -> onItemClicked(position, item));

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Pausing during a drag and resuming only at idle leaves thumbnail loading paused
                // through the settling phase as well.
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    imageFetcher.setPauseWork(true);
                } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    imageFetcher.setPauseWork(false);
                }
            }

        });

        recyclerView.setAdapter(galleryAdapter);
    }

    @Override
    public VideoListPresenter<MediaListCallback> createPresenter() {
        return new VideoListPresenter<MediaListCallback>(getContext());
    }

    public void setOnMediaSelectedListener(GalleryFragment.OnGalleryItemListener mediaSelectedListener) {
        this.mediaSelectedListener = mediaSelectedListener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The tag is set before super.onCreate so the base class sees it.
        this.fragmentTag = "VideoFragment";
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // initViews passes imageFetcher to GalleryAdapter, so the fetcher is created first.
        initImageFetcher();
        super.onCreateView(inflater, container, savedInstanceState);
        // The loading dialog opened by showLoading is dismissed in onSuccess.
        presenter.loadMediaList(true);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        rootView = null;
        recyclerView = null;
        galleryAdapter = null;
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause flag is cleared so work is not left blocked from a drag, while exit-early
        // stops in-flight loads until onResume.
        imageFetcher.setPauseWork(false);
        imageFetcher.setExitTasksEarly(true);
    }

    @Override
    public void onResume() {
        super.onResume();
        imageFetcher.setExitTasksEarly(false);
    }


    @Override
    public void onSuccess(List<ImageItem2> mediaInfos) {
        DialogUtils.dismissLoadingDialog();
        galleryAdapter.setData(true, mediaInfos);
    }
}
