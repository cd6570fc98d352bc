/*
 * Collects music clips as AudioObjects in two lists, one for music added as original and one for
 * music played on its own, and keeps the matching Music objects in musicList so that filter and
 * volume setters can update both sides. build() feeds both lists into a new EnhanceVideoEditor for
 * preview. start, pause, stop and seekTo only log an error until build() has run. While playing, a
 * Runnable on the main thread reports the position about every 16 ms. export() feeds copies of the
 * same objects into a second editor that writes an audio file. reset() releases every audio object
 * and both editors, and clears all lists.
 */
package com.alvaza;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.alvaza.base.auth.AlvaZaAuth;
import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InitializeException;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.internal.editor.EnhanceVideoEditor;
import com.alvaza.internal.editor.modal.AudioObject;
import com.alvaza.listener.ExportListener;
import com.alvaza.models.AudioConfig;
import com.alvaza.models.AudioWavePointInfo;
import com.alvaza.models.MusicFilterType;
import com.alvaza.models.VideoConfig;
import com.alvaza.utils.Log;
import com.alvaza.utils.render.ContextProvider;
import com.alvaza.utils.render.GroupLinker;
import com.alvaza.utils.render.MusicFilterUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 音频拼接剪辑主要类
 *
 * 支持音乐拼接，裁剪剪辑，多音乐音量混合，效果设置
 *
 */
public final class VirtualAudio implements PlayerControl {
    /**
     * 配乐节奏点回调接口
     */
    public interface CadenceTimeCallback {
        /**
         * 返回配乐节奏点时间回调
         *
         * @param timePoint 返回find到的节奏点列表
         */
        void onGetCadenceTime(final List<Float> timePoint);
    }

    /**
     * Bound to the main looper, so positionUpdater and onGetCurrentPosition run on the UI thread
     * whichever thread calls start().
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Reposts itself only while a playback listener is set and the player reports playing. Once
     * either check fails the chain ends, and only a later start() posts it again.
     */
    private Runnable positionUpdater = new Runnable() {
        @Override
        public void run() {
            // The value comes from getCurrentPosition() in seconds, so a listener can see -1 if
            // the player is gone.
            if (playerListener != null) {
                playerListener.onGetCurrentPosition(getCurrentPosition());
                if (isPlaying())
                    handler.postDelayed(this, 16);
            }
        }
    };

    /**
     * AudioObjects of music added with original set to true. build() and export() both add this
     * list before musicAudioObjects.
     */
    private List<AudioObject> audioObjects;
    /**
     * AudioObjects of music added with original set to false. The global and single-path setters
     * reach these objects, and so does setMusicMixFactor.
     */
    private List<AudioObject> musicAudioObjects;
    /**
     * Holds each Music accepted by addMusicToLists. Its contains check rejects a second add of the
     * same Music, and the setters use it to keep Music fields in step with the AudioObjects.
     */
    private List<Music> musicList;
    /**
     * Custom filter strength clamped to [0, 1] by the global setMusicFilter. It only changes when
     * that filter is MUSIC_FILTER_CUSTOM, and reset() sets it back to 0.
     */
    private float filterFactor;
    private Context context;

    /**
     * Preview editor. It is null until build() and after reset(), and every playback method checks
     * for that.
     */
    private EnhanceVideoEditor player;
    private PlayerControl.PlayerListener playerListener;
    private PlayerControl.OnInfoListener infoListener;
    private PlayerControl.OnSeekCompleteListener seekCompleteListener;
    /**
     * Stored only when setAutoRepeat is called before a player exists. build() passes it to the
     * new player.
     */
    private boolean autoRepeat;
    /**
     * Non-null only while an export is running. A second export() call sees it and reports -2
     * instead of starting.
     */
    private EnhanceVideoEditor exportEditor;

    /**
     * 构造方法
     */
    public VirtualAudio(Context context) {
        // When the SDK is not initialized, ContextProvider.initializeAfterCrash is tried with the
        // given context. A failure is only logged, and construction goes on.
        if (!AlvaZa.isInitialized()) {
            try {
                ContextProvider.initializeAfterCrash(context);
            } catch (InitializeException e) {
                e.printStackTrace();
                Log.e("VirtualAudio", "VirtualAudio : AlvaZa  not be initialized....");
            }
        }
        this.context = context;
        musicList = new ArrayList<Music>();
        audioObjects = new ArrayList<AudioObject>();
        musicAudioObjects = new ArrayList<AudioObject>();
    }

    /**
     * 重置音乐剪辑
     */
    public void cleanUp() {
        // Unlike reset(), this also drops the playback, info and seek listeners, so the instance
        // keeps no caller callbacks.
        reset();
        playerListener = null;
        infoListener = null;
        seekCompleteListener = null;
    }

    /**
     * Synchronized, so two callers cannot clear the lists at the same time. Audio objects are
     * released first, then detached from their Music, then the export editor and the player go.
     */
    @Override
    public synchronized void reset() {
        for (AudioObject audioObject : audioObjects) {
            audioObject.release();
        }
        audioObjects.clear();
        for (AudioObject audioObject : musicAudioObjects) {
            audioObject.release();
        }
        musicAudioObjects.clear();
        // Music objects the caller still holds lose their AudioObject reference, so they no longer
        // point at released objects.
        for (Music music : musicList) {
            music.setAudioObject(null);
        }
        musicList.clear();
        if (exportEditor != null) {
            exportEditor.release();
            exportEditor = null;
        }
        filterFactor = 0.0F;
        if (player != null) {
            // The position callback is removed before the player is released, so a queued update
            // cannot query a player that is being torn down.
            handler.removeCallbacks(positionUpdater);
            player.release();
            player = null;
        }
        System.gc();
    }

    /**
     * 创建一个Music类对象
     *
     * @param path 配乐音频文件路径
     * @return 返回Music类对象
     */
    public Music createMusic(String path) {
        // Only constructs the Music. It is not added to any list and has no AudioObject until
        // passed to addMusic(Music).
        return new Music(path);
    }

    /**
     * 新增配乐
     *
     * @param path 配乐音频文件路径
     * @return 返回Music类对象
     * @throws InvalidArgumentException
     */
    public Music addMusic(String path) throws InvalidArgumentException {
        // Goes through two overloads to the private builder with a 0..0 source range, a 0..0
        // timeline, volume 100, speed 1, the normal filter with factor 0, and original set to
        // false.
        return addMusic(path, 0, 0, 100);
    }

    /**
     * 新增一个配乐
     *
     * @param path     路径
     * @param original true,放在{@link #audioObjects}中,跟视频合成一起;false 单独播放.
     *
     */
    public Music addMusic(String path, boolean original) throws InvalidArgumentException {
        // Uses a 0..0 timeline, volume 100, speed 1 and the normal filter. Only the original flag
        // comes from the caller.
        return addMusic(path, 0, 0, 100, 1f, MusicFilterType.MUSIC_FILTER_NORMAL, original);
    }

    /**
     * 新增配乐
     *
     * @param path      配乐音频文件路径
     * @param timeStart 配乐开始时间
     * @param timeEnd   配乐结束时间
     * @param mixFactor 该配乐的音量参数
     * @return 返回Music类对象
     * @throws InvalidArgumentException 如果传入参数和音乐文件不匹配
     */
    public Music addMusic(String path, float timeStart, float timeEnd, int mixFactor) throws InvalidArgumentException {
        return addMusic(path, timeStart, timeEnd, mixFactor, MusicFilterType.MUSIC_FILTER_NORMAL);
    }


    public Music addMusic(String path, float timeStart, float timeEnd, int mixFactor,
            MusicFilterType filter) throws InvalidArgumentException {
        // Fixes the timeline at 0..0, speed at 1.0, the filter factor at 0 and original at false.
        return addMusic(path, timeStart, timeEnd, 0, 0, mixFactor, 1.0f, filter, 0, false);
    }

    public Music addMusic(String path, float timeStart, float timeEnd, int mixFactor,
            MusicFilterType filter, float factor) throws InvalidArgumentException {
        // Same as the overload above, except the caller's filter factor is passed through.
        return addMusic(path, timeStart, timeEnd, 0, 0, mixFactor, 1.0f, filter, factor, false);
    }

    /**
     * 新增配乐
     *
     * @param path          配乐音频文件路径
     * @param timelineStart 配乐在时间线开始时间
     * @param timelineEnd   配乐在时间线结束时间
     * @param mixFactor     该配乐的音量参数
     * @param speed         配乐的速度
     * @param original      true,放在{@link #audioObjects}中,跟视频合成一起;false 单独播放.
     * @return 返回Music类对象
     * @throws InvalidArgumentException 如果传入参数和音乐文件不匹配
     */
    public Music addMusic(String path, float timelineStart, float timelineEnd,
            int mixFactor, float speed, boolean original) throws InvalidArgumentException {
        // Adds the normal filter and delegates. The source range becomes 0..0 in the next
        // overload.
        return addMusic(path, timelineStart, timelineEnd, mixFactor, speed, MusicFilterType.MUSIC_FILTER_NORMAL,
                original);
    }


    public Music addMusic(String path, float timelineStart, float timelineEnd,
            int mixFactor, float speed, MusicFilterType filter, boolean original)
            throws InvalidArgumentException {
        // The source time range is fixed at 0..0 and the filter factor at 0.
        return addMusic(path, 0, 0, timelineStart, timelineEnd, mixFactor, speed, filter, 0, original);
    }


    /**
     * 新增配乐
     *
     * @param path          配乐音频文件路径
     * @param timeStart     配乐开始时间
     * @param timeEnd       配乐结束时间
     * @param timelineStart 配乐在时间线开始时间
     * @param timelineEnd   配乐在时间线结束时间
     * @param mixFactor     该配乐的音量参数
     * @param speed         配乐的速度
     * @param original      true,放在{@link #audioObjects}中,跟视频合成一起;false 单独播放.
     * @return 返回Music类对象
     * @throws InvalidArgumentException 如果传入参数和音乐文件不匹配
     */
    public Music addMusic(String path, float timeStart, float timeEnd, float timelineStart, float timelineEnd,
            int mixFactor, float speed, boolean original) throws InvalidArgumentException {
        return addMusic(path, timeStart, timeEnd, timelineStart, timelineEnd,
                mixFactor, speed, MusicFilterType.MUSIC_FILTER_NORMAL, 0, original);
    }


    /**
     * Builds the Music with VirtualVideo.createMusic rather than this class's createMusic. It sets
     * every field before addMusic, so MusicFilterUtils.createMusicObject sees the final range,
     * speed and filter. If no AudioObject can be created, the Music is still returned but is in no
     * list.
     */
    private Music addMusic(String path, float timeStart, float timeEnd,
            float timelineStart, float timelineEnd, int mixFactor, float speed,
            MusicFilterType filter, float factor, boolean original) throws InvalidArgumentException {
        Music music = VirtualVideo.createMusic(path);
        music.setTimeRange(timeStart, timeEnd);
        music.setTimelineRange(timelineStart, timelineEnd);
        music.setMixFactor(mixFactor);
        music.setSpeed(speed);
        music.setMusicFilter(filter, factor);
        addMusic(music, original);
        return music;
    }

    /**
     * 增加配乐
     *
     * @param music Music对象
     * @return 返回当前对象
     * @throws InvalidArgumentException 如果传入Music对象为空
     */
    public VirtualAudio addMusic(Music music) throws InvalidArgumentException {
        return addMusic(music, false);
    }

    /**
     * 增加配乐
     *
     * @param original {@code true} 当作Video一部分合成;{@link #audioObjects}, false 单独播放 {@link #musicAudioObjects}
     * @return 返回当前对象
     * @throws InvalidArgumentException 如果传入Music对象为空
     */
    public VirtualAudio addMusic(Music music, boolean original) throws InvalidArgumentException {
        // Shares the static helper so that other callers in the package can reuse the same rules
        // with their own lists. The tag is used only in log lines.
        addMusicToLists(music, original, audioObjects, musicAudioObjects, musicList, "VirtualAudio");
        return this;
    }


    /**
     * A null Music throws. A Music already in musics (by List.contains) is logged and ignored.
     * When createMusicObject returns null, only a log is written and nothing is added. Otherwise
     * the Music gets its AudioObject and original flag and goes into exactly one of the two object
     * lists.
     */
    static void addMusicToLists(Music music, boolean original,
            List<AudioObject> originalAudioObjects,
            List<AudioObject> singleAudioObjects,
            List<Music> musics, String tag)
            throws InvalidArgumentException {

        if (music == null)
            throw new InvalidArgumentException("Invalid Music object.");
        if (musics.contains(music)) {
            Log.w(tag, "Duplicate add music,path:" + music.getMusicPath());
            return;
        }
        AudioObject audioObject = MusicFilterUtils.createMusicObject(music);
        if (audioObject != null) {
            music.setAudioObject(audioObject);
            music.original = original;
            if (original) {
                originalAudioObjects.add(audioObject);
            } else {
                singleAudioObjects.add(audioObject);
            }

            musics.add(music);
        } else {
            Log.e(tag, "addMusic invalid timeline: " + music.getTimelineStart() + ","
                    + music.getTimelineEnd());
        }
    }


    /**
     * 设置配乐音乐过滤特效.
     *
     * @param path   配乐路径
     * @param filter 过滤特效
     *
     */
    public VirtualAudio setMusicFilter(String path, MusicFilterType filter) {
        setMusicFilter(path, filter, 0f);
        return this;
    }

    public VirtualAudio setMusicFilter(String path, MusicFilterType filter, float factor) {
        return setMusicFilter(path, filter, factor, null, null);
    }


    public VirtualAudio setMusicFilter(String path, MusicFilterType filter, float factor,
            MusicFilterType.MusicReverbOption[] echoParam, MusicFilterType.MusicReverbOption[] reverbParam) {
        // An empty or null path returns with nothing changed.
        if (TextUtils.isEmpty(path))
            return this;
        if (filter == null)
            filter = MusicFilterType.MUSIC_FILTER_NORMAL;
        // A curve is built only for MUSIC_FILTER_CUSTOM with a non-NaN factor. Every other case
        // passes a null curve along with the filter ordinal. For example, CUSTOM with factor NaN
        // gives setCurve(ordinal, null).
        boolean needCustomFilter = filter == MusicFilterType.MUSIC_FILTER_CUSTOM && !Float.isNaN(factor);
        // Matching is by media path, so every object with that path in either list is updated, and
        // each match gets its own new curve.
        for (int i = 0; i < musicAudioObjects.size(); i++) {
            AudioObject audioObject = musicAudioObjects.get(i);
            if (path.equals(audioObject.getMediaPath())) {
                audioObject.setCurve(filter.ordinal(), needCustomFilter ?
                        MusicFilterUtils.createCurve(factor, echoParam, reverbParam) : null);
            }
        }
        for (int i = 0; i < audioObjects.size(); i++) {
            AudioObject audioObject = audioObjects.get(i);
            if (path.equals(audioObject.getMediaPath())) {
                audioObject.setCurve(filter.ordinal(), needCustomFilter ?
                        MusicFilterUtils.createCurve(factor, echoParam, reverbParam) : null);
            }
        }
        // Here Music keeps the factor as given, unclamped, while the global overload stores the
        // clamped filterFactor.
        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            if (path.equals(music.getMusicPath())) {
                music.setMusicFilter(filter, factor);
            }
        }
        return this;
    }


    /**
     * 设置配乐音乐过滤特效.
     * <p>全部设置</p>
     *
     * @param filter 过滤特效
     * @return this
     */
    public VirtualAudio setMusicFilter(MusicFilterType filter) {
        setMusicFilter(filter, 0f);
        return this;
    }

    public VirtualAudio setMusicFilter(MusicFilterType filter, float factor) {
        return setMusicFilter(filter, factor, null, null);
    }

    public VirtualAudio setMusicFilter(MusicFilterType filter, float factor,
            MusicFilterType.MusicReverbOption[] echoParam, MusicFilterType.MusicReverbOption[] reverbParam) {
        if (filter == null)
            filter = MusicFilterType.MUSIC_FILTER_NORMAL;
        // Applies to every object regardless of path.
        boolean needCustomFilter = filter == MusicFilterType.MUSIC_FILTER_CUSTOM;

        if (needCustomFilter) {
            // clamp the custom filter factor to [0, 1]
            this.filterFactor = Math.min(1f, Math.max(0, factor));
        }
        for (int i = 0; i < audioObjects.size(); i++) {
            AudioObject audioObject = audioObjects.get(i);
            audioObject.setCurve(filter.ordinal(), needCustomFilter ?
                    MusicFilterUtils.createCurve(this.filterFactor, echoParam, reverbParam) : null);
        }

        for (int i = 0; i < musicAudioObjects.size(); i++) {
            AudioObject audioObject = musicAudioObjects.get(i);
            audioObject.setCurve(filter.ordinal(), needCustomFilter ?
                    MusicFilterUtils.createCurve(this.filterFactor, echoParam, reverbParam) : null);
        }
        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            music.setMusicFilter(filter, this.filterFactor);
        }
        return this;
    }

    /**
     * 设置原音配乐的mixFactor
     *
     * @param mixFactor 音量参数
     */
    public void setOriginalMixFactor(int mixFactor) {
        // Sets the volume on every original object and on each Music flagged original. No range
        // check is done here.
        for (int i = 0; i < audioObjects.size(); i++) {
            AudioObject audioObject = audioObjects.get(i);
            audioObject.setFactor(mixFactor);
        }
        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            if (music.original)
                music.setMixFactor(mixFactor);
        }
    }

    /**
     * Same as the overload above, but limited to entries whose path equals the given one. An empty
     * path changes nothing.
     */
    public void setOriginalMixFactor(String path, int mixFactor) {
        if (TextUtils.isEmpty(path))
            return;
        for (int i = 0; i < audioObjects.size(); i++) {
            AudioObject audioObject = audioObjects.get(i);
            if (path.equals(audioObject.getMediaPath()))
                audioObject.setFactor(mixFactor);
        }
        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            if (music.original && path.equals(music.getMusicPath()))
                music.setMixFactor(mixFactor);
        }
    }

    /**
     * 设置添加的单独配乐的mixFactor,设置背景音乐mixFactor
     *
     * @param mixFactor 参数
     */
    public void setMusicMixFactor(int mixFactor) {
        // Sets the volume of the stand-alone objects and of each Music not flagged original.
        // Original music is left unchanged.
        for (int i = 0; i < musicAudioObjects.size(); i++) {
            AudioObject audioObject = musicAudioObjects.get(i);
            audioObject.setFactor(mixFactor);
        }

        for (int i = 0; i < musicList.size(); i++) {
            Music music = musicList.get(i);
            if (!music.original)
                music.setMixFactor(mixFactor);
        }
    }


    @Override
    public float getDuration() {
        // The player reports milliseconds, divided here into seconds: 12500 gives 12.5. Without a
        // player the result is -1.
        if (player != null)
            return player.getDuration() / 1000f;
        return -1;
    }

    @Override
    public float getCurrentPosition() {
        // Converted from milliseconds to seconds. Returns -1 before build() or after reset().
        if (player != null)
            return player.getCurrentPosition() / 1000f;
        return -1;
    }

    @Override
    public boolean isPlaying() {
        // Returns false without a player, which also stops the position updater chain.
        if (player != null)
            return player.isPlaying();
        return false;
    }

    /**
     * 是否无限循环播放
     *
     * @param autoRepeat 循环
     */
    public void setAutoRepeat(boolean autoRepeat) {
        // With a player present the value goes straight to it. Otherwise it waits in the field for
        // build().
        if (player != null)
            player.setAutoRepeat(autoRepeat);
        else
            this.autoRepeat = autoRepeat;
    }

    @Override
    public void setOnPlaybackListener(PlayerListener listener) {
        // Read by positionUpdater and by the player callbacks at the moment they fire, so it can
        // be set before or after build().
        playerListener = listener;
    }

    @Override
    public void setOnSeekCompleteListener(PlayerControl.OnSeekCompleteListener listener) {
        seekCompleteListener = listener;
    }


    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        this.infoListener = listener;
    }


    /**
     * Each call replaces the player, releasing the old one. The listeners below read the fields
     * when they fire, so listeners changed after build() still take effect.
     */
    @Override
    public void build() {
        if (player != null) {
            player.release();
        }
        player = new EnhanceVideoEditor();
        player.setPreparedListener(new EnhanceVideoEditor.PreparedListener() {

            @Override
            public void onPrepared(EnhanceVideoEditor editor) {
                if (playerListener != null) {
                    playerListener.onPlayerPrepared();
                }
            }
        });
        player.setErrorListener(new EnhanceVideoEditor.ErrorListener() {

            @Override
            public boolean onError(EnhanceVideoEditor editor, int what, int extra) {
                if (playerListener != null) {
                    // The caller's return value is handed back to the editor. It is false when no
                    // listener is set.
                    return playerListener.onPlayerError(what, extra);
                }
                return false;
            }
        });
        player.setCompletionListener(
                new EnhanceVideoEditor.CompletionListener() {

                    @Override
                    public void onComplete(EnhanceVideoEditor editor) {
                        if (playerListener != null) {
                            playerListener.onPlayerCompletion();
                        }
                    }
                });

        player.setCustomMessageListener(
                new EnhanceVideoEditor.CustomMessageListener() {

                    @Override
                    public boolean onCustomMessage(EnhanceVideoEditor editor, int what, int param, Object object) {
                        if (infoListener != null) {
                            infoListener.onInfo(what, param, object);
                        }
                        return false;
                    }
                });
        player.setSeekListener(new EnhanceVideoEditor.SeekListener() {

            @Override
            public void onSeek(EnhanceVideoEditor editor, int seektime) {
                if (seekCompleteListener != null) {
                    // The seek time arrives in milliseconds and is passed on in seconds: 2500
                    // gives 2.5.
                    seekCompleteListener.onSeekComplete(seektime / 1000f);
                }
            }
        });
        // Original objects are added before the stand-alone ones, the same order export() uses.
        // The player gets the same instances the setters modify.
        for (AudioObject audioObject : audioObjects) {
            player.addDataSource(audioObject);
        }
        for (AudioObject audioObject : musicAudioObjects) {
            player.addDataSource(audioObject);
        }
        // Auto repeat is applied before buildDefaultAudio().
        player.setAutoRepeat(autoRepeat);
        player.buildDefaultAudio();
    }

    @Override
    public void start() {
        if (player != null) {
            player.start();
            // Posting at once sends a first position update straight away and starts the 16 ms
            // chain.
            handler.post(positionUpdater);
        } else
            Log.e("VirtualAudio", "Please build first.");
    }

    @Override
    public void start(float timestampSecond) {
        // Seeks first so playback begins from the given second.
        seekTo(timestampSecond);
        start();
    }

    @Override
    public void pause() {
        if (player != null) {
            player.pause();
            // Removing the callback stops position updates. The listener gets no further call.
            handler.removeCallbacks(positionUpdater);
        } else
            Log.e("VirtualAudio", "Please build first.");
    }

    @Override
    public void stop() {
        if (player != null) {
            player.stop();
            handler.removeCallbacks(positionUpdater);
        } else
            Log.e("VirtualAudio", "Please build first.");
    }

    @Override
    public void seekTo(float time) {
        // Seconds become whole milliseconds by truncation: 1.2345 gives 1234.
        if (player != null)
            player.seekTo((int) (time * 1000), 4);
        else
            Log.e("VirtualAudio", "Please build first.");
    }

    /**
     * 导出音轨
     *
     * @param destPath 导出路径
     * @param config   配置参数,通过 {@link #getMediaInfo(String, AudioConfig)}返回
     * @param listener 监听
     *
     */
    public VirtualAudio export(Context context, String destPath, AudioConfig config, ExportListener listener) {
        // Export runs only after AlvaZa is initialized. If it is not, the listener gets -10 and
        // nothing is thrown. An empty destPath throws, and missing parent directories are created;
        // the mkdirs result is not checked.
        if (!AlvaZa.isInitialized()) {
            LogUtil.e("AlvaZa not be initialized.................");
            if (listener != null)
                listener.onExportEnd(-10, 0, "AlvaZa not be initialized");
            return this;
        }
        // Checked only after the initialization check, so an uninitialized SDK reports -10 even
        // for an empty path.
        if (TextUtils.isEmpty(destPath)) {
            throw new IllegalArgumentException("Export file path is null.");
        }

        File destFile = new File(destPath);
        File parent = destFile.getParentFile();
        if (parent != null && !parent.exists()) {
            parent.mkdirs();
        }
        // Allows one export per instance at a time. A second call reports -2 and leaves the
        // running export alone.
        if (exportEditor != null) {
            Log.e("VirtualAudio", "Exporting.");
            if (listener != null) {
                listener.onExportEnd(-2, 0, "Exporting");
            }
            return this;
        }
        EnhanceVideoEditor.ExportListener2 exportListener2;
        exportEditor = new EnhanceVideoEditor();
        // Called once before any source is added to the export editor.
        AlvaZaAuth.checkExport();
        // Adds copy() results instead of the instances the preview player holds, original objects
        // first.
        for (AudioObject audioObject : audioObjects) {
            exportEditor.addDataSource(audioObject.copy());
        }
        for (AudioObject audioObject : musicAudioObjects) {
            exportEditor.addDataSource(audioObject.copy());
        }
        exportListener2 = new EnhanceVideoEditor.ExportListener2() {
            // Set once a cancel is requested, so later progress callbacks return early and this
            // listener calls cancelExport at most once.
            private boolean bCancel = false;

            @Override
            public void onStart(EnhanceVideoEditor p) {
                if (listener != null) {
                    listener.onExportStart();
                }
            }

            @Override
            public void onProgress(EnhanceVideoEditor p, int current, int total) {
                if (bCancel) {
                    return;
                }
                if (listener != null) {
                    // A listener that returns false from onExporting asks for the export to be
                    // cancelled.
                    if (!listener.onExporting(current, total)) {
                        bCancel = true;
                        exportEditor.cancelExport();
                    }
                }

                // Also cancels if AlvaZaAuth.exportEnable() turns false during the export.
                if (!AlvaZaAuth.exportEnable()) {
                    bCancel = true;
                    exportEditor.cancelExport();
                }
            }

            @Override
            public void onFinish(EnhanceVideoEditor p, int result) {
                // The editor is released before the listener is told, so onExportEnd can start a
                // new export without getting -2.
                releaseExportEditor();
                // Success codes pass through with 0 as the second value. Other results become -101
                // with the raw code second. When export is not enabled, -401 and the auth message
                // are reported.
                if (AlvaZaAuth.exportEnable()) {
                    if (listener != null) {
                        if (GroupLinker.isSuccessCode(result))
                            listener.onExportEnd(result, 0, null);
                        else
                            listener.onExportEnd(-101, result, null);

                    }
                } else {
                    Log.e("VirtualAudio", "onSavePost: " + AlvaZaAuth.exportFailedMsg());
                    if (listener != null)
                        listener.onExportEnd(-401, 0, AlvaZaAuth.exportFailedMsg());
                }
            }
        };
        // config is dereferenced here, so it must be non-null. Its audio configuration drives the
        // output.
        int result = exportEditor.exportWithOutput(destPath, null, null, config.getAudioConfiguration(), false,
                exportListener2);

        // A result below RESULT_SUCCESS means the call failed at once. The editor is freed and the
        // same code mapping as onFinish is applied.
        if (result < VirtualVideo.RESULT_SUCCESS) {
            releaseExportEditor();
            if (listener != null) {
                if (GroupLinker.isSuccessCode(result))
                    listener.onExportEnd(result, 0, null);
                else
                    listener.onExportEnd(-101, result, null);
            }
        }
        return this;
    }

    /**
     * reset() then release(). Setting the field to null lets the next export() start.
     */
    private void releaseExportEditor() {
        if (exportEditor != null) {
            exportEditor.reset();
            exportEditor.release();
            exportEditor = null;
        }
    }

    /**
     * 取消导出
     */
    public VirtualAudio cancelExport() {
        // Does nothing when no export is running. The outcome still comes through the export
        // listener.
        if (exportEditor != null) {
            exportEditor.cancelExport();
        }
        return this;
    }

    /**
     * 获取音乐文件相关信息
     *
     * @param source 音乐文件
     * @param config 输出配置参数,通过 {@link VirtualAudio#export(Context, String, AudioConfig, ExportListener)}导出
     */
    public static float getMediaInfo(String source, AudioConfig config) {

        // Returns probeMedia's value and copies channel count, sample rate and block align into
        // config.
        VideoConfig videoConfig = new VideoConfig();
        // config is filled in the finally block, so it gets values from videoConfig even if the
        // read throws. The audio params' getBlockAlign reads their bitrate.
        try {
            return GroupLinker.probeMedia(source, videoConfig, true);
        } finally {
            if (config != null)
                config.setAudioEncodingParameters(videoConfig.getAudioNumChannels(),
                        videoConfig.getAudioSampleRate(), videoConfig.getAudioConfiguration().getBlockAlign());
        }

    }

    /**
     * 获取配乐片段图
     *
     * @param musicPath 音频文件
     * @param start     开始时间点
     * @param end       结束时间点
     * @param count     要获取的渲染图个数
     *
     */
    public static AudioWavePointInfo getWavePointInfo(String musicPath, float start, float end,
            int count) {

        // Seconds become whole milliseconds by truncation, and count is passed unchanged.
        return EnhanceVideoEditor
                .getAudioWavePoint(musicPath, (int) (start * 1000), (int) (end * 1000), count);
    }

    /**
     * 提取音乐节奏点,默认使用能量阈值0.5f
     *
     * @param callback 返回音乐节奏点时间集合
     */
    public void getCadenceTime(CadenceTimeCallback callback) {
        // Uses an energy threshold of 0.5.
        getCadenceTime(0.5f, callback);
    }

    /**
     * 提取音乐节奏点
     *
     * @param energyThreshold 个节奏点检测的阈值
     * @param callback        返回音乐节奏点时间集合
     */
    public void getCadenceTime(float energyThreshold, CadenceTimeCallback callback) {
        // Works over every Music added to this instance, original or not.
        computeCadenceTime(musicList, energyThreshold, callback);
    }

    /**
     * The Music list is copied when the runnable is created on the caller's thread, so later adds
     * or clears do not change the set being scanned.
     */
    static void computeCadenceTime(List<Music> musicList, final float energyThreshold,
            final CadenceTimeCallback callback) {
        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {

            private final List<Float> floats = new ArrayList<>();
            private final List<Music> musics = new ArrayList<>(musicList);

            @Override
            public void onBackground() {
                for (Music music : musics) {
                    // A Music without an AudioObject is skipped.
                    AudioObject audioObject = music.getAudio();
                    if (null == audioObject) {
                        continue;
                    }
                    int[] cadencePoints = audioObject.computeTimes(energyThreshold);
                    if (null != cadencePoints) {
                        for (int i : cadencePoints) {
                            // Points are scaled by speed, then offset by the clip start. For
                            // example, point 3000 at speed factor 2 gives 1500; adding a clip
                            // start of 500 gives 2000, which is 2.0 s.
                            int position = (int) (i / audioObject.getSpeedFactor());
                            float time = (position + audioObject.getClipStart()) / 1000f;
                            floats.add(time);
                        }
                    }
                }
                // Times from all tracks are merged and sorted ascending. Duplicates are kept.
                Collections.sort(floats);
            }

            @Override
            public void onEnd() {
                // Receives the sorted times. The list is empty when no track yields cadence
                // points.
                callback.onGetCadenceTime(floats);
            }
        });
    }
}
