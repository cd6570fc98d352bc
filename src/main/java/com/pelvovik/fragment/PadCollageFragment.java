/*
 * Lets the user pick videos, photos or both from device media on a tabbed screen, with a drop-down
 * panel of bucket directories for each tab. Tab types are 0 (video), 1 (photo), 2 (material
 * library) and 3 (all). Each tab swaps in its own child fragment. A directory list is loaded on a
 * worker thread the first time its panel opens, copied into a field list on the main thread, then
 * sorted and bound when the handler receives message 89. Choosing a directory closes the panel and
 * tells the active child fragment to load everything or one bucket.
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
import com.alvaza.base.cache.GalleryImageFetcher;
import com.alvaza.base.cache.ImageCache;
import com.alvaza.base.gallery.IImage;
import com.alvaza.base.gallery.IImageList;
import com.alvaza.base.gallery.IVideo;
import com.alvaza.base.gallery.ImageManager;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

/**
 * The three directory lists are filled lazily and kept for the fragment's life, so reopening a
 * panel rebinds cached data without querying media again.
 */
public class PadCollageFragment extends BaseFragment {
	private RecyclerView directoryList;
	private RelativeLayout directoryPanel;
	private GalleryImageFetcher imageFetcher;
	private DirectoryAdapter directoryAdapter;
	/**
	 * The child fragment shown now; showFragment hides it before showing another.
	 */
	private Fragment currentFragment;
	private VideoSelectFragment videoSelectFragment;
	private PhotoSelectFragment photoSelectFragment;
	private VideoPhotoSelectFragment videoPhotoSelectFragment;
	private MaterialLibraryFragment materialLibraryFragment;
	private OnBackListener backListener;
	private int mediaType;
	private UIConfiguration uiConfig;
	private LinearLayout videoTab;
	private LinearLayout photoTab;
	private LinearLayout allTab;
	private TextView videoTabText;
	private TextView photoTabText;
	private TextView allTabText;
	private ImageView allTabIcon;
	private ImageView videoTabIcon;
	private ImageView photoTabIcon;


	/**
	 * Clicking the tab that is already selected opens or closes its directory panel; clicking any
	 * other tab switches to it.
	 */
	private void onVideoTabClick(View v) {
		if (currentType == 0) {
			toggleDirectoryPanel();
		} else {
			switchTab(0);
		}
	}

	private void onPhotoTabClick(View v) {
		if (currentType == 1) {
			toggleDirectoryPanel();
		} else {
			switchTab(1);
		}
	}

	private void onAllTabClick(View v) {
		if (currentType == 3) {
			toggleDirectoryPanel();
		} else {
			switchTab(3);
		}
	}

	private void onCancelClick(View v) {
		onBackPressed();
	}

	public static PadCollageFragment newInstance() {
		return new PadCollageFragment();
	}

	/**
	 * The panel's visibility decides the action: a visible panel animates closed, otherwise
	 * showDirectories opens it for the current type and loads or binds its list.
	 */
	private void toggleDirectoryPanel() {
		if (directoryPanel.getVisibility() == View.VISIBLE) {
			animateDirectoryPanel(false);
		} else {
			showDirectories(currentType);
		}
	}

	/**
	 * Draws the selected tab with the "down" icon while the panel is open; updateTabSelectedUp
	 * draws the "up" icon once it closes. Types other than 0, 1 and 3 leave every tab unselected.
	 */
	private void updateTabSelectedDown(int type) {
		allTabText.setSelected(false);
		videoTabText.setSelected(false);
		photoTabText.setSelected(false);

		allTabIcon.setBackgroundResource(R.drawable.pad_select_up_n);
		videoTabIcon.setBackgroundResource(R.drawable.pad_select_up_n);
		photoTabIcon.setBackgroundResource(R.drawable.pad_select_up_n);

		if (type == 0) {
			videoTabText.setSelected(true);
			videoTabIcon.setBackgroundResource(R.drawable.pad_select_down_p);
		} else if (type == 1) {
			photoTabText.setSelected(true);
			photoTabIcon.setBackgroundResource(R.drawable.pad_select_down_p);
		} else if (type == 3) {
			allTabText.setSelected(true);
			allTabIcon.setBackgroundResource(R.drawable.pad_select_down_p);
		}
	}

	/**
	 * currentType must be set before the panel closes, because the close animation's end callback
	 * redraws the tab icons from currentType.
	 */
	private void switchTab(int type) {
		currentType = type;
		updateTabSelectedUp(type);

		if (directoryPanel.getVisibility() == View.VISIBLE) {
			animateDirectoryPanel(false);
		}

		switch (type) {
		case 0: // 视频标签
			if (videoSelectFragment != null) {
				videoSelectFragment.refreshAdapter();
			}
			showFragment(videoSelectFragment);
			break;
		case 1: // 照片标签
			if (photoSelectFragment != null) {
				photoSelectFragment.refreshAdapter();
			}
			showFragment(photoSelectFragment);
			break;
		case 2: // 素材库标签
			showMaterialLibrary();
			break;
		case 3: // 全部标签
			if (allDirectories != null) {
				videoPhotoSelectFragment.refreshAdapter();
			}
			showFragment(videoPhotoSelectFragment);
			break;
		}
	}

	/**
	 * Called when the panel closes and on every tab switch; tabs not matching the type are reset
	 * to unselected.
	 */
	private void updateTabSelectedUp(int type) {
		allTabText.setSelected(false);
		videoTabText.setSelected(false);
		photoTabText.setSelected(false);

		allTabIcon.setBackgroundResource(R.drawable.pad_select_up_n);
		videoTabIcon.setBackgroundResource(R.drawable.pad_select_up_n);
		photoTabIcon.setBackgroundResource(R.drawable.pad_select_up_n);

		if (type == 0) {
			videoTabText.setSelected(true);
			videoTabIcon.setBackgroundResource(R.drawable.pad_select_up_p);
		} else if (type == 1) {
			photoTabText.setSelected(true);
			photoTabIcon.setBackgroundResource(R.drawable.pad_select_up_p);
		} else if (type == 3) {
			allTabText.setSelected(true);
			allTabIcon.setBackgroundResource(R.drawable.pad_select_up_p);
		}
	}

	/**
	 * Returns early when there is no handler, because binding depends on it.
	 */
	private void showDirectories(int type) {
		if (null == handler) {
			return;
		}
		animateDirectoryPanel(true);
		// Drops any pending bind so the list is rebound only after this call. An empty list starts
		// an async load that sends 89 when it finishes; a cached list is bound at once.
		handler.removeMessages(89);
		currentType = type;

		// 根据类型和数据可用性决定是否需要加载数据
		if (type == 0 && videoDirectories.size() <= 0) {
			loadDirectoriesAsync(type);
		} else if (type == 1 && photoDirectories.size() <= 0) {
			loadDirectoriesAsync(type);
		} else if (type == 3 && allDirectories.size() <= 0) {
			loadDirectoriesAsync(type);
		} else {
			handler.sendEmptyMessage(89);
		}
	}

	private void showMaterialLibrary() {
		materialLibraryFragment.setOnMaterialSelectListener(m -> {

		});
		showFragment(materialLibraryFragment);
	}

	/**
	 * A null fragment is ignored and currentFragment is left unchanged.
	 */
	private void showFragment(Fragment fragment) {
		if (null == fragment) {
			return;
		}
		FragmentManager fragmentManager = this.getFragmentManager();

		if (currentFragment != null) {
			// commitAllowingStateLoss lets these transactions commit even after the host has saved
			// its state, at the cost of losing them on restore.
			fragmentManager.beginTransaction().hide(currentFragment).commitAllowingStateLoss();
		}

		// A fragment that is not added is removed, then added into the fragment_materials
		// container and shown, each in its own transaction.
		if (!fragment.isAdded()) {
			fragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss();
			// 添加并显示Fragment
			fragmentManager.beginTransaction().add(R.id.fragment_materials, fragment).show(fragment)
					.commitAllowingStateLoss();
		} else {
			fragmentManager.beginTransaction().show(fragment).commitAllowingStateLoss();
		}
		currentFragment = fragment;
	}

	/**
	 * Must run after initDirectoryList, because switchTab reads directoryPanel's visibility.
	 */
	private void initView() {
		uiConfig = SdkEntry.getSdkService().getUIConfig();

		videoTab = $(R.id.rb_video);
		photoTab = $(R.id.rb_photo);
		allTab = $(R.id.rb_all);

		videoTabText = $(R.id.tv_video);
		photoTabText = $(R.id.tv_photo);
		allTabText = $(R.id.tv_all);

		allTabIcon = $(R.id.iv_all);
		videoTabIcon = $(R.id.iv_video);
		photoTabIcon = $(R.id.iv_photo);

		// Each child fragment is created once and starts its full load at creation, so every tab
		// already has content before it is first shown.
		if (videoPhotoSelectFragment == null) {
			videoPhotoSelectFragment = new VideoPhotoSelectFragment();
			videoPhotoSelectFragment.loadAllMedia();
		}
		if (videoSelectFragment == null) {
			videoSelectFragment = new VideoSelectFragment();
			videoSelectFragment.loadAllVideos();
		}
		if (photoSelectFragment == null) {
			photoSelectFragment = new PhotoSelectFragment();
			photoSelectFragment.loadAllPhotos();
		}
		if (materialLibraryFragment == null) {
			materialLibraryFragment = MaterialLibraryFragment.newInstance(
					uiConfig.getEffectUrl(),
					uiConfig.mResTypeUrl);
		}

		// The screen opens on the "all" tab. Click listeners are attached only after this first
		// switch.
		switchTab(3);

		videoTab.setOnClickListener(this::onVideoTabClick);
		photoTab.setOnClickListener(this::onPhotoTabClick);
		allTab.setOnClickListener(this::onAllTabClick);
		$(R.id.cancel).setOnClickListener(this::onCancelClick);


	}

	/**
	 * Opening shows the panel straight away and slides the list in. Closing hides the panel and
	 * redraws the tab only when the slide-out animation ends, so the list stays visible while it
	 * animates.
	 */
	private void animateDirectoryPanel(final boolean show) {
		if (show) {
			updateTabSelectedDown(currentType);
			directoryPanel.setVisibility(View.VISIBLE);
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_in);
			directoryList.startAnimation(animation);
		} else {
			Animation animation = AnimationUtils.loadAnimation(context, R.anim.top_out);
			animation.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					directoryPanel.setVisibility(View.GONE);
					updateTabSelectedUp(currentType);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			directoryList.startAnimation(animation);
		}
	}

	/**
	 * Runs on a worker thread. It builds one DirectoryInfo per bucket that has valid items, plus
	 * an aggregate entry at index 0. Only publishDirectories touches the shared list.
	 */
	private void loadAllDirectories() {
		if (allDirectories == null) {
			return;
		}
		final ArrayList<DirectoryInfo> dirs = new ArrayList<>();

		// The same param object is reused for every bucket query below, with only mBucketId
		// reassigned on each pass.
		final ImageManager.ImageListParam param = ImageManager.allMedia(true, true);
		IImageList bucketIds = ImageManager.makeImageList(this.context.getContentResolver(), param);
		IImage imageAt, lastImage = null;

		IImageList imageList;
		int totalCount = 0;

		// Each bucket entry maps a bucket id to its display name; entries with a null id are
		// skipped.
		for (Map.Entry<String, String> bucket : bucketIds.getBucketIds().entrySet()) {
			String thisId = bucket.getKey();
			if (null == thisId) {
				continue;
			}
			param.mBucketId = thisId;
			imageList = ImageManager.makeImageList(this.context.getContentResolver(), param);
			if (null == imageList) {
				continue;
			}
			int count = imageList.getCount();
			int num = 0;
			IImage cover = null;

			// Invalid items and videos whose duration is below 1500 are not counted and cannot
			// become a cover.
			for (int i = 0; i < count; i++) {
				imageAt = imageList.getImageAt(i);
				if (!imageAt.isValid()) {
					continue;
				}
				if (imageAt instanceof IVideo) {
					IVideo video = (IVideo) imageAt;
					if (video.getDuration() < 1500) { // Invalid video
						continue;
					}
				}
				totalCount++;
				num++;
				// lastImage keeps the first valid item over all buckets and covers the index-0
				// entry, while cover ends up as the last valid item of this bucket.
				if (lastImage == null) {
					lastImage = imageAt; // 封面图
				}
				cover = imageAt;
			}
			if (num > 0) {
				dirs.add(new DirectoryInfo(thisId, bucket.getValue(), String.valueOf(num), cover));
			}
			imageList.close();
		}
		// The aggregate entry has id "0" and a count that sums every bucket. Example: buckets of 7
		// and 3 give an entry of 10. Since the sort is stable and descending, this entry stays
		// first, and onDirectorySelected treats position 0 as load-all.
		dirs.add(0, new DirectoryInfo("0", this.context.getString(R.string.camera_roll), String.valueOf(totalCount),
				lastImage));

		bucketIds.close();
		publishDirectories(allDirectories, dirs);
	}

	/**
	 * ThreadPoolUtils runs the loader off the main thread; loadDirectories sends the bind message
	 * once the loader returns.
	 */
	private void loadDirectoriesAsync(final int type) {
		ThreadPoolUtils.executeEx(new Runnable() {
			@Override
			public void run() {
				loadDirectories(type);
			}
		});
	}

	/**
	 * Follows the same steps as loadAllDirectories, but each bucket is queried with a fresh
	 * allPhotos(true) param and no duration filter.
	 */
	private void loadPhotoDirectories() {
		if (photoDirectories == null) {
			return;
		}
		final ArrayList<DirectoryInfo> dirs = new ArrayList<>();

		final ImageManager.ImageListParam param = ImageManager.allPhotos(true, true);
		IImageList bucketIds = ImageManager.makeImageList(this.context.getContentResolver(), param);
		IImage imageAt, lastImage = null;

		IImageList imageList;
		int totalCount = 0;

		for (Map.Entry<String, String> bucket : bucketIds.getBucketIds().entrySet()) {
			String thisId = bucket.getKey();
			if (null == thisId) {
				continue;
			}
			// The per-bucket query uses the one-argument allPhotos, not the two-argument form used
			// to list bucket ids.
			ImageManager.ImageListParam p = ImageManager.allPhotos(true);
			p.mBucketId = thisId;
			imageList = ImageManager.makeImageList(this.context.getContentResolver(), p);
			if (null == imageList) {
				continue;
			}
			int count = imageList.getCount();
			int num = 0;
			IImage cover = null;

			for (int i = 0; i < count; i++) {
				imageAt = imageList.getImageAt(i);
				if (!imageAt.isValid()) {
					continue;
				}
				totalCount++;
				num++;
				if (lastImage == null) {
					lastImage = imageAt; // 封面图
				}
				cover = imageAt;
			}
			if (num > 0) {
				dirs.add(new DirectoryInfo(thisId, bucket.getValue(), String.valueOf(num), cover));
			}
			imageList.close();
		}
		dirs.add(0, new DirectoryInfo("0", this.context.getString(R.string.allphoto), String.valueOf(totalCount),
				lastImage));

		bucketIds.close();
		publishDirectories(photoDirectories, dirs);
	}

	/**
	 * Builds the video directory list; the casts below assume every item from allVideos is an
	 * IVideo.
	 */
	private void loadVideoDirectories() {
		if (videoDirectories == null) {
			return;
		}
		final ArrayList<DirectoryInfo> dirs = new ArrayList<>();

		final ImageManager.ImageListParam param = ImageManager.allVideos(true, true);
		IImageList bucketIds = ImageManager.makeImageList(this.context.getContentResolver(), param);
		IVideo imageAt, lastImage = null;

		IImageList imageList;
		int totalCount = 0;

		for (Map.Entry<String, String> bucket : bucketIds.getBucketIds().entrySet()) {
			String thisId = bucket.getKey();
			if (null == thisId) {
				continue;
			}
			param.mBucketId = thisId;
			imageList = ImageManager.makeImageList(this.context.getContentResolver(), param);
			if (null == imageList) {
				continue;
			}
			int count = imageList.getCount();
			int num = 0;
			IVideo cover = null;

			for (int i = 0; i < count; i++) {
				// A null item is skipped here as well as an invalid one, so the counters never see
				// it.
				imageAt = (IVideo) imageList.getImageAt(i);

				if (imageAt == null || !imageAt.isValid()) { // The video is corrupted.
					continue;
				}
				// Besides duration, an item needs a positive id and a data path that FileUtils
				// reports as existing to be counted.
				if (imageAt.getId() <= 0 || imageAt.getDuration() < 1500
						|| !FileUtils.isExist(imageAt.getDataPath())) { // Invalid video file
					continue;
				}
				totalCount++;
				num++;
				if (lastImage == null) {
					lastImage = imageAt; // 封面图
				}
				cover = imageAt;
			}
			if (num > 0) {
				dirs.add(new DirectoryInfo(thisId, bucket.getValue(), String.valueOf(num), cover));
			}
			imageList.close();
		}
		// Aggregate video entry with id "0", at the same position-0 rule as the other loaders.
		dirs.add(0, new DirectoryInfo("0", this.context.getString(R.string.allvideo), String.valueOf(totalCount),
				lastImage));

		bucketIds.close();
		publishDirectories(videoDirectories, dirs);
	}

	// The lists are bound on the main thread, so a loader's result replaces them there.
	private void publishDirectories(final ArrayList<DirectoryInfo> target, final ArrayList<DirectoryInfo> dirs) {
		// Because the post is queued before loadDirectories sends message 89 to the same main
		// looper, the list is replaced before the handler sorts and binds it.
		handler.post(() -> {
			target.clear();
			target.addAll(dirs);
		});
	}

	/**
	 * imageFetcher must already exist, because the adapter receives it here. The panel starts
	 * hidden, and tapping its background closes it.
	 */
	private void initDirectoryList() {
		directoryList = $(R.id.rv_directory);
		directoryPanel = $(R.id.rl_directory);
		directoryPanel.setVisibility(View.GONE);
		directoryPanel.setOnClickListener(this::onDirectoryPanelClick);

		directoryList.setLayoutManager(new WrapContentLinearLayoutManager(context, RecyclerView.VERTICAL, false));
		directoryAdapter = new DirectoryAdapter(imageFetcher);
		directoryList.setAdapter(directoryAdapter);
		// The cast picks the GenericCallback overload for the method reference;
		// onDirectorySelected gets the clicked position and entry.
		directoryAdapter.setOnItemClickListener((GenericCallback<DirectoryInfo>) this::onDirectorySelected);
	}

	/**
	 * Thumbnails go through a cache named "video_thumbnails", and requests are sized to the grid
	 * item dimensions.
	 */
	private void initImageFetcher() {
		ImageCache.ImageCacheParams cacheParams = new ImageCache.ImageCacheParams(context, "video_thumbnails");
		cacheParams.setMemCacheSizePercent(0.1f); // Set memory cache to 10% of application memory

		// Each bitmap is decoded at the grid cell size, and ve_default shows while it loads.
		imageFetcher = new GalleryImageFetcher(context,
				getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_width),
				getResources().getDimensionPixelSize(R.dimen.video_list_grid_item_height));
		imageFetcher.setLoadingImage(R.drawable.ve_default);
		imageFetcher.addImageCache(context, cacheParams);
		
	}

	/**
	 * Types without a loader, such as 2, load nothing but still trigger a bind.
	 */
	private void loadDirectories(int type) {
		if (type == 0) {
			loadVideoDirectories();
		} else if (type == 1) {
			loadPhotoDirectories();
		} else if (type == 3) {
			loadAllDirectories();
		}

		// removeMessages before sending means several loads finishing close together queue at most
		// one pending bind.
		if (handler != null) {
			handler.removeMessages(89);
			handler.sendEmptyMessage(89);
		}
	}

	/**
	 * Defaults to 0, then initView's switchTab(3) sets it; the handler binds the list for whatever
	 * type is current when a message arrives.
	 */
	private int currentType = 0;

	/**
	 * Runs on the main looper, so sorting and adapter updates happen on the UI thread, the same
	 * thread where publishDirectories writes the lists.
	 */
	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 89) {
				if (currentType == 0) { // 视频目录
					// Each bind sorts the cached list in place, descending by item count, before
					// handing it to the adapter with the tab's title.
					Collections.sort(videoDirectories, sizeComparator);
					directoryAdapter.setDirectories(videoDirectories, getString(R.string.select_media_title_video));
				} else if (currentType == 1) { // 照片目录
					Collections.sort(photoDirectories, sizeComparator);
					directoryAdapter.setDirectories(photoDirectories, getString(R.string.select_media_title_photo));
				} else if (currentType == 3) { // 全部目录
					Collections.sort(allDirectories, sizeComparator);
					directoryAdapter.setDirectories(allDirectories, getString(R.string.select_media_title_all));
				}
			}
		}
	};

	/**
	 * Sizes are stored as strings and parsed on every compare; a size that is not an integer makes
	 * parseInt throw.
	 */
	private static final Comparator<DirectoryInfo> sizeComparator = new Comparator<DirectoryInfo>() {
		@Override
		public int compare(DirectoryInfo lhs, DirectoryInfo rhs) {
			int leftSize = Integer.parseInt(lhs.getSize());
			int rightSize = Integer.parseInt(rhs.getSize());
			// Larger counts come first: sizes 12 and 5 return -1, so the 12-item directory sorts
			// ahead.
			return leftSize > rightSize ? -1 : leftSize == rightSize ? 0 : 1;
		}
	};

	// 存储各类目录的列表
	private final ArrayList<DirectoryInfo> videoDirectories = new ArrayList<>();
	/**
	 * These lists are final and never null; they start empty, which is what showDirectories checks
	 * to decide on a load.
	 */
	private final ArrayList<DirectoryInfo> photoDirectories = new ArrayList<>();
	private final ArrayList<DirectoryInfo> allDirectories = new ArrayList<>();

	// 目录面板点击事件处理：关闭目录面板
	private void onDirectoryPanelClick(View v) {
		animateDirectoryPanel(false);
	}

	// 目录选择事件处理：更新UI并加载对应媒体
	private void onDirectorySelected(int position, DirectoryInfo directory) {
		// The panel closes even when position is -1, and then nothing else changes.
		animateDirectoryPanel(false); // 关闭目录面板

		// 根据类型处理不同的目录选择
		if (position == -1)
			return;

		// Position 0 is the aggregate entry, so it reloads everything. Other positions load by
		// bucket id, and the tab label takes the directory name.
		if (currentType == 0) { // 视频目录
			if (position == 0) {
				videoSelectFragment.loadAllVideos(); // 加载全部视频
			} else {
				videoSelectFragment.loadBucket(directory.getId()); // 加载特定目录视频
			}
			videoTabText.setText(directory.getName());
		} else if (currentType == 1) { // 照片目录
			if (position == 0) {
				photoSelectFragment.loadAllPhotos(); // 加载全部图片
			} else {
				photoSelectFragment.loadBucket(directory.getId()); // 加载特定目录图片
			}
			photoTabText.setText(directory.getName());
		} else if (currentType == 3) { // 全部目录
			if (position == 0) {
				videoPhotoSelectFragment.loadAllMedia(); // 加载全部视频和照片
			} else {
				videoPhotoSelectFragment.loadBucket(directory.getId()); // 加载特定目录
			}
			allTabText.setText(directory.getName());
		}
	}

	/**
	 * Requires onViewCreated to have run, because it touches tab views set up in initView.
	 */
	public void showAllTabs() {
		switchTab(3); // 'All'标签
		videoTab.setVisibility(View.VISIBLE);
		photoTab.setVisibility(View.VISIBLE);
		allTab.setVisibility(View.VISIBLE);
	}

	public void setBackListener(OnBackListener backListener) {
		this.backListener = backListener;
	}

	public void setMediaType(int type) {
		this.mediaType = type;
	}

	/**
	 * Requires the view to exist. True keeps only the video tab and false keeps only the photo
	 * tab, each selected through switchTab.
	 */
	public void setVideoOnly(boolean isVideoOnly) {
		if (isVideoOnly) {
			switchTab(0); // 'Video'标签
			photoTab.setVisibility(View.GONE);
			allTab.setVisibility(View.GONE);
		} else {
			switchTab(1); // 'Photo'标签
			allTab.setVisibility(View.GONE);
			videoTab.setVisibility(View.GONE);
		}
	}

	/**
	 * Back handling is delegated to the listener, if one is set, and this always returns -1.
	 */
	@Override
	public int onBackPressed() {
		if (backListener != null) {
			backListener.onBack();
		}
		return -1;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// rootView is kept so the $ lookups in the init methods can find child views.
		rootView = inflater.inflate(R.layout.fragment_pad_collage, container, false);
		return rootView;
	}

	public interface OnBackListener {
		void onBack();
	}

	@Override
	public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The order matters: the image fetcher feeds the directory adapter, and the directory
		// panel must exist before initView switches tabs.
		initImageFetcher();
		initDirectoryList();
		initView();

	}
}
