/*
 * Holds the state of a live-room editing screen and pushes it into the alvaza engine. A list of
 * recorded clips keeps a running total duration and a clip count. A LiveRoomProject holds the
 * backgrounds, a collage camera layer, music, stickers and words, and LiveData fields report
 * playback, status text, mute, preview and the current selection to the UI. startPreview creates
 * the collage and background, and buildTimeline then adds them to a VirtualVideo and keeps that
 * engine and view for later calls such as toggleLayout and restorePendingObject. pipList mirrors
 * the backgrounds currently placed on the engine, and applyLayout reads it to decide whether to
 * add them again or remove them.
 */
package com.pelvovik.demo.live;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Environment;
import android.util.Log;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.LiveRoomProject;
import com.tradplus.ads.LiveCameraController;
import com.alvaza.Music;
import com.alvaza.AlvaZaHelper;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.listener.ExtraDrawFrameListener;
import com.alvaza.models.AnimationObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaRefreshType;
import com.alvaza.models.VisualFilterConfig;
import com.alvaza.models.caption.CaptionLiteObject;
import com.alvaza.models.customfilter.IAnimation;
import com.alvaza.models.customfilter.IEffect;
import com.alvaza.utils.MiscUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class LiveRoomViewModel extends ViewModel {
    /**
     * Size of mediaList, set with setValue, so addMedia, clearMedia and removeLastMedia must run
     * on the main thread.
     */
    private final MutableLiveData<Integer> mediaCount = new MutableLiveData<>();
    /**
     * 1 after showPlaying, 0 after showPaused, 2 after setVideoSize.
     */
    private final MutableLiveData<Integer> playState = new MutableLiveData<>();
    /**
     * Carries the tags "_build_all", "bg" and "music" posted after the background or the music
     * changes.
     */
    private final MutableLiveData<String> statusText = new MutableLiveData<>();
    //预览是否可用
    private final MutableLiveData<Boolean> previewEnabled = new MutableLiveData<>();
    //当前时间线上是否全静音
    private final MutableLiveData<Boolean> muteState = new MutableLiveData<>();
    //当前操作的选中的贴图信息
    private final MutableLiveData<StickerInfo> stickerSelection = new MutableLiveData<>();
    //当前操作的选中的字幕信息
    private final MutableLiveData<WordInfoExt> wordSelection = new MutableLiveData<>();
    //旋转角度
    private final MutableLiveData<Float> rotateValue = new MutableLiveData<>();
    //缩放比例
    private final MutableLiveData<Float> scaleValue = new MutableLiveData<>();
    //主时间轴素材列表 只展示视频信息
    private final ArrayList<MediaObject> mediaList = new ArrayList<>();
    private final boolean debugMode = false;
    private MutableLiveData<Boolean> busy = new MutableLiveData<>(false);
    //项目预览，保存所有的信息
    private final LiveRoomProject project = new LiveRoomProject();
    //宽高比
    private float previewScale = 1;
    //布局模式：0表示铺满，1表示缩小到右下角
    private int layoutMode = 0;
    /**
     * Sum of getDuration() over mediaList; addMedia adds, removeLastMedia subtracts and clearMedia
     * sets it to 0.
     */
    private float totalDuration;
    /**
     * Set by setVideoSize and reset to 0 whenever the clip list changes.
     */
    private int videoWidth;
    /**
     * Shown by getFpsText; set by setVideoSize and cleared by clearMedia.
     */
    private int fps;
    /**
     * Backgrounds currently added to the engine by buildTimeline or updatePipTimeline; empty means
     * none are on it, which applyLayout treats as a signal to add them again.
     */
    private List<MediaObject> pipList = new ArrayList<>();
    //是否合拍
    private boolean combined = false;
    private MutableLiveData<Void> refreshEvent = new MutableLiveData<>();
    /**
     * Kept from buildTimeline (and updatePipTimeline) so later calls that get no engine argument
     * can still reach it; null until one of them has run with backgrounds present.
     */
    private VirtualVideo mVirtualVideo;
    private VirtualVideoView mVideoView;
    /**
     * The last object taken off by detachMedia, waiting for restorePendingObject; a second detach
     * replaces it.
     */
    private MediaObject pendingObject;
    /**
     * 24 * 60 * 60 = 86400 seconds, used as the open end of every timeline range, so layers never
     * run out during a session.
     */
    private final float maxDuration = 24 * 60 * 60;
    /**
     * Incremented by each addRandomPip.
     */
    int count;
    /**
     * Picks the mix factor given to music and backgrounds: 0 when true, 100 otherwise.
     */
    private boolean mixMuted;
    private boolean greenScreen;

    public LiveRoomViewModel() {
        mixMuted = false;
    }

    /**
     * Lets MiscUtils size the rect for the media's aspect inside a 1080-wide canvas whose height
     * is 1080 / previewScale, for example 1920 at previewScale 0.5625; the ratio factor of 1.0
     * leaves the aspect as it is.
     */
    private void fitMediaToScreen(MediaObject target, float previewScale) {
        target.enableChildGroup(false);
        RectF showRectF = new RectF();
        float ratio = 1.0f;
        MiscUtils.fixShowRectFByExpanding(
                target.getWidth() * ratio / target.getHeight(),
                1080, (int) ((1080.0F / previewScale)), showRectF);
        target.setShowRectF(showRectF);
    }

    /**
     * Re-adds the backgrounds through updatePipTimeline, so they start at the view's current
     * position.
     */
    private void refreshPipLayout(VirtualVideo vv, VirtualVideoView videoView, float previewScale) {
        updatePipTimeline(vv, videoView, previewScale);
    }

    /**
     * Cover-fits the media with computeFitRect using the stored previewScale field, mutes its own
     * audio and makes it the project background. For a 1920x1080 clip the ratio is 1.778. The tag
     * is "_build_all" on the first call from startPreview and "bg" otherwise.
     */
    private void prepareBackground(MediaObject mediaObject, boolean initial) {
        float ratio = mediaObject.getWidth() * 1f / mediaObject.getHeight();
        RectF showRectF = new RectF();
        computeFitRect(previewScale, ratio, showRectF);
        mediaObject.setShowRectF(showRectF);
        mediaObject.setClearImageDefaultAnimation(true);
        mediaObject.setAudioMute(true);
        project.setBackground(mediaObject);
        postStatus(initial ? "_build_all" : "bg");
    }

    private void layoutCollage(float previewScale) {
        CollageInfo collageInfo = project.getCollage();
        if (collageInfo == null) {
            return;
        }
        MediaObject mediaObject = collageInfo.getMediaObject();
        float ratio = mediaObject.getWidth() * 1f / mediaObject.getHeight();
        RectF rect = new RectF();
        // Cover fit: the rect spills past 0..1 on the axis where the media is too long, so the
        // preview is filled and the overflow cropped. At previewScale 0.5625 and a 16:9 ratio of
        // 1.778, xF = (3.16 - 1) / 2 = 1.08, giving (-1.08, 0, 2.08, 1).
        if (ratio > previewScale) {//以高度适配
            float xF = (ratio / previewScale - 1) / 2;
            rect.set(-xF, 0, 1 + xF, 1);
        } else {//以宽度适配
            float yF = (previewScale / ratio - 1) / 2;
            rect.set(0, -yF, 1, 1 + yF);
        }
        // Layout mode 1 moves the layer into a small corner box. x is first multiplied by
        // previewScale so both axes share units and the 0.4 shrink keeps the shape. The box is
        // then shifted so its right edge meets previewScale and its bottom edge meets 1. A media
        // already at the preview ratio goes (0,0,1,1) to (0,0,0.5625,1), then to
        // (0.16875,0.3,0.39375,0.7), then is offset to (0.3375,0.6,0.5625,1), and ends as
        // (0.6,0.6,1,1).
        if (layoutMode != 0) {
            RectF showRectF = new RectF(
                    rect.left * previewScale, rect.top,
                    rect.right * previewScale, rect.bottom);
            final Matrix matrix = new Matrix();
            float scale = 0.4f;
            matrix.postScale(scale, scale, showRectF.centerX(), showRectF.centerY());
            matrix.mapRect(showRectF, showRectF);
            showRectF.offset(previewScale - showRectF.right, 1f - showRectF.bottom);
            rect.set(
                    showRectF.left / previewScale, showRectF.top,
                    showRectF.right / previewScale, showRectF.bottom);
        }
        mediaObject.setShowRectF(rect);
        // Clears any rotation, so the rect just computed is shown upright.
        mediaObject.setShowAngle(0);
    }

    /**
     * Same cover fit as layoutCollage without the corner step. For a narrow media of ratio 0.5 at
     * previewScale 0.5625, yF = (1.125 - 1) / 2 = 0.0625, giving (0, -0.0625, 1, 1.0625).
     */
    private void computeFitRect(float previewScale, float ratio, RectF rect) {
        if (ratio > previewScale) {//以高度适配
            float xF = (ratio / previewScale - 1) / 2;
            rect.set(-xF, 0, 1 + xF, 1);
        } else {//以宽度适配
            float yF = (previewScale / ratio - 1) / 2;
            rect.set(0, -yF, 1, 1 + yF);
        }
    }

    /**
     * Clearing pipList after the deletes is what lets applyLayout see later that the backgrounds
     * are off the engine.
     */
    private void removePipObjects(VirtualVideo vv) {
        for (MediaObject mediaObject : pipList) {
            vv.deletePIPMediaObject(mediaObject, true);
        }
        pipList.clear();
    }

    /**
     * Bottom entry of the project's PIP list, or null when the list is empty; updatePipTimeline
     * uses it as the insert reference.
     */
    private MediaObject getFirstMedia() {
        List<MediaObject> list = project.getPipList();
        if (list != null && list.size() > 0) {
            return list.get(0);
        }
        return null;
    }

    public String getTimeText() {
        return TimeUtils.formatTime(TimeUtils.secondsToMs(totalDuration) + videoWidth, false, true);
    }

    public ArrayList<MediaObject> getMediaList() {
        return mediaList;
    }

    public MutableLiveData<Void> getRefreshEvent() {
        return refreshEvent;
    }

    public MutableLiveData<Integer> getPlayState() {
        return playState;
    }

    public MutableLiveData<Boolean> getPreviewEnabled() {
        return previewEnabled;
    }

    public MutableLiveData<String> getStatusText() {
        return statusText;
    }

    public MutableLiveData<StickerInfo> getStickerSelection() {
        return stickerSelection;
    }

    public MutableLiveData<Float> getScaleValue() {
        return scaleValue;
    }

    public MutableLiveData<Float> getRotateValue() {
        return rotateValue;
    }

    public MutableLiveData<WordInfoExt> getWordSelection() {
        return wordSelection;
    }

    /**
     * previewScale is stored first because prepareBackground reads the field rather than a
     * parameter. Only the first call creates the placeholder collage from camera.png and lays it
     * out; later calls keep the existing collage and only replace the background. If a MediaObject
     * cannot be built, the error is logged and the rest of the steps are skipped.
     */
    public void startPreview(String path, float previewScale) {
        this.previewScale = previewScale;
        try {
            if (project.getCollage() == null) {
                MediaObject per = new MediaObject("asset:///camera.png");
                per.setClearImageDefaultAnimation(true);
                CollageInfo info = new CollageInfo(per, null, null);
                project.setCollage(info);
                layoutCollage(previewScale);
            }
            MediaObject mediaObject = new MediaObject(path);
            prepareBackground(mediaObject, true);
        } catch (InvalidArgumentException e) {
            Log.e("LiveRoomViewModel", e.toString());
        }
    }

    /**
     * A state that was never set counts as not muted.
     */
    public boolean isMuted() {
        return muteState.getValue() != null && muteState.getValue();
    }

    public boolean isLayoutNormal() {
        return layoutMode == 0;
    }

    public boolean isCombined() {
        return combined;
    }

    /**
     * In combined mode this defers to the project's flag, which setPreviewEnabled sets to combined
     * && enabled. Otherwise the LiveData is used, with null read as allowed.
     */
    public boolean isPreviewAllowed() {
        if (isCombined()) {
            return project.isPreviewEnabled();
        }
        return previewEnabled.getValue() == null || previewEnabled.getValue();
    }

    /**
     * Two keyframes 0.5 and 10.5 after the current position move the media from a wide strip at
     * the bottom centre to a small box near the top centre. The POSITION refresh makes the engine
     * pick up the new list.
     */
    public void addAnimations(VirtualVideoView videoView, MediaObject mediaObject) {
        List<AnimationObject> animationObjectList = new ArrayList<>();
        AnimationObject animationObject = new AnimationObject();
        animationObject.setAtTime(videoView.getCurrentPosition() + 0.5f);
        RectF rectF = new RectF(0.3f, 0.8f, 0.7f, 1f);
        animationObject.setRectPosition(rectF);
        animationObjectList.add(animationObject);

        AnimationObject animationObject2 = new AnimationObject();
        animationObject2.setAtTime(videoView.getCurrentPosition() + 10.5f);
        RectF rectF2 = new RectF(0.45f, 0.1f, 0.55f, 0.3f);
        animationObject2.setRectPosition(rectF2);
        animationObjectList.add(animationObject2);

        mediaObject.setAnimationList(animationObjectList);
        mediaObject.refresh(MediaRefreshType.POSITION);
    }


    /**
     * mixMuted is stored so music set later by setBackgroundMusic and backgrounds set by
     * replaceMediaList get the same factor. Here the factor goes to the current music and to every
     * background in pipList.
     */
    public void setSoundMute(boolean muted) {
        mixMuted = muted;
        SoundInfo soundInfo = project.getMusicInfo();
        if (soundInfo != null && soundInfo.getMusic() != null) {
            soundInfo.getMusic().setMixFactor(muted ? 0 : 100);
        }

        if (pipList != null) {
            for (int i = 0; i < pipList.size(); i++) {
                pipList.get(i).setMixFactor(muted ? 0 : 100);
            }
        }
    }

    /**
     * Which keying the segment panel picked: the green curtain (or a picked colour) when true,
     * else the engine's own keying of the person; setSegmentEnabled applies it.
     */
    public void setGreenScreen(boolean greenScreen) {
        this.greenScreen = greenScreen;
    }

    /**
     * Keys the camera's picture (as setGreenScreen chose) or stops keying it.
     */
    public void setSegmentEnabled(boolean enabled) {
        project.setChromaEnabled(enabled && greenScreen);
        project.setAutoKeying(enabled && !greenScreen);
        project.applyKey();
    }

    /**
     * postValue may be called from any thread; if several posts arrive before the main thread
     * runs, observers get only the last one.
     */
    public void postStatus(String status) {
        statusText.postValue(status);
    }

    public void showPlaying() {
        playState.postValue(1);
    }

    public void showPaused() {
        playState.postValue(0);
    }

    /**
     * playState 2 tells observers that the size and frame rate are now known.
     */
    public void setVideoSize(int width, int fps) {
        videoWidth = width;
        this.fps = fps;
        playState.postValue(2);
    }

    /**
     * Needs mVirtualVideo, which buildTimeline or updatePipTimeline sets. The object is appended
     * to the project's list, and pendingObject is cleared so a second call does nothing.
     */
    public void restorePendingObject() {
        if (pendingObject != null) {
            mVirtualVideo.addPIPMediaObject(pendingObject, null);
            project.getPipList().add(pendingObject);
            pendingObject = null;
        }
    }

    /**
     * Compares with the value already delivered, so it posts only on a change.
     */
    public void setMuted(boolean muted) {
        if (muted != isMuted()) {
            muteState.postValue(muted);
        }
    }

    public void onCallback(LiveCameraController event) {
    }

    /**
     * 构建时间线
     */
    public void buildTimeline(VirtualVideo virtualVideo, VirtualVideoView videoView, float previewScale, ExtraDrawFrameListener extraDrawFrameListener) {
        // Nothing is stored or added when there are no backgrounds. Only the first background goes
        // onto the engine, but pipList records all of them. Music, stickers and words are laid
        // from 0 to hh, which this method uses as milliseconds.
        List<MediaObject> list = project.getBackgrounds();
        if (list.size() <= 0) {
            return;
        }
        mVirtualVideo = virtualVideo;
        mVideoView = videoView;
        if (list.size() >= 1) {
            MediaObject mediaObject = list.get(0);
            fitMediaToScreen(mediaObject, previewScale);
            mediaObject.setTimelineRange(0, maxDuration);
            virtualVideo.addPIPMediaObject(mediaObject);
        }
        pipList.clear();
        for (int i = 0; i < list.size(); i++) {
            pipList.add(list.get(i));
        }
        int hh = TimeUtils.secondsToMs(maxDuration);
        SoundInfo soundInfo = project.getMusicInfo();
        if (soundInfo != null) {
            soundInfo.setLineTime(0, hh);
            try {
                virtualVideo.addMusic(soundInfo.getMusic());
            } catch (InvalidArgumentException e) {
                Log.e("LiveRoomViewModel", e.toString());
            }
        }
        if (project.getStickers().size() > 0) {
            ArrayList<StickerInfo> stickerInfoList = project.getStickers();
            // After the sticker's own range is set, each caption takes the sticker's start and end
            // converted by msToSeconds before it is added.
            for (StickerInfo stickerInfo : stickerInfoList) {
                stickerInfo.setTimelineRange(0L, hh);
                ArrayList<CaptionLiteObject> stickerList = stickerInfo.getList();
                if (stickerList != null && stickerList.size() > 0) {
                    for (int i = 0; i < stickerList.size(); i++) {
                        CaptionLiteObject captionLiteObject = stickerList.get(i);
                        captionLiteObject.setTimelineRange(
                                TimeUtils.msToSeconds(stickerInfo.getStart()),
                                TimeUtils.msToSeconds(stickerInfo.getEnd()));
                        virtualVideo.addSubtitle(captionLiteObject);
                    }
                }
            }
        }
        if (project.getWords().size() > 0) {
            ArrayList<WordInfoExt> wordInfoExtList = project.getWords();
            for (WordInfoExt wordInfoExt : wordInfoExtList) {
                wordInfoExt.setTimeline(0, hh);
                virtualVideo.addSubTemplate(wordInfoExt.getCaption());
            }
        }
        // The collage layer is added only while not muted, and the caller's extra-draw listener is
        // attached to it. With no collage the method returns here, after stickers and words are
        // already on the engine.
        if (!isMuted()) {
            CollageInfo collageInfo = project.getCollage();
            if (collageInfo == null) {
                return;
            }
            collageInfo.updateLineTime(0, TimeUtils.msToSeconds(hh));
            collageInfo.getMediaObject().setExtraDrawListener(extraDrawFrameListener);
            MediaObject mediaObject = collageInfo.getMediaObject();
            mediaObject.enableChildGroup(false);
            virtualVideo.addPIPMediaObject(mediaObject);
        }
    }


    /**
     * Loads zt.mp4 from the external storage root and starts it 0.5 after the current position,
     * running to the view's duration. The 0.4 x 0.3 box at (0.2,0.2) is shifted by up to 0.4 on
     * each axis, so its right edge stays at or below 1.0 and its bottom edge at or below 0.9. A
     * copy of the rect is handed over.
     */
    public void addRandomPip(VirtualVideo virtualVideo, VirtualVideoView videoView) {
        try {
            MediaObject object =
                    new MediaObject(Environment.getExternalStorageDirectory() + "/zt.mp4");
            object.enableChildGroup(false);
            object.setTimelineRange(
                    videoView.getCurrentPosition() + 0.5f,
                    videoView.getDuration());
            RectF rect = new RectF(0.2f, 0.2f, 0.6f, 0.5f);
            Random random = new Random();
            rect.offset(random.nextFloat() * 0.4f, random.nextFloat() * 0.4f);
            object.setShowRectF(new RectF(rect));
            virtualVideo.addPIPMediaObject(object, null);
            getProject().getPipList().add(object);
            count++;
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }


    /**
     * Clearing the word first keeps at most one of sticker or word selected; selectWord does the
     * mirror image.
     */
    public void selectSticker(StickerInfo info) {
        wordSelection.postValue(null);
        stickerSelection.postValue(info);
    }

    /**
     * If the MediaObject cannot be built, the list, the total and the count stay unchanged;
     * videoWidth is reset either way.
     */
    public void addMedia(String mediaPath) {
        try {
            videoWidth = 0;
            MediaObject object = new MediaObject(mediaPath);
            mediaList.add(object);
            totalDuration += object.getDuration();
            mediaCount.setValue(mediaList.size());
        } catch (InvalidArgumentException ignored) {
        }
    }

    public void selectWord(WordInfoExt info) {
        stickerSelection.postValue(null);
        wordSelection.postValue(info);
    }

    /**
     * An entry whose getId() equals the new one (compared with ==) makes this a no-op, so each id
     * is stored once.
     */
    public void addSticker(StickerInfo stickerInfo) {
        ArrayList<StickerInfo> stickerInfoList = project.getStickers();
        if (stickerInfoList.size() > 0) {
            for (StickerInfo info : stickerInfoList) {
                if (stickerInfo.getId() == info.getId()) {
                    return;
                }
            }
        }
        stickerInfoList.add(stickerInfo);
    }

    /**
     * Posts the current preview flag again so the project's flag is recomputed with the new
     * combined value; a flag that was never set becomes true.
     */
    public void setCombined(boolean combined) {
        this.combined = combined;
        if (previewEnabled.getValue() == null) {
            setPreviewEnabled(true);
        } else {
            setPreviewEnabled(previewEnabled.getValue());
        }
    }

    public void addWord(WordInfoExt wordInfo) {
        ArrayList<WordInfoExt> wordInfoExtList = project.getWords();
        if (wordInfoExtList.size() > 0) {
            for (WordInfoExt infoExt : wordInfoExtList) {
                if (wordInfo.getId() == infoExt.getId()) {
                    return;
                }
            }
        }
        wordInfoExtList.add(wordInfo);
    }

    /**
     * An empty list is ignored and keeps the previous backgrounds. Each new background gets the
     * mix factor chosen by mixMuted.
     */
    public void replaceMediaList(List<MediaObject> mediaObjectList) {
        if (mediaObjectList.size() > 0) {
            project.setBackgrounds(mediaObjectList);
            for (int i = 0; i < mediaObjectList.size(); i++) {
                mediaObjectList.get(i).setMixFactor(mixMuted ? 0 : 100);
            }
            postStatus("bg");
        }
    }

    /**
     * The animation time is relative to the media's own timeline start and lasts 3 units from the
     * current position. The FILTER refresh applies it.
     */
    public void addAnimation(VirtualVideoView videoView, MediaObject mediaObject) {
        String path1 = Environment.getExternalStorageDirectory() + "/anim";
        IAnimation animation = AlvaZaHelper.registerAnim(path1);
        float at = videoView.getCurrentPosition() - mediaObject.getTimelineFrom();
        mediaObject.setAnimation(1, animation.getId(), at, at + 3);
        mediaObject.refresh(MediaRefreshType.FILTER);
    }

    /**
     * null clears the music; otherwise the Music object receives the mixMuted factor before it is
     * wrapped. "music" is posted in both cases.
     */
    public void setBackgroundMusic(Music music, String name) {
        if (music == null) {
            project.setMusicInfo(null);
        } else {
            //设置音乐信息
            SoundInfo soundInfo = new SoundInfo();
            soundInfo.setPath(music.getMusicPath());
            music.setMixFactor(mixMuted ? 0 : 100);
            soundInfo.setMusic(music);
            soundInfo.setName(name);
            project.setMusicInfo(soundInfo);
        }
        postStatus("music");
    }

    /**
     * Needs at least two entries. The engine moves the object relative to the current bottom
     * entry, and the project list is reordered only if the engine reports success, so both orders
     * stay the same.
     */
    public void moveToBottom(VirtualVideo virtualVideo, MediaObject mediaObject) {
        if (project.getPipList().size() > 1) {
            if (project.getPipList().contains(mediaObject)) {
                boolean result = virtualVideo.updatePIPMediaInsertAt(mediaObject, project.getPipList().get(0), true);
                if (result) {
                    project.getPipList().remove(mediaObject);
                    project.getPipList().add(0, mediaObject);
                } else {
                    Log.e("LiveRoomViewModel", "bottom: failed");
                }
            }
        }
    }

    /**
     * The project's flag is true only when the view is in combined mode and preview is enabled.
     */
    public void setPreviewEnabled(boolean previewEnabled) {
        this.previewEnabled.postValue(previewEnabled);
        project.setPreviewEnabled(isCombined() && previewEnabled);
    }

    /**
     * When muted, or when preview is shown, the backgrounds are added again if none are on the
     * engine. Otherwise, if the collage rect reaches or passes 0..1 on both axes, the collage
     * covers the whole preview and the backgrounds are removed. Layout 0 such as (-1.08,0,2.08,1)
     * covers it; the corner box (0.6,0.6,1,1) does not, so the backgrounds are added back. With no
     * collage nothing changes.
     */
    public void applyLayout(boolean showPreview, VirtualVideo virtualVideo, VirtualVideoView videoView, float previewScale) {
        if (!isMuted()) {
            if (showPreview) {
                if (pipList.size() == 0) {
                    refreshPipLayout(virtualVideo, videoView, previewScale);
                }
            } else {
                CollageInfo collageInfo = project.getCollage();
                if (collageInfo != null) {
                    RectF rectF = collageInfo.getMediaObject().getShowRectF();
                    if (rectF.left <= 0 && rectF.right >= 1
                            && rectF.top <= 0 && rectF.bottom >= 1) {
                        if (pipList.size() > 0) {
                            removePipObjects(virtualVideo);
                        }
                    } else {
                        if (pipList.size() == 0) {
                            refreshPipLayout(virtualVideo, videoView, previewScale);
                        }
                    }
                }
            }
        } else {
            if (pipList.size() == 0) {
                refreshPipLayout(virtualVideo, videoView, previewScale);
            }
        }
    }

    /**
     * Ignored while muted because the collage is then off the timeline. Flips layoutMode between 0
     * and 1 and re-lays the collage, refreshing it only once an engine is bound. selectWord(null)
     * clears both selections. The background decision is then redone for the new collage rect.
     */
    public void toggleLayout() {
        if (isMuted()) {
            return;
        }
        layoutMode = (layoutMode + 1) % 2;
        layoutCollage(previewScale);
        CollageInfo collageInfo = project.getCollage();
        if (collageInfo != null && mVirtualVideo != null) {
            MediaObject mediaObject = collageInfo.getMediaObject();
            mediaObject.refresh(MediaRefreshType.POSITION);
        }
        selectWord(null);
        if (mVirtualVideo != null && mVideoView != null) {
            applyLayout(isPreviewAllowed(), mVirtualVideo, mVideoView, getPreviewScale());
        }
    }

    /**
     * Passes each clip's path to FileUtils.deleteAll before emptying the list and zeroing the
     * total, the width and the frame rate.
     */
    public void clearMedia() {
        if (mediaList.size() > 0) {
            for (MediaObject mediaObject : mediaList) {
                FileUtils.deleteAll(mediaObject.getMediaPath());
            }
        }
        mediaList.clear();
        totalDuration = 0;
        videoWidth = 0;
        fps = 0;
        mediaCount.setValue(mediaList.size());
    }

    /**
     * A null insert reference is used for the top position. On success the object moves to the end
     * of the project list.
     */
    public void moveToTop(VirtualVideo virtualVideo, MediaObject mediaObject) {
        if (project.getPipList().size() > 1) {
            if (project.getPipList().contains(mediaObject)) {
                boolean result = virtualVideo.updatePIPMediaInsertAt(mediaObject, null, true);
                if (result) {
                    project.getPipList().remove(mediaObject);
                    project.getPipList().add(mediaObject);
                } else {
                    Log.e("LiveRoomViewModel", "top: failed");
                }
            }
        }
    }

    /**
     * The object is removed from both the engine and the project, and kept for
     * restorePendingObject; a null argument does nothing.
     */
    public void detachMedia(VirtualVideo vv, VirtualVideoView videoView, MediaObject mediaObject) {
        if (mediaObject != null) {
            vv.deletePIPMediaObject(mediaObject, true);
            project.getPipList().remove(mediaObject);
            pendingObject = mediaObject;
        }
    }

    /**
     * The first background is inserted relative to getFirstMedia and runs from the current
     * position to maxDuration. Entries in pipList that are no longer backgrounds are then removed
     * from the engine, and pipList is rebuilt from the project's list. When applyLayout calls this
     * with pipList empty, the removal loop does nothing.
     */
    public void updatePipTimeline(VirtualVideo vv, VirtualVideoView videoView, float previewScale) {
        List<MediaObject> list = project.getBackgrounds();
        if (list.size() <= 0) {
            return;
        }
        mVirtualVideo = vv;
        float position = videoView.getCurrentPosition();
        if (list.size() >= 1) {
            MediaObject mediaObject = list.get(0);
            fitMediaToScreen(mediaObject, previewScale);
            mediaObject.setTimelineRange(position, maxDuration);
            vv.addPIPMediaObject(mediaObject, getFirstMedia());
        }
        for (int i = 0; i < pipList.size(); i++) {
            MediaObject mediaObject = pipList.get(i);
            if (!list.contains(mediaObject)) {
                vv.deletePIPMediaObject(mediaObject, true);
            }
        }
        pipList.clear();
        for (int i = 0; i < list.size(); i++) {
            pipList.add(list.get(i));
        }
    }

    /**
     * hide removes the collage layer; otherwise it is re-added 0.5 after the current position and
     * runs until the view's duration.
     */
    public void applyMute(VirtualVideo vv, VirtualVideoView videoView, boolean hide) {
        CollageInfo collageInfo = project.getCollage();
        if (collageInfo == null) {
            return;
        }
        if (hide) {
            vv.deletePIPMediaObject(collageInfo.getMediaObject(), true);
        } else {
            MediaObject mediaObject = collageInfo.getMediaObject();
            mediaObject.setTimelineRange(videoView.getCurrentPosition() + 0.5f, videoView.getDuration());
            vv.addPIPMediaObject(mediaObject, null);
        }
    }

    /**
     * The last clip is removed before its duration is subtracted and its path is passed to
     * FileUtils.deleteAll. With an empty list only videoWidth is reset.
     */
    public void removeLastMedia() {
        videoWidth = 0;
        if (mediaList.size() > 0) {
            MediaObject mediaObject = mediaList.remove(mediaList.size() - 1);
            totalDuration -= mediaObject.getDuration();
            mediaCount.setValue(mediaList.size());
            FileUtils.deleteAll(mediaObject.getMediaPath());
        }
    }

    /**
     * All music is cleared first, then the track is re-added from the current position (converted
     * by secondsToMs) to maxDuration, and updateMusic applies it to the view.
     */
    public void refreshMusicTimeline(VirtualVideo virtualVideo, VirtualVideoView videoView) {
        virtualVideo.clearMusic();
        SoundInfo soundInfo = project.getMusicInfo();
        float currentPosition = videoView.getCurrentPosition();
        if (soundInfo != null) {
            //将SoundInfo 封装的Music加入到VirtualVideo中
            soundInfo.setLineTime(TimeUtils.secondsToMs(currentPosition),
                    TimeUtils.secondsToMs(maxDuration));
            try {
                virtualVideo.addMusic(soundInfo.getMusic());
            } catch (InvalidArgumentException e) {
                Log.e("LiveRoomViewModel", e.toString());
            }
        }
        virtualVideo.updateMusic(videoView);
    }

    /**
     * Removal uses equals on the list, so only an entry matching the given object is removed.
     */
    public void removeSticker(StickerInfo stickerInfo) {
        ArrayList<StickerInfo> stickerInfoList = project.getStickers();
        if (stickerInfoList.size() > 0) {
            stickerInfoList.remove(stickerInfo);
        }
    }

    public void removeWord(WordInfoExt wordInfo) {
        ArrayList<WordInfoExt> wordInfoExtList = project.getWords();
        if (wordInfoExtList.size() > 0) {
            wordInfoExtList.remove(wordInfo);
        }
    }

    /**
     * Registers the effect found in the splitScreen_4 folder and makes it the media's filter; if
     * changeFilter throws, the old filter stays.
     */
    public void applyFilter(VirtualVideoView videoView, MediaObject mediaObject) {
        String path = Environment.getExternalStorageDirectory() + "/splitScreen_4";
        IEffect effect = AlvaZaHelper.registerEffect(path);
        try {
            mediaObject.changeFilter(new VisualFilterConfig(effect.getId()));
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    public MutableLiveData<Boolean> getBusy() {
        return busy;
    }

    public MutableLiveData<Boolean> getMuteState() {
        return muteState;
    }

    /**
     * Reads getValue, which does not yet show a value just posted by selectSticker until the main
     * thread has delivered it.
     */
    public StickerInfo getSelectedSticker() {
        return stickerSelection.getValue();
    }

    public WordInfoExt getSelectedWord() {
        return wordSelection.getValue();
    }

    /**
     * maxDuration converted by TimeUtils.secondsToMs, the same hh value that buildTimeline uses.
     */
    public int getMaxFrames() {
        return TimeUtils.secondsToMs(maxDuration);
    }

    public String getFpsText() {
        return "fps:" + fps;
    }

    public LiveRoomProject getProject() {
        return project;
    }

    public float getPreviewScale() {
        return previewScale;
    }

    public MutableLiveData<Integer> getMediaCount() {
        return mediaCount;
    }
}
