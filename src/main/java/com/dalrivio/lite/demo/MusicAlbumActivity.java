/*
 * Builds a music-album video from the media paths passed in the intent and plays it in
 * previewView. Each path becomes a one-media Scene. The flattened media fill the edit layers of a
 * template's AE fragment, which is copied as often as needed, and the result is built into
 * editorVideo. A rebuild runs syncSceneMedia and then reload(false), which goes through
 * setupVideoContent, applyAeFragmentInfo, bindLayerMedia, addContentToVideo and adjustPreviewSize
 * before build; the player callbacks then report prepare, progress and completion. The scenes and
 * timeRanges lists share indexes, which the media list's positions use. Bottom tabs swap panels
 * for template, subtitles, album, music, filter and volume, and export fills a separate
 * VirtualVideo through the same addContentToVideo.
 */
package com.dalrivio.lite.demo;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.dalrivio.publik.cache.ImageCache2;
import com.tradplus.ads.TtfCache;
import com.tradplus.ads.CloudEffectDao;
import com.tradplus.ads.WordStyleDao;
import com.tradplus.ads.FontDao;
import com.pelvovik.utils.cache.BitmapCache;
import com.alvaza.BaseVirtual;
import com.alvaza.Music;
import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.http.MD5;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.utils.AEFragmentUtils;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.adapter.AESortMediaAdapter;
import com.dalrivio.lite.adapter.MusicAEAdapter;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.ExportDialog;
import com.dalrivio.lite.EditorHost;
import com.dalrivio.lite.demo.fragment.MusicAEFragment;
import com.dalrivio.lite.demo.fragment.MusicFactorFragment;
import com.dalrivio.lite.fragment.MusicFragment;
import com.dalrivio.lite.model.LineAEFragmentInfo;
import com.dalrivio.lite.model.LayerInfo;
import com.dalrivio.publik.MoreMusicActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.TimelineStore;
import com.dalrivio.publik.fragment.FilterFragmentLookup;
import com.dalrivio.publik.fragment.FilterFragmentLookupBase;
import com.dalrivio.publik.fragment.SubtitleFragment;
import com.pelvovik.manager.layoutmanager.WrapContentLinearLayoutManager;
import com.dalrivio.publik.listener.RecycItemTouchHelperCallback;
import com.dalrivio.publik.listener.IndexProvider;
import com.dalrivio.publik.listener.SceneProvider;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.dalrivio.camera.model.AETemplateInfo;
import com.dalrivio.publik.model.particle.BackgroundMedia;
import com.pelvovik.demo.text.widget.VoisePlayingIcon;
import com.dalrivio.publik.utils.AETemplateUtils;
import com.pelvovik.utils.CommonStyleUtils;
import com.dalrivio.publik.utils.RecyclerUtil;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.OverlayOrderHelper;
import com.dalrivio.publik.utils.VideoConfigurer;
import com.dalrivio.publik.utils.SnapshotCapture;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * @Description: 音乐相册
 */
public class MusicAlbumActivity extends LiteBaseActivity implements EditorHost, SceneProvider, IndexProvider {
	/**
	 * Holds at most 100 waiting background jobs for the executor below.
	 */
	private static final BlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<Runnable>(100);
	/**
	 * One worker thread, so add and replace jobs from onActivityResult run one at a time in the
	 * order they were submitted.
	 */
	private static ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 2, TimeUnit.SECONDS, taskQueue, new RejectedExecutionHandler() {
		@Override
		public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
			// tasks beyond the queue capacity are dropped
		}
	});
	/**请求添加视频**/
	private final int requestAddMedia = 20;
	/**请求替换视频**/
	private final int requestReplaceMedia = 30;

	/**
	 * The preview player. It is created from the layout in initView and set to null in onDestroy,
	 * which is why getDuration and getCurrentPosition check it.
	 */
	private VirtualVideoView previewView;
	private VirtualVideo editorVideo, exportVideo;
	/**
	 * Preview length in milliseconds, set in onPlayerPrepared. It stays 0 until then, so seekTo
	 * clamps every position to 0 before the first prepare.
	 */
	private int duration = 0;
	/**
	 * Panels that follow the player, keyed by each listener's hash code, so adding a listener
	 * whose hash matches one already present replaces it.
	 */
	private SparseArray<EditorHost.EditorListener> playerListeners = new SparseArray<>();
	private SeekBar seekBar;
	private TextView playTimeView, totalTimeView;
	private ImageView playButton;

	/** 编辑组件 **/
	private TextView defaultTab, networkTab, localTab, videoTab;
	private ImageView addButton;

	/** 选择中的位置 **/
	private int selectedSceneIndex = -1;
	private RelativeLayout editorMenuLayout;
	private TextView musicNameView, musicTypeView;

	/**
	 * One Scene per media item. Its order is the order the media go into the template's edit
	 * layers.
	 */
	private List<Scene> scenes = new ArrayList<>();
	private LinearLayoutManager layoutManager;
	ExportConfiguration exportConfig = null;
	UIConfiguration uiConfig = null;
	private AETemplateInfo defaultTemplate = null;
	private AETemplateInfo templateInfo;

	private boolean hasPreviewSize = false;
	/**
	 * The current fragment's size, copied from currentAeInfo when an item is highlighted or opened
	 * for editing; both must be positive for the item to count as editable.
	 */
	private int videoWidth = 1, videoHeight = 1;
	TextView albumLabel, lottieLabel, wordLabel, musicLabel, filterLabel, soundLabel;
	ImageView musicIcon, albumIcon, wordIcon, lottieIcon, filterIcon, soundIcon;

	private int selectedTabId;
	private VoisePlayingIcon playingIcon;
	private RecyclerView mediaRecycler;
	private AESortMediaAdapter mediaAdapter;
	/**
	 * musicMixFactor follows the volume slider live. mixFactor is the committed value that
	 * addContentToVideo puts on the music copy it adds.
	 */
	private int musicMixFactor = 100, mixFactor = 100;
	private MusicFactorFragment volumeFragment;
	private TextView[] tabViews;

	private FrameLayout wordsContainer;
	private MusicFragment musicFragment;
	private PreviewFrameLayout previewFrame;
	private MusicAEFragment aeFragment;
	/**
	 * Set just before a music picker is launched, and read when its result is applied to mark the
	 * source tab and label.
	 */
	private TextView pendingTab;
	private String musicSourceLabel;

	private View timeLayout;
	/**
	 * Taps on the preview toggle playback. They are ignored while playIconEnabled is false, as it
	 * is while the subtitle panel is open.
	 */
	private View.OnClickListener playToggleListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (playIconEnabled) {
				if (isPlaying()) {
					pause();
				} else {
					start();
				}
			}
		}
	};

	private RelativeLayout previewLayout;
	private View.OnClickListener playButtonListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (playIconEnabled) {
				if (isPlaying()) {
					pause();
				} else {
					start();
				}
			}
		}
	};
	private View.OnClickListener addMediaListener = view -> onAddMediaClick(view);
	/**
	 * Hides the panel of the tab being left, then shows the panel of the clicked tab and marks its
	 * icon and label. A click on the tab that is already selected does nothing.
	 */
	private View.OnClickListener tabSwitchListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			int id = view.getId();
			if (selectedTabId == id) {
				return;
			}
			long newtime = System.currentTimeMillis();
			if (selectedTabId == R.id.rb_album) {
				setViewVisibility(R.id.ll_album, false);
			} else if (selectedTabId == R.id.rb_word) {
				// Leaving the subtitle tab brings back the title bar, player row, time row and tab
				// bar that showSubtitlePanel hid, and drops that fragment.
				setViewVisibility(R.id.titlebar_layout, true);
				setViewVisibility(R.id.fl_fragment_container, false);
				setViewVisibility(R.id.rlPlayerBottomMenu, true);
				timeLayout.setVisibility(View.VISIBLE);
				setViewVisibility(R.id.llEditorGroups, true);
				removeFragment(subtitleFragment);
			} else if (selectedTabId == R.id.rb_music) {
				setViewVisibility(R.id.ll_music, false);
			} else if (selectedTabId == R.id.rb_lottie) {
				setViewVisibility(R.id.fl_ae, false);
			} else if (selectedTabId == R.id.rb_filter) {
				setViewVisibility(R.id.fllter_fragment_container, false);
			} else if (selectedTabId == R.id.rb_sound) {
				setViewVisibility(R.id.fragmentParent, false);
			}

			// The new id is stored before the show methods run, so anything they call that checks
			// selectedTabId already sees the new tab.
			selectedTabId = id;

			resetTabSelection();
			if (id == R.id.rb_lottie) {
				showLottieFragment();
				lottieIcon.setSelected(true);
				lottieLabel.setSelected(true);
			} else if (id == R.id.rb_word) {
				showSubtitlePanel();
				wordIcon.setSelected(true);
				wordLabel.setSelected(true);
			} else if (id == R.id.rb_album) {
				showAlbumPanel();
				albumIcon.setSelected(true);
				albumLabel.setSelected(true);
			} else if (id == R.id.rb_music) {
				showMusicPanel();
				musicIcon.setSelected(true);
				musicLabel.setSelected(true);
			} else if (id == R.id.rb_filter) {
				showFilterPanel();
				filterIcon.setSelected(true);
				filterLabel.setSelected(true);
			} else if (id == R.id.rb_sound) {
				showMusicVolumePanel();
				soundIcon.setSelected(true);
				soundLabel.setSelected(true);
			} else {
				Log.e(TAG, "onCheckItem: other: " + id);
			}
		}
	};
	/**
	 * Width over height of the last prepared preview. setCurrentTemplate compares against it to
	 * decide whether the preview must be resized.
	 */
	private float aspectRatio = 1;
	/**
	 * Used only to post and cancel hidePreviewRunnable.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			super.handleMessage(message);
			int what = message.what;
		}
	};
	/**
	 * Progress from the player drives the seek bar, the time label, the listening panels and which
	 * media item is highlighted.
	 */
	private PlayerControl.PlayerListener playerListener = new PlayerControl.PlayerListener() {
		@Override
		public void onGetCurrentPosition(final float position) {
			int positionMs = TimeUtils.secondsToMs(position);
			// Range-preview mode from previewRange: once the position reaches stopPosition,
			// playback pauses, and if a jump is pending the player first seeks to seekTarget.
			if (seekPending) {
				if (positionMs >= stopPosition) {
					setSeekPending(false);
					if (jumpPending) {
						seekToPosition(seekTarget);
						jumpPending = false;
					}
					pause();
				}
			}
			updateProgressView(positionMs);
			updatePlayerProgress(positionMs);
			// Within the first 50 ms, as after a rewind or loop, the media list is redrawn.
			if (positionMs < 50) {
				refreshMediaList();
			}

			// Highlights the first item whose range start lies strictly within 15 ms of the
			// position. For a start of 2.0 s (2000 ms), positions 1986 to 2014 ms match.
			for (int i = 0; i < timeRanges.size(); i++) {
				float time = TimeUtils.secondsToMs(timeRanges.get(i).getPreTime());
				if (time < positionMs + 15 && time > positionMs - 15) {
					if (currentAeInfo != null) {
						videoWidth = currentAeInfo.getWidth();
						videoHeight = currentAeInfo.getHeight();
					}
					// The item counts as editable only when both sizes are positive; the adapter
					// gets this together with the highlight.
					if(videoWidth>0&&videoHeight>0) {
						hasPreviewSize = true;
					}else{
						hasPreviewSize=false;
					}
					mediaAdapter.notifyItemSelected(i,true,hasPreviewSize);
					mediaAdapter.setEditable(hasPreviewSize);
					break;
				}
			}
		}


		@Override
		public void onPlayerCompletion() {
			pause();
			seekTo(0);
			refreshMediaList();
			RecyclerUtil.scrollToPosition(0, layoutManager, MusicAlbumActivity.this);
			for (int i = 0; i < playerListeners.size(); i++) {
				playerListeners.valueAt(i).onEditorReady();
			}
		}

		@Override
		public boolean onPlayerError(int type, int extra) {
			Log.e(TAG, "onPlayerError: " + type + ">" + extra);
			hideLoadingDialog();
			onToast(R.string.veliteuisdk_preview_error);
			// Returns false after hiding the loading dialog and showing the preview error.
			return false;
		}

		private void updateCanvasSize() {
			CommonStyleUtils.setCanvasSize(wordsContainer.getWidth(), wordsContainer.getHeight());
		}

		@Override
		public void onPlayerPrepared() {
			// Takes the aspect ratio from the built video. For a 1080 by 1920 video it is 0.5625,
			// and the preview frame is shaped to it.
			aspectRatio = previewView.getVideoWidth() * 1.0f / previewView.getVideoHeight();
			Log.e(TAG, "onPlayerPrepared: " + aspectRatio + " " + previewView.getVideoWidth() + " " + previewView.getVideoHeight());
			previewFrame.setAspectRatio(aspectRatio);
			// The length in milliseconds is shared with TimelineStore and becomes the seek bar
			// maximum, so seek bar progress is in milliseconds.
			duration = TimeUtils.secondsToMs(previewView.getDuration());

			TimelineStore.getInstance().setCurrentTime(duration);
			totalTimeView.setText(formatTime((duration)));
			seekBar.setMax(duration);
			for (int i = 0, j = playerListeners.size(); i < j; ++i) {
				playerListeners.valueAt(i).onEditorDone();
			}
			fixWatermarkRect(0);

			// The text canvas size is taken from wordsContainer 200 ms later rather than at once.
			previewFrame.postDelayed(() -> updateCanvasSize(), 200);
			updatePlayerProgress(TimeUtils.secondsToMs(previewView.getCurrentPosition()));
			// On the template and filter tabs, a fresh build starts from the beginning.
			if (selectedTabId == R.id.rb_lottie) {
				seekTo(0);
			} else if (selectedTabId == R.id.rb_filter) {
				seekTo(0);

			}
			hideLoadingDialog();
			// Each prepare ends with the loading dialog hidden and playback started.
			start();

		}

	};

	/**
	 * seekPending marks an active range preview, ended in onGetCurrentPosition once stopPosition
	 * is reached.
	 */
	private boolean playIconEnabled = true, seekPending = false;
	private int seekTarget, stopPosition = 0;

	List<AEFragmentInfo> aeFragmentInfos = new ArrayList<>();
	private List<String> mediaPaths;
	private int editLayerCount;
	private List<MediaObject> aeMediaObjects;
	private AEFragmentInfo currentAeInfo;
	/**
	 * In seconds. It is subtracted from an empty edit layer's start, so the trimmed fragment ends
	 * just before that layer. A layer at 4.0 s gives a trim end of 3.998 s.
	 */
	private final float trimEpsilon = 0.002f;
	/**
	 * One entry per placed media item, in scene order. onItemSelected and loadAeFragment read it
	 * by scene index.
	 */
	List<LayerInfo> timeRanges = new ArrayList<>();
	boolean seekAfterLoad;
	private boolean jumpPending = false;
	private Music bgMusic;
	private Music activeMusic = null;
	private View previewParentLayout;
	/**
	 * For each fragment placed in the preview video: its timeline start, timeline end and the
	 * fragment. Filled by addAeFragmentsToVideo and read by buildLayerRanges.
	 */
	private List<LineAEFragmentInfo> layerRanges = new ArrayList<>();
	private SubtitleFragment subtitleFragment;
	/**
	 * Runs releaseExportVideo after the delay set in scheduleHidePreview.
	 */
	private Runnable hidePreviewRunnable = () -> releaseExportOnTimeout();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = MusicAlbumActivity.class.getSimpleName();
		if (!AlvaZa.isInitialized()) {
			Log.e(TAG, "onCreate: AlvaZa not initialized!");
			finish();
			return;
		}
		setContentView(R.layout.veliteuisdk_activity_music_album);
		// The bundled template zip is copied into the temp directory under a name made from the
		// MD5 of its asset path, so later launches reuse the copy.
		String path = new File(PathManager.getTempDir(), MD5.getMD5("music_ae/file.zip") + ".zip").getAbsolutePath();
		if (!FileUtils.isExist(path)) {
			CoreUtils.assetRes2File(getAssets(), "music_ae/file.zip", path);
		}
		// If the copy is missing or parsing throws, defaultTemplate stays null, and init then
		// builds plain scenes without a template.
		if (FileUtils.isExist(path)) {

			try {
				defaultTemplate = AETemplateUtils.parseAE(path);
				defaultTemplate.setUrl("");
				defaultTemplate.setIconPath("file:///android_asset/music_ae/icon.png");
				defaultTemplate.setName(getString(R.string.veliteuisdk_default_music_ae));
				defaultTemplate.setGroupId("");
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		mediaPaths = getIntent().getStringArrayListExtra("extra_media_list");
		if (mediaPaths == null || mediaPaths.size() <= 0) {
			finish();
			return;
		}
		// timeLayout, initView and init must run in this order. init needs the recycler and
		// previewView that initView finds, and tab switching uses timeLayout.
		timeLayout = $(R.id.rlTime);
		initView();
		init();
		previewLayout = findViewById(R.id.rlPreview);
		showWatermark(previewLayout);
		BitmapCache.getInstance().init(PathManager.getTempDir());
		// A reselect in the template list only restarts playback.
		MusicAEAdapter.setReselectListener(() -> startPlayback());

	}


	/**
	 * Finds the views, wires the tab, music source and player controls, and creates the preview
	 * VirtualVideo that every later reload resets and refills.
	 */
	private void initView() {
		editorMenuLayout = ((RelativeLayout) $(R.id.rlEditorMenuAndSubLayout));
		defaultTab = $(R.id.tv_default);
		networkTab = $(R.id.tv_network);
		localTab = $(R.id.tv_local);
		videoTab = $(R.id.tv_video);
		addButton = $(R.id.btn_add);
		tabViews = new TextView[]{defaultTab, networkTab, localTab, videoTab};
		playingIcon = findViewById(R.id.voise_playint_icon);
		previewParentLayout = $(R.id.rlPreviewParentLayout);
		previewFrame = $(R.id.rlPreviewLayout);
		((TextView) $(R.id.tvTitle)).setText(R.string.veliteuisdk_music_album);
		bindTabViews();
		// The template tab starts selected, matching selectedTabId set in init.
		lottieIcon.setSelected(true);
		lottieLabel.setSelected(true);

		$(R.id.rb_word).setOnClickListener(tabSwitchListener);
		$(R.id.rb_music).setOnClickListener(tabSwitchListener);
		$(R.id.rb_album).setOnClickListener(tabSwitchListener);
		$(R.id.rb_lottie).setOnClickListener(tabSwitchListener);
		$(R.id.rb_filter).setOnClickListener(tabSwitchListener);
		$(R.id.rb_sound).setOnClickListener(tabSwitchListener);
		$(R.id.rb_word).measure(0, 0);

		setupTitleBar(R.string.veliteuisdk_music_album);

		playTimeView = $(R.id.tvPlayTime);
		totalTimeView = $(R.id.tvTotalTime);

		// The play time label is widened to the measured width of the total time label plus 5 dp.
		totalTimeView.measure(0, 0);
		int len = totalTimeView.getMeasuredWidth();
		playTimeView.setWidth(len + CoreUtils.dpToPixel(5));

		wordsContainer = $(R.id.linear_words);
		playButton = $(R.id.btnPlay);
		playButton.setOnClickListener(playButtonListener);
		seekBar = $(R.id.seekBarTime);

		addButton.setOnClickListener(addMediaListener);
		seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			// Whether the player was running when the drag began, so it can resume when the drag
			// stops.
			private boolean isPlaying;

			@Override
			public void onProgressChanged(SeekBar seekBar, int value, boolean fromUser) {
				// User drags seek and push the new position through playerListener, so the time
				// label, the listeners and the highlight follow even while paused.
				if (fromUser) {
					seekTo(value);
					float currentPosition = TimeUtils.msToSeconds(getCurrentPosition());
					playerListener.onGetCurrentPosition(currentPosition);

				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				isPlaying = isPlaying();
				pause();
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				seekTo(seekBar.getProgress());
				float currentPosition = TimeUtils.msToSeconds(getCurrentPosition());
				playerListener.onGetCurrentPosition(currentPosition);
				if (isPlaying) {
					start();
				}
			}
		});

		editorVideo = new VirtualVideo();
		previewView = $(R.id.epvPreview);
		previewView.setOnPlaybackListener(playerListener);
		previewView.setOnClickListener(playToggleListener);
		mediaRecycler = $(R.id.rv_album);
		$(R.id.music_default).setOnClickListener(view -> resetMusicToDefault(view));
		$(R.id.music_network).setOnClickListener(view -> onNetworkMusicClick(view));
		$(R.id.music_local).setOnClickListener(view -> onLocalMusicClick(view));
		$(R.id.music_video).setOnClickListener(view -> onVideoMusicClick(view));

		musicNameView = $(R.id.tv_music_name);
		musicTypeView = $(R.id.music_type);
	}

	/**
	 * Launches the cloud music picker with addresses from the UI configuration, and remembers the
	 * label and tab to mark once music comes back.
	 */
	private void onNetworkMusicClick(View view) {
		UIConfiguration configuration = BaseSdkEntry.getSdkService().getUIConfig();

		MoreMusicActivity.startCloudMusic(MusicAlbumActivity.this, true, configuration.newCloudMusicTypeUrl, configuration.newCloudMusicUrl, configuration.mCloudAuthorizationInfo);
		musicSourceLabel = getString(R.string.veliteuisdk_add_network_music);
		pendingTab = networkTab;
	}

	private void onLocalMusicClick(View view) {
		// Sets the picker's static source type before launching with request code 1000; the result
		// is handled in onActivityResult.
		MoreMusicActivity.musicSourceType = 0;
		MoreMusicActivity.startLocalMusic(MusicAlbumActivity.this, true, 1000);
		musicSourceLabel = getString(R.string.veliteuisdk_local_music);
		pendingTab = localTab;
	}

	private void onVideoMusicClick(View view) {
		MoreMusicActivity.musicSourceType = 1;
		MoreMusicActivity.startLocalMusic(MusicAlbumActivity.this, true, 1000);
		musicSourceLabel = getString(R.string.veliteuisdk_local_video_music);
		pendingTab = videoTab;
	}

	private void releaseExportOnTimeout() {
		releaseExportVideo();
	}

	private void onAddMediaClick(View view) {
		// The selection returns under requestAddMedia and is appended as new scenes in
		// onActivityResult.
		SelectMediaActivity.startForAdd(MusicAlbumActivity.this, true, false, 2, 0, requestAddMedia);
	}

	private void startPlayback() {
		start();
	}

	/**
	 * Used after a template change: the template's media list is refreshed, the preview is rebuilt
	 * and playback starts.
	 */
	private void startPlaybackSetup() {
		syncSceneMedia();
		reload(false);
		start();
	}

	/**
	 * Builds one scene per path; a path that throws InvalidArgumentException is logged and left
	 * out. Then it sets up the draggable list and makes the first build.
	 */
	private void init() {
		exportConfig = BaseSdkEntry.getSdkService().getExportConfig();
		uiConfig = BaseSdkEntry.getSdkService().getUIConfig();
		WordStyleDao.getInstance().init(this);
		FontDao.getInstance().init(this);
		scenes.clear();
		for (String path : mediaPaths) {
			try {
				Scene scene = VirtualVideo.createScene();
				MediaObject ob = new MediaObject(path);
				scene.addMedia(ob);
				scenes.add(scene);
			} catch (InvalidArgumentException e) {
				e.printStackTrace();
			}
		}
		// The adapter list gets a trailing null after the real scenes, so its size is
		// scenes.size() + 1.
		ArrayList list = new ArrayList();
		for (int i = 0; i < scenes.size(); i++) {
			list.add(scenes.get(i));
		}
		list.add(null);
		mediaAdapter = new AESortMediaAdapter(Glide.with(this));
		layoutManager = new WrapContentLinearLayoutManager(MusicAlbumActivity.this, LinearLayoutManager.HORIZONTAL, false);
		mediaRecycler.setLayoutManager(layoutManager);
		mediaAdapter.setScenes(list);
		mediaAdapter.setDragEnabled(true);
		mediaAdapter.setListener(new AESortMediaAdapter.OnItemActionListener() {
			@Override
			public void onDelete(int position) {
				// Deletion is refused when only one scene remains or the position is out of range.
				// The trailing slot at position scenes.size() is redrawn without the refusal
				// dialog.
				if (scenes.size() <= 1 || position < 0 || position >= scenes.size()) {
					if (position != scenes.size()) {
						showDeleteRefusedDialog();
					}
					mediaAdapter.notifyDataSetChanged();
					return;
				}
				pause();
				confirmDeleteScene(position);
			}

			@Override
			public void onEdit(int index) {

			}


			@Override
			public void onMove() {
				// After a drag, the adapter's new order is copied back into scenes and the
				// trailing null is dropped. The preview is then rebuilt and sought to 1 ms.
				pause();
				scenes.clear();
				scenes.addAll(mediaAdapter.getScenes());
				scenes.remove(scenes.size() - 1);
				syncSceneMedia();
				reload(false);
				refreshMediaList();
				seekTo(1);
			}

			@Override
			public void onSwapFinished() {
				pause();
			}

			@Override
			public void onItemSelected(int index, boolean isClick, boolean editable) {
				// A non-click pick seeks to that item's range. Picking the same item a second time
				// opens the clip editor (request 713) when it is editable, or the replace picker
				// otherwise. A different item just becomes the selection.
				if (index < 0 || index >= scenes.size()) {
					return;
				}
				Scene scene = scenes.get(index);
				if (!isClick) {
					seekTo(TimeUtils.secondsToMs(timeRanges.get(index).getSeekTo()));
				}

				if (selectedSceneIndex == index && !isClick) {
					if (editable) {
						MediaObject object = scene.getAllMedia().get(0);
						if (currentAeInfo != null) {
							videoWidth = currentAeInfo.getWidth();
							videoHeight = currentAeInfo.getHeight();
						}
						ClipVideoImgActivity.startWithMusic(MusicAlbumActivity.this, 713, scene, true);
					} else {
						SelectMediaActivity.startForReplace(MusicAlbumActivity.this, false, 2, 1, requestReplaceMedia);
					}
				} else {
					selectedSceneIndex = index;
				}
			}
		});
		mediaRecycler.setAdapter(mediaAdapter);
		// Lets the list items be dragged to reorder the scenes; onMove then applies the new order.
		RecycItemTouchHelperCallback callback = new RecycItemTouchHelperCallback(mediaAdapter, false, false);
		mediaAdapter.setDragEnabled(true);
		ItemTouchHelper helper = new ItemTouchHelper(callback);
		helper.attachToRecyclerView(mediaRecycler);

		// With a default template, setCurrentTemplate drives the first build; otherwise reload
		// builds the plain scenes.
		selectedTabId = R.id.rb_lottie;
		showLottieFragment();
		if (defaultTemplate != null) {
			setCurrentTemplate(defaultTemplate);
		} else {
			reload(false);
		}

		$(R.id.tvDefault).setOnClickListener(view -> resetMusicToDefault(view));
		$(R.id.tv_replace).setOnClickListener(view -> onReplaceMusicClick(view));
	}

	/**
	 * notifyDataSetChanged is posted instead of called while the recycler is computing a layout.
	 */
	private void refreshMediaList() {
		if (mediaRecycler.isComputingLayout()) {
			mediaRecycler.post(() -> notifyMediaChanged());
		} else {
			mediaAdapter.notifyDataSetChanged();
		}
	}

	private void notifyMediaChanged() {
		mediaAdapter.notifyDataSetChanged();
	}

	@Override
	public void setCurrentTemplate(AETemplateInfo info) {
		templateInfo = info;

		// The long side is at least 1080. For ratio 0.5625 the size is 607 by 1080, since 1080 *
		// 0.5625 = 607.5 is truncated; for ratio 1.5 it is 1080 by 720.
		int previewWidth = 1080;
		previewWidth = Math.max(previewView.getPreviewMaxWH(), previewWidth);
		float ratio;
		if (info != null) {
			ratio = info.getAeAsp();
		} else {
			BaseVirtual.Size outSize = new BaseVirtual.Size(0, 0);
			outSize.set(previewWidth, 0);
			ratio = BaseVirtual.getMediaObjectOutSize(scenes, 0, outSize, false, false);
		}
		if (Math.abs(ratio - aspectRatio) > 0.01f) {
			previewView.setPreviewAspectRatio(ratio);
			BaseVirtual.Size size = new BaseVirtual.Size(0, 0);
			if (ratio >= 1) {
				size.width = previewWidth;
				size.height = (int) (previewWidth / ratio);
			} else {
				size.height = previewWidth;
				size.width = (int) (previewWidth * ratio);
			}
			int frameWidth = previewParentLayout.getWidth();
			int frameHeight = previewParentLayout.getHeight();
			// The on-screen rectangle fitting that ratio inside the preview parent's current size.
			Rect rect = MiscUtils.buildSize(ratio, new Rect(0, 0, frameWidth, frameHeight));

			TimeUtils.resizePreview(aspectRatio, size.width, size.height, null, () -> startPreviewAfterResize(), rect.width(), rect.height(), previewView);
		} else {
			startPlaybackSetup();
		}
	}

	private void startPreviewAfterResize() {
		startPlaybackSetup();
	}

	@Override
	public void addEditorListener(EditorHost.EditorListener listener) {
		// Keyed by hash code; see playerListeners.
		playerListeners.append(listener.hashCode(), listener);
	}

	@Override
	public void removeEditorListener(EditorHost.EditorListener listener) {
		playerListeners.remove(listener.hashCode());
	}

	@Override
	public int getDuration() {
		// Returns 1 rather than 0 once the view has been released.
		if (null == previewView) {
			return 1;
		}
		return TimeUtils.secondsToMs(previewView.getDuration());
	}

	@Override
	public int getCurrentPosition() {
		if (previewView != null) {
			return TimeUtils.secondsToMs(previewView.getCurrentPosition());
		}
		return 0;
	}

	@Override
	public void seekTo(int position) {
		// Clamps to between 0 and duration. With duration 8000, seekTo(9000) goes to 8000 and
		// seekTo(-5) goes to 0.
		final int pos = Math.min(duration, Math.max(0, position));
		previewView.seekTo(TimeUtils.msToSeconds(pos));
		updateProgressView(pos);
	}

	private void setSeekPending(boolean seekPending) {
		this.seekPending = seekPending;
	}

	@Override
	public void start() {
		previewView.start();
		if (playIconEnabled) {
			playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_pause);
		}
		playingIcon.startAnimation();
	}

	@Override
	public void pause() {
		previewView.pause();
		if (playIconEnabled) {
			playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
		}
		playingIcon.stopAnimation();
	}

	/**
	 * Unlike pause, this stops the player and always shows the play icon, whatever playIconEnabled
	 * is.
	 */
	public void stopPreview() {
		previewView.stop();
		playButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
		playingIcon.stopAnimation();
	}

	@Override
	public void onBackPressed() {
		if (selectedTabId == R.id.rb_word) {
			subtitleFragment.onBackPressed();
			return;
		}
		if (musicFragment != null && $(R.id.ll_music_fragment).getVisibility() == View.VISIBLE) {
			releaseMusicFragment();
			return;
		}
		applyChanges();
	}

	/**
	 * With audio true, only the music of the current video is updated. With false, both the player
	 * and editorVideo are reset and the whole content is built again.
	 */
	public void reload(boolean audio) {
		Log.e(TAG, "reload: " + audio);
		if (audio) {
			if (previewView.isPlaying()) {
				pause();
			}
			editorVideo.updateMusic(previewView);
		} else {
			if (previewView == null) {
				return;
			}
			previewView.reset();
			editorVideo.reset();
			previewView.setBackgroundColor(getResources().getColor(R.color.vepub_main_bg_color));
			setupVideoContent(editorVideo, false);
		}
	}

	/**
	 * With a template, the build goes through loadAeFragment and may finish asynchronously.
	 * Without one, scenes are added directly and the time ranges become plain back-to-back scene
	 * ranges.
	 */
	private void setupVideoContent(VirtualVideo video, boolean duplicate) {
		if (templateInfo != null) {
			loadAeFragment(templateInfo, video, duplicate);
		} else {
			addContentToVideo(video, duplicate);
			if (!duplicate) {
				adjustPreviewSize();
				resetToDefaultMusic();
			}
		}
	}

	/**
	 * Parses the template's fragment data once and caches it on the template; later reloads use
	 * the cached info. After a replace or edit result, seekAfterLoad moves the preview to the
	 * selected scene's range.
	 */
	private void loadAeFragment(AETemplateInfo info, final VirtualVideo video, final boolean duplicate) {
		final AEFragmentInfo fragmentInfo = info.getAEFragmentInfo();
		if (fragmentInfo == null) {
			try {
				AEFragmentUtils.load(info.getDataPath(), new AEFragmentUtils.AEFragmentListener() {
					@Override
					public void onLoadComplete(AEFragmentInfo aeFragmentInfo) {
						if (aeFragmentInfo != null) {
							templateInfo.setAEFragmentInfo(false, aeFragmentInfo);
						}
						applyAeFragmentInfo(aeFragmentInfo, video, duplicate);
						if (seekAfterLoad) {
							seekTo(TimeUtils.secondsToMs(timeRanges.get(selectedSceneIndex).getSeekTo()));
							seekAfterLoad = false;
						}
					}

					@Override
					public void onLoadFailed(int code, String error) {
						Log.e(TAG, error);
					}
				});
			} catch (InvalidArgumentException e) {
				e.printStackTrace();
			}
		} else {
			applyAeFragmentInfo(info.getAEFragmentInfo(), video, duplicate);
			if (seekAfterLoad) {
				seekTo(TimeUtils.secondsToMs(timeRanges.get(selectedSceneIndex).getSeekTo()));
				seekAfterLoad = false;
			}
		}
	}

	/**
	 * Decides how many copies of the template fragment are needed to hold all media, then binds
	 * the media, builds the video and hands fragments and ranges to the adapter.
	 */
	private void applyAeFragmentInfo(AEFragmentInfo info, VirtualVideo video, boolean duplicate) {
		aeFragmentInfos.clear();
		currentAeInfo = info;
		aeFragmentInfos.add(currentAeInfo);
		aeMediaObjects = collectSceneMedia();
		editLayerCount = countEditLayers(0, currentAeInfo);
		templateInfo.setEditLayerNum(editLayerCount);
		float houseCount = aeMediaObjects.size();
		// One fragment per editLayerCount media, rounded up, minus the original. For 7 media and 3
		// edit layers: ceil(2.33) - 1 = 2 copies, giving 3 fragments with 9 slots.
		int containerCount = (int) Math.ceil(houseCount / (editLayerCount + 0.f)) - 1;
		for (int i = 0; i < containerCount; i++) {
			AEFragmentInfo copy = currentAeInfo.copy();
			countEditLayers((i + 1) * editLayerCount, copy);
			aeFragmentInfos.add(copy);
		}
		buildEditVideo(video, duplicate);
		mediaAdapter.setFragments(aeFragmentInfos);
		mediaAdapter.setMediaInfos(timeRanges);

		refreshSceneAdapter();
		// With nothing selected, the adapter's selection is reset after the new lists arrive.
		if (selectedSceneIndex < 0) {
			mediaAdapter.resetSelection();
		}
	}

	/**
	 * Mirrors the scenes into the adapter with the trailing null slot that onDelete and onMove
	 * expect.
	 */
	private void refreshSceneAdapter() {
		ArrayList list = new ArrayList();
		for (int i = 0; i < scenes.size(); i++) {
			list.add(scenes.get(i));
		}
		list.add(null);
		mediaAdapter.setScenes(list);
	}

	/**
	 * Media must be bound before addContentToVideo adds the fragments. The ranges are built
	 * afterward, because addAeFragmentsToVideo fills layerRanges only for the preview video.
	 */
	private void buildEditVideo(VirtualVideo video, boolean duplicate) {
		bindLayerMedia();

		addContentToVideo(video, duplicate);

		if (!duplicate) {
			adjustPreviewSize();
		}

		if (video == editorVideo) {
			buildLayerRanges();
		}
	}

	/**
	 * Puts the album media into the edit layers of the AE fragments in order;
	 * a fragment without media left is trimmed before its first empty edit layer.
	 */
	private void bindLayerMedia() {
		int fragmentCount = aeFragmentInfos.size();
		final int totalMedia = aeMediaObjects.size();
		int mediaIndex = 0;
		for (int outer = 0; outer < fragmentCount; outer++) {
			AEFragmentInfo fragmentInfo = aeFragmentInfos.get(outer);
			List<AEFragmentInfo.LayerInfo> layers = fragmentInfo.getLayers();
			int layerCount = layers.size();
			for (int inner = 0; inner < layerCount; inner++) {
				AEFragmentInfo.LayerInfo layer = layers.get(inner);
				if (layer.getLayerType() == AEFragmentInfo.LayerType.EDIT) {
					// By the fragment count chosen in applyAeFragmentInfo, only the last fragment
					// can run out of media; scanning it stops at the first empty edit layer.
					if (mediaIndex >= totalMedia) {
						fragmentInfo.setTrimEnd(layer.getStartTime() - trimEpsilon);
						break;
					}
					layer.setMediaObject(aeMediaObjects.get(mediaIndex));
					mediaIndex++;
				}
			}
		}
	}


	/**
	 * Builds one LayerInfo per placed media item, in the same order as bindLayerMedia, from
	 * the ranges recorded for the preview video.
	 */
	private void buildLayerRanges() {
		timeRanges.clear();
		int ellipsisCount = layerRanges.size();
		int mediaIndex = 0;
		final int totalMedia = aeMediaObjects.size();
		for (int outer = 0; outer < ellipsisCount; outer++) {
			float start = 0;
			LineAEFragmentInfo rangeHolder = layerRanges.get(outer);
			// seg is the fragment's timeline end and caps each layer's duration.
			float seg = rangeHolder.getEndTime();
			AEFragmentInfo fragmentInfo = rangeHolder.getFragmentInfo();
			List<AEFragmentInfo.LayerInfo> layers = fragmentInfo.getLayers();
			int layerCount = layers.size();
			for (int inner = 0; inner < layerCount; inner++) {
				AEFragmentInfo.LayerInfo layer = layers.get(inner);
				AEFragmentInfo.LayerType type = layer.getLayerType();
				if (type == AEFragmentInfo.LayerType.EDIT) {
					if (mediaIndex < totalMedia) {
						float layerStart = layer.getStartTime();
						float layerEnd = layer.getEndTime();
						float duration;
						// The duration stops at the fragment's trim end when one is set. A layer
						// from 2.0 to 5.0 s with trim end 3.998 s gets 1.998 s.
						if (fragmentInfo.getTrimEnd() > 0) {
							duration = Math.min(seg, Math.min(layerEnd, fragmentInfo.getTrimEnd()) - layerStart);
						} else {
							duration = Math.min(seg, layerEnd - layerStart);
						}
						// Maps the layer onto the timeline. With lineFrom 1.0, layer start 2.0,
						// trim start 1.0 and duration 3.0, start is 2.0, startOffset is 2.375 and
						// total is 2.75.
						start = rangeHolder.getLineFrom() + (layer.getStartTime() - fragmentInfo.getTrimStart());
						float startOffset = start + duration / 8f;
						float total = start + duration / 4f;
						// The one-second floor is applied after both offsets have been computed,
						// so it changes only the stored duration.
						if (duration < 1) {
							duration = 1;
						}
						timeRanges.add(new LayerInfo(duration, total, startOffset));
						mediaIndex++;
					} else {
						break;
					}

				}
			}

		}
	}

	@Override
	public ExportConfiguration getExportConfig() {
		return exportConfig;
	}

	@Override
	public void onStorageWithPermissionGranted() {
		exportCover();
	}

	private VisualFilterConfig filterConfig;
	private VisualFilterConfig savedFilterConfig;

	@Override
	protected void onExport() {
		if (subtitleFragment != null && subtitleFragment.isVisible()) {
			subtitleFragment.onSureClick();
		} else {
			if (previewView.isPlaying()) {
				pause();
			}
			checkStoragePermission(0);
		}
	}

	@Override
	public VirtualVideoView getEditor() {
		return previewView;
	}

	@Override
	public VirtualVideo getEditorVideo() {
		if (null != editorVideo) {
			return editorVideo;
		}
		return null;
	}

	@Override
	public boolean isPlaying() {
		return previewView.isPlaying();
	}

	public void hideLoadingDialog() {
		DialogUtils.dismissDialog();
	}

	@Override
	public int getSelectedIndex() {
		return previewView != null ? MiscUtils.s2ms(previewView.getCurrentPosition()) : 0;
	}

	@Override
	public void applyChanges() {
		playIconEnabled = true;
		int selecteId = selectedTabId;
		if (selecteId == R.id.rb_word || selecteId == R.id.rb_filter) {
			if (selecteId == R.id.rb_filter) {
				filterConfig = savedFilterConfig;
				if (filterConfig == null) {
					filterConfig = new VisualFilterConfig(0);
				}

				try {
					editorVideo.changeFilter(filterConfig);
				} catch (InvalidArgumentException e) {
					e.printStackTrace();
				}
			}
			pause();
			lottieIcon.setSelected(true);
			lottieLabel.setSelected(true);
			tabSwitchListener.onClick($(R.id.rb_lottie));
			scheduleHidePreview();
		} else {
			createQuitDialog().show();
		}
	}

	/**
	 * Any pending release is dropped first, so the export video is released once, 1500 ms after
	 * the latest call.
	 */
	private void scheduleHidePreview() {
		handler.removeCallbacks(hidePreviewRunnable);
		handler.postDelayed(hidePreviewRunnable, 1500);
	}

	@Override
	public VirtualVideo getVideo() {
		if (exportVideo == null) {
			exportVideo = new VirtualVideo();
			addContentToVideo(exportVideo, true);
		}
		return exportVideo;
	}

	private void addContentToVideo(final VirtualVideo video, boolean duplicate) {
		// Music is added only when duplicate is false. Picked bgMusic overrides the template's
		// music, and the AE fragments replace the plain scenes whenever the template's fragment
		// info is loaded.
		Music extra = null;
		boolean templateLoaded = templateInfo != null;
		boolean hasTemplateInfo = templateLoaded && templateInfo.getAEFragmentInfo() != null;
		if (!duplicate) {
			extra = hasTemplateInfo ? templateInfo.getMusic() : null;
			if (bgMusic != null) {
				extra = bgMusic;
			}
			if (extra != null) {
				// Changes are made on a copy, so repeat and mix settings never touch bgMusic or
				// the template's music. activeMusic points at the preview's copy so the volume
				// panel can change it live.
				extra = extra.copy();
				try {
					extra.setEnableRepeat(true);
					extra.setMixFactor(mixFactor);
					if (video == editorVideo) {
						activeMusic = extra;
					}
					video.addMusic(extra);
				} catch (InvalidArgumentException e) {
				}
			}
		}
		if (hasTemplateInfo) {
			addAeFragmentsToVideo(video);
			previewView.setPreviewFrameRate(templateInfo.getFrameRate());
		} else {
			for (final Scene scene : scenes) {
				// Copies are used for duplicate videos, so the copy never shares Scene objects
				// with scenes.
				if (duplicate) {
					video.addScene(scene.copy());
				} else {
					video.addScene(scene);
				}
			}
		}
		video.setEnableTitlingAndSpEffectOuter(uiConfig.enableTitlingAndSpecialEffectOuter);
		// The current filter, if any, is applied to every video built here, preview or export.
		if (filterConfig != null) {
			try {
				video.changeFilter(filterConfig);
			} catch (InvalidArgumentException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Lays out the timeline: an opening piece of the template, then each fragment between the
	 * opening and its trim end, then an ending piece. Background media and blend effects are split
	 * across the same three spans.
	 */
	private void addAeFragmentsToVideo(VirtualVideo video) {
		final boolean isPreview = video == editorVideo;
		if (isPreview) {
			layerRanges.clear();
		}

		AEFragmentInfo i = templateInfo.getAEFragmentInfo().copy();
		float offset = 0;
		float startMarker = templateInfo.getOpening();
		if (startMarker > 0) {
			AEFragmentInfo info = i.copy();
			info.setTrimStart(0);
			info.setTrimEnd(startMarker);
			video.addAEFragment(info);
			offset = startMarker;
		}
		float endMarker = templateInfo.getEnding();

		// Example with opening 1.0 s, ending 2.0 s and a 10 s fragment twice, the second trimmed
		// to 6.998 s. The opening takes 0 to 1, the first fragment 1 to 8, the second 8 to 13.998
		// and the ending 13.998 to 15.998.
		for (int index = 0, j = aeFragmentInfos.size(); index < j; ++index) {
			AEFragmentInfo aeFragmentInfo = aeFragmentInfos.get(index);
			aeFragmentInfo.setTrimStart(startMarker);
			// A trim end already set, by bindLayerMedia or an earlier build of the same fragment,
			// is kept; only unset ones are cut before the ending.
			if (aeFragmentInfo.getTrimEnd() > 0) {
			} else {
				if (endMarker > 0) {
					aeFragmentInfo.setTrimEnd(aeFragmentInfo.getDuration() - endMarker);
				} else {
					aeFragmentInfo.setTrimEnd(aeFragmentInfo.getDuration());
				}
			}
			video.addAEFragment(aeFragmentInfo, offset);
			float current = aeFragmentInfo.getTrimEnd() - aeFragmentInfo.getTrimStart();
			if (isPreview) {
				layerRanges.add(new LineAEFragmentInfo(offset, offset + current, aeFragmentInfo));
			}
			offset += current;
		}
		if (endMarker > 0) {
			AEFragmentInfo info = i.copy();
			info.setTrimStart(i.getDuration() - endMarker);
			info.setTrimEnd(i.getDuration());
			video.addAEFragment(info, offset);
			offset += endMarker;
		}
		// The whole length, including the opening and ending, is stored in milliseconds.
		TimelineStore.getInstance().setCurrentTime(MiscUtils.s2ms(offset));
		List<BackgroundMedia> backgroundMedia = templateInfo.getBackground();
		for (BackgroundMedia sub : backgroundMedia) {
			MediaObject object = sub.toMediaObject();
			if (object != null) {
				MediaObject part = object.copy();
				if (startMarker > 0) {
					part.setTimeRange(0, startMarker);
					part.setTimelineRange(0, startMarker);
					video.addBackgroundMedia(part);
				}
				// The middle span of each background maps source time from the opening to the
				// source length minus the ending onto the timeline from the opening to the
				// ending's start.
				float endTime = offset - endMarker;
				if (startMarker < endTime) {
					part = object.copy();
					part.setTimeRange(startMarker, object.getDuration() - endMarker);
					part.setTimelineRange(startMarker, endTime);
					video.addBackgroundMedia(part);
				}
				if (endMarker > 0) {
					part = object.copy();
					part.setTimeRange(object.getDuration() - endMarker, object.getDuration());
					part.setTimelineRange(endTime, offset);
					video.addBackgroundMedia(part);
				}
			}
		}
		List<BlendEffectObject> blendEffectObjects = templateInfo.getBlendEffectObject();
		float endTime, startTime;
		for (BlendEffectObject blendEffectObject : blendEffectObjects) {
			BlendEffectObject copy = blendEffectObject.copy();
			if (startMarker > 0) {
				copy.setTimelineRange(0, startMarker);
				copy.setTimeRange(0, startMarker);
				video.addMVEffect(copy);
				if (!copy.isSameMediaPath() && isPreview || templateInfo.isSwDecode()) {
					copy.setForceSWDecoder(true);
				}
			}
			// Here startTime holds the effect media's length as returned by getMediaInfo, and the
			// three spans are cut from it.
			startTime = VirtualVideo.getMediaInfo(blendEffectObject.getMediaPath(), null);
			endTime = offset - endMarker;
			if (startMarker < endTime) {
				copy = blendEffectObject.copy();
				copy.setTimeRange(startMarker, startTime - endMarker);
				copy.setTimelineRange(startMarker, endTime);
				video.addMVEffect(copy);
				// Software decoding is forced when the template asks for it, or in the preview
				// when the effect's media path differs.
				if (!copy.isSameMediaPath() && isPreview || templateInfo.isSwDecode()) {
					copy.setForceSWDecoder(true);
				}
			}
			if (endMarker > 0) {
				copy = blendEffectObject.copy();
				copy.setTimeRange(startTime - endMarker, startTime);
				copy.setTimelineRange(endTime, offset);
				video.addMVEffect(copy);
				if (!copy.isSameMediaPath() && isPreview || templateInfo.isSwDecode()) {
					copy.setForceSWDecoder(true);
				}
			}
		}


	}

	/**
	 * Flattens the media of every scene in scene order; bindLayerMedia assigns them to edit layers
	 * in this order.
	 */
	private List<MediaObject> collectSceneMedia() {
		List<MediaObject> list = new ArrayList<>();
		for (Scene scene : scenes) {
			for (int idx = 0, j = scene.getAllMedia().size(); idx < j; ++idx) {
				list.add(scene.getAllMedia().get(idx));
			}
		}
		return list;
	}

	/**
	 * Counts the layers of type EDIT in the given fragment; this is how many media one fragment
	 * copy holds.
	 */
	private int countEditLayers(int index, AEFragmentInfo info) {
		final int count = info.getLayers().size();
		int mediaCount = 0;
		for (int i = 0; i < count; ++i) {
			AEFragmentInfo.LayerInfo layer = info.getLayers().get(i);
			AEFragmentInfo.LayerType layerType = layer.getLayerType();
			if (layerType == AEFragmentInfo.LayerType.EDIT) {
				mediaCount++;
				String name = layer.getName();
				if (name.startsWith("ReplaceableVideoOrPic")) {

				} else if (name.startsWith("ReplaceablePic")) {

				}
			}
		}
		return mediaCount;
	}

	@Override
	public void previewRange(int startIndex, int startTimeMs, int endTimeMs) {
		pause();
		setSeekPending(true);
		if (startIndex < 0) {
			jumpPending = false;
		} else {
			jumpPending = true;
			seekTarget = startIndex;
		}
		stopPosition = endTimeMs;
		seekToPosition(startTimeMs);
		startPlayback();
	}

	private void seekToPosition(int position) {
		seekTo(position);
	}

	@Override
	public List<Scene> getSceneList() {
		return scenes;
	}

	public void removeMvMusic(boolean remove) {
		VirtualVideo video = getEditorVideo();
		if (video != null) {
			video.removeMVMusic(remove);
		}
	}

	@Override
	public void changeFilterLookup(VisualFilterConfig config, int index, String desc) {
		filterName = desc;
		filterIndex = index;
		savedFilterIndex = index;
		try {
			editorVideo.changeFilter(config);
		} catch (InvalidArgumentException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void cancel() {
		// Forgets the saved filter index, so the filter panel reopens with no filter picked.
		savedFilterIndex = -1;
	}

	private int savedFilterIndex = -1;
	int filterIndex = -1;
	private String filterName = "";
	/**
	 * Renders a cover from copies of the scenes on a background thread, then shows the export
	 * dialog with that cover and the preview's ratio. The dialog fills its own video through
	 * prepareExportVideo.
	 */
	private void exportCover() {
		if (previewView.isPlaying()) {
			pause();
		}
		final ExportDialog dialog = new ExportDialog(this, video -> prepareExportVideo(video));
		ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
			Bitmap bitmap = null;

			@Override
			public void onBackground() {
				bitmap = SnapshotCapture.createSnapshot(MusicAlbumActivity.this, previewView.getVideoWidth(), previewView.getVideoHeight(), new VideoConfigurer() {
					@Override
					public void apply(VirtualVideo video) {
						for (Scene scene : scenes) {
							video.addScene(scene.copy());
						}
					}
				});

			}

			@Override
			public void onEnd() {
				super.onEnd();
				dialog.setCover(bitmap);
				dialog.showExport(previewView.getVideoWidth() * 1.0f / previewView.getVideoHeight(), exportListener);
			}
		});
	}

	/**
	 * Frees the bitmap cache and the export copy; getVideo creates a new copy on its next call.
	 */
	private void releaseExportVideo() {
		BitmapCache.getInstance().release();
		if (exportVideo != null) {
			exportVideo.release();
			exportVideo = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 201 || requestCode == 300) {
			if (null != musicFragment)
				musicFragment.onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 1000) {
			if (resultCode == RESULT_OK) {
				AudioMusicInfo audioMusicInfo = data.getParcelableExtra("musicinfo.....");
				Music music = BaseVirtual.createMusic(audioMusicInfo.getPath());
				// The picker's times are in milliseconds and the music range is in seconds; 2500
				// ms becomes 2.5 s.
				music.setTimeRange(TimeUtils.msToSeconds(audioMusicInfo.getStartTime()), TimeUtils.msToSeconds(audioMusicInfo.getEndTime()));
				musicNameView.setText(audioMusicInfo.getName());
				musicTypeView.setText(musicSourceLabel);
				bgMusic = music;
				reload(false);
				seekTo(0);
				highlightTab(pendingTab);
			}
		} else if (requestCode == requestAddMedia && resultCode == RESULT_OK) {
			ArrayList<MediaObject> mediaList = data.getParcelableArrayListExtra("extra_media_list");
			executor.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
				private final List<Scene> added = new ArrayList<>();

				@Override
				public void onBackground() {
					// Runs on the executor thread and builds the new scenes. They are appended to
					// scenes and the video rebuilt in onEnd.
					int count = mediaList.size();
					for (int i = 0; i < count; i++) {
						MediaObject object = mediaList.get(i);
						Scene scene = VirtualVideo.createScene();
						scene.addMedia(object);
						added.add(scene);
					}
				}

				@Override
				public void onEnd() {
					super.onEnd();
					// New scenes go after the existing ones, so their media fill the last edit
					// layers.
					scenes.addAll(added);
					syncSceneMedia();
					reload(false);
					seekTo(1);
				}
			});
		} else if (requestCode == requestReplaceMedia && resultCode == RESULT_OK) {
			ArrayList<MediaObject> mediaList = data.getParcelableArrayListExtra("extra_media_list");
			final MediaObject media = mediaList.get(0);
			executor.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
				@Override
				public void onBackground() {
					Scene scene = VirtualVideo.createScene();
					scene.addMedia(media);
					// Replaces the scene at the selection made before the picker opened.
					scenes.set(selectedSceneIndex, scene);
				}

				@Override
				public void onEnd() {
					syncSceneMedia();
					// After the rebuild, loadAeFragment seeks to the replaced scene's range.
					seekAfterLoad = true;
					reload(false);
				}
			});
		} else if (requestCode == 713 && resultCode == RESULT_OK && data != null) {
			final MediaObject object = data.<MediaObject>getParcelableArrayListExtra("edit_result").get(0);
			Scene scene = VirtualVideo.createScene();
			scene.addMedia(object);
			scenes.set(selectedSceneIndex, scene);
			syncSceneMedia();
			seekAfterLoad = true;
			reload(false);
		}
	}

	/**
	 * Replaces the template's media list with the flattened scene media. Without a template,
	 * nothing changes.
	 */
	private void syncSceneMedia() {
		if (templateInfo != null) {
			templateInfo.clear();
			List<MediaObject> mediaObjects = new ArrayList<>();
			for (Scene scene : scenes) {
				for (MediaObject object : scene.getAllMedia()) {
					mediaObjects.add(object);
				}
			}
			templateInfo.setMediaObjects(mediaObjects);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		pause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			if (isPlaying()) {
				start();
			} else {
				pause();
			}
		}
	}

	@Override
	protected void onDestroy() {
		DialogUtils.dismissDialog();
		handler.removeCallbacks(hidePreviewRunnable);
		if (previewView != null) {
			previewView.stop();
			previewView.cleanUp();
			previewView = null;
		}
		if (editorVideo != null) {
			editorVideo.release();
			editorVideo = null;
		}

		releaseExportVideo();
		ImageCache2.getInstance().recycle();
		TimelineStore.getInstance().release();
		TtfCache.clearCache();

		WordStyleDao.getInstance().release();
		FontDao.getInstance().release();
		CloudEffectDao.getFilters().release();
		if (playerListeners != null) {
			playerListeners.clear();
			playerListeners = null;
		}

		if (filterFragment != null) {
			filterFragment.recycle();
			filterFragment = null;
		}
		subtitleFragment = null;
		aeFragment = null;
		wordsContainer = null;
		bgMusic = null;
		templateInfo = null;
		currentAeInfo = null;
		exportConfig = null;
		uiConfig = null;
		super.onDestroy();
	}

	@Override
	public void onSure() {
		int selecteId = selectedTabId;
		if (selecteId == R.id.rb_word) {
			playIconEnabled = true;
			backToLottieTab();
			scheduleHidePreview();
		} else if (selecteId == R.id.rb_filter) {
			if (filterFragment != null) {
				savedFilterConfig = filterConfig = filterFragment.getCurrentConfig();
			}
			pause();
		} else {
			exportCover();
		}
	}

	private void backToLottieTab() {
		// The preview is stopped and rebuilt, so buildPreviewVideo adds the subtitle overlays from
		// TimelineStore, and then the template tab is shown.
		stopPreview();
		reload(false);
		lottieIcon.setSelected(true);
		lottieLabel.setSelected(true);
		tabSwitchListener.onClick($(R.id.rb_lottie));
	}

	@Override
	public Scene getCurrentScene() {
		return null;
	}

	public boolean isSingleEdit() {
		return false;
	}

	@Override
	public void setVolume(float ratio) {

	}

	@Override
	public void refresh() {
		previewView.refresh();
	}

	/**
	 * The player has built the edit again (a panel hands on its onEditorDone): the loading goes.
	 */
	@Override
	public void onPlayerPrepared() {
		hideLoadingDialog();
	}

	/**
	 * Whether the picked media may be edited (the media list's edit mark).
	 */
	@Override
	public void setEditable(boolean editable) {
		mediaAdapter.setEditable(editable);
	}

	@Override
	public void updateTime(int position, int duration, int fps) {
		updateProgressView(position);
	}

	/**
	 * The album is edited as long as it holds media: leaving drops it.
	 */
	@Override
	public boolean hasChanges() {
		return !scenes.isEmpty();
	}

	/**
	 * Shows or hides the title bar, the player row and the panel tabs around the preview (a panel
	 * that takes the screen hides them).
	 */
	@Override
	public void setControlsVisible(boolean visible) {
		setViewVisibility(R.id.titlebar_layout, visible);
		setViewVisibility(R.id.rlPlayerBottomMenu, visible);
		setViewVisibility(R.id.llEditorGroups, visible);
		timeLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Moves the seek bar and time label, both in milliseconds.
	 */
	private void updateProgressView(int position) {
		seekBar.setProgress(position);
		playTimeView.setText(formatTime((position)));
	}

	private String formatTime(int position) {
		return TimeFormatUtils.format(position, true, true);
	}

	/**
	 * Hands each listening panel the position and the length, both in milliseconds.
	 */
	private void updatePlayerProgress(int time) {
		for (int i = 0, j = playerListeners.size(); i < j; ++i) {
			playerListeners.valueAt(i).onEditorChange(time, duration);
		}
	}

	@Override
	public FrameLayout getPreviewContainer() {
		return wordsContainer;
	}

	/**
	 * Cancels any pending release and releases the export video now, hides the controls, blocks
	 * the play toggle and opens a new subtitle fragment each time.
	 */
	private void showSubtitlePanel() {
		handler.removeCallbacks(hidePreviewRunnable);
		releaseExportVideo();
		setViewVisibility(R.id.titlebar_layout, false);
		setViewVisibility(R.id.rlPlayerBottomMenu, false);
		setViewVisibility(R.id.llEditorGroups, false);
		timeLayout.setVisibility(View.GONE);

		setViewVisibility(R.id.fl_fragment_container, true);


		playIconEnabled = false;
		pause();
		UIConfiguration configuration = uiConfig;
		subtitleFragment = SubtitleFragment.newInstanceWithCover(configuration.subUrl, configuration.fontUrl, false, true, 1000, null, false);
		subtitleFragment.setPlayButtonVisible(true);
		subtitleFragment.setAnchorView($(R.id.fl_fragment_container));
		subtitleFragment.disableAiRecognition();
		subtitleFragment.setUseVideoSource(true);
		changeFragment(R.id.fl_fragment_container, subtitleFragment);
	}

	/**
	 * The template fragment is made once and reused; each show hands it the default template
	 * again.
	 */
	private void showLottieFragment() {
		setViewVisibility(R.id.fl_ae, true);

		if (aeFragment == null) {
			aeFragment = new MusicAEFragment(uiConfig.mResTypeUrl, uiConfig.filterUrl);
		}
		aeFragment.setPendingTemplate(defaultTemplate);
		changeFragment(R.id.fl_ae, aeFragment);

	}

	/**
	 * Clearing bgMusic makes addContentToVideo fall back to the template's music on the rebuild.
	 */
	private void resetMusicToDefault(View view) {
		bgMusic = null;
		musicNameView.setText(R.string.veliteuisdk_default_music);
		musicTypeView.setText("");
		pause();
		reload(false);
		seekTo(0);
		start();
		highlightTab(defaultTab);
		onToast(R.string.veliteuisdk_defaulted_music);
	}

	/**
	 * The picker fragment is made and attached only when none exists; later calls just show its
	 * container.
	 */
	private void onReplaceMusicClick(View view) {
		pause();
		if (musicFragment == null) {
			musicFragment = new MusicFragment();
			musicFragment.setListener(new MusicFragment.MusicSelectListener() {
				@Override
				public void onSoundSelected(AudioMusicInfo info) {
					applyMusicInfo(info);
					releaseMusicFragment();
				}

				@Override
				public void onCancel() {
					releaseMusicFragment();
				}
			});
			changeFragment(R.id.ll_music_fragment, musicFragment);
		}
		$(R.id.ll_music_fragment).setVisibility(View.VISIBLE);
	}

	/**
	 * Does what the request 1000 result does, then takes mixFactor from the new music after the
	 * rebuild and shows the volume panel's audio control.
	 */
	private void applyMusicInfo(AudioMusicInfo audioMusicInfo) {
		Music music = BaseVirtual.createMusic(audioMusicInfo.getPath());
		music.setTimeRange(TimeUtils.msToSeconds(audioMusicInfo.getStartTime()), TimeUtils.msToSeconds(audioMusicInfo.getEndTime()));
		musicNameView.setText(audioMusicInfo.getName());
		musicTypeView.setText(musicSourceLabel);
		bgMusic = music;
		reload(false);
		seekTo(0);
		highlightTab(pendingTab);
		mixFactor = bgMusic.getMixFactor();
		if (volumeFragment != null) {
			volumeFragment.setAudioFactorHidden(false);
		}
	}

	/**
	 * Hides the container and removes and recycles the picker fragment, so the next replace makes
	 * a new one.
	 */
	private void releaseMusicFragment() {
		$(R.id.ll_music_fragment).setVisibility(View.GONE);
		if (musicFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(musicFragment).commitAllowingStateLoss();
			musicFragment.recycle();
			musicFragment = null;
		}
	}

	/**
	 * For builds without a template, the fragments are cleared and the ranges are laid back to
	 * back from 0.02 s. Scenes of 3 s and 4 s start at 0.02 and 3.02.
	 */
	public void resetToDefaultMusic() {
		aeFragmentInfos.clear();
		mediaAdapter.setFragments(aeFragmentInfos);
		timeRanges.clear();
		float start = 0.02f;
		for (Scene scene : scenes) {
			float current = scene.getDuration();
			timeRanges.add(new LayerInfo(scene.getDuration(), start, start));
			start += current;
		}
		mediaAdapter.setMediaInfos(timeRanges);
		mediaAdapter.resetSelection();
		refreshSceneAdapter();
	}

	/**
	 * The active tab turns white and the others take the ruler colour. A null argument greys all
	 * of them.
	 */
	private void highlightTab(TextView active) {
		for (int index = 0; index < tabViews.length; ++index) {
			if (tabViews[index].equals(active)) {
				active.setTextColor(getResources().getColor(R.color.veliteuisdk_white));
			} else {
				tabViews[index].setTextColor(getResources().getColor(R.color.veliteuisdk_ruler_text_color));
			}
		}
	}

	private void resetTabSelection() {
		lottieIcon.setSelected(false);
		lottieLabel.setSelected(false);
		wordIcon.setSelected(false);
		wordLabel.setSelected(false);
		albumIcon.setSelected(false);
		albumLabel.setSelected(false);
		musicIcon.setSelected(false);
		musicLabel.setSelected(false);
		filterIcon.setSelected(false);
		filterLabel.setSelected(false);
		soundIcon.setSelected(false);

		soundLabel.setSelected(false);
	}

	private void bindTabViews() {
		lottieIcon = $(R.id.iv_lottie);
		lottieLabel = $(R.id.tv_lottie);
		wordIcon = $(R.id.iv_word);
		wordLabel = $(R.id.tv_word);
		albumIcon = $(R.id.iv_album);
		albumLabel = $(R.id.tv_album);
		musicIcon = $(R.id.iv_music);
		musicLabel = $(R.id.tv_music);
		filterIcon = $(R.id.iv_filter);
		filterLabel = $(R.id.tv_filter);
		soundIcon = $(R.id.iv_sound);
		soundLabel = $(R.id.tv_sound);
	}

	/**
	 * The export video gets music and the scenes themselves, not copies, then the subtitle
	 * overlays and a trailer when one is configured. activeMusic is left alone because this video
	 * is not editorVideo.
	 */
	private void prepareExportVideo(VirtualVideo video) {

		addContentToVideo(video, false);
		applyVideoFilter(video);
		if (exportConfig.trailerPath != null) {
			video.setTrailer(new Trailer(exportConfig.trailerPath, exportConfig.trailerDuration, exportConfig.trailerFadeDuration));
		}

	}

	private void applyVideoFilter(VirtualVideo exportVideo) {
		// Adds the subtitle entries from TimelineStore as overlays on the given video.
		OverlayOrderHelper.addOverlays(exportVideo, TimelineStore.getInstance().getWordInfos(), null, null);
	}

	/**
	 * With a loaded template, the ratio comes from the fragment's own size and the build happens
	 * at once; otherwise the preview size is asked for asynchronously and the build follows in
	 * onPreviewSizeReady.
	 */
	private void adjustPreviewSize() {
		if (templateInfo != null && templateInfo.getAEFragmentInfo() != null) {
			AEFragmentInfo fragmentInfo = templateInfo.getAEFragmentInfo();
			float ratio = fragmentInfo.getWidth() * 1.0f / fragmentInfo.getHeight();
			previewView.setPreviewAspectRatio(ratio);
			buildPreviewVideo(editorVideo);
		} else {
			try {
				editorVideo.asyncGetPreviewSize(previewView, size -> onPreviewSizeReady(size));
			} catch (InvalidArgumentException e) {
				e.printStackTrace();
				// If the size request throws, the video is built without setting a ratio.
				buildPreviewVideo(editorVideo);
			}
		}
	}

	private void onPreviewSizeReady(BaseVirtual.Size size) {
		// When no size comes back, the ratio is set to 0 before the build.
		if (size != null) {
			previewView.setPreviewAspectRatio((float) size.width / size.height);
		} else {
			previewView.setPreviewAspectRatio(0);
		}
		buildPreviewVideo(editorVideo);
	}

	/**
	 * Adds the subtitle overlays to editorVideo, then builds the given video into the player; the
	 * player then calls onPlayerPrepared.
	 */
	private void buildPreviewVideo(VirtualVideo video) {
		applyVideoFilter(editorVideo);
		try {
			video.build(previewView);
		} catch (InvalidStateException e) {
			e.printStackTrace();

		}
	}

	/**
	 * Slider moves change the live music copy and musicMixFactor. onSure commits them to
	 * mixFactor, and onCancel puts the committed value back on the music.
	 */
	private MusicFactorFragment.FactorController factorController = new MusicFactorFragment.FactorController() {
		@Override
		public int getMusicFactor() {
			return mixFactor;
		}

		@Override
		public int getVideoFactor() {
			return -1;
		}

		@Override
		public void setAudioFactor(int factor) {
			musicMixFactor = factor;
			if (activeMusic != null) {
				activeMusic.setMixFactor(factor);
			}
		}

		@Override
		public void setVideoFactor(int factor) {
		}

		@Override
		public void setBgFactor(int position) {

		}

		@Override
		public int getBgFactor() {
			return -1;
		}

		@Override
		public void onSure() {
			mixFactor = musicMixFactor;
			hideVolumePanel();
		}

		@Override
		public void onCancel() {
			hideVolumePanel();
			applyMixFactor();
		}

		@Override
		public void onTrackingStopped() {
			start();
		}
	};

	private void applyMixFactor() {
		if (activeMusic != null) {
			// A negative mixFactor is put back as 0.
			activeMusic.setMixFactor(Math.max(0, mixFactor));
		}
	}

	/**
	 * The music tab shows both the music panel and the volume panel.
	 */
	private void showMusicPanel() {
		final int id = R.id.ll_music;
		setViewVisibility(id, true);
		showMusicVolumePanel();
	}

	private void showDeleteRefusedDialog() {
		DialogUtils.createDialog(MusicAlbumActivity.this, null, " ", getString(R.string.veliteuisdk_refuse_delete_img_text), null, null, getString(R.string.veliteuisdk_album_dialog_ok), (dialog, which) -> {
		}, false, null, 17).show();
	}

	private void confirmDeleteScene(final int index) {
		DialogUtils.createDialog(MusicAlbumActivity.this, getString(R.string.veliteuisdk_sure_delete_img), getString(R.string.veliteuisdk_sure_delete_img_text1)
			+ getString(R.string.veliteuisdk_sure_delete_img_text2), "", getString(R.string.veliteuisdk_del), (dialog1, which) -> deleteSceneAt(index, dialog1, which), getString(R.string.veliteuisdk_cancel), (dialog12, which) -> {
		}, false, null, 19).show();
	}

	/**
	 * Removes the scene from both lists. A selection at or after the removed index moves down by
	 * one: deleting 1 with 3 selected gives 2, and deleting 0 with 0 selected gives -1. The
	 * preview is then rebuilt.
	 */
	private void deleteSceneAt(int index, DialogInterface dialog, int which) {
		scenes.remove(index);
		mediaAdapter.removeScene(index);
		if (selectedSceneIndex >= index) {
			mediaAdapter.selectedPosition = --selectedSceneIndex;
		}
		syncSceneMedia();
		reload(false);
		refreshMediaList();
		seekTo(1);
		dialog.dismiss();
	}

	/**
	 * Removes the volume fragment, so showMusicVolumePanel makes a new one each time.
	 */
	private void hideVolumePanel() {
		$(R.id.edit_video_layout).setVisibility(View.VISIBLE);
		if (volumeFragment != null) {
			getSupportFragmentManager().beginTransaction().remove(volumeFragment).commitAllowingStateLoss();
			volumeFragment = null;
		}
		$(R.id.fragmentParent).setVisibility(View.GONE);
	}

	private void showMusicVolumePanel() {
		$(R.id.fragmentParent).setVisibility(View.VISIBLE);
		volumeFragment = MusicFactorFragment.newInstance(true);
		// The last slider value becomes the committed mix before the new panel reads it through
		// getMusicFactor.
		mixFactor = musicMixFactor;
		volumeFragment.setController(factorController);
		changeFragment(R.id.audioVolumeParent, volumeFragment);
	}

	private FilterFragmentLookupBase filterFragment;

	/**
	 * Drops any unsaved filter by restoring the saved config and index. It makes the fragment the
	 * first time and otherwise tells the existing fragment which filter to show as picked.
	 */
	private void showFilterPanel() {
		int id = R.id.fllter_fragment_container;
		setViewVisibility(id, true);
		int position = -1;
		pause();
		this.filterConfig = savedFilterConfig;
		position = filterIndex = savedFilterIndex;
		if (filterFragment == null) {
			filterFragment = FilterFragmentLookup.newInstance(uiConfig.filterUrl, true);
		} else {
			filterFragment.onFilterPicked(position, filterName);
		}
		changeFragment(R.id.fllter_fragment_container, filterFragment);
		CloudEffectDao.getFilters().init(this);
	}

	/**
	 * The album panel only needs to be shown; the media list is already wired in init.
	 */
	private void showAlbumPanel() {
		setViewVisibility(R.id.ll_album, true);
	}
}
