/*
 * Holds the editing timeline's shared state in one process-wide instance: word, sticker, MOInfo,
 * collage, audio and sound lists, the background music, its start and trim times, and the current
 * time in milliseconds. Setters replace list contents rather than the list objects, so each list
 * lives as long as the store. The AtCurrentTime getters read currentTime and return items that
 * began before it, cutting running ones off at that time, while the Finished getters return items
 * that have already ended. offsetTimeline and trimToTime change stored items in place, and release
 * recycles and clears the lists along with shared caches.
 */
package com.dalrivio.publik;

import com.tradplus.ads.StickerStyleManager;
import com.dalrivio.publik.cache.ImageCache2;
import com.tradplus.ads.TtfCache;
import com.alvaza.Music;
import com.alvaza.models.DewatermarkObject;
import com.alvaza.models.MediaObject;
import com.dalrivio.publik.fragment.AudioInfo;
import com.pelvovik.model.CollageInfo;
import com.pelvovik.model.MOInfo;
import com.pelvovik.model.SoundInfo;
import com.pelvovik.model.StickerInfo;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TimelineStore {
    /**
     * Created eagerly, and getInstance always returns this same object, although the public
     * constructor still allows separate stores.
     */
    private static TimelineStore instance = new TimelineStore();
    private final String paramsKey = "vparams";
    private Music backgroundMusic;
    private ArrayList<WordInfoExt> wordInfos;
    private ArrayList<StickerInfo> stickerInfos;
    private ArrayList<MOInfo> moInfos;
    private ArrayList<CollageInfo> collageInfos;
    private ArrayList<AudioInfo> audioInfos;
    private ArrayList<SoundInfo> soundInfos;
    private ArrayList<SoundInfo> secondarySoundInfos;
    /**
     * 获取音乐插入的时间点,用于计算BackgroundMusic的TimeLine
     */
    private int musicStartTime = 0;
    /**
     * 裁剪背景音乐的时间点
     */
    private int musicTrimTime = 0;
    /**
     * 编辑的当前显示时间
     */
    private int currentTime;

    private double cachedRatio = -1;

    /**
     * No list created here is ever reassigned, so setters copy into these lists, and getters that
     * return a list itself hand out the live storage.
     */
    public TimelineStore() {
        wordInfos = new ArrayList<>();
        stickerInfos = new ArrayList<>();
        moInfos = new ArrayList<>();
        collageInfos = new ArrayList<>();
        audioInfos = new ArrayList<>();
        soundInfos = new ArrayList<>();
        secondarySoundInfos = new ArrayList<>();
    }

    public static TimelineStore getInstance() {
        return instance;
    }

    //Setting

    public void setAudioInfos(ArrayList<AudioInfo> audioInfos) {
        // Clearing first makes this a replace; a null argument throws from addAll, unlike
        // setSoundInfos, which treats null as empty.
        this.audioInfos.clear();
        this.audioInfos.addAll(audioInfos);
    }

    /**
     * A copy: the subtitle panel edits it and hands it back through setAudioInfos, which clears
     * the stored list first.
     */
    public ArrayList<AudioInfo> getAudioInfos() {
        return new ArrayList<>(audioInfos);
    }

    public void setSoundInfos(ArrayList<SoundInfo> soundInfos) {
        this.soundInfos.clear();
        // A null or empty argument leaves the list empty.
        if (soundInfos != null && soundInfos.size() > 0) {
            this.soundInfos.addAll(soundInfos);
        }
    }

    public void setSecondarySoundInfos(ArrayList<SoundInfo> secondarySoundInfos) {
        this.secondarySoundInfos.clear();
        if (secondarySoundInfos != null && secondarySoundInfos.size() > 0) {
            this.secondarySoundInfos.addAll(secondarySoundInfos);
        }
    }

    public void setCollageInfos(List<CollageInfo> infos) {
        collageInfos.clear();
        collageInfos.addAll(infos);
    }

    public void setCurrentTime(int currentTime) {
        this.currentTime = currentTime;
    }

    public void setBackgroundMusic(Music backgroundMusic) {
        this.backgroundMusic = backgroundMusic;
    }

    public void setStickerInfos(List<StickerInfo> stickerInfos) {
        this.stickerInfos.clear();
        this.stickerInfos.addAll(stickerInfos);
    }

    /**
     * Returns the stored list itself, so a caller's changes act directly on the store.
     */
    public ArrayList<MOInfo> getMoInfos() {
        return moInfos;
    }

    public void setMoInfos(ArrayList<MOInfo> moInfos) {
        this.moInfos.clear();
        this.moInfos.addAll(moInfos);
    }

    public void setWordInfos(List<WordInfoExt> wordInfos) {
        this.wordInfos.clear();
        this.wordInfos.addAll(wordInfos);
    }

    //对LineTime 的操作

    public void offsetTimeline(int offset) {
        int wordSize = wordInfos.size();
        // offset is the new music start in milliseconds, and items move by the difference from the
        // previous start. For example, with musicStartTime 2000 and offset 5000, offsetTime is
        // 3000; a second call with 5000 gives 0.
        int offsetTime = offset - musicStartTime;
        for (int i = 0; i < wordSize; i++) {
            wordInfos.get(i).offTimeLine(offsetTime);
        }
        int stSize = stickerInfos.size();
        for (int i = 0; i < stSize; i++) {
            stickerInfos.get(i).offTimeLine(offsetTime);
        }

        for (AudioInfo audioInfo : audioInfos) {
            // AudioInfo.offset takes seconds, so the millisecond shift is converted here; words,
            // stickers and sounds take milliseconds. Secondary sounds, MOInfos and collages are
            // not shifted.
            audioInfo.offset(TimeUtils.msToS(offsetTime));
        }
        for (SoundInfo soundInfo : soundInfos) {
            soundInfo.offset(offsetTime);
        }
        // Stored last, because offsetTime above must be computed against the previous start.
        musicStartTime = offset;
    }

    public int getMusicStartTime() {
        return musicStartTime;
    }

    public void setMusicTrimTime(int musicTrimTime) {
        this.musicTrimTime = musicTrimTime;
    }

    public int getMusicTrimTime() {
        return musicTrimTime;
    }

    /**
     * 裁剪多余内容
     *
     * @param trimTime 裁剪时间
     */
    public void trimToTime(int trimTime) {

        // Items ending past trimTime are removed whole rather than shortened: with trimTime 8000,
        // an item ending at 8000 stays and one ending at 8001 goes. Sounds and audio are recycled
        // before removal, while words and stickers are only dropped.
        Iterator<SoundInfo> soundIterator = soundInfos.iterator();
        while (soundIterator.hasNext()) {
            SoundInfo soundInfo = soundIterator.next();
            if (soundInfo.getEnd() > trimTime) {
                soundInfo.recycle();
                // Removing through the iterator avoids the ConcurrentModificationException that a
                // list remove inside a for-each would raise.
                soundIterator.remove();
            }
        }
        for (int i = 0; i < audioInfos.size(); i++) {
            AudioInfo audioInfo = audioInfos.get(i);
            if (audioInfo.getEndRecordTime() > trimTime) {
                audioInfo.recycle();
                audioInfos.remove(i);
                // Stepping i back after remove(i) makes the next pass check the element that
                // shifted into slot i; without it, that element would be skipped.
                i--;

            }
        }

        for (int i = 0; i < wordInfos.size(); i++) {
            WordInfoExt wordInfo = wordInfos.get(i);
            if (wordInfo.getEnd() > trimTime) {
                wordInfos.remove(i);
                i--;
            }
        }
        for (int i = 0; i < stickerInfos.size(); i++) {
            StickerInfo stickerInfo = stickerInfos.get(i);
            if (stickerInfo.getEnd() > trimTime) {
                stickerInfos.remove(i);
                i--;
            }
        }
        if (backgroundMusic != null) {
            // Music timeline values are in seconds, so they are converted to milliseconds for the
            // comparison. Music starting after trimTime is dropped, and music running past it has
            // its end clamped to trimTime.
            if (TimeUtils.sToMs(backgroundMusic.getTimelineStart()) > trimTime) {
                backgroundMusic = null;
            } else {
                if (TimeUtils.sToMs(backgroundMusic.getTimelineEnd()) > trimTime) {
                    backgroundMusic.setTimelineRange(backgroundMusic.getTimelineStart(), TimeUtils.msToS(trimTime));
                }
            }
        }
    }

    /**
     * Only recordings starting strictly before currentTime are kept. One still running is copied
     * with its end set to now, leaving the stored one untouched. For example, at 5000 an item from
     * 3000 to 7000 comes back as a copy from 3000 to 5000, and an item starting at 5000 is
     * skipped.
     */
    public ArrayList<AudioInfo> getAudioInfosAtCurrentTime() {

        int nowTime = getCurrentTime();
        ArrayList<AudioInfo> results = new ArrayList<>();
        int size = audioInfos.size();
        for (int i = 0; i < size; i++) {
            AudioInfo audioInfo = audioInfos.get(i);
            if (audioInfo.getStartRecordTime() >= nowTime) {
                continue;
            }
            if (audioInfo.getEndRecordTime() > nowTime) {
                audioInfo = new AudioInfo(audioInfo);
                audioInfo.setEndRecordTime(nowTime);
            }

            results.add(audioInfo);

        }
        return results;
    }
    //CollageObj

    public ArrayList<CollageInfo> getCollageInfosAtCurrentTime() {
        // currentTime is in milliseconds while collage media times are in seconds, hence the
        // conversion.
        float nowTime = TimeUtils.msToS(getCurrentTime());
        return getCollageInfosAt(nowTime);
    }

    public ArrayList<CollageInfo> getCollageInfosAt(float nowTime) {
        ArrayList<CollageInfo> tmpCollageInfos = new ArrayList<>();
        int collageSize = this.collageInfos.size();

        for (int i = 0; i < collageSize; i++) {
            CollageInfo collageInfo = this.collageInfos.get(i);
            MediaObject child = collageInfo.getMediaObject();

            if (child.getTimelineFrom() >= nowTime) {
                continue;
            }
            if (child.getTimelineTo() > nowTime) {
                collageInfo.fixMediaLine(child.getTimelineFrom(), nowTime);
            }
            tmpCollageInfos.add(collageInfo);
        }
        return tmpCollageInfos;
    }

    public int getCurrentTime() {
        return currentTime;
    }

    public ArrayList<DewatermarkObject> getDewatermarkObjects() {
        ArrayList<DewatermarkObject> objects = new ArrayList<>();
        if (moInfos != null && moInfos.size() > 0) {
            for (MOInfo moInfo : moInfos) {
                // Ended MOInfos contribute their objects. An MOInfo spanning currentTime instead
                // has its stored end set to currentTime and is left out of this call; a later call
                // at the same time then finds end <= currentTime and adds it.
                if (moInfo.getEnd() <= currentTime) {
                    objects.add(moInfo.getObject());
                } else if (moInfo.getStart() < currentTime && currentTime <= moInfo.getEnd()) {
                    moInfo.setEnd(currentTime);
                }
            }
        }
        return objects;
    }

    //MOObj

    public ArrayList<MOInfo> getMoInfosAtCurrentTime() {

        int nowTime = getCurrentTime();
        ArrayList<MOInfo> results = new ArrayList<>();
        int size = moInfos.size();
        for (int i = 0; i < size; i++) {
            MOInfo stickerInfo = moInfos.get(i);
            if (stickerInfo.getStart() >= nowTime) {
                continue;
            }
            if (stickerInfo.getEnd() > nowTime) {
                // A running MOInfo is copied before its end is set, so the stored end stays
                // intact.
                stickerInfo = new MOInfo(stickerInfo);
                stickerInfo.setEnd(nowTime);
            }

            results.add(stickerInfo);

        }
        return results;
    }

    public Music getBackgroundMusic() {
        if (backgroundMusic != null) {
            // Each call sets the range again from musicStartTime and musicTrimTime, both converted
            // from milliseconds to seconds with the trim time passed negated, and sets a 1.5 fade
            // in and out before returning the stored object.
            backgroundMusic.setTimelineRange(TimeUtils.msToS(musicStartTime), -TimeUtils.msToS(musicTrimTime));
            backgroundMusic.setFadeInOut(1.5f, 1.5f);
            return backgroundMusic;
        }
        return null;
    }


    public ArrayList<StickerInfo> getFinishedStickers() {
        int time = currentTime;
        ArrayList<StickerInfo> list = new ArrayList<>();
        if (stickerInfos != null && stickerInfos.size() > 0) {
            for (StickerInfo temp : stickerInfos) {
                if (temp != null) {
                    // Stickers ending at or before currentTime are returned as the stored objects;
                    // null entries are skipped.
                    if (temp.getEnd() <= time) {
                        list.add(temp);
                    }
                }
            }
        }
        return list;
    }

    /**
     * 获取贴纸列表
     *
     * @return 列表
     */
    public ArrayList<StickerInfo> getStickerInfos() {
        // The live list, unlike getAudioInfos, which returns a copy.
        return stickerInfos;
    }

    //StickerObj

    /**
     * 获取当前时间点正在显示的贴图对象数组
     *
     * @return 数组
     */
    public ArrayList<StickerInfo> getStickerInfosAtCurrentTime() {
        int nowTime = currentTime;
        ArrayList<StickerInfo> results = new ArrayList<>();
        int size = stickerInfos.size();
        for (int i = 0; i < size; i++) {
            StickerInfo stickerInfo = stickerInfos.get(i);
            if (stickerInfo.getStart() >= nowTime) {
                continue;
            }
            // A sticker still running at nowTime is returned as a copy ending at nowTime, so the
            // stored sticker keeps its full end.
            if (stickerInfo.getEnd() > nowTime) {
                stickerInfo = new StickerInfo(stickerInfo);
                stickerInfo.setEnd(nowTime);
            }

            results.add(stickerInfo);

        }
        return results;
    }

    /**
     * Words starting before the current time. Ones still running are returned as copies with
     * their end set to now.
     */
    public ArrayList<WordInfoExt> getWordInfosAtCurrentTime() {

        int nowTime = getCurrentTime();
        ArrayList<WordInfoExt> results = new ArrayList<>();
        int size = wordInfos.size();
        for (int i = 0; i < size; i++) {
            WordInfoExt word = wordInfos.get(i);
            if (word.getStart() >= nowTime) {
                continue;
            }
            if (word.getEnd() > nowTime) {
                word = new WordInfoExt(word);
                word.setTimeline(word.getStart(), nowTime);
            }

            results.add(word);

        }
        return results;
    }

    public ArrayList<WordInfoExt> getFinishedWordInfos() {
        ArrayList<WordInfoExt> list = new ArrayList<>();
        if (wordInfos != null && wordInfos.size() > 0) {
            for (WordInfoExt temp : wordInfos) {
                // Finished words are returned as the stored objects, not as copies.
                if (temp.getEnd() <= currentTime) {
                    list.add(temp);
                } else if (temp.getStart() < currentTime) {
                    temp.getEnd();
                }
            }
        }
        return list;
    }

    /**
     * 获取创建好的WordInfo列表
     */
    public ArrayList<WordInfoExt> getWordInfos() {
        return wordInfos;
    }

    /**
     * Recycles MOInfos, audio, sounds, secondary sounds and stickers before clearing their lists,
     * and clears words and collages without recycling. Also empties the shared image,
     * sticker-style and font caches. musicStartTime, musicTrimTime and currentTime keep their
     * values.
     */
    public void release() {
        //清空文字
        wordInfos.clear();
        int size = moInfos.size();
        for (int i = 0; i < size; i++) {
            moInfos.get(i).recycle();
        }
        moInfos.clear();
        ImageCache2.getInstance().recycle();
        StickerStyleManager.getInstance().clearAll();
        TtfCache.clearCache();
        //清空音频
        if (backgroundMusic != null) {
            backgroundMusic = null;
        }

        size = audioInfos.size();
        for (int i = 0; i < size; i++) {
            audioInfos.get(i).recycle();
        }
        audioInfos.clear();
        for (SoundInfo soundInfo : soundInfos) {
            soundInfo.recycle();
        }
        soundInfos.clear();
        for (SoundInfo soundInfo : secondarySoundInfos) {
            soundInfo.recycle();
        }
        secondarySoundInfos.clear();

        size = stickerInfos.size();
        for (int i = 0; i < size; i++) {
            stickerInfos.get(i).recycle();
        }
        stickerInfos.clear();
        this.collageInfos.clear();

    }

    public void clearBackgroundMusic() {
        // Only the music is dropped; its start and trim times stay, and getBackgroundMusic returns
        // null until new music is set.
        if (backgroundMusic != null) {
            backgroundMusic = null;
        }
    }
}
