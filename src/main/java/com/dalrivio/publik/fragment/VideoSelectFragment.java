/*
 * Shows a grid of device videos that TimeUtils.isSupportedVideo accepts, for selection in the host
 * activity. When nothing is cached, onStart runs loadAllVideos on a pool thread. loadVideos and
 * loadBucket build an ImageManager video query, and collectVideos fills videoItems and posts
 * loadDoneWhat to a main-thread handler. The handler hands the list to the adapter and toggles the
 * progress and empty views. The loading flag lets only one collection run; a second call made
 * meanwhile returns without collecting. reload repeats the last scope, recorded in bucketId.
 */
package com.dalrivio.publik.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.RelativeLayout;

import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.pelvovik.activity.ExtPhotoActivity;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.GalleryAdapter2;
import com.dalrivio.publik.model.MediaItem;
import com.dalrivio.publik.ui.BounceGridView;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 视频选择Fragment
 */
public class VideoSelectFragment extends BaseV4Fragment {

    private GalleryImageFetcher imageFetcher;

    private BounceGridView videoGrid;

    private RelativeLayout noVideosLayout;

    private GalleryAdapter2 adapter;

    private PhotoSelectFragment.SelectionListener photoSelectListener;

    private Validatable backPressListener;

    private GalleryAdapter2.PhotoSelectionCallback itemClickListener;

    private ArrayList<MediaItem> videoItems = new ArrayList<>();

    /**
     * When true, entries that fail the path and validity check are still passed to
     * isSupportedVideo, and the adapter is told to show a failure placeholder. It must be set
     * before onCreateView, where it is handed to the adapter.
     */
    private boolean showAllVideos = false;

    /**
     * Bucket of the last loadBucket call, emptied by loadVideos; reload uses it to repeat the same
     * scope.
     */
    private String bucketId = "";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        photoSelectListener = (PhotoSelectFragment.SelectionListener) context;
        // The host must implement SelectionListener, Validatable and PhotoSelectionCallback.
        backPressListener = (Validatable) context;
        itemClickListener = (GalleryAdapter2.PhotoSelectionCallback) context;
    }

    public void setShowAllVideos(boolean all) {
        showAllVideos = all;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tag = getString(R.string.select_media_title_video);
        initImageFetcher();
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
                "video_thumbnails");

        // Same cache name as VideoPhotoSelectFragment's, but with memory cache fraction 0.1.
        cacheParams.setMemCacheSizePercent(0.1f);

        imageFetcher = new GalleryImageFetcher(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));

        imageFetcher.setLoadingImage(R.drawable.vepub_ve_default);

        imageFetcher.addImageCache(getActivity(), cacheParams);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_video_select_layout, container, false);

        videoGrid = (BounceGridView) findView(R.id.gridVideosSelector);
        noVideosLayout = (RelativeLayout) findView(R.id.rlNoVideos);
        // The boolean result of isValid() is passed to the adapter and also decides, in the
        // item listener and in toggleSelection, whether position 0 opens ExtPhotoActivity.
        adapter = new GalleryAdapter2(getActivity(), imageFetcher, backPressListener.isValid());
        adapter.setShowFailurePlaceholder(showAllVideos);
        adapter.setSelectionCallback((GalleryAdapter2.PhotoSelectionCallback) getActivity());
        adapter.setItemSelectListener(new GalleryAdapter2.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // With the camera enabled and isValid() false, position 0 opens
                // ExtPhotoActivity with request code 105 instead of selecting a video.
                // toggleSelection follows the same rule.
                if (position == 0 && itemClickListener.isCameraEnabled()
                        && !backPressListener.isValid()) {
                    ExtPhotoActivity.start(getActivity(), 105);
                } else {
                    itemClickListener.onPhotoClicked(adapter.getMedia(position));
                }
            }
        });
        videoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Decoding pauses only while flinging and resumes in every other scroll state.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    imageFetcher.setPauseWork(true);
                } else {
                    imageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        videoGrid.setAdapter(adapter);

        return rootView;
    }

    /**
     * Toggles selection status for an item
     *
     * @param position Position of the item which is being selected
     */
    public void toggleSelection(int position) {
        // The camera check runs before the empty check, so position 0 can launch ExtPhotoActivity
        // even when there are no items.
        if (position == 0 && itemClickListener.isCameraEnabled() && !backPressListener.isValid()) {
            ExtPhotoActivity.start(getActivity(), 105);
        } else if (adapter.getCount() > 0) {
            MediaItem item = adapter.getMedia(position);
            item.selected = !item.selected;

            // The host's verdict: 0 accepts the flip and redraws, 2 undoes the flip, and 1 calls
            // onSelectionLimit with the flip kept. onSelectionChanged follows every case.
            int selection = photoSelectListener.checkSelection(item);
            if (selection == 0) {
                adapter.notifyDataSetChanged();
            } else if (selection == 2) {
                item.selected = !item.selected;
            } else if (selection == 1) {
                photoSelectListener.onSelectionLimit();
            }
            photoSelectListener.onSelectionChanged();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Items from an earlier load are shown again without a query; an empty list starts a new
        // one.
        if (videoItems.size() > 0) {
            adapter.setItems(videoItems);
        } else {
            // Only this path runs on a pool thread; reload and loadBucket collect on the calling
            // thread.
            ThreadPoolUtils.executeEx(new Runnable() {
                public void run() {
                    loadAllVideos();
                }
            });
        }
    }

    /**
     * Loads all the videos in external storage
     */
    private void loadAllVideos() {
        // Example: isFolder false and force false give allVideos(true, true), the same query
        // reload runs when no bucket is recorded.
        loadVideos(false, false, true);
    }

    public void loadVideos(boolean isFolder, boolean force, boolean camera) {
        // Clearing bucketId first means a later reload repeats the all-videos query, even if this
        // call returns early because the fragment is detached.
        bucketId = "";
        if (getActivity() == null) return;
        ImageManager.ImageListParam params = ImageManager.allVideos(
                !isFolder && !force,
                true);

        // The list is closed after collectVideos returns, including when collectVideos returned
        // early because another collection was running.
        IImageList list = ImageManager.makeImageList(getActivity().getContentResolver(), params);
        if (list != null) {
            collectVideos(list);
            list.close();
        }
    }

    private void collectVideos(IImageList list) {
        // The guard sits here, not in the callers, so a second loadVideos or loadBucket still
        // builds its query list but collects nothing while another scan runs; its request is not
        // queued.
        synchronized (this) {
            if (loading) return;
            loading = true;
        }
        videoItems.clear();
        int n = list.getCount();
        for (int i = 0; i < n && loading; i++) {
            IImage image = null;
            try {
                image = list.getImageAt(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // With showAllVideos set, the entry is passed on even when it is null, has no path or
            // is invalid.
            if (((image != null && !TextUtils.isEmpty(image.getDataPath()) && image.isValid())
                    || showAllVideos)) {

                boolean h265 = TimeUtils.isSupportedVideo(image);
                if (h265) {
                    videoItems.add(new MediaItem(image));
                    // Early display once the entry at index 60 is added; i counts all entries,
                    // skipped ones included.
                    if (i == 60) {
                        handler.sendEmptyMessage(loadDoneWhat);
                    }
                }
            }
        }
        // Skipped when onDestroyView cleared loading mid-scan.
        if (loading) {
            handler.sendEmptyMessage(loadDoneWhat);
        }
        synchronized (this) {
            loading = false;
        }
    }

    public void loadBucket(String bucket) {
        // Recorded before the query, so reload repeats this bucket.
        bucketId = bucket;
        // Differs from the all-videos query built by loadAllVideos, allVideos(true, true), only in
        // its second argument.
        ImageManager.ImageListParam params = ImageManager.allVideos(true, false);
        params.mBucketId = bucket;
        IImageList list = ImageManager.makeImageList(getActivity().getContentResolver(), params);
        if (list != null) {
            collectVideos(list);
            list.close();
        }
    }

    @Override
    public void onDestroyView() {
        // Removing done messages and clearing loading stops a running scan and its final message.
        handler.removeMessages(loadDoneWhat);
        super.onDestroyView();
        loading = false;
    }

    public void onDestroy() {
        // Teardown order: the adapter's fetcher, then the grid's adapter, then the cache; the
        // fetcher reference is dropped last.
        if (adapter != null) {
            adapter.releaseImageFetcher();
        }
        if (videoGrid != null) videoGrid.setAdapter(null);
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }

        super.onDestroy();
        rootView = null;
    }

    public void reload() {
        // Runs on the calling thread, unlike the load started by onStart.
        if (!TextUtils.isEmpty(bucketId)) {
            loadBucket(bucketId);
        } else {
            loadAllVideos();
        }
    }

    private final int loadDoneWhat = 206;
    /**
     * Main-looper handler. The adapter always receives videoItems, but the progress bar and empty
     * layout change only while the fragment has an activity and a view; the empty layout follows
     * the adapter's count after setItems.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == loadDoneWhat) {
                adapter.setItems(videoItems);
                if (getActivity() != null && rootView != null) {
                    findView(R.id.pbProgress).setVisibility(View.GONE);
                    noVideosLayout.setVisibility(adapter.getCount() <= 0 ? View.VISIBLE
                            : View.GONE);
                }
            }
        }
    };
    /**
     * Guarded by the fragment's monitor in collectVideos and cleared by onDestroyView to stop a
     * running scan.
     */
    private boolean loading = false;
}
