/*
 * Extends the engine's EffectInfo with the editor's layer data: an id, a level, a theme id, an
 * adjust flag, repeats and key frames. As an IPip it reports its start and end converted with
 * TimeUtils.s2ms and returns itself as its Pip. copy goes through the copy constructor, which
 * keeps the id, so a copy carries the source's identity. Parceling adds only id, level, theme id
 * and the adjust flag after the engine's own data.
 */
package com.pelvovik.model;

import android.os.Parcel;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectKeyFrame;
import com.alvaza.models.EffectType;
import com.alvaza.models.Pip;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An effect on the timeline as the editor keeps it: the engine effect, plus the editor's
 * layer data (id, level, theme) and what templates store about it (speed, key frames, shader
 * parameters, repeats).
 */
public class ExtEffectInfo extends EffectInfo implements IPip {
    private int id;
    private int level;
    private int themeId;
    private boolean adjust;
    private ArrayList<ItemEffectRepeat> effectRepeats;
    private List<EffectKeyFrame> keyFrames = new ArrayList<>();

    public ExtEffectInfo() {
        // Each of the three plain constructors draws a fresh id from TimeUtils.newId; the copy and
        // parcel constructors take theirs from the source.
        id = TimeUtils.newId();
    }

    public ExtEffectInfo(int filterId) {
        super(filterId);
        id = TimeUtils.newId();
    }

    public ExtEffectInfo(EffectType type) {
        super(type);
        id = TimeUtils.newId();
    }

    public ExtEffectInfo(ExtEffectInfo info) {
        super();
        setFilterId(info.getFilterId());
        setEffectType(info.getEffectType());
        setApplyRange(info.getApplyRange());
        setPIPMediaobject(info.getPIPMediaobject());
        // A missing filter config stays unset.
        if (info.getFilterConfig() != null) {
            setFilterConfig(info.getFilterConfig().copy());
        }
        setTimelineRange(info.getStartTime(), info.getEndTime());
        Object tag = info.getTag();
        // An EffectsTag is copied through its own copy, so editing the copy's tag leaves the
        // source's tag alone; any other tag object is shared.
        setTag(tag instanceof EffectsTag ? ((EffectsTag) tag).copy() : tag);
        setData(info.getData());
        // The id is kept rather than drawn anew, so the copy has the same id as the source.
        id = info.id;
        level = info.level;
        themeId = info.themeId;
        setDuration(info.getDuration());
        setSpeed(info.getSpeed());
        adjust = info.adjust;
        // Lists go into new lists whose entries are shared; a null list stays null.
        effectRepeats = info.effectRepeats == null ? null : new ArrayList<>(info.effectRepeats);
        keyFrames = info.keyFrames == null ? null : new ArrayList<>(info.keyFrames);
        setUniformParamList(info.getUniformParamList() == null ? null : new ArrayList<>(info.getUniformParamList()));
    }

    /**
     * Reads after the engine's data, in the order writeToParcel writes. Neither repeats nor key
     * frames are parcelled, so effectRepeats is left null and keyFrames empty from its
     * initializer.
     */
    protected ExtEffectInfo(Parcel in) {
        super(in);
        id = in.readInt();
        level = in.readInt();
        themeId = in.readInt();
        adjust = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeInt(themeId);
        dest.writeByte((byte) (adjust ? 1 : 0));
    }

    public static final Creator<ExtEffectInfo> CREATOR = new Creator<ExtEffectInfo>() {
        @Override
        public ExtEffectInfo createFromParcel(Parcel in) {
            return new ExtEffectInfo(in);
        }

        @Override
        public ExtEffectInfo[] newArray(int size) {
            return new ExtEffectInfo[size];
        }
    };

    @Override
    public ExtEffectInfo copy() {
        return new ExtEffectInfo(this);
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    @Override
    public int getStart() {
        return TimeUtils.s2ms(getStartTime());
    }

    @Override
    public int getEnd() {
        return TimeUtils.s2ms(getEndTime());
    }

    @Override
    public Pip getPip() {
        // Returns this object itself, so changes made through the Pip reach the effect.
        return this;
    }

    /**
     * Moves the effect along the timeline by the milliseconds given.
     */
    public void offset(int ms) {
        // Converts with TimeUtils.ms2s before calling the inherited offset.
        offset(TimeUtils.ms2s(ms));
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public int getThemeId() {
        return themeId;
    }

    public void setThemeId(int themeId) {
        this.themeId = themeId;
    }

    /**
     * @return whether the effect has parameters the user can change, or key frames
     */
    public boolean isAdjust() {
        // A null parameter or key-frame list counts as empty, so with the flag unset and both
        // lists null this is false.
        return adjust || (getUniformParamList() != null && !getUniformParamList().isEmpty())
                || (keyFrames != null && !keyFrames.isEmpty());
    }

    public void setAdjust(boolean adjust) {
        this.adjust = adjust;
    }

    public ArrayList<ItemEffectRepeat> getEffectRepeats() {
        return effectRepeats;
    }

    public void setEffectRepeats(ArrayList<ItemEffectRepeat> effectRepeats) {
        // Keeps the caller's list itself, not a copy, so later changes to it show here.
        this.effectRepeats = effectRepeats;
    }

    public List<EffectKeyFrame> getKeyFrames() {
        return keyFrames;
    }

    public void setKeyFrames(List<EffectKeyFrame> keyFrames) {
        // May be null; isAdjust and the copy constructor both accept that.
        this.keyFrames = keyFrames;
    }
}
