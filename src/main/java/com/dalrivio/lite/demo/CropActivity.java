/*
 * Lets the user crop, rotate and mirror the first media item of a Scene while it plays in a
 * preview, then exports a copy with the chosen clip rectangle. onCreate reads the launch extras,
 * normalises the media, derives an initial crop mode and clip, then initCropView and initPlayer
 * build the preview (initPlayer needs the views bound by initCropView). Each rebuild of the player
 * ends in onPlayerPrepared, which redraws the crop overlay from cropMode and cropRect and shows it
 * after a short delay. The watermark view follows the crop's bottom-right corner. Confirming maps
 * the on-screen crop back to unrotated media coordinates in onSure, then exports through
 * exportMedia.
 */
package com.dalrivio.lite.demo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.alvaza.PlayerControl;
import com.alvaza.AlvaZa;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.utils.MiscUtils;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.lite.R;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.ExportDialog;
import com.dalrivio.lite.crop.CropView;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.utils.VideoConfigurer;
import com.dalrivio.publik.utils.SnapshotCapture;
import com.dalrivio.publik.utils.DialogUtils;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class CropActivity extends LiteBaseActivity {

	private Scene scene;
	private VirtualVideoView videoView;
	private FrameLayout previewContainer;
	private ImageView playToggleButton;
	private TextView currentTimeText;
	private TextView totalTimeText;
	private SeekBar playProgressSeekBar;
	private RelativeLayout timeLayout;
	private VirtualVideo virtualVideo;
	private PreviewFrameLayout layoutPreviewFrame;
	private CropView cropOverlay;
	private float videoDuration;
	private float currentPlaybackPosition;
	private MediaObject originalMedia;
	private float defaultCropAspect = 1f;
	private VideoOb videoOb;
	private CheckBox cbApplyToAll;
	private boolean showProportion = true;
	private MediaObject mediaObject;
	private RadioButton rb169;
	private RadioButton rb1x1;

	private RadioButton rbFree;

	private RadioButton rbOrigin;

	/**
	 * Crop ratio mode set by the ratio buttons: 0 original, 1 free, 2 is 1:1, -1 is 16:9, -2 is
	 * 9:16, 3 is 4:3, 4 is 3:4, 5 is 6:7, 6 is 4:5; initPlayer starts it at 1.
	 */
	private int cropMode;
	private View proportionLayout;
	/**
	 * Aspect read from the "media_asp" extra; -1 means none was given, and onCreate then leaves
	 * the clip untouched.
	 */
	private float mediaAspect = -1f;
	private float mediaAspect_bk = Float.NaN;
	private RadioButton rb916;
	private RadioButton rb43;
    private RadioButton rb34;
    private RadioButton rb67;
    private RadioButton rb45;

	private boolean isRotate = false;

	private View watermarkView;
	/**
	 * Measured on the watermark's first pre-draw, so both stay 0 until it has been laid out once.
	 */
	private int watermarkWidth;
	private int watermarkHeight;
	private boolean hide_mirror = false;
	private boolean hideCropView = false;
	private String title;
	private int originalAngle;
	private FlipType originalFlipType;
	private AnimationObject animationObject;
	/**
	 * Crop shown right after initPlayer, in displayed (rotated) coordinates; rotateMedia empties
	 * it.
	 */
	private RectF resetCropRect;
	/**
	 * Working crop in displayed coordinates; an empty rect makes updateCropOverlay fall back to
	 * the full frame.
	 */
	private RectF cropRect;
	/**
	 * Preview frame width over height, with the sides swapped for a landscape-rotated media; the
	 * reset button restores it.
	 */
	private double aspectRatio;
	private View resetAllView;
	private View mirrorLayout;
	private List<RadioButton> radioButtons = new ArrayList<>();

	private final boolean canExport = true;

	/**
	 * Consumes no info events: returning false for every code.
	 */
	private PlayerControl.OnInfoListener infoListener = new PlayerControl.OnInfoListener() {
		@Override
		public boolean onInfo(int what, int extra, Object obj) {
			return false;
		}
	};

	/**
	 * Updates the play icon even when nothing was playing, so callers can use this just to sync
	 * the button.
	 */
	private void pauseVideo() {
		if (videoView != null && videoView.isPlaying()) {
			videoView.pause();
		}
        playToggleButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
	}

	private void resumeVideo() {
		videoView.start();
        playToggleButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_pause);
	}

	/**
	 * Rebuilds the crop overlay for a ratio mode. The bounds are the media size in displayed
	 * orientation, so a landscape-rotated 1920x1080 item gives a 1080x1920 frame. The second
	 * applyAspect argument is height over width, as mode 0 passes height/width; e.g. mode -1
	 * passes 0.5625, a 16:9 box. Mode 1 and any unknown mode get a free aspect.
	 */
	private void updateCropOverlay(int mode) {
        if (watermarkView != null) {
            // Hidden while the overlay changes; scheduleWatermarkUpdate shows it again once it is
            // repositioned.
            watermarkView.setVisibility(View.INVISIBLE);
        }
		final RectF mOriginalRectF;
		if (isLandRotate()) {
			mOriginalRectF = new RectF(0, 0, mediaObject.getHeight(), mediaObject.getWidth());
		} else {
			mOriginalRectF = new RectF(0, 0, mediaObject.getWidth(), mediaObject.getHeight());
		}
		if (cropRect.isEmpty()) {
			cropRect = new RectF(mOriginalRectF);
		}
        cropOverlay.initialize(cropRect, mOriginalRectF, 0);
		if (showProportion) {

			videoOb.setCropMode(mode);
			cropOverlay.applyAspectText(getText(R.string.veliteuisdk_preview_crop).toString());

			if (mode == 2) {
				cropOverlay.applySquareAspect();
			} else if (mode == 0) {
				cropOverlay.applyAspect(1, 1 / (mOriginalRectF.width() / mOriginalRectF.height()));
			} else if (mode == -1) {
				cropOverlay.applyAspect(1, 0.5625f);
			} else if (mode == -2) {
				cropOverlay.applyAspect(1, 1.7777778f);
			} else if (mode == 3) {
				cropOverlay.applyAspect(1, 0.75f);
			} else if (mode == 4) {
				cropOverlay.applyAspect(1, 1.3333334f);
			} else if (mode == 5) {
				cropOverlay.applyAspect(1, 1.1666666f);
			} else if (mode == 6) {
				cropOverlay.applyAspect(1, 1.25f);
			} else {
                cropOverlay.applyFreeAspect();
			}
		} else {
			cropOverlay.applyAspect(1, 1 / (cropRect.width() / cropRect.height()));
			cropOverlay.setCanMove(true);
		}
        scheduleWatermarkUpdate();
    }

	/**
	 * Clears the working crop so the new ratio starts from the full frame, then checks only the
	 * given button among radioButtons. Picking any mode other than free enables the reset button.
	 */
	private void selectCropOption(int mode, RadioButton radioButton) {
		if (showProportion) {
			cropRect.setEmpty();
		}
		cropRect.setEmpty();
		cropMode = mode;
		updateCropOverlay(mode);

		if (mode != 1) {
			setResetSelected(true);
		}
		for (int i = 0; i < radioButtons.size(); i++) {
			if (radioButton != (radioButtons.get(i))) {
				(radioButtons.get(i)).setChecked(false);
			} else {
				(radioButtons.get(i)).setChecked(true);
			}
		}
	}

	private boolean isLandRotate() {
		return mediaObject.checkIsLandRotate();
	}

	/**
	 * Launches the crop screen for a scene with ratio buttons and mirror controls shown.
	 * startActivityForResult is used only when the context is an Activity and requestCode is above
	 * 0; otherwise no result comes back.
	 */
	public static void start(Context context, Scene scene, int requestCode) {
		Intent i = new Intent(context, CropActivity.class);
		i.putExtra("intent_extra_scene", scene);
		i.putExtra("need_export", true);
		i.putExtra("show_proportion", true);
		i.putExtra("hide_mirror", false);
		i.putExtra("title", context.getString(R.string.veliteuisdk_preview_crop));
		i.putExtra("param_gone_bottom_menu", true);
		if (context instanceof Activity && requestCode > 0) {
			((Activity) context).startActivityForResult(i, requestCode);
		} else {
			context.startActivity(i);
		}
	}

	/**
	 * Aligns the watermark's bottom-right corner with the crop's. The crop comes back as fractions
	 * of the container, so crop (0.1, 0.1, 0.9, 0.9) in a 1000x800 container with a 200x50
	 * watermark gives margins 900-200=700 and 720-50=670.
	 */
	private void updateWatermarkPosition() {
		if (watermarkView == null || cropOverlay == null) {
			return;
		}

		RectF rectF = cropOverlay.getCropF();
		int width = previewContainer.getWidth();
		int height = previewContainer.getHeight();

		rectF.left *= width;
		rectF.right *= width;
		rectF.top *= height;
		rectF.bottom *= height;

		FrameLayout.LayoutParams watermarkLayoutParams = new FrameLayout.LayoutParams(watermarkWidth, watermarkHeight);
		watermarkLayoutParams.leftMargin = (int) (rectF.right - watermarkWidth);
		watermarkLayoutParams.topMargin = (int) (rectF.bottom - watermarkHeight);

		watermarkView.setLayoutParams(watermarkLayoutParams);

	}

	/**
	 * Discards the current player and project and builds a new single-scene project from
	 * mediaObject; a failed build is only printed, leaving the preview empty.
	 */
	private void reload() {
		videoView.reset();
		virtualVideo.reset();
		Scene scene = VirtualVideo.createScene();
		scene.addMedia(mediaObject);
		virtualVideo.addScene(scene);
		try {
			virtualVideo.build(videoView);
		} catch (InvalidStateException ex) {
			ex.printStackTrace();
		}

	}

	/**
	 * With null media the screen ends with RESULT_CANCELED. Otherwise a cover snapshot is rendered
	 * from a copy of the media on a background thread, and the export dialog opens on completion.
	 */
	private void exportMedia(final MediaObject mediaObject) {
		pauseVideo();
		if (mediaObject == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		final ExportDialog exportDialog = new ExportDialog(this, video -> {
			Scene scene = VirtualVideo.createScene();
			scene.addMedia(mediaObject);
			video.addScene(scene);
		});

		// The ratio handed to the dialog is clip width over height, swapped for a
		// landscape-rotated media; e.g. a 1200x900 clip gives 1.333. With no clip or an empty clip
		// it stays 0.
		final RectF clipRectF = mediaObject.getClipRectF();
		float ratio = 0;
		if (null != clipRectF && !clipRectF.isEmpty()) {
			if (mediaObject.checkIsLandRotate()) {
				ratio = clipRectF.height() / (clipRectF.width());
			} else {
				ratio = clipRectF.width() / (clipRectF.height());
			}
		}
		final float finalRatio = ratio;
		ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
			Bitmap coverImage = null;

			@Override
			public void onBackground() {
				coverImage = SnapshotCapture.createSnapshot(CropActivity.this,
						videoView.getVideoWidth(),
						videoView.getVideoHeight(), new VideoConfigurer() {
							@Override
							public void apply(VirtualVideo virtualVideo) {
								Scene scene = VirtualVideo.createScene();
								scene.addMedia(mediaObject.copy());
								virtualVideo.addScene(scene);
							}

						});
			}

			@Override
			public void onEnd() {
				super.onEnd();
				exportDialog.setCoverBitmap(coverImage);
				exportDialog.showExport(finalRatio, exportListener);

			}
		});

	}

	/**
	 * Takes milliseconds: shows the time label, then seeks the player after converting back with
	 * ms2s.
	 */
	private void seekToTime(int progress) {
		currentTimeText.setText(getTime(progress));
		videoView.seekTo(MiscUtils.ms2s(progress));
	}

	/**
	 * Copy of mediaObject holding the final clip, set by onSure and read when storage permission
	 * is granted.
	 */
	private MediaObject resultMedia;

	@Override
	public ExportConfiguration getExportConfig() {
		return BaseSdkEntry.getSdkService().getExportConfig();
	}

	@Override
	public void onStorageWithPermissionGranted() {
		exportMedia(resultMedia);
	}

	@Override
	public void clickView(View v) {
        // Cancel is handled before pauseVideo, since onBackPressed stops the player itself.
        if (v.getId() == R.id.ivCancel) {
            onBackPressed();
            return;
        }
		pauseVideo();
		// Reset restores the angle and flip saved in initPlayer, goes back to free mode with no
		// clip or show rect, restores the preview aspect, rebuilds the player and rewinds the time
		// controls to zero.
		if (v.getId() == R.id.tvResetAll) {
			cropRect = new RectF(resetCropRect);
			mediaObject.setShowAngle(originalAngle);
			mediaObject.setFlipType(originalFlipType);
			selectCropOption(1, rbFree);
			mediaObject.setShowRectF(null);
			mediaObject.setClipRectF(null);
			layoutPreviewFrame.setAspectRatio(aspectRatio);
			setResetSelected(false);
			reload();
			currentTimeText.setText("00:00.0");
			videoView.seekTo(0);
			playProgressSeekBar.setProgress(0);
			currentPlaybackPosition = 0;

		} else if (v.getId() == R.id.ivRotate) {
			isRotate = true;
			rotateMedia();
			setResetSelected(true);

		} else if (v.getId() == R.id.ivMirrorUpdown) {
			mirrorMedia(true);
			setResetSelected(true);
		} else if (v.getId() == R.id.ivMirrorLeftright) {
			mirrorMedia(false);
			setResetSelected(true);
		} else if (v.getId() == R.id.ivSure) {
			onSure();
		}
	}

	@Override
	protected void onExport() {
		onSure();
	}

	@Override
	public void onBackPressed() {
        // Returns the playback position as "extra_ext_progress", the same extra initPlayer seeks
        // to on start, so a caller can resume at that point.
        Intent intent = new Intent();
        intent.putExtra("extra_ext_progress", videoView.getCurrentPosition());
        setResult(Activity.RESULT_CANCELED, intent);
		if (videoView != null) {
			videoView.stop();
		}
        finish();


    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TAG = "CropActivity";
        // 首先验证VE SDK是否初始化成功
        if (!AlvaZa.isInitialized()) {
			Log.e(TAG, "onCreate: AlvaZa not initialized!");
            // VE SDK未初始化，立即退出
            finish();
            return;
        }

		// Android 6.0 至 9 检查存储写权限
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
				Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
			if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
					!= PackageManager.PERMISSION_GRANTED) {
				finish();
				return;
			}
		}

		setContentView(R.layout.velite_activity_crop_layout);

		final Intent intent = getIntent();
		scene = intent.getParcelableExtra("intent_extra_scene");
		title = intent.getStringExtra("title");

		// When set, the title bar is used and the play/seek controls are wired at the end of
		// onCreate; otherwise the bottom title shows the "title" extra or a default string.
		final boolean param_gone_bottom_menu = intent.getBooleanExtra("param_gone_bottom_menu", false);
		if (param_gone_bottom_menu) {
			setupTitleBar(R.string.veliteuisdk_screen_crop);
		} else {
			findViewById(R.id.titlebar_layout).setVisibility(View.GONE);
			final TextView tvBottomTitle = $(R.id.tvBottomTitle);
			if (!TextUtils.isEmpty(title)) {
				tvBottomTitle.setText(title);
			} else {
				tvBottomTitle.setText(R.string.veliteuisdk_preview_edit_pic);
			}
		}

		previewContainer = findViewById(R.id.rlVideoCropFramePreview);
		watermarkView = LayoutInflater.from(this).inflate(R.layout.watermark_layout, null);

		// The preview frame is a FrameLayout: the watermark starts in its bottom right corner.
		FrameLayout.LayoutParams watermarkViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT | Gravity.BOTTOM);
		// Runs once: it removes itself and records the laid-out size that updateWatermarkPosition
		// needs.
		watermarkView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				watermarkView.getViewTreeObserver().removeOnPreDrawListener(this);
				watermarkWidth = watermarkView.getWidth();
				watermarkHeight = watermarkView.getHeight();
				return true;
			}
		});

        watermarkView.setVisibility(View.INVISIBLE);
		previewContainer.addView(watermarkView, watermarkViewLayoutParams);
        watermarkView.findViewById(R.id.ivWatermarkClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmRemoveWatermark();
            }
        });
		mediaAspect = intent.getFloatExtra("media_asp", -1);
		defaultCropAspect = intent.getFloatExtra("param_default_crop_asp", -1);
		showProportion = intent.getBooleanExtra("show_proportion", true);
		boolean hideMirror = intent.getBooleanExtra("hide_mirror", false);
		hideCropView = intent.getBooleanExtra("hide_cropview", false);
		title = intent.getStringExtra("title");
		// 初始化所有RadioButton
		initRadioButtons();

		if (!hideMirror) {
			hide_mirror = intent.getBooleanExtra("hide_mirror_menu", false);
			if (hide_mirror) {
				$(R.id.ivMirrorLeftright).setVisibility(View.GONE);
				$(R.id.ivMirrorUpdown).setVisibility(View.GONE);
			}
		}

		proportionLayout = $(R.id.ivProportionLayout);
		if (!showProportion) {
			proportionLayout.setVisibility(View.GONE);
		}

		// Every step below needs the media, so a missing scene ends the screen here.
		if (scene == null) {
			finish();
			return;
		}
		// Only the first media of the scene is edited; originalMedia keeps an untouched copy.
		mediaObject = scene.getAllMedia().get(0);
		final MediaObject media_bk = originalMedia = mediaObject.copy();
		// Integer division snaps the show angle down to a multiple of 90, e.g. 135 becomes 90,
		// which the rotation mappings in onSure and initPlayer rely on.
		mediaObject.setShowAngle(media_bk.getShowAngle() / 90 * 90);

		videoOb = (VideoOb) mediaObject.getTag();
		if (videoOb == null) {
			videoOb = VideoOb.createVideoOb(mediaObject.getMediaPath());
			mediaObject.setTag(videoOb);
		}
		// A single valid animation group has its first animation kept, then all animations are
		// cleared so the preview plays the bare media.
		final List<AnimationGroup> animGroupList = mediaObject.getAnimGroupList();
		if (null != animGroupList) {
			if (animGroupList.size() == 1 && animGroupList.get(0).isValid()) {
				animationObject = animGroupList.get(0).getAnimationObjectList().get(0);
			}
		}
		mediaObject.setAnimationList(null);

		// A default crop aspect is applied only while the saved crop mode is 0 or 1 and the clip
		// is missing, empty, or within 1 pixel of the full frame in either orientation, so an
		// existing user crop is kept.
		if (defaultCropAspect > 0) {
			if ((videoOb.getCropMode() == 0
					|| videoOb.getCropMode() == 1 || videoOb
							.getCropMode() == 0)
					&& (((null == mediaObject.getClipRectF())
							|| (mediaObject.getClipRectF().isEmpty())
							|| (Math.abs(mediaObject.getClipRectF()
									.width() - mediaObject.getWidthInternal()) < 1 && Math
									.abs(mediaObject.getClipRectF()
											.height() - mediaObject.getHeightInternal()) < 1)) || (Math
							.abs(mediaObject.getClipRectF().width()
									- mediaObject.getHeightInternal()) < 1 && Math
							.abs(mediaObject.getClipRectF().height()
									- mediaObject.getWidthInternal()) < 1))) {

				// Known ratios map to modes within 0.01; e.g. 0.5625 matches 9/16 and gives mode
				// -2. Any other ratio gets mode 0 plus a fitted clip, using swapped sides when the
				// angle is 90 or 270.
				if (Math.abs(defaultCropAspect - 1) < .01f) { // 1 :1
					videoOb.setCropMode(2);
				} else if (Math
						.abs(defaultCropAspect - (float) (9.0 / 16)) < .01f) { // 9 ：16
					videoOb.setCropMode(-2);
				} else if (Math
						.abs(defaultCropAspect - (float) (16.0 / 9)) < .01f) { // 16 ：9
					videoOb.setCropMode(-1);
				} else if (Math.abs(defaultCropAspect
						- ((float) mediaObject.getWidth() / mediaObject
								.getHeight())) < .01f) { // 原比例
					videoOb.setCropMode(0);
				} else { // 其他比例，按比例计算裁切区域
					videoOb.setCropMode(0);
					if (defaultCropAspect > 0) {
						Rect rect;
						cropRect = new RectF();
						rect = new Rect();
						if (mediaObject.getAngle() == 270
								|| mediaObject.getAngle() == 90) {
							MiscUtils.fixClipRect(defaultCropAspect, mediaObject.getHeight(), mediaObject.getWidth(), rect);
						} else {
							MiscUtils.fixClipRect(defaultCropAspect, mediaObject.getWidth(), mediaObject.getHeight(), rect);
						}
						mediaObject.setClipRectF(new RectF(rect));
					}
				}
			}
		}
		// A missing or full-frame clip is replaced by one fitted to the "media_asp" aspect, if
		// that extra was given.
		final RectF clipRectF = mediaObject.getClipRectF();
		if (null == clipRectF || clipRectF.isEmpty()
				|| (clipRectF.width() == mediaObject.getWidth() && clipRectF
						.height() == mediaObject.getHeight())) {
			if (-1 != mediaAspect) {
				Rect rect = new Rect();
				MiscUtils.fixClipRect(mediaAspect, mediaObject.getWidth(), mediaObject.getHeight(), rect);
				mediaObject.setClipRect(rect);
			}
		}

		mirrorLayout = $(R.id.llRotateMirror);
		if (hideMirror) {
			mirrorLayout.setVisibility(View.GONE);
		}
		cbApplyToAll = $(R.id.cbApplyToAll);
		$(R.id.mRCLayout).setVisibility(View.VISIBLE);
        cbApplyToAll.setVisibility(View.GONE);

        // initCropView binds videoView and the preview frame, which initPlayer uses, so this order
        // must stay.
        initCropView();
        initPlayer();

		timeLayout = $(R.id.rlTime);
        playToggleButton = $(R.id.btnPlay);
		currentTimeText = $(R.id.tvPlayTime);
		totalTimeText = $(R.id.tvTotalTime);
		playProgressSeekBar = $(R.id.seekBarTime);


		if (param_gone_bottom_menu) {
            cropOverlay.setOverlayShadowColor(ContextCompat.getColor(this, R.color.transparent_black));
			timeLayout.setVisibility(View.VISIBLE);
            playToggleButton.setOnClickListener(this::onPlayClick);
            // Seek position is progress over max times the duration; e.g. progress 250 of 1000 on
            // a 12 duration gives 3.
            playProgressSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
				boolean isPlaying = false;

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
					if (fromUser) {
						currentPlaybackPosition = (progress / 1) * 1f / playProgressSeekBar.getMax() * videoDuration;
						seekToTime(MiscUtils.s2ms(currentPlaybackPosition));
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
					// Remembers whether playback was running so it can resume after the drag;
					// pausing keeps frames from moving under the thumb.
					isPlaying = videoView.isPlaying();
					if (isPlaying) {
						pauseVideo();
					}
				}

				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					currentPlaybackPosition = ((seekBar.getProgress() / 1) * 1f / seekBar.getMax() * videoDuration);
					videoView.seekTo(currentPlaybackPosition);
					if (isPlaying) {
						resumeVideo();
					}
				}
			});
		}
	}

	private void onPlayClick(View view) {
		playVideo();
	}

	/**
	 * Maps the on-screen crop back to unrotated media coordinates. For show angle 90 with media
	 * width 1920 and crop (100, 200, 400, 800) the result is (1920-800, 100, 1720, 400): width and
	 * height swap. initPlayer applies the inverse mapping, so the two must change together.
	 */
	private void onSure() {
		final RectF cropF = cropOverlay.getCrop(); // 裁切区域
		int mMediaWidth = mediaObject.getWidth();
		int mMediaHeight = mediaObject.getHeight();

		RectF mRectF = null;
		if (mediaObject.getShowAngle() == 90) {
			mRectF = new RectF(mMediaWidth - cropF.bottom, cropF.left, mMediaWidth
					- cropF.bottom + cropF.height(), cropF.left + cropF.width());
		} else if (mediaObject.getShowAngle() == 180) {
			mRectF = new RectF(mMediaWidth - cropF.right, mMediaHeight
					- cropF.bottom, mMediaWidth - cropF.right + cropF.width(),
					mMediaHeight - cropF.bottom + cropF.height());
		} else if (mediaObject.getShowAngle() == 270) {
			mRectF = new RectF(cropF.top, mMediaHeight - cropF.right, cropF.top
					+ cropF.height(), mMediaHeight - cropF.right + cropF.width());
		} else {
			mRectF = new RectF(cropF.left, cropF.top, cropF.right, cropF.bottom);
		}

		pauseVideo();
		resultMedia = mediaObject.copy();
		resultMedia.setClipRectF(mRectF);

		// The export itself runs from onStorageWithPermissionGranted, which reads resultMedia set
		// just above.
		checkStoragePermission(0);

	}

	/**
	 * Toggles playback. Resuming seeks to currentPlaybackPosition first, so play starts where the
	 * seek bar or last completion left it.
	 */
	private void playVideo() {
		if (videoView.isPlaying()) {
			videoView.stop();
			pauseVideo();
		} else {
			videoView.seekTo(currentPlaybackPosition);
			resumeVideo();
		}
	}

	/**
	 * Removes the watermark from the preview, clears the watermark path in the shared export
	 * configuration, and nulls the field so later watermark updates skip it.
	 */
	private void removeWatermark(DialogInterface dialogInterface, int i) {
        previewContainer.removeView(watermarkView);
        BaseSdkEntry.getSdkService().getExportConfig().setWatermarkPath(null);
		watermarkView = null;
	}

	private void confirmRemoveWatermark() {
		DialogUtils.showAlertDialog(this, R.string.veliteuisdk_alert_remove_watermark, R.string.veliteuisdk_del, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				removeWatermark(dialogInterface, i);
			}
		}, R.string.veliteuisdk_cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

			}
		});
	}

	/**
	 * Adds 90 degrees per press and drops the clip and show rects. In free mode the current crop
	 * is rotated along with the media; in other modes it is cleared so the ratio is redrawn on the
	 * full frame. The crop overlay stays hidden until the rebuilt player is prepared.
	 */
	private void rotateMedia() {

		final MediaObject mediaItem = mediaObject;
		if (null == mediaItem) {
			return;
		}

		int angle = mediaItem.getShowAngle();

		mediaItem.setShowRectF(null);
		mediaItem.setClipRectF(null);
        cropOverlay.setVisibility(View.INVISIBLE);
        if (watermarkView != null) {
            watermarkView.setVisibility(View.INVISIBLE);
        }
        angle += 90;
		mediaItem.setShowAngle(angle);
		if(cropMode == 1)  //自由裁剪还需要对RectF进行处理
		{
			cropRect = TimeUtils.rotateCropRect(cropOverlay.getCrop(), cropOverlay.getPhoto());
		}
		else
		{
			cropRect.setEmpty();
		}
		resetCropRect.setEmpty();
		// Preview aspect for the new orientation, width over height with the sides swapped when
		// landscape-rotated.
		double asp = isLandRotate() ? (double) mediaObject.getHeight() / (double) mediaObject.getWidth() : (double) mediaObject.getWidth() / (double) mediaObject.getHeight();
		layoutPreviewFrame.setAspectRatio(asp);
		videoView.build();
		videoView.seekTo(currentPlaybackPosition);
	}

	/**
	 * Posted with retryDelay so positioning runs after the overlay has been laid out with its new
	 * crop.
	 */
	private Runnable showWatermarkRunnable = new Runnable() {
		@Override
		public void run() {
            updateWatermarkPosition();
            if (watermarkView != null) {
                watermarkView.setVisibility(View.VISIBLE);
            }
		}
	};

	/**
	 * Shows the overlay after the player is prepared, unless the "hide_cropview" extra asked to
	 * keep it hidden.
	 */
	private Runnable showCropRunnable = new Runnable() {
		@Override
		public void run() {
			if (!hideCropView) {
                cropOverlay.setVisibility(View.VISIBLE);
                cropOverlay.setUnAbleBorder();
			}
		}
	};

	private void refreshCrop() {
		reapplyCropMode();

		if (isRotate) {
			isRotate = false;
		}
	}

	/**
	 * Delay in milliseconds for the posted watermark and crop overlay runnables.
	 */
	private final int retryDelay = 10;

    private void scheduleWatermarkUpdate() {
        if (watermarkView != null) {
            // Drops a pending run so quick successive crop moves show the watermark only once.
            watermarkView.removeCallbacks(showWatermarkRunnable);
            watermarkView.postDelayed(showWatermarkRunnable, retryDelay);
        }
    }

	private void reapplyCropMode() {
		updateCropOverlay(cropMode);
	}

	@SuppressLint("ResourceType")
	private void setResetSelected(boolean selected) {
		resetAllView.setSelected(selected);
	}

	/**
	 * Wires player callbacks, converts the saved clip into displayed coordinates as cropRect,
	 * saves reset values, then strips the clip from mediaObject so the preview shows the full
	 * frame for the overlay to crop.
	 */
	private void initPlayer() {

		cropMode = 1;
		virtualVideo = new VirtualVideo();
		videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {

			@Override
			public void onPlayerPrepared() {
				// Each player build ends here: ratio buttons become usable, the crop is redrawn
				// for the current mode, and the overlay appears after retryDelay.
				proportionLayout.setClickable(true);
				DialogUtils.dismissDialog();
				layoutPreviewFrame.removeCallbacks(showCropRunnable);
				refreshCrop();
                layoutPreviewFrame.postDelayed(showCropRunnable, retryDelay);
				videoDuration = videoView.getDuration();
				int duration = MiscUtils.s2ms(videoDuration);
				totalTimeText.setText(getTime(duration));
			}

			@Override
			public boolean onPlayerError(int what, int extra) {
				onToast(R.string.veliteuisdk_preview_error);
				return true;
			}

			@Override
			public void onPlayerCompletion() {
				// At the end, the controls rewind to zero, so the next play starts at the
				// beginning.
				pauseVideo();
				currentPlaybackPosition = 0;
				seekToTime(0);
				playProgressSeekBar.setProgress(0);
			}

			@Override
			public void onGetCurrentPosition(float timestamp) {
				currentPlaybackPosition = timestamp;
				// Maps time to seek bar steps; e.g. timestamp 3 on a 12 duration with max 1000
				// gives 250.
				float progress = timestamp / videoDuration * playProgressSeekBar.getMax();
				currentTimeText.setText(getTime(MiscUtils.s2ms(timestamp)));
				playProgressSeekBar.setProgress((int) Math.floor(progress));
			}
		});

        final RectF clipRectF = mediaObject.getClipRectF();
        // Inverse of the mapping in onSure. For angle 90, width 1920 and clip (1120, 100, 1720,
        // 400) it gives (100, 200, 400, 800). With angle 0 the clip is copied, and a null clip
        // yields an empty cropRect.
        if (!(mediaObject.getShowAngle() == 0) && null != clipRectF) {
            final int showWidth = mediaObject.getWidth();
            final int showHeight = mediaObject.getHeight();
            RectF mRectF = new RectF();
            if (mediaObject.getShowAngle() == 90) {
                mRectF.set(clipRectF.top,
                        showWidth - clipRectF.right,
                        clipRectF.top + clipRectF.height(),
                        showWidth - clipRectF.right + clipRectF.width());
            } else if (mediaObject.getShowAngle() == 180) {
                mRectF.set(showWidth - clipRectF.right,
                        showHeight - clipRectF.bottom,
                        showWidth - clipRectF.right + clipRectF.width(),
                        showHeight - clipRectF.bottom + clipRectF.height());
            } else if (mediaObject.getShowAngle() == 270) {
                mRectF.set(showHeight - clipRectF.bottom,
                        clipRectF.left,
                        showHeight - clipRectF.bottom + clipRectF.height(),
                        clipRectF.left + clipRectF.width());
            } else {
                mRectF.set(clipRectF);
            }
			cropRect = new RectF(mRectF);
        } else {
			cropRect = new RectF(clipRectF);
        }
		resetCropRect = new RectF(cropRect);
		setResetSelected(false);

		// Angle and flip saved here are what the reset button restores.
		originalAngle = mediaObject.getAngle();
		originalFlipType = mediaObject.getFlipType();

		mediaObject.setClipRectF(null);
        mediaObject.setShowRectF(null);

        reload();
        // Starts at the position passed by the caller, 0 when absent.
        videoView.seekTo(getIntent().getFloatExtra("extra_ext_progress", 0));
        videoView.setAutoRepeat(false);
        videoView.setOnInfoListener(infoListener);

    }

	@Override
	protected void onDestroy() {
		// The view is cleaned up before super.onDestroy and the project released after.
		if (videoView != null) {
			videoView.cleanUp();
			videoView = null;
		}
		super.onDestroy();
		if (virtualVideo != null) {
			virtualVideo.release();
			virtualVideo = null;
		}
	}

	@Override
	protected void onPause() {
		pauseVideo();
		super.onPause();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (videoView.isPlaying()) {
			resumeVideo();
		} else {
			pauseVideo();
		}
	}

	/**
	 * Flips the media vertically or horizontally, rebuilds the player and returns to the current
	 * time.
	 */
	private void mirrorMedia(boolean isUpdown) {
		if (isUpdown) {
			mediaObject.setFlipType(TimeUtils.getVerticalFlipType(mediaObject));
		} else {

			mediaObject.setFlipType(TimeUtils.getHorizontalFlipType(mediaObject));
		}
		videoView.build();

		videoView.seekTo(currentPlaybackPosition);
	}


	private void initCropView() {
		videoView = $(R.id.vvMediaPlayer);
		cropOverlay = $(R.id.cvVideoCrop);
		resetAllView = $(R.id.tvResetAll);

		layoutPreviewFrame = $(R.id.rlVideoCropFramePreview);
        cropOverlay.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		// Once the crop no longer matches the media size, the reset button is enabled. The
		// watermark is moved at once and again after the delay, to catch the overlay's final
		// position.
		cropOverlay.setIcropListener(new CropView.ICropListener() {
			@Override
			public void onMove() {
				if(!resetAllView.isSelected()) {
					if(cropOverlay.getCrop().width() != mediaObject.getWidth()
							|| cropOverlay.getCrop().height() != mediaObject.getHeight())
					{
						setResetSelected(true);
					}
				}
                updateWatermarkPosition();
                scheduleWatermarkUpdate();
            }

			@Override
			public void onPlayState() {

			}

		});

        // Aspect is taken from the media in displayed orientation.
        if (isLandRotate()) {
			aspectRatio = mediaObject.getHeight() / (double) mediaObject.getWidth();
        } else {
			aspectRatio = mediaObject.getWidth() / (double) mediaObject.getHeight();
        }
		layoutPreviewFrame.setAspectRatio(aspectRatio);
    }


    /**
     * Binds the ratio buttons to their modes; radioButtons is the list selectCropOption uses to
     * keep exactly one checked.
     */
    private void initRadioButtons() {
        rbOrigin = $(R.id.rbCropOriginal);
        rbFree = $(R.id.rbCropFree);
        rb1x1 = $(R.id.rbProportion1x1);
        rb169 = $(R.id.rbProportion169);
        rb916 = $(R.id.rbProportion916);
        rb43 = $(R.id.rbProportion43);
        rb34 = $(R.id.rbProportion34);
        rb67 = $(R.id.rbProportion67);
        rb45 = $(R.id.rbProportion45);

		rbOrigin.setOnClickListener(this::onOriginalClick);
		rbFree.setOnClickListener(this::onFreeClick);
		rb1x1.setOnClickListener(this::onRatio1x1Click);
		rb169.setOnClickListener(this::onRatio169Click);
		rb916.setOnClickListener(this::onRatio916Click);
		rb43.setOnClickListener(this::onRatio43Click);
		rb34.setOnClickListener(this::onRatio34Click);
		rb67.setOnClickListener(this::onRatio67Click);
		rb45.setOnClickListener(this::onRatio45Click);

        radioButtons.add(rbOrigin);
        radioButtons.add(rbFree);
        radioButtons.add(rb1x1);
        radioButtons.add(rb169);
        radioButtons.add(rb916);
        radioButtons.add(rb43);
        radioButtons.add(rb34);
        radioButtons.add(rb67);
        radioButtons.add(rb45);
	}

	// 比例按钮点击回调
	private void onOriginalClick(View v) {
        selectCropOption(0, rbOrigin);
    }

	private void onFreeClick(View v) {
        selectCropOption(1, rbFree);
    }

	private void onRatio1x1Click(View v) {
        selectCropOption(2, rb1x1);
    }

	private void onRatio169Click(View v) {
        selectCropOption(-1, rb169);
    }

	private void onRatio916Click(View v) {
        selectCropOption(-2, rb916);
    }

	private void onRatio43Click(View v) {
        selectCropOption(3, rb43);
    }

	private void onRatio34Click(View v) {
        selectCropOption(4, rb34);
    }

	private void onRatio67Click(View v) {
        selectCropOption(5, rb67);
    }

	private void onRatio45Click(View v) {
        selectCropOption(6, rb45);
    }
}
