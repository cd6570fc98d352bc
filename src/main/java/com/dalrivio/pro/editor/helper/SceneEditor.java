/*
 * Edits and queries an ordered list of Scene objects that the caller owns and passes into each
 * method, so the instance holds only a split threshold and an index. Time helpers derive start,
 * end and total positions by summing per-scene durations in list order, and the insert and split
 * methods rewrite that list in place around a time offset. Per-media settings live in a VideoOb
 * tag carrying an IMediaParamImp, and per-scene background settings live in an ExtSceneParam tag;
 * helpers create these tags on demand and then push their values into media objects or a
 * VirtualVideo. loadFromInfo and saveProject move the same data in opposite directions between a
 * ShortVideoInfoImp, the shared TimelineData singleton and EditParams.
 */
package com.dalrivio.pro.editor.helper;

import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;

import com.alvaza.VirtualVideo;
import com.alvaza.base.lib.utils.ThreadPoolUtils;
import com.alvaza.exception.InvalidArgumentException;
import com.alvaza.models.AnimationGroup;
import com.alvaza.models.AspectRatioFitMode;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.FlipType;
import com.alvaza.models.MediaObject;
import com.alvaza.models.MediaType;
import com.alvaza.models.Scene;
import com.alvaza.models.Transition;
import com.alvaza.models.TransitionType;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.api.manager.ExportConfiguration;
import com.dalrivio.api.manager.UIConfiguration;
import com.dalrivio.pro.R;
import com.dalrivio.pro.api.VEAPI;
import com.dalrivio.publik.SelectMediaActivity;
import com.dalrivio.publik.TimelineData;
import com.dalrivio.publik.adapter.EffectsDataAdapter;
import com.pelvovik.model.AnimInfo;
import com.pelvovik.model.CollageInfo;
import com.dalrivio.publik.model.EffectItem;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtPicInfo;
import com.dalrivio.publik.model.ExtSceneParam;
import com.pelvovik.model.MediaAnimParam;
import com.pelvovik.model.ShortVideoInfoImp;
import com.pelvovik.model.TransitionTagInfo;
import com.pelvovik.model.VideoOb;
import com.dalrivio.publik.ui.edit.ThumbNailLineGrop;
import com.dalrivio.publik.utils.IMediaParamImp;
import com.dalrivio.publik.utils.PathManager;
import com.dalrivio.publik.utils.TransitionManager;
import com.pelvovik.utils.TimeUtils;
import com.dalrivio.publik.utils.EditParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Scene编辑辅助工具类，处理与Scene/Media列表相关的业务逻辑
 */
public class SceneEditor {

    /**
     * Threshold in the same units as Scene.getDuration(). If an insert point lies within this
     * distance of a scene's start or end, insertEffectAt adds a whole new scene instead of
     * splitting the existing one.
     */
    private final double minSplitDuration = 0.2;
    private int index = 0;

    public SceneEditor() {
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 从VEAPI.ShortVideoInfoImp对象加载Scene数据到scenes列表，同时载入时间轴特效数据
     */
    public void loadFromInfo(Context context, ShortVideoInfoImp videoInfo, List<Scene> scenes,
                      EditParams editParams) {
        // The caller's list is cleared and refilled rather than replaced, so references to it held
        // elsewhere see the loaded scenes. A null or empty scene list leaves it empty.
        List<Scene> infoScenes = videoInfo.getSceneList();
        scenes.clear();
        if (infoScenes != null && infoScenes.size() > 0) {
            scenes.addAll(infoScenes);
        }
        // Each timeline collection is pushed into the process-wide TimelineData singleton. Later
        // reads of that singleton, including the snapshots taken in saveProject, depend on this
        // load.
        TimelineData.getInstance().setAudios(videoInfo.getAudioInfos());
        TimelineData.getInstance().setWords(videoInfo.getWordInfoList());
        TimelineData.getInstance().setStickers(videoInfo.getStickerList());
        TimelineData.getInstance().setMOs(videoInfo.getMOInfos());
        TimelineData.getInstance().setMusic(videoInfo.getMusic());
        TimelineData.getInstance().setBgSounds(videoInfo.getSoundInfos());
        TimelineData.getInstance().setFxSounds(videoInfo.getMusicInfos());
        TimelineData.getInstance().setCollages(videoInfo.getCollageInfos());
        editParams.restoreFrom(videoInfo);

        // Transition filter ids are looked up again from each transition's tag, which holds either
        // a plain path string or a TransitionTagInfo with a path. When TransitionManager returns
        // -1, the id already on the transition is kept.
        int tmp = scenes.size();
        for (int i = 0; i < tmp; i++) {
            Scene sc = scenes.get(i);
            Transition transition = sc.getTransition();
            if (transition != null) {
                Object tag = transition.getTag();
                if (tag instanceof String) {
                    int id = TransitionManager.getInstance().getTransitionId((String) tag);
                    if (id != -1) {
                        transition.setFilterId(id);
                    }
                } else if (tag instanceof TransitionTagInfo) {
                    TransitionTagInfo transitionTagInfo = (TransitionTagInfo) tag;
                    String path = transitionTagInfo.getPath();
                    int id = TransitionManager.getInstance().getTransitionId(path);
                    if (id != -1) {
                        transition.setFilterId(id);
                    }
                }
            }
        }
    }

    /**
     * 计算场景列表中有效片段total时间戳
     */
    public int getTotalDuration(List<Scene> scenes) {
        // Adds up every scene's duration through TimeUtils.s2ms and subtracts the overlap of each
        // counted transition, capped at that scene's own duration. For example, scenes of 3 and 2
        // with a 0.5 transition on the second give s2ms(3) + s2ms(2) - s2ms(0.5). A transition
        // longer than its scene removes that whole scene's length.
        int froms = 0;
        int total = scenes.size();
        for (int i = 0; i < total; i++) {
            Scene scene = scenes.get(i);
            Transition transition = scene.getTransition();
            if (transition != null) {
                TransitionType transitionType = transition.getType();
                // Transitions of the blink-white or null types are skipped, so they add no
                // overlap.
                if (transitionType != TransitionType.TRANSITION_BLINK_WHITE && transitionType != TransitionType.TRANSITION_BLINK_WHITE && transitionType != TransitionType.TRANSITION_NULL) {
                    if (scene.getDuration() < transition.getDuration()) {
                        froms -= TimeUtils.s2ms(scene.getDuration());
                    } else {
                        froms -= TimeUtils.s2ms(transition.getDuration());
                    }
                }
            }
            froms += TimeUtils.s2ms(scene.getDuration());
        }
        return froms;
    }

    public void applyFilter(Scene scene, List<Scene> scenes, String lookUpId, int filterId,
                            VisualFilterConfig lookupFilter) {
        // A single scene takes priority over the list. If both are null, nothing happens.
        if (scene != null) {
            applyFilterToScene(scene, lookUpId, filterId, lookupFilter);
        } else if (scenes != null) {
            for (Scene sc : scenes) {
                applyFilterToScene(sc, lookUpId, filterId, lookupFilter);
            }
        }
    }

    /**
     * 处理场景Scene内的媒体列表，将滤镜表/查找表存入每个媒体的VideoOb标记中
     */
    private void applyFilterToScene(Scene sc, String lookUpId, int filterId, VisualFilterConfig lookupFilter) {
        if (sc == null) {
            return;
        }

        // This only records the filter sort id, index and lookup config in each media's
        // IMediaParamImp; the media's own filter list is not changed here. Media with no VideoOb
        // tag, or a tag of another type, get a new VideoOb whose param is built from the three
        // values.
        List<MediaObject> mobs = sc.getAllMedia();
        if (mobs == null) return;
        int tmp = mobs.size();
        for (int j = 0; j < tmp; j++) {
            MediaObject mo = mobs.get(j);
            Object tag = mo.getTag();
            if (tag instanceof VideoOb) {
                VideoOb video = (VideoOb) tag;
                IMediaParamImp param = video.getMediaParamImp();
                if (param != null) {
                    param.setFilterSortId(lookUpId);
                    param.setFilterIndex(filterId);
                    param.setLookupConfig(lookupFilter);
                } else {
                    IMediaParamImp param2 = new IMediaParamImp(lookUpId, filterId, lookupFilter);
                    video.setMediaParamImp(param2);
                }
            } else {
                VideoOb vob = new VideoOb(mo);
                IMediaParamImp param = new IMediaParamImp(lookUpId, filterId, lookupFilter);
                vob.setMediaParamImp(param);
                mo.setTag(vob);
            }
        }
    }

    /**
     * 直接将场景数组scenes构建成一个VirtualVideo对象返回外部
     */
    public VirtualVideo buildVideo(List<Scene> scenes) {
        // Each scene is copied first, and the copy has its media effect infos and its transition
        // cleared before it goes into the new VirtualVideo. The clearing is applied to the copies,
        // not to the Scene objects in the list. saveProject uses this result to render the cover.
        VirtualVideo video = new VirtualVideo();
        for (Scene sc : scenes) {
            Scene vsc = sc.copy();
            List<MediaObject> vmobs = vsc.getAllMedia();
            int count = vmobs.size();
            for (int k = 0; k < count; k++) {
                MediaObject vmob = vmobs.get(k);
                vmob.setEffectInfos(null);
            }
            vsc.setTransition(null);
            video.addScene(vsc);
        }
        return video;
    }

    /**
     * 根据片段比例参数返回比例类型名称文本
     */
    public String getProportionName(Context context, float proportion) {
        // Uses exact float equality, so a value matches only if it was produced by the same
        // division, for example 3f / 4f. Any value that does not match, such as 1.7778f, returns
        // the localized "original" label.
        String proportionStr = context.getString(R.string.proportion_original);
        if (proportion == 1f) {
            proportionStr = "1:1";
        } else if (proportion == 3f / 4f) {
            proportionStr = "3:4";
        } else if (proportion == 4f / 3f) {
            proportionStr = "4:3";
        } else if (proportion == 16f / 9f) {
            proportionStr = "16:9";
        } else if (proportion == 9f / 16f) {
            proportionStr = "9:16";
        }
        return proportionStr;
    }

    /**
     * 返回指定场景Scene在total时间戳中的起始/结束点
     */
    public int[] getSceneRange(int position, List<Scene> scenes) {

        // The position is clamped to 0..size-1. The start is the sum of the durations before that
        // scene, and the end adds the scene's own duration; transition overlap is not subtracted,
        // unlike in getTotalDuration. For example, with durations 2, 3 and 4, position 1 gives
        // {s2ms(2), s2ms(2) + s2ms(3)}. An empty list still reaches scenes.get(0) and throws.
        int froms = 0;
        int tos = 0;
        final int positionSel = Math.max(0, Math.min(position, scenes.size() - 1));
        for (int t = 0; t < positionSel; t++) {
            Scene vsc = scenes.get(t);
            froms += TimeUtils.s2ms(vsc.getDuration());
        }
        tos = froms + TimeUtils.s2ms(scenes.get(positionSel).getDuration());
        return new int[]{froms, tos};
    }

    /**
     * 返回公共时间戳所在位置对应的子片段的角标
     */
    public int getSceneIndexAt(List<Scene> scenes, int position) {
        // Walks the cumulative end times and stops at the first scene whose end is past the
        // position. For example, with durations 2 and 3, a position between s2ms(2) and s2ms(5)
        // returns 1. A position beyond the total returns the last index, and an empty list returns
        // -1.
        int froms = 0;
        int positionSel = 0;
        int count = scenes.size();
        for (int i = 0; i < count; i++) {
            Scene vsc = scenes.get(i);
            froms += TimeUtils.s2ms(vsc.getDuration());
            positionSel = i;
            if (position < froms) {
                break;
            }
        }
        positionSel = Math.min(positionSel, count - 1);
        return positionSel;
    }

    public int getSceneStartTime(List<Scene> scenes, int sceneIndex) {
        // Only the upper bound is clamped. A negative index, or an empty list (which makes the
        // bound -1), skips the loop and returns 0.
        sceneIndex = Math.min(sceneIndex, scenes.size() - 1);
        int time = 0;
        for (int i = 0; i < sceneIndex; i++) {
            Scene sc = scenes.get(i);
            time += TimeUtils.s2ms(sc.getDuration());
        }
        return time;
    }

    /**
     * 设置背景颜色
     */
    public void setBackgroundColor(int color, List<Scene> scenes, int excludeSceneIndex,
                                   VirtualVideo vv) {
        // Every scene except excludeSceneIndex is updated, so passing -1 or any index outside the
        // list updates all of them. Clearing bgPath in the ExtSceneParam tag means copySceneParams
        // will later treat the background as a color and not as an image.
        int total = scenes.size();
        for (int k = 0; k < total; k++) {
            if (k != excludeSceneIndex) {
                Scene sc1 = scenes.get(k);
                sc1.setBackground(color);
                Object tg = sc1.getTag();
                ExtSceneParam ext = tg instanceof ExtSceneParam ? (ExtSceneParam) tg : new ExtSceneParam();
                ext.setColor(color);
                ext.setBgPath(null);
                sc1.setTag(ext);
                vv.updateScene(sc1);
            }
        }
    }

    public void setBackgroundImage(Context context, String imagePath, List<Scene> scenes, int excludeSceneIndex,
                                   VirtualVideo vv) {
        int total = scenes.size();
        for (int k = 0; k < total; k++) {
            if (k != excludeSceneIndex) {
                Scene sc1 = scenes.get(k);
                Object tg = sc1.getTag();
                // The ExtSceneParam tag is written before the image is loaded. If the MediaObject
                // constructor fails, the tag still records the new path, while the scene keeps its
                // previous background and is still passed to updateScene.
                ExtSceneParam ext = tg instanceof ExtSceneParam ? (ExtSceneParam) tg : new ExtSceneParam();
                ext.setColor(Integer.MIN_VALUE);
                ext.setBgPath(imagePath);
                sc1.setTag(ext);
                // An empty or null path removes the background image.
                if (TextUtils.isEmpty(imagePath)) {
                    sc1.setBackground(null);
                } else {
                    try {
                        MediaObject mobNew = new MediaObject(context, imagePath);
                        sc1.setBackground(mobNew);
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                }
                vv.updateScene(sc1, false);
            }
        }
    }

    public void setBackgroundFromMedia(float textBlurLevel, List<Scene> scenes, int excludeSceneIndex,
                                       VirtualVideo vv, int glWidth, int glHeight) {
        int count = scenes.size();
        for (int i = 0; i < count; i++) {
            if (i != excludeSceneIndex) {
                Scene scene = scenes.get(i);

                // The background is made from the first media of each scene, so a scene with no
                // media throws here.
                MediaObject mob1 = scene.getAllMedia().get(0);
                String fromMediaPath = mob1.getMediaPath();

                Object tg = scene.getTag();
                ExtSceneParam ext = tg instanceof ExtSceneParam ? (ExtSceneParam) tg : new ExtSceneParam();
                ext.setColor(Integer.MIN_VALUE);
                ext.setBgPath(fromMediaPath);
                scene.setTag(ext);
                try {
                    // The blurred background copies the source's trim range and clip rectangle, so
                    // it plays the same section as the foreground. If construction fails, the tag
                    // already holds the new path but updateScene is not called for that scene.
                    MediaObject mobNew = new MediaObject(fromMediaPath);
                    mobNew.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                    mobNew.setTimeRange(mob1.getTrimStart(), mob1.getTrimEnd());
                    mobNew.setClipRectF(mob1.getClipRectF());
                    // 65548: 模糊滤镜
                    mobNew.changeFilter(65548, textBlurLevel);
                    TimeUtils.fitBlurBackground(mob1, mobNew, textBlurLevel, glWidth, glHeight);
                    scene.setBackground(mobNew);
                    vv.updateScene(scene, false);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 将特效插入到动态的时间戳上
     *
     * @param scenes       要操作的数组
     * @param at           插入的时间位置
     * @param insertAt     拆分片段时用于计算结束时间的场景索引
     */
    public boolean insertEffectAt(List<Scene> scenes, float at, ThumbNailLineGrop thumbGrop, int insertAt, EffectItem playEffectItem) {
        // Here at, scene_Start and scene_At all use Scene.getDuration() units and not the s2ms
        // scale. Once at falls inside a scene, the method returns true, even if building the
        // effect scene fails and only logs the exception. If at lies at or beyond the end of the
        // last scene, it returns false and nothing changes.
        float scene_Start = 0f;
        int total = scenes.size();
        for (int i = 0; i < total; i++) {
            Scene scene=scenes.get(i);
            scene_Start += scene.getDuration();
            if (at < scene_Start) {
                // Offset of the insert point inside the current scene. For example, with durations
                // 3 and 2 and at = 3.1, the second scene gives scene_Start = 5 and scene_At = 3.1
                // + 2 - 5 = 0.1.
                float scene_At = (at + scene.getDuration()) - scene_Start;

                // If either piece would be 0.2 or shorter, the scene is left whole and a separate
                // effect scene is added beside it. In the 0.1 example above, the effect scene goes
                // in before the second scene at index 1.
                if (scene_At <= minSplitDuration || (scene.getDuration() - scene_At) <= minSplitDuration) {
                    try {
                        Scene scene2 = VirtualVideo.createScene();
                        MediaObject mob1 = new MediaObject(playEffectItem.getPath());
                        mob1.setIntrinsicDuration(playEffectItem.getDuration());
                        EffectInfo effectInfo = new EffectInfo(playEffectItem.getFilterId());
                        effectInfo.setTag(new EffectsTag(playEffectItem.getEffectType(), playEffectItem.getName(), playEffectItem.getId(), TimeUtils.createEffectId()));
                        ArrayList<EffectInfo> effectInfos = new ArrayList<EffectInfo>();
                        effectInfos.add(effectInfo);
                        mob1.setEffectInfos(effectInfos);
                        mob1.setClearImageDefaultAnimation(true);
                        scene2.addMedia(mob1);

                        // When the insert point is near both edges, which happens for scenes of
                        // 0.4 or less, the end test wins and the effect scene goes after the
                        // current one. Only this edge path adds the scene to thumbGrop as well as
                        // to the list.
                        if ((scene.getDuration() - scene_At) <= minSplitDuration) {
                            scenes.add(i + 1, scene2);
                            thumbGrop.addScene(i + 1, scene2);
                        } else {
                            scenes.add(i, scene2);
                            thumbGrop.addScene(i, scene2);
                        }
                    } catch (InvalidArgumentException e) {
                        e.printStackTrace();
                    }
                } else {
                    splitSceneWithEffect(scene, scene_At, insertAt, scenes, i, playEffectItem);
                }
                return true;
            }
        }
        return false;
    }


    private void splitSceneWithEffect(Scene scene, float scene_At, int position, List<Scene> scenes, int currIndex, EffectItem playEffectItem) {

        // Each media is copied twice: the first copy covers trimStart to trimStart + scene_At, and
        // the second covers the rest. For example, a trim of 1..5 split at 1.5 gives 1..2.5 and
        // 2.5..5. Angle, effect infos and speed are set again on every copy.
        ArrayList<MediaObject> mobs_1 = new ArrayList<MediaObject>();
        ArrayList<MediaObject> mobs_2 = new ArrayList<MediaObject>();

        List<MediaObject> allMedia = scene.getAllMedia();
        for (MediaObject mob : allMedia) {
            if (mob == null) {
                continue;
            }
            MediaObject mob1 = mob.copy();
            mob1.setTimeRange(mob1.getTrimStart(), mob1.getTrimStart() + scene_At);
            mob1.setAngle(mob.getAngle());
            mob1.setEffectInfos(mob.getEffectInfos());
            mob1.setSpeed(mob.getSpeed());
            mobs_1.add(mob1);

            MediaObject mob2 = mob.copy();
            mob2.setAngle(mob.getAngle());
            mob2.setEffectInfos(mob.getEffectInfos());
            mob2.setSpeed(mob.getSpeed());
            float tos = mob2.getTrimEnd();
            // For media that TimeUtils.isStaticMedia accepts, the second piece ends at the end
            // value from getSceneRange for the given position, not at the media's own trimEnd.
            if (TimeUtils.isStaticMedia(mob2)) {
                int[] sceneRange = getSceneRange(position, scenes);
                tos = sceneRange[1];
            }
            mob2.setTimeRange(mob1.getTrimStart() + scene_At, tos);
            mobs_2.add(mob2);
        }

        //添加/更新场景
        Scene scene2 = VirtualVideo.createScene();
        copyBackground(scene, scene2);
        for (MediaObject mob : mobs_1) {
            scene2.addMedia(mob);
        }
        // The original scene at currIndex is replaced by the first half, and the second half goes
        // after it.
        scenes.set(currIndex, scene2);

        Scene scene3 = VirtualVideo.createScene();
        copyBackground(scene, scene3);
        for (MediaObject mob : mobs_2) {
            scene3.addMedia(mob);
        }
        scenes.add(currIndex + 1, scene3);

        try {
            // The effect scene is also inserted at currIndex + 1, which pushes the second half to
            // currIndex + 2. The final order is: first half, effect, second half. If the effect
            // scene cannot be built, the two halves stay next to each other.
            Scene sence3 = VirtualVideo.createScene();
            MediaObject mob1 = new MediaObject(playEffectItem.getPath());
            mob1.setIntrinsicDuration(playEffectItem.getDuration());
            EffectInfo effectInfo = new EffectInfo(playEffectItem.getFilterId());
            effectInfo.setTag(new EffectsTag(playEffectItem.getEffectType(), playEffectItem.getName(), playEffectItem.getId(), TimeUtils.createEffectId()));
            ArrayList<EffectInfo> effectInfos = new ArrayList<EffectInfo>();
            effectInfos.add(effectInfo);
            mob1.setEffectInfos(effectInfos);
            mob1.setClearImageDefaultAnimation(true);
            sence3.addMedia(mob1);
            scenes.add(currIndex + 1, sence3);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    /**
     * 用于将前片段的背景复制到新创建的场景对象中
     */
    private void copyBackground(Scene src, Scene dest) {

        // A background that shares the first media's path is rebuilt from the source background,
        // and its filter list is copied into a new ArrayList. Any other background is copied with
        // copy(). A scene with no background passes on its background color. The source scene must
        // contain at least one media.
        if (src.getBackground() != null) {
            if (isSameMediaPath(src.getBackground(), src.getAllMedia().get(0))) {
                try {
                    MediaObject bgOb1Clone = new MediaObject(src.getBackground());
                    bgOb1Clone.changeFilterList(new ArrayList<VisualFilterConfig>(src.getBackground().getFilterList()));
                    dest.setBackground(bgOb1Clone);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else {
                dest.setBackground(src.getBackground().copy());
            }
        } else {
            dest.setBackground(src.getBackgroundColor());
        }
    }

    private boolean isSameMediaPath(MediaObject mob1, MediaObject mob2) {
        // Two null paths count as equal because TextUtils.equals is used. A null MediaObject on
        // either side gives false.
        boolean ret = false;
        if (mob1 != null && mob2 != null) {
            String path1 = mob1.getMediaPath();
            String path2 = mob2.getMediaPath();
            ret = TextUtils.equals(path1, path2);
        }
        return ret;
    }

    public void saveProject(Context context, ShortVideoInfoImp videoInfo, int totalDur,
                            List<Scene> scenes,
                            ExportConfiguration exportConfiguration,
                            UIConfiguration uiConfiguration, ArrayList<EffectInfo> effectInfos,
                            EditParams editParams, float proportion, int gl_width, int gl_height) {
        // The scene list and the TimelineData snapshots are written into videoInfo before
        // moveToDraft runs, and the cover path is computed after it using videoInfo's base path.
        videoInfo.setDuration(TimeUtils.s2ms(totalDur));
        videoInfo.setSceneList(scenes);
        videoInfo.setWordInfoList(TimelineData.getInstance().getWordsUntilNow());
        videoInfo.setAudioInfos(TimelineData.getInstance().getAudiosUntilNow());
        videoInfo.setSoundInfos(TimelineData.getInstance().getBgSoundsUntilNow());
        videoInfo.setMusicInfos(TimelineData.getInstance().getFxSoundsUntilNow());
        videoInfo.setStickerList(TimelineData.getInstance().getStickersUntilNow());
        videoInfo.setMOInfos(TimelineData.getInstance().getMOsUntilNow());
        videoInfo.setExportConfiguration(exportConfiguration);
        videoInfo.setUIConfiguration(uiConfiguration);
        videoInfo.setEffectInfos(effectInfos);
        videoInfo.setSoundEffectId(editParams.getSoundEffectId());
        videoInfo.setZoomOut(editParams.isZoomOut());
        videoInfo.enableBackground(editParams.isBackgroundEnabled());
        videoInfo.setMusic(editParams.getFactor(), editParams.getMusicFactor(), editParams.isRemoveMVMusic(), editParams.isMediaMute(), TimelineData.getInstance().getMusic(), editParams.getMusicIndex());
        videoInfo.setProportion(proportion);

        videoInfo.setFilterGroupId(editParams.getFilterSortId());
        videoInfo.setFilter(editParams.getFilterIndex(), editParams.getLookupConfig());
        videoInfo.setMV(editParams.getMVId(), editParams.isMVMusic());
        videoInfo.setCollageInfos(TimelineData.getInstance().getCollagesUntilNow());
        videoInfo.setGraffitiList(editParams.getGraffitiList());
        videoInfo.setMusicPitch(editParams.getMusicPitch());
        videoInfo.setCoverCaption(editParams.getCoverCaption());
        videoInfo.setWatermark(editParams.getWatermark());
        videoInfo.moveToDraft();
        // A cover caption supplies the cover directly. Otherwise a frame is exported from a
        // VirtualVideo built from the scenes, and the cover is set only if the export actually
        // produced the file.
        if (videoInfo.getCoverCaption() != null) {
            videoInfo.setCover(videoInfo.getCoverCaption().getPath());
        } else {
            String coverPath = PathManager.newFilePath(videoInfo.getBasePath(), "cover", "jpg");
            final VirtualVideo vv = buildVideo(scenes);
            TimeUtils.exportCover(context.getApplicationContext(), vv, gl_width, gl_height, exportConfiguration.getVideoMinSide(), coverPath);
            File file = new File(coverPath);
            if (file.exists()) {
                videoInfo.setCover(coverPath);
            }
            // The temporary VirtualVideo is released on a pool thread once exportCover has
            // returned, so saving does not wait for the release.
            ThreadPoolUtils.executeEx(() -> releaseVideo(vv));
        }

        videoInfo.setBgColor(editParams.getBgColor());
        // syncToDB runs last, so it sees the cover and the background color set above.
        VEAPI.getInstance().syncToDB(context, videoInfo);
    }

    private static void releaseVideo(VirtualVideo vv) {
        vv.release();
    }

    /**
     * Copies the source scene's background settings, filters and animation groups onto a newly
     * created scene. The new scene's first media must carry a VideoOb tag, because the cast and
     * the getMediaParamImp call below run whatever the source tag is. Background settings are
     * copied only when the source tag is an ExtSceneParam.
     */
    public void copySceneParams(Context context, Scene src, Scene newScene) {
        Object tg = src.getTag();
        List<MediaObject> allMedia = newScene.getAllMedia();
        MediaObject newMob = allMedia.get(0);
        if (tg instanceof ExtSceneParam) {
            ExtSceneParam ext1 = (ExtSceneParam) tg;
            ExtSceneParam ext2 = new ExtSceneParam();
            ext2.setAngle(ext1.getAngle());
            String bgPath = ext1.getBgPath();
            int color = ext1.getColor();
            float bgBlur = ext1.getBgBlur();
            ext2.setBgPath(bgPath);
            ext2.setBgBlur(bgBlur);
            ext2.setColor(color);

            newScene.setTag(ext2);

            MediaObject bg = src.getBackground();
            // Background priority is blur, then color, then image. A blur value other than -1 is
            // applied only if the source scene has a background, and the blurred background is
            // rebuilt from the new scene's own first media, keeping its trim, clip, fixed show
            // angle and flip type.
            if (bgBlur != -1 && bg != null) {
                MediaObject mobNew;
                try {
                    mobNew = new MediaObject(newMob.getMediaPath());
                    mobNew.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                    mobNew.setTimeRange(newMob.getTrimStart(), newMob.getTrimEnd());
                    mobNew.setClipRectF(newMob.getClipRectF());
                    mobNew.setShowAngle(TimeUtils.fixShowAngle(newMob.getShowAngle()));
                    mobNew.setFlipType(newMob.getFlipType());
                    mobNew.changeFilter(65548, bgBlur);
                    newScene.setBackground(mobNew);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            } else if (color != -1) {
                newScene.setBackground(color);
            } else if (!TextUtils.isEmpty(bgPath)) {
                MediaObject mobNew = null;
                try {
                    mobNew = new MediaObject(context, bgPath);
                    mobNew.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO_EXPANDING);
                    newScene.setBackground(mobNew);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }

        // The scene-level filter list is rebuilt from the new media's IMediaParamImp. If that
        // param is null, the scene's filters are left alone.
        VideoOb vob = (VideoOb) newMob.getTag();
        IMediaParamImp param = vob.getMediaParamImp();
        if (param != null) {
            try {
                List<VisualFilterConfig> filters = TimeUtils.getFilterList(param);
                newScene.changeFilterList(filters);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        }

        MediaObject mobNew = newMob;
        MediaObject mobOld = src.getAllMedia().get(0);
        // The same AnimationGroup instances from the source's first media are added to the new
        // media; no copies are made here.
        if (mobOld.getAnimGroupList() != null && mobOld.getAnimGroupList().size() > 0) {
            int m = mobOld.getAnimGroupList().size();
            for (int i = 0; i < m; i++) {
                AnimationGroup group = (AnimationGroup) mobOld.getAnimGroupList().get(i);
                mobNew.addAnimationGroup(group);
            }
        }
    }

    /**
     * The erase flag is inverted on purpose: passing isEraseAnimation = true calls
     * setClearImageDefaultAnimation(false). Every media in every scene also gets keep-aspect fit
     * and a hidden background.
     */
    public void applyMediaDefaults(List<Scene> scenes, boolean isEraseAnimation) {
        for (Scene sc : scenes) {
            List<MediaObject> mobs = sc.getAllMedia();
            for (MediaObject mob : mobs) {
                mob.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                mob.setBackgroundVisiable(false);
                mob.setClearImageDefaultAnimation(!isEraseAnimation);
            }
        }
    }


    /**
     * 媒体没有标记时为其创建VideoOb
     */
    public void initVideoOb(MediaObject media, int entityId, ExtPicInfo extPicInfo) {
        // A tag of any existing type is left as it is. A new VideoOb receives the media's trim
        // start and end in all three start/end slots.
        if (media.getTag() == null) {
            VideoOb ob = new VideoOb(media.getTrimStart(), media.getTrimEnd(), media.getTrimStart(),
                    media.getTrimEnd(), media.getTrimStart(), media.getTrimEnd(), entityId, extPicInfo, 0);
            media.setTag(ob);
        }
    }

    public VisualFilterConfig findFilterById(List<VisualFilterConfig> filters, int id) {
        // Returns the first filter with a matching id, or null for a null or empty list or when no
        // id matches.
        if (filters != null && filters.size() != 0) {
            for (VisualFilterConfig filter : filters) {
                if (filter.getId() == id) {
                    return filter;
                }
            }
        }
        return null;
    }

    public List<VisualFilterConfig> appendFilter(VisualFilterConfig visualFilterConfig, List<VisualFilterConfig> originalFilters) {
        // Returns a new list in every case and never null. The original list is not modified, and
        // a null filter simply yields a copy of the original.
        List<VisualFilterConfig> filters = new ArrayList<VisualFilterConfig>();
        if (originalFilters != null && originalFilters.size() > 0) {
            filters.addAll(originalFilters);
        }
        if (visualFilterConfig != null) {
            filters.add(visualFilterConfig);
        }
        return filters;
    }

    /**
     * 调节每个场景中的MediaObject的美颜滤镜效果
     */
    public void applySkinBeauty(List<Scene> scenes, VisualFilterConfig.SkinBeauty skinBeauty) {
        // Only the first media of each scene is changed, and only when its tag is a VideoOb. Each
        // scene gets its own copy of skinBeauty, so later changes to one scene's beauty do not
        // affect the others.
        int tmp = scenes.size();
        for (int i = 0; i < tmp; i++) {
            Scene vsc = scenes.get(i);
            List<MediaObject> mobs = vsc.getAllMedia();
            MediaObject mob1 = mobs.get(0);
            VisualFilterConfig.SkinBeauty beauty2 = skinBeauty.copy();
            Object tag = mob1.getTag();
            if (tag instanceof VideoOb) {
                VideoOb vob = (VideoOb) tag;
                try {
                    IMediaParamImp param = vob.getMediaParamImp();
                    // Any existing beauty filter is removed before the new copy is appended, so a
                    // media never ends up with two entries for that id. If getFilterList returns
                    // null, findFilterById returns null and appendFilter starts a new list.
                    List<VisualFilterConfig> filters = mob1.getFilterList();
                    // 65549: 美颜滤镜
                    VisualFilterConfig filter = findFilterById(filters, 65549);
                    if (filter != null) {
                        filters.remove(filter);
                    }
                    filters = appendFilter(beauty2, filters);
                    mob1.changeFilterList(filters);
                    param.setBeauty(beauty2);
                } catch (InvalidArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 收集场景组内Media的TimelineEffect特效
     */
    public ArrayList<EffectInfo> collectEffects(List<Scene> vscenes) {
        // Only effects on each scene's first media whose EffectsTag type passes
        // EffectsDataAdapter.isSceneEffect are collected. Each one becomes a new EffectInfo
        // covering that scene's whole slot, measured by summing durations without transition
        // overlap. For example, with durations 2 and 3, an effect on the second scene gets the
        // range 2..5.
        ArrayList<EffectInfo> effectInfos = new ArrayList<EffectInfo>();
        float from = 0f;
        for (Scene scene : vscenes) {
            MediaObject mob = scene.getAllMedia().get(0);

            ArrayList<EffectInfo> effects = mob.getEffectInfos();
            if (effects != null && effects.size() > 0) {
                for (EffectInfo eff : effects) {
                    Object tag = eff.getTag();
                    if (tag instanceof EffectsTag) {
                        EffectsTag tag1 = (EffectsTag) tag;
                        int effectsType = tag1.getEffectType();
                        if (EffectsDataAdapter.isSceneEffect(effectsType)) {
                            EffectInfo effectInfo = new EffectInfo(eff.getFilterId());
                            effectInfo.setTag(eff.getTag());
                            effectInfo.setEffectType(eff.getEffectType());
                            effectInfo.setTimelineRange(from, from + scene.getDuration());
                            effectInfos.add(effectInfo);
                        }
                    }
                }
            }
            from += scene.getDuration();
        }

        return effectInfos;
    }

    /**
     * 给媒体对象设置查找表滤镜，自动创建需要的entity
     */
    public void setLookupFilter(MediaObject mob, VisualFilterConfig filter) {
        // The param is created if missing, and the lookup is set on it before the list is rebuilt.
        // TimeUtils.getFilterList therefore builds the media's entire filter list from the param,
        // and that list replaces the media's current filters.
        IMediaParamImp param = getOrCreateParamImp(mob);
        param.setLookupConfig(filter);
        try {
            List<VisualFilterConfig> filters = TimeUtils.getFilterList(param);
            mob.changeFilterList(filters);
        } catch (InvalidArgumentException e) {
            e.printStackTrace();
        }
    }

    public IMediaParamImp getOrCreateParamImp(MediaObject mob) {
        IMediaParamImp param;
        Object tag = mob.getTag();
        // Never returns null. A tag of any type other than VideoOb is replaced by a new VideoOb
        // wrapping the media. An existing VideoOb without a param gets an empty IMediaParamImp
        // attached.
        if (tag instanceof VideoOb) {
            VideoOb ob = (VideoOb) tag;
            param = ob.getMediaParamImp();
            if (param == null) {
                param = new IMediaParamImp();
                ob.setMediaParamImp(param);
            }
        } else {
            VideoOb ob = new VideoOb(mob);
            param = new IMediaParamImp();
            ob.setMediaParamImp(param);
            mob.setTag(ob);
        }
        return param;
    }

    /**
     * 将currScene中的Media按照offset时间点分割成2个Sence对象，并存入newScenes对象
     *
     * @param currScene   当前要处理的场景
     * @param offset      处理点在场景有效时间内部的偏移位置
     * @param currIndex   当前要处理的场景在newScenes中的索引
     * @param newScenes   接收的目标容器
     */
    public void splitSceneAt(Scene currScene, float offset, int currIndex, List<Scene> newScenes) {

        // The copy is taken before currScene is changed, so nextSc starts from the original trim
        // range and state.
        Scene nextSc = currScene.copy();

        MediaObject mob1 = currScene.getAllMedia().get(0);
        // Only the first half loses its transition here.
        currScene.setTransition(null);

        // Only the first media of each scene is split. For example, a trim of 1..5 with offset 1.5
        // gives the first half 1..2.5 and the second half 2.5..5.
        mob1.setTimeRange(mob1.getTrimStart(), mob1.getTrimStart() + offset);

        MediaObject mob2 = nextSc.getAllMedia().get(0);
        float tos = mob2.getTrimEnd();
        // For static media, the second half ends at the end value from getSceneRange for currIndex
        // in newScenes, not at the media's own trimEnd.
        if (TimeUtils.isStaticMedia(mob2.copy())) {
            int[] sceneRange = getSceneRange(currIndex, newScenes);
            tos = sceneRange[1];
        }
        mob2.setTimeRange(mob2.getTrimStart() + offset, tos);

        MediaObject currBg = currScene.getBackground();
        if (currBg != null) {

            MediaObject fromMOB = currScene.getAllMedia().get(0);
            boolean sameSource = isSameMediaPath(fromMOB, currBg);
            // A background made from the same file as the first media is retimed to the second
            // half's trim range so it stays in step with the foreground. Other backgrounds are
            // copied unchanged. The first half keeps its original background object without
            // retiming.
            if (sameSource) {
                MediaObject newBgOb = currBg.copy();
                newBgOb.setTimeRange(mob2.getTrimStart(), mob2.getTrimEnd());
                nextSc.setBackground(newBgOb);
            } else {
                nextSc.setBackground(currBg.copy());
            }
        } else {
            nextSc.setBackground(currScene.getBackgroundColor());
        }

        // The current scene is written back at currIndex, and the second half is inserted right
        // after it.
        newScenes.set(currIndex, currScene);
        newScenes.add(currIndex + 1, nextSc);
    }

    public void saveCollageInfos(Context context, ArrayList<CollageInfo> collageOps) {
        // Loads the current project from the VEAPI singleton, replaces its collage list and syncs
        // it. Any exception is logged and swallowed, so the caller gets no failure signal.
        try {
            ShortVideoInfoImp videoInfo = VEAPI.getInstance().getShortVideoInfo();
            //拼贴数据保存
            videoInfo.setCollageInfos(collageOps);
            VEAPI.getInstance().syncToDB(context, videoInfo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void copyAnimation(List<Scene> scenes, MediaObject drawObject) {
        // drawObject must carry a VideoOb tag and a non-null anim param, because animParam.copy()
        // runs for every other media. animInfo may be null.
        VideoOb vob1 = (VideoOb) drawObject.getTag();
        AnimInfo animInfo = vob1.getAnimInfo();
        MediaAnimParam animParam = vob1.getAnimParam();
        for (Scene vsc : scenes) {
            List<MediaObject> vmobs = vsc.getAllMedia();
            for (MediaObject vmob : vmobs) {

                // Reference comparison: only the exact drawObject instance is skipped, so other
                // media with the same path are still updated.
                if (vmob == drawObject) {
                    continue;
                }

                Object tag = vmob.getTag();
                VideoOb vob = null;
                if (tag instanceof VideoOb) {
                    vob = (VideoOb) tag;
                } else {
                    vob = VideoOb.createVideoOb(vmob.getMediaPath());
                    vmob.setTag(vob);
                }

                // This setAnimation call runs for every media, even when animInfo is null. The
                // call that applies animInfo's id, loop flag and duration follows only when
                // animInfo is present.
                vmob.setAnimation(2, 0, false, 0);

                if (animInfo != null) {
                    vmob.setAnimation(1, animInfo.getAnimId(), animInfo.isLoop(), animParam.getAnimationDuration());
                }

                // Each media gets its own copy of the param and info, so editing one media's
                // animation later does not change the others.
                vob.setAnimParam(animParam.copy());

                if (animInfo != null) {
                    vob.setAnimInfo(animInfo.copy());
                }
            }
        }
    }

    public void flipMedia(boolean isFlipHor, MediaObject mob) {
        // When the display is turned by about 90 or 270 degrees, the requested axis is swapped so
        // the flip follows what is shown on screen.
        if (isRotatedQuarter(mob)) {
            isFlipHor = !isFlipHor;
        }
        FlipType flipType = mob.getFlipType();
        if (isFlipHor) {
            // A horizontal flip toggles the horizontal part of the flip type and mirrors the
            // returned Rect across the media width. For example, with a width of 1000, left 100
            // and right 300 become 700 and 900. From the VERTICAL and VERTICAL_HORIZONTAL states,
            // the Rect is mirrored only when the media is rotated by a quarter turn.
            Rect rect = mob.getClipRect();
            if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == flipType) {
                mob.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                if (isRotatedQuarter(mob)) {
                    rect.set(mob.getWidth() - rect.right, rect.top, mob.getWidth() - rect.left, rect.bottom);
                }
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == flipType) {
                mob.setFlipType(FlipType.FLIP_TYPE_NONE);
                rect.set(mob.getWidth() - rect.right, rect.top, mob.getWidth() - rect.left, rect.bottom);
            } else if (FlipType.FLIP_TYPE_VERTICAL == flipType) {
                mob.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
                if (isRotatedQuarter(mob)) {
                    rect.set(mob.getWidth() - rect.right, rect.top, mob.getWidth() - rect.left, rect.bottom);
                }
            } else {
                mob.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
                rect.set(mob.getWidth() - rect.right, rect.top, mob.getWidth() - rect.left, rect.bottom);
            }
        } else {
            // A vertical flip toggles the vertical part of the flip type. The Rect is mirrored
            // across the height only when starting from VERTICAL or from NONE (the else branch).
            Rect rect = mob.getClipRect();
            if (FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL == flipType) {
                mob.setFlipType(FlipType.FLIP_TYPE_HORIZONTAL);
            } else if (FlipType.FLIP_TYPE_VERTICAL == flipType) {
                mob.setFlipType(FlipType.FLIP_TYPE_NONE);
                rect.set(rect.left, mob.getHeight() - rect.bottom, rect.right, mob.getHeight() - rect.top);
            } else if (FlipType.FLIP_TYPE_HORIZONTAL == flipType) {
                mob.setFlipType(FlipType.FLIP_TYPE_VERTICAL_HORIZONTAL);
            } else {
                mob.setFlipType(FlipType.FLIP_TYPE_VERTICAL);
                rect.set(rect.left, mob.getHeight() - rect.bottom, rect.right, mob.getHeight() - rect.top);
            }
        }
        mob.refresh();
    }

    private boolean isRotatedQuarter(MediaObject mob) {
        boolean rotatedQuarter = false;
        // Java's % keeps the sign, so the angle stays between -359 and 359. Only values within 45
        // of 90 or of 270 count as a quarter turn. For example, 100 gives true and 180 gives
        // false.
        int showAngle = mob.getShowAngle() % 360;
        if (Math.abs(showAngle - 90) > 45) {
            int showAngle2 = showAngle - 270;
            if (Math.abs(showAngle2) > 45) {
            } else {
                rotatedQuarter = true;
            }
        } else {
            rotatedQuarter = true;
        }
        return rotatedQuarter;
    }


    public void openMediaPicker(Context context, boolean isVideo, int maxSelect) {
        // Passes 1 to SelectMediaActivity.open for a video request and 2 otherwise, always with
        // false as the third argument.
        if (isVideo) {
            SelectMediaActivity.open(context, 1, false, maxSelect);
        } else {
            SelectMediaActivity.open(context, 2, false, maxSelect);
        }
    }

    public Scene createSceneFrom(Scene srcScene, MediaObject srcMOb) {
        // Display settings from the source scene's first media are copied onto srcMOb, which is
        // changed directly and placed in the returned scene.
        MediaObject fromMOB = srcScene.getAllMedia().get(0);
        boolean isFromImage = fromMOB.getMediaType() == MediaType.MEDIA_IMAGE_TYPE;


        srcMOb.setEffectInfos(fromMOB.getEffectInfos());
        srcMOb.setAlpha(fromMOB.getAlpha());
        srcMOb.setMixFactor(fromMOB.getMixFactor());
        srcMOb.setSpeed(fromMOB.getSpeed());
        srcMOb.setShowRectF(fromMOB.getShowRectF());
        srcMOb.setShowAngle(fromMOB.getShowAngle());
        // When the source is an image, its duration is carried over and srcMOb is trimmed to
        // 0..that duration, so the new scene keeps the same length.
        if (isFromImage) {
            srcMOb.setIntrinsicDuration(fromMOB.getIntrinsicDuration());
            srcMOb.setTimeRange(0, fromMOB.getDuration());
        }

        Scene mScene1 = VirtualVideo.createScene();
        // A background made from the same file as the source media is rebuilt from srcMOb's path
        // with the same filters and show angle. Any other background object is reused directly.
        if (srcScene.getBackground() != null && srcScene.getBackground().getMediaPath().equals(fromMOB.getMediaPath())) {
            try {
                MediaObject bgOb = new MediaObject(srcMOb.getMediaPath());
                bgOb.setAspectRatioFitMode(AspectRatioFitMode.KEEP_ASPECTRATIO);
                bgOb.changeFilterList(srcScene.getBackground().getFilterList());
                bgOb.setShowAngle(srcMOb.getShowAngle());
                mScene1.setBackground(bgOb);
            } catch (InvalidArgumentException e) {
                e.printStackTrace();
            }
        } else {
            mScene1.setBackground(srcScene.getBackground());
        }

        mScene1.setBackground(srcScene.getBackgroundColor());
        mScene1.addMedia(srcMOb);
        return mScene1;
    }


    /**
     * 将转场信息列表交给场景列表所拥有的转场
     */
    public void applyTransitions(List<Scene> scenes, ArrayList<Transition> transitions) {
        // Transition k is assigned to scene k only when both lists have the same length; otherwise
        // no scene is changed.
        int tmp = scenes.size();
        if (tmp == transitions.size()) {
            for (int k = 0; k < tmp; k++) {
                Scene currSc = scenes.get(k);
                currSc.setTransition(transitions.get(k));
            }
        }
        // The caller's transition list is emptied in both cases, so it cannot be reused after this
        // call.
        transitions.clear();
    }
}
