/*
 * Photo picker grid that reads device images through ImageManager on a pool thread, optionally
 * limited to one bucket. It posts copies of the growing list to a main-thread handler, which shows
 * either the grid or the empty view. Every onResume starts a fresh load, and every onPause sets
 * cancelled, which stops the query loop at its next image. onItemSelected toggles an item's
 * selection, and the host's SelectionCallback accepts it, refuses it or reports the limit. The
 * host activity must implement SelectionCallback, Validatable and
 * GalleryPhotoAdapter.GalleryCallback.
 */
package com.dalrivio.publik.fragment;

import android.app.Activity;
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
import com.dalrivio.publik.adapter.GalleryPhotoAdapter;
import com.dalrivio.publik.model.ImageItem2;
import com.dalrivio.publik.model.MediaItem;
import com.dalrivio.publik.ui.BounceGridView;

import java.util.ArrayList;

public class PhotoSelectFragment extends BaseV4Fragment {
    private final String TAG = PhotoSelectFragment.class.getSimpleName();
    private GalleryPhotoAdapter adapter;
    private BounceGridView gridView;
    private RelativeLayout emptyView;
    private GalleryImageFetcher imageFetcher;
    private Validatable permissionChecker;
    private GalleryPhotoAdapter.GalleryCallback selectionListener;
    private ArrayList<ImageItem2> items = new ArrayList<>();
    /***
     * 缓存列表加载状态提示
     */
    private final int BATCH_SIZE = 60;
    /**
     * Message types for the handler: MSG_EMPTY shows the empty view and MSG_LOADED hides it, and
     * both pass the copied list to the adapter.
     */
    private final int MSG_EMPTY = 0x131;
    private final int MSG_LOADED = 0x132;
    /**
     * Runs on the main thread. The activity and root view checks drop results that arrive after
     * the view is gone.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_EMPTY:
                    if (getActivity() != null && rootView != null) {
                        $(R.id.pbProgress).setVisibility(View.GONE);
                        emptyView.setVisibility(View.VISIBLE);
                        adapter.setItems((ArrayList<ImageItem2>) msg.obj);
                    }
                    break;
                case MSG_LOADED:
                    if (getActivity() != null && rootView != null) {
                        $(R.id.pbProgress).setVisibility(View.GONE);
                        emptyView.setVisibility(View.GONE);
                        adapter.setItems((ArrayList<ImageItem2>) msg.obj);
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Thread Status Indicator.
     */
    private boolean loading;
    /**
     * Checked before each image in queryImages. It is set by markCancelled and cleared when a load
     * starts.
     */
    private boolean cancelled;
    private SelectionCallback callback;
    //当前gridview显示的指定目录[有选文件夹后才会使用该方式加载]
    private String bucketId = "";

    /**
     * Runs on a pool thread. The flag checks and the query share the fragment's monitor, so a full
     * load and a bucket load never query at the same time.
     */
    private void loadImages(boolean initialLoad) {
        synchronized (this) {
            if (loading) {
                // A load that has not begun its query yet runs on for this call.
                cancelled = false;
                return;
            } else {
                // Clearing items here makes every full load start from an empty list.
                loading = true;
                cancelled = false;
                items.clear();
            }
        }
        // Resetting bucketId makes reload fall back to a full load.
        bucketId = "";
        if (getActivity() == null) {
            synchronized (this) {
                loading = false;
            }
            return;
        }
        synchronized (this) {
            // queryImages is synchronized on the same monitor, and Java locks can be re-entered by
            // the thread already holding them.
            queryImages(null, true);
            loading = false;
        }
    }

    /**
     * 控制图片异步加载
     */
    private void initImageFetcher() {
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.10f);
        imageFetcher = new GalleryImageFetcher(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.vepub_ve_default);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }


    private void onItemClicked(int position) {
        // When the host reports a camera entry and the permission check fails, the first cell
        // opens ExtPhotoActivity instead of picking an item.
        if (position == 0 && selectionListener.hasCameraEntry() && !permissionChecker.isValid()) {
            ExtPhotoActivity.start(getContext(), 0x69);
        } else {
            selectionListener.onItemPicked(adapter.getItem(position));
        }
    }

    private void loadBucket(String bucket) {
        queryImages(bucket, true);
    }

    /**
     * An empty or null bucket keeps the all-photos query. Invalid images are skipped but still use
     * up an index.
     */
    private synchronized void queryImages(String bucket, boolean notify) {
        Activity activityReference = getActivity();
        if (null != activityReference) {
            ImageManager.ImageListParam param = ImageManager.allPhotos(true);
            if (!TextUtils.isEmpty(bucket)) {
                param.mBucketId = bucket;
            }
            IImageList list = ImageManager.makeImageList(activityReference.getContentResolver(), param);
            if (list != null) {
                try {
                    int count = list.getCount();
                    // With 200 images, one partial list is posted after index 60 and a full one at
                    // the end, unless the load is cancelled first.
                    for (int i = 0; i < count && !cancelled; i++) {
                        IImage image = list.getImageAt(i);
                        if (image.isValid()) {
                            items.add(new ImageItem2(image));
                        }
                        // Fires once, at index BATCH_SIZE (60), however many valid items have been
                        // collected so far; the grid thus fills before a long scan ends.
                        if (i == BATCH_SIZE) {
                            notifyLoadResult();
                        }
                    }
                } finally {
                    // The list is closed even if reading an image throws.
                    list.close();
                }
            }
            // A cancelled load posts nothing at the end, so the grid keeps the last list it
            // received.
            if (notify && !cancelled) {
                notifyLoadResult();
            }
        }
    }

    private void notifyLoadResult() {
        if (getActivity() != null && rootView != null) {
            // Sends a copy, so later additions on the pool thread do not change the list handed to
            // the adapter.
            handler.obtainMessage(items == null || items.size() == 0 ? MSG_EMPTY : MSG_LOADED,
                    new ArrayList<>(items)).sendToTarget();
        }
    }

    /**
     * Only sets the flag; a running query stops at its next loop check and skips its final post.
     */
    public void markCancelled() {
        cancelled = true;
    }

    public void cancelLoad() {
        markCancelled();
    }

    public void onItemSelected(int position) {
        if (position == 0 && selectionListener.hasCameraEntry() && !permissionChecker.isValid()) {
            ExtPhotoActivity.start(getContext(), 0x69);
        } else {
            if (adapter.getCount() <= 0) return;
            ImageItem2 item = adapter.getItem(position);
            if (item == null) {
                return;
            }
            // The item is toggled first, and the host's answer decides the rest. 0 redraws the
            // grid and 2 undoes the toggle. 1 reports the limit and falls through to default,
            // keeping the toggle without a redraw.
            item.selected = !item.selected;
            switch (callback.validateSelection(item)) {
                case 0:
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    item.selected = !item.selected;   //选择失败，恢复选择状态
                    break;
                case 1:
                    callback.onMaxReached();
                default:
                    break;
            }
            // Called for every answer, including a refused toggle.
            callback.onSelectionUpdated();
        }
    }

    public void startLoading(final boolean initialLoad) {
        ThreadPoolUtils.executeEx(new Runnable() {
            @Override
            public void run() {
                loadImages(initialLoad);
            }
        });
    }

    public void reload() {
        // Clearing the flag means the next loadImages call does not return early while an earlier
        // load is still marked as running.
        loading = false;
        if (getActivity() == null) {
            return;
        }
        // A chosen bucket is reloaded; otherwise all photos are loaded.
        if (!TextUtils.isEmpty(bucketId)) {
            startBucketLoad(bucketId);
        } else {
            startLoading(false);
        }
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Clears cancelled on the calling thread; items are cleared under the lock on the pool thread
     * just before the query. The loading flag is not touched.
     */
    public void startBucketLoad(final String bucket) {
        cancelled = false;
        this.bucketId = bucket;
        ThreadPoolUtils.executeEx(() -> {
            synchronized (this) {
                // Clearing and querying under one lock keeps a concurrent full load from adding to
                // this list in between.
                items.clear();
                loadBucket(bucket);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // These casts throw ClassCastException unless the host implements all three interfaces.
        callback = (SelectionCallback) context;
        permissionChecker = (Validatable) context;
        selectionListener = (GalleryPhotoAdapter.GalleryCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tag = getString(R.string.select_media_title_photo);
        // The fetcher is built once in onCreate, before any view exists, and lasts until
        // onDestroy.
        initImageFetcher();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_photo_select_layout, container, false);
        adapter = new GalleryPhotoAdapter(getActivity(), imageFetcher, permissionChecker.isValid());
        adapter.setSelectCallback(selectionListener);
        adapter.setItemClickListener((position) -> onItemClicked(position));
        gridView = $(R.id.gridVideosSelector);
        emptyView = $(R.id.rlNoVideos);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                //滑动过程停止异步加载。
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_FLING) {
                    // Only a fling pauses thumbnail loading; every other scroll state resumes it.
                    imageFetcher.setPauseWork(true);
                } else {
                    imageFetcher.setPauseWork(false);
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        gridView.setAdapter(adapter);
        return rootView;
    }

    @Override
    public void onDestroy() {
        // The adapter releases the fetcher and is detached from the grid before the fetcher's
        // cache is cleaned up and the fetcher dropped.
        if (adapter != null) {
            adapter.releaseImageFetcher();
        }

        if (gridView != null) {
            gridView.setAdapter(null);
        }

        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }

        super.onDestroy();

        rootView = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops an in-flight query; onResume starts a new one.
        markCancelled();
    }

    @Override
    public void onResume() {
        super.onResume();
        //开始加载数据
        findViewById(R.id.pbProgress).setVisibility(View.VISIBLE);
        // Each resume starts from an empty list, since loadImages clears items.
        startLoading(false);
    }

    /**
     * Host of the video and mixed grids: checks a toggled item (0 accepted, 1 over the limit, 2
     * refused), hears the limit and each change of the selection.
     */
    public interface SelectionListener {
        int checkSelection(MediaItem item);

        void onSelectionLimit();

        void onSelectionChanged();
    }

    /**
     * The host checks a toggled photo and answers with the same codes as SelectionListener: 0
     * accepted, 1 over the limit, 2 refused.
     */
    public interface SelectionCallback {
        int validateSelection(ImageItem2 item);

        void onMaxReached();

        void onSelectionUpdated();
    }
}
