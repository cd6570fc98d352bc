/*
 * Holds a theme template and lays it onto an editing timeline passed in as an EditDataHandler. The
 * template is built up through the add* methods: per-scene packs, head and foot packs, and global
 * collages, effects, filters, stickers, words and sounds. theme() lays out the whole theme, and
 * addScene, deleteScene, modifyScene and splitScene adjust the timeline after edits; every path
 * except splitScene ends in addGlobalMaterial. That method first removes every entry carrying this
 * themeId and then adds fresh tagged copies, so running it again replaces the previous copies
 * instead of stacking more on top. The template travels through a Parcel, with a leading tag
 * string and a version number in front of the data.
 */
package com.pelvovik.model.theme;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.EffectsTag;
import com.pelvovik.model.ExtEffectInfo;
import com.pelvovik.model.ExtSceneParam;
import com.pelvovik.model.FilterInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.ParticleInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.model.doodle.DoodleInfo;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.EditDataHandler;
import com.alvaza.models.EffectInfo;
import com.alvaza.models.MediaObject;
import com.alvaza.models.Scene;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * The getters return the live lists rather than copies, so a caller that edits them changes what
 * later theme passes will apply.
 */
public class Material implements Parcelable {
    @SuppressWarnings("unused")
    private static final String VER_TAG = "Material";
    /**
     * Written right after the tag string in writeToParcel; readFromParcel picks which leading
     * lists to read by comparing against this number.
     */
    private static final int VER = 1;
    /**
     * Length of one theme cycle, in the same seconds scale as the toSeconds values it is added to;
     * addGlobalMaterial uses it as the step between repeated collages and to place foot collages
     * back from the end.
     */
    private float themeDuration;
    /**
     * Stamped on every copy this class puts on the timeline, so later passes can find and remove
     * exactly those entries and leave the user's own entries alone.
     */
    private int themeId;
    /**
     * Body packs, assigned to scenes in rotation by index modulo the list size; getIndex matches
     * timeline ranges against their PackTimeLine.
     */
    private ArrayList<MaterialPackItem> packList = new ArrayList<>();
    private ArrayList<CollageInfo> collageList = new ArrayList<>();
    private ArrayList<ExtEffectInfo> effectList = new ArrayList<>();
    private ArrayList<FilterInfo> filterList = new ArrayList<>();
    private ArrayList<StickerInfo> stickerList = new ArrayList<>();
    private ArrayList<WordInfoExt> wordInfoList = new ArrayList<>();
    private ArrayList<SoundInfo> soundList = new ArrayList<>();

    /**
     * The durations of the head packs are summed into headTime, and theme() turns each head pack
     * into a scene inserted in front of the body scenes.
     */
    private ArrayList<MaterialPackItem> headPackList = new ArrayList<>();
    private ArrayList<CollageInfo> headCollageList = new ArrayList<>();
    /**
     * The foot durations are summed into footTime, which shortens the window for repeated
     * collages; theme() turns each foot pack into a scene appended at the end.
     */
    private ArrayList<MaterialPackItem> footPackList = new ArrayList<>();
    private ArrayList<CollageInfo> footCollageList = new ArrayList<>();

    /**
     * All lists start empty, so a template built only from this constructor lays no material until
     * the add* methods fill it.
     */
    public Material(float duration, int themeId) {
        this.themeDuration = duration;
        this.themeId = themeId;
    }

    /**
     * Rebuilds the theme-owned global material on line for a total length of duration seconds. For
     * each kind it removes the entries tagged with themeId, then adds copies of the template
     * entries. Collages repeat every themeDuration inside the window between headTime and duration
     * - footTime. Words, stickers, filters and effects are stretched from their own start to the
     * end of the timeline. Sounds loop from their start until duration. The originals in the
     * template lists are copied rather than added, except that each sound template has its end
     * reset before it is copied.
     */
    private void addGlobalMaterial(EditDataHandler line,
                                   float headTime, float footTime, float duration) {
        // 往主题总数据加入主题素材列表中的数据
        ArrayList<CollageInfo> collages = new ArrayList<>();
        // This removal pass runs before any copy is added, so copies from the last run are dropped
        // and the new copies are not counted twice.
        for (Iterator<CollageInfo> iterator = line.getCollages().iterator();
             iterator.hasNext(); ) {
            CollageInfo collageInfo = iterator.next();
            if (collageInfo.getThemeId() == themeId) {
                iterator.remove();
            }
        }

        // Built copies go into the local collages list and reach line only at the end, after the
        // head and foot collages have joined them.
        if (collageList.size() > 0) {
            for (CollageInfo info : collageList) {
                // Repeats each collage once per theme cycle while its shifted start stays inside
                // the window. Example: start 1s, headTime 2, themeDuration 5, duration 20,
                // footTime 3 gives a limit of 17; i = 0, 1, 2 give starts 3, 8 and 13, and i = 3
                // would give 18, so the loop stops after three copies.
                for (int i = 0; TimeUtils.toSeconds(info.getStart()) + (i * themeDuration)
                        + headTime < duration - footTime; i++) {
                    CollageInfo collageInfo = info.copy();
                    collageInfo.setThemeId(themeId);
                    collageInfo.setId(TimeUtils.newId());
                    collageInfo.offset(headTime + i * themeDuration);
                    // A copy whose end runs past the frame of duration - footTime is clipped to
                    // that point, keeping its start, so no repetition spills into the foot
                    // section.
                    if (collageInfo.getEnd() > TimeUtils.toFrames(duration
                            - footTime)) {
                        collageInfo.updateLineTime(TimeUtils.toSeconds(collageInfo.getStart()),
                                duration - footTime);
                    }
                    collages.add(collageInfo);
                }
            }
        }

        for (Iterator<WordInfoExt> iterator = line.getWordExts().iterator();
             iterator.hasNext(); ) {
            WordInfoExt wordInfo = iterator.next();
            if (wordInfo.getThemeId() == themeId) {
                iterator.remove();
            }
        }

        // Each template word becomes one copy spanning from its own timeline start to the frame of
        // the full duration, so it covers head, body and foot alike.
        if (wordInfoList.size() > 0) {
            for (WordInfoExt info : wordInfoList) {
                WordInfoExt wordInfo = info.copy();
                wordInfo.setThemeId(themeId);
                wordInfo.setId(TimeUtils.newTimelineId());
                wordInfo.setTimeline(wordInfo.getTimeLineFrom(),
                        TimeUtils.toFrames(duration));  // duration to frame
                // The false flag is passed through unchanged. addSticker below receives the same
                // false, while addFilter and setEffect take no such flag.
                line.addWordExt(wordInfo, false);
            }
        }

        for (Iterator<StickerInfo> iterator = line.getStickers().iterator();
             iterator.hasNext(); ) {
            StickerInfo stickerInfo = iterator.next();
            if (stickerInfo.getThemeId() == themeId) {
                iterator.remove();
            }
        }

        if (stickerList.size() > 0) {
            // Stickers follow the same pattern as words: one copy each, stretched to the end frame
            // of the full duration.
            for (StickerInfo stickerInfo : stickerList) {
                StickerInfo info = stickerInfo.copy();
                info.setThemeId(themeId);
                info.setId(TimeUtils.newTimelineId());
                info.setTimelineRange(info.getTimeLineFrom(),
                        TimeUtils.toFrames(duration));  // duration to frame
                line.addSticker(info, false);
            }
        }

        for (Iterator<FilterInfo> iterator = line.getFilters().iterator();
             iterator.hasNext(); ) {
            FilterInfo filterInfo = iterator.next();
            if (filterInfo.getThemeId() == themeId) {
                iterator.remove();
            }
        }

        if (filterList.size() > 0) {
            for (FilterInfo filterInfo : filterList) {
                FilterInfo info = filterInfo.copy();
                info.setThemeId(themeId);
                info.setId(TimeUtils.newTimelineId());
                // Filters keep their start time and end at the frame of duration, the same rule as
                // words and stickers.
                info.setLineTime(info.getStartTime(), TimeUtils.toFrames(duration));
                line.addFilter(info);
            }
        }

        // Effects carry the theme id inside an EffectsTag rather than on themselves, so only
        // entries with such a tag can match and be removed.
        for (Iterator<ExtEffectInfo> iterator = line.getEffects().iterator();
             iterator.hasNext(); ) {
            EffectInfo effectInfo = iterator.next();
            EffectsTag tag;
            if (effectInfo.getTag() instanceof EffectsTag) {
                tag = (EffectsTag) effectInfo.getTag();
            } else {
                tag = null;
            }
            if (tag != null && tag.getThemeId() == themeId) {
                iterator.remove();
            }
        }

        if (effectList.size() > 0) {
            for (ExtEffectInfo info : effectList) {
                // 复制一份
                ExtEffectInfo effectInfo = info.copy();
                // A template effect without an EffectsTag gets a new one attached to its copy.
                // Without it the theme id could not be stored, and the next removal pass would not
                // find the copy.
                EffectsTag tag = null;
                if (effectInfo.getTag() instanceof EffectsTag) {
                    tag = (EffectsTag) effectInfo.getTag();
                } else {
                    tag = new EffectsTag("", "无效果", null, TimeUtils.newId());
                    effectInfo.setTag(tag);
                }
                tag.setThemeId(themeId);
                tag.setId(TimeUtils.newTimelineId());
                // Unlike words and stickers, the effect range is given duration in seconds without
                // toFrames, matching effects being compared in seconds elsewhere in this class.
                effectInfo.setTimelineRange(effectInfo.getStartTime(), duration);
                line.setEffect(effectInfo);
            }
        }

        // 添加拼图
        if (headCollageList.size() > 0) {
            // Head collages are copied with no offset, so they keep the positions given in the
            // template.
            for (CollageInfo info : headCollageList) {
                CollageInfo collageInfo = info.copy();
                collageInfo.setThemeId(themeId);
                collageInfo.setId(TimeUtils.newId());
                collages.add(collageInfo);
            }
        }
        if (footCollageList.size() > 0) {
            for (CollageInfo info : footCollageList) {
                CollageInfo collageInfo = info.copy();
                collageInfo.setThemeId(themeId);
                collageInfo.setId(TimeUtils.newId());
                // Foot collages are shifted so that the final theme cycle ends at the timeline's
                // end. Example: duration 20 and themeDuration 5 shift each one by 15.
                collageInfo.offset(duration - themeDuration);
                collages.add(collageInfo);
            }
        }

        if (collages.size() > 0)
            for (CollageInfo info : collages) {
                // Repeated, head and foot collages all go through addCollageWithUi in that order,
                // in contrast to words and stickers, which were added directly as they were built.
                line.addCollageWithUi(info, false);
            }

        Iterator<SoundInfo> iterator = line.getMusicInfoList().iterator();
        while (iterator.hasNext()) {
            SoundInfo soundInfo = iterator.next();
            if (soundInfo.getThemeId() == themeId) {
                iterator.remove();
            }
        }

        // Copies are appended to the list returned by line.getMusicInfoList(). It is the same list
        // that was filtered just above.
        ArrayList<SoundInfo> musics = line.getMusicInfoList();
        // The sound templates are iterated directly, and the setLineTime call below changes the
        // template entry itself, not a copy.
        Iterator<SoundInfo> itr = soundList.iterator();
        while (itr.hasNext()) {
            SoundInfo info = itr.next();
            float dur = info.getDuration();
            // Resets the template's end to start plus its duration in frames, so copies start out
            // with one clip length before offset and clipping.
            info.setLineTime(info.getStart(), info.getStart() + TimeUtils.toFrames(dur));
            // Loops the sound across the whole timeline. Example: start 0, clip 4s, duration 10
            // gives copies at 0, 4 and 8; the copy at 8 would end at 12, so the check below clips
            // it to the frame of 10.
            for (int i = 0; TimeUtils.toSeconds(info.getStart()) + i * dur < duration; i++) {
                SoundInfo soundInfo = info.copy();
                soundInfo.setThemeId(themeId);
                soundInfo.offset(TimeUtils.toFrames(i * dur));
                soundInfo.setId(TimeUtils.newId());
                if (soundInfo.getEnd() > TimeUtils.toFrames(duration)) {
                    soundInfo.setLineTime(soundInfo.getStart(), TimeUtils.toFrames(duration));
                }
                musics.add(soundInfo);
            }
        }
    }

    /**
     * Removes every entry tagged with the given themeId from the effect, collage, word, sticker,
     * filter, doodle, mosaic and particle lists. addGlobalMaterial re-adds only collages, words,
     * stickers, filters and effects, so doodles, mosaics and particles removed here are not
     * restored by that call.
     */
    private void delete(EditDataHandler line, int themeId) {
        EffectsTag tag;
        for (Iterator<ExtEffectInfo> iterator =
             line.getEffects().iterator(); iterator.hasNext(); ) {
            EffectInfo effectInfo = iterator.next();
            // Effects whose tag is not an EffectsTag carry no theme id and are kept.
            if (effectInfo.getTag() instanceof EffectsTag) {
                tag = ((EffectsTag) effectInfo.getTag());

                if (tag.getThemeId() == themeId) {
                    iterator.remove();
                }
            }
        }

        for (Iterator<CollageInfo> iterator = line.getCollages().iterator();
             iterator.hasNext(); ) {
            CollageInfo collageInfo = iterator.next();
            if (collageInfo.getThemeId() == themeId) {
                iterator.remove();
            }
        }

        for (Iterator<WordInfoExt> iterator =
             line.getWordExts().iterator(); iterator.hasNext(); ) {
            WordInfoExt wordInfo = iterator.next();
            if (wordInfo.getThemeId() == themeId) {
                iterator.remove();
            }
        }

        for (Iterator<StickerInfo> iterator =
             line.getStickers().iterator(); iterator.hasNext(); ) {
            StickerInfo stickerInfo = iterator.next();
            if (stickerInfo.getThemeId() == themeId) {
                iterator.remove();
            }
        }

        for (Iterator<FilterInfo> iterator =
             line.getFilters().iterator(); iterator.hasNext(); ) {
            FilterInfo filterInfo = iterator.next();
            if (filterInfo.getThemeId() == themeId) {
                iterator.remove();
            }
        }

        // The last three lists are cleared here but are not rebuilt by any code in this class.
        for (Iterator<DoodleInfo> iterator =
             line.getDoodles().iterator(); iterator.hasNext(); ) {
            DoodleInfo doodleInfo = iterator.next();
            if (doodleInfo.getThemeId() == themeId) {
                iterator.remove();
            }
        }

        for (Iterator<MOInfo> iterator =
             line.getMosaics().iterator(); iterator.hasNext(); ) {
            MOInfo mosaic = iterator.next();
            if (mosaic.getThemeId() == themeId) {
                iterator.remove();
            }
        }

        for (Iterator<ParticleInfo> iterator =
             line.getParticles().iterator(); iterator.hasNext(); ) {
            ParticleInfo particle = iterator.next();
            if (particle.getThemeId() == themeId) {
                iterator.remove();
            }
        }
    }

    /**
     * Rescales the length of each entry tagged with themeId by scale and keeps its start where it
     * is. Each kind reads its own start and duration accessors, so the units differ: effects,
     * doodles and particles use floats, while words, stickers, filters and mosaics truncate the
     * new end to an int.
     */
    private void modify(EditDataHandler line,
                        int themeId, float scale) {
        EffectsTag tag;
        for (Iterator<ExtEffectInfo> iterator =
             line.getEffects().iterator(); iterator.hasNext(); ) {
            EffectInfo effectInfo = iterator.next();
            if (effectInfo.getTag() instanceof EffectsTag) {
                tag = ((EffectsTag) effectInfo.getTag());

                if (tag.getThemeId() == themeId) {
                    // Example: an effect from 2.0 to 4.0 with scale 1.5 becomes 2.0 to 5.0.
                    float dur = (effectInfo.getEndTime() - effectInfo.getStartTime()) * scale;
                    float start = effectInfo.getStartTime();
                    effectInfo.setTimelineRange(start, start + dur);
                }
            }
        }

        for (Iterator<CollageInfo> iterator = line.getCollages().iterator();
             iterator.hasNext(); ) {
            CollageInfo collageInfo = iterator.next();
            if (collageInfo.getThemeId() == themeId) {
                MediaObject mediaInfo = collageInfo.getMediaObject();
                // A collage takes its length and start from its MediaObject instead of from the
                // CollageInfo itself.
                float dur = mediaInfo.getDuration() * scale;
                float start = mediaInfo.getTimelineFrom();
                collageInfo.updateLineTime(start, start + dur);
            }
        }

        for (Iterator<WordInfoExt> iterator = line.getWordExts().iterator();
             iterator.hasNext(); ) {
            WordInfoExt wordInfo = iterator.next();
            if (wordInfo.getThemeId() == themeId) {
                // The scaled length is truncated before it is added. Example: a duration of 25
                // with scale 0.5 gives 12, not 12.5.
                int dur = (int) (wordInfo.getDuration() * scale);
                int start = wordInfo.getStart();
                wordInfo.setTimeline(start, start + dur);
            }
        }

        for (Iterator<StickerInfo> iterator = line.getStickers().iterator();
             iterator.hasNext(); ) {
            StickerInfo stickerInfo = iterator.next();
            if (stickerInfo.getThemeId() == themeId) {
                // Example: a sticker starting at 100 with a duration of 50 and scale 1.5 gets end
                // (int)(75 + 100) = 175.
                int end = (int) (stickerInfo.getDuration() * scale + stickerInfo.getStart());
                stickerInfo.setTimelineRange(stickerInfo.getStart(), end);
            }
        }

        for (Iterator<FilterInfo> iterator = line.getFilters().iterator();
             iterator.hasNext(); ) {
            FilterInfo filterInfo = iterator.next();
            if (filterInfo.getThemeId() == themeId) {
                // The filter's duration goes through toFrames before scaling and its start time is
                // added as is, which differs from stickers and mosaics, whose durations are used
                // without conversion.
                int end = (int) (TimeUtils.toFrames(filterInfo.getDuration()) * scale
                        + filterInfo.getStartTime());
                filterInfo.setLineTime(filterInfo.getStartTime(), end);
            }
        }

        for (Iterator<DoodleInfo> iterator = line.getDoodles().iterator();
             iterator.hasNext(); ) {
            DoodleInfo doodleInfo = iterator.next();
            if (doodleInfo.getThemeId() == themeId) {
                float dur = (doodleInfo.getDuration() * scale);
                float start = doodleInfo.getTimeLineStart();
                doodleInfo.setTimeLine(start, start + dur);
            }
        }

        for (Iterator<MOInfo> iterator = line.getMosaics().iterator();
             iterator.hasNext(); ) {
            MOInfo mosaic = iterator.next();
            if (mosaic.getThemeId() == themeId) {
                int end = (int) (mosaic.getDuration() * scale + mosaic.getTimeLineFrom());
                mosaic.setTimelineRange(mosaic.getTimeLineFrom(), end);
            }
        }

        for (Iterator<ParticleInfo> iterator = line.getParticles().iterator();
             iterator.hasNext(); ) {
            ParticleInfo particle = iterator.next();
            if (particle.getThemeId() == themeId) {
                float dur = particle.getDuration() * scale;
                float start = particle.getTimelineStart();
                particle.setTimeline(start, start + dur);
            }
        }
    }

    /**
     * Cuts each entry of oldThemeId that strictly straddles newStart (seconds) in two. The
     * original keeps its start and now ends at newStart; a copy tagged with newThemeId and given a
     * new id covers newStart to the old end. Example: a word spanning 2s to 6s split at 4s leaves
     * the original at 2s to 4s and a copy at 4s to 6s. Entries that only touch newStart at an edge
     * are left whole.
     */
    private void split(EditDataHandler line, int oldThemeId,
                       int newThemeId, float newStart) {
        EffectsTag tag;
        ArrayList<ExtEffectInfo> effectInfos = new ArrayList<>();
        for (ExtEffectInfo effect : line.getEffects()) {
            if (effect.getTag() instanceof EffectsTag) {
                tag = ((EffectsTag) effect.getTag());

                // Effects are compared directly in seconds, while words, stickers and filters
                // below compare their frame values against toFrames(newStart).
                if (tag.getThemeId() == oldThemeId &&
                        effect.getStartTime() < newStart &&
                        effect.getEndTime() > newStart) {
                    // 复制一份
                    ExtEffectInfo newInfo = effect.copy();
                    // The copy of an EffectsTag-tagged effect still holds an EffectsTag, so the
                    // fallback branch creates a tag only if copy() does not carry one over.
                    EffectsTag newTag = null;
                    if (newInfo.getTag() instanceof EffectsTag) {
                        newTag = (EffectsTag) newInfo.getTag();
                    } else {
                        newTag = new EffectsTag("", "无效果", null, TimeUtils.newId());
                        newInfo.setTag(newTag);
                    }
                    newTag.setThemeId(newThemeId);
                    newTag.setId(TimeUtils.newTimelineId());
                    // The original is shortened only after it has been copied, so the copy still
                    // holds the old end when its own range is set.
                    effect.setTimelineRange(effect.getStartTime(), newStart);
                    newInfo.setTimelineRange(newStart, newInfo.getEndTime());
                    effectInfos.add(newInfo);
                }
            }
        }
        // New parts are collected and appended after the loop, because adding them during the
        // for-each would change the list being iterated.
        line.getEffects().addAll(effectInfos);

        ArrayList<CollageInfo> collages = new ArrayList<>();
        for (Iterator<CollageInfo> iterator = line.getCollages().iterator();
             iterator.hasNext(); ) {
            CollageInfo collageInfo = iterator.next();
            // Collages split only when they strictly straddle newStart, like the other entries.
            if (collageInfo.getThemeId() == oldThemeId
                    && collageInfo.getStart() < TimeUtils.toFrames(newStart)
                    && collageInfo.getEnd() > TimeUtils.toFrames(newStart)) {

                CollageInfo newCollage = collageInfo.copy();
                newCollage.setThemeId(newThemeId);
                newCollage.setId(TimeUtils.newId());
                // The original collage's frame start is converted back to seconds because
                // updateLineTime is given second values here, just as in addGlobalMaterial.
                collageInfo.updateLineTime(TimeUtils.toSeconds(collageInfo.getStart()), newStart);
                newCollage.updateLineTime(newStart, TimeUtils.toSeconds(newCollage.getEnd()));
                collages.add(newCollage);
            }
        }
        // The new split collages are placed ahead of all existing entries in the list passed to
        // line.setCollages.
        collages.addAll(line.getCollages());
        line.setCollages(collages);

        ArrayList<WordInfoExt> listWordInfo = new ArrayList<>();
        for (Iterator<WordInfoExt> iterator = line.getWordExts().iterator();
             iterator.hasNext(); ) {
            WordInfoExt wordInfo = iterator.next();
            if (wordInfo.getThemeId() == oldThemeId) {
                if (wordInfo.getStart() < TimeUtils.toFrames(newStart)
                        && wordInfo.getEnd() > TimeUtils.toFrames(newStart)) {
                    WordInfoExt word = wordInfo.copy();
                    word.setThemeId(newThemeId);
                    word.setId(TimeUtils.newTimelineId());
                    // Word timelines are set in frames, so newStart is converted with toFrames for
                    // both halves of the cut.
                    wordInfo.setTimeline(wordInfo.getStart(), TimeUtils.toFrames(newStart));
                    word.setTimeline(TimeUtils.toFrames(newStart), word.getEnd());
                    listWordInfo.add(word);
                }
            }
        }
        line.getWordExts().addAll(listWordInfo);


        ArrayList<StickerInfo> listSticker = new ArrayList<>();
        for (Iterator<StickerInfo> iterator = line.getStickers().iterator();
             iterator.hasNext(); ) {
            StickerInfo stickerInfo = iterator.next();
            if (stickerInfo.getThemeId() == oldThemeId) {
                if (stickerInfo.getStart() < TimeUtils.toFrames(newStart)
                        && stickerInfo.getEnd() > TimeUtils.toFrames(newStart)) {
                    StickerInfo sticker = stickerInfo.copy();
                    sticker.setThemeId(newThemeId);
                    sticker.setId(TimeUtils.newTimelineId());
                    stickerInfo.setTimelineRange(stickerInfo.getStart(), TimeUtils.toFrames(newStart));
                    sticker.setTimelineRange(TimeUtils.toFrames(newStart), sticker.getEnd());
                    listSticker.add(sticker);
                }
            }
        }
        line.getStickers().addAll(listSticker);

        ArrayList<FilterInfo> listFilterInfo = new ArrayList<>();
        for (Iterator<FilterInfo> iterator = line.getFilters().iterator();
             iterator.hasNext(); ) {
            FilterInfo filterInfo = iterator.next();
            if (filterInfo.getThemeId() == oldThemeId) {
                if (filterInfo.getStartTime() < TimeUtils.toFrames(newStart)
                        && filterInfo.getEndTime() > TimeUtils.toFrames(newStart)) {
                    FilterInfo filter = filterInfo.copy();
                    filter.setThemeId(newThemeId);
                    filter.setId(TimeUtils.newTimelineId());
                    filterInfo.setLineTime(filterInfo.getStartTime(), TimeUtils.toFrames(newStart));
                    filter.setLineTime(TimeUtils.toFrames(newStart), filter.getEndTime());
                    listFilterInfo.add(filter);
                }
            }
        }
        line.getFilters().addAll(listFilterInfo);

        // 涂鸦
        ArrayList<DoodleInfo> doodleInfos = new ArrayList<>();
        for (Iterator<DoodleInfo> iterator = line.getDoodles().iterator();
             iterator.hasNext(); ) {
            DoodleInfo doodle = iterator.next();
            if (doodle.getThemeId() == oldThemeId) {
                if (doodle.getTimeLineStart() < newStart
                        && doodle.getTimeLineEnd() > newStart) {
                    DoodleInfo doodleInfo = doodle.copy();
                    doodleInfo.setThemeId(newThemeId);
                    // Doodles get their new id from a setId call with no argument, unlike the
                    // other kinds, which are given a value from TimeUtils.
                    doodleInfo.setId();
                    doodle.setTimeLine(doodle.getTimeLineStart(), newStart);
                    doodleInfo.setTimeLine(newStart, doodleInfo.getTimeLineEnd());
                    doodleInfos.add(doodleInfo);
                }
            }
        }
        line.getDoodles().addAll(doodleInfos);

        // 马赛克
        ArrayList<MOInfo> mosaicInfos = new ArrayList<>();
        for (Iterator<MOInfo> iterator = line.getMosaics().iterator();
             iterator.hasNext(); ) {
            MOInfo mosaic = iterator.next();
            if (mosaic.getThemeId() == oldThemeId) {
                // Mosaic bounds are converted to seconds for the test, but the cut itself is
                // written back in frames.
                if (TimeUtils.toSeconds(mosaic.getTimeLineFrom()) < newStart
                        && TimeUtils.toSeconds(mosaic.getTimeLineTo()) > newStart) {
                    MOInfo moInfo = mosaic.copy();
                    moInfo.setThemeId(newThemeId);
                    moInfo.setId(TimeUtils.newId());
                    mosaic.setTimelineRange(mosaic.getTimeLineFrom(), TimeUtils.toFrames(newStart));
                    moInfo.setTimelineRange(TimeUtils.toFrames(newStart), moInfo.getTimeLineTo());
                    mosaicInfos.add(moInfo);
                }
            }
        }
        line.getMosaics().addAll(mosaicInfos);

        // 粒子
        ArrayList<ParticleInfo> particleInfos = new ArrayList<>();
        for (Iterator<ParticleInfo> iterator = line.getParticles().iterator();
             iterator.hasNext(); ) {
            ParticleInfo particle = iterator.next();
            if (particle.getThemeId() == oldThemeId) {
                // Particles, like doodles, are tested and cut in seconds with no conversion.
                if (particle.getTimelineStart() < newStart
                        && particle.getTimelineEnd() > newStart) {
                    ParticleInfo particleInfo = particle.copy();
                    particleInfo.setThemeId(newThemeId);
                    particleInfo.setId(TimeUtils.newId());
                    particle.setTimeline(particle.getTimelineStart(), newStart);
                    particleInfo.setTimeline(newStart, particleInfo.getTimelineEnd());
                    particleInfos.add(particleInfo);
                }
            }
        }
        line.getParticles().addAll(particleInfos);
    }

    /**
     * The add* methods append the given object itself. addGlobalMaterial later places copies of
     * collages, effects, filters, stickers and words on the timeline, not these instances.
     */
    public void addCollage(CollageInfo collage) {
        collageList.add(collage);
    }

    public void addEffect(ExtEffectInfo effect) {
        effectList.add(effect);
    }

    public void addFilter(FilterInfo filter) {
        filterList.add(filter);
    }

    public void addFootCollage(CollageInfo collage) {
        footCollageList.add(collage);
    }

    public void addFootPack(MaterialPackItem footPack) {
        footPackList.add(footPack);
    }

    public void addHeadCollage(CollageInfo collage) {
        headCollageList.add(collage);
    }

    public void addHeadPack(MaterialPackItem headPack) {
        headPackList.add(headPack);
    }

    public void addPack(MaterialPackItem pack) {
        packList.add(pack);
    }

    /**
     * Applies body packs to scenes being added at position index and then rebuilds the global
     * material. Unlike theme(), it does not change the timeline duration and does not insert head
     * or foot scenes. themeStart is the seconds position where the first new scene begins; each
     * following scene starts after the total duration of the scenes before it.
     */
    public void addScene(EditDataHandler line,
                         List<Scene> sceneList, int index, float themeStart) {
        float headTime = 0.f, footTime = 0.f, sceneStart = 0.f;
        if (headPackList.size() > 0) {
            float duration = 0.f;
            for (MaterialPackItem info : headPackList) {
                duration += info.getTimeLine().getDuration();
            }
            headTime = duration;
        }

        if (footPackList.size() > 0) {
            float duration = 0.f;
            for (MaterialPackItem info : footPackList) {
                duration += info.getTimeLine().getDuration();
            }
            footTime = duration;
        }
        // line.getDuration() is converted with toSeconds, so it is read as frames.
        // addGlobalMaterial gets the unchanged total.
        float totalTime = TimeUtils.toSeconds(line.getDuration());

        if (packList.size() > 0) {
            // Chooses where in the pack rotation the new scenes continue, counting past the head
            // and foot entries. Example: index 5 with one head pack, one foot pack and three body
            // packs gives 5 + 1 - 1 - 1 = 4, then 4 % 3 = 1, so scene i uses pack (i + 1) % 3.
            int scroll = index + 1 - headPackList.size() - footPackList.size();
            scroll = scroll % packList.size();
            // Packs are given the end of the body section, before the foot, as their limit.
            float themeTime = totalTime - footTime;

            for (int i = 0; i < sceneList.size(); i++) {
                Scene scene = sceneList.get(i);

                MaterialPackItem info = packList.get((i + scroll) % packList.size());
                info.themeApply(line, scene, themeTime, themeStart + sceneStart);
                sceneStart += scene.getDuration();
            }
        }
        // 添加 主题的效果
        addGlobalMaterial(line, headTime, footTime, totalTime);

    }

    public void addSound(SoundInfo sound) {
        soundList.add(sound);
    }

    public void addSticker(StickerInfo sticker) {
        stickerList.add(sticker);
    }

    public void addWordInfo(WordInfoExt word) {
        wordInfoList.add(word);
    }

    /**
     * Shortens the timeline by the removed scene's length and writes it back in frames before
     * anything else. If the scene is tagged as a theme scene, its entries are removed; then the
     * global material is rebuilt against the shorter total. Example: a 30s timeline losing a 6s
     * scene becomes 24s, and repeated collages and looped sounds are laid again up to 24s.
     */
    public void deleteScene(EditDataHandler line, Scene curScene) {
        float headTime = 0.f, footTime = 0.f, totalTime = 0.f;

        int size = headPackList.size();
        if (size > 0) {
            float duration = 0.f;
            for (MaterialPackItem info : headPackList) {
                duration += info.getTimeLine().getDuration();
            }
            headTime = duration;
        }

        size = footPackList.size();
        if (size > 0) {
            float duration = 0.f;
            for (MaterialPackItem info : footPackList) {
                duration += info.getTimeLine().getDuration();
            }
            footTime = duration;
        }

        // The new total must be computed before addGlobalMaterial runs, since that method clips
        // copies to the length it is given.
        totalTime = TimeUtils.toSeconds(line.getDuration()) - curScene.getDuration();
        line.setDuration(TimeUtils.toFrames(totalTime));
        Object tag = curScene.getTag();
        if (tag instanceof ExtSceneParam) {
            ExtSceneParam sceneTag = (ExtSceneParam) tag;
            // Only scenes whose tag is an ExtSceneParam marked as a theme scene lead to removal;
            // other scenes only shorten the timeline.
            if (sceneTag.isTheme()) {
                delete(line, sceneTag.getThemeId());
            }
        }

        addGlobalMaterial(line, headTime, footTime, totalTime);
    }

    public ArrayList<MaterialPackItem> getFootPackList() {
        return footPackList;
    }

    public ArrayList<MaterialPackItem> getHeadPackList() {
        return headPackList;
    }

    /**
     * Maps a time range to pack positions. If begin falls inside a head pack it returns {-1,
     * headIndex}; inside a foot pack it returns {-2, footIndex}. Otherwise it returns {start,
     * finish} over packList, defaulting to 0 and the last index. With an empty packList and no
     * head or foot match, the result is {0, -1}.
     */
    public int[] getIndex(float begin, float end) {
        int start = 0, finish = packList.size() - 1;
        if (headPackList.size() > 0) {
            for (int i = 0; i < headPackList.size(); i++) {
                PackTimeLine timeLine = headPackList.get(i).getTimeLine();

                // For head and foot packs, begin must be more than 0.03 before the pack's end to
                // count. A begin in that last sliver falls through to the next checks.
                if (begin >= timeLine.getLineFrom() && begin < timeLine.getLineTo() - 0.03f) {
                    return new int[]{-1, i};
                }
            }
        }

        if (footPackList.size() > 0) {
            for (int i = 0; i < footPackList.size(); i++) {
                PackTimeLine timeLine = footPackList.get(i).getTimeLine();

                if (begin >= timeLine.getLineFrom() && begin < timeLine.getLineTo() - 0.03f) {
                    return new int[]{-2, i};
                }
            }
        }

        // Example: body packs covering [0,3), [3,6) and [6,9) with begin 4 and end 7: i = 1 sets
        // start to 1, and i = 2 matches end and sets finish to 2, giving {1, 2}. The break means a
        // pack after the one holding end is never tested for begin.
        for (int i = 0; i < packList.size(); i++) {
            PackTimeLine timeLine = packList.get(i).getTimeLine();
            if (begin >= timeLine.getLineFrom()
                    && begin < timeLine.getLineTo()) {
                start = i;
            }
            if (end >= timeLine.getLineFrom()
                    && end < timeLine.getLineTo()) {
                finish = i;
                break;
            }
        }

        return new int[]{start, finish};
    }

    public ArrayList<MaterialPackItem> getPackList() {
        return packList;
    }

    /**
     * Rescales the entries of a theme scene by scale and then rebuilds the global material. The
     * total duration is read from line unchanged here, so any change in scene length must already
     * be reflected in line before this call.
     */
    public void modifyScene(EditDataHandler line,
                            Scene curScene, float scale) {
        float headTime = 0.f, footTime = 0.f, totalTime = 0.f;
        if (headPackList.size() > 0) {
            float duration = 0.f;
            for (MaterialPackItem info : headPackList) {
                duration += info.getTimeLine().getDuration();
            }
            headTime = duration;
        }

        if (footPackList.size() > 0) {
            float duration = 0.f;
            for (MaterialPackItem info : footPackList) {
                duration += info.getTimeLine().getDuration();
            }
            footTime = duration;
        }

        totalTime = TimeUtils.toSeconds(line.getDuration());

        Object tag = curScene.getTag();
        if (tag instanceof ExtSceneParam) {
            ExtSceneParam sceneTag = (ExtSceneParam) tag;

            if (sceneTag.isTheme()) {
                modify(line, sceneTag.getThemeId(), scale);
            }
        }

        addGlobalMaterial(line, headTime, footTime, totalTime);
    }

    /**
     * Reads fields in the order writeToParcel wrote them. Data that starts with the tag string is
     * read in the full layout. Otherwise the read position is restored and reading begins at
     * themeDuration; in that case the leading lists keep whatever they held before, which for a
     * new instance is empty.
     */
    public void readFromParcel(Parcel in) {
        int pos = in.dataPosition();
        // Reading the string advances the parcel, so the saved pos lets the no-tag path rewind and
        // read that slot again as the float.
        if ("Material".equals(in.readString())) {
            int ver = in.readInt();
            if (ver >= 1) {
                // These four lists are read only when the stored version is at least 1, in the
                // same order writeToParcel writes them.
                filterList = in.createTypedArrayList(FilterInfo.CREATOR);
                effectList = in.createTypedArrayList(ExtEffectInfo.CREATOR);
                stickerList = in.createTypedArrayList(StickerInfo.CREATOR);
                wordInfoList = in.createTypedArrayList(WordInfoExt.CREATOR);
            }

            if (ver >= 0) {
                headCollageList = in.createTypedArrayList(CollageInfo.CREATOR);
                footCollageList = in.createTypedArrayList(CollageInfo.CREATOR);
            }
        } else
            in.setDataPosition(pos);

        // From here on the layout is the same for both branches and must stay in step with the
        // second half of writeToParcel.
        this.themeDuration = in.readFloat();
        this.themeId = in.readInt();

        packList = in.createTypedArrayList(MaterialPackItem.CREATOR);
        collageList = in.createTypedArrayList(CollageInfo.CREATOR);
        soundList = in.createTypedArrayList(SoundInfo.CREATOR);

        headPackList = in.createTypedArrayList(MaterialPackItem.CREATOR);
        footPackList = in.createTypedArrayList(MaterialPackItem.CREATOR);
    }

    /**
     * Finds the body pack that gave the current scene its theme id and splits that theme's entries
     * at newStart, moving the later parts to the id the same pack reports for uuid. If the scene
     * tag is not an ExtSceneParam, oldThemeId stays 0, so a pack reporting 0 for the scene is
     * used. If no pack matches, nothing changes.
     */
    public void splitScene(EditDataHandler line, Scene curScene,
                           String uuid, float newStart) {
        Object tag = curScene.getTag();
        int oldThemeId = 0;
        if (tag instanceof ExtSceneParam) {
            ExtSceneParam sceneTag = (ExtSceneParam) tag;

            oldThemeId = sceneTag.getThemeId();
        }

        for (MaterialPackItem info : packList) {
            if (info.getThemeId(curScene.identifier) == oldThemeId) {
                // Only the first matching pack is used; the break stops a second split of entries
                // that were just cut.
                split(line, oldThemeId, info.getThemeId(uuid), newStart);
                break;
            }
        }
    }

    /**
     * Lays the whole theme onto line for the given scenes. It grows the duration by the head and
     * foot lengths and applies body packs to scenes in rotation, offset by headTime. It then
     * inserts head scenes at the front and appends foot scenes to sceneList, which is changed in
     * place, and finally adds the global material. Example: five scenes with three body packs use
     * packs 0, 1, 2, 0, 1.
     */
    public void theme(EditDataHandler line, List<Scene> sceneList) {
        float headTime = 0.f, footTime = 0.f, totalTime = 0.f, themeTime = 0f, sceneStart = 0f;
        if (headPackList.size() > 0) {
            float duration = 0.f;
            for (MaterialPackItem info : headPackList) {
                duration += info.getTimeLine().getDuration();
            }
            headTime = duration;
        }

        if (footPackList.size() > 0) {
            float duration = 0.f;
            for (MaterialPackItem info : footPackList) {
                duration += info.getTimeLine().getDuration();
            }
            footTime = duration;
        }
        // The total grows by the head and foot lengths and is written back with line.setDuration in
        // frames before any pack is applied.
        totalTime = TimeUtils.toSeconds(line.getDuration()) + headTime + footTime;
        line.setDuration(TimeUtils.toFrames(totalTime));

        if (packList.size() > 0) {
            // Every body pack receives the end of the body section, the grown total minus the
            // foot, as its limit.
            themeTime = totalTime - footTime;
            for (int i = 0; i < sceneList.size(); i++) {
                Scene scene = sceneList.get(i);
                MaterialPackItem info = packList.get(i % packList.size());
                // Scene starts are accumulated before the head scenes are inserted, so each body
                // scene is placed after headTime plus the durations of the scenes before it.
                info.themeApply(line, scene, themeTime, sceneStart + headTime);
                sceneStart += scene.getDuration();
            }
        }

        if (headPackList.size() > 0) {
            for (int i = 0; i < headPackList.size(); i++) {
                MaterialPackItem info = headPackList.get(i);
                // Inserting at i keeps head scenes in headPackList order at the front. This runs
                // after the body loop, so the loop's indices still refer to the original scenes.
                sceneList.add(i, info.themeHead(line, totalTime));
            }
        }

        if (footPackList.size() > 0) {
            for (int i = 0; i < footPackList.size(); i++) {
                MaterialPackItem info = footPackList.get(i);
                // Each foot pack gets the total and the foot start (total minus footTime), and its
                // scene is appended after everything else.
                sceneList.add(info.themeFoot(line, totalTime, totalTime - footTime));
            }
        }

        // 添加 主题的效果
        addGlobalMaterial(line, headTime, footTime, totalTime);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the tag and version, then the four versioned lists and the head and foot collage
     * lists, then the fields that both read paths share. readFromParcel depends on this exact
     * order.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString("Material");
        dest.writeInt(VER);

        dest.writeTypedList(filterList);
        dest.writeTypedList(effectList);
        dest.writeTypedList(stickerList);
        dest.writeTypedList(wordInfoList);

        dest.writeTypedList(headCollageList);
        dest.writeTypedList(footCollageList);

        dest.writeFloat(themeDuration);
        dest.writeInt(themeId);

        dest.writeTypedList(packList);
        dest.writeTypedList(collageList);
        dest.writeTypedList(soundList);

        dest.writeTypedList(headPackList);
        dest.writeTypedList(footPackList);
    }

    /**
     * Rebuilds instances through the Parcel constructor, which hands all reading to
     * readFromParcel.
     */
    public static final Creator<Material> CREATOR = new Creator<Material>() {
        @Override
        public Material createFromParcel(Parcel in) {
            return new Material(in);
        }

        @Override
        public Material[] newArray(int size) {
            return new Material[size];
        }
    };

    /**
     * Field initializers run before readFromParcel, so on the no-tag path the lists that are not
     * read stay empty instead of null.
     */
    protected Material(Parcel in) {
        readFromParcel(in);
    }
}
