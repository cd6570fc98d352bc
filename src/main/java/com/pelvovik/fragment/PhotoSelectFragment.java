/*
 * Lists the device's pictures, or one folder's, for a grid whose taps and drags go to the host. A
 * BackgroundTasks thread runs load, which queries through ImageManager, filters with accept,
 * replaces items, and posts LOAD_MESSAGE. The main-thread handler then gives the adapter a copy.
 * items is shared by both threads and guarded by its own lock. The volatile loading flag blocks a
 * second concurrent load and also works as a cancel signal, which onDestroyView clears. Subclasses
 * change the query, the filter and the empty label through queryParam, accept and emptyText.
 */
package com.pelvovik.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.activity.ExtPhotoActivity;
import com.pelvovik.adapter.ImageItemEditListener;
import com.pelvovik.adapter.ItemTouchListener;
import com.pelvovik.adapter.MediaListAdapters;
import com.pelvovik.base.BaseV4Fragment;
import com.pelvovik.listener.BoolProvider;
import com.pelvovik.listener.ImageActionListener;
import com.pelvovik.model.ImageItem;
import com.pelvovik.utils.BackgroundTasks;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.ImageManager;

import java.util.ArrayList;

/**
 * The pad album's picture page, beside VideoSelectFragment: the device's pictures (all, or one
 * folder's) in a grid whose picks and drags go to the host, which must implement
 * ImageActionListener, BoolProvider and ImageItemEditListener as for the video page.
 */
public class PhotoSelectFragment extends BaseV4Fragment {
    /**
     * A message id only, used to post and to coalesce list refreshes.
     */
    private static final int LOAD_MESSAGE = 207;
    private final ArrayList<ImageItem> items = new ArrayList<>();
    private MediaListAdapters mediaAdapter;
    private GalleryImageFetcher imageFetcher;
    private ImageActionListener selectListener;
    private BoolProvider limitProvider;
    private ImageItemEditListener editorHost;
    private View emptyLayout;
    private String bucketId;
    /**
     * Volatile because the main thread clears it in onDestroyView while the loader reads it on
     * every loop turn.
     */
    private volatile boolean loading;

    private final Handler uiHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            // A message that arrives before the adapter or the view exists is ignored.
            if (msg.what == LOAD_MESSAGE && mediaAdapter != null && rootView != null) {
                ArrayList<ImageItem> copy;
                synchronized (items) {
                    // The adapter gets its own copy, so it never shares a list with the loader
                    // thread.
                    copy = new ArrayList<>(items);
                }
                mediaAdapter.setMediaItems(copy);
                $(R.id.pbProgress).setVisibility(View.GONE);
                // The empty layout shows exactly when the adapter ends up with no entries.
                emptyLayout.setVisibility(mediaAdapter.getMediaCount() > 0 ? View.GONE : View.VISIBLE);
            }
        }
    };

    /**
     * The list this page shows for a folder (null or empty: all of them).
     */
    protected ImageManager.ImageListParam queryParam(String bucketId) {
        ImageManager.ImageListParam param = ImageManager.allPhotos(true, true);
        if (!TextUtils.isEmpty(bucketId)) {
            // Any non-empty bucket id narrows the query to that folder; null or empty keeps all
            // pictures.
            param.mBucketId = bucketId;
        }
        return param;
    }

    /**
     * Whether an entry of the list is offered: pictures need only be valid.
     */
    protected boolean accept(IImage image) {
        return image.isValid() && !TextUtils.isEmpty(image.getDataPath());
    }

    /**
     * The label shown when the list is empty.
     */
    protected int emptyText() {
        return R.string.select_media_title_photo;
    }

    public void loadAllPhotos() {
        loadBucket(null);
    }

    public void loadBucket(String bucketId) {
        // Stored before the task runs, so onStart reloads the same folder.
        this.bucketId = bucketId;
        BackgroundTasks.getInstance().execute(() -> load(bucketId));
    }

    public void refreshAdapter() {
        if (mediaAdapter != null) {
            mediaAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs on a BackgroundTasks thread; a load asked for while one runs is dropped, as on the
     * video page. Before the page is attached (no fetcher yet) nothing is loaded: onStart loads.
     */
    private void load(String bucketId) {
        Activity activity = getActivity();
        if (imageFetcher == null || activity == null) {
            return;
        }
        // The check and the set happen under one lock, so two tasks cannot both start loading.
        synchronized (this) {
            if (loading) {
                return;
            }
            loading = true;
        }
        ArrayList<ImageItem> list = new ArrayList<>();
        IImageList imageList = ImageManager.makeImageList(activity.getContentResolver(), queryParam(bucketId));
        if (imageList != null) {
            int count = imageList.getCount();
            // The loop stops early once loading is cleared, for example by onDestroyView.
            for (int i = 0; i < count && loading; i++) {
                IImage image = imageList.getImageAt(i);
                if (image != null && accept(image)) {
                    list.add(new ImageItem(image));
                }
            }
            // The list is closed after the scan, including after a cancelled scan.
            imageList.close();
        }
        // A cancelled load throws its results away, so items keeps the previous list.
        if (loading) {
            synchronized (items) {
                items.clear();
                items.addAll(list);
            }
            // Removing any pending message first leaves at most one refresh queued.
            uiHandler.removeMessages(LOAD_MESSAGE);
            uiHandler.sendEmptyMessage(LOAD_MESSAGE);
        }
        loading = false;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement all three interfaces, or these casts throw ClassCastException.
        selectListener = (ImageActionListener) context;
        limitProvider = (BoolProvider) context;
        editorHost = (ImageItemEditListener) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(getActivity(), "video_thumbnails");
        cacheParams.setMemCacheSizePercent(0.10f);
        imageFetcher = new GalleryImageFetcher(getActivity(), getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
        imageFetcher.setLoadingImage(R.drawable.ve_default);
        imageFetcher.addImageCache(getActivity(), cacheParams);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.pad_media_select_layout, container, false);
        emptyLayout = $(R.id.rlNoVideos);
        ((TextView) $(R.id.tvNoMedia)).setText(emptyText());
        RecyclerView recyclerView = $(R.id.rvVideosSelector);
        // limitProvider.isActive() is read once here; a later change takes effect only when the
        // view is rebuilt.
        mediaAdapter = new MediaListAdapters(getActivity(), imageFetcher, limitProvider.isActive());
        mediaAdapter.setEditListener(editorHost);
        mediaAdapter.setSelectListener(new ItemTouchListener() {
            @Override
            public void onItemTouch(int position, MotionEvent event, int[] location) {
                editorHost.onImageTouch(mediaAdapter.getMediaItem(position), event, location);
            }

            @Override
            public void onItemCheckChanged(int position, boolean isChecked) {
                // The first cell is the extra-picture entry while dragging is on, as on the video
                // page.
                if (position == 0 && editorHost.isDragEnabled() && !limitProvider.isActive()) {
                    ExtPhotoActivity.start(getActivity(), 105);
                } else {
                    editorHost.onImageSelected(mediaAdapter.getMediaItem(position), isChecked);
                }
            }
        });
        recyclerView.setAdapter(mediaAdapter);
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        ArrayList<ImageItem> copy;
        synchronized (items) {
            copy = new ArrayList<>(items);
        }
        // Cached items are reused on a restart with no new query; a new query runs only when items
        // is empty or through loadBucket.
        if (copy.size() > 0) {
            mediaAdapter.setMediaItems(copy);
        } else {
            loadBucket(bucketId);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the flag cancels a running load and lets the next one start.
        loading = false;
    }

    @Override
    public void onDestroy() {
        // Drops any queued refresh, so the handler does not touch the adapter after destruction.
        uiHandler.removeCallbacksAndMessages(null);
        if (mediaAdapter != null) {
            mediaAdapter.releaseFetcher();
        }
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            // With the fetcher null, any later load returns at its first check.
            imageFetcher = null;
        }
        super.onDestroy();
    }
}
