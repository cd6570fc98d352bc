/*
 * Lists the device's videos in a grid and lets the user pick them. loadVideosAsync hands
 * loadVideos to a background task. loadVideos guards the load with the loading flag and a
 * generation counter, and holds loadLock while the media list is open. fillVideoList filters
 * entries into ImageItems and posts LOAD_MESSAGE to a main-looper handler, which gives videoItems
 * to the adapter and switches the progress and empty views. Lifecycle callbacks stop a running
 * scan by clearing loading. Taps are routed to host interfaces that onAttach casts from the
 * context.
 */
package com.pelvovik.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.activity.ExtPhotoActivity;
import com.pelvovik.adapter.MediaListAdapters;
import com.pelvovik.adapter.ItemTouchListener;
import com.pelvovik.adapter.ImageItemEditListener;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.listener.ImageActionListener;
import com.pelvovik.listener.BoolProvider;
import com.pelvovik.model.ImageItem;
import com.pelvovik.utils.BackgroundTasks;
import com.tradplus.ads.WebmUtils;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.gallery.ImageManager;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantLock;

public class VideoSelectFragment extends BaseV4Fragment {
    private MediaListAdapters mediaAdapter;
    /**
     * Filled on the background thread and read by uiHandler on the main thread; each publish
     * assigns a new list, and the old one is not changed in place.
     */
    private ArrayList<ImageItem> videoItems = new ArrayList<>();
    private IImageList imageList;
    private GalleryImageFetcher imageFetcher;
    private RecyclerView videoRecycler;
    private ImageActionListener selectListener;
    private ImageItemEditListener editorHost;
    /**
     * Set only inside synchronized(this) in loadVideos, but cleared without the lock by
     * cancelLoading, onPause and onDestroyView; the scan checks it before each entry.
     */
    private boolean loading = false;
    /**
     * Bumped at the start of each load. Only the load whose number is still current may clear
     * loading when it finishes.
     */
    private int loadGeneration;
    /**
     * Held while imageList is opened, filled and closed, so that onDestroy does not close the list
     * while a scan reads it.
     */
    private final ReentrantLock loadLock = new ReentrantLock();
    /**
     * True only after a scan ran to the end; onStart then reuses videoItems instead of loading
     * again.
     */
    private volatile boolean videoListComplete;
    private RelativeLayout noVideosLayout;
    private BoolProvider photoLimitListener;
    /**
     * Read from the UI config in onCreateView; the value 3 makes fillVideoList drop WebM files.
     */
    private int editMode;

    /**
     * Builds a fetcher sized to one grid cell, with a memory cache of 10 percent. If the fragment
     * is not attached, no fetcher is made and every later load returns at once.
     */
    private void initThumbnailCache() {
        if (getActivity() == null) {
            return;
        }
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.10f);
        imageFetcher = new GalleryImageFetcher(getActivity(), getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width), getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));

        imageFetcher.setLoadingImage(R.drawable.ve_default);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    /**
     * An empty string stands for all videos; reloadVideos chooses between a bucket load and a full
     * load by this value.
     */
    private String bucketId = "";

    private void loadBucketVideos(String bucketId) {
        loadVideos(bucketId);
    }

    /**
     * Runs on a BackgroundTasks thread. It returns at once when there is no fetcher or a load is
     * already flagged as running.
     */
    private void loadVideos(String bucketId) {
        if (imageFetcher == null) {
            return;
        }
        final int generation;
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
            generation = ++loadGeneration;
        }
        // The earlier list is closed under the lock so that only one open list exists at a time.
        loadLock.lock();
        if (imageList != null) {
            imageList.close();
            imageList = null;
        }
        // Null is stored as an empty string so that reloadVideos treats it as a full load.
        this.bucketId = bucketId == null ? "" : bucketId;

        ImageManager.ImageListParam param = ImageManager.allVideos(true, true);
        if (!TextUtils.isEmpty(bucketId)) {
            param.mBucketId = bucketId;
        }

        // With no activity, imageList stays null: nothing is filled, but the flag is still reset
        // below.
        Activity activity = getActivity();
        if (activity != null) {
            imageList = ImageManager.makeImageList(activity.getContentResolver(), param);
        }

        if (imageList != null) {
            this.fillVideoList();
            imageList.close();
        }
        loadLock.unlock();

        // Example: load 1 gets generation 1 and is cancelled, then load 2 starts with 2. When load
        // 1 ends, 1 != 2, so it leaves loading true for load 2.
        synchronized (this) {
            if (generation == loadGeneration) {
                loading = false;
            }
        }
    }

    /**
     * Rebuilds videoItems from imageList. It skips entries with no path, invalid entries, entries
     * with an id of 0 or less, entries whose getDuration() is under 10, and, in edit mode 3,
     * entries whose MIME type makes WebmUtils.isWebm true. The loop stops early once loading is cleared by
     * cancelLoading, onPause or onDestroyView.
     */
    private void fillVideoList() {
        if (this.imageFetcher == null) {
            return;
        }

        ArrayList<ImageItem> items = new ArrayList<>();
        // Turns fetching back on after onPause switched it off.
        this.imageFetcher.setExitTasksEarly(false);

        int count = this.imageList.getCount();
        for (int i = 0; i < count && this.loading; ++i) {
            IImage image = null;
            try {
                image = this.imageList.getImageAt(i);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (image != null) {
                String mediaTitle = image.getDataPath();
                if (TextUtils.isEmpty(mediaTitle) || !image.isValid() || image.getId() <= 0) {
                    continue;
                }
                long duration = ((IVideo) image).getDuration();
                if (duration < 10) {
                    continue;
                }

                if (editMode == 3 && WebmUtils.isWebm(image.getMimeType())) {
                    continue;
                }

                ImageItem item = new ImageItem(image);
                items.add(item);

                //可见第一个
                if (i == 80 && uiHandler != null) {
                    // When the loop index reaches 80, the items kept so far are posted so the grid
                    // fills before the scan ends. The index counts skipped entries too, so the
                    // snapshot can hold fewer than 81 items, and no early post happens if entry 80
                    // is skipped.
                    videoListComplete = false;
                    videoItems = new ArrayList<>(items);
                    // Removing the pending message first keeps at most one refresh queued.
                    uiHandler.removeMessages(LOAD_MESSAGE);
                    uiHandler.sendEmptyMessage(LOAD_MESSAGE);
                }
            }
        }

        // A cancelled scan posts nothing, so the adapter keeps its earlier items.
        if (loading && uiHandler != null) {
            videoItems = items;
            videoListComplete = true;
            uiHandler.removeMessages(LOAD_MESSAGE);
            uiHandler.sendEmptyMessage(LOAD_MESSAGE);
        }
    }

    /**
     * Only clears the flag; a running scan stops before its next entry and skips its final post.
     */
    public void cancelLoading() {
        this.loading = false;
    }

    public void loadAllVideos() {
        loadVideosAsync(null);
    }

    public void loadVideosAsync(final String bucketId) {
        BackgroundTasks.getInstance().execute(() -> loadBucketVideos(bucketId));
    }

    public void stopLoading() {
        cancelLoading();
    }

    /**
     * Index 0 opens ExtPhotoActivity with request code 105 when dragging is on and the limit
     * provider is not active. Otherwise the item is toggled and the listener's result decides the
     * next step: 0 refreshes the grid, 2 undoes the toggle, and 1 reports the limit.
     * updateSelection runs in each of these cases.
     */
    public void onItemClick(int index) {
        // editorHost and photoLimitListener are set in onAttach, so this needs an attached
        // fragment.
        if (index == 0 && editorHost.isDragEnabled() && !photoLimitListener.isActive()) {
            ExtPhotoActivity.start(getActivity(), 105);
        } else if (mediaAdapter.getMediaCount() > 0) {
            ImageItem imageItem = mediaAdapter.getMediaItem(index);
            imageItem.selected = !imageItem.selected;
            int result = selectListener.onSelectItem(imageItem, true);
            if (result == 0) {
                mediaAdapter.notifyDataSetChanged();
            } else if (result == 2) {
                imageItem.selected = !imageItem.selected;
            } else if (result == 1) {
                selectListener.onSelectLimit(true);
            }
            selectListener.updateSelection();
        }
    }

    public void reloadVideos() {
        if (!TextUtils.isEmpty(bucketId)) {
            loadBucket(bucketId);
        } else {
            loadAllVideos();
        }
    }

    public void refreshAdapter() {
        if (mediaAdapter != null) {
            mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * bucketId is stored before the background load starts, so reloadVideos already sees it.
     */
    public void loadBucket(String bucketId) {
        this.bucketId = bucketId;
        loadVideosAsync(bucketId);
    }

    private static final int LOAD_MESSAGE = 206;
    private Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == LOAD_MESSAGE) {
                // Items reach the adapter even when the activity is gone; views are touched only
                // while it is alive.
                mediaAdapter.setMediaItems(videoItems);
                if (getActivity() == null || getActivity().isDestroyed()) {
                    return;
                }
                findViewById(com.pelvovik.R.id.pbProgress).setVisibility(View.GONE);
                // The empty-state layout shows only when the adapter holds no items.
                noVideosLayout.setVisibility(mediaAdapter.getMediaCount() > 0 ? View.GONE : View.VISIBLE);
            }
        }
    };

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context has to implement all three interfaces, or these casts throw
        // ClassCastException.
        selectListener = (ImageActionListener) context;
        photoLimitListener = (BoolProvider) context;
        editorHost = (ImageItemEditListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        defaultTag = getString(com.pelvovik.R.string.select_media_title_video);
        initThumbnailCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        editMode = SdkEntry.getSdkService().getUIConfig().getEditMode();

        // Padded, portrait screens get their own layout; every other case uses the standard one.
        if (isPad(context) && isPortrait()) {
            rootView = inflater.inflate(com.pelvovik.R.layout.pad_video_select_layout, container,
                    false);
        } else {
            rootView = inflater.inflate(com.pelvovik.R.layout.video_select_layout, container,
                    false);
        }

        videoRecycler = $(com.pelvovik.R.id.rvVideosSelector);
        noVideosLayout = $(com.pelvovik.R.id.rlNoVideos);

        // The adapter shares the fetcher made in onCreate, so onDestroy releases it through the
        // adapter before cleaning the cache.
        mediaAdapter = new MediaListAdapters(getActivity(), imageFetcher, photoLimitListener.isActive());
        mediaAdapter.setEditListener((ImageItemEditListener) getActivity());

        mediaAdapter.setSelectListener(new ItemTouchListener() {
            @Override
            public void onItemTouch(int position, MotionEvent event, int[] position2) {
                editorHost.onImageTouch(mediaAdapter.getMediaItem(position), event, position2);
            }

            @Override
            public void onItemCheckChanged(int position, boolean isChecked) {
                // The same index-0 rule as onItemClick applies to check changes.
                if (position == 0 && editorHost.isDragEnabled() && !photoLimitListener.isActive()) {
                    ExtPhotoActivity.start(getActivity(), 105);
                } else {
                    editorHost.onImageSelected(mediaAdapter.getMediaItem(position), isChecked);
                }
            }
        });
        videoRecycler.setAdapter(mediaAdapter);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The list is closed first unless a running load holds it and closes it itself, then the
        // adapter releases the fetcher, then the cache is
        // cleaned. Nulling the fetcher makes later load calls return at once.
        if (imageList != null && loadLock.tryLock()) {
            imageList.close();
            imageList = null;
            loadLock.unlock();
        }
        if (mediaAdapter != null) {
            mediaAdapter.releaseFetcher();
        }
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Ends any running scan once the views it would fill are gone.
        loading = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the scan, lets paused work go on, makes queued fetches end early and writes the
        // cache out.
        cancelLoading();
        if (imageFetcher != null) {
            imageFetcher.setPauseWork(false);
            imageFetcher.setExitTasksEarly(true);
            imageFetcher.flushCache();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the early exit set in onPause.
        if (imageFetcher != null)
            imageFetcher.setExitTasksEarly(false);
    }

    @Override
    public void onStart() {
        super.onStart();

        // Items kept from an earlier complete load are reused. Otherwise a load of all videos starts,
        // whatever bucket was chosen before.
        if (videoListComplete && videoItems.size() > 0) {
            mediaAdapter.setMediaItems(videoItems);
        } else {
            loadAllVideos();
        }
    }
}
