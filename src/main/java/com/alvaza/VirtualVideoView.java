/*
 * A FrameLayout that plays a VirtualVideo on an EnhancePlaybackView and lays a centered
 * PreviewFrameLayout, which holds a caption layer, over it. Most player calls go straight to the
 * playback view. setBuildVirtualVideo binds a video. build() then clears the playback objects and
 * lets the video build itself into this view, and prepare() flushes what the PlaybackController
 * holds. Wrapped playback callbacks report times in seconds, take captions outside the current
 * time out of edit mode on each progress tick and seek, and set the preview frame's aspect ratio
 * on start. An optional holder image keeps the last frame over the player from reset or build
 * until the next prepared picture.
 */
package com.alvaza;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.PixelCopy;
import android.view.View;
import android.widget.ImageView;
import android.widget.FrameLayout;

import com.alvaza.base.lib.ui.PreviewFrameLayout;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.internal.editor.EnhancePlaybackView;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.SurfaceRenderer;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.VisualCustomFilter;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.utils.Log;
import com.alvaza.utils.render.ContextProvider;
import com.alvaza.utils.render.ExtraDrawDispatcher;
import com.alvaza.utils.render.GroupLinker;
import com.alvaza.utils.render.PlaybackController;
import com.alvaza.utils.render.TimelineProject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 支持预览视图（播放器），负责预览特效叠加显示,将{@code VirtualVideo}对象显示渲染到视图上
 * <p/>
 */
public final class VirtualVideoView extends FrameLayout implements
        PlayerControl, BaseVirtualView {
    /***
     * 精确查找模式
     */
    public static final int SEEK_OPTION_CLOSEST = 1;
    /***
     * 最近关键帧查找模式
     */
    public static final int SEEK_OPTION_CLOSEST_SYNC = 0;

    /**
     * Stored as set; the constructor and cleanUp put it back to KEEP_ASPECTRATIO, and onStart
     * reads it to choose which size gives the preview frame its ratio.
     */
    private AspectRatioFitMode aspectRatioFitMode;
    private PlayerListener playerListener;
    private OnSeekCompleteListener seekCompleteListener;
    /**
     * XML namespace under which the constructor looks up the background attribute.
     */
    private final String androidNamespace = "http://schemas.android.com/apk/res/android";
    /**
     * Last value given to setBackgroundColor and returned by getBackgroundColor;
     * setViewBackgroundColor does not change it, so it stays 0 until setBackgroundColor is called.
     */
    private int backgroundColor;
    /**
     * Centered child that holds captionLayer; its size gives getPreviewWidth and getPreviewHeight,
     * and onStart sets its aspect ratio.
     */
    private PreviewFrameLayout previewFrame;

    /**
     * Children tagged with a CaptionObject stay here; removeStaleCaptions removes every child
     * whose tag is not a CaptionObject.
     */
    private FrameLayout captionLayer;
    private VirtualVideo virtualVideo;
    /**
     * 0 means setPreviewAspectRatio has not been called; configurePreview does not update it.
     */
    private float previewAspectRatio = 0f;
    /**
     * Above 0 only after setPreviewAspectRatio with a positive maximalWH. While it is 0,
     * configurePreview may set the playback view's maximum, and getPreviewMaxWH falls back to a
     * value based on screen width.
     */
    private int maximumWH = 0;
    private final EnhancePlaybackView playbackView;
    /**
     * Holds visuals for the bound VirtualVideo; prepare flushes it, and reset, resetPlayback and
     * cleanUp clear it.
     */
    private PlaybackController extView;

    /**
     * Other code can register a custom filter by broadcasting through ExtraDrawDispatcher with a
     * VisualCustomFilter in the _custom_filter extra; the receiver is registered in the
     * constructor and unregistered only in cleanUp.
     */
    private IntentFilter filter = new IntentFilter("action_register_custom_filter");
    private BroadcastReceiver filterReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (TextUtils.equals(intent.getAction(), "action_register_custom_filter")) {
                // A missing extra gives null, which is skipped.
                VisualCustomFilter f = (VisualCustomFilter) intent.getSerializableExtra("_custom_filter");
                if (f != null) {
                    registerCustomFilter(f);
                }
            }
        }
    };
    private static final String TAG = "AlvaZa(VirtualVideoView)";
    /** The last frame shown, kept over the player while it is rebuilt (enableViewBGHolder). */
    private ImageView bgHolder;
    /**
     * Set by enableViewBGHolder; while it is false, holdFrame does nothing and copies that finish
     * are recycled.
     */
    private boolean bgHolderEnabled;
    /**
     * Tags each PixelCopy request. holdFrame and releaseFrame both increment it, so only the
     * newest copy, requested after the last release, may be shown.
     */
    private int holdRequest;

    /**
     * 构造函数 VirtualVideoView.如果不使用布局，请手动调用setPreviewAspectRatio或configurePreview函数来设置最大边长和预览宽高比
     *
     * @param context A Context
     * @param attrs   the layout attributes
     * @see #setPreviewAspectRatio(float)
     * @see #configurePreview(int, float, boolean)
     */
    public VirtualVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;

        // Before AlvaZa is initialized, the playback context is set up first. An
        // InitializeException is only printed, and the finally block still creates the playback
        // view, so the final field is assigned on every path.
        if (!AlvaZa.isInitialized()) {
            // 允许在未初始化核心库前就展示这个视图
            try {
                ContextProvider.initializeAfterCrash(context);
            } catch (InitializeException e) {
                e.printStackTrace();
            } finally {
                playbackView = new EnhancePlaybackView(context, attrs);
            }
        } else {
            playbackView = new EnhancePlaybackView(context, attrs);
        }
        // Paired with unregisterReceiver in cleanUp; until cleanUp runs, the receiver stays
        // registered with the dispatcher singleton.
        ExtraDrawDispatcher.getInstance().registerReceiver(filterReceiver, filter);

        //尝试读取xml中的background属性
        try {
            // A background given as a resource reference yields its id and is resolved to a color.
            // Otherwise the attribute is read as an int, with black as the default. A null attrs
            // throws NullPointerException, which the catch swallows, leaving the background unset.
            final int backgroundId = attrs.getAttributeResourceValue(androidNamespace, "background", -1);
            if (backgroundId != -1) {
                setViewBackgroundColor(getResources().getColor(backgroundId));
            } else {
                setViewBackgroundColor(attrs.getAttributeIntValue(androidNamespace, "background", Color.BLACK));
            }
        } catch (RuntimeException ignored) {
        }
        // Installed once here; setOnSeekCompleteListener only swaps the listener this wrapper
        // forwards to.
        setupSeekListener();

        // The controller needs playbackView, so it is made after it.
        extView = new PlaybackController(this, playbackView);

        // Child order: the playback view is at index 0 and the preview frame sits above it;
        // enableViewBGHolder later inserts its image at index 1, between the two.
        addView(playbackView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        previewFrame = new PreviewFrameLayout(context, null);
        captionLayer = new FrameLayout(context);

        // The frame is centered and its height follows its content; onStart later fixes its aspect
        // ratio to match the picture.
        LayoutParams lps = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lps.gravity = Gravity.CENTER;
        previewFrame.addView(captionLayer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(previewFrame, lps);
        // Audio focus is requested by default.
        setRequestAudioFocus(true);
        // Takes the software decoder area from AlvaZa's configuration at construction.
        playbackView.setSWDecoderSize(AlvaZa.getSWDecoderArea());
    }

    /**
     * 状态是否已经Prepared
     */
    public boolean isBuilt() {
        // The same ready state gates holdFrame.
        return playbackView.isReady();
    }

    /**
     * 取得字幕以及贴纸图像 布局。
     *
     * @return FrameLayout
     */
    public FrameLayout getWordLayout() {
        return captionLayer;
    }

    /**
     * 当前时间结束的CaptionObject要隐藏掉使用 quitEditCaptionMode
     *
     * @param timelineS 当前时间（单位：秒）
     */
    private void removeStaleCaptions(float timelineS) {
        final int childStartIndex = 0;
        final int childCount = captionLayer.getChildCount();
        // 倒序遍历，移除子视图时不会跳过后续子视图
        for (int i = childCount - 1; i >= childStartIndex; i--) {
            final View child = captionLayer.getChildAt(i);
            if (null == child) {
                continue;
            }
            final Object object = child.getTag();
            if (object instanceof CaptionObject) {
                CaptionObject captionObject = ((CaptionObject) object);
                // Both bounds are inclusive: a caption spanning 2 to 5 s is kept at 2 s and at 5
                // s. At 6 s it is taken out of edit mode rather than removed from the layer.
                if (!(captionObject.getTimelineStart() <= timelineS &&
                        timelineS <= captionObject.getTimelineEnd())) {
                    captionObject.quitEditCaptionMode(false, false);
                }
            } else {
                // Any child without a CaptionObject tag is removed outright.
                captionLayer.removeView(child);
            }
        }
    }

    /**
     * 设置播放器视图将绘制在底层
     *
     * @param onTop 默认为false
     */
    public void setZOrderOnTop(boolean onTop) {
        playbackView.setZOrderOnTop(onTop);
    }

    public void setZOrderMediaOverlay(boolean isMediaOverlay) {
        playbackView.setZOrderMediaOverlay(isMediaOverlay);
    }

    /**
     * 设置Surface视图的Z-Order属性
     *
     * @param onTop          当前视图是否覆盖显示..默认为false
     * @param isMediaOverlay 是否作为媒体覆盖层
     */
    public void setZOrder(boolean onTop, boolean isMediaOverlay) {
        // Both flags go to the playback view's surface, on-top first, then media overlay.
        setZOrderOnTop(onTop);
        setZOrderMediaOverlay(isMediaOverlay);
    }

    public void setRequestAudioFocus(final boolean gain) {
        playbackView.setRequestAudioFocus(gain);
    }

    /**
     * 刷新当前视频视图
     */
    public void refresh() {
        playbackView.refresh();
    }

    /**
     * 对齐帧率
     *
     * @param time 希望显示的画面时间戳（传入单位为毫秒）
     * @return 返回预览器真实显示的时间戳（返回单位为毫秒）
     */
    public int getCorrectTimeStamp(int time) {
        // Rounds to the nearest frame at the preview frame rate. With r = 25 and time = 1030 ms:
        // 1030 × 25 / 1000 + 0.5 = 26.25, cast to 26 frames, then 26 × 1000 / 25 = 1040 ms. The
        // last division is integer, so at r = 30, 26 frames gives 866 ms.
        int r = playbackView.getPreviewFrameRate();
        return (int) (time * r / 1000.0f + 0.5f) * 1000 / r;
    }

    /**
     * 对齐帧率
     *
     * @param time 希望显示的画面时间戳（传入单位为秒）
     * @return 返回预览器真实显示的时间戳（返回单位为秒，浮点值）
     */
    public float getCorrectTimeStampS(float time) {
        // Seconds are truncated to whole milliseconds, aligned, then converted back: 1.03 s
        // becomes 1030 ms, then 1040 ms, then 1.04 s.
        return (float) getCorrectTimeStamp((int) (time * 1000)) / 1000;
    }

    /**
     * 绑定待构建的VirtualVideo
     *
     * @param virtualVideo 待build的对象
     */
    void setBuildVirtualVideo(VirtualVideo virtualVideo) {
        // This view and the controller hold the same video; reset and cleanUp clear only this
        // field.
        this.virtualVideo = virtualVideo;
        extView.setVirtualVideo(virtualVideo);
    }

    /**
     * 进行构建操作
     *
     * @see #getCurrentPosition()
     * @see #getDuration()
     */
    @Override
    public void build() {
        // The frame is copied before clearObjects so the holder can show the old picture; the copy
        // finishes later on the main thread. With no bound video, the objects are still cleared
        // but nothing is built. An InvalidStateException reaches the listener as error -11 with
        // extra 0, and is dropped when there is no listener.
        holdFrame();
        playbackView.clearObjects();
        try {
            if (null != virtualVideo) {
                virtualVideo.build(this);
            }
        } catch (InvalidStateException e) {
            if (null != playerListener) {
                playerListener.onPlayerError(-11, 0, e.getMessage());
            }
        }
    }

    /**
     * {@hide}
     * 连接实时预览时间轴数据
     *
     * @param timelineProject 实时预览时间轴
     */
    void attachTo(TimelineProject timelineProject) {
        // The timeline binds to both this view and its playback view.
        timelineProject.bind(this, playbackView);
    }

    EnhancePlaybackView getPlaybackPreview() {
        return playbackView;
    }

    /**
     * {@hide}
     * The recorder's hook on the playback's renderer (RecorderCore.setVirtualVideoAndPrepare).
     */
    public void setRenderListener(SurfaceRenderer.RenderListener listener) {
        playbackView.setRenderListener(listener);
    }

    /**
     * {@hide}
     * 内部重置
     */
    void resetPlayback() {
        // Clears the controller only; the bound video and the playback view's objects stay.
        extView.clear();
    }


    /**
     * 设置视觉效果对象
     *
     * @param visualM 视觉效果对象
     * @param seek    是否刷新当前画面
     * @return 操作是否成功
     */
    protected boolean applyVisual(VisualM visualM, boolean seek) {
        // Goes through the controller, which prepare flushes into the playback view.
        return extView.addVisual(visualM, seek);
    }

    protected boolean applyVisualPair(VisualM visualM, VisualM group, boolean main, boolean seek) {
        return extView.addVisualPair(visualM, group, main, seek);
    }

    protected void applyAudio(AudioObject audioObject, boolean upUI) {
        // Audio goes straight to the playback view, not through the controller.
        playbackView.updateAudioObject(audioObject, upUI);
    }

    public AspectRatioFitMode getAspectRatioFitMode() {
        return aspectRatioFitMode;
    }

    /**
     * 设置预览的画面变形模式，取值为：
     * AlvaZa.AspectRatioFitMode.IGNORE_ASPECTRATIO
     * AlvaZa.AspectRatioFitMode.KEEP_ASPECTRATIO
     * AlvaZa.AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING。
     *
     * @param aspectRatioFitMode the fit mode
     */
    public void setAspectRatioFitMode(AspectRatioFitMode aspectRatioFitMode) {
        Log.i(TAG,
                "AspectRatioFitMode :" + (aspectRatioFitMode != null ? aspectRatioFitMode : "null"));
        // The field is stored even when null, but only the three known modes change the playback
        // view's layout mode, as 0, 1 and 2. With null, the previous layout mode stays.
        this.aspectRatioFitMode = aspectRatioFitMode;

        if (this.aspectRatioFitMode == AspectRatioFitMode.IGNORE_ASPECTRATIO) {
            playbackView.setLayoutMode(0);
        } else if (this.aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO) {
            playbackView.setLayoutMode(1);
        } else if (this.aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
            playbackView.setLayoutMode(2);
        }
    }

    /**
     * 设置预览窗口的宽高比（宽/高）。
     *
     * @param aspectRatio 预览窗口宽高比。
     * @see #setPreviewAspectRatio(int, float)
     */
    public void setPreviewAspectRatio(float aspectRatio) {
        setPreviewAspectRatio(0, aspectRatio);
    }

    /**
     * 设置预览窗口的最大尺寸和宽高比（宽/高）。
     *
     * @param maximalWH   预览窗口最大边会指定边长（ 0则维持原有最大边长）。
     * @param aspectRatio 预览窗口宽高比。
     * @see #setPreviewAspectRatio(float)
     */
    public void setPreviewAspectRatio(int maximalWH, float aspectRatio) {
        // maximalWH is stored even when it is 0, so a later configurePreview may still set the
        // maximum. A positive value is passed on and stops configurePreview from overriding it.
        this.maximumWH = maximalWH;
        playbackView.setFixedAspectRatio(aspectRatio);
        if (maximumWH > 0) {
            playbackView.setMaximumWH(maximalWH);
        }
        previewAspectRatio = aspectRatio;
    }

    /**
     * 设置预览窗口的宽高比和最大边长。
     *
     * @param maximalWH   预览窗口最大边会指定边长（已通过setPreviewAspectRatio设置时忽略）。
     * @param aspectRatio 预览窗口宽高比。
     * @param round       是否按正方形计算。
     */
    void configurePreview(int maximalWH, float aspectRatio, boolean round) {
        //判断是否已经设置过了
        if (maximumWH <= 0) {
            // Only applies when setPreviewAspectRatio has not given a positive maximum. The ratio
            // and the square flag are always applied, and previewAspectRatio is left unchanged.
            playbackView.setMaximumWH(maximalWH);
        }
        playbackView.setFixedAspectRatio(aspectRatio);
        playbackView.setCalcSquare(round);
    }

    /**
     * 取出当前的预览最大边尺寸
     * <p/>
     * 如果没有设置预览窗口大小，屏幕宽度不小于960像素时取960，否则取屏幕宽度与640中的较小值。
     *
     * @return 预览最大边长。
     * @see #configurePreview(int, float, boolean)
     * @see #setPreviewAspectRatio(float)
     */
    public int getPreviewMaxWH() {
        if (maximumWH > 0) {
            return maximumWH;
        }
        // A screen width of 1080 gives min(1080, 960) = 960. A width of 720 is under 960, so it
        // gives min(640, 720) = 640. A width of 480 gives 480.
        int max = Math.min(CoreUtils.getMetrics().widthPixels, 960);
        if (max < 960) {
            max = Math.min(640, CoreUtils.getMetrics().widthPixels);
        }
        return max;
    }

    /**
     * 获取预览窗口宽高比。
     *
     * @return 预览窗口宽高比，如果return 0表示未设置。
     * @see #setPreviewAspectRatio(float)
     */
    public float getPreviewAspectRatio() {
        return previewAspectRatio;
    }

    /**
     * 设置预览窗口的帧率。帧率是预览窗口每秒刷新画面的次数。
     *
     * @param options 帧率，限制在0-30之间。
     */
    public void setPreviewFrameRate(int options) {
        // Clamped into 0 to 30: 45 becomes 30 and -3 becomes 0.
        playbackView.setPreviewFrameRate(Math.min(30, Math.max(0, options)));
    }

    /**
     * Returns the listener's answer, or false with no listener. A what that
     * GroupLinker.isSuccessCode accepts is passed as is; any other becomes -101, with the original
     * what moved into extra.
     */
    boolean dispatchError(final int what, int extra, String message) {
        if (null != playerListener) {
            if (GroupLinker.isSuccessCode(what)) {
                return playerListener.onPlayerError(what, extra, message);
            } else {
                return playerListener.onPlayerError(-101, what, message);
            }
        }
        return false;
    }

    /**
     * 设置播放器的状态监听器
     *
     * @param listener A listener for playback state events.
     * @see PlayerListener
     */
    @Override
    public void setOnPlaybackListener(final PlayerListener listener) {
        // Passing null detaches the playback callbacks and clears the stored playerListener.
        if (null == listener) {
            playerListener = null;
            playbackView.setOnPlaybackListener(null);
        } else {
            playerListener = listener;
            // Each call installs a new wrapper that reads the current field values of this view at
            // callback time.
            playbackView.setOnPlaybackListener(new EnhancePlaybackView.PlaybackListener() {
                @Override
                public void onStart(EnhancePlaybackView view) {
                    // In expanding mode the frame takes the ratio of the playback view's own size;
                    // in other modes it takes the video's size. The division is in float, so 1920
                    // by 1080 gives about 1.78 rather than 1.
                    if (aspectRatioFitMode == AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING) {
                        if (previewFrame != null) {
                            previewFrame.setAspectRatio((float) playbackView.getWidth() / (playbackView
                                    .getHeight() + 0.0f));
                        }
                    } else {
                        if (previewFrame != null) {
                            previewFrame.setAspectRatio((float) playbackView.getVideoWidth() / (playbackView
                                    .getVideoHeight() + 0.0f));
                        }
                    }
                    if (null != playerListener) {
                        playerListener.onPlayerPrepared();
                    }
                }


                @Override
                public boolean onError(EnhancePlaybackView view, int what, int extra) {
                    return dispatchError(what, extra, null);
                }

                @Override
                public void onStop(EnhancePlaybackView view) {
                    // On completion the Ae fragments are restored before the listener hears of it;
                    // stop syncs them instead.
                    if (null != virtualVideo) {
                        virtualVideo.restoreAeFragments();
                    }
                    if (playerListener != null) {
                        playerListener.onPlayerCompletion();
                    }
                }

                @Override
                public void onProgress(EnhancePlaybackView view, int milliSecond) {
                    // Milliseconds become seconds, for example 2500 to 2.5. Captions are cleared
                    // before the listener sees the new time.
                    float time = milliSecond / 1000.0f;
                    // 提前清除掉不在当前时间内的CaptionObject
                    removeStaleCaptions(time);
                    if (null != playerListener) {
                        playerListener.onGetCurrentPosition(time);
                    }
                }
            });
        }
    }

    @Override
    public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
        // The forwarding wrapper is installed once, in the constructor, and forwards to the
        // listener set last; null stops forwarding until a new listener is set.
        seekCompleteListener = listener;
    }

    @Override
    public void setOnInfoListener(final OnInfoListener listener) {
        // Null detaches the info listener. Otherwise each custom message is forwarded with its
        // type, extra and object, and the listener's return value is passed back.
        if (null == listener) {
            playbackView.setOnInfoListener(null);
        } else {
            playbackView.setOnInfoListener(new EnhanceVideoEditor.CustomMessageListener() {
                @Override
                public boolean onCustomMessage(EnhanceVideoEditor editor, int type, int extra, Object o) {
                    return listener.onInfo(type, extra, o);
                }
            });
        }
    }

    public void setAutoRepeat(boolean repeat) {
        Log.i(TAG, "setAutoRepeat :" + repeat);
        playbackView.setAutoRepeat(repeat);
    }

    /**
     * 已经废弃，软编解码尺寸取决于SDK初始化时候的配置
     *
     * @param width 软解码尺寸
     */
    @Deprecated
    public void setSWDecoderSize(int width) {
        playbackView.setSWDecoderSize(width);
    }

    @Override
    public void start() {
        Log.i(TAG, "start ");
        playbackView.start();
    }

    @Override
    public void start(float timelineS) {
        // Seeks precisely before playing. A negative time skips the seek, so playback starts from
        // where it is.
        seekTo(timelineS, SEEK_OPTION_CLOSEST);
        Log.i(TAG, "start ");
        playbackView.start();
    }

    /**
     * 暂停
     */
    @Override
    public void pause() {
        Log.i(TAG, "pause");
        playbackView.pause();
    }

    /**
     * 停止
     */
    @Override
    public void stop() {
        Log.i(TAG, "stop");
        playbackView.stopPlayback();
        // Stop syncs the Ae fragments, while completion and every seek restore them.
        if (null != virtualVideo) {
            virtualVideo.syncAeFragments();
        }
    }

    /**
     * The media of the project shown, scene by scene; empty before a build.
     */
    public List<MediaObject> getAllMedia() {
        // The list is new on each call, but it holds the scenes' own MediaObject instances.
        List<MediaObject> media = new ArrayList<>();
        if (virtualVideo != null) {
            for (Scene scene : virtualVideo.getExtVirtualVideo().getScenes()) {
                media.addAll(scene.getAllMedia());
            }
        }
        return media;
    }

    public int getVideoWidth() {
        return playbackView.getVideoWidth();
    }

    /**
     * Takes the frame shown now (at the video's size) on a pool thread and hands it to the
     * playback listener's {@link PlayerListener#onFrame(Bitmap)} on the main thread. Nothing is
     * taken before the video is built or without a listener.
     */
    public void shotFrame() {
        // Video and listener are read once into locals, so a later reset, cleanUp or listener
        // change does not affect a snapshot already under way.
        final VirtualVideo video = virtualVideo;
        final PlayerListener listener = playerListener;
        if (video == null || listener == null || getVideoWidth() <= 0 || getVideoHeight() <= 0) {
            return;
        }
        // The bitmap is made on the calling thread at the video size and filled by getSnapshot on
        // a pool thread. It is then handed to the listener, or recycled when the snapshot failed.
        final Bitmap frame = Bitmap.createBitmap(getVideoWidth(), getVideoHeight(), Bitmap.Config.ARGB_8888);
        // The position is read now, so the frame matches the moment of the call even if playback
        // moves on.
        final float position = getCurrentPosition();
        ThreadPoolUtils.execute(new ThreadPoolUtils.ThreadPoolRunnable() {
            // Result of getSnapshot; onEnd uses it to decide between delivering and recycling the
            // bitmap.
            private boolean taken;

            @Override
            public void onBackground() {
                taken = video.getSnapshot(getContext(), position, frame);
            }

            @Override
            public void onEnd() {
                if (taken) {
                    listener.onFrame(frame);
                } else {
                    frame.recycle();
                }
            }
        });
    }

    public int getVideoHeight() {
        return playbackView.getVideoHeight();
    }

    /**
     * 获取时长
     *
     * @return 返回时间轴时长（单位：秒）
     */
    @Override
    public float getDuration() {
        // The playback view reports milliseconds, so 90500 gives 90.5 s.
        return playbackView.getDuration() / 1000.0f;
    }

    /**
     * 获取当前时间
     *
     * @return 返回当前时间戳（单位：秒）
     */
    @Override
    public float getCurrentPosition() {
        return playbackView.getCurrentPosition() / 1000.0f;
    }

    /**
     * 跳转至指定位置
     *
     * @param timelineS 预览时间轴（单位：秒）
     */
    @Override
    public void seekTo(float timelineS) {
        // Passes option 5, which is neither public constant; seekTo(float, int) then ORs in 2, so
        // 7 reaches the playback view.
        seekTo(timelineS, 5);
    }

    /**
     * 跳转至指定位置
     *
     * @param timelineS  预览时间轴（单位：秒）
     * @param seekOption 可取值为 {@link #SEEK_OPTION_CLOSEST_SYNC SEEK_OPTION_CLOSEST_SYNC} 或 {@link #SEEK_OPTION_CLOSEST SEEK_OPTION_CLOSEST}
     */
    public void seekTo(float timelineS, int seekOption) {
        Log.d(TAG, String.format(Locale.getDefault(), "seekTo:%.4f", timelineS));
        // 提前清除不该显示的CaptionObject
        removeStaleCaptions(timelineS);
        // Captions are cleared even for a negative time, but only times at or above 0 seek. For
        // example, 1.2345 s becomes 1234 ms, truncated. The option gets bit 2 set, so
        // SEEK_OPTION_CLOSEST (1) becomes 3 and SEEK_OPTION_CLOSEST_SYNC (0) becomes 2.
        if (timelineS >= 0) {
            playbackView.seekTo((int) (timelineS * 1000), seekOption | 2);
            if (null != virtualVideo) {
                // After each seek the Ae fragments are restored, as on completion.
                virtualVideo.restoreAeFragments();
            }
        }
    }

    /**
     * 判断是否还在播放
     *
     * @return true：播放中；false：已停止、出错、正在准备或还未初始化。
     */
    @Override
    public boolean isPlaying() {
        return playbackView.isPlaying();
    }

    /**
     * 清理相关资源等引用内容。可以重头来build。
     */
    public void cleanUp() {
        Log.i(TAG, "cleanUp ");
        // Undoes the constructor's registration. The view can be built again afterwards, but
        // custom-filter broadcasts no longer reach it.
        ExtraDrawDispatcher.getInstance().unregisterReceiver(filterReceiver);
        extView.clear();
        playbackView.destroy();
        // Only the field returns to KEEP_ASPECTRATIO; the playback view's layout mode is not
        // updated, and the seek-complete listener is kept.
        aspectRatioFitMode = AspectRatioFitMode.KEEP_ASPECTRATIO;
        playerListener = null;
        virtualVideo = null;
    }

    @Override
    public void reset() {
        // The current frame is copied first, then the extra-draw listener, the playback objects
        // and the controller are cleared. With virtualVideo null, build clears but builds nothing
        // until setBuildVirtualVideo binds a video again.
        holdFrame();
        playbackView.setExtraDrawListener(null);
        playbackView.clearObjects();
        extView.clear();
        virtualVideo = null;
    }

    /**
     * Keeps the picture in place while the view is reset and built again: the frame it showed
     * stays over the cleared player until the new build's picture is ready, instead of a black
     * gap. Off by default.
     */
    public void enableViewBGHolder(boolean enable) {
        bgHolderEnabled = enable;
        // The holder and the prepared action are created only once; later calls just flip the
        // flag. Disabling also hides any held frame.
        if (enable && bgHolder == null) {
            bgHolder = new ImageView(getContext());
            bgHolder.setScaleType(ImageView.ScaleType.FIT_XY);
            bgHolder.setVisibility(View.GONE);
            // Over the player, under the caption layer.
            addView(bgHolder, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            // When the playback view is prepared after a build, the held frame is hidden and its
            // image dropped.
            playbackView.setPreparedAction(new Runnable() {
                @Override
                public void run() {
                    releaseFrame();
                }
            });
        } else if (!enable) {
            releaseFrame();
        }
    }

    /**
     * Copies the frame the player shows into the holder, when it shows one.
     */
    private void holdFrame() {
        // Returns early when the holder is off, the player is not ready, the player has no size
        // yet, or the platform is below Android N (API 24), where PixelCopy is not available.
        final int width = playbackView.getWidth();
        final int height = playbackView.getHeight();
        if (!bgHolderEnabled || !playbackView.isReady() || width <= 0 || height <= 0
                || Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return;
        }
        final Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Each copy gets the next request number; if releaseFrame or another holdFrame runs before
        // it finishes, the numbers differ and the bitmap is recycled. For example, copy 3 is
        // requested, the new build is prepared, and releaseFrame makes the counter 4, so copy 3 is
        // dropped.
        final int request = ++holdRequest;
        PixelCopy.request(playbackView, frame, new PixelCopy.OnPixelCopyFinishedListener() {
            @Override
            public void onPixelCopyFinished(int result) {
                // A copy that comes back after the new picture is ready is dropped.
                if (result == PixelCopy.SUCCESS && bgHolderEnabled && request == holdRequest) {
                    bgHolder.setImageBitmap(frame);
                    bgHolder.setVisibility(View.VISIBLE);
                } else {
                    frame.recycle();
                }
            }
        }, new Handler(Looper.getMainLooper()));
    }

    private void releaseFrame() {
        // Increments even when nothing is shown, so a copy still in flight is dropped. The image
        // is cleared only when the holder was visible.
        holdRequest++;
        if (bgHolder != null && bgHolder.getVisibility() == View.VISIBLE) {
            bgHolder.setVisibility(View.GONE);
            bgHolder.setImageDrawable(null);
        }
    }

    /**
     * 设置外部播放背景色，颜色值格式为ARGB。
     *
     * @param argb 16进制色值
     */
    @Override
    public void setBackgroundColor(int argb) {
        // Stores the color for getBackgroundColor and passes it on; setViewBackgroundColor sets a
        // separate background and is not stored.
        this.backgroundColor = argb;
        playbackView.setBackgroundColor(argb);
    }

    /**
     * 设置视图背景
     *
     * @param argb 16进制色值
     */
    public void setViewBackgroundColor(int argb) {
        playbackView.setViewBackgroundColor(argb);
    }

    /**
     * 获取设置的背景色，颜色值格式为ARGB。
     *
     * @return 16进制色值
     */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /**
     * 注册编辑器预览自定义滤镜。
     *
     * @param filter 自定义滤镜效果配置。
     * @return 操作结果代码。
     */
    public int registerCustomFilter(VisualCustomFilter filter) {
        // The result code comes straight from addShaderParams; a null filter throws when
        // getFilterInternl is called on it.
        return playbackView.addShaderParams(filter.getFilterInternl());
    }

    private void setupSeekListener() {
        playbackView.setOnSeekCompleteListener(new EnhanceVideoEditor.SeekListener() {

            @Override
            public void onSeek(EnhanceVideoEditor editor, int seekTime) {
                // Reads the field at each callback. seekTime arrives in milliseconds and is handed
                // on in seconds, for example 3000 to 3.0.
                if (seekCompleteListener != null) {
                    seekCompleteListener.onSeekComplete(seekTime / 1000.0f);
                }
            }
        });
    }

    /**
     * 获取扩展视图预览类
     */
    public PlaybackController getExtVirtualVideoView() {
        return extView;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // cleanUp runs at collection whether or not it ran before; super.finalize still runs
            // if it throws.
            cleanUp();
        } finally {
            super.finalize();
        }
    }

    /**
     * 已经废弃
     *
     * @return 始终为false
     */
    @Deprecated
    public boolean isReleasePlaybackOnPause() {
        // Always false; the matching setter ignores its argument.
        return false;
    }

    @Deprecated
    public void setReleasePlaybackOnPause(boolean releasePlaybackOnPause) {
    }

    /**
     * {@hide}
     * Takes visual out of the playback timeline.
     */
    boolean removeVisual(VisualM visualM, boolean seek) {
        // Removal goes through updateVisual on the playback view, with the seek flag passed on.
        return playbackView.updateVisual(visualM, seek);
    }

    /**
     * {@hide}
     * Hands the timeline items queued by the build to the playback view.
     */
    void prepare() {
        // Flushes what applyVisual and applyVisualPair handed to the controller.
        extView.flush();
    }

    @Override
    public int getPreviewWidth() {
        // Size of the preview frame, not of the playback view; 0 before the first layout.
        return previewFrame.getWidth();
    }

    @Override
    public int getPreviewHeight() {
        return previewFrame.getHeight();
    }
}
