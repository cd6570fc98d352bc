package com.alvaza;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.CoreUtils;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.exception.InvalidStateException;
import com.alvaza.exception.SnapshotOnMainThreadException;
import com.alvaza.graphics.Canvas;
import com.alvaza.graphics.Paint;
import com.alvaza.internal.editor.DrawHook;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AnimationEffects;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.internal.editor.modal.BlendVisualM;
import com.alvaza.internal.editor.modal.CustomDrawM;
import com.alvaza.internal.editor.modal.ImageObject;
import com.alvaza.internal.editor.modal.M;
import com.alvaza.internal.editor.modal.SEO;
import com.alvaza.internal.editor.modal.TransitionM;
import com.alvaza.internal.editor.modal.VideoEncodeParams;
import com.alvaza.internal.editor.modal.VideoObject;
import com.alvaza.internal.editor.modal.VisualM;
import com.alvaza.listener.ExportListener;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AEFragmentInfo;
import com.alvaza.models.BlendEffectObject;
import com.alvaza.models.CustomDrawObject;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.Particle;
import com.alvaza.models.Pip;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.PermutationMode;
import com.alvaza.models.Scene;
import com.alvaza.models.Trailer;
import com.alvaza.models.VideoConfig;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.VisualFilterInterface;
import com.alvaza.models.Watermark;
import com.alvaza.models.WatermarkBuilder;
import com.alvaza.models.WatermarkEx;
import com.alvaza.doodle.Doodle;
import com.alvaza.models.caption.CaptionExtObject;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.caption.CaptionObject;
import com.alvaza.models.internal.AETimeLineInfo;
import com.alvaza.models.internal.AudioMixCallback;
import com.alvaza.models.internal.EffectItem;
import com.alvaza.models.internal.FragmentData;
import com.alvaza.models.internal.MosaicEffect;
import com.alvaza.models.internal.TimelineRenderer;
import com.alvaza.utils.Log;
import com.alvaza.utils.MiscUtils;
import com.alvaza.utils.render.AeTimelineBuilder;
import com.alvaza.utils.render.BuildHelper;
import com.alvaza.utils.render.CanvasUtils;
import com.alvaza.utils.render.CaptionRenderer;
import com.alvaza.utils.render.CaptionSeoUtils;
import com.alvaza.utils.render.EffectTimelineManager;
import com.alvaza.utils.render.GroupLinker;
import com.alvaza.utils.render.ImageObjectBuilder;
import com.alvaza.utils.render.MediaLayoutUtils;
import com.alvaza.utils.render.MusicFilterUtils;
import com.alvaza.utils.render.SceneUpdater;
import com.alvaza.utils.render.SingleMediaResolver;
import com.alvaza.utils.render.TimelineApplier;
import com.alvaza.utils.render.TimelineProject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Virtual video editing class  虚拟视频编辑类
 */
public final class VirtualVideo extends BaseVirtual implements VisualFilterInterface {

    /**
     * 成功，并且提供了所有视频帧的节点。
     */
    public static int RESULT_SUCCESS_AND_ALL_KEY_FRAMES = 2;

    /**
     * 未知错误,具体原因参考返回的错误码。
     */
    public final static int RESULT_CORE_ERROR_UNKNOWN = -257;

    /**
     * 打开视频编码器失败。
     */
    public final static int RESULT_CORE_ERROR_OPEN_VIDEO_ENCODER = -260;

    /**
     * 打开音频编码器失败。
     */
    public final static int RESULT_CORE_ERROR_OPEN_AUDIO_ENCODER = -261;

    /**
     * 打开视频解码器失败。
     */
    public final static int RESULT_CORE_ERROR_OPEN_VIDEO_DECODER = -262;

    /**
     * 打开音频解码器失败。
     */
    public final static int RESULT_CORE_ERROR_OPEN_AUDIO_DECODER = -263;

    /**
     * 视频编码错误。
     */
    public final static int RESULT_CORE_ERROR_ENCODE_VIDEO = -264;

    /**
     * 音频编码错误。
     */
    public final static int RESULT_CORE_ERROR_ENCODE_AUDIO = -265;

    /**
     * 视频解码错误。
     */
    public final static int RESULT_CORE_ERROR_DECODE_VIDEO = -266;

    /**
     * 音频解码错误。
     */
    public final static int RESULT_CORE_ERROR_DECODE_AUDIO = -267;

    /**
     * 不能创建轨道.没有媒体
     */
    public final static int RESULT_EDITOR_NO_MEDIA = -9;

    /**
     * 文件写入错误。
     */
    public final static int RESULT_CORE_ERROR_WRITE_FILE = -272;

    /**
     * 图片加载失败(文件格式不正确或不支持)
     */
    public final static int RESULT_CORE_ERROR_LOAD_IMAGE = -274;

    /**
     * 视频文件加载失败。
     */
    public final static int RESULT_CORE_ERROR_LOAD_VIDEO = -275;

    /**
     * 存储空间不足,
     */
    public final static int RESULT_CORE_ERROR_LOW_DISK = -281;

    /**
     * 导出类型,鉴权失败
     */
    public final static int RESULT_APPVERIFY_ERROR = -401;

    // ////////////////////////////////////////////////////////////////////////////////////
    // /////////////////////// Callback error info //////////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////

    /**
     * 播放中获取视频的高潮部分。
     */
    public static int INFO_WHAT_GET_VIDEO_HIGHTLIGHTS = 201;

    /**
     * AE特效，拉伸视频(自动循环时要重新调用鉴权信息)
     */
    public final static int INFO_WHAT_RESTART_WHILE_AUTO_REPEAT = 202; // 自动循环

    // ////////////////////////////////////////////////////////////////////////////////////
    // ////////////////////////// Internal error info //////////////////////////////////////
    // ///////////////////////////////////////////////////////////////////////////////////

    /***********导出结果信息************
     * 鉴权失败.
     */
    public final static int WHAT_CODE_AUTH_FAILED = -401;
    /**
     * 底层core内部错误.(不提示用户，仅日志记录)
     */
    public final static int WHAT_CODE_CORE_INTERNAL = -101;
    /**
     * 没有媒体(viewMgr)
     */
    public final static int WHAT_EDITOR_NO_MEDIA = -9;
    /**
     * 没有初始化(viewMgr)
     */
    public final static int WHAT_EDITOR_NO_INITIALIZED = -10;

    /**
     * 创建临时的oxc文件失败,不能缩略图片.
     */
    public final static int WHAT_CODE_BUILD_FAILED = -11;

    /**
     * 调用核心API时失败
     */
    public final static int WHAT_CORE_API_CALL_FAILED = -7;

    /**
     * 操作无效.正在导出操作中
     */
    public final static int WHAT_INVALID_OPERATION = -2;

    /**
     * 参数错误
     */
    public final static int WHAT_INVALID_PARAM = -4;

    /********VEPlayer info***********
     * 播放时的帧率(只有VirtualVideo设置为播放器时的时候使用播放器才有效)
     */
    public final static int INFO_WHAT_PLAYBACK_FPS = 3;

    /**
     * 播放器准备...
     */
    public final static int INFO_WHAT_PLAYBACK_PREPARING = 2;

    /**
     * 第一帧
     */
    public final static int INFO_WHAT_PLAYBACK_FIRST_FRAME = 4;

    public interface PreviewSizeCallBack {
        void onPreivewSize(Size size);
    }

    public final static float CAPTION_STATIC_SHOW_MIN_DURATION = 2f; // 静态字幕的显示位置最小时间

    public BuildHelper helper;

    private boolean mvFilterEnabled;

    private List<VisualM> previewVisuals; // 生成的预览的visual
    private List<M> mediaItems = new ArrayList<M>();
    private List<VisualM> visualCache = new ArrayList<VisualM>();
    private int exportDurationMs = 0; // 设置导出的最大时长
    private int mvId = 0;
    private boolean mvMusicRemoved = false;
    private SceneUpdater previewSession;
    private Size outputSize = new Size(0, 0);
    private float previewAspectRatio = 0;
    private List<AETimeLineInfo> aeFragments = new ArrayList<AETimeLineInfo>();
    private List<AETimeLineInfo> sceneAeFragments = new ArrayList<AETimeLineInfo>();
    private List<AETimeLineInfo> retiredAeFragments = new ArrayList<AETimeLineInfo>();
    private List<MediaObject> backgroundMedia = new ArrayList<MediaObject>();
    private boolean keepBindings = false;
    private boolean filterEnabled = true;
    private CustomDrawM customDrawM;
    private final Object waitLock = new Object();
    private float exportAspectRatio = -1;
    private boolean hwEncoderEnabled = true;
    private boolean playbackActive;
    private AeTimelineBuilder aeTimelineBuilder = new AeTimelineBuilder();
    private TimelineApplier catchHolder;

    private List<TransitionM> transitionList = new ArrayList<TransitionM>();

    // Lookup types used by findVisual to locate the insertion point of a visual.
    private static class TypeCode {
        static final int TYPE_ANIMATION_RANGE = 1;
        static final int TYPE_PIP = 2;
        static final int TYPE_ANIMATION_GROUP = 3;
        static final int TYPE_SUBTITLE = 4;
        static final int TYPE_MUSIC_ORIGINAL = 5;
        static final int TYPE_DEWATERMARK = 6;
        static final int TYPE_WATERMARK = 7;
    }

    private MediaObject watermarkEx;
    private boolean titlingOuterEnabled = true;
    /** Picture-in-picture mode (enablePIPMode): the build stacks the layers in pipLayers' order. */
    private boolean pipMode;
    /** Where the preview being built starts (seconds): build(view, timelineS). */
    private float previewStartS;

    private EffectTimelineManager endMedia;
    private WatermarkBuilder watermarkBuilder;
    private Trailer trailer;
    private EnhanceVideoEditor snapshotEditor;
    private EnhanceVideoEditor exportEditor;
    private Watermark watermark;

    /**
     * Virtual video clip attachment list    虚拟视频剪辑附件列表
     */

    private List<AudioObject> audioObjects = new ArrayList<AudioObject>();
    private List<AudioObject> musicAudioObjects = new ArrayList<AudioObject>();
    /** The tracks of the sounds the subtitle pictures carry (a sticker's music), by sound. */
    private final Map<Music, AudioObject> captionAudioObjects = new IdentityHashMap<Music, AudioObject>();
    private List<Music> musicList = new ArrayList<Music>();
    private List<Watermark> watermarks = new ArrayList<Watermark>();
    private Map<EffectType, List<EffectItem>> effectsByType = new HashMap<EffectType, List<EffectItem>>();
    private Map<Integer, List<EffectItem>> effectsByKey = new HashMap<Integer, List<EffectItem>>();
    private List<EffectItem> generalEffects = new ArrayList<EffectItem>();
    private List<AnimationEffects> generalAnimations = new ArrayList<AnimationEffects>();
    private List<EffectItem> rangeEffects = new ArrayList<EffectItem>();
    private List<AnimationEffects> animationEffectsCache = new ArrayList<AnimationEffects>();
    private List<AnimationEffects> dewatermarkAnimations = new ArrayList<AnimationEffects>();
    private List<CaptionLiteObject> subtitles = new ArrayList<CaptionLiteObject>();
    private List<CaptionLiteObject> maskSubtitles = new ArrayList<CaptionLiteObject>();
    private List<CaptionObject> captions = new ArrayList<CaptionObject>();
    private List<DewatermarkObject> dewatermarks = new ArrayList<DewatermarkObject>();
    /**
     * The layers the editor put over the scenes (addPip), from the bottom one to the top one; each
     * is drawn through the list of its kind.
     */
    private List<Pip> pipLayers = new ArrayList<Pip>();
    private List<Particle> particles = new ArrayList<Particle>();
    private List<BlendEffectObject> mvEffects = new ArrayList<BlendEffectObject>();

    private List<VisualFilterConfig> filterConfigs = new ArrayList<VisualFilterConfig>(); // 滤镜

    private List<SEO> subtitleSeos = new ArrayList<SEO>();

    /**
     * background video,image visual  背景视频、 图像visual
     */
    private List<VisualM> backgroundVisuals = new ArrayList<>();

    /**
     * Custom drawing object   自定义绘制对象
     */
    @Deprecated
    private List<CustomDrawObject> customDraws = new ArrayList<>(); // 自定义
    private List<BlendVisualM> blendVisuals = new ArrayList<BlendVisualM>();

    private CaptionRenderer captionRenderer = new CaptionRenderer();

    private final TimelineProject timelineProject;
    private final EffectTimelineManager pipManager;
    private final EffectTimelineManager watermarkManager;

    private List<M> originalAudioMedia = new ArrayList<>();

    /**
     * Virtual video editing objects   虚拟视频编辑对象(VirtualVideo).
     */
    public VirtualVideo() {
        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa(VirtualVideo)", "AlvaZa  not be initialized....");
        }

        timelineProject = new TimelineProject(this, captionRenderer);
        pipManager = new EffectTimelineManager(timelineProject);
        watermarkManager = new EffectTimelineManager(timelineProject);
    }

    public TimelineProject getExtVirtualVideo() {
        return timelineProject;
    }

    public void setExtraDrawListener(ExtraDrawFrameListener l) {
        timelineProject.setExtraDrawFrameListener(l);
    }

    /**
     * Set whether to enable titles and special effects outside
     *
     * @param en true 外部可以添加字幕.默认是加入拉伸填充的里面 同AE特效同级渲染
     */
    public void setEnableTitlingAndSpEffectOuter(boolean en) {
        titlingOuterEnabled = en;
    }

    /**
     * Query if external titles and special effects can be added
     *
     * @return Default true   默认true
     * @see #setEnableTitlingAndSpEffectOuter(boolean)
     */
    public boolean isEnableTitlingAndSpEffectOuter() {
        return titlingOuterEnabled;
    }

    /**
     * Query if the star mode mirror is used in the star mode
     *
     * @return Are you using MV's black and white filters in MV mode 是使用MV的黑白滤镜在MV模式下
     */
    public boolean isMVFilterEnabled() {
        return mvFilterEnabled;
    }

    /**
     * Set whether to use the door mirror in star mode
     *
     * @param enable whether the MV filter is used
     */
    public VirtualVideo setMVFilterEnabled(boolean enable) {
        this.mvFilterEnabled = enable;
        return this;
    }

    /**
     * Get virtual video total length
     *
     * @return In seconds, return 0 if there is no material   单位秒, 如果没有素材, 返回0
     */
    public float getDuration() {
        // The duration is in seconds and is 0 with no scenes.
        return MediaLayoutUtils.totalDuration(timelineProject
                .getScenes());
    }

    /**
     * Add Attachments - Background Music   添加附件 -- 背景音乐
     *
     * @param path     Music sounds can be mp3,aac,m4a,flac still do not support 音乐音频可以是mp3,aac,m4a,flac 还是不支持
     * @param start     Timeline to start, unit seconds    时间线开始, 单位秒.
     * @param end       End of timeline, in seconds    时间线结束, 单位秒.
     * @param volume    New volume value for the sound source to be cut, in percent  新的音源被剪掉的音量值, 百分比
     * @return A Music object   一个Music对象
     * @throws InvalidArgumentException   无效的参数异常
     */
    public Music addMusic(String path, float start, float end, int volume)
            throws InvalidArgumentException {
        return addMusic(path, start, end, volume,
                MusicFilterType.MUSIC_FILTER_NORMAL);
    }

    /**
     * Add attachment - background music
     *
     * @param path           Music sounds can be mp3,aac,m4a,flac still do not support
     * @param start           Timeline to start, unit seconds
     * @param end             End of timeline, in seconds
     * @param volume          New volume value for the sound source to be cut, in percent
     * @param musicFilterType {@link MusicFilterType}
     * @return A Music object
     * @throws InvalidArgumentException   无效的参数异常
     */
    public Music addMusic(String path, float start, float end, int volume,
                          MusicFilterType musicFilterType) throws InvalidArgumentException {
        return addMusic(path, start, end, volume, musicFilterType, 0);
    }

    /**
     * Add attachment - background music
     *
     * @param path           Music sounds can be mp3,aac,m4a,flac still do not support
     * @param start           Timeline to start, unit seconds
     * @param end             End of timeline, in seconds
     * @param volume          New volume value for the sound source to be cut, in percent
     * @param musicFilterType {@link MusicFilterType}
     * @param factor          When audio filtering is taken, the parameter effect used (wet reverb (0-0.5) voice change depth -1 to 0 (negative number or 0 is bassDirling, positive number is a high) Parameters can be set at the intermediate parameters of the filter type.   当音频滤镜收效时, 所调用的参数效果(湿混响(0-0.5)变声深度 -1至0 (负数或0为 低音调大,正数为 高音调大))  可以针对滤镜类型设置中间参数.
     * @return A Music object
     * @throws InvalidArgumentException   无效的参数异常
     */
    public Music addMusic(String path, float start, float end, int volume,
                          MusicFilterType musicFilterType, float factor)
            throws InvalidArgumentException {
        return addMusicInternal(path, start, end, 0, 0, volume, 1,
                musicFilterType, factor, false);
    }

    /**
     * Add Attachments - Background Music     添加附件 -- 背景音乐
     *
     * @param path         Music sounds can be mp3,aac,m4a,flac still do not support  音乐音频可以是mp3,aac,m4a,flac 还是不支持
     * @param timelineStart Timeline to start, unit seconds     时间线开始, 单位秒.
     * @param timelineEnd   End of timeline, unit seconds    时间线结束, 单位秒.
     * @param volume        New volume value for the sound source to be cut, percent   新的音源被剪掉的音量值, 百分比
     * @param speed         New playback speed value of the audio source clip    新的音源被剪掉的的播放速率
     * @param autoRepeat    Whether to repeat automatically in the timeline  是否在时间线内自动重复进行
     * @return 返回一个Music对象
     * @throws InvalidArgumentException   无效的参数异常
     */
    public Music addMusic(String path, float timelineStart, float timelineEnd,
                          int volume, float speed, boolean autoRepeat) throws InvalidArgumentException {
        return addMusic(path, timelineStart, timelineEnd, volume, speed,
                MusicFilterType.MUSIC_FILTER_NORMAL, autoRepeat);
    }

    public Music addMusic(String path, float timelineStart, float timelineEnd,
                          int volume, float speed, MusicFilterType musicFilterType,
                          boolean autoRepeat) throws InvalidArgumentException {
        return addMusicInternal(path, 0, 0, timelineStart, timelineEnd,
                volume, speed, musicFilterType, 0, autoRepeat);
    }

    /**
     * Add attachment - background music
     *
     * @param path         Music sounds can be mp3,aac,m4a,flac still do not support
     * @param start         Cuts the sound source start time, in seconds
     * @param end           The end time of the audio source clip, in seconds
     * @param timelineStart Timeline to start, in seconds
     * @param timelineEnd   End of timeline, in seconds
     * @param volume        New volume value for the sound source to be cut, in percent
     * @param speed         The new playback rate of the audio source clip
     * @param autoRepeat    Whether to repeat automatically in the timeline
     * @return A Music object
     * @throws InvalidArgumentException   无效的参数异常
     */
    public Music addMusic(String path, float start, float end,
                          float timelineStart, float timelineEnd, int volume,
                          float speed, boolean autoRepeat) throws InvalidArgumentException {
        return addMusicInternal(path, start, end, timelineStart, timelineEnd,
                volume, speed, MusicFilterType.MUSIC_FILTER_NORMAL, 0,
                autoRepeat);
    }

    private Music addMusicInternal(String path, float start, float end,
                                   float timelineStart, float timelineEnd, int volume,
                                   float speed, MusicFilterType musicFilterType, float factor,
                                   boolean autoRepeat) throws InvalidArgumentException {
        Music music = createMusic(path);
        music.setTimeRange(start, end);
        music.setTimelineRange(timelineStart, timelineEnd);
        music.setMixFactor(volume);
        music.setSpeed(speed);
        music.setMusicFilter(musicFilterType, factor);
        addMusic(music, autoRepeat);
        return music;
    }

    /***
     * Background music  背景音乐
     *
     * @return current object  当前对象
     * @throws InvalidArgumentException   无效的参数异常
     */
    public VirtualVideo addMusic(Music music) throws InvalidArgumentException {
        return addMusic(music, false);
    }

    /***
     * Background music  背景音乐
     *
     * @return current object  当前对象
     * @throws InvalidArgumentException   无效的参数异常
     */
    public VirtualVideo addMusic(Music music, boolean autoRepeat) throws InvalidArgumentException {
        VirtualAudio.addMusicToLists(music, autoRepeat, this.musicAudioObjects, this.audioObjects, this.musicList, "AlvaZa(VirtualVideo)");
        return this;
    }

    /**
     * @param callBack Rhythm time listening callback   节奏时间监听回调
     */
    public void getCadenceTime(VirtualAudio.CadenceTimeCallback callBack) {
        getCadenceTime(0.5f, callBack);
    }

    /**
     * @param range due to internal safe time     因为内部安全时间
     * @param cb    Rhythm time listening callback    节奏时间监听回调
     */
    public void getCadenceTime(float range, VirtualAudio.CadenceTimeCallback cb) {
        VirtualAudio.computeCadenceTime(this.musicList, range, cb);
    }

    /**
     * 添加一个场景(可任意时间添加),这个方法仅仅会记录该Scene,如果要添加到轨道中,需要再次调用在轨道api中的addScene方法
     *
     * @param scene -add to scene of timeline     添加到时间线的"场景"
     * @return this
     */
    public synchronized VirtualVideo addScene(Scene scene) {
        // This only records the scene. Adding it to a built preview needs addScene(Scene, int).
        timelineProject.addScene(scene);
        return this;
    }

    /***
     * 添加到视频轨道
     *
     * @param scene    一个Scene对象
     * @param position 场景添加到增列表的位置
     * @return 是否添加成功
     */
    public boolean addScene(Scene scene, int position) {
        return addScene(scene, position, true);
    }

    /**
     * 添加到视频轨道
     *
     * @param scene    一个Scene对象
     * @param position 场景添加到增列表的位置
     * @param ready    如果Preivew为true,Scene必须是有效的，如voice图层不能添加图片
     * @return 是否添加成功
     */
    public boolean addScene(Scene scene, int position, boolean ready) {
        // Requires a built preview, since previewSession is set at the end of buildPreview.
        if (previewView == null || previewSession == null) {
            Log.e(
                    "AlvaZa(VirtualVideo)",
                    "addScene while not built: "
                            + previewView + " >" + previewSession);
            return false;
        }
        return previewSession.insertScene(scene, position, ready);
    }

    /**
     * 更新一个场景.
     *
     * @param scene 场景
     * @return 返回
     */
    public boolean updateScene(Scene scene) {
        return updateScene(scene, true);
    }

    /**
     * 更新一个场景.
     *
     * @param scene 场景
     * @param ready 场景是否有效.
     * @return 返回
     */
    public boolean updateScene(Scene scene, boolean ready) {
        if (previewView == null || previewSession == null) {
            Log.e(
                    "AlvaZa(VirtualVideo)",
                    "updateScene while not built: "
                            + previewView + "," + previewSession);
            return false;
        }
        return previewSession.updateScene(scene, ready);
    }

    /**
     * 删除一个场景.
     *
     * @param scene 场景
     * @return 返回
     */
    public boolean removeScene(Scene scene) {
        if (previewView == null || previewSession == null) {
            Log.e(
                    "AlvaZa(VirtualVideo)",
                    "removeScene while not built: "
                            + previewView + "," + previewSession);
            return false;
        }
        return previewSession.removeScene(scene, true);
    }

    /***
     * @param pip 画中画(MediaObject对象)
     * @return this
     */
    public synchronized VirtualVideo addPIPMediaObject(MediaObject pip) {
        pipManager.addMediaObject(pip);
        return this;
    }

    /**
     * 更新画中画(MeidaObject)对象
     *
     * @param pip 画中画(MediaObject对象)
     * @return VirtualVideo
     */
    public synchronized VirtualVideo updatePIPMediaObject(MediaObject pip) {
        return updatePIPMediaObject(pip, true);
    }

    /**
     * @param pip        画中画(MediaObject对象)
     * @param byInvalide false is slow, true is fast  false 时为慢速,true 为快速
     * @return VirtualVideo
     */
    public synchronized VirtualVideo updatePIPMediaObject(MediaObject pip, boolean byInvalide) {
        return applyPipMediaObject(pip,0,byInvalide);
    }

    /**
     * @param pip   画中画(MediaObject对象)
     * @param layer layer index  图层索引, only 0 or 1; other values fall back to 0
     * @param refresh   false is slow, true is fast  false 时为慢速,true 为快速
     * @return VirtualVideo
     */
    private synchronized VirtualVideo applyPipMediaObject(MediaObject pip, int layer, boolean refresh) {
        // This does nothing until a preview has been built.
        if (pip == null || previewView == null) {
            return this;
        }
        VisualM pipVisual = pip.getInternalObj().getVisualM();
        // Any layer other than 0 or 1 falls back to 0.
        layer = layer != 0 &&layer!=1 ? 0 :layer;
        // A PIP that already has a visual is updated in place. A new one is anchored at the first
        // visual after the PIP layer.
        if (pipVisual != null) {
            pipManager.attach(pip, pipVisual, false, layer, refresh);
        } else {
            VisualM pipContainer = findVisual(TypeCode.TYPE_PIP);
            pipManager.attach(pip, pipContainer, false, layer, refresh);
        }

        return this;
    }

    /**
     * 删除画中画(MeidaObject)对象
     *
     * @param pip 画中画(MediaObject)对象
     * @return VirtualVideo
     */
    public synchronized VirtualVideo deletePIPMediaObject(MediaObject pip) {
        // Before build the PIP is not removed from the manager, nor is its internal object
        // detached.
        if (pip == null || previewView == null) {
            return this;
        }
        pipManager.removeMediaObject(pip);
        pip.getInternalObj().reset();
        return this;
    }

    public VirtualVideo addPip(Pip pip) {
        return addPip(pip, null, true);
    }

    public VirtualVideo addPip(Pip pip, Pip insertAt) {
        return addPip(pip, insertAt, true);
    }

    /**
     * Puts a text of labels (a sub-template caption) over the video as its top layer.
     */
    public VirtualVideo addSubTemplate(CaptionExtObject caption) {
        return addPip(caption, null, true);
    }

    /**
     * Puts a layer over the scenes (picture-in-picture media, caption, sticker picture, mosaic,
     * painting, effect, filter, particles), drawn and exported with the project.
     *
     * @param insertAt the layer it goes just under; null, or one not on the video, puts it on top
     * @param refresh  show it in the preview at once (false: the caller refreshes later)
     * @return this
     */
    public synchronized VirtualVideo addPip(Pip pip, Pip insertAt, boolean refresh) {
        if (pip == null) {
            return this;
        }
        placePip(pip, insertAt);
        showPip(pip, refresh);
        return this;
    }

    public VirtualVideo updatePip(Pip pip) {
        return updatePip(pip, true);
    }

    /**
     * Shows a layer again after it changed; one not on the video yet goes on top.
     */
    public synchronized VirtualVideo updatePip(Pip pip, boolean refresh) {
        if (pip == null) {
            return this;
        }
        if (!pipLayers.contains(pip)) {
            pipLayers.add(pip);
        }
        showPip(pip, refresh);
        return this;
    }

    /**
     * Moves a layer just under another one (null: to the top). It and the layers over it are
     * shown again from the bottom up, so each one lies over those under it.
     */
    public synchronized VirtualVideo updatePIPInsertAt(Pip pip, Pip insertAt, boolean refresh) {
        if (pip == null || pip == insertAt) {
            return this;
        }
        placePip(pip, insertAt);
        List<Pip> above = new ArrayList<>(pipLayers.subList(pipLayers.indexOf(pip), pipLayers.size()));
        for (Pip layer : above) {
            hidePip(layer, false);
        }
        for (Pip layer : above) {
            showPip(layer, false);
        }
        if (refresh && previewView != null) {
            previewView.refresh();
        }
        return this;
    }

    /**
     * Takes a layer off the video.
     */
    public synchronized VirtualVideo deletePIP(Pip pip, boolean refresh) {
        if (pip == null) {
            return this;
        }
        pipLayers.remove(pip);
        hidePip(pip, refresh);
        return this;
    }

    public VirtualVideo deleteParticle(Particle particle) {
        return deletePIP(particle, true);
    }

    /**
     * Puts a picture-in-picture media over the scenes as a layer, just under another one (null:
     * on top).
     */
    public VirtualVideo addPIPMediaObject(MediaObject pip, MediaObject insertAt) {
        return addPip(pip, insertAt, true);
    }

    /**
     * Takes a picture-in-picture media layer off the video.
     */
    public VirtualVideo deletePIPMediaObject(MediaObject pip, boolean refresh) {
        return deletePIP(pip, refresh);
    }

    /**
     * Moves a picture-in-picture media layer just under another one (null: to the top).
     *
     * @return false when the media is no layer of this video
     */
    public synchronized boolean updatePIPMediaInsertAt(MediaObject pip, MediaObject insertAt, boolean refresh) {
        if (pip == null || !pipLayers.contains(pip)) {
            return false;
        }
        updatePIPInsertAt(pip, insertAt, refresh);
        return true;
    }

    /**
     * Picture-in-picture mode, for the editors that stack all their layers through addPip: the
     * build lays the picture-in-picture media and particles out in the layers' order, each over
     * those under it (media handed in without a layer, by addPIPMediaObject(media), lie under
     * them all). Off (the default): the media in the order they were handed in, then the
     * particles. A reset keeps the mode (the editor sets it once and resets the video at each
     * rebuild).
     */
    public void enablePIPMode(boolean enable) {
        pipMode = enable;
    }

    /**
     * The picture-in-picture visuals in the layers' order; the media list is put in that order
     * first, so that its groups (and the first one, the anchor of the layers above) follow it.
     */
    private List<VisualM> buildPipLayers(Context context) {
        final List<MediaObject> media = pipManager.getMediaObjects();
        List<MediaObject> ordered = new ArrayList<>();
        for (MediaObject item : media) {
            if (!pipLayers.contains(item)) {
                ordered.add(item);
            }
        }
        for (Pip pip : pipLayers) {
            if (pip instanceof MediaObject && media.contains(pip)) {
                ordered.add((MediaObject) pip);
            }
        }
        media.clear();
        media.addAll(ordered);
        pipManager.build(context, outputSize, false);

        List<VisualM> visuals = new ArrayList<>();
        for (MediaObject item : media) {
            if (!pipLayers.contains(item)) {
                visuals.add(item.getInternalObj().getVisualM());
            }
        }
        for (Pip pip : pipLayers) {
            if (pip instanceof MediaObject && media.contains(pip)) {
                visuals.add(((MediaObject) pip).getInternalObj().getVisualM());
            } else if (pip instanceof Particle && particles.contains(pip)) {
                visuals.add(((Particle) pip).getEffect());
            }
        }
        for (Particle particle : particles) {
            if (!pipLayers.contains(particle)) {
                visuals.add(particle.getEffect());
            }
        }
        return visuals;
    }

    private void placePip(Pip pip, Pip insertAt) {
        pipLayers.remove(pip);
        int index = insertAt == null ? -1 : pipLayers.indexOf(insertAt);
        if (index < 0) {
            pipLayers.add(pip);
        } else {
            pipLayers.add(index, pip);
        }
    }

    /**
     * Hands a layer to the list of its kind: shown in the preview once there is one, else kept
     * for the build and the export.
     */
    private void showPip(Pip pip, boolean refresh) {
        if (pip instanceof MediaObject) {
            if (previewView != null) {
                updatePIPMediaObject((MediaObject) pip, refresh);
            } else {
                addPIPMediaObject((MediaObject) pip);
            }
        } else if (pip instanceof CaptionExtObject) {
            CaptionExtObject caption = (CaptionExtObject) pip;
            caption.setVirtualVideo(this, previewView);
            caption.refresh(false, false);
        } else if (pip instanceof CaptionLiteObject) {
            CaptionLiteObject lite = (CaptionLiteObject) pip;
            if (previewView != null) {
                updateSubtitleObject(previewView, lite);
            } else if (!subtitles.contains(lite) && !maskSubtitles.contains(lite)) {
                addSubtitle(lite);
            }
        } else if (pip instanceof CaptionObject) {
            CaptionObject caption = (CaptionObject) pip;
            if (previewView != null) {
                updateCaption(previewView, caption);
            } else if (!captions.contains(caption)) {
                addCaption(caption);
            }
        } else if (pip instanceof DewatermarkObject) {
            DewatermarkObject dewatermark = (DewatermarkObject) pip;
            if (previewView != null) {
                updateDewatermark(previewView, dewatermark);
            } else if (!dewatermarks.contains(dewatermark)) {
                addDewatermark(dewatermark);
            }
        } else if (pip instanceof Doodle) {
            updateDoodle((Doodle) pip);
        } else if (pip instanceof EffectInfo) {
            showEffect((EffectInfo) pip);
            if (previewView != null) {
                updateEffects(previewView);
            }
        } else if (pip instanceof EffectMultiple) {
            for (EffectInfo effect : ((EffectMultiple) pip).getList()) {
                showEffect(effect);
            }
            if (previewView != null) {
                updateEffects(previewView);
            }
        } else if (pip instanceof Particle) {
            Particle particle = (Particle) pip;
            if (!particles.contains(particle)) {
                particles.add(particle);
            }
            if (previewView != null) {
                previewView.removeVisual(particle.getEffect(), false);
                previewView.applyVisualPair(particle.getEffect(), findVisual(TypeCode.TYPE_PIP), false, false);
                if (refresh) {
                    previewView.refresh();
                }
            }
        } else {
            LogUtil.e("AlvaZa(VirtualVideo)", "addPip: unknown layer " + pip);
        }
    }

    private void hidePip(Pip pip, boolean refresh) {
        if (pip instanceof MediaObject) {
            if (previewView != null) {
                deletePIPMediaObject((MediaObject) pip);
            } else {
                pipManager.getMediaObjects().remove(pip);
            }
        } else if (pip instanceof CaptionExtObject) {
            CaptionExtObject caption = (CaptionExtObject) pip;
            caption.setVirtualVideo(this, previewView);
            caption.removeListLiteObject();
        } else if (pip instanceof CaptionLiteObject) {
            maskSubtitles.remove(pip);
            deleteSubtitleObject(previewView, (CaptionLiteObject) pip);
        } else if (pip instanceof CaptionObject) {
            if (previewView != null) {
                deleteCaption(previewView, (CaptionObject) pip);
            } else {
                captions.remove(pip);
            }
        } else if (pip instanceof DewatermarkObject) {
            deleteDewatermark(previewView, (DewatermarkObject) pip);
        } else if (pip instanceof Doodle) {
            deleteDoodle((Doodle) pip);
        } else if (pip instanceof EffectInfo) {
            hideEffect((EffectInfo) pip);
            if (previewView != null) {
                updateEffects(previewView);
            }
        } else if (pip instanceof EffectMultiple) {
            for (EffectInfo effect : ((EffectMultiple) pip).getList()) {
                hideEffect(effect);
            }
            if (previewView != null) {
                updateEffects(previewView);
            }
        } else if (pip instanceof Particle) {
            Particle particle = (Particle) pip;
            particles.remove(particle);
            Object effect = particle.getBindObject();
            if (previewView != null && effect instanceof VisualM) {
                previewView.removeVisual((VisualM) effect, false);
                if (refresh) {
                    previewView.refresh();
                }
            }
            particle.recycle();
        }
    }

    /**
     * Adds an effect layer; the effect item made for it is bound to it, so that it alone is taken
     * off again (effects of one key share their list).
     */
    private void showEffect(EffectInfo effect) {
        hideEffect(effect);
        try {
            addEffect(effect);
        } catch (InvalidArgumentException e) {
            LogUtil.e("AlvaZa(VirtualVideo)", "addPip: " + e.getMessage());
            return;
        }
        List<EffectItem> items = effectsByKey.get(effect.getKey());
        if (items != null && !items.isEmpty()) {
            effect.bindInternalObject(items.get(items.size() - 1));
        }
    }

    private void hideEffect(EffectInfo effect) {
        Object item = effect.getBindObject();
        if (item instanceof EffectItem) {
            generalEffects.remove(item);
            rangeEffects.remove(item);
            for (List<EffectItem> items : effectsByKey.values()) {
                items.remove(item);
            }
            effect.bindInternalObject(null);
        }
    }

    /**
     * 设置静态水印.
     *
     * @param wmEx 水印对象 (a WatermarkEx, or the editor's watermark media over the whole video)
     * @return VirtualVideo
     */
    public VirtualVideo setWatermark(MediaObject wmEx) {
        // The first watermark media is removed only when a preview exists. A null argument clears
        // the stored watermark without adding a new one.
        if (previewView != null) {
            if (watermarkManager.hasMediaObjects()) {
                watermarkManager.removeMediaObject(
                        watermarkManager.getMediaObjects().get(0));
            }
        }
        watermarkEx = wmEx;
        if (wmEx != null) {
            VisualM watermark = findVisual(TypeCode.TYPE_WATERMARK);
            watermarkManager.attach(wmEx, watermark, false, 0, true);
        }
        return this;
    }

    /**
     * 添加背景MediaObject.
     *
     * @param media 视频对象
     * @return VirtualVideo
     */
    public synchronized VirtualVideo addBackgroundMedia(MediaObject media) {
        backgroundMedia.add(media);
        return this;
    }

    /**
     * 添加字幕对象
     *
     * @param subtitleObject 字幕对象
     * @return VirtualVideo
     */
    public VirtualVideo addSubtitle(CaptionLiteObject subtitleObject) {
        // The assert runs only when assertions are enabled. Otherwise a null argument fails on
        // getPath.
        assert subtitleObject != null;
        // A subtitle with an empty path is logged and dropped. Mask subtitles are kept in a
        // separate list and rendered as blend visuals.
        if (TextUtils.isEmpty(subtitleObject.getPath())) {
            Log.w(
                    "AlvaZa(VirtualVideo)",
                    "Add subtitle failed,path not exists.");
        } else {
            if (subtitleObject.isAppliedByMask()) {
                maskSubtitles.add(subtitleObject);
            } else {
                subtitles.add(subtitleObject);
            }
        }
        return this;
    }

    /**
     * 添加字幕对象
     *
     * @param captionObject 字幕对象
     * @return VirtualVideo
     */
    public VirtualVideo addCaption(CaptionObject captionObject) {
        captions.add(captionObject);
        return this;
    }

    /**
     * 马赛克\模糊\ 去水印\
     *
     * @param object DewatermarkObject对象
     * @return VirtualVideo
     */
    public VirtualVideo addDewatermark(DewatermarkObject object) {

        dewatermarks.add(object);
        return this;
    }

    /**
     * setting artifact  设置结尾视频
     *
     * @param ended new object overrides previous one  新对象覆盖以前的一个
     * @return this
     */
    public VirtualVideo setEndMedia(MediaObject ended) {
        // A null argument leaves the current end media in place. A new one replaces the previous
        // one through reset.
        if (ended != null) {
            if (endMedia == null) {
                endMedia = new EffectTimelineManager(timelineProject);
            } else {
                endMedia.reset();
            }
            endMedia.addMediaObject(ended);
        }
        return this;
    }

    /**Add custom drawing support added  添加自定义绘制 支持添加多个
     */
    public void addCustomDraw(CustomDrawObject obj) {
        if (obj != null) {
            // The canvas binding is cleared before the object is stored.
            obj.bindCanvasObjectInternal(null, null);
            customDraws.add(obj);
        }
    }

    /**
     * 添加逐帧Effect
     *
     * @param type    EffectType 类型
     * @param start   Effect 开始时间
     * @param end     Effect 结束时间
     * @param objects 对象参数, 同ID对应 (或缺省) 如果不确定, 尝试使用
     *                {@link #addEffect(EffectInfo)}
     * @return VirtualVideo 类(当前对象)
     * @throws InvalidArgumentException   参数错误
     */
    public VirtualVideo addEffect(EffectType type, float start, float end,
                                  Object... objects) throws InvalidArgumentException {
        if (type != null) {
            // Type-based effects always use the input range (1), per the inline note, and are
            // rendered with the general effects.
            EffectItem item = new EffectItem(null, -1, type, start, end, null,
                    1,// 0 sceneRange, 1 input range
                    objects);
            generalEffects.add(item);

            List<EffectItem> items;
            // Effects accumulate per type, so clearEffect(EffectType) can remove every item added
            // for that type.
            if (effectsByType.containsKey(type)) {
                items = effectsByType.get(type);
            } else {
                items = new ArrayList<EffectItem>();
            }
            if (items != null) {
                items.add(item);
                effectsByType.put(type, items);
            }
        }
        return this;
    }

    /**
     * 添加逐帧Effect
     *
     * @param effectInfo       EffectInfo对象
     * @return VirtualVideo 类(当前对象)
     * @throws InvalidArgumentException   参数错误
     */
    public VirtualVideo addEffect(EffectInfo effectInfo) throws InvalidArgumentException {

        // Entries with neither a filter id nor an effect type are ignored. An applyRange of 1 goes
        // to the range list and 0 to the general list. Any other value is only indexed by key and
        // never rendered.
        if (effectInfo != null && (effectInfo.getFilterId() != -1 || effectInfo.getEffectType() != null)) {
            int key = effectInfo.getKey();
            EffectItem effectItem = new EffectItem(effectInfo);
            if (effectInfo.getApplyRange() == 1) {
                rangeEffects.add(effectItem);
            } else if (effectInfo.getApplyRange() == 0) {
                generalEffects.add(effectItem);
            }
            List<EffectItem> items;
            if (effectsByKey.containsKey(key)) {
                items = effectsByKey.get(key);
            } else {
                items = new ArrayList<EffectItem>();
            }
            if (items != null) {
                items.add(effectItem);
                effectsByKey.put(key, items);
            }
        }
        return this;
    }

    /***
     * 设置一个动态水印.
     *
     * @param wm A watermark object  一个水印对象
     * @return Current object  当前对象
     */
    public VirtualVideo setWatermark(Watermark wm) {
        this.watermark = wm;
        return this;
    }

    /**
     * 设置播放时的水印.(导出水印建议)
     *
     * @param watermark 一个水印对象
     * @return VirtualVideo 当前对象(VirtualVideo)
     */
    public VirtualVideo setWatermark(WatermarkBuilder watermark) {
        this.watermarkBuilder = watermark;
        return this;
    }

    /**
     * 设置结尾视频
     *
     * @param trailer 结尾视频
     * @return VirtualVideo
     */
    public VirtualVideo setTrailer(Trailer trailer) {
        this.trailer = trailer;
        return this;
    }

    /**
     * Clear an EffectType   清除一个EffectType
     *
     * @param effectType effect类型, 当该类型被清除时, 所有对应的paramsId都会被清除!
     * @return VirtualVideo
     */
    public VirtualVideo clearEffect(EffectType effectType) {
        // Items are removed from both flat lists because the map does not record which list holds
        // each item. The map entry is kept but emptied.
        if (effectsByType.containsKey(effectType)) {
            List<EffectItem> items = effectsByType.get(effectType);

            if (items != null) {

                for (EffectItem item : items) {
                    generalEffects.remove(item);
                }

                for (EffectItem item : items) {
                    rangeEffects.remove(item);
                }

                items.clear();
            }
        }
        return this;
    }

    /**
     * Clear a AlvaZa(VirtualVideo) EffectInfo  清除一个虚拟影片的EffectInfo
     *
     * @param effectInfo effect类型, 当该类型被清除时, 所有对应的specialIdKey都会被清除!
     * @return VirtualVideo
     */
    public VirtualVideo clearEffect(EffectInfo effectInfo) {
        // effectInfo must be non-null. Only items added through addEffect(EffectInfo) with the
        // same key are removed.
        int specialIdKey = effectInfo.getKey();
        if (effectsByKey.containsKey(specialIdKey)) {
            List<EffectItem> items = effectsByKey.get(specialIdKey);
            if (items != null) {

                for (EffectItem item : items) {
                    generalEffects.remove(item);
                }

                for (EffectItem item : items) {
                    rangeEffects.remove(item);
                }
                items.clear();
            }
        }
        return this;
    }

    private VirtualVideo clearEffectLists() {
        effectsByType.clear();
        effectsByKey.clear();

        generalAnimations.clear();
        generalEffects.clear();

        rangeEffects.clear();
        animationEffectsCache.clear();
        return this;
    }

    /**
     * Clear effect  清除effect
     *
     * @return current object  当前对象
     */
    public VirtualVideo clearEffects(VirtualVideoView previewer) {
        return clearEffects(previewer, false);
    }

    /***
     * Clear effect   清除effect
     *
     * @return current object  当前对象
     */
    public VirtualVideo clearEffects(VirtualVideoView previewer, boolean refresh) {
        // With a null previewer the animations are neither removed from a view nor destroyed. The
        // lists are still cleared.
        if (previewer != null && generalAnimations.size() > 0) {
            for (AnimationEffects ae : generalAnimations) {
                previewer.removeVisual(ae, false);
                ae.release();
            }
        }
        if (previewer != null && animationEffectsCache.size() > 0) {
            for (AnimationEffects ae : animationEffectsCache) {
                previewer.removeVisual(ae, false);
                ae.release();
            }
        }
        clearEffectLists();
        if (previewer != null && refresh) {
            previewer.refresh();
        }
        return this;
    }

    /**
     * Clear all music attachments   清除所有音乐附件
     *
     * @return current object  当前对象
     */
    public VirtualVideo clearMusic() {
        // Unlike resetState, the audio objects are dropped without destroy().
        musicAudioObjects.clear();
        audioObjects.clear();
        musicList.clear();
        return this;
    }

    /**
     * Effects Filter ID
     *
     * @param filterId New Filter ID  新的 filterId
     */
    public boolean changeFilter(int filterId) {
        // Returns false only when the filter list is rejected with InvalidArgumentException.
        // Filter id 0 still succeeds and turns filtering off.
        List<VisualFilterConfig> filters = new ArrayList<>();
        boolean enable = filterId != 0;
        VisualFilterConfig config = new VisualFilterConfig(filterId);
        filters.add(config);
        try {
            applyFilterList(filters, enable);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 设置滤镜列表
     */
    @Override
    public void changeFilterList(List<VisualFilterConfig> filters) throws InvalidArgumentException {
        applyFilterList(filters, true);
    }

    /**
     * filterEnabled rules: an empty or null list disables filtering, and a list of more than one
     * entry always enables it. A single entry follows enble, which callers derive from id != 0.
     */
    private void applyFilterList(List<VisualFilterConfig> filters, boolean enble) throws InvalidArgumentException {
        if (filterConfigs == null) {
            filterConfigs = new ArrayList<>();
        } else {
            filterConfigs.clear();
        }
        filterEnabled = enble;
        if (filters == null || filters.size() == 0) {
            filterEnabled = false;
        } else if (filters.size() > 1) {
            filterEnabled = true;
        }
        for (int i = 0; filters != null && i < filters.size(); i++) {
            filterConfigs.add(filters.get(i));
        }
        // The project receives the list first, and the preview holder, the custom draw layer and
        // the background visuals are then updated from the same list. filterConfigs is shared, not
        // copied, with the project.
        timelineProject.changeFilters(filterConfigs);
        refreshCatchFilters();
        applyFiltersToCustomDraw();
        applyFiltersToVisuals();
    }

    /**
     * Background visuals are re-filtered on every filter change and after each timeline build.
     * Without this they would keep the old filter.
     */
    private void applyFiltersToVisuals() {
        for (VisualM vm : backgroundVisuals) {
            for (int i = 0; i < filterConfigs.size(); i++) {
                VisualFilterConfig filter = filterConfigs.get(i);
                vm.addFilter(filter.getId(), filter.build(), i == 0);
            }
            vm.commit();
        }
    }

    /**
     * 滤镜 (内部av在处理)
     *
     * @param id        滤镜id
     * @param intensity 滤镜强度
     */
    @Override
    public void changeFilter(int id, float... intensity) throws InvalidArgumentException {
        VisualFilterConfig filter = new VisualFilterConfig(id, intensity);
        List<VisualFilterConfig> filters = new ArrayList<>();
        filters.add(filter);
        try {
            applyFilterList(filters, filter.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            throw e;
        }
    }


    /**
     * Set one filter
     *
     * @param filter 滤镜filter
     * @throws InvalidArgumentException   参数错误
     */
    @Override
    public void changeFilter(VisualFilterConfig filter) throws InvalidArgumentException {
        List<VisualFilterConfig> filters = new ArrayList<>();
        filters.add(filter);
        try {
            applyFilterList(filters, filter.getId() != 0);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * Gets the list of filters filtered by the current layer
     *
     * @return List<VisualFilterConfig>
     */
    @Override
    public List<VisualFilterConfig> getFilterList() {
        return filterConfigs;
    }

    /**
     * Remove the music in the MV
     *
     * @param enable true
     */
    public void removeMVMusic(boolean enable) {
        mvMusicRemoved = enable;
    }

    /**
     * Set up MV
     *
     * @param id 参考  {@link #getCurrentMVId} .
     */
    public void setMV(int id) {
        // Setting an MV drops all MV effects, so addMVEffect must be called after setMV.
        mvId = id;
        mvEffects.clear();
    }

    /**
     * MVID
     *
     * @return current MVID  当前MVID
     */
    public int getCurrentMVId() {
        return mvId;
    }

    /**
     * Set up preview scale. don't use.   设置预览的比例. 请勿使用
     *
     * @param aspectRatio Width / Height  宽/高
     */
    public void setPreviewAspectRatio(float aspectRatio) {
        previewAspectRatio = aspectRatio;
    }

    /**
     * Get the snapshot of a time node of a video. Thread security.   获取一个视频的某个时间节点的快照. 线程安全.
     *
     * @param context Context instance   Context 实例
     * @param time    snapshot time (SECOND) 获取快照的时间 (秒)
     * @param shot    (bitmap size of BItmap is the video size) 快照的bitmap
     *                (bitmap大小 为视频尺寸)
     * @return true on success, false on failure
     */
    public boolean getSnapshot(Context context, float time, Bitmap shot) {
        return getSnapshot(context, time, shot, false);
    }

    /**
     * Get the snapshot of a time node of a video. Thread security.   获取一个视频的某个时间节点的快照. 线程安全.
     *
     * @param context          Context instance   Context 实例
     * @param time             snapshot time (SECOND)  获取快照的时间 (秒)
     * @param shot             (bitmap size of BItmap is the video size)(bitmap
     *                         大小 为视频尺寸) 快照的bitmap
     * @param isMemoryOptimize this method is used to suggest whether the memory should be released immediately (confirmed call by the caller).  该Bitmap是否可以被立即释放(由调用者确认调用)
     * @return true on success, false on failure
     */
    public synchronized boolean getSnapshot(Context context, float time, Bitmap shot, boolean isMemoryOptimize) {
        return getSnapshot(context, time, shot, isMemoryOptimize, Color.BLACK);
    }

    /**
     * Get the snapshot of a time node of a video. Thread security.    获取一个视频的某个时间节点的快照. 线程安全.
     *
     * @param context          Context instance  Context 实例
     * @param time             snapshot time (SECOND)  获取快照的时间 (秒)
     * @param shot             (bitmap size of BItmap is the video size)  (bitmap 大小 为视频尺寸) 快照的bitmap
     * @param isMemoryOptimize this method is used to suggest whether the memory should be released immediately (confirmed call by the caller).    该Bitmap是否可以被立即释放(由调用者确认调用)
     * @param backColor        < because the aspect ratio of the video may be inconsistent with the final composition, an edge needs to be added to the empty place (this method only outputs a frame at a specific time.)> <因为视频的长宽比可能与最终合成的长宽比不一致,需要在空出的地方添加边缘,(此方法仅输出特定时刻一帧)>
     * @return true on success, false on failure   成功 为true, 失败为 false
     * @see Color
     */
    public synchronized boolean getSnapshot(Context context, float time, Bitmap shot, boolean isMemoryOptimize, int backColor) {
        return getSnapshot(context, time, shot, false, isMemoryOptimize, backColor);
    }

    /**
     * Get the snapshot of a time node of a video with a black background. Thread security.
     *
     * @param context          Context instance  Context 实例
     * @param time             snapshot time (SECOND)  获取快照的时间 (秒)
     * @param shot             快照的bitmap
     * @param isMemoryOptimize 该Bitmap是否可以被立即释放(由调用者确认调用)
     * @param isExact          snapshot a clearer one if true, if false then faster
     * @return true on success, false on failure
     */
    public synchronized boolean getSnapshot(Context context, float time, Bitmap shot, boolean isMemoryOptimize, boolean isExact) {
        return getSnapshot(context, time, shot, isExact, isMemoryOptimize, Color.BLACK);
    }

    /**
     * Get the snapshot of a time node of a video. Thread security.  获取一个视频的某个时间节点的快照. 线程安全.
     *
     * @param context           Context instance     context 实例
     * @param time              snapshot time (SECOND)   获取快照的时间 (秒)
     * @param shot              bitmap,(bitmap大小 为视频尺寸)
     * @param isExact           snapshot a clearer one if true, if false then faster  ture 为比较快照的一张清楚些的, false 的时候,为快些
     * @param isMemoryOptimize  this method is used to suggest whether the memory should be released immediately (confirmed call by the caller).
     * @param backColor         <因为视频的长宽比可能与最终合成的长宽比不一致,需要在空出的地方添加边缘>(该方法底层仅解码出一帧BItmap.)
     * @return true on success, false on failure   成功 为true, 失败为 false
     * @see Color
     */
    public synchronized boolean getSnapshot(Context context, float time, Bitmap shot, boolean isExact, boolean isMemoryOptimize, int backColor) {
        // Snapshots decode synchronously and may block on the AE loader, so calls on the main
        // looper are rejected with an exception rather than a false result.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Log.w("AlvaZa(VirtualVideo)", "Snapshot on main thread.");
            throw new SnapshotOnMainThreadException("Snapshot on main thread.");
        }
        // The snapshot editor is built once, on the first call. isExact, backColor and the bitmap
        // size of later calls have no effect until reset() or release() drops the editor.
        if (this.snapshotEditor == null) {
            if (context == null) {
                Log.w(
                        "AlvaZa(VirtualVideo)",
                        "Context is null while snapshot`s not built.");
                return false;
            } else {
                try {
                    // shot must be non-null here, because its size is read before anything else
                    // checks it.
                    prepareSnapshotEditor(context, isExact, backColor, Math.min(shot.getWidth(), shot.getHeight()));
                } catch (InvalidStateException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }

        // The time parameter is in seconds, and the editor expects milliseconds.
        return snapshotEditor.captureSnapshot(MiscUtils.s2ms(time), shot, isMemoryOptimize);
    }

    private void prepareSnapshotEditor(final Context context, boolean isExact,
                                       int backColor, int minWH) throws InvalidStateException {

        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            throw new InvalidStateException("AlvaZa  not be initialized.");
        }
        if (snapshotEditor == null) {
            snapshotEditor = new EnhanceVideoEditor();
        } else {
            snapshotEditor.reset();
        }
        // The shorter side of the target bitmap becomes the size bound, capped at 3840, with a
        // floor of 320 in exact mode only. For example, a 200x100 bitmap gives 320 when exact and
        // 100 when fast, and a 5000x4000 bitmap gives 3840.
        minWH = Math.min(
                3840,
                isExact ? Math.max(320, minWH) : minWH);
        // A height of 0 means only one side is known. Size.min() then reports the width, and
        // buildEditor fills in the real height.
        outputSize.set(minWH, 0);

        // Wait for the asynchronous AE load to finish before configuring the editor.
        final boolean[] loaded = new boolean[1];
        if (isExact && !aeTimelineBuilder.loadAeFragment(context, mvId,
                timelineProject.getScenes(),
                new AeTimelineBuilder.LoadCallback() {
                    @Override
                    public void onLoaded(FragmentData item) {
                        if (item != null) {
                            item.setUseAllScene(true); // true 才能解码出图片
                            addAeFragmentWithTrim(item, 0, 0, true);
                        }
                        synchronized (waitLock) {
                            loaded[0] = true;
                            waitLock.notifyAll();
                        }
                    }
                })) {
            // load() returning false means the AE data arrives later through onLoaded. This thread
            // blocks here until the callback calls notifyAll, so the editor is never configured
            // without the fragment. In fast mode the loader is not consulted at all.
            synchronized (waitLock) {
                try {
                    while (!loaded[0]) {
                        waitLock.wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        configureSnapshotEditor(isExact, backColor);

    }

    private void configureSnapshotEditor(boolean isExact, int backColor) {
        // Only the first AE fragment's width/height ratio is used. The + 0.f forces float
        // division, so 1080/1920 gives 0.5625 rather than 0.
        for (AETimeLineInfo item : aeFragments) {
            previewAspectRatio = item.getFragmentInfo().getWidth()
                    / (item.getFragmentInfo().getHeight() + 0.f);
            break;
        }
        buildEditor(snapshotEditor, previewAspectRatio, false, false, false);
        // Combined snapshot mode is used in exact mode, or when any scene uses COMBINATION_MODE.
        boolean combined = isExact;
        if (!combined) {
            for (Scene scene : timelineProject.getScenes()) {
                if (scene.getPermutationMode() == PermutationMode.COMBINATION_MODE) {
                    combined = true;
                    break;
                }
            }
        }
        snapshotEditor.setFeatureFlag(combined);
        snapshotEditor.setMaxSize(outputSize.max());
        // The aspect ratio comes from outputSize as filled in by buildEditor above, so this must
        // run after buildEditor.
        snapshotEditor.build(true, (float) outputSize.width
                / outputSize.height, combined, false, false, backColor);
    }

    /**
     * Output thread security   输出线程安全
     *
     * @param context      Context instance   Context 实例
     * @param dstPath      The effect of the resulting output video (if provided caption,
     *                     watermark, a dynamic watermark, and the overall play has
     *                     been set effect.)   最终输出视频的效果 (如果提供 caption,
     *                     watermark,动态水印, 和整体表现已经设置 effect.)
     * @param videoConfig, the parameters to be set, the encoder of the video must be set,
     *                     and the encoder of the audio must be set.    videoConfig,需要设置的参数,
     *                     视频的编码器必须设置, 音频的编码器必须设置.
     * @param exportListener export listener
     * @return current object(VirtualVideo).   当前对象(VirtualVideo).
     */
    public VirtualVideo export(Context context, final String dstPath,
                               final VideoConfig videoConfig, final ExportListener exportListener) {
        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa not be initialized.................");
            if (exportListener != null) {
                exportListener.onExportEnd(WHAT_EDITOR_NO_INITIALIZED, 0, "AlvaZa not be initialized");
            }
            return this;
        }
        // An instance built for preview cannot export. playbackActive is set by buildPreview and
        // cleared only by reset() or release().
        if (playbackActive) {
            throw new IllegalArgumentException("Current object using for playback,Please create new one!");
        }
        // A non-null exportEditor marks an export in progress. releaseExportEditor clears it on
        // every end, cancel or error path, which is what allows the next export.
        if (exportEditor == null) {
            exportEditor = new EnhanceVideoEditor();
            exportEditor.reset();

            // Only a result of 0 from enableEditorBase permits export. Any other value is passed
            // through as the second argument of onExportEnd.
            int result = AlvaZaAuth.enableEditorBase();
            if (result == 0) {
                AlvaZaAuth.checkExport();
                // When load() returns true, export starts immediately on this thread. When it
                // returns false, export starts from onLoaded once the MV fragment is available.
                if (aeTimelineBuilder.loadAeFragment(context, mvId,
                        timelineProject.getScenes(),
                        new AeTimelineBuilder.LoadCallback() {
                            @Override
                            public void onLoaded(FragmentData item) {
                                if (item != null) {
                                    item.setUseAllScene(true); // true 才能解码出图片
                                    addAeFragmentWithTrim(item, 0, 0, true);
                                }
                                doExport(dstPath, videoConfig,
                                        exportListener);

                            }
                        })) {
                    doExport(dstPath, videoConfig,
                            exportListener);
                }

            } else {
                Log.e(
                        "AlvaZa(VirtualVideo)",
                        "Export auth failed,result:" + result);
                if (exportListener != null) {
                    exportListener.onExportEnd(RESULT_APPVERIFY_ERROR, result, "AlvaZa auth faild");
                }
            }
        } else {
            Log.e("AlvaZa(VirtualVideo)", "Exporting.");
            if (exportListener != null) {
                exportListener.onExportEnd(WHAT_INVALID_OPERATION, 0, "Exporting");
            }
        }
        return this;
    }

    /**
     * Computes the preview size, waiting for AE fragments to load when an MV is set.
     *
     * @see #export(Context, String, VideoConfig, ExportListener)
     */
    public void asyncGetPreviewSize(final VirtualVideoView previewView,
                                    final PreviewSizeCallBack previewSizeCallBack) throws InvalidArgumentException {
        // There must be at least one scene. With an MV set, the loaded fragment's ratio is used.
        // Without one, or when load returns true, the ratio is 0, meaning it is derived from the
        // scenes.
        if (previewView == null || previewSizeCallBack == null ||
                timelineProject.getScenes().size() == 0) {
            throw new InvalidArgumentException("asyncGetPreviewSize, param is null");
        }
        if (mvId != 0) {
            if (aeTimelineBuilder.loadAeFragment(previewView.getContext(), mvId,
                    timelineProject.getScenes(),
                    new AeTimelineBuilder.LoadCallback() {
                        @Override
                        public void onLoaded(FragmentData item) {

                            float aspectRatio = 0;
                            if (item != null) {
                                aspectRatio = item.getAspectRatio();
                            }
                            Size outputSize = new Size(0, 0);
                            outputSize.set(
                                    previewView.getPreviewMaxWH(), 0);
                            // 输出outputSize
                            getMediaObjectOutSize(
                                    timelineProject.getScenes(),
                                    aspectRatio, outputSize);
                            previewSizeCallBack.onPreivewSize(outputSize);
                        }
                    })) {
                Size outputSize = new Size(0, 0);
                outputSize.set(previewView.getPreviewMaxWH(), 0);
                // 输出outputSize
                getMediaObjectOutSize(timelineProject.getScenes(),
                        0, outputSize);
                previewSizeCallBack.onPreivewSize(outputSize);
            }
        } else {
            Size outputSize = new Size(0, 0);
            outputSize.set(previewView.getPreviewMaxWH(), 0);
            // 输出outputSize
            getMediaObjectOutSize(timelineProject.getScenes(),
                    0, outputSize);
            previewSizeCallBack.onPreivewSize(outputSize);
        }
    }

    private void doExport(final String dstPath,
                          final VideoConfig videoConfig,
                          final ExportListener exportListener) {
        // Square sizing is considered only when no explicit aspect ratio is given.
        boolean needSquare = videoConfig.getAspectRatio() == 0 ?
                videoConfig.isCalcSquareSize() : false;
        LogUtil.i("AlvaZa(VirtualVideo)", "doExport: src:" + videoConfig);

        outputSize.set(videoConfig.getVideoWidth(),
                videoConfig.getVideoHeight());
        exportAspectRatio = videoConfig.getAspectRatio();
        hwEncoderEnabled = videoConfig.isEnableHWEncoder();
        // The hardware encoder is not used when CoreUtils.hasP() is true, even if the config
        // enables it.
        boolean useHw = hwEncoderEnabled && !CoreUtils.hasP();
        buildEditor(exportEditor, videoConfig.getAspectRatio(),
                needSquare, useHw, true);
        // buildEditor may have cleared hwEncoderEnabled when the output size is unsupported.
        // Writing it back lets the encode parameters below see the final choice.
        videoConfig.enableHWEncoder(hwEncoderEnabled);

        // The config is overwritten with the size actually chosen by buildEditor, which can differ
        // from the requested width and height.
        videoConfig.setVideoSize(outputSize.getWidth(),
                outputSize.getHeight());

        LogUtil.i("AlvaZa(VirtualVideo)", "doExport: dst:" + videoConfig);

        // A WatermarkBuilder takes precedence. Its view is rendered to its path first, so the
        // plain Watermark set via setWatermark(Watermark) is ignored while a builder is set.
        if (watermarkBuilder != null) {
            GroupLinker.saveViewAsPng(watermarkBuilder.getView(),
                    watermarkBuilder.getPath());
            Watermark watermark = new Watermark(watermarkBuilder.getPath());
            if (watermarkBuilder.isGravityMode()) {
                watermark.setGravity(watermarkBuilder.getGravity());
                watermark.setXAdj(watermarkBuilder.getXAdj());
                watermark.setYAdj(watermarkBuilder.getYAdj());
            } else {
                watermark.setShowRect(watermarkBuilder.getShowRect());
            }
            watermark.setStartTime(watermarkBuilder.getStartTime());
            watermark.setEndTime(watermarkBuilder.getEndTime());
            applyWatermark(watermark, exportEditor);
        } else if (watermark != null) {
            applyWatermark(watermark, exportEditor);
        }

        if (trailer != null) {
            applyTrailer(exportEditor);
        }

        final VideoEncodeParams params = videoConfig
                .getVideoConfiguration();
        // The destination path is checked only after the editor has been built. An empty path
        // releases the editor and throws here.
        if (TextUtils.isEmpty(dstPath)) {
            releaseExportEditor();
            throw new IllegalArgumentException("Export filepath is null.");
        }
        File dstFile = new File(dstPath).getParentFile();

        if (dstFile != null && !dstFile.exists()) {
            dstFile.mkdirs();
        }

        // 获取快速导出对象
        MediaObject mediaObject = SingleMediaResolver.resolve(
                videoConfig.getAspectRatio(), videoConfig.getVideoWidth(),
                mvId, filterEnabled,
                musicList, watermarkBuilder, trailer, timelineProject.getScenes(),
                exportDurationMs,
                subtitles, maskSubtitles, captions,
                dewatermarks, mvEffects, generalAnimations, generalEffects,
                aeFragments, customDraws, rangeEffects);

        // Any picture-in-picture or watermark media disables the single-file fast path, because
        // the overlay has to be encoded.
        if (pipManager.hasMediaObjects() ||
                watermarkManager.hasMediaObjects()) {
            mediaObject = null;
        }

        LogUtil.i(
                "AlvaZa(VirtualVideo)","doExport :" + dstPath + ">> " + mediaObject);
        // Fast path: when the resolver maps the whole project onto one local file (an absolute
        // path), that file is copied to dstPath instead of being encoded.
        if (mediaObject != null
                && mediaObject.getMediaPath().startsWith("/")) {
            if (exportListener != null) {
                exportListener.onExportStart();
            }
            FileUtils
                    .AsyncCopyFile(
                            new File(mediaObject.getMediaPath()),
                            new File(dstPath),
                            new FileUtils.IExport2() {

                                @Override
                                public boolean onProgress(int cur, int total) {
                                    // The copy reports completion once cur reaches total.
                                    // Returning true stops the copy after a listener cancel or an
                                    // auth loss, and both paths release the editor first.
                                    if (cur < total) {
                                        if (exportListener != null
                                                && !exportListener.onExporting(
                                                cur, total)) {
                                            releaseExportEditor();

                                            exportListener
                                                    .onExportEnd(
                                                            WHAT_EXPORT_CANCEL,
                                                            0, "Export cancel");
                                            return true;
                                        }
                                        if (!AlvaZaAuth.exportEnable()) {
                                            releaseExportEditor();
                                            if (exportListener != null) {
                                                exportListener
                                                        .onExportEnd(
                                                                VirtualVideo.RESULT_APPVERIFY_ERROR,
                                                                0,
                                                                AlvaZaAuth.exportFailedMsg());
                                            }
                                            return true;
                                        }
                                    } else {
                                        releaseExportEditor();
                                        if (exportListener != null) {
                                            exportListener.onExportEnd(
                                                    VirtualVideo.RESULT_SUCCESS,
                                                    0, null);
                                        }
                                    }
                                    return false;
                                }

                                @Override
                                public void onError() {
                                    releaseExportEditor();
                                    if (exportListener != null) {
                                        exportListener
                                                .onExportEnd(
                                                        WHAT_EXPORT_CANCEL, 0, "Export cancel");
                                    }
                                }
                            });
            return;
        }
        exportByEditor(dstPath, videoConfig,
                params, exportListener);

    }

    private void exportByEditor(String dstPath, final VideoConfig videoConfig,
                                final VideoEncodeParams params, final ExportListener listener) {
        int result = exportEditor.exportWithName(dstPath, params,
                videoConfig.getAudioConfiguration(),
                new EnhanceVideoEditor.ExportListener2() {
                    private boolean mCanceled;

                    @Override
                    public void onStart(EnhanceVideoEditor editor) {
                        if (listener != null) {
                            listener.onExportStart();
                        }
                    }

                    @Override
                    public void onProgress(EnhanceVideoEditor editor, int cur,
                                           int total) {
                        // After a cancel, further progress callbacks are ignored, so the listener
                        // is not asked again and cancelExport is requested once per cause.
                        if (mCanceled)
                            return;
                        if (listener != null) {
                            if (!listener.onExporting(cur, total)) {
                                mCanceled = true;
                                exportEditor.cancelExport();
                            }
                        }
                        // The export is cancelled mid-way when export auth is lost. onEnd then
                        // reports RESULT_APPVERIFY_ERROR.
                        if (!AlvaZaAuth.exportEnable()) {
                            mCanceled = true;
                            exportEditor.cancelExport();
                        }
                    }

                    @Override
                    public void onFinish(EnhanceVideoEditor editor, int result) {
                        // The editor is released before the listener runs, so the listener may
                        // start a new export on this same object.
                        releaseExportEditor();
                        if (AlvaZaAuth.exportEnable()) {
                            if (listener != null) {
                                // Public error codes are passed through unchanged. Any other code
                                // is reported as WHAT_CODE_CORE_INTERNAL, with the raw value as
                                // the second argument.
                                if (GroupLinker.isSuccessCode(result)) {
                                    listener.onExportEnd(result,
                                            0, null);
                                } else {
                                    listener.onExportEnd(
                                            WHAT_CODE_CORE_INTERNAL, result,
                                            null);
                                }
                            }
                        } else {
                            android.util.Log.e(
                                    "AlvaZa(VirtualVideo)",
                                    "onSavePost: " + AlvaZaAuth.exportFailedMsg());
                            if (listener != null) {
                                listener.onExportEnd(RESULT_APPVERIFY_ERROR, 0,
                                        AlvaZaAuth.exportFailedMsg());
                            }
                        }
                    }

                }, -1, false, videoConfig.getVideoDescription());
        // A negative synchronous result means the export never started. No onEnd follows, so the
        // editor is released and the error reported here.
        if (result < RESULT_SUCCESS) {
            releaseExportEditor();
            if (listener != null) {
                if (GroupLinker.isSuccessCode(result)) {
                    listener.onExportEnd(result, 0, null);
                } else {
                    listener.onExportEnd(WHAT_CODE_CORE_INTERNAL, result, null);
                }
            }
        }
    }

    /**
     * 取消导出
     *
     * @return AlvaZa(VirtualVideo)
     */
    public VirtualVideo cancelExport() {
        if (exportEditor != null) {
            exportEditor.cancelExport();
        }
        return this;
    }

    /**
     * Releases the export editor.
     */
    private void releaseExportEditor() {
        if (exportEditor != null) {
            exportEditor.release();
            exportEditor = null;
        }
    }

    private void applyWatermark(Watermark watermark, EnhanceVideoEditor drawLst) {
        MediaLayoutUtils.applyWatermark(watermark,
                drawLst, outputSize, timelineProject
                        .getScenes());
    }

    private void applyTrailer(DrawHook drawLst) {
        MediaLayoutUtils.applyTrailer(drawLst, trailer);
    }

    /**
     * Clear all records and all slots  清除所有的记录与所有的槽
     *
     * @see #release()
     */
    public void reset() {
        // The snapshot editor is reset before resetState releases it.
        if (snapshotEditor != null) {
            snapshotEditor.reset();
        }
        resetState();
    }

    /**
     * 全部重置 清理掉资源文件
     */
    private synchronized void resetState() {
        if (backgroundVisuals != null) {
            backgroundVisuals.clear();
        }

        exportAspectRatio = -1;
        previewAspectRatio = 0;
        playbackActive = false;
        mvMusicRemoved = false;
        mvId = 0;
        mvEffects.clear();
        if (previewVisuals != null) {
            previewVisuals.clear();
        }

        for (AudioObject vm : this.musicAudioObjects) {
            vm.release();
        }
        musicAudioObjects.clear();

        for (AudioObject vm : this.audioObjects) {
            vm.release();
        }
        audioObjects.clear();
        for (AudioObject vm : this.captionAudioObjects.values()) {
            vm.release();
        }
        captionAudioObjects.clear();

        for (AnimationEffects vm : generalAnimations) {
            vm.release();
        }
        generalAnimations.clear();

        generalEffects.clear();

        for (AnimationEffects vm : animationEffectsCache) {
            vm.release();
        }
        animationEffectsCache.clear();
        rangeEffects.clear();
        for (AnimationEffects item : this.dewatermarkAnimations) {
            item.release();
        }
        dewatermarkAnimations.clear();

        for (Music music : musicList) {
            music.setAudioObject(null);
        }
        musicList.clear();
        clearEffectLists();

        for (M item : this.mediaItems) {
            item.release();
        }
        mediaItems.clear();

        // Bound image objects of scene media are cleaned only when the last build was not a
        // preview.
        if (!keepBindings) {
            for (int i = 0, size = timelineProject.getScenes()
                    .size(); i < size; i++) {
                List<MediaObject> list = timelineProject.getScenes()
                        .get(i).getAllMedia();

                if (list == null) {
                    continue;
                }
                for (int j = 0, subSize = list.size(); j < subSize; j++) {
                    list.get(j).cleanBindedImageObjectInternal();
                }
            }
        }
        for (CaptionObject captionObject : captions) {
            captionObject.bindInternalObject(null);
        }
        captions.clear();
        for (CaptionLiteObject sub : subtitles) {
            sub.bindInternalObject(null);
        }
        subtitles.clear();
        for (DewatermarkObject item : dewatermarks) {
            item.recycle();
        }
        dewatermarks.clear();
        for (SEO sub : subtitleSeos) {
            sub.release();
        }
        subtitleSeos.clear();

        for (VisualM visualM : this.blendVisuals) {
            visualM.release();
        }
        blendVisuals.clear();
        for (CaptionLiteObject sub : maskSubtitles) {
            sub.bindInternalObject(null);
        }
        maskSubtitles.clear();
        if (originalAudioMedia != null) {
            originalAudioMedia.clear();
        }

        // Releasing the editors here also ends any export in progress and lets a new snapshot
        // editor be built.
        if (exportEditor != null) {
            exportEditor.release();
            exportEditor = null;
        }
        if (snapshotEditor != null) {
            snapshotEditor.release();
            snapshotEditor = null;
        }
        filterConfigs.clear();
        backgroundMedia.clear();
        titlingOuterEnabled = true;
        clearAeFragments();

        if (customDrawM != null) {
            customDrawM.release();
            customDrawM = null;
        }
        if (endMedia != null) {
            endMedia.reset();
            endMedia = null;
        }
        pipManager.reset();
        pipLayers.clear();
        for (Particle particle : particles) {
            particle.recycle();
        }
        particles.clear();
        timelineProject.release();
        if (customDraws != null) {
            customDraws.clear();
        }
        if (watermarks != null) {
            watermarks.clear();
        }
        previewSession = null;
        if (transitionList != null && !transitionList.isEmpty()) {
            for (TransitionM vm : transitionList) {
                vm.release();
            }
            transitionList.clear();
        }
        System.gc();
    }

    /**
     * Video details, clip objects, and special effects are copied from the current virtual video and are independent of each other.
     * 视频的细节，片段对象，以及特效都会从当前虚拟视频中复制过来，互相之间都是独立的.
     *
     * @return 虚拟视频
     */
    public VirtualVideo copy() {
        // Only scenes, captions, subtitles, mask subtitles, dewatermarks, both effect lists,
        // background media, the MV id and custom draws are copied. Music, the effect maps, PIP,
        // watermarks, AE fragments and filters are not. clearEffect on the copy finds nothing to
        // remove.
        VirtualVideo virtualVideo = new VirtualVideo();
        int size = timelineProject.getScenes().size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                virtualVideo.timelineProject.getScenes()
                        .add(timelineProject.getScenes().get(i).copy());
            }
        }
        size = captions.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                virtualVideo.captions.add(captions.get(i).copy());
            }
        }
        size = subtitles.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                virtualVideo.subtitles.add(subtitles.get(i).copy());
            }
        }
        size = maskSubtitles.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                virtualVideo.maskSubtitles.add(maskSubtitles.get(i).copy());
            }
        }
        size = dewatermarks.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                virtualVideo.dewatermarks.add(dewatermarks.get(i).copy());
            }
        }
        size = generalEffects.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                virtualVideo.generalEffects.add(generalEffects.get(i).copy());
            }
        }
        size = rangeEffects.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                virtualVideo.rangeEffects.add(rangeEffects.get(i).copy());
            }
        }
        size = backgroundMedia.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                virtualVideo.backgroundMedia.add(backgroundMedia.get(i).copy());
            }
        }
        virtualVideo.setMV(mvId);

        size = customDraws.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                // Custom draws whose copy() returns null are left out of the copy.
                CustomDrawObject obj = customDraws.get(i).copy();
                if (obj != null) {
                    virtualVideo.customDraws.add(obj);
                }
            }
        }
        return virtualVideo;
    }

    public void setIsZishuo(boolean isZishuo) {
        this.aeTimelineBuilder.setZishuo(isZishuo);
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    // ///////////////////////// Previewing function /////////////////////////
    // ////////////VirtualVideoView////////////////////////////////////////////////////////////

    private VirtualVideoView previewView;

    /**
     * Virtual video preview establishment on display<br>
     * Preview establishment is content preparation, asynchronous time preparation, {@link #addMusic(String, float, float, int, float, boolean)}}.<br>
     * You are advised to get preview after attaching attachments such as music.
     * <p>
     * 虚拟视频显示在表面预览建立<br>
     * 预览建立是 内容准备, 异步的 准备时间, 请先{@link #addMusic(String, float, float, int, float, boolean)}等.<br>
     * 建议获取预览 在附加音乐等附件之后.
     *
     * @param vPreview Virtual video preview view  虚拟视频预览视图
     * @throws InvalidStateException Exception state   无效的状态异常
     */
    public synchronized void build(VirtualVideoView vPreview)
            throws InvalidStateException {
        build(vPreview, 0);
    }

    /**
     * Builds the preview as build(view) does, the preview starting at timelineS (seconds) instead
     * of the start: an editor rebuilding its video goes back to where it was.
     */
    public synchronized void build(VirtualVideoView vPreview, float timelineS)
            throws InvalidStateException {
        previewStartS = Math.max(0, timelineS);
        // A null view is ignored silently. Missing initialization is reported through the view's
        // notifyError instead of an exception.
        if (vPreview == null)
            return;
        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa  not be initialized.................");
            vPreview.dispatchError(WHAT_EDITOR_NO_INITIALIZED, 0,
                    "AlvaZa  not be initialized");
            return;
        }

        previewView = vPreview;
        vPreview.attachTo(timelineProject);

        final VirtualVideoView previewView = vPreview;
        // load() returning true means the preview is built immediately. Otherwise buildPreview
        // runs from onLoaded after the MV fragment has been added.
        if (aeTimelineBuilder.loadAeFragment(previewView.getContext(), mvId,
                timelineProject.getScenes(),
                // callback for loading complete.
                new AeTimelineBuilder.LoadCallback() {
                    @Override
                    public void onLoaded(FragmentData item) {
                        VirtualVideo.this.previewView
                                .setPreviewFrameRate(aeTimelineBuilder.getFrameRate());
                        float aspectRatio = 0;
                        if (item != null) {
                            aspectRatio = item.getAspectRatio();
                            previewView.setPreviewAspectRatio(aspectRatio);
                            item.setUseAllScene(true); // true 才能解码出图片
                            addAeFragmentWithTrim(item, 0, 0, true);
                        }
                        buildPreview(previewView);
                    }
                })) {
            // 加载完所有的AE特效信息,设置预览比例.
            buildPreview(previewView);
        }
    }

    void syncAeFragments() {
        if (aeTimelineBuilder != null) {
            aeTimelineBuilder.markFirstSequences(aeFragments);
        }
    }

    void restoreAeFragments() {
        if (aeTimelineBuilder != null && aeFragments != null) {
            aeTimelineBuilder.resetSequences(aeFragments);
        }
    }

    private void buildPreview(VirtualVideoView view) {
        // The view is reset first, so visuals from an earlier build don't remain attached.
        view.reset();

        // Only the longest side is known here. getMediaObjectOutSize fills in the other side and
        // returns the ratio.
        outputSize.set(view.getPreviewMaxWH(), 0);
        previewAspectRatio = getMediaObjectOutSize(timelineProject
                        .getScenes(), view.getPreviewAspectRatio(),
                outputSize);

        previewVisuals = new ArrayList<>();
        transitionList.clear();
        // A use-all-scene AE fragment replaces the scene visuals, so none and no transitions are
        // built then.
        if (!hasUseAllSceneFragment()) {
            previewVisuals = buildVisuals(view, false);
            visualCache.addAll(previewVisuals);
            List<TransitionM> trans = buildTransitions();
            if (!trans.isEmpty()) {
                transitionList.addAll(trans);
            }
        }
        timelineProject.setSize(outputSize);

        addBackgroundVisuals(view.getContext(), previewVisuals, false);

        // AE fragments must be collected before buildCustomDraw, because the custom draw layer is
        // built from aeFragments.
        collectAeFragments();
        buildCustomDraw(view.getContext(), previewVisuals, false);
        catchHolder = new TimelineApplier(view.getExtVirtualVideoView());
        applyTimeline(view.getContext(), catchHolder,  previewVisuals, transitionList);
        // The view's own ratio wins. The computed ratio is used only when the view has none (0).
        if (view.getPreviewAspectRatio() == 0) {
            view.configurePreview(outputSize.max(), previewAspectRatio, false);
        } else {
            view.configurePreview(outputSize.max(), view.getPreviewAspectRatio(), false);
        }

        if (trailer != null) {
            applyTrailer(view.getPlaybackPreview());
        }

        view.prepare();
        view.seekTo(previewStartS);
        previewStartS = 0;
        view.setBuildVirtualVideo(this);
        // The scene updater is created last. addScene, updateScene and removeScene return false
        // until it exists.
        previewSession = new SceneUpdater(this, view, previewVisuals,
                view.getExtVirtualVideoView());
        // From here on export() throws for this instance.
        playbackActive = true;
    }

    private boolean hasUseAllSceneFragment() {
        for (AETimeLineInfo ae : aeFragments) {
            if (ae.fragmentInfo.isUseAllScene()) {
                return true;
            }
        }
        return false;
    }

    private void addBackgroundVisuals(Context context, List<VisualM> visualList, boolean isForExport) {
        backgroundVisuals.clear();
        for (MediaObject item : backgroundMedia) {
            ImageObject visual = null;
            // Only image and video media become background visuals. Other types are skipped.
            if (item.getMediaType() == MediaType.MEDIA_IMAGE_TYPE) {
                visual = new ImageObject(item.getMediaPath(), (int) (item
                        .getIntrinsicDuration() * 1000), item.getWidthInternal(),
                        item.getHeightInternal());
            } else if (item.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {

                visual = new VideoObject(item.getMediaPath(), (int) (item
                        .getIntrinsicDuration() * 1000), item.getWidthInternal(),
                        item.getHeightInternal(), item.isHasAudio());
            }
            if (visual == null) {
                continue;
            }
            // Background visuals span the full output frame, so outputSize must be set before this
            // runs.
            Rect viewRect = new Rect(0, 0, outputSize.width, outputSize.height);
            ImageObjectBuilder.fillImageObject(context,visual, item, isForExport, viewRect,
                    new Rect(viewRect), false, false);
            if (item.getMediaType() == MediaType.MEDIA_VIDEO_TYPE) {
                VideoObject vo = (VideoObject) visual;
                int trimDuration = vo.getTimelineEnd() -  vo.getTimelineStart();
                // Repeat the clip when the timeline span is longer than the trimmed source.
                if (trimDuration > 0
                        && trimDuration > vo.getClipEnd() - vo.getClipStart()) {
                    vo.setRepeat(true);
                }
                // Trim and timeline ranges are applied only when end is greater than start.
                // Otherwise the defaults from setup stay.
                if (item.getTrimEnd() > item.getTrimStart()) {
                    vo.setClipRange(
                            MiscUtils
                                    .s2ms(item.getTrimStart()),
                            MiscUtils.s2ms(item.getTrimEnd()));
                }
                if (item.getTimelineTo() > item.getTimelineFrom()) {
                    vo.setTimeline(
                            MiscUtils
                                    .s2ms(item.getTimelineFrom()),
                            MiscUtils.s2ms(item.getTimelineTo()));
                }
                vo.setAudioMuted(item.isAudioMute());
                vo.setFactor(item.getMixFactor());
                vo.setSpeed(item.getSpeed() , item.getSpeedHoldPitch());
                vo.setSpeedCurve(item.getSpeedCurvePoints());
                vo.setForceSWDecoder(item.isForceSWDecoder());
                // Mix mode 2 is used for an independent mix factor and 0 otherwise.
                vo.intToBytes(item.isIndependentMixFactor() ? 2 :0);
            }
            backgroundVisuals.add(visual);
        }
        // Background visuals are inserted at the front of the list, ahead of the scene visuals.
        visualList.addAll(0, backgroundVisuals);
    }

    /**
     * Build custom draws. support multiple,include: AEFragment and CustomDrawObject.
     * <p>
     * build自定义绘制,包括AEFragment以及CustomDrawObject对象
     */
    private void buildCustomDraw(final Context context, List<VisualM> visuals,
                                 boolean isForExport) {
        // min and max span every custom draw and AE fragment in seconds. Float.MIN_VALUE is the
        // smallest positive float, so max never starts below zero.
        float min = Float.MAX_VALUE;
        float max = Float.MIN_VALUE;
        final List<TimelineRenderer> list = new ArrayList<>();
        // The AE items are prepared against outputSize, so outputSize must already be final when
        // this runs. Building makes each fragment's sounds anew, so the last build's go first.
        for (AETimeLineInfo ae : aeFragments) {
            musicAudioObjects.removeAll(ae.getAudioObjects());
        }
        aeTimelineBuilder.buildFragments(context, aeFragments,
                // 内置特效需要
                outputSize.max(), isForExport, outputSize);
        for (CustomDrawObject dr : customDraws) {
            min = Math.min(dr.getTimelineFrom(), min);
            max = Math.max(dr.getTimelineTo(), max);
            dr.fixMediaList(outputSize);
            visuals.addAll(dr.getMGroupList());
            musicAudioObjects.addAll(
                    dr.getOriginalAudios());
        }
        for (AETimeLineInfo ae : aeFragments) {
            min = Math.min(min, ae.getStartTime());
            if (aeTimelineBuilder.useFragmentDuration()) {
                // With useFragmentDuration the fragment's own duration bounds the span instead of
                // its end time on the timeline.
                max = Math.max(max, ae.getFragmentDuration());
            } else {
                max = Math.max(max, ae.getEndTime());
            }
            list.add(ae);
            visuals.addAll(ae.getGroups());
            musicAudioObjects.addAll(
                    ae.getAudioObjects());
        }
        if (list.size() > 0
                || customDraws.size() > 0) {
            final float duration = max;
            // The duration is in seconds and the CustomDrawM length is in milliseconds. For
            // example, a span of 8.5 s gives 8500 ms.
            customDrawM = new CustomDrawM((int) (duration * 1000)) {

                private Paint paint = new Paint();

                @Override
                public void draw(Canvas canvas, float position) {
                    paint.setAntiAlias(true);
                    paint.setColor(Color.WHITE);
                    // position runs from 0 to 1 over the CustomDrawM length, so sec = duration *
                    // position. For example, 0.25 of 8 s is 2 s.
                    float sec = duration * position;
                    Rect showArea = canvas.getClipBounds();
                    for (CustomDrawObject dr : customDraws) {
                        if (dr.getDuration() <= 0) continue;
                        if (dr.getTimelineFrom() <= sec && sec < dr.getTimelineTo())
                            CanvasUtils.drawCustomObject(canvas, timelineProject, dr, sec, showArea, paint);
                    }
                    for (final TimelineRenderer ae : list) {
                        // Fragments draw on the half-open range [start, end). The extra test for
                        // position 1 keeps the very last frame drawing a fragment that ends
                        // exactly at the timeline end.
                        if ((sec >= ae.getStartTime() && sec < ae.getEndTime()) ||
                                (position == 1.0f && sec == ae.getEndTime())) {
                            CanvasUtils.drawRenderable(canvas, ae, sec, showArea, paint);
                        } else if (sec > ae.getEndTime() + 10.f) {
                            if (ae instanceof AETimeLineInfo) {
                                ((AETimeLineInfo) ae).rewind(ae.getStartTime() == 0);
                            }
                        }
                    }
                }

            };
            customDrawM.setTimeline(0, (int) (duration * 1000));
            //添加滤镜.
            for (int i = 0, len = filterConfigs.size(); i < len; i++) {
                VisualFilterConfig filter = filterConfigs.get(i);
                // Filters are applied to the custom draw layer as well, so it matches the scene
                // visuals. commit() is needed for the settings to take effect.
                customDrawM.addFilter(filter.getId(), filter.build(), i == 0);
            }
            customDrawM.commit();
            timelineProject.setCustomDraw(customDrawM);
        }
    }

    private void collectAeFragments() {
        aeFragments.removeAll(sceneAeFragments);
        for (AETimeLineInfo old : sceneAeFragments) {
            musicAudioObjects.removeAll(old.getAudioObjects());
        }
        retiredAeFragments.addAll(sceneAeFragments);
        sceneAeFragments.clear();
        // Scene offsets are accumulated as whole seconds.
        int timeline = 0;
        for (int i = 0, size = timelineProject.getScenes()
                .size(); i < size; i++) {
            Scene scene = timelineProject.getScenes().get(i);
            List<AETimeLineInfo> aeInfos = scene.getAllAEFragmentList();
            if (aeInfos != null) {
                // Only the first AE fragment of each scene is collected. Further entries in
                // getAllAEFragmentList are ignored.
                for (int j = 0, aeSize = Math.min(1, aeInfos.size()); j < aeSize; j++) {
                    AETimeLineInfo ae = aeInfos.get(j);
                    // The copy carries the scene-relative start shifted by the accumulated offset,
                    // a trim start of 0, and the original trim end.
                    AETimeLineInfo aeInfo = new AETimeLineInfo(
                            ae.getFragmentInfo(),
                            ae.getStartTime() + timeline, 0, ae.getTrimEndProgress(), false);
                    aeFragments.add(aeInfo);
                    sceneAeFragments.add(aeInfo);
                }
            }
            // Each scene offset is truncated to whole seconds after adding the scene duration. For
            // scenes of 2.5 s and 3.7 s, the later scenes start at 2 and 5 rather than 2.5 and
            // 6.2.
            timeline = (int) (timeline + scene.getDuration());
        }
    }

    /**
     * build's editor.  build的编辑器.
     */
    private synchronized void buildEditor(EnhanceVideoEditor svr,
                                          float aspectRatio, boolean needSquare, boolean useHw,
                                          boolean isForExport) {
        // With no scenes, the size comes from the AE fragments or the defaults in
        // getMediaObjectOutSize(float, Size).
        if (timelineProject.getScenes().size() == 0) {
            getMediaObjectOutSize(aspectRatio, outputSize);
        } else {
            getMediaObjectOutSize(timelineProject.getScenes(),
                    aspectRatio, outputSize, isForExport ? false
                            : useHw, needSquare);
        }
        if (isForExport) {
            // Only export builds turn off the hardware encoder when the size is unsupported.
            if (GroupLinker.fixOutputSize(outputSize,useHw)) {
                hwEncoderEnabled = false;
            }
            LogUtil.i("AlvaZa(VirtualVideo)", "build:" + useHw + " aspectRatio:"
                    + aspectRatio + " mOutputSize:" + outputSize);
        }
        List<VisualM> visualList = new ArrayList<VisualM>();
        List<TransitionM> transitionList = new ArrayList<TransitionM>();
        boolean hasUseAllSceneFragment = hasUseAllSceneFragment();
        if (!hasUseAllSceneFragment) {
            visualList = buildVisuals(svr, !isForExport);
            visualCache.addAll(visualList);
            transitionList = buildTransitions();
        }
        addBackgroundVisuals(EnhanceVideoEditor.getContext(), visualList, !isForExport);
        collectAeFragments();
        buildCustomDraw(EnhanceVideoEditor.getContext(), visualList,
                isForExport);
        int len = applyTimeline(EnhanceVideoEditor.getContext(),
                new TimelineApplier(svr),  visualList, transitionList);

        // 如果有结尾视频,需要调整时间线.
        if (endMedia != null) {
            MediaObject ende = endMedia.getFirstMediaObject();
            if (ende != null) {
                float to;
                // A valid user range (from >= 0 and from < to) is kept. Otherwise the end media is
                // appended after the longer of the timeline and the custom draw layer. For
                // example, 12000 ms and 15000 ms give a range from 15 s to 15 s plus the end
                // media's duration.
                if (ende.getTimelineFrom() >= 0 &&
                        ende.getTimelineFrom() < ende.getTimelineTo()) {
                    //user setting  用户设置的时间线
                } else {
                    if (customDrawM != null) {
                        to = MiscUtils.ms2s(Math.max(len, customDrawM.getTimelineEnd()));
                    } else {
                        to = MiscUtils.ms2s(len);
                    }
                    ende.setTimelineRange(to, to + ende.getDuration());
                }
                List<VisualM> visuals = endMedia.build(
                        EnhanceVideoEditor.getContext(),
                        outputSize, false);
                for (VisualM visualM : visuals) {
                    svr.addDataSource(visualM);
                }
            }
        }
    }

    /**
     * builds video tracks.  构建视频背后的轨迹.
     *
     * @return video duration(ms)
     */
    private int applyTimeline(Context context, TimelineApplier applier,
                              List<VisualM> visualList, List<TransitionM> transList) {

        // Order matters: range animations and PIP visuals are built before the general animations
        // and applied with the scene visuals, and overlays and audio follow. Animations append to
        // the caches, so the caches also hold those from earlier builds.
        List<AnimationEffects> rangeEffectsList = createAnimations(rangeEffects);
        if (rangeEffectsList.size() > 0) {
            animationEffectsCache.addAll(rangeEffectsList);
        }

        List<VisualM> pipList;
        if (pipMode) {
            pipList = buildPipLayers(context);
        } else {
            pipList = new ArrayList<>(pipManager.build(context, outputSize, false));
            for (Particle particle : particles) {
                pipList.add(particle.getEffect());
            }
        }


        List<AnimationEffects> generalEffectsList = createAnimations(generalEffects);
        if (generalEffectsList.size() > 0) {
            generalAnimations.addAll(generalEffectsList);
        }

        applier.applyLayers(visualList,animationEffectsCache, pipList, generalAnimations, customDrawM);

        subtitleSeos.clear();
        subtitleSeos.addAll(getSubtitleSeos());

        blendVisuals.clear();
        blendVisuals.addAll(buildDewatermarkVisuals());

        dewatermarkAnimations.clear();
        dewatermarkAnimations.addAll(buildWatermarkEffects());
        List<VisualM> watermarkList = watermarkManager.build(
                context, outputSize, false);

        applier.applyMain(titlingOuterEnabled, mvId, mvMusicRemoved,
                originalAudioMedia, mvFilterEnabled, mvEffects,
                filterConfigs, dewatermarkAnimations, blendVisuals,
                getBlendVisuals(), subtitleSeos, transList, watermarkList);

        //音乐.
        applier.applyAudio(musicAudioObjects, withCaptionAudio());
        applyFiltersToVisuals();
        // The returned duration is in milliseconds.
        return applier.getDuration();
    }

    private void refreshCatchFilters() {
        if (catchHolder != null) {
            catchHolder.applyFilters(mvFilterEnabled, originalAudioMedia,
                    filterConfigs);
        }
    }

    private void applyFiltersToCustomDraw() {
        if (customDrawM != null) {
            for (int i = 0; i < filterConfigs.size(); i++) {
                customDrawM.addFilter(filterConfigs.get(i).getId(),
                        filterConfigs.get(i).build(), i == 0);
            }
            customDrawM.commit();
        }
    }

    /***
     * 实时重新update music to the current music.
     */
    public synchronized void updateMusic(VirtualVideoView raw) {
        // The null call with true comes first, and every track is then passed with false.
        raw.applyAudio((AudioObject) null, true);
        for (int i = 0; i < musicAudioObjects.size(); i++) {
            raw.applyAudio(musicAudioObjects.get(i), false);
        }
        for (int i = 0; i < audioObjects.size(); i++) {
            raw.applyAudio(audioObjects.get(i), false);
        }
        for (AudioObject audio : captionAudioObjects.values()) {
            raw.applyAudio(audio, false);
        }
    }

    /**
     * The single sounds with those of the subtitle pictures (CaptionLiteObject.getAudioList): a
     * track is made for a sound once, and let go when no subtitle carries the sound any more.
     */
    private List<AudioObject> withCaptionAudio() {
        Map<Music, AudioObject> kept = new IdentityHashMap<Music, AudioObject>();
        for (CaptionLiteObject subtitle : subtitles) {
            if (subtitle.getAudioList() == null) {
                continue;
            }
            for (Music music : subtitle.getAudioList()) {
                AudioObject audio = captionAudioObjects.remove(music);
                if (audio == null) {
                    try {
                        audio = MusicFilterUtils.createMusicObject(music);
                    } catch (InvalidArgumentException e) {
                        Log.e("AlvaZa(VirtualVideo)", "subtitle sound skipped: " + e.getMessage());
                    }
                }
                if (audio != null) {
                    music.setAudioObject(audio);
                    kept.put(music, audio);
                }
            }
        }
        for (Map.Entry<Music, AudioObject> gone : captionAudioObjects.entrySet()) {
            gone.getKey().setAudioObject(null);
            gone.getValue().release();
        }
        captionAudioObjects.clear();
        captionAudioObjects.putAll(kept);
        List<AudioObject> all = new ArrayList<AudioObject>(audioObjects);
        all.addAll(captionAudioObjects.values());
        return all;
    }

    public void updateEffects(VirtualVideoView nPreview) {
        // The old animations are removed from the view and destroyed before rebuilding. Otherwise
        // the new set would be added on top of them.
        for (AnimationEffects item : animationEffectsCache) {
            nPreview.removeVisual(item, false);
            item.release();
        }
        animationEffectsCache.clear();

        for (AnimationEffects item : generalAnimations) {
            nPreview.removeVisual(item, false);
            item.release();
        }
        generalAnimations.clear();

        // Range effects go to animationEffectsCache and anchor at the range layer. General effects
        // go to generalAnimations and anchor at the group layer, the same pairing applyTimeline
        // uses.
        List<AnimationEffects> generalItems = createAnimations(rangeEffects);
        if (generalItems.size() > 0) {
            animationEffectsCache.addAll(generalItems);
            for (AnimationEffects item : generalItems) {
                nPreview.applyVisualPair(item, findVisual(TypeCode.TYPE_ANIMATION_RANGE), false, false);
            }
        }

        List<AnimationEffects> rangeItems = createAnimations(generalEffects);
        if (rangeItems.size() > 0) {
            generalAnimations.addAll(rangeItems);
            for (AnimationEffects item : rangeItems) {
                nPreview.applyVisualPair(item, findVisual(TypeCode.TYPE_ANIMATION_GROUP), false, false);
            }
        }
        nPreview.refresh();
    }


    /**
     * 更新 媒体文件上的特效.
     *
     * @param nPreview 视图
     * @param mo       媒体文件.
     */
    public void updateEffects(VirtualVideoView nPreview, MediaObject mo) {
        // Old per-media animations are removed from the view and destroyed before the media's
        // effect items are turned into new ones.
        List<AnimationEffects> aelist = mo.getInternalObj().getAnimEffects();
        if (aelist != null) {
            for (AnimationEffects item : aelist) {
                nPreview.removeVisual(item, false);
                item.release();
            }
            mo.getInternalObj().setAnimEffects(null);
        }
        aelist = createAnimations(mo.getInternalObj().getEffectSpans());
        // When the media no longer has effects, its animation list stays null rather than becoming
        // an empty list.
        if (aelist.size() > 0) {
            mo.getInternalObj().setAnimEffects(aelist);
        }
        for (AnimationEffects item : aelist) {
            nPreview.applyVisualPair(item, findVisual(TypeCode.TYPE_ANIMATION_GROUP), false, false);
        }
        nPreview.refresh();
    }


    /**
     * 更新 字幕,水印 (如果字幕未添加, 添加字幕)
     *
     * @param vPreview        预览视图
     * @param captionObject 字幕对象
     */
    public void updateCaption(VirtualVideoView vPreview, CaptionObject captionObject) {
        if (captionObject == null || vPreview == null) {
            return;
        }
        if (!captions.contains(captionObject)) {
            captions.add(captionObject);
        }
        // Remove before add, so an already-added caption is replaced and not duplicated in the
        // view.
        timelineProject.renderCaption(vPreview, captionObject, subtitleSeos);
        timelineProject.renderCaption(vPreview, captionObject, subtitleSeos, findVisual(TypeCode.TYPE_SUBTITLE));
    }

    /**
     * 删除 字幕,水印
     *
     * @param vPreview        预览视图
     * @param captionObject 字幕对象
     */
    public void deleteCaption(VirtualVideoView vPreview, CaptionObject captionObject) {
        if (captionObject == null || vPreview == null) {
            return;
        }
        if (captions.contains(captionObject)) {
            captions.remove(captionObject);
        }
        timelineProject.renderCaption(vPreview, captionObject, subtitleSeos);
    }

    /**
     * 清除马赛克\模糊\去水印特效.
     *
     * @param vPreview         预览视图
     * @param dewatermarkObject 马赛克\模糊\去水印对象
     */
    public void deleteDewatermark(VirtualVideoView vPreview, DewatermarkObject dewatermarkObject) {
        if (dewatermarkObject == null) {
            return;
        }
        dewatermarks.remove(dewatermarkObject);
        // clear effect if any
        removeDewatermarkBinding(vPreview, dewatermarkObject);
    }

    /**
     * 删除字幕对象
     *
     * @param vPreview         　 预览视图
     * @param subtitleObject 删除的匹配的字幕对象
     */
    public void deleteSubtitleObject(VirtualVideoView vPreview, CaptionLiteObject subtitleObject) {
        if (subtitleObject == null) {
            return;
        }
        subtitles.remove(subtitleObject);
        timelineProject.renderCaption(vPreview, subtitleObject, subtitleSeos);
    }

    public void deleteSubtitleObject(CaptionLiteObject subtitleObject) {
        deleteSubtitleObject(previewView, subtitleObject);
    }

    /**
     * Moves a picture over the video to a place and angle found for the current frame (a face
     * sticker following its face): shown there when alpha is above 0, taken off the picture while
     * it is 0 (its face not found).
     *
     * @param showRect 0 to 1 of the frame on each side
     */
    public void syncRendererData(CaptionLiteObject subtitleObject, RectF showRect, int angle, float alpha) {
        if (subtitleObject == null) {
            return;
        }
        subtitleObject.setShowRectF(showRect);
        subtitleObject.setAngle(angle);
        if (alpha > 0) {
            updateSubtitleObject(subtitleObject);
        } else {
            deleteSubtitleObject(subtitleObject);
        }
    }

    /**
     * Shows a painting over the video for its time (added, or drawn again after new strokes).
     *
     * @param doodle the painting
     */
    public void updateDoodle(Doodle doodle) {
        if (doodle == null) {
            return;
        }
        CaptionLiteObject old = doodle.getShownPicture();
        CaptionLiteObject picture = doodle.getPicture();
        if (old != null && old != picture) {
            deleteSubtitleObject(old);
        }
        if (picture == null) {
            return;
        }
        if (previewView != null) {
            updateSubtitleObject(previewView, picture);
        } else if (!subtitles.contains(picture)) {
            addSubtitle(picture);
        }
    }

    /**
     * Takes a painting off the video.
     *
     * @param doodle the painting
     */
    public void deleteDoodle(Doodle doodle) {
        if (doodle != null && doodle.getShownPicture() != null) {
            deleteSubtitleObject(doodle.getShownPicture());
            doodle.recycle();
        }
    }

    /**
     * 更新 字幕,水印, 如果不存在,将添加
     *
     * @param nPreview        　 预览视图
     * @param subtitleObject 字幕对象
     */
    public void updateSubtitleObject(VirtualVideoView nPreview, CaptionLiteObject subtitleObject) {
        if (subtitleObject == null || nPreview == null) {
            return;
        }
        if (!subtitles.contains(subtitleObject)) {
            subtitles.add(subtitleObject);
        }

        // Remove before add, so an existing subtitle is replaced in place.
        timelineProject.renderCaption(nPreview, subtitleObject, subtitleSeos);
        timelineProject.renderCaption(nPreview, subtitleObject, subtitleSeos, findVisual(TypeCode.TYPE_SUBTITLE));
    }

    public void updateSubtitleObject(CaptionLiteObject subtitleObject) {
        updateSubtitleObject(previewView, subtitleObject);
    }

    /**
     * Shows a subtitle picture at its new place and angle (set on it) in the preview, without a
     * new picture; one not yet on the video is added.
     *
     * @param subtitleObject the picture moved
     */
    public void fastCaptionLite(CaptionLiteObject subtitleObject) {
        if (previewView != null) {
            updateSubtitleObject(previewView, subtitleObject);
        } else if (subtitleObject != null && !subtitles.contains(subtitleObject)) {
            addSubtitle(subtitleObject);
        }
    }

    private void removeDewatermarkBinding(VirtualVideoView vPreview,
                                          DewatermarkObject dewatermarkObject) {
        // The binding is cleared before disposal, so the object never points at a destroyed
        // effect. How it is disposed depends on whether it was an animation or a mosaic blend.
        Object oldBind = dewatermarkObject
                .getBindInternalObject();
        // clear effect if any
        dewatermarkObject.bindInternalObject(null);
        if (oldBind instanceof AnimationEffects) {
            AnimationEffects oldae = (AnimationEffects) oldBind;
            dewatermarkAnimations.remove(oldae);
            if (vPreview != null) {
                vPreview.removeVisual(oldae, false);
            }
            oldae.release();
        } else if (oldBind instanceof MosaicEffect) {
            MosaicEffect oldae = (MosaicEffect) oldBind;
            if (vPreview != null) {
                vPreview.removeVisual(oldae.getBlendVisual(), false);
            }
            blendVisuals.remove(oldae.getBlendVisual());
            oldae.release();
        }
    }

    public void updateDewatermark(VirtualVideoView vPreview, DewatermarkObject dewatermarkObject) {
        if (dewatermarkObject == null
                || vPreview == null) {
            return;
        }
        // Any previous effect of this object is torn down first, so repeated updates don't stack
        // visuals.
        removeDewatermarkBinding(vPreview, dewatermarkObject);
        if (!dewatermarks.contains(dewatermarkObject)) {
            dewatermarks.add(dewatermarkObject);
        }

        if (dewatermarkObject.getType() == DewatermarkObject.Type.mosaic
                || dewatermarkObject.getType() == DewatermarkObject.Type.blur) {
            addMosaicEffect(dewatermarkObject, blendVisuals);
            Object bind = dewatermarkObject.getBindInternalObject();
            if (bind instanceof MosaicEffect) {
                MosaicEffect me = (MosaicEffect) bind;
                SEO seo = me.getOverlayObject();
                // The mosaic or blur visual is added only when its time range is non-empty. It
                // stays bound but invisible otherwise.
                if (seo.getTimelineStart() < seo.getTimelineEnd()) {
                    vPreview.applyVisualPair(me.getBlendVisual(), findVisual(TypeCode.TYPE_DEWATERMARK), false, false);
                }

            }

        } else if (dewatermarkObject.getType() == DewatermarkObject.Type.watermark) {
            AnimationEffects ae = dewatermarkObject.createEffect();
            if (ae != null) {
                dewatermarkObject.bindInternalObject(ae);
                dewatermarkAnimations.add(ae);
                vPreview.applyVisualPair(ae, findVisual(TypeCode.TYPE_DEWATERMARK), false, false);
            }
            vPreview.refresh();
        }
    }

    /**
     * Set Music Timbre Mode     设置音乐音色模式
     * 重要: 调用依赖VirtualVideoView, 如果添加音色会重新同步时间线,请在调用前更新音乐.
     */
    public VirtualVideo setMusicFilter(String path,
                                       MusicFilterType musicFilterType) {

        setMusicFilter(path, musicFilterType, 0);
        return this;
    }

    public VirtualVideo setMusicFilter(String path,
                                       MusicFilterType musicFilterType, float factor) {

        return setMusicFilter(path, musicFilterType, factor, null,
                null);
    }

    public VirtualVideo setMusicFilter(String path,
                                       MusicFilterType musicFilterType, float factor,
                                       MusicFilterType.MusicReverbOption[] preParamArray
            , MusicFilterType.MusicReverbOption[] postParamArray) {
        MediaLayoutUtils.applyMusicFilter(timelineProject.getVideoObjects(),
                musicAudioObjects, path, musicFilterType, factor, preParamArray,
                postParamArray);
        return this;
    }

    /**
     * @param musicFilterType {@link MusicFilterType}
     * @see #setMusicFilter(MusicFilterType, float)
     * for convenience method, factor is 0.5
     */
    public VirtualVideo setMusicFilter(MusicFilterType musicFilterType) {
        // Shortcut with a factor of 0.5.
        setMusicFilter(musicFilterType, 0.5f);
        return this;
    }

    /**
     * @param musicFilterType {@link MusicFilterType}
     * @param factor          effect parameter (wet reverb (0-0.5) voice change depth -1 to 0 (negative number or 0 is bassDirling, positive number is a high) ,
     *                        the parameters that can be set in the intermediate parameters of the filter type.
     *                        效果参数(湿混响(0-0.5)变声深度 -1至0 (负数或0为 低音调大,正数为 高音调大),可以针对滤镜类型设置中间参数.)
     * @see #setMusicFilter(String, MusicFilterType, float)
     */
    public VirtualVideo setMusicFilter(MusicFilterType musicFilterType, float factor) {
        return setMusicFilter(musicFilterType, factor, null, null);
    }

    /**
     * @param musicFilterType {@link MusicFilterType}
     * @param factor          effect parameter (wet reverb (0-0.5) voice change depth -1 to 0 (negative number or 0 is bassDirling, positive number is a high) ,
     *                        the parameters that can be set in the intermediate parameters of the filter type.
     *                        效果参数(湿混响(0-0.5)变声深度 -1至0 (负数或0为 低音调大,正数为 高音调大),可以针对滤镜类型设置中间参数.)
     * @param preParamArray   Before using the preset parameter set, after setting many attributes.
     *                        使用预设参数集之前, 可设置很多属性后.
     */
    public VirtualVideo setMusicFilter(MusicFilterType musicFilterType,
                                       float factor,
                                       MusicFilterType.MusicReverbOption[] preParamArray
            , MusicFilterType.MusicReverbOption[] postParamArray) {
        // A null type is treated as MUSIC_FILTER_NORMAL.
        if (musicFilterType == null) {
            musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
        }
        AudioMixCallback audioMixCallback = timelineProject.getAudioMixCallback();
        audioMixCallback.setFilterType(musicFilterType);
        boolean iscustom = musicFilterType == MusicFilterType.MUSIC_FILTER_CUSTOM;
        // The custom factor is clamped to [0, 1]. For example, 1.4 becomes 1 and -0.2 becomes 0.
        if (iscustom) {
            audioMixCallback
                    .setOptions(Math.min(1, Math.max(0, factor)),
                            preParamArray, postParamArray);
        }
        List<VideoObject> timelines = timelineProject
                .getVideoObjects();
        // Each video track and each music track gets its own curve built from the same callback
        // settings.
        for (int i = 0; i < timelines.size(); i++) {
            VideoObject audioTrack = timelines.get(i);
            AudioObject.Curve curve = null;
            if (iscustom) {
                curve = MusicFilterUtils
                        .createCurve(audioMixCallback);
            }
            audioTrack.setCurve(musicFilterType.ordinal(), curve);
        }
        for (int x = 0; x < musicAudioObjects.size(); x++) {
            AudioObject audioTrack = musicAudioObjects.get(x);
            AudioObject.Curve curve = null;
            if (iscustom) {
                curve = MusicFilterUtils
                        .createCurve(audioMixCallback);
            }
            audioTrack.setCurve(musicFilterType.ordinal(), curve);
        }
        // 将前调用,在build前检测滤镜信息
        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            music.setMusicFilter(musicFilterType,
                    audioMixCallback.getWetDry());
        }

        return this;
    }

    /**
     * Set the volume of the original audio   设置原音轨音量.
     */
    public void setOriginalMixFactor(int factor) {
        // The factor goes to the project, to every music audio object (including those gathered
        // from custom draws and AE fragments), and to each original media entry that is an
        // AudioObject.
        timelineProject.setMixFactorAll(factor);
        for (int x = 0; x < musicAudioObjects.size(); x++) {
            AudioObject audioTrack = musicAudioObjects.get(x);
            audioTrack.setFactor(factor);
        }
        if (originalAudioMedia != null) {
            M videoOb;
            for (int i = 0, size = originalAudioMedia
                    .size(); i < size; i++) {
                videoOb = originalAudioMedia.get(i);
                if (videoOb instanceof AudioObject) {
                    ((AudioObject) videoOb)
                            .setFactor(factor);
                }
            }
        }
    }

    /**
     * Set the volume of the original audio  设置原音轨音量.
     */
    public void setOriginalMixFactor(String path, int factor) {
        // An empty path is ignored. Music tracks are matched by exact path string.
        if (!TextUtils.isEmpty(path)) {
            timelineProject.setFactorById(path, factor);
            for (int x = 0; x < musicAudioObjects.size(); x++) {
                AudioObject audioTrack = musicAudioObjects.get(x);
                if (path.equals(audioTrack.getMediaPath())) {
                    audioTrack.setFactor(factor);
                }
            }
        }
    }

    /**
     * Set the audio mix factor of the track.
     * <p>
     * 音频轨迹的音量.
     */
    public void setMusicMixFactor(int factor) {
        // This touches only the tracks in audioObjects, not musicAudioObjects.
        for (int x = 0; x < audioObjects.size(); x++) {
            AudioObject audioTrack = audioObjects.get(x);
            audioTrack.setFactor(factor);
        }
    }

    private List<VisualM> buildVisuals(Object edit,
                                       boolean isForPreview) {
        Context context = EnhanceVideoEditor.getContext();
        // keepBindings records whether the last build was a preview. resetState skips cleaning the
        // image objects bound to scene media while it is true.
        keepBindings = isForPreview;
        // The cache is cleared before each build. Transitions are built from it afterwards, so it
        // must hold only this build's visuals.
        visualCache.clear();
        this.mediaItems.clear();

        DrawHook drawLst = null;
        if (edit instanceof VirtualVideoView) {
            drawLst = ((VirtualVideoView) edit)
                    .getPlaybackPreview();
        } else if (edit instanceof EnhanceVideoEditor) {
            drawLst = (DrawHook) edit;
        }
        helper = new BuildHelper(context,
                outputSize, exportAspectRatio, hwEncoderEnabled,
                exportDurationMs, musicAudioObjects,
                aeTimelineBuilder, generalEffects, timelineProject);

        try {
            return helper.buildVisuals(isForPreview);
        } finally {
            // For export and snapshot builds the draw hook is installed even when the build
            // throws.
            if (!isForPreview) {
                timelineProject.attach(drawLst);
            }
        }

    }

    private List<AnimationEffects> createAnimations(List<EffectItem> parent) {
        return MediaLayoutUtils.buildEffects(parent);
    }

    private List<SEO> getSubtitleSeos() {
        return MediaLayoutUtils.buildCaptions(
                subtitles, this.outputSize, captionRenderer,
                captions);
    }

    private List<BlendVisualM> getBlendVisuals() {
        return MediaLayoutUtils.buildCaptionBlends(
                maskSubtitles, outputSize);
    }

    private void addMosaicEffect(DewatermarkObject dwo, List<BlendVisualM> ads) {
        // Only mosaic and blur objects with a lite caption object produce a blend visual. Each one
        // is bound to the object, so it can later be removed through removeDewatermarkBinding.
        if (dwo.getType() == DewatermarkObject.Type.mosaic
                || dwo.getType() == DewatermarkObject.Type.blur) {
            CaptionLiteObject subtitle = dwo.getLiteObject();
            if (subtitle != null) {
                SEO seo = CaptionSeoUtils.createSeo(subtitle,
                        this.outputSize);
                MosaicEffect me = new MosaicEffect(
                        seo,
                        MiscUtils.s2ms(dwo
                                .getTimelineStart()), MiscUtils
                        .s2ms(dwo.getTimelineEnd()),
                        dwo.getType(), dwo.getValue());
                dwo.bindInternalObject(me);
                BlendVisualM ad = me.createBlendVisual();
                ads.add(ad);
            }
        }
    }

    private List<BlendVisualM> buildDewatermarkVisuals() {
        ArrayList<BlendVisualM> ads = new ArrayList<>();
        for (int i = 0, size = this.dewatermarks.size(); i < size; i++) {
            DewatermarkObject dwo = this.dewatermarks.get(i);
            addMosaicEffect(dwo, ads);
        }
        return ads;
    }

    private List<AnimationEffects> buildWatermarkEffects() {
        List<AnimationEffects> aes = new ArrayList<>();
        for (int i = 0, size = this.dewatermarks.size(); i < size; i++) {
            DewatermarkObject dwo = this.dewatermarks.get(i);
            if (dwo.getType() == DewatermarkObject.Type.watermark) {
                AnimationEffects ae = dwo.createEffect();
                dwo.bindInternalObject(ae);
                aes.add(ae);
            }
        }
        return aes;
    }

    /**
     * Add specific MV special effects
     *
     * @param obj Specific MV special effects (timestamps are subject to the absolute timeline of the entire time)
     */
    public void addMVEffect(BlendEffectObject obj) {
        mvEffects.add(obj);
    }

    /**
     * Add AE-containing fragments and undrawable AE containing material.
     *
     * @param ae AE fragment
     */
    public VirtualVideo addAEFragment(AEFragmentInfo ae) {
        return addAeFragmentInternal(ae, 0, false);
    }

    public VirtualVideo addAEFragment(AEFragmentInfo ae, float start) {
        return addAeFragmentInternal(ae, start, false);
    }

    public VirtualVideo addAEFragment(AEFragmentInfo ae, float start,
                                      float end) {
        // The end time is stored on the caller's fragment object.
        ae.setTrimEnd(end);
        return addAeFragmentInternal(ae, start, false);
    }

    private VirtualVideo addAeFragmentWithTrim(AEFragmentInfo ae,
                                               float start, float end, boolean isMVParent) {
        // trimEnd is written onto the passed fragment itself, not onto a copy.
        ae.setTrimEnd(end);
        return addAeFragmentInternal(ae, start, isMVParent);
    }

    private VirtualVideo addAeFragmentInternal(AEFragmentInfo ae,
                                               float start, boolean isMVParent) {
        // The cast requires ae to actually be a FragmentData. Any other AEFragmentInfo
        // implementation throws ClassCastException here, after nothing has been added.
        this.aeFragments
                .add(new AETimeLineInfo((FragmentData) ae, start, ae
                        .getTrimStart(), ae.getTrimEnd(),
                        isMVParent));
        // A use-all-scene fragment added through the public addAEFragment overloads sets mvId to
        // 0, which turns the MV off. Fragments delivered by the MV loader pass isMVParent = true
        // and leave mvId alone.
        if (ae.isUseAllScene() &&
                !isMVParent) { // 包含MV时预览,不能使用所有画面场景的特效.
            mvId = 0; // remove mvid
        }
        return this;
    }

    private void clearAeFragments() {
        aeTimelineBuilder.releaseItems(this.aeFragments);
        this.aeFragments.clear();
        aeTimelineBuilder.releaseItems(this.retiredAeFragments);
        this.retiredAeFragments.clear();
        this.sceneAeFragments.clear();
    }

    private List<TransitionM> buildTransitions() {
        return MediaLayoutUtils.buildTransitions(
                timelineProject.getScenes(), visualCache);
    }

    public static Scene createScene() {
        return new Scene();
    }

    /**
     * 设置导出的最大时长
     *
     * @param duration 单位秒
     */
    public void setExportDuration(float duration) {
        // Seconds are truncated to whole milliseconds. For example, 12.3456 gives 12345.
        exportDurationMs = (int) (duration * 1000.0F);
    }

    public static boolean isVideoAllKeyFrame(String path) {
        return EnhanceVideoEditor.checkVideoIsAllKeyFrame(path);
    }

    public float getMediaObjectOutSize(float aspectRatio, Size size) {
        if (timelineProject.getScenes().size() > 0) {
            return getMediaObjectOutSize(timelineProject.getScenes(), aspectRatio, size, false, false);
        }
        // With no scenes the size comes from the first AE fragment, scaled so the short side
        // equals base. base is the size's shorter side when set, else 540. For example, a ratio of
        // 16/9 gives 960x540 and a ratio of 0.5 gives 540x1080.
        int fragmentCount = aeFragments.size();
        int base = 540;
        if (fragmentCount > 0) {
            if (size.min() > 0) {
                base = size.min();
            }
            // A ratio of 0 or less means none was requested, and the fragment's own ratio is used.
            if (aspectRatio <= 0.0F) {
                AEFragmentInfo aeFragmentInfo = aeFragments.get(0).getAEFragmentInfo();
                float fragmentRatio = aeFragmentInfo.getWidth() / (aeFragmentInfo.getHeight() + 0.0F);
                if (fragmentRatio >= 1.0F) {
                    size.set((int) (base * fragmentRatio), base);
                } else {
                    size.set(base, (int) (base / fragmentRatio));
                }
                return fragmentRatio;
            }
            if (aspectRatio >= 1.0F) {
                size.set((int) (base * aspectRatio), base);
            } else {
                size.set(base, (int) (base / aspectRatio));
            }
            return aspectRatio;
        }
        // With no scenes and no fragments, a preset size keeps its own ratio. Otherwise the result
        // is 540x540 with a ratio of 1.
        if (size.max() > 0) {
            return (float) size.getWidth() / size.getHeight();
        }
        size.set(540, 540);
        return 1.0F;
    }

    // ///////////////////////////////////////////////////////////////////////
    // //////////////子类对象/////////////////////////////////////////////////
    // ////////////////////////////////////////////////////////////////////

    /**
     * Release all resources of AlvaZa(VirtualVideo).
     * <p>
     * 释放VECore(VirtualVideo)所有的资源.
     */
    public void release() {
        reset();
    }

    /**
     * Find the proper type in visuallist   在visuallist中查找合适的类型:
     *
     * @param type  one of the TypeCode values
     * @return 返回与类型相应的视觉项目
     */
    private VisualM findVisual(int type) {
        return findVisual(type, false);
    }

    /**
     * Resolves an anchor visual by walking a fixed layer chain until a non-empty layer is found.
     * The first call is non-recursive, so it skips its own layer and starts with the next one.
     * With titling outer enabled the chain is RANGE, PIP, GROUP, MUSIC_ORIGINAL, DEWATERMARK,
     * SUBTITLE, WATERMARK. With it disabled the chain is RANGE, PIP, GROUP, SUBTITLE,
     * MUSIC_ORIGINAL, DEWATERMARK, WATERMARK. It returns null when every later layer is empty.
     */
    private VisualM findVisual(int type, boolean recursive) {
        if (type == TypeCode.TYPE_ANIMATION_RANGE) {
            if (recursive &&
                    animationEffectsCache.size() > 0) {
                return animationEffectsCache.get(0);
            }
            // Range animations anchor on the first visual of the next non-empty layer, beginning
            // with PIP.
            return findVisual(TypeCode.TYPE_PIP, true);
        } else if (type == TypeCode.TYPE_PIP) {
            VisualM pipVisual = recursive ? pipManager.getFirstGroup() : null;
            if (pipVisual != null) {
                return pipVisual;
            }
            return findVisual(TypeCode.TYPE_ANIMATION_GROUP, true);
        } else if (type == TypeCode.TYPE_ANIMATION_GROUP) {
            if (recursive &&
                    generalAnimations.size() > 0) {
                return generalAnimations.get(0);
            }
            // The branch order depends on titlingOuterEnabled, so toggling it after build changes
            // where later inserts land.
            return titlingOuterEnabled ? findVisual(TypeCode.TYPE_MUSIC_ORIGINAL, true) : findVisual(TypeCode.TYPE_SUBTITLE, true);
        } else if (type == TypeCode.TYPE_MUSIC_ORIGINAL) {
            if (recursive
                    && originalAudioMedia != null
                    && originalAudioMedia.size() > 0) {
                // This cast assumes every entry of originalAudioMedia is also a VisualM.
                return (VisualM) originalAudioMedia.get(0);
            }
            return findVisual(TypeCode.TYPE_DEWATERMARK, true);
        } else if (type == TypeCode.TYPE_DEWATERMARK) {
            if (recursive
                    && blendVisuals.size() > 0) {
                return blendVisuals.get(0);
            }
            return titlingOuterEnabled ? findVisual(TypeCode.TYPE_SUBTITLE, true) : findVisual(TypeCode.TYPE_WATERMARK, true);
        } else if (type == TypeCode.TYPE_SUBTITLE) {
            if (recursive
                    && subtitleSeos.size() > 0) {
                return subtitleSeos.get(0);
            }
            return titlingOuterEnabled ? findVisual(TypeCode.TYPE_WATERMARK, true) : findVisual(TypeCode.TYPE_MUSIC_ORIGINAL, true);
        } else if (type == TypeCode.TYPE_WATERMARK) {
            // The watermark layer ends the chain. When watermarkManager has no visual, findVisual
            // returns null.
            VisualM wp = recursive ? watermarkManager.getFirstGroup() : null;
            if (wp != null) {
                return wp;
            }
        }
        return null;
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            // release() also runs on finalization, so a forgotten release still frees the editors.
            release();
        } finally {
            super.finalize();
        }
    }


}
