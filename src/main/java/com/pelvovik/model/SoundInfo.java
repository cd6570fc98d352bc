/*
 * Holds one audio clip's file, trim, timeline place and effect settings, and keeps an engine Music
 * object in step with them. getMusic builds the Music lazily from path and then runs applyToMusic
 * to push every stored setting onto it. After that, each setter writes its field and, when a Music
 * exists, forwards the same value so both sides agree. setMusic goes the other way, reading path,
 * trim, timeline, volume and speed back from a given Music. Copying, parcelling and recycle decide
 * whether a SoundInfo carries its Music along or rebuilds it from the file on next use.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alvaza.Music;
import com.alvaza.VirtualVideo;
import com.alvaza.models.MusicFilterType;
import com.pelvovik.model.equalizer.Equalizer;
import com.pelvovik.model.tts.TTSItem;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A sound on the editor's audio tracks (music, sound effect, recording, speech): its file, the
 * part of it used (trim), where it plays on the timeline, and its settings. The engine music is
 * made from these and kept in step with them.
 * <p>
 * Trim and timeline values are milliseconds; durations are seconds, as the engine's.
 */
public class SoundInfo implements Parcelable {
    private int id;
    private String name;
    private String path;
    private String internalPath;
    private String identifier;
    private int mode;
    private int level;
    private int serialNumber;
    private int themeId;
    /**
     * Timeline place in milliseconds; syncMusicLine only passes it on while end > start.
     */
    private int start;
    private int end;
    /**
     * Used part of the file in milliseconds. The engine range is only set while trimEnd >
     * trimStart, so an empty or reversed trim leaves the engine's range as it was.
     */
    private int trimStart;
    private int trimEnd;
    /**
     * Volume value handed straight to the engine; 100 is the starting value.
     */
    private int mixFactor = 100;
    /**
     * Constant speed. applyToMusic and setCurveInfo ignore it whenever curveInfo has speed points.
     */
    private float speed = 1f;
    private boolean holdPitch;
    private float audioFadeIn;
    private float audioFadeOut;
    private CurveInfo curveInfo;
    private Equalizer equalizer;
    private MusicFilterType musicFilterType = MusicFilterType.MUSIC_FILTER_NORMAL;
    /**
     * Sent together with musicFilterType on every setMusicFilter call.
     */
    private float pitch;
    /**
     * Noise level; applyToMusic only passes values above 0.
     */
    private int musicNsLevel;
    private ArrayList<Float> wavePoints;
    /**
     * timeList and autoTimeList are never null: the constructors, unparcelling, setTimeList and
     * setAutoTimeList all replace null with an empty list or keep the old one.
     */
    private ArrayList<Float> timeList = new ArrayList<>();
    private ArrayList<Float> autoTimeList = new ArrayList<>();
    private float beat;
    private boolean autoPlanting;
    private TTSItem ttsItem;
    /**
     * transient only affects Java serialization. writeToParcel writes music like the other fields,
     * so a parcelled sound arrives with its Music.
     */
    private transient Music music;

    public SoundInfo() {
        // A new sound takes a fresh id from TimeUtils.newId; the copy and parcel constructors keep
        // the source's id instead.
        id = TimeUtils.newId();
    }

    public SoundInfo(SoundInfo info) {
        id = info.id;
        name = info.name;
        path = info.path;
        internalPath = info.internalPath;
        identifier = info.identifier;
        mode = info.mode;
        level = info.level;
        serialNumber = info.serialNumber;
        themeId = info.themeId;
        start = info.start;
        end = info.end;
        trimStart = info.trimStart;
        trimEnd = info.trimEnd;
        mixFactor = info.mixFactor;
        speed = info.speed;
        holdPitch = info.holdPitch;
        audioFadeIn = info.audioFadeIn;
        audioFadeOut = info.audioFadeOut;
        // Nested objects go through copy(), a new Equalizer with setEqualizer, or new lists, so
        // editing a list on the copy does not touch the original's list.
        curveInfo = info.curveInfo == null ? null : info.curveInfo.copy();
        if (info.equalizer != null) {
            equalizer = new Equalizer(1);
            equalizer.setEqualizer(info.equalizer);
        }
        musicFilterType = info.musicFilterType;
        pitch = info.pitch;
        musicNsLevel = info.musicNsLevel;
        // wavePoints may stay null, unlike the two time lists.
        wavePoints = info.wavePoints == null ? null : new ArrayList<>(info.wavePoints);
        timeList = new ArrayList<>(info.timeList);
        autoTimeList = new ArrayList<>(info.autoTimeList);
        beat = info.beat;
        autoPlanting = info.autoPlanting;
        ttsItem = info.ttsItem == null ? null : info.ttsItem.copy();
        // The copy holds the Music returned by music.copy(). Because of that, recycle or setMusic
        // on one SoundInfo leaves the other's reference alone.
        music = info.music == null ? null : info.music.copy();
    }

    /**
     * A sound for a recorded voice, where it was recorded.
     */
    public SoundInfo(AudioInfo audio) {
        // this() assigns a new id first, which the next line replaces with the recording's own id.
        this();
        id = audio.getId();
        path = audio.getPath();
        mixFactor = audio.getMixFactor();
        start = audio.getStartRecordTime();
        end = audio.getEndRecordTime();
        trimStart = 0;
        // The whole recording is used: the trim runs from 0 to its timeline length. For example, a
        // recording from 2000 to 5000 gives trimStart 0 and trimEnd 3000.
        trimEnd = end - start;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field means
     * changing both methods together, or every later field reads the wrong bytes.
     */
    protected SoundInfo(Parcel in) {
        id = in.readInt();
        name = in.readString();
        path = in.readString();
        internalPath = in.readString();
        identifier = in.readString();
        mode = in.readInt();
        level = in.readInt();
        serialNumber = in.readInt();
        themeId = in.readInt();
        start = in.readInt();
        end = in.readInt();
        trimStart = in.readInt();
        trimEnd = in.readInt();
        mixFactor = in.readInt();
        speed = in.readFloat();
        holdPitch = in.readByte() != 0;
        audioFadeIn = in.readFloat();
        audioFadeOut = in.readFloat();
        curveInfo = in.readParcelable(CurveInfo.class.getClassLoader());
        equalizer = in.readParcelable(Equalizer.class.getClassLoader());
        int filter = in.readInt();
        // -1 marks a null filter on writing and comes back as MUSIC_FILTER_NORMAL. Other values
        // are ordinals, so reordering MusicFilterType changes what saved parcels mean.
        musicFilterType = filter < 0 ? MusicFilterType.MUSIC_FILTER_NORMAL : MusicFilterType.values()[filter];
        pitch = in.readFloat();
        musicNsLevel = in.readInt();
        // A null array, written for null wavePoints, keeps wavePoints null.
        float[] waves = in.createFloatArray();
        if (waves != null) {
            wavePoints = new ArrayList<>();
            for (float w : waves) {
                wavePoints.add(w);
            }
        }
        // toList turns a null array into an empty list, so the time lists never come back null.
        timeList = toList(in.createFloatArray());
        autoTimeList = new ArrayList<>(toList(in.createFloatArray()));
        beat = in.readFloat();
        autoPlanting = in.readByte() != 0;
        ttsItem = in.readParcelable(TTSItem.class.getClassLoader());
        music = in.readParcelable(Music.class.getClassLoader());
    }

    /**
     * Boxes a float array into a new list; null gives an empty list, not null.
     */
    private static ArrayList<Float> toList(float[] values) {
        ArrayList<Float> list = new ArrayList<>();
        if (values != null) {
            for (float v : values) {
                list.add(v);
            }
        }
        return list;
    }

    /**
     * Unboxes a list for writeFloatArray. null stays null, so the reader can tell a null
     * wavePoints from an empty one.
     */
    private static float[] toArray(List<Float> list) {
        if (list == null) {
            return null;
        }
        float[] a = new float[list.size()];
        for (int i = 0; i < a.length; i++) {
            a[i] = list.get(i);
        }
        return a;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(path);
        dest.writeString(internalPath);
        dest.writeString(identifier);
        dest.writeInt(mode);
        dest.writeInt(level);
        dest.writeInt(serialNumber);
        dest.writeInt(themeId);
        dest.writeInt(start);
        dest.writeInt(end);
        dest.writeInt(trimStart);
        dest.writeInt(trimEnd);
        dest.writeInt(mixFactor);
        dest.writeFloat(speed);
        dest.writeByte((byte) (holdPitch ? 1 : 0));
        dest.writeFloat(audioFadeIn);
        dest.writeFloat(audioFadeOut);
        dest.writeParcelable(curveInfo, flags);
        dest.writeParcelable(equalizer, flags);
        // A null filter is written as -1, the only negative value the reader maps back to normal.
        dest.writeInt(musicFilterType == null ? -1 : musicFilterType.ordinal());
        dest.writeFloat(pitch);
        dest.writeInt(musicNsLevel);
        dest.writeFloatArray(toArray(wavePoints));
        dest.writeFloatArray(toArray(timeList));
        dest.writeFloatArray(toArray(autoTimeList));
        dest.writeFloat(beat);
        dest.writeByte((byte) (autoPlanting ? 1 : 0));
        dest.writeParcelable(ttsItem, flags);
        dest.writeParcelable(music, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<SoundInfo> CREATOR = new Creator<SoundInfo>() {
        @Override
        public SoundInfo createFromParcel(Parcel in) {
            return new SoundInfo(in);
        }

        @Override
        public SoundInfo[] newArray(int size) {
            return new SoundInfo[size];
        }
    };

    /**
     * Same as the copy constructor, including the id, so the copy and the original share an id.
     */
    public SoundInfo copy() {
        return new SoundInfo(this);
    }

    /**
     * @return the engine music of this sound, made on first use
     */
    public Music getMusic() {
        // Builds only while music is null and path is non-empty; otherwise it returns whatever
        // music holds, possibly null. applyToMusic runs right after creation so the new object
        // starts with every stored setting.
        if (music == null && !TextUtils.isEmpty(path)) {
            music = VirtualVideo.createMusic(path);
            applyToMusic();
        }
        return music;
    }

    /**
     * Another name for getMusic, with the same lazy creation.
     */
    public Music getmMusic() {
        return getMusic();
    }

    /**
     * Uses another engine music (null lets the next getMusic make one from the file).
     */
    public void setMusic(Music music) {
        // Only the fields read back below are refreshed from the given Music. Fade, filter, pitch,
        // noise level, curve and equalizer stay as stored and are not pushed onto it here. Engine
        // values are turned into milliseconds with TimeUtils.s2ms.
        this.music = music;
        if (music != null) {
            path = music.getMusicPath();
            trimStart = TimeUtils.s2ms(music.getTrimStart());
            trimEnd = TimeUtils.s2ms(music.getTrimEnd());
            start = TimeUtils.s2ms(music.getTimelineStart());
            end = TimeUtils.s2ms(music.getTimelineEnd());
            mixFactor = music.getMixFactor();
            speed = music.getSpeed();
        }
    }

    /**
     * Pushes the stored settings onto a freshly built Music: trim, volume, speed (curve points win
     * over the constant speed), fades, filter and noise level, then the timeline place. Equalizer
     * and the wave and beat lists are not passed on here.
     */
    private void applyToMusic() {
        if (music == null) {
            return;
        }
        // Skipped for an empty or reversed trim, such as both values 0 on a new SoundInfo, leaving
        // the Music's own range.
        if (trimEnd > trimStart) {
            music.setTimeRange(TimeUtils.ms2s(trimStart), TimeUtils.ms2s(trimEnd));
        }
        music.setMixFactor(mixFactor);
        if (curveInfo != null && curveInfo.getSpeedPoint().size() > 0) {
            music.setSpeed(curveInfo.getSpeedPoint());
        } else {
            music.setSpeed(speed, holdPitch);
        }
        music.setFadeInOut(audioFadeIn, audioFadeOut);
        if (musicFilterType != null) {
            music.setMusicFilter(musicFilterType, pitch);
        }
        // A level of 0 or below leaves the engine's noise level untouched.
        if (musicNsLevel > 0) {
            music.setMusicNsLevel(musicNsLevel);
        }
        syncMusicLine();
    }

    /**
     * Puts the engine music where this sound is on the timeline.
     */
    public void syncMusicLine() {
        // Does nothing until music exists and the range is positive. setStart, setEnd, offset and
        // setLineTime all call this, so the engine timeline follows each of those changes.
        if (music != null && end > start) {
            music.setTimelineRange(TimeUtils.ms2s(start), TimeUtils.ms2s(end));
        }
    }

    /**
     * Lets go of the engine music.
     */
    public void recycle() {
        // Drops only the reference. The next getMusic rebuilds from path with applyToMusic, so
        // volume points set through setMixFactorPoints, which live only on the Music, are not
        // rebuilt.
        music = null;
    }

    /**
     * Moves the sound along the timeline by the milliseconds given.
     */
    public void offset(int ms) {
        // No clamping: a negative ms can move start below 0.
        start += ms;
        end += ms;
        syncMusicLine();
    }

    public void setLineTime(int start, int end) {
        this.start = start;
        this.end = end;
        syncMusicLine();
    }

    /**
     * Fields are stored even for an empty range; the engine range is only updated while trimEnd >
     * trimStart.
     */
    public void setTrimTime(int trimStart, int trimEnd) {
        this.trimStart = trimStart;
        this.trimEnd = trimEnd;
        if (music != null && trimEnd > trimStart) {
            music.setTimeRange(TimeUtils.ms2s(trimStart), TimeUtils.ms2s(trimEnd));
        }
    }

    /**
     * @return the seconds the sound plays (its trimmed part at its speed)
     */
    public float getDuration() {
        // getMusic may build the Music here as a side effect. Without a Music (no path), the
        // trimmed length is divided by speed, with a speed of 0 or less counting as 1: a 6 s
        // trimmed part at speed 2 gives 3 s. A speed curve is not taken into account on this path.
        if (getMusic() != null) {
            return music.getDuration();
        }
        return getDurationNoneSpeed() / (speed <= 0 ? 1f : speed);
    }

    /**
     * @return the seconds of its trimmed part
     */
    public float getDurationNoneSpeed() {
        // Ignores speed; a reversed trim gives a negative value.
        return TimeUtils.ms2s(trimEnd - trimStart);
    }

    /**
     * @return the seconds of the whole file
     */
    public float getIntrinsicDuration() {
        // Returns 0 when no Music can be made from path.
        return getMusic() == null ? 0 : music.getIntrinsicDuration();
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    /**
     * A new file; the engine music is made again from it.
     */
    public void setPath(String path) {
        // TextUtils.equals treats two nulls as equal, so setting the same path keeps the Music. A
        // different path drops it, and the next getMusic rebuilds it.
        if (!TextUtils.equals(this.path, path)) {
            this.path = path;
            music = null;
        }
    }

    public String getInternalPath() {
        return internalPath;
    }

    public void setInternalPath(String internalPath) {
        this.internalPath = internalPath;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(int serialNumber) {
        this.serialNumber = serialNumber;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    /**
     * Any non-zero themeId counts as a theme sound.
     */
    public boolean isTheme() {
        return themeId != 0;
    }

    public int getStart() {
        return start;
    }

    public void setStart(int start) {
        this.start = start;
        // Each single-edge setter resyncs the engine; while end <= start the engine keeps its old
        // range.
        syncMusicLine();
    }

    public int getEnd() {
        return end;
    }

    public void setEnd(int end) {
        this.end = end;
        syncMusicLine();
    }

    public int getTrimStart() {
        return trimStart;
    }

    public void setTrimStart(int trimStart) {
        // Keeps the current trimEnd and goes through setTrimTime so the engine sees the new range.
        setTrimTime(trimStart, trimEnd);
    }

    public int getTrimEnd() {
        return trimEnd;
    }

    public void setTrimEnd(int trimEnd) {
        setTrimTime(trimStart, trimEnd);
    }

    /**
     * getTrmeStart, getTrmeEnd and setTrmeEnd forward to the trim accessors unchanged.
     */
    public int getTrmeStart() {
        return getTrimStart();
    }

    public int getTrmeEnd() {
        return getTrimEnd();
    }

    public void setTrmeEnd(int trimEnd) {
        setTrimEnd(trimEnd);
    }

    public int getMixFactor() {
        return mixFactor;
    }

    public void setMixFactor(int mixFactor) {
        this.mixFactor = mixFactor;
        // Only the single volume value is forwarded; volume points set via setMixFactorPoints live
        // on the Music.
        if (music != null) {
            music.setMixFactor(mixFactor);
        }
    }

    /**
     * The volume along the sound (its music takes them).
     */
    public void setMixFactorPoints(List<Music.MixFactorPoint> points) {
        // Goes through getMusic, so it can build the Music. With no path and no Music the points
        // are dropped; they are never stored on this object.
        if (getMusic() != null) {
            music.setMixFactorPoints(points);
        }
    }

    public List<Music.MixFactorPoint> getMixFactorPoints() {
        // Returns null when no Music can be made, otherwise the Music's current list.
        return getMusic() == null ? null : music.getMixFactorPoints();
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        setSpeed(speed, holdPitch);
    }

    public void setSpeed(float speed, boolean holdPitch) {
        // Sends the constant speed to an existing Music even when curveInfo has speed points,
        // whereas applyToMusic and setCurveInfo would send the curve in that case.
        this.speed = speed;
        this.holdPitch = holdPitch;
        if (music != null) {
            music.setSpeed(speed, holdPitch);
        }
    }

    public boolean isHoldPitch() {
        return holdPitch;
    }

    public float getAudioFadeIn() {
        return audioFadeIn;
    }

    public void setAudioFadeIn(float audioFadeIn) {
        this.audioFadeIn = audioFadeIn;
        if (music != null) {
            music.setFadeInOut(audioFadeIn, audioFadeOut);
        }
    }

    public float getAudioFadeOut() {
        return audioFadeOut;
    }

    public void setAudioFadeOut(float audioFadeOut) {
        this.audioFadeOut = audioFadeOut;
        if (music != null) {
            music.setFadeInOut(audioFadeIn, audioFadeOut);
        }
    }

    public CurveInfo getCurveInfo() {
        return curveInfo;
    }

    public void setCurveInfo(CurveInfo curveInfo) {
        this.curveInfo = curveInfo;
        if (music != null) {
            // Same choice as applyToMusic: speed points win, and an empty or null curve falls back
            // to the constant speed and holdPitch.
            if (curveInfo != null && curveInfo.getSpeedPoint().size() > 0) {
                music.setSpeed(curveInfo.getSpeedPoint());
            } else {
                music.setSpeed(speed, holdPitch);
            }
        }
    }

    public Equalizer getEqualizer() {
        return equalizer;
    }

    public void setEqualizer(Equalizer equalizer) {
        // Stored only; nothing in this class passes the equalizer to the Music.
        this.equalizer = equalizer;
    }

    public MusicFilterType getMusicFilterType() {
        return musicFilterType;
    }

    public void setMusicFilterType(MusicFilterType type) {
        // Keeps the current pitch.
        setMusicFilterType(type, pitch);
    }

    /**
     * @param pitch the pitch of a custom voice change, 0..1
     */
    public void setMusicFilterType(MusicFilterType type, float pitch) {
        this.musicFilterType = type;
        this.pitch = pitch;
        if (music != null) {
            music.setMusicFilter(type, pitch);
        }
    }

    public float getPitch() {
        return pitch;
    }

    public int getMusicNsLevel() {
        return musicNsLevel;
    }

    public void setMusicNsLevel(int musicNsLevel) {
        this.musicNsLevel = musicNsLevel;
        // Unlike applyToMusic, forwards any value, including 0.
        if (music != null) {
            music.setMusicNsLevel(musicNsLevel);
        }
    }

    public ArrayList<Float> getWavePoints() {
        return wavePoints;
    }

    public void setWavePoints(ArrayList<Float> wavePoints) {
        this.wavePoints = wavePoints;
    }

    /**
     * Sets the beat points (seconds into the sound) the user placed and the ones found
     * automatically.
     *
     * @param beat the step the beat points were found with
     */
    public void setTimeList(ArrayList<Float> timeList, ArrayList<Float> autoTimeList, float beat) {
        // A null timeList becomes empty, but a null autoTimeList keeps the previous automatic
        // points. Non-null lists are copied, so later edits to the caller's lists don't reach this
        // object.
        this.timeList = timeList == null ? new ArrayList<>() : new ArrayList<>(timeList);
        if (autoTimeList != null) {
            this.autoTimeList = new ArrayList<>(autoTimeList);
        }
        this.beat = beat;
    }

    public ArrayList<Float> getTimeList() {
        return timeList;
    }

    /**
     * Same live list as getTimeList; edits to the returned list change this object.
     */
    public ArrayList<Float> getBeatList() {
        return timeList;
    }

    public ArrayList<Float> getAutoTimeList() {
        return autoTimeList;
    }

    public void setAutoTimeList(List<Float> autoTimeList) {
        // null clears to an empty list; otherwise a copy is kept.
        this.autoTimeList = autoTimeList == null ? new ArrayList<>() : new ArrayList<>(autoTimeList);
    }

    public void setBeat(float beat) {
        this.beat = beat;
    }

    public float getBeat() {
        return beat;
    }

    public boolean isAutoPlanting() {
        return autoPlanting;
    }

    public void setIsAutoPlanting(boolean autoPlanting) {
        this.autoPlanting = autoPlanting;
    }

    public TTSItem getTTSItem() {
        return ttsItem;
    }

    /**
     * The speech settings this sound was made with.
     */
    public void updateTTS(TTSItem item) {
        this.ttsItem = item;
    }
}
