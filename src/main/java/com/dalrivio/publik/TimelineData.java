/*
 * Holds the timeline state of an edit, shared through the static instance from getInstance. It
 * stores lists of words, stickers, MOs, collages, audios, background and effect sounds, plus one
 * Music with its start and trim. Setters clear an owned list and copy the given elements in. The
 * UntilNow queries use mCurrentTime, so setCurrentTime must come first: they return items that
 * start before it, and an item that crosses it is returned as a copy ending there. trimAfter drops
 * and recycles items that end past a cut point, and clear recycles everything along with the image
 * caches and FontLoader.
 */
package com.dalrivio.publik;

import com.alvaza.Music;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MediaObject;
import com.alvaza.models.caption.CaptionObject;
import com.dalrivio.publik.fragment.AudioInfo;
import com.dalrivio.publik.cache.ThumbnailCache;
import com.dalrivio.publik.cache.ImageCache2;
import com.dalrivio.publik.data.FontLoader;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfo;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimelineData {
    private final String mStoreKey = "vparams";
    /**
     * The timeline offset of the background music. setMusicStart shifts words, stickers, audios
     * and background sounds by each change in this value.
     */
    private int mMusicStart = 0;
    private int mMusicTrim;
    /**
     * The cut-off point for the UntilNow, finished, caption and watermark queries. It is compared
     * directly with each item's start and end values.
     */
    private int mCurrentTime;
    private ArrayList<WordInfo> mWords = new ArrayList<>();
    private ArrayList<StickerInfo> mStickers = new ArrayList<>();
    private ArrayList<MOInfo> mMOs = new ArrayList<>();
    private ArrayList<CollageInfo> mCollages = new ArrayList<>();
    private double mSpeed = -1;

    private ArrayList<AudioInfo> mAudios = new ArrayList<>();
    private ArrayList<SoundInfo> mBgSounds = new ArrayList<>();
    private ArrayList<SoundInfo> mFxSounds = new ArrayList<>();
    private Music mMusic;

    /**
     * The shared instance returned by getInstance; the public constructor can still create
     * separate instances.
     */
    private static TimelineData sInstance = new TimelineData();

    public static TimelineData getInstance() {
        return sInstance;
    }

    public TimelineData() {
    }

    /**
     * @return 背景音乐在时间轴上的开始时间
     */
    public int getMusicStart() {
        return mMusicStart;
    }

    /**
     * Shifts the items by the difference from the old start and then stores the new one. For
     * example, going from 1000 to 3000 gives move 2000, and setting 1000 afterwards gives -2000,
     * moving them back.
     */
    public void setMusicStart(int start) {
        int len = mWords.size();
        int move = start - mMusicStart;
        for (int i = 0; i < len; i++) {
            WordInfo info = mWords.get(i);
            info.offTimeLine(move);
        }

        len = mStickers.size();
        for (int i = 0; i < len; i++) {
            StickerInfo info = mStickers.get(i);
            info.offTimeLine(move);
        }

        // Audios take the shift after conversion with TimeUtils.ms2s, while words, stickers and
        // background sounds take the raw difference.
        for (AudioInfo info : mAudios) {
            info.offset(TimeUtils.ms2s(move));
        }

        for (SoundInfo info : mBgSounds) {
            info.offset(move);
        }

        mMusicStart = start;
    }

    /**
     * @return 背景音乐的裁剪点
     */
    public int getMusicTrim() {
        return mMusicTrim;
    }

    public void setMusicTrim(int trim) {
        mMusicTrim = trim;
    }

    /**
     * @return 返回当前时间
     */
    public int getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * 设置当前时间
     */
    public void setCurrentTime(int time) {
        mCurrentTime = time;
    }

    /**
     * @param collages 图片列表
     */
    public void setCollages(List<CollageInfo> collages) {
        // Like setWords, setMOs, setStickers and setAudios, this empties the list before addAll. A
        // null argument therefore throws NullPointerException and leaves the list empty.
        mCollages.clear();
        mCollages.addAll(collages);
    }

    /**
     * @param words 字幕列表或文字列表
     */
    public void setWords(List<WordInfo> words) {
        mWords.clear();
        mWords.addAll(words);
    }

    public void setMOs(ArrayList<MOInfo> mos) {
        mMOs.clear();
        mMOs.addAll(mos);
    }

    /**
     * 获取当前时间前的字幕列表或文字列表
     */
    public ArrayList<WordInfo> getWordsUntilNow() {
        // Keeps items whose start is before the current time. With current 5000: a word spanning
        // 2000–8000 is returned as a copy ending at 5000, a word spanning 1000–3000 is returned as
        // is, and one starting at 6000 is left out.
        int start = getCurrentTime();
        ArrayList<WordInfo> words = new ArrayList<>();

        int len = mWords.size();
        for (int i = 0; i < len; i++) {
            WordInfo word = mWords.get(i);
            if (word.getStart() < start) {
                if (word.getEnd() > start) {
                    WordInfo temp = new WordInfo(word);
                    temp.setEnd(start);
                    word = temp;
                }
                // Items that finish before the current time are added as the stored instances, so
                // changes to them through the result also change this store.
                words.add(word);
            }
        }
        return words;
    }

    /**
     * 获取当前时间前的去水印列表
     */
    public ArrayList<MOInfo> getMOsUntilNow() {
        // Applies the same rule as getWordsUntilNow to mMOs, copying any entry that crosses the
        // current time.
        int start = getCurrentTime();
        ArrayList<MOInfo> mos = new ArrayList<>();

        int len = mMOs.size();
        for (int i = 0; i < len; i++) {
            MOInfo mo = mMOs.get(i);
            if (mo.getStart() < start) {
                if (mo.getEnd() > start) {
                    MOInfo temp = new MOInfo(mo);
                    temp.setEnd(start);
                    mo = temp;
                }
                mos.add(mo);
            }
        }
        return mos;
    }

    /**
     * @return 返回当前时间前时间轴片段列表
     */
    public ArrayList<CollageInfo> getCollagesUntilNow() {
        // Converts mCurrentTime with TimeUtils.ms2s before comparing it with the media object's
        // timeline values.
        return getCollagesBefore(TimeUtils.ms2s(getCurrentTime()));
    }

    /**
     * 当前时间前的片段列表
     */
    public ArrayList<CollageInfo> getCollagesBefore(float current) {
        ArrayList<CollageInfo> collages = new ArrayList<>();
        int len = mCollages.size();
        for (int i = 0; i < len; i++) {
            CollageInfo collage = mCollages.get(i);
            MediaObject m = collage.getMediaObject();
            if (m.getTimelineFrom() < current) {
                if (m.getTimelineTo() > current) {
                    collage.fixMediaLine(m.getTimelineFrom(), current);
                }
                collages.add(collage);
            }
        }
        return collages;
    }


    /**
     * 设置STICKER列表
     *
     * @param stickers STICKER列表
     */
    public void setStickers(List<StickerInfo> stickers) {
        mStickers.clear();
        mStickers.addAll(stickers);
    }

    /**
     * 获取当前时间前的STICKER列表
     */
    public ArrayList<StickerInfo> getStickersUntilNow() {
        int start = mCurrentTime;
        ArrayList<StickerInfo> stickers = new ArrayList<>();

        int len = mStickers.size();
        for (int i = 0; i < len; i++) {
            StickerInfo sticker = mStickers.get(i);
            if (sticker.getStart() < start) {
                if (sticker.getEnd() > start) {
                    StickerInfo temp = new StickerInfo(sticker);
                    temp.setEnd(start);
                    sticker = temp;
                }
                stickers.add(sticker);
            }
        }
        return stickers;
    }

    /**
     * 获取当前时间已经显示够的贴纸列表
     */
    public ArrayList<StickerInfo> getFinishedStickers() {
        ArrayList<StickerInfo> stickerInfos = new ArrayList<>();
        int start = mCurrentTime;
        if (mStickers != null && mStickers.size() > 0) {
            for (StickerInfo stickerInfo : mStickers) {
                // Includes stickers that end exactly at the current time (end <= current) and
                // skips null entries; stickers still running are left out.
                if (stickerInfo != null && stickerInfo.getEnd() <= start) {
                    stickerInfos.add(stickerInfo);
                }
            }
        }
        return stickerInfos;
    }

    /**
     * Returns the internal list itself, so callers see and change the stored stickers.
     */
    public ArrayList<StickerInfo> getStickers() {
        return mStickers;
    }

    /**
     * Recycles words, MOs, audios, both sound lists and stickers before emptying them, while
     * collages are only emptied. mMusicStart, mMusicTrim and mCurrentTime keep their values.
     */
    public void clear() {
        int len = mWords.size();
        for (int i = 0; i < len; i++) {
            mWords.get(i).recycle();
        }
        mWords.clear();

        len = mMOs.size();
        for (int i = 0; i < len; i++) {
            mMOs.get(i).recycle();
        }
        mMOs.clear();

        ImageCache2.getInstance().recycle();
        ThumbnailCache.getInstance().recycle();
        FontLoader.release();

        if (mMusic != null) {
            mMusic = null;
        }

        len = mAudios.size();
        for (int i = 0; i < len; i++) {
            mAudios.get(i).recycle();
        }
        mAudios.clear();

        for (SoundInfo info : mBgSounds) {
            info.recycle();
        }
        mBgSounds.clear();

        for (SoundInfo info : mFxSounds) {
            info.recycle();
        }
        mFxSounds.clear();

        len = mStickers.size();
        for (int i = 0; i < len; i++) {
            mStickers.get(i).recycle();
        }
        mStickers.clear();

        mCollages.clear();
    }

    /**
     * @param audios 音频列表
     */
    public void setAudios(ArrayList<AudioInfo> audios) {
        mAudios.clear();
        mAudios.addAll(audios);
    }

    /**
     * 获取当前时间前的音频列表
     */
    public ArrayList<AudioInfo> getAudiosUntilNow() {
        // Uses getStartRecordTime and getEndRecordTime as the interval; an audio that crosses the
        // current time is copied and its end record time set to the current time.
        int start = getCurrentTime();
        ArrayList<AudioInfo> audios = new ArrayList<>();

        int len = mAudios.size();
        for (int i = 0; i < len; i++) {
            AudioInfo audio = mAudios.get(i);
            if (audio.getStartRecordTime() < start) {
                if (audio.getEndRecordTime() > start) {
                    AudioInfo temp = new AudioInfo(audio);
                    temp.setEndRecordTime(start);
                    audio = temp;
                }
                audios.add(audio);
            }
        }
        return audios;
    }

    /**
     * 裁剪掉指定时间之后的内容
     */
    public void trimAfter(int end) {
        //处理背景音效裁剪
        for (Iterator<SoundInfo> iterator = mBgSounds.iterator(); iterator.hasNext(); ) {
            SoundInfo info = iterator.next();
            if (info.getEnd() > end) {
                info.recycle();
                iterator.remove();
            }
        }

        //处理音频裁剪
        for (int i = 0; i < mAudios.size(); i++) {
            AudioInfo info = mAudios.get(i);
            if (info.getEndRecordTime() > end) {
                info.recycle();
                // Decrementing i after the removal re-checks the element that shifted into this
                // slot, so back-to-back matches are not skipped.
                mAudios.remove(i--);
            }
        }

        for (int i = 0; i < mWords.size(); i++) {
            WordInfo info = mWords.get(i);
            if (info.getEnd() > end) {
                info.recycle();
                mWords.remove(i--);
            }
        }

        for (int i = 0; i < mStickers.size(); i++) {
            StickerInfo info = mStickers.get(i);
            if (info.getEnd() > end) {
                info.recycle();
                mStickers.remove(i--);
            }
        }

        // Music whose timeline start, converted with TimeUtils.s2ms, lies past the cut is dropped.
        // Otherwise, if its end passes the cut, its range is reset through setTimelineRange.
        if (mMusic != null) {
            if (TimeUtils.s2ms(mMusic.getTimelineStart()) > end) {
                mMusic = null;
            } else if (TimeUtils.s2ms(mMusic.getTimelineEnd()) > end) {
                mMusic.setTimelineRange(mMusic.getTimelineEnd(), TimeUtils.ms2s(end));
            }
        }
    }

    /**
     * @param music 背景音乐
     */
    public void setMusic(Music music) {
        mMusic = music;
    }

    /**
     * 清除背景音乐
     */
    public void clearMusic() {
        if (mMusic != null) {
            mMusic = null;
        }
    }

    /**
     * @return 当前的背景音乐
     */
    public Music getMusic() {
        if (mMusic != null) {
            // Each call rewrites the range from mMusicStart and the negated mMusicTrim, both
            // converted with TimeUtils.ms2s, and sets 1.5 fades. Any range set earlier, including
            // by trimAfter, is replaced.
            mMusic.setTimelineRange(TimeUtils.ms2s(mMusicStart), -TimeUtils.ms2s(mMusicTrim));
            mMusic.setFadeInOut(1.5f, 1.5f);
            return mMusic;
        }
        return null;
    }

    /**
     * 返回字幕集合CaptionObject
     */
    public ArrayList<CaptionObject> getCaptions() {
        // Only words that ended by the current time yield captions. A word that crosses the
        // current time has its own end set to it in place but is not added. With current 5000, a
        // word spanning 3000–7000 becomes 3000–5000 and is left out, and a later call at 5000 then
        // includes it.
        ArrayList<CaptionObject> captions = new ArrayList<>();

        if (mWords != null && mWords.size() > 0) {
            for (WordInfo word : mWords) {
                if (word.getEnd() <= mCurrentTime) {
                    captions.add(word.getCaptionObject());
                } else {
                    if (word.getStart() < mCurrentTime && mCurrentTime <= word.getEnd()) {
                        word.setEnd(mCurrentTime);
                    }
                }
            }
        }
        return captions;
    }

    public ArrayList<WordInfo> getWords() {
        return mWords;
    }

    /**
     * 返回去水印集合DewatermarkObject
     */
    public ArrayList<DewatermarkObject> getWatermarks() {
        // Applies the same two cases as getCaptions to mMOs, returning getObject for each finished
        // entry and shortening any entry that crosses the current time in place.
        ArrayList<DewatermarkObject> mods = new ArrayList<>();

        if (mMOs != null && mMOs.size() > 0) {
            for (MOInfo word : mMOs) {
                if (word.getEnd() <= mCurrentTime) {
                    mods.add(word.getObject());
                } else {
                    if (word.getStart() < mCurrentTime && mCurrentTime <= word.getEnd()) {
                        word.setEnd(mCurrentTime);
                    }
                }
            }
        }
        return mods;
    }

    /**
     * 设置背景音效集合
     */
    public void setBgSounds(ArrayList<SoundInfo> bgSounds) {
        mBgSounds.clear();
        // Null or empty input leaves the list empty instead of throwing.
        if (bgSounds != null && bgSounds.size() > 0) {
            mBgSounds.addAll(bgSounds);
        }
    }

    /**
     * 获取当前时间前的所有背景音效
     */
    public ArrayList<SoundInfo> getBgSoundsUntilNow() {
        // Applies the same rule as getWordsUntilNow to background sounds, copying any sound that
        // crosses the current time.
        int start = getCurrentTime();
        ArrayList<SoundInfo> espeeds = new ArrayList<>();

        int len = mBgSounds.size();
        for (int i = 0; i < len; i++) {
            SoundInfo bgs = mBgSounds.get(i);
            if (bgs.getStart() < start) {
                if (bgs.getEnd() > start) {
                    SoundInfo temp = new SoundInfo(bgs);
                    temp.setEnd(start);
                    bgs = temp;
                }
                espeeds.add(bgs);
            }
        }
        return espeeds;
    }

    /**
     * 设置音效集合
     */
    public void setFxSounds(ArrayList<SoundInfo> fxSounds) {
        mFxSounds.clear();
        if (fxSounds != null && fxSounds.size() > 0) {
            mFxSounds.addAll(fxSounds);
        }
    }

    /**
     * 获取当前时间前的所有音效
     */
    public ArrayList<SoundInfo> getFxSoundsUntilNow() {
        // Applies the same rule to mFxSounds, which setMusicStart does not shift.
        int start = getCurrentTime();
        ArrayList<SoundInfo> espeeds = new ArrayList<>();

        int len = mFxSounds.size();
        for (int i = 0; i < len; i++) {
            SoundInfo bgs = mFxSounds.get(i);
            if (bgs.getStart() < start) {
                if (bgs.getEnd() > start) {
                    SoundInfo temp = new SoundInfo(bgs);
                    temp.setEnd(start);
                    bgs = temp;
                }
                espeeds.add(bgs);
            }
        }
        return espeeds;
    }
}
