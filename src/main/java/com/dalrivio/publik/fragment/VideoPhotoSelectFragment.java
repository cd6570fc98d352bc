/*
 * Lists the device's images and supported videos in a grid for selection. onStart, reload,
 * reloadAll and reloadBucket start queryMedia on a pool thread. queryMedia queries ImageManager,
 * fills videoItems through collectImages, and posts loadDoneWhat to a main-thread handler. The
 * handler hides the progress bar and hands videoItems to the adapter, or shows the empty layout.
 * The loading, pendingReload and pendingBucketId fields are guarded by the fragment's monitor and
 * keep one query running at a time. Taps go to the host activity, which must implement
 * SelectionListener and PhotoSelectionCallback and rules on each selection change.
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
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.dalrivio.publik.R;
import com.dalrivio.publik.adapter.GalleryAdapter2;
import com.dalrivio.publik.model.MediaItem;
import com.dalrivio.publik.ui.BounceGridView;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;

public class VideoPhotoSelectFragment extends BaseV4Fragment {

    /**
     * Thumbnail loader built in onCreate and shared with the adapter; it is paused while the grid
     * flings and cleaned up in onDestroy.
     */
    private GalleryImageFetcher imageFetcher;

    private BounceGridView videoGrid;

    private RelativeLayout noVideosLayout;

    private GalleryAdapter2 adapter;

    /**
     * List index at which collectImages posts an early loadDoneWhat, so the first items can show
     * before the query ends. It is compared with the index i, not with the number of items kept,
     * so the early post happens only when the entry at index 60 is itself added.
     */
    private final int pageSize = 60;

    private PhotoSelectFragment.SelectionListener photoSelectListener;

    private GalleryAdapter2.PhotoSelectionCallback itemClickListener;

    /**
     * Items found by the last query. They are written on the pool thread and read by the handler
     * and by onStart, which reuses them instead of querying again when the list is not empty.
     */
    private ArrayList<MediaItem> videoItems = new ArrayList<>();

    /**
     * True while queryMedia runs; set and checked under the fragment's monitor, and cleared by
     * onDestroyView to stop collectImages and suppress the final done message.
     */
    private boolean loading = false;

    /**
     * Set by reloadBucket when a query is already running; queryMedia reads and clears it together
     * with pendingBucketId when it finishes, then runs one more query.
     */
    private boolean pendingReload = false;

    private String pendingBucketId;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both casts throw ClassCastException if the host activity does not implement the
        // interface.
        photoSelectListener = (PhotoSelectFragment.SelectionListener) context;
        itemClickListener = (GalleryAdapter2.PhotoSelectionCallback) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tag = getString(R.string.select_media_title_all);
        initImageFetcher();
    }

    public void refreshAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Initializes the image fetcher and the cache
     */
    private void initImageFetcher() {
        // Cache named video_thumbnails with memory cache fraction 0.15; VideoSelectFragment uses
        // the same name with 0.1.
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(),
                "video_thumbnails");

        cacheParams.setMemCacheSizePercent(0.15f);

        // Thumbnails are decoded at the grid item's width and height from dimens, and the default
        // drawable shows until each one is loaded.
        imageFetcher = new GalleryImageFetcher(getActivity(),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));

        imageFetcher.setLoadingImage(R.drawable.vepub_ve_default);

        imageFetcher.addImageCache(getActivity(), cacheParams);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.vepub_video_photo_select_layout, container, false);

        videoGrid = (BounceGridView) findView(R.id.gridVideosSelector);

        noVideosLayout = (RelativeLayout) findView(R.id.rlNoVideos);

        // The third argument is always true here, and the adapter's selection callback is the same
        // host activity cast in onAttach.
        adapter = new GalleryAdapter2(getActivity(), imageFetcher, true);
        adapter.setSelectionCallback((GalleryAdapter2.PhotoSelectionCallback) getActivity());
        adapter.setItemSelectListener(new GalleryAdapter2.OnItemSelectListener() {
            @Override
            public void onItemSelected(int position) {
                // A tap is passed to the host as the MediaItem at that position; the selected flag
                // is flipped in toggleSelection, not here.
                itemClickListener.onPhotoClicked(adapter.getMedia(position));
            }
        });
        videoGrid.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Decoding pauses only while flinging, so fast scrolls do not queue thumbnail
                // work; every other state, including idle and touch scroll, resumes it.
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
     * Flips the item's selected flag first, then lets the host judge the new state: 0 accepts it
     * and redraws the grid, 2 undoes the flip, and 1 reports the limit through onSelectionLimit.
     * Only 2 restores the flag, and onSelectionChanged runs after every outcome. Nothing happens
     * when the adapter is empty.
     */
    public void toggleSelection(int position) {
        if (adapter.getCount() > 0) {
            MediaItem item = adapter.getMedia(position);
            item.selected = !item.selected;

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
        // A restarted fragment with items already collected shows them without a new query; an
        // empty list, including one from a query that found nothing, shows the progress bar and
        // queries all media again.
        if (videoItems.size() > 0) {
            adapter.setItems(videoItems);
        } else {
            findViewOrNull(R.id.pbProgress).setVisibility(View.VISIBLE);
            loadInBackground(null);
        }
    }

    public void reload() {
        loadInBackground(null);
    }

    /**
     * Moves the query off the main thread; a null bucketID means all buckets.
     */
    private void loadInBackground(final String bucketID) {
        ThreadPoolUtils.executeEx(new Runnable() {
            public void run() {
                queryMedia(bucketID);
            }
        });
    }

    private void queryMedia(String mBucketId) {
        // Only one query runs at a time. A call made while another is loading returns at once, so
        // a reload during a load is dropped; a bucket change is queued and runs when it finishes.
        synchronized (this) {
            if (loading) return;
            loading = true;
        }
        videoItems.clear();
        // Starts from all images and videos; a non-empty bucket id narrows the query, while null
        // or empty keeps every bucket.
        ImageManager.ImageListParam params = ImageManager.allMedia(true, true);
        if (!TextUtils.isEmpty(mBucketId)) {
            params.mBucketId = mBucketId;
        }
        // When the fragment is detached the query is skipped, but the loading flag is still
        // cleared below and any pending bucket still runs.
        if (getActivity() != null) {
            IImageList list = ImageManager.makeImageList(getActivity().getContentResolver(), params);
            if (list != null) {
                collectImages(list);
                list.close();
            }
            // Skipped when onDestroyView cleared loading during the scan, so no done message is
            // sent for a torn-down view.
            if (loading) {
                handler.sendEmptyMessage(loadDoneWhat);
            }
        }
        boolean again;
        String nextBucketId;
        // Clearing loading and taking the pending request in one block means a reloadBucket racing
        // with the end of the query either queues before this point and is picked up here, or sees
        // loading false and starts its own query.
        synchronized (this) {
            loading = false;
            again = pendingReload;
            nextBucketId = pendingBucketId;
            pendingReload = false;
            pendingBucketId = null;
        }
        if (again) {
            // The queued bucket runs recursively on the same pool thread; if several reloadBucket
            // calls arrive during one query, only the last bucket id is kept.
            queryMedia(nextBucketId);
        }
    }

    /**
     * Drops any pending done message first, so an old result is not shown before the new bucket
     * loads. Example: called while the all-media query runs, it stores the bucket and returns, and
     * queryMedia loads that bucket right after.
     */
    public void reloadBucket(String bucketID) {
        handler.removeMessages(loadDoneWhat);
        synchronized (this) {
            if (loading) {
                pendingBucketId = bucketID;
                pendingReload = true;
                return;
            }
        }
        loadInBackground(bucketID);
    }

    private void collectImages(IImageList list) {
        int n = list.getCount();
        // The loop also checks loading, so onDestroyView can stop it mid-scan. An entry whose
        // getImageAt throws is logged and skipped like an invalid one.
        for (int i = 0; i < n && loading; i++) {
            IImage image = null;
            try {
                image = list.getImageAt(i);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (image != null && image.isValid()) {
                // Videos are kept only when TimeUtils.isSupportedVideo accepts them; every other
                // valid entry is kept as it is.
                if (image instanceof IVideo) {
                    boolean h265 = TimeUtils.isSupportedVideo(image);
                    if (h265) {
                        videoItems.add(new MediaItem(image));
                        if (i == pageSize) {
                            handler.sendEmptyMessage(loadDoneWhat);
                        }
                    }
                } else {
                    videoItems.add(new MediaItem(image));
                    if (i == pageSize) {
                        handler.sendEmptyMessage(loadDoneWhat);
                    }
                }
            }
        }
    }

    public void reloadAll() {
        loadInBackground(null);
    }


    @Override
    public void onDestroyView() {
        // Removing the message before the view goes keeps the handler away from views of a
        // destroyed layout; clearing loading afterwards stops the pool-thread scan.
        handler.removeMessages(loadDoneWhat);
        super.onDestroyView();
        loading = false;
    }

    public void onDestroy() {
        // Teardown order: pending messages, then the adapter's fetcher, then the grid's adapter,
        // then the cache, after which the fetcher reference is dropped.
        handler.removeMessages(loadDoneWhat);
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

    /**
     * What code of the done message; the handler ignores every other code.
     */
    private final int loadDoneWhat = 106;

    /**
     * Bound to the main looper, so view updates run on the UI thread even though messages come
     * from the pool thread. The rootView check skips messages that arrive after onDestroy. It can
     * run twice per query, once at index 60 and once at the end, and each run hands the current
     * videoItems to the adapter.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == loadDoneWhat && rootView != null) {
                View pbProgress = findViewOrNull(R.id.pbProgress);
                if (pbProgress != null) {
                    pbProgress.setVisibility(View.GONE);
                }
                if (videoItems.size() > 0) {
                    noVideosLayout.setVisibility(View.GONE);
                    if (adapter != null) {
                        adapter.setItems(videoItems);
                    }
                } else {
                    noVideosLayout.setVisibility(View.VISIBLE);
                }
            }
        }
    };
}
