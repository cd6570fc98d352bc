/*
 * Media picker screen with three tabs (video, photo and all media), each showing its own selection
 * fragment in one shared container, plus a slide-in panel listing media folders for the active
 * tab. Clicking a tab that is not active switches fragments; clicking the active tab opens or
 * closes the folder panel. The first time a tab's panel opens, its folder list is built on a
 * worker thread by querying `ImageManager` bucket by bucket. The result is posted back through the
 * main-thread handler, and message 89 then sorts it and gives it to the adapter. Choosing a folder
 * closes the panel and tells the tab's fragment to load that bucket, or everything for the first
 * row.
 */
package com.pelvovik.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pelvovik.R;
import com.pelvovik.adapter.DirectoryAdapter;
import com.pelvovik.api.SdkEntry;
import com.pelvovik.fragment.edit.BaseFragment;
import com.pelvovik.listener.GenericCallback;
import com.pelvovik.manager.UIConfiguration;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.pelvovik.model.DirectoryInfo;
import com.pelvovik.ui.RecyclerViewCornerRadius;
import com.pelvovik.utils.BackgroundTasks;
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * Tab positions are 0 for video, 1 for photo, 2 for the material library and 3 for all media;
 * `currentTab` holds one of these and drives every branch below.
 */
public class PadAlbumFragment extends BaseFragment {
    /**
     * Main-thread handler that carries both the list updates posted by the loaders and message 89;
     * `onDestroy` sets it to null, and the loaders check for null before using it.
     */
    private Handler handler;
    /**
     * Folder lists for the three tabs. They are filled only on the main thread by
     * `publishDirectories` and read by the handler, so the worker threads never touch them
     * directly.
     */
    private final ArrayList<DirectoryInfo> allList = new ArrayList<>();
    private final ArrayList<DirectoryInfo> videoList = new ArrayList<>();
    private final ArrayList<DirectoryInfo> photoList = new ArrayList<>();
    private GalleryImageFetcher imageFetcher;
    private UIConfiguration uiConfig;

    private Fragment currentFragment;
    private int currentTab = 0;

    private VideoPhotoSelectFragment videoPhotoFragment;
    private VideoSelectFragment videoFragment;
    private PhotoSelectFragment photoFragment;
    private MaterialLibraryFragment materialFragment;

    private LinearLayout videoTab;
    private LinearLayout photoTab;
    private LinearLayout allTab;
    private TextView videoText;
    private TextView photoText;
    private TextView allText;
    private ImageView videoIcon;
    private ImageView allIcon;
    private ImageView photoIcon;

    private RecyclerView directoryRecycler;
    private DirectoryAdapter directoryAdapter;

    private RelativeLayout directoryPanel;
    /**
     * Orders entries by their item count, which is stored as a string and parsed as an int,
     * largest first. For example, counts "8", "3" and "5" sort to 8, 5, 3.
     */
    private static final Comparator<DirectoryInfo> bySizeDescending = (lhs, rhs) -> {
        int leftSize = Integer.parseInt(lhs.getSize());
        int rightSize = Integer.parseInt(rhs.getSize());
        return leftSize > rightSize ? -1 : (leftSize == rightSize ? 0 : 1);
    };

    public PadAlbumFragment() {

        // Created on the main looper so that the posted list updates and message 89 run in the
        // order they were queued, on the thread that owns the views.
        handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Message 89: show the loaded directories of the current tab
                if (msg.what == 89) {
                    // `Collections.sort` is stable. The "all" entry at index 0 holds the sum of
                    // every bucket, so it is never smaller than any other entry and stays first
                    // even on a tie. For example, one bucket of 4 gives [all 4, bucket 4], and the
                    // order is kept. `onDirectorySelected` relies on this when it treats position
                    // 0 as "all".
                    if (currentTab == 0) {
                        Collections.sort(videoList, bySizeDescending);
                        directoryAdapter.setDirectories(videoList, getString(R.string.select_media_title_video));
                    } else if (currentTab == 1) {
                        Collections.sort(photoList, bySizeDescending);
                        directoryAdapter.setDirectories(photoList, getString(R.string.select_media_title_photo));
                    } else if (currentTab == 3) {
                        Collections.sort(allList, bySizeDescending);
                        directoryAdapter.setDirectories(allList, getString(R.string.select_media_title_all));
                    }
                }

            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_pad_album, container, false);
        return rootView;
    }

    /**
     * Tears down in this order: the thumbnail cache, then pending handler work, then the handler
     * itself. Nulling the handler makes any loader that finishes late drop its result instead of
     * posting to a destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (imageFetcher != null) {
            imageFetcher.cleanUpCache();
            imageFetcher = null;
        }
        handler.removeCallbacksAndMessages(null);
        handler = null;
        if (allList != null) allList.clear();
        if (videoList != null) videoList.clear();
        if (photoList != null) photoList.clear();
        BackgroundTasks.getInstance().release();
    }

    /**
     * Order matters here. The image fetcher must exist before `initDirectoryList` hands it to the
     * adapter, and `directoryPanel` must exist before `initView` calls `switchTab`, which reads
     * the panel's visibility.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        BackgroundTasks.getInstance().init();
        initImageFetcher();
        initDirectoryList();
        initView();
    }

    /**
     * Creates each child fragment once and starts its full media load, builds the material library
     * fragment from the SDK UI configuration, then opens on the all-media tab.
     */
    private void initView() {
        uiConfig = SdkEntry.getSdkService().getUIConfig();

        videoTab = $(R.id.rb_video);
        photoTab = $(R.id.rb_photo);
        allTab = $(R.id.rb_all);
        videoText = $(R.id.tv_video);
        photoText = $(R.id.tv_photo);
        allText = $(R.id.tv_all);
        videoIcon = $(R.id.iv_video);
        photoIcon = $(R.id.iv_photo);
        allIcon = $(R.id.iv_all);

        if (videoPhotoFragment == null) {
            videoPhotoFragment = new VideoPhotoSelectFragment();
            videoPhotoFragment.loadAllMedia();
        }
        if (videoFragment == null) {
            videoFragment = new VideoSelectFragment();
            videoFragment.loadAllVideos();
        }
        if (photoFragment == null) {
            photoFragment = new PhotoSelectFragment();
            photoFragment.loadAllPhotos();
        }

        if (materialFragment == null)
            materialFragment = MaterialLibraryFragment.newInstance(uiConfig.getEffectUrl(), uiConfig.mResTypeUrl);

        switchTab(3);
        videoTab.setOnClickListener(this::onVideoTabClick);
        photoTab.setOnClickListener(this::onPhotoTabClick);
        allTab.setOnClickListener(this::onAllTabClick);
    }

    /**
     * A click on the tab that is already active toggles its folder panel; a click on any other tab
     * switches to it.
     */
    private void onVideoTabClick(View v) {
        if (currentTab == 0) {
            toggleDirectoryPanel();
        } else {
            switchTab(0);
        }
    }

    private void onPhotoTabClick(View v) {
        if (currentTab == 1) {
            toggleDirectoryPanel();
        } else {
            switchTab(1);
        }
    }

    private void onAllTabClick(View v) {
        if (currentTab == 3) {
            toggleDirectoryPanel();
        } else {
            switchTab(3);
        }
    }

    /**
     * Opening goes through `refreshDirectories`, which both shows the panel and loads or re-sends
     * the current tab's folder list.
     */
    private void toggleDirectoryPanel() {
        if (directoryPanel.getVisibility() == View.VISIBLE) {
            animateDirectoryPanel(false);
        } else {
            refreshDirectories(currentTab);
        }
    }

    /**
     * Style used while the folder panel is open: every tab is reset, then the active one is marked
     * with the "up" arrow drawable. Position 2 has no tab views, so it leaves everything
     * unselected.
     */
    private void highlightTab(int position) {
        allText.setSelected(false);
        videoText.setSelected(false);
        photoText.setSelected(false);
        allIcon.setBackgroundResource(R.drawable.pad_select_down_n);
        videoIcon.setBackgroundResource(R.drawable.pad_select_down_n);
        photoIcon.setBackgroundResource(R.drawable.pad_select_down_n);

        if (position == 0) {
            videoText.setSelected(true);
            videoIcon.setBackgroundResource(R.drawable.pad_select_up_p);
        } else if (position == 1) {
            photoText.setSelected(true);
            photoIcon.setBackgroundResource(R.drawable.pad_select_up_p);
        } else if (position == 3) {
            allText.setSelected(true);
            allIcon.setBackgroundResource(R.drawable.pad_select_up_p);
        }
    }

    /**
     * Stores the new tab before anything else, because the close animation's end callback and
     * later panel actions read `currentTab`. An open panel is closed first so that it never shows
     * another tab's folders. Each media fragment is refreshed before being shown.
     */
    private void switchTab(int position) {
        currentTab = position;
        updateTabIcons(position);

        if (directoryPanel.getVisibility() == View.VISIBLE) {
            animateDirectoryPanel(false);
        }

        switch (position) {
            case 0:
                if (videoFragment != null)
                    videoFragment.refreshAdapter();
                switchFragment(videoFragment);
                break;
            case 1:
                if (photoFragment != null)
                    photoFragment.refreshAdapter();
                switchFragment(photoFragment);
                break;
            case 2:
                showMaterialLibrary();
                break;
            case 3:
                if (videoPhotoFragment != null)
                    videoPhotoFragment.refreshAdapter();
                switchFragment(videoPhotoFragment);
                break;
        }

    }

    /**
     * Same reset as `highlightTab`, but marks the active tab with the "down" arrow drawable. This
     * is the style used while the panel is closed, and it is restored when the close animation
     * ends.
     */
    private void updateTabIcons(int position) {
        allText.setSelected(false);
        videoText.setSelected(false);
        photoText.setSelected(false);
        allIcon.setBackgroundResource(R.drawable.pad_select_down_n);
        videoIcon.setBackgroundResource(R.drawable.pad_select_down_n);
        photoIcon.setBackgroundResource(R.drawable.pad_select_down_n);

        if (position == 0) {
            videoText.setSelected(true);
            videoIcon.setBackgroundResource(R.drawable.pad_select_down_p);
        } else if (position == 1) {
            photoText.setSelected(true);
            photoIcon.setBackgroundResource(R.drawable.pad_select_down_p);
        } else if (position == 3) {
            allText.setSelected(true);
            allIcon.setBackgroundResource(R.drawable.pad_select_down_p);
        }
    }

    /**
     * Shows the panel right away, then drops any pending message 89 so that a stale list is not
     * rendered. A tab whose list is still empty starts a background load; otherwise message 89 is
     * sent so the cached list is sorted and shown. Once loaded, a list always holds at least the
     * "all" entry, so each tab is queried only once.
     */
    private void refreshDirectories(int type) {
        if (handler == null) return;
        animateDirectoryPanel(true);
        handler.removeMessages(89);
        currentTab = type;
        // 首次使用
        if (type == 0 && videoList.size() <= 0) {
            loadDirectoriesAsync(type);
        } else if (type == 1 && photoList.size() <= 0)
            loadDirectoriesAsync(type);
        else if (type == 3 && allList.size() <= 0) {
            loadDirectoriesAsync(type);
        } else {
            handler.sendEmptyMessage(89);
        }
    }

    /**
     * The selection listener given to the material library is empty, so picks made there are not
     * handled by this fragment.
     */
    private void showMaterialLibrary() {
        materialFragment.setOnMaterialSelectListener(selection -> {
        });
        switchFragment(materialFragment);
    }

    /**
     * Shows one child at a time in `R.id.fragmentMaterial`: the previous child is hidden, not
     * removed, so its state and loaded media survive tab switches. A fragment that is not yet
     * added is first removed and then added and shown, in separate transactions. Each step commits
     * allowing state loss, so it does not throw if it runs after the host's state has been saved.
     */
    private void switchFragment(Fragment fragment) {
        if (fragment == null) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        if (currentFragment != null) {
            fm.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
        }
        if (!fragment.isAdded()) {
            fm.beginTransaction().remove(fragment).commitAllowingStateLoss();
            fm.beginTransaction().add(R.id.fragmentMaterial, fragment).show(fragment).commitAllowingStateLoss();
        } else {
            fm.beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        currentFragment = fragment;
    }


    /**
     * Builds the folder panel, which starts hidden; a click on the panel outside the list closes
     * it. The list gets rounded corners: the first two radii are 0 and the last two are 15dp
     * converted to pixels.
     */
    private void initDirectoryList() {
        directoryRecycler = $(R.id.rv_directory);
        directoryPanel = $(R.id.rl_directory);
        directoryPanel.setVisibility(View.GONE);
        directoryPanel.setOnClickListener(this::onDirectoryPanelClick);

        WrapContentLinearLayoutManager linearLayoutManager = new WrapContentLinearLayoutManager(context,
                RecyclerView.VERTICAL, false);
        directoryRecycler.setLayoutManager(linearLayoutManager);

        directoryAdapter = new DirectoryAdapter(imageFetcher);
        directoryRecycler.setAdapter(directoryAdapter);
        RecyclerViewCornerRadius cornerRadius = new RecyclerViewCornerRadius(directoryRecycler);
        cornerRadius.setCornerRadius(0, 0, CoreUtils.dip2px(context, 15f), CoreUtils.dip2px(context, 15f));
        directoryRecycler.addItemDecoration(cornerRadius);
        directoryAdapter.setOnItemClickListener((GenericCallback<DirectoryInfo>) this::onDirectorySelected);
    }

    /**
     * The panel is closed even when `position` is -1, which only dismisses it. Row 0 is always the
     * "all" entry, so it reloads everything; any other row loads that bucket by id. The tab label
     * then takes the folder's name.
     */
    private void onDirectorySelected(int position, DirectoryInfo info) {
        animateDirectoryPanel(false);
        if (position == -1) {
            return;
        }
        if (currentTab == 0) {
            if (position == 0) {
                videoFragment.loadAllVideos();
            } else {
                videoFragment.loadBucket(info.getId());
            }
            videoText.setText(info.getName());
        } else if (currentTab == 1) {
            if (position == 0) {
                photoFragment.loadAllPhotos();
            } else {
                photoFragment.loadBucket(info.getId());
            }
            photoText.setText(info.getName());
        } else if (currentTab == 3) {
            if (position == 0) {
                videoPhotoFragment.loadAllMedia();
            } else {
                videoPhotoFragment.loadBucket(info.getId());
            }
            allText.setText(info.getName());
        }
    }

    private void onDirectoryPanelClick(View v) {
        animateDirectoryPanel(false);
    }

    /**
     * Opening shows the panel at once and switches the tab to its open-panel style. Closing plays
     * the exit animation first and hides the panel only in `onAnimationEnd`, so the list stays
     * visible while it slides out; the tab style is restored at that point.
     */
    private void animateDirectoryPanel(boolean isEnable) {
        if (isEnable) {
            highlightTab(currentTab);
            directoryPanel.setVisibility(View.VISIBLE);
            Animation bottomIn = AnimationUtils.loadAnimation(context, R.anim.top_in);
            directoryRecycler.startAnimation(bottomIn);
        } else {
            Animation bottomOut = AnimationUtils.loadAnimation(context, R.anim.top_out);
            bottomOut.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    directoryPanel.setVisibility(View.GONE);
                    updateTabIcons(currentTab);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            directoryRecycler.startAnimation(bottomOut);
        }
    }

    /**
     * Thumbnail loader shared with the folder adapter. Its target size comes from the grid item
     * dimensions, and its memory cache is limited to 10% of the available memory;
     * `R.drawable.ve_default` is shown until a thumbnail is ready.
     */
    private void initImageFetcher() {
        ImageCache.ImageCacheParams params = new ImageCache.ImageCacheParams(context, "video_thumbnails");
        params.setMemCacheSizePercent(0.1f);
        imageFetcher = new GalleryImageFetcher(context, getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
                getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));

        imageFetcher.setLoadingImage(R.drawable.ve_default);
        imageFetcher.addImageCache(context, params);
    }

    /**
     * Runs the media query on a pool thread, because it walks every bucket through the content
     * resolver.
     */
    private void loadDirectoriesAsync(final int type) {
        ThreadPoolUtils.executeEx(() -> loadDirectories(type));
    }

    /**
     * Runs on the worker thread. The loader's `publishDirectories` post is queued before message
     * 89 on the same handler, so the list is already replaced when message 89 sorts and shows it.
     * The handler field is copied to a local first, because `onDestroy` can null the field between
     * the check and the use.
     */
    private void loadDirectories(int type) {
        if (type == 0) {
            loadVideoDirectories();
        } else if (type == 1) {
            loadPhotoDirectories();
        } else if (type == 3) {
            loadImageDirectories();
        }

        Handler h = handler;
        if (h != null) {
            h.removeMessages(89);
            h.sendEmptyMessage(89);
        }
    }

    /**
     * Replaces the target list's contents on the main thread only. If the fragment is already
     * destroyed and the handler is null, the result is discarded.
     */
    private void publishDirectories(final ArrayList<DirectoryInfo> target, final ArrayList<DirectoryInfo> result) {
        Handler h = handler;
        if (h != null) {
            h.post(() -> {
                target.clear();
                target.addAll(result);
            });
        }
    }

    /**
     * Queries all videos to get the bucket map, then reloads each bucket by reusing the same
     * parameter object with `mBucketId` changed. An item is skipped if it is null, invalid, has an
     * id of 0 or less, has a duration under 1500, or has no file at its data path.
     */
    private void loadVideoDirectories() {
        if (videoList == null) {
            return;
        }
        final ArrayList<DirectoryInfo> result = new ArrayList<>();
        int allMediaCount = 0;
        IVideo mediaItem = null;
        ImageManager.ImageListParam param = ImageManager.allVideos(true, true);
        IImageList list = ImageManager.makeImageList(context.getContentResolver(), param);
        Map<String, String> buckets = list.getBucketIds();
        for (Map.Entry<String, String> entry : buckets.entrySet()) {
            String key = entry.getKey();
            if (key == null) {
                continue;
            }
            param.mBucketId = key;
            IImageList items = ImageManager.makeImageList(context.getContentResolver(), param);
            if (items == null) {
                continue;
            }
            int mediaCount = 0;
            IVideo media = null;
            IVideo lastMediaItem = null;
            for (int offset = 0; offset < items.getCount(); offset++) {
                media = (IVideo) items.getImageAt(offset);
                if (media == null || !media.isValid() || media.getId() <= 0L || media.getDuration() < 1500
                        || !FileUtils.isExist(media.getDataPath())) {
                    continue;
                }

                // `mediaItem` keeps the first accepted item across all buckets and becomes the
                // cover of the "all" entry. `lastMediaItem` always ends up as the last accepted
                // item of this bucket, whichever branch runs.
                mediaCount++;
                if (mediaItem == null) {
                    mediaItem = media;
                    lastMediaItem = mediaItem;
                } else
                    lastMediaItem = media;
            }
            // Buckets with no accepted items are left out. For example, buckets with 3 and 5
            // accepted videos give a total of 8 and the list [all 8, A 3, B 5], which the handler
            // later sorts to [all 8, B 5, A 3].
            if (mediaCount > 0) {
                allMediaCount += mediaCount;
                result.add(new DirectoryInfo(key, entry.getValue(), String.valueOf(mediaCount), lastMediaItem));
            }
            items.close();
        }
        // The "all" entry, with id "0", is inserted at index 0 after the loop, when the total is
        // known. It is added even when the total is 0, so the published list is never empty.
        result.add(0, new DirectoryInfo("0", context.getString(R.string.allvideo), String.valueOf(allMediaCount), mediaItem));
        list.close();
        publishDirectories(videoList, result);
    }

    /**
     * Same scheme as `loadVideoDirectories`, but each bucket is queried with a fresh
     * `allPhotos(true)` parameter. Photos are filtered only by `isValid()`; there is no duration
     * or file-existence check.
     */
    private void loadPhotoDirectories() {
        if (photoList == null) {
            return;
        }
        final ArrayList<DirectoryInfo> result = new ArrayList<>();
        int allMediaCount = 0;
        IImage mediaItem = null;
        ImageManager.ImageListParam param = ImageManager.allPhotos(true, true);

        IImageList list = ImageManager.makeImageList(context.getContentResolver(), param);
        Map<String, String> buckets = list.getBucketIds();
        for (Map.Entry<String, String> entry : buckets.entrySet()) {
            String key = entry.getKey();
            if (key == null) {
                continue;
            }
            ImageManager.ImageListParam param2 = ImageManager.allPhotos(true);
            param2.mBucketId = key;
            IImageList items = ImageManager.makeImageList(context.getContentResolver(), param2);
            if (items == null) {
                continue;
            }
            // The count is read once, and `availableMediaCount` tracks only the valid photos; that
            // number is what the folder shows and what is added to the total.
            int mediaCount = items.getCount();
            int availableMediaCount = 0;
            IImage media = null;
            IImage lastMediaItem = null;
            for (int offset = 0; offset < mediaCount; offset++) {
                media = items.getImageAt(offset);
                if (media.isValid()) {
                    availableMediaCount++;
                    if (mediaItem == null) {
                        mediaItem = media;
                        lastMediaItem = mediaItem;
                    } else
                        lastMediaItem = media;
                }
            }
            if (availableMediaCount > 0) {
                allMediaCount += availableMediaCount;
                result.add(new DirectoryInfo(key, entry.getValue(), String.valueOf(availableMediaCount), lastMediaItem));
            }
            items.close();
        }
        result.add(0, new DirectoryInfo("0", context.getString(R.string.allphoto), String.valueOf(allMediaCount), mediaItem));
        list.close();
        publishDirectories(photoList, result);
    }

    /**
     * Builds the list for the mixed tab from `allMedia`. Any item that is invalid is skipped, and
     * videos are also skipped when their duration is under 1500; a photo needs only to be valid.
     */
    private void loadImageDirectories() {
        if (allList == null) {
            return;
        }
        final ArrayList<DirectoryInfo> result = new ArrayList<>();
        int allMediaCount = 0;
        IImage mediaItem = null;
        ImageManager.ImageListParam param = ImageManager.allMedia(true, true);

        IImageList list = ImageManager.makeImageList(context.getContentResolver(), param);
        Map<String, String> buckets = list.getBucketIds();
        for (Map.Entry<String, String> entry : buckets.entrySet()) {
            String key = entry.getKey();
            if (key == null) {
                continue;
            }
            param.mBucketId = key;
            IImageList items = ImageManager.makeImageList(context.getContentResolver(), param);
            if (items == null) {
                continue;
            }
            int mediaCount = items.getCount();
            int availableMediaCount = 0;
            IImage media = null;
            IImage lastMediaItem = null;
            for (int offset = 0; offset < mediaCount; offset++) {
                media = items.getImageAt(offset);
                if (!media.isValid()) {
                    continue;
                }
                // Only videos carry a duration, so the length filter applies to them alone and
                // every valid photo is counted.
                if (media instanceof IVideo) {
                    if (((IVideo) media).getDuration() < 1500) {
                        continue;
                    }
                }
                availableMediaCount++;
                if (mediaItem == null) {
                    mediaItem = media;
                    lastMediaItem = mediaItem;
                } else
                    lastMediaItem = media;
            }
            if (availableMediaCount > 0) {
                allMediaCount += availableMediaCount;
                result.add(new DirectoryInfo(key, entry.getValue(), String.valueOf(availableMediaCount), lastMediaItem));
            }
            items.close();
        }
        // The "all" entry here uses the camera roll title, with id "0" and the total of all
        // buckets, and goes to index 0 as on the other tabs.
        result.add(0, new DirectoryInfo("0", context.getString(R.string.camera_roll), String.valueOf(allMediaCount), mediaItem));
        list.close();
        publishDirectories(allList, result);
    }
}
