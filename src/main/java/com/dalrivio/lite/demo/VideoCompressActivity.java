/*
 * Screen that previews one video and compresses it, either with a preset quality mode or with a
 * custom resolution, frame rate and bit rate. onCreate wires the views and listeners, then init
 * reads the scene from the intent and builds the preview, and loadMediaInfo reads the source frame
 * rate, bit rate and file size before the smart-mode radio button is checked to apply the first
 * preset. The radio groups and seek bars write shared fields (targetWidth, targetHeight,
 * selectedHeight, frameRate, targetBitRate) and refresh the size estimate. startExport passes
 * these fields to ExportDialog as a VideoConfig; startCompress passes them to the SDK as a
 * CompressConfiguration and returns the output path as the activity result.
 */
package com.dalrivio.lite.demo;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alvaza.PlayerControl;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VideoConfig;
import com.dalrivio.api.BaseSdkEntry;
import com.dalrivio.api.SdkService;
import com.dalrivio.api.manager.CompressConfiguration;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.VideoMetadataRetriever;
import com.dalrivio.lite.ExportDialog;
import com.dalrivio.lite.R;
import com.dalrivio.lite.api.ICompressVideoCallback;
import com.dalrivio.lite.api.SdkEntry;
import com.dalrivio.lite.base.LiteBaseActivity;
import com.dalrivio.lite.ui.HorizontalSeekbar;
import com.dalrivio.publik.ui.LoadingDialog2;
import com.dalrivio.publik.utils.DialogUtils;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.TimeFormatUtils;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.utils.UriUtils;

import java.io.File;
import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

/**
 * 视频压缩
 */
public class VideoCompressActivity extends LiteBaseActivity implements View.OnClickListener {

    /**
     * Scene from the intent; only its first media object is previewed, measured and compressed.
     */
    private Scene scene = null;
    private MediaObject mediaObject = null;

    /**
     * Preview model built from the scene in init; startCompress also reads its frame-0 snapshot as
     * the progress dialog background.
     */
    private VirtualVideo mVirtualVideo;

    /**
     * Source width divided by height, e.g. 1920x1080 gives about 1.78; the preview frame keeps
     * this ratio.
     */
    private float aspectRatio = 0.0F;

    // data
    private float sourceBitRate;// 源视频的码率
    private int sourceFrameRate;// 源视频的帧率
    private int targetWidth = 480;
    private int targetHeight = 640;
    private int selectedHeight;// 当前选中的高
    private int minSide;// 取宽高的最小值,用于“分辨率”选项
    /**
     * Target bit rate in Mbps, shared by the presets, the custom seek bar, the size estimate and
     * both export paths; loadMediaInfo replaces the 0.85 default with the source rate.
     */
    private float targetBitRate = 0.85f;
    private float duration;
    private int frameRate;
    /**
     * Written by setSizeMode and nowhere read in this class.
     */
    private int sizeMode = 0;// 0不自定义， 1自定义
    /**
     * Index into the resolution seek bar options: 0 original, 1 480, 2 720, 3 1080.
     */
    private int sizeLevel;// 原视频的分辨率等级
    /**
     * Index into the frame-rate seek bar options: 0 original, 1 20, 2 24, 3 30.
     */
    private int fpsLevel;// 原视频的帧率等级
    /**
     * Level the resolution bar snaps back to when "original" is rejected because the short side is
     * above 1080.
     */
    private int savedSizeLevel;// 保存分辨率的值
    private int savedFpsLevel;// 保存帧率的值
    /**
     * Lets onSizeModeChanged position the frame-rate bar only the first time its panel is shown.
     */
    private boolean fpsFirstShow = true;

    private ImageView playbackButton;

    private TextView srcSizeText;
    private TextView srcSizesText;// 自定义下的原分辨率
    private TextView srcFrameText;
    private TextView srcFramesText;// 自定义下的原帧率
    private TextView srcBitRateText;
    private TextView srcBitRatesText;// 自定义下的原码率
    private TextView oldSizeText;
    private TextView newSizeText;// 新视频最终大小
    private TextView customNewSizeText;// 自定义下的新视频最终大小
    private TextView bitRateText;// 自定义码率
    private TextView playTimeText;
    private TextView totalTimeText;

    private PreviewFrameLayout previewFrame;
    private VirtualVideoView videoView;

    private SeekBar bitRateSeekBar;
    private SeekBar timeSeekBar;

    /**
     * Source size in MB; it caps estimatedNewSize so the estimate never exceeds the original.
     */
    private float estimatedOldSize;
    private float estimatedNewSize;
    private HorizontalSeekbar sizeSeekBar;
    private HorizontalSeekbar fpsSeekBar;

    private Bitmap snapshotBitmap;

    private LinearLayout customPreviewLayout;
    private LinearLayout customLayout;// 自定义布局
    private LinearLayout nonCustomLayout;// 不自定义参数的布局
    /**
     * Message that re-enables the export buttons; it is sent with a 1000 ms delay after each
     * export tap, so rapid repeat taps are ignored for that long.
     */
    private final int MSG_ENABLE_CONTROLS = 101;
    /**
     * Despite its name, this holds the player duration converted with secondsToMs; the time seek
     * bar works in the same unit.
     */
    private int maxTimeSeconds;
    /**
     * Main-thread handler, so the background snapshot task in startCompress can show UI by sending
     * message 100.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int what = msg.what;
            // Message 100 builds the progress dialog only once, with the snapshot as background;
            // onProgress updates nothing until this dialog exists.
            if (what == 100) {
                if (progressDialog == null) {
                    progressDialog = DialogUtils.showLoadingDialog(VideoCompressActivity.this, getString(R.string.exporting), false, true, dialog -> {
                    });
                    progressDialog.setBackgroundImage(snapshotBitmap);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // Tapping cancel on the progress dialog asks for confirmation before
                    // compression is stopped.
                    progressDialog.setOnCancelClickListener(VideoCompressActivity.this::showCancelExportDialog);
                }
                // Keeps the screen on while compressing; onCompressError clears the flag again.
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            } else if (what == MSG_ENABLE_CONTROLS) {
                setControlsEnabled(true);
            }
        }
    };
    private LoadingDialog2 progressDialog = null;
    private Dialog dialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.veliteuisdk_activity_video_compress);
        initView();
        // initView must run first, because init and loadMediaInfo write into the views it looks
        // up.
        init();
        showWatermark(previewFrame);
        // Posted so the text size is measured after layout; when it is above 33 pixels, the two
        // compress icons are hidden.
        oldSizeText.post(() -> {
            float textSize = oldSizeText.getTextSize();
            if (textSize > 33) {
                Log.e(TAG, "run: ===>" + textSize);
                $(R.id.iv_compress_ago).setVisibility(View.GONE);
                $(R.id.iv_compress_afte).setVisibility(View.GONE);
            }
        });
    }

    private void init() {
        setupTitleBar(R.string.veliteuisdk_compress);
        scene = getIntent().getParcelableExtra("intent_extra_scene");
        // Without a scene there is nothing to compress, so the screen shows a toast and closes.
        if (scene == null) {
            onToast(R.string.veliteuisdk_no_media);
            finish();
            return;
        }
        mediaObject = scene.getAllMedia().get(0);
        aspectRatio = mediaObject.getWidth() / (float) (mediaObject.getHeight());
        previewFrame.setAspectRatio(aspectRatio);
        mVirtualVideo = new VirtualVideo();
        mVirtualVideo.addScene(scene);
        try {
            // If build throws, the trace is printed and setup continues.
            mVirtualVideo.build(videoView);
        } catch (InvalidStateException e) {
            e.printStackTrace();
        }
        // 默认是智能压缩模式  这里设置了选中
        loadMediaInfo();
        RadioButton rb_smart_mode = $(R.id.rb_smart_mode);
        rb_smart_mode.setChecked(true);
    }

    private void initView() {
        customPreviewLayout = $(R.id.mCustom_preview);
        customLayout = $(R.id.mCustom);
        nonCustomLayout = $(R.id.non_mCustom);
        // Both the custom and the non-custom export layouts are clickable and start an export
        // through onClick.
        nonCustomLayout.setOnClickListener(this);
        playbackButton = $(R.id.btnPlay);
        srcSizeText = $(R.id.srcSize);
        srcSizesText = $(R.id.srcSizes);
        srcFrameText = $(R.id.srcFrame);
        srcFramesText = $(R.id.srcFrames);
        srcBitRateText = $(R.id.srcBitRate);
        srcBitRatesText = $(R.id.srcBitRates);
        oldSizeText = $(R.id.tv_compress_old_size);
        bitRateSeekBar = $(R.id.sb_compress_bit);
        bitRateText = $(R.id.tv_compress_bit);
        newSizeText = $(R.id.tv_compress_new_size);
        customNewSizeText = $(R.id.tv_compress_customise_new_size);
        previewFrame = $(R.id.rlPreview_playerHori);
        videoView = $(R.id.epvPreviewHori);
        playbackButton.setOnClickListener(this);
        customPreviewLayout.setOnClickListener(this);
        // 时间轴显示
        playTimeText = $(R.id.tvPlayTime);
        totalTimeText = $(R.id.tvTotalTime);
        timeSeekBar = $(R.id.seekBarTime);
        timeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek here; progress set by the player through updateProgressTime
                // is skipped, which avoids seeking on every position update.
                if (fromUser) {
                    seekToProgress(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekToProgress(seekBar.getProgress());
            }

            // Clamps progress to 0..maxTimeSeconds and converts it back with msToSeconds before
            // seeking, then updates the time label.
            private void seekToProgress(int progress) {
                final int minValue = 0;
                final int maxValue = maxTimeSeconds;
                progress = Math.min(maxValue, Math.max(minValue, progress));
                videoView.seekTo(TimeUtils.msToSeconds(progress));
                updateProgressTime(progress);
            }
        });
        // 自定义的分辨率
        final RadioGroup rgSize = $(R.id.rb_size);
        // Switches which custom panel is visible: resolution, frame rate or bit rate.
        rgSize.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> onSizeModeChanged(group, checkedId));
        final RadioButton rb_compress_size = $(R.id.rb_compress_size);
        // 默认显示分辨率
        rb_compress_size.setChecked(true);

        sizeSeekBar = $(R.id.hs_compress_size);
        // Option order here fixes the meaning of sizeLevel: 0 original, 1 480, 2 720, 3 1080.
        ArrayList<String> list = new ArrayList<>();
        list.add(getResources().getString(R.string.veliteuisdk_compress_size_original));
        list.add(getResources().getString(R.string.veliteuisdk_compress_size_480));
        list.add(getResources().getString(R.string.veliteuisdk_compress_size_720));
        list.add(getResources().getString(R.string.veliteuisdk_compress_size_1080));
        sizeSeekBar.setValueList(list);
        sizeSeekBar.setOnSeekListener(new HorizontalSeekbar.OnSeekListener() {
            @Override
            public void onSeek(int progress) {
                // "Original" is allowed only when the short side is 1080 or less; otherwise the
                // bar snaps back to savedSizeLevel, selectedHeight keeps its old value and
                // applyTargetHeight below re-applies that value.
                if (progress == 0) {
                    if (minSide > 1080) {
                        onToast(R.string.veliteuisdk_imgreso_point);
                        sizeSeekBar.setNoise(savedSizeLevel);
                    } else {
                        selectedHeight = minSide;
                    }
                } else if (progress == 1) {
                    selectedHeight = 480;
                } else if (progress == 2) {
                    selectedHeight = 720;
                } else if (progress == 3) {
                    selectedHeight = 1080;
                }
                // Recomputes targetWidth and targetHeight from the chosen short side and the
                // source aspect ratio.
                applyTargetHeight(selectedHeight);
            }
        });

        fpsSeekBar = $(R.id.hs_compress_fps);
        // Option order fixes the meaning of fpsLevel: 0 original, 1 20, 2 24, 3 30.
        ArrayList<String> listFps = new ArrayList<>();
        listFps.add(getResources().getString(R.string.veliteuisdk_compress_size_original));
        listFps.add("20");
        listFps.add("24");
        listFps.add("30");
        fpsSeekBar.setValueList(listFps);
        fpsSeekBar.setOnSeekListener(new HorizontalSeekbar.OnSeekListener() {
            @Override
            public void onSeek(int progress) {
                // "Original" is allowed only when the source is 30 fps or less; otherwise the bar
                // snaps back to savedFpsLevel and frameRate is left unchanged.
                if (progress == 0) {
                    if (sourceFrameRate > 30) {
                        onToast(R.string.veliteuisdk_frame_point);
                        fpsSeekBar.setNoise(savedFpsLevel);
                    } else {
                        frameRate = sourceFrameRate;
                    }
                } else if (progress == 1) {
                    frameRate = 20;
                } else if (progress == 2) {
                    frameRate = 24;
                } else if (progress == 3) {
                    // Only frameRate changes here; it is read when an export or compression
                    // starts.
                    frameRate = 30;
                }
            }
        });

        final RadioGroup rg_compress_mode = $(R.id.rg_compress_mode);
        rg_compress_mode.setOnCheckedChangeListener((RadioGroup group, int checkedId) -> onQualityModeChanged(group, checkedId));

        bitRateSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    // Progress maps to Mbps as progress / 100 + 0.2, e.g. progress 80 gives 1.00
                    // Mbps, and the result is rounded to two decimals.
                    BigDecimal rate = new BigDecimal(progress / 100.0F + 0.2F);
                    targetBitRate = rate.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                    // At the far right end the label shows the source rate itself, matching the
                    // bar's maximum set in loadMediaInfo.
                    if (progress == bitRateSeekBar.getMax()) {
                        bitRateText.setText(formatMbps(sourceBitRate) + "Mbps");
                    } else if (progress == 0) {
                        BigDecimal targetRate = new BigDecimal(targetBitRate);
                        float roundedRate = targetRate.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue();
                        bitRateText.setText(roundedRate + "Mbps");
                    } else {
                        bitRateText.setText(targetBitRate + "Mbps");
                    }
                    updateEstimatedSize();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        videoView.setOnPlaybackListener(new PlayerControl.PlayerListener() {
            @Override
            public void onPlayerPrepared() {
                DialogUtils.cancelLoading();
                // Preview size is known only now, so the watermark area is adjusted here and the
                // loading dialog is closed.
                fixWatermarkRect();
                maxTimeSeconds = TimeUtils.secondsToMs(videoView.getDuration());
                totalTimeText.setText(formatTime(maxTimeSeconds));
                // Bar range equals the converted duration, so one progress step is one unit of
                // that conversion.
                timeSeekBar.setMax(maxTimeSeconds);
            }

            @Override
            public void onGetCurrentPosition(float v) {
                int progress = TimeUtils.secondsToMs(v);
                updateProgressTime(progress);
            }

            @Override
            public void onPlayerCompletion() {
                // Rewinds to the start and pauses, so the button shows the play icon again.
                videoView.seekTo(0);
                pauseVideo();
            }
        });
        // Empty listener, so taps on the preview frame do nothing.
        previewFrame.setOnClickListener(v -> {
        });
    }

    /**
     * 获取码率数据
     */
    private void loadMediaInfo() {
        // Metadata keys are numeric codes of VideoMetadataRetriever; key 4 is read as the frame
        // rate and key 1 as the bit rate in bits per second, as the comments below state.
        VideoMetadataRetriever retr = new VideoMetadataRetriever();
        retr.setDataSource(mediaObject.getMediaPath());
        // 获取帧率
        String tempFrame = retr.extractMetadata(4);
        // parseInt throws if a value is missing or not an integer, which ends onCreate with an
        // exception.
        sourceFrameRate = frameRate = Integer.parseInt(tempFrame);
        String rotationStr = retr.extractMetadata(6);
        // 获取码率
        String bitRateStr = retr.extractMetadata(1);
        // Bits per second to Mbps, e.g. 2500000 becomes 2.5.
        sourceBitRate = Integer.parseInt(bitRateStr) / 1000F / 1000F;
        duration = Integer.parseInt(rotationStr) / 1000.0f / 1000.0f;
        targetWidth = mediaObject.getWidth();
        targetHeight = mediaObject.getHeight();
        // Until a preset or custom value is chosen, the target bit rate is the source rate.
        targetBitRate = sourceBitRate;
        // 默认模式下的数据填充
        srcBitRateText.setText(formatMbps(sourceBitRate) + "Mbps");
        // 自定义下的数据填充
        srcBitRatesText.setText(formatMbps(sourceBitRate) + "Mbps");
        srcFrameText.setText(sourceFrameRate + "/s");
        // 自定义下的数据填充
        srcFramesText.setText(sourceFrameRate + "/s");
        srcSizeText.setText(targetWidth + "*" + targetHeight);
        srcSizesText.setText(targetWidth + "*" + targetHeight);
        // Short side of the source, e.g. 1080 for both 1920x1080 and 1080x1920; used for the
        // "original" resolution check and for sizeLevel.
        if (targetWidth > targetHeight) {
            minSide = targetHeight;
        } else {
            minSide = targetWidth;
        }
        // 码率SeekBar
        bitRateSeekBar.setMax((int) ((sourceBitRate - 0.2f) * 100));
        bitRateSeekBar.setProgress((int) ((targetBitRate - 0.2f) * 100));
        bitRateText.setText(formatMbps(targetBitRate) + "Mbps");
        long length = getMediaFileSize();
        // A zero size means the length could not be read, so the estimate falls back to bit rate
        // times duration divided by 8.
        if (length > 0) {
            estimatedOldSize = length / 1024F / 1024F;
        } else {
            estimatedOldSize = targetBitRate * mediaObject.getDuration() / 8.0f;
        }
        String msg = formatMbps(estimatedOldSize) + "MB";
        oldSizeText.setText(msg);
        updateEstimatedSize();
        // Sources under 0.5 Mbps trigger a tip whose confirm button closes this screen.
        if (sourceBitRate < 0.5f) {
            showBitPointTip();
        }
    }

    /**
     * Estimate in MB is bit rate times media duration divided by 8, e.g. 1 Mbps for 60 gives 7.50,
     * then capped at the source size.
     */
    private void updateEstimatedSize() {
        float averageBitRate = targetBitRate;
        // 预估新的视频的大小
        estimatedNewSize = averageBitRate * mediaObject.getDuration() / 8.0f;
        // 预估新的视频不能大于原始视频的大小
        estimatedNewSize = Math.min(estimatedNewSize, estimatedOldSize);
        // 显示码率--新的视频预估大小
        String msg = formatMbps(estimatedNewSize) + "M";
        newSizeText.setText(msg);
        // 自定义下的新视频预估大小
        customNewSizeText.setText(formatMbps(estimatedNewSize) + "M");
    }

    /**
     * The given value becomes the short side and the long side follows the source ratio: 1920x1080
     * at 720 gives 1280x720, 1080x1920 at 720 gives 720x1280, with the long side truncated by the
     * int cast.
     */
    private void applyTargetHeight(int targetHeight) {
        selectedHeight = targetHeight;
        float originalAspectRatio = mediaObject.getWidth() / (float) mediaObject.getHeight();
        if (originalAspectRatio > 1f) {
            this.targetHeight = targetHeight;
            this.targetWidth = (int) (originalAspectRatio * targetHeight);
        } else {
            this.targetWidth = targetHeight;
            this.targetHeight = (int) (targetHeight / originalAspectRatio);
        }
    }

    /**
     * Two decimals with English locale, so the decimal point is a dot whatever the device
     * language.
     */
    private String formatMbps(float length) {
        return String.format(Locale.ENGLISH, "%.2f", length);
    }

    private String formatTime(int value) {
        return TimeFormatUtils.formatDuration(value, true, true);
    }

    private void showBitPointTip() {
        Dialog dialog = DialogUtils.createTipDialog(this, "", getString(R.string.veliteuisdk_bit_point), "", "", null, getString(R.string.veliteuisdk_album_dialog_ok), (dialog1, which) -> onBitPointConfirmed(dialog1, which), false, null, 17);
        dialog.show();
    }

    /**
     * Broadcasts "action_filter_compress" locally and then closes the screen.
     */
    private void onBitPointConfirmed(DialogInterface dialog, int which) {
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("action_filter_compress"));
        finish();
    }

    /**
     * The icon is reset even when the view was not playing, so the button always shows play after
     * this call.
     */
    private void pauseVideo() {
        if (videoView.isPlaying()) {
            videoView.pause();
        }
        playbackButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_play);
    }

    private void playVideo() {
        videoView.start();
        playbackButton.setImageResource(R.drawable.veliteuisdk_tool_btn_edit_pause);
    }

    private void togglePlayback() {
        if (videoView.isPlaying()) {
            pauseVideo();
        } else {
            playVideo();
        }
    }

    /**
     * Any choice other than the custom button returns to the preset layout; each preset uses 720
     * short side at 24 fps.
     */
    private void onQualityModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_size_customize) {
            setSizeMode(1);
        } else {
            setSizeMode(0);
        }
        if (checkedId == R.id.rb_smart_mode) {
            applyTargetHeight(720);
            frameRate = 24;
            // Smart mode caps the rate at 2 Mbps and uses 60% of sources below that, e.g. 1.5 Mbps
            // becomes 0.9 Mbps.
            if (sourceBitRate < 2) {
                targetBitRate = (float) (sourceBitRate * 0.6);
            } else {
                targetBitRate = 2F;// 2Mbps
            }
        } else if (checkedId == R.id.rb_clarity_first) {
            applyTargetHeight(720);
            frameRate = 24;
            // Clarity first caps at 3 Mbps and keeps 75% of sources below that, e.g. 2 Mbps
            // becomes 1.5 Mbps.
            if (sourceBitRate < 3) {
                targetBitRate = (float) (sourceBitRate * 0.75);
            } else {
                targetBitRate = 3F;
            }
        } else if (checkedId == R.id.rb_shrink_first) {
            applyTargetHeight(720);
            frameRate = 24;
            // Shrink first caps at 1 Mbps and halves sources below that, e.g. 0.8 Mbps becomes 0.4
            // Mbps.
            if (sourceBitRate < 1) {
                targetBitRate = (float) (sourceBitRate * 0.5);
            } else {
                targetBitRate = 1F;
            }
        }
        // Runs for every choice, the custom one included, whose bit rate setSizeMode has already
        // set.
        updateEstimatedSize();
    }

    private void onSizeModeChanged(RadioGroup group, int checkedId) {
        if (checkedId == R.id.rb_compress_size) {// 分辨率
            $(R.id.customize_bit).setVisibility(View.GONE);
            $(R.id.l_compress_size).setVisibility(View.VISIBLE);
            $(R.id.l_compress_fps).setVisibility(View.GONE);
        } else if (checkedId == R.id.rb_compress_fps) {// 帧率
            $(R.id.customize_bit).setVisibility(View.GONE);
            $(R.id.l_compress_size).setVisibility(View.GONE);
            $(R.id.l_compress_fps).setVisibility(View.VISIBLE);
            // 仅首次显示时设置帧率的初始位置
            if (fpsFirstShow) {
                // Posted so the bar is positioned after it becomes visible and has been laid out.
                fpsSeekBar.post(new Runnable() {
                    @Override
                    public void run() {
                        fpsFirstShow = false;
                        fpsSeekBar.setNoise(fpsLevel);
                        fpsSeekBar.setOriginalSize(sourceFrameRate + "");
                    }
                });
            }
        } else if (checkedId == R.id.rb_compress_bitrate) {// 码率
            $(R.id.customize_bit).setVisibility(View.VISIBLE);
            $(R.id.l_compress_size).setVisibility(View.GONE);
            $(R.id.l_compress_fps).setVisibility(View.GONE);
        }
    }

    /**
     * 截取媒体0~10秒的片段加入虚拟视频
     */
    private void addTrimmedMediaToScene(VirtualVideo virtualVideo) {
        try {
            Scene scene = VirtualVideo.createScene();
            MediaObject mediaObject = new MediaObject(this.mediaObject.getMediaPath());
            mediaObject.setTimeRange(0, 10);
            scene.addMedia(mediaObject);
            virtualVideo.addScene(scene);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * Repeats the disable and delayed re-enable from startExport whenever the export reports it is
     * running.
     */
    private void onExportStateChanged(boolean isExporting) {
        if (isExporting) {
            setControlsEnabled(false);
            handler.removeMessages(MSG_ENABLE_CONTROLS);
            handler.sendEmptyMessageDelayed(MSG_ENABLE_CONTROLS, 1000);
        }
    }

    @Override
    public void onClick(View v) {
        final int vId = v.getId();
        if (vId == R.id.btnPlay) {
            togglePlayback();
        } else if (vId == R.id.mCustom_preview || vId == R.id.non_mCustom) {
            setControlsEnabled(false);
            startExport();
        }
    }

    private void setControlsEnabled(boolean enabled) {
        customPreviewLayout.setEnabled(enabled);
        nonCustomLayout.setEnabled(enabled);
    }

    private void startExport() {
        ExportDialog dialog = new ExportDialog(this, this::addTrimmedMediaToScene);
        VideoConfig videoConfig = new VideoConfig();
        // Aspect ratio comes from the selected short side and the source ratio; selectedHeight is
        // 720 after any preset.
        videoConfig.setAspectRatio(selectedHeight, mediaObject.getWidth() / (float) mediaObject.getHeight());
        // Mbps to bits per second, e.g. 1.5 becomes 1500000.
        videoConfig.setVideoEncodingBitRate((int) (targetBitRate * 1000 * 1000));
        videoConfig.setVideoFrameRate(frameRate);
        // Opaque black background, alpha in the top byte.
        videoConfig.setBackgroundColor(0xFF000000);
        setControlsEnabled(false);
        handler.removeMessages(MSG_ENABLE_CONTROLS);
        handler.sendEmptyMessageDelayed(MSG_ENABLE_CONTROLS, 1000);
        // Output goes to the SDK export config's save directory.
        dialog.export(false, videoConfig, BaseSdkEntry.getSdkService().getExportConfig().saveDir, this::onExportStateChanged);
    }

    /**
     * Shared by the player position callback and user seeks; it moves the bar and the time label
     * together.
     */
    private void updateProgressTime(int progress) {
        timeSeekBar.setProgress(progress);
        playTimeText.setText(formatTime(progress));
    }

    /**
     * Back shows a confirm dialog; only its confirm button closes the screen, the cancel button
     * does nothing.
     */
    private void showExitDialog() {
        Dialog dialog = DialogUtils.createAlertDialog(this, getString(R.string.veliteuisdk_dialog_tips), getString(R.string.veliteuisdk_cancel_all_changed), getString(R.string.veliteuisdk_cancel), (dialog1, which) -> {
        }, getString(R.string.veliteuisdk_sure), (dialog1, which) -> onExitConfirmed(dialog1, which), false, null);
        dialog.show();
    }

    private void onExitConfirmed(DialogInterface dialog, int which) {
        dialog.dismiss();
        finish();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // A playing video is kept playing with the pause icon, and any other state is reset to
            // paused with the play icon.
            if (videoView.isPlaying()) {
                playVideo();
            } else {
                pauseVideo();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseVideo();
        // Export buttons stay disabled while paused; onResume enables them again.
        setControlsEnabled(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        setControlsEnabled(true);
    }

    @Override
    protected void onDestroy() {
        // The view is released once and nulled, so a second call skips it.
        if (videoView != null) {
            videoView.cleanUp();
            videoView = null;
        }
        scene = null;
        mediaObject = null;
        super.onDestroy();
    }

    /**
     * Content URIs are measured through a read-only file descriptor with available(), other paths
     * with File.length(); on any failure the result stays 0.
     */
    private long getMediaFileSize() {
        long size = 0;
        InputStream stream = null;
        ParcelFileDescriptor parcelFileDescriptor = null;
        try {
            // 判断是否是content
            if (UriUtils.isUri(mediaObject.getMediaPath())) {
                parcelFileDescriptor = getContentResolver().openFileDescriptor(Uri.parse(mediaObject.getMediaPath()), "r");
                FileDescriptor fileDescriptor = parcelFileDescriptor.getFileDescriptor();
                stream = new FileInputStream(fileDescriptor);
                size = stream.available();
            } else {
                File file = new File(mediaObject.getMediaPath());
                size = file.length();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (stream != null) {
                try {
                    stream.close();
                } catch (IOException ignored) {
                }
            }
            if (parcelFileDescriptor != null) {
                try {
                    parcelFileDescriptor.close();
                } catch (IOException ignored) {
                }
            }
        }
        return size;
    }

    @Override
    protected void onExport() {
        pauseVideo();
        // Compression starts only from onStorageWithPermissionGranted; the argument 1 is passed to
        // the base check as is.
        checkStoragePermission(1);
    }

    @Override
    public ExportConfiguration getExportConfig() {
        return BaseSdkEntry.getSdkService().getExportConfig();
    }

    @Override
    public void onStorageWithPermissionGranted() {
        // Pauses the preview, then builds the compress config and starts compression.
        pauseVideo();
        startCompress();
    }

    private void startCompress() {
        // Config must be set before onCompressVideo so the SDK uses the current target values.
        initCompressConfig();
        SdkEntry.onCompressVideo(this, mediaObject.getMediaPath(), new ICompressVideoCallback() {
            @Override
            public void onCompressStart() {
                // Snapshot is taken on a worker thread at the video's size; the progress dialog is
                // shown through the handler only if the snapshot succeeds.
                ThreadPoolUtils.executeEx(() -> {
                    snapshotBitmap = Bitmap.createBitmap(videoView.getVideoWidth(), videoView
                            .getVideoHeight(), Bitmap.Config.ARGB_8888);
                    if (mVirtualVideo.getSnapshot(VideoCompressActivity.this, 0f,
                            snapshotBitmap, true)) {
                        // Removing first leaves at most one pending message 100.
                        handler.removeMessages(100);
                        handler.sendEmptyMessage(100);
                    }
                });
            }

            @Override
            public void onProgress(int progress, int total) {
                // Progress before the dialog exists is dropped; each update sets total and
                // current.
                if (progressDialog != null) {
                    progressDialog.setMaxProgress(total);
                    progressDialog.setCurrentProgress(progress);
                }
            }

            @Override
            public void onCompressComplete(String outputPath) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Both dialogs are closed before the result is set, since returnResult finishes
                // the activity.
                returnResult(outputPath);
            }

            @Override
            public void onCompressError(String message) {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
                // Only the error path clears keep-screen-on; the screen stays open so the user can
                // retry.
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                onToast(R.string.export_failed);
            }
        });
    }

    /**
     * 显示取消导出对话框
     */
    private void showCancelExportDialog() {
        // Kept in the field so the completion and error callbacks can close it if it is still
        // open.
        dialog = DialogUtils.showAlertDialog(this, "", getString(R.string.cancel_export), getString(R.string.veliteuisdk_no), (dialog1, which) -> {
        }, getString(R.string.veliteuisdk_yes), (dialog1, which) -> onCancelExportConfirmed(dialog1, which));
    }

    private void onCancelExportConfirmed(DialogInterface dialog, int which) {
        // Cancels only while the progress dialog exists, that is, while a compression is showing
        // progress.
        if (progressDialog != null) {
            SdkEntry.cancelCompressVideo();
        }
    }

    private void returnResult(String resultCompressPath) {
        Intent intent = new Intent();
        // Caller reads the compressed file path from the "edit_result" extra.
        intent.putExtra("edit_result", resultCompressPath);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initCompressConfig() {
        SdkService sdk = BaseSdkEntry.getSdkService();
        if (null != sdk) {
            // Software coding, the chosen bit rate in Mbps, size and frame rate, saved to the temp
            // dir; with no SDK service nothing is configured.
            CompressConfiguration compressConfig = new CompressConfiguration.Builder()
                    .enableHWCode(false)
                    .setBitRate(targetBitRate)
                    .setVideoSize(targetWidth, targetHeight)
                    .setFrameRate(frameRate)
                    .setSavePath(PathManager.getTempDir()).get();
            sdk.initCompressConfiguration(compressConfig);
        }
    }

    public void setSizeMode(int sizeMode) {
        this.sizeMode = sizeMode;
        if (sizeMode == 0) {// 不自定义
            customLayout.setVisibility(View.GONE);
            $(R.id.ll_no_custom).setVisibility(View.VISIBLE);
        } else if (sizeMode == 1) { // 自定义参数模式
            customLayout.setVisibility(View.VISIBLE);
            $(R.id.ll_no_custom).setVisibility(View.GONE);
            // Custom mode starts at half the source rate, at least 0.2 and at most the source: 3
            // Mbps gives 1.5, 0.3 Mbps gives 0.2.
            float targetBitRate = Math.max(0.2f, sourceBitRate / 2F);
            this.targetBitRate = Math.min(sourceBitRate, targetBitRate);
            bitRateSeekBar.setProgress((int) ((this.targetBitRate - 0.2f) * 100));
            bitRateText.setText(formatMbps(this.targetBitRate) + "Mbps");
            bitRateText.setText(formatMbps(this.targetBitRate) + "Mbps");
            // Short sides of 720 or more start at the 720 option, smaller ones at "original"; the
            // frame rate starts at 24 from 24 fps up, else at "original".
            if (minSide < 720) {
                sizeLevel = 0;
            } else if (minSide >= 720) {
                sizeLevel = 2;
            }
            if (sourceFrameRate < 24) {
                fpsLevel = 0;
            } else if (sourceFrameRate >= 24) {
                fpsLevel = 2;
            }
            // Saved copies are the levels the bars snap back to when "original" is rejected.
            savedFpsLevel = fpsLevel;
            savedSizeLevel = sizeLevel;
            // Posted so the bar is positioned after the custom layout just made visible has been
            // laid out.
            sizeSeekBar.post(new Runnable() {
                @Override
                public void run() {
                    sizeSeekBar.setNoise(sizeLevel);
                    sizeSeekBar.setOriginalSize(targetWidth + "*" + targetHeight);
                }
            });
        }
    }

}
