/*
 * Implements the editor's effect callbacks: it checks aspect ratios against five presets and gives
 * their labels, opens the media, cover and template screens, and loads a page-turn transition from
 * a bundled zip. Several methods build SoundInfo audio entries from picker results or media
 * objects. Each of these keeps the trim range in milliseconds, places the sound at a timeline
 * start and gives it a fresh random id. getBeatList converts music and effect-sound beats into
 * timeline seconds. onFixCover prepares the cover on a pool thread and reports back through the
 * callback.
 */
package com.tradplus.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;

import com.pelvovik.activity.CoverActivity;
import com.dalrivio.publik.SelectMediaActivity;
import com.pelvovik.api.SdkEntryHandler;
import com.pelvovik.api.TemplateEntry;
import com.pelvovik.listener.CompleteCallback;
import com.pelvovik.listener.EffectHandler;
import com.pelvovik.manager.TransitionManager;
import com.pelvovik.manager.UIConfiguration;
import com.dalrivio.publik.model.AudioMusicInfo;
import com.pelvovik.model.CurveInfo;
import com.pelvovik.model.ExportInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.MediaCoverInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.TransitionInfo;
import com.pelvovik.model.VideoOb;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.DialogToastUtils;
import com.pelvovik.utils.StoragePaths;
import com.pelvovik.utils.TimeUtils;
import com.alvaza.BaseVirtual;
import com.alvaza.base.lib.utils.FileUtils;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.utils.MiscUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 效果回调
 */

public class EditorCallbacks implements EffectHandler {
    private Context context;

    public EditorCallbacks(Context context) {
        this.context = context;
    }

    /**
     * Returns the ratio unchanged only when it exactly equals one of the five presets (9:16, 3:4,
     * 1:1, 4:3, 16:9), each computed the same float way; any other value, e.g. 2.0f, gives 0.
     */
    @Override
    public float getRatioValue(float ratio) {
        if (ratio == 9f / 16)
            return ratio;
        if (ratio == 3f / 4)
            return ratio;
        if (ratio == 1.0f)
            return ratio;
        if (ratio == 4f / 3)
            return ratio;
        if (ratio == 16f / 9)
            return ratio;

        return 0;
    }

    /**
     * Maps the same five preset ratios to their label resources; every other ratio falls back to
     * the generic proportion menu label, so a valid resource id is always returned.
     */
    @Override
    public int getRatioTextRes(float ratio) {
        if (ratio == 9f / 16)
            return com.pelvovik.R.string.proportion_9x16;
        if (ratio == 3f / 4)
            return com.pelvovik.R.string.proportion_3x4;
        if (ratio == 1.0f)
            return com.pelvovik.R.string.proportion_1x1;
        if (ratio == 4f / 3)
            return com.pelvovik.R.string.proportion_4x3;
        if (ratio == 16f / 9)
            return com.pelvovik.R.string.proportion_16x9;

        return com.pelvovik.R.string.edit_menu_proportion;
    }

    @Override
    public void selectMedia(final Context context, final UIConfiguration mConfiguration, final int videoCount, final int mCurNum) {

        if (mConfiguration.useCustomAlbum) {
            //本地相册使用app接入的一方，添加方式需要自己实现，这里通知调用方
            SdkEntryHandler.getInstance().onSelectVideo(context);
        } else {
            final int maxSelectCount = mConfiguration.mediaCountLimit;
            // A positive limit leaves the limit minus the videos already added, e.g. limit 9 with
            // 4 videos gives 5; a limit of zero or less means no cap and passes -1 to the picker.
            int videoMax = maxSelectCount > 0 ? maxSelectCount - videoCount : -1;
            // Only exactly zero free slots counts as full: the user gets a toast naming the limit
            // instead of the picker.
            if (videoMax == 0) {
                String tips = context.getString(com.pelvovik.R.string.media_un_exceed_num, maxSelectCount);
                DialogToastUtils.showToast(context, null, tips, 0);
            } else {
                SelectMediaActivity.startForResult(context, videoMax, 601);
            }
        }
    }

    /**
     * Builds the page-turn transition from the bundled zip asset, extracted into a fixed subfolder
     * of the effects directory, and returns null when the transition manager marks the result as
     * an error.
     */
    @Override
    public Transition createTransition(Context context) {
        String dir = StoragePaths.joinPath(StoragePaths.getEffectsDir(), String.valueOf(-304685168));
        Transition fixTransition = null;
        // Extraction runs only while the folder is absent, so later calls reuse the files on disk;
        // if unzip throws, the error is only printed and the planned folder path is still used.
        if (!FileUtils.isExist(dir)) {
            try {
                dir = FileUtils.unzip(context, "asset://turnPages.zip", dir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        TransitionInfo info = new TransitionInfo("asset://turnPages.zip", null, "翻页", dir, 0);
        info.setJson();
        fixTransition = TransitionManager.getInstance().fixTransition(context, info, info.getId());
        if (fixTransition.isError())
            fixTransition = null;
        return fixTransition;
    }

    @Override
    public void onEditCover(Activity activity, int bgColor, float scale, MediaCoverInfo coverInfo) {
        CoverActivity.start(activity, bgColor, scale, coverInfo, 615);
    }

    /**
     * Takes the source aspect ratio from the old background's clip rect, or from its full width
     * and height when the clip is null or empty. It fits that ratio into a frame of the target
     * ratio to get the display rect, then copies trim, clip, angle and flip onto the scene's
     * background. The result is always null; all changes are made in place.
     */
    @Override
    public MediaObject applyCrop(Scene firstScene, float ratio, MediaObject oldBackground) {
        MediaObject lastMediaObject = firstScene.getAllMedia().get(0);
        RectF rectF1 = oldBackground.getClipRectF();
        // 宽高比优先按裁剪区域计算
        float ratio1 = 0;
        if (rectF1 != null && !rectF1.isEmpty()) {
            ratio1 = rectF1.width() / rectF1.height();
        } else {
            // The float cast keeps the fraction, e.g. 1920x1080 gives about 1.78 rather than 1.
            ratio1 = oldBackground.getWidth() / (float) oldBackground.getHeight();
        }
        oldBackground.setAnimationList(null);
        RectF rectF = new RectF();
        int width = 1000;
        // The frame is a fixed 1000 units wide with height truncated to int, e.g. ratio 16/9 gives
        // 562.
        int height = (int) (width / ratio);
        MiscUtils.fixShowRectF(ratio1,
                width,
                height,
                rectF);
        //横向旋转，竖向显示，需要显示原始文件
        if (oldBackground.checkIsLandRotate()) {
            rectF = null;
        }
        // When the scene's first media is placed by corner points rather than a rect, those four
        // points are copied onto the old background and the computed rect is not applied.
        if (!lastMediaObject.isShowByRectF()) {
            oldBackground.setShowPointFs(lastMediaObject.getLt(), lastMediaObject.getRt(), lastMediaObject.getLb(), lastMediaObject.getRb());
        } else {
            oldBackground.setShowRectF(rectF);
        }
        Object objTag = firstScene.getTag();
        // Only scenes tagged with ExtSceneParam whose blur value is not -1 have their background
        // synced; it gets the unscaled original clip rect rectF1, not the fitted display rect.
        if (objTag instanceof ExtSceneParam) {
            ExtSceneParam sceneParam = (ExtSceneParam) objTag;
            MediaObject backgroundTemp = firstScene.getBackground();
            if (sceneParam.getBgBlur() != -1) {
                if (backgroundTemp != null) {
                    backgroundTemp.setTimeRange(oldBackground.getTrimStart(), oldBackground.getTrimEnd());
                    backgroundTemp.setClipRectF(rectF1);
                    backgroundTemp.setShowAngle(TimeUtils.fixAngle(oldBackground.getShowAngle()));
                    backgroundTemp.setFlipType(oldBackground.getFlipType());
                }
            }
        }
        return null;
    }

    /**
     * Links a subtitle to the sound whose id equals the subtitle's id and copies that sound's path
     * as the speech path; with no match the subtitle is left unchanged.
     */
    @Override
    public void applySoundInfos(ArrayList<SoundInfo> mSoundEntityList, WordInfoExt wordInfoExt) {
        // 找到该字幕关联的音频
        SoundInfo info = findSoundById(wordInfoExt.getId(), mSoundEntityList);
        if (info != null) {
            wordInfoExt.setSpeechPath(info.getPath());
        }
    }

    @Override
    public void onFixCover(final Context context, final EditDataHandler mWorkSpace, final List<Scene> exportList, final float ratio, final int[] bgColor, final BaseVirtual.Size size, final CompleteCallback callback) {
        final MediaCoverInfo cover = mWorkSpace.getCoverInfo();
        // With no cover info the callback fires at once on the calling thread, and no background
        // work is queued.
        if (cover == null) {
            callback.onComplete();
            return;
        }

        ThreadPoolUtils.executeEx(new ThreadPoolUtils.ThreadPoolRunnable() {
            @Override
            public void onBackground() {
                cover.onFixResources(context, ratio, bgColor, size);
                if (cover.isCoverVideo()) {
                    cover.getCoverTime();
                }
                int width = size.width;
                int height = size.height;
            }

            @Override
            public void onEnd() {
                super.onEnd();
                // The callback runs from onEnd, so it follows the cover resource work done in
                // onBackground.
                callback.onComplete();
            }
        });
    }

    /**
     * Gathers beats from music tracks first, then from effect sounds, into one list of timeline
     * seconds; the list is appended in that order and not sorted by time.
     */
    @Override
    public ArrayList<Float> getBeatList(EditDataHandler workspace) {
        ArrayList<Float> beatList = new ArrayList<>();
        ArrayList<SoundInfo> mExportMusics = workspace.getMusicInfoList();
        ArrayList<SoundInfo> mExportRingList = workspace.getEffectSounds();
        for (int i = 0; i < mExportMusics.size(); i++) {
            ArrayList<Float> beats = mExportMusics.get(i).getBeatList();
            if (beats.size() > 0) {
                for (int j = 0; j < beats.size(); j++) {
                    // Trim bounds are in milliseconds and beats in seconds, so trim values are
                    // divided by 1000 before this inclusive range check; beats outside the trimmed
                    // part are dropped.
                    if (beats.get(j) >= (mExportMusics.get(i).getTrimStart() / 1000f)
                            && beats.get(j) <= (mExportMusics.get(i).getTrimEnd() / 1000f)) {
                        // Shifts the beat to timeline time, e.g. at speed 1 trimStart 2000, start
                        // 5000, beat 3.0 s gives 6.0 s.
                        float po = mExportMusics.get(i).getStart() / 1000f
                                + (beats.get(j) - mExportMusics.get(i).getTrimStart() / 1000f) / mExportMusics.get(i).getSpeed();
                        beatList.add(po);
                    }
                }
            }
        }
        // Effect sounds use the same range check and timeline conversion as music tracks.
        for (int i = 0; i < mExportRingList.size(); i++) {
            ArrayList<Float> beats = mExportRingList.get(i).getBeatList();
            for (int j = 0; j < beats.size(); j++) {
                if (beats.size() > 0) {
                    if (beats.get(j) >= (mExportRingList.get(i).getTrimStart() / 1000f)
                            && beats.get(j) <= (mExportRingList.get(i).getTrimEnd() / 1000f)) {
                        float po = mExportRingList.get(i).getStart() / 1000f
                                + (beats.get(j) - mExportRingList.get(i).getTrimStart() / 1000f) / mExportRingList.get(i).getSpeed();
                        beatList.add(po);
                    }
                }
            }
        }
        return beatList;
    }


    /**
     * Builds a sound from the first path in the album result, starting at constTime and cut so it
     * ends no later than maxConstTime. Returns null when the result extra is missing or the media
     * cannot be opened. When the media has no audio, a toast is shown and the result is also null.
     */
    @Override
    public SoundInfo onAudioResult(Context context, Intent data, int constTime, int maxConstTime) {
        ArrayList<String> result = data.getStringArrayListExtra("album_result");
        SoundInfo videoVolumeEntity = null;
        if (result == null) {
            return videoVolumeEntity;
        }
        MediaObject mMediaObject = null;
        try {
            mMediaObject = new MediaObject(result.get(0));
            String path = mMediaObject.getMediaPath();
            if (mMediaObject.isHasAudio()) {
                // The name is the text after the last slash, or the whole path when it has none.
                String musicName = path.substring(path.lastIndexOf("/") + 1);
                videoVolumeEntity = new SoundInfo();
                videoVolumeEntity.setName(musicName);
                videoVolumeEntity.setTrimStart(0);
                int duration = TimeUtils.s2ms(mMediaObject.getDuration());
                // Duration is converted to ms and clamped, e.g. constTime 5000, a 10 s clip and
                // maxConstTime 12000 give a trim end of 7000.
                if (constTime + duration > maxConstTime) {
                    duration = maxConstTime - constTime;
                }
                videoVolumeEntity.setTrimEnd(duration);
                // End is start plus the trimmed length; with trim start 0 this is constTime +
                // duration, 12000 in the example above, and it is capped at maxConstTime again.
                int endTimeStart = duration + constTime - videoVolumeEntity.getTrimStart();
                if (endTimeStart > maxConstTime) {
                    endTimeStart = maxConstTime;
                }
                videoVolumeEntity.setStart(constTime);
                videoVolumeEntity.setEnd(endTimeStart);
                videoVolumeEntity.setId(TimeUtils.getRandomId());
                videoVolumeEntity.setPath(path);
            } else {
                TimeUtils.showToast(context, com.pelvovik.R.string.video_no_audio);
            }
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
        return videoVolumeEntity;
    }


    @Override
    public SoundInfo onMusicResult(int resultCode, Intent data, final int constTime, int REQUEST_SOUND_MUSIC) {
        // Only an OK result with data gives a sound; the picker's trim range is kept and the sound
        // spans constTime to constTime plus the trimmed length, e.g. trim 2000 to 8000 at
        // constTime 1000 ends at 7000.
        if (resultCode == Activity.RESULT_OK && data != null) {
            AudioMusicInfo musicInfo = data.getParcelableExtra("musicinfo.....");
            if (musicInfo == null) {
                return null;
            }
            SoundInfo videoVolumeEntity = new SoundInfo();
            videoVolumeEntity.setName(musicInfo.getName());
            videoVolumeEntity.setTrimStart(musicInfo.getStart());
            videoVolumeEntity.setTrimEnd(musicInfo.getEnd());
            videoVolumeEntity.setStart(constTime);
            videoVolumeEntity.setEnd(constTime + videoVolumeEntity.getTrimEnd()
                    - videoVolumeEntity.getTrimStart());
            videoVolumeEntity.setId(TimeUtils.getRandomId());
            videoVolumeEntity.setPath(musicInfo.getPath());

            return videoVolumeEntity;
        }
        return null;
    }

    /**
     * Copies a media object's audio settings into a new sound with the given timeline start and
     * end: file name, speed, trim (seconds converted to ms), filter type, fades, mix factor, path
     * and a new random id.
     */
    @Override
    public SoundInfo createSoundInfo(MediaObject mediaObject, int start, int end) {
        SoundInfo info = new SoundInfo();
        String path = mediaObject.getMediaPath();
        File file = new File(path);
        info.setName(file.getName());
        info.setSpeed(mediaObject.getSpeed());
        // 设置曲线
        Object objTag = mediaObject.getTag();
        // For media tagged with VideoOb, the video's curve info is first updated with the media's
        // current speed curve points, then a copy of it is attached to the sound instead of the
        // shared instance.
        if (objTag instanceof VideoOb) {
            VideoOb videoob = (VideoOb) objTag;
            CurveInfo curveInfo = videoob.getCurveInfo();

            if (curveInfo != null) {
                curveInfo.setSpeedPoint(mediaObject.getSpeedCurvePoints());
                CurveInfo cpieInfo = curveInfo.copy();
                info.setCurveInfo(cpieInfo);
            }
        }
        info.setTrimStart(TimeUtils.s2ms(mediaObject.getTrimStart()));
        info.setTrimEnd(TimeUtils.s2ms(mediaObject.getTrimEnd()));
        info.setStart(start);
        info.setEnd(end);
        info.setId(TimeUtils.getRandomId());
        info.setPath(path);
        info.setMusicFilterType(mediaObject.getMusicFilterType());
        info.setAudioFadeIn(mediaObject.getAudioFadeIn());
        info.setAudioFadeOut(mediaObject.getAudioFadeOut());
        info.setMixFactor(mediaObject.getMixFactor());

        return info;
    }

    @Override
    public void openTemplateEntry(Activity activity, ExportInfo exportInfo) {
        TemplateEntry.newInstance((Activity) activity, exportInfo, 618);
    }

    /**
     * Linear scan that returns the first sound with a matching id; a null or empty list, or no
     * match, gives null.
     */
    private SoundInfo findSoundById(int id, List<SoundInfo> array) {
        if (array == null || array.size() == 0) {
            return null;
        }

        int size = array.size();
        for (int index = 0; index < size; index++) {
            SoundInfo info = array.get(index);
            if (info.getId() == id) {
                return info;
            }
        }
        return null;
    }
}
