/*
 * Holds one filter layer and turns it into engine effects. A filter is either a lookup config or a
 * toning; the toning is built with `CameraUtils.buildVisualFilters` from an `IMediaParamImp`.
 * `updateConfig` wraps each config in an `EffectInfo` over the layer's range, in seconds. It then
 * puts that list into the one `EffectMultiple`, which `getPip` hands out. Each constructor and the
 * two setters that change the source call `updateConfig`. Timing changes go through `setLineTime`
 * instead, which moves the existing effects without rebuilding them.
 */
package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.EffectInfo;
import com.alvaza.models.EffectMultiple;
import com.alvaza.models.Pip;
import com.alvaza.models.VisualFilterConfig;
import com.dalrivio.camera.utils.CameraUtils;
import com.dalrivio.camera.utils.IMediaParamImp;
import com.pelvovik.utils.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A filter over a time range of the video: a lookup filter (a server or built-in one) or a
 * toning (colour adjustments). The engine draws it as effects, one for each filter config.
 * Times are milliseconds.
 */
public class FilterInfo implements Parcelable, IPip {
    /**
     * Set from `TimeUtils.newId()` when first built; parcelling and `copy` carry it over, so a
     * copy has the same id as its source.
     */
    private int id;
    private int level;
    private int themeId;
    private int startTime;
    private int endTime;
    private String name;
    private String toningName;
    private VisualFilterConfig lookupConfig;
    /**
     * Stays -1 for a toning, since only the lookup constructor or `setLookupIndex` sets it.
     */
    private int lookupIndex = -1;
    private String lookupID;
    private IMediaParamImp mediaParamImp;
    private String category;
    private String resourceId;
    private ArrayList<EffectInfo> effectInfos = new ArrayList<>();
    /**
     * `effectInfos` is declared and initialised first, so this wrapper starts with a non-null
     * empty list. The field is final, so `getPip` returns this same object for the layer's whole
     * life even when `updateConfig` swaps in new effects.
     */
    private final EffectMultiple effectMultiple = new EffectMultiple(effectInfos);

    /**
     * A toning over the whole video.
     */
    public FilterInfo(IMediaParamImp mediaParamImp) {
        // The range passed on is 0 to 0.
        this(mediaParamImp, 0, 0);
    }

    /**
     * A toning over the range.
     */
    public FilterInfo(IMediaParamImp mediaParamImp, int start, int end) {
        id = TimeUtils.newId();
        this.mediaParamImp = mediaParamImp;
        startTime = start;
        endTime = end;
        // Builds the effects now, so the layer has its effects from the start.
        updateConfig();
    }

    /**
     * A lookup filter.
     *
     * @param lookupIndex its position in the filter list
     * @param lookupID    its server id
     */
    public FilterInfo(VisualFilterConfig lookupConfig, int lookupIndex, String lookupID) {
        id = TimeUtils.newId();
        this.lookupConfig = lookupConfig;
        this.lookupIndex = lookupIndex;
        this.lookupID = lookupID;
        updateConfig();
    }

    protected FilterInfo(Parcel in) {
        id = in.readInt();
        level = in.readInt();
        themeId = in.readInt();
        startTime = in.readInt();
        endTime = in.readInt();
        name = in.readString();
        toningName = in.readString();
        lookupConfig = in.readParcelable(VisualFilterConfig.class.getClassLoader());
        lookupIndex = in.readInt();
        lookupID = in.readString();
        mediaParamImp = in.readParcelable(IMediaParamImp.class.getClassLoader());
        category = in.readString();
        resourceId = in.readString();
        // The effects are not in the parcel, so they are rebuilt here from the restored lookup
        // config, toning and range.
        updateConfig();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order must match the read order in the `Parcel` constructor exactly; a new
        // field goes in at the same position in both.
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeInt(themeId);
        dest.writeInt(startTime);
        dest.writeInt(endTime);
        dest.writeString(name);
        dest.writeString(toningName);
        dest.writeParcelable(lookupConfig, flags);
        dest.writeInt(lookupIndex);
        dest.writeString(lookupID);
        dest.writeParcelable(mediaParamImp, flags);
        dest.writeString(category);
        dest.writeString(resourceId);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterInfo> CREATOR = new Creator<FilterInfo>() {
        @Override
        public FilterInfo createFromParcel(Parcel in) {
            return new FilterInfo(in);
        }

        @Override
        public FilterInfo[] newArray(int size) {
            return new FilterInfo[size];
        }
    };

    @Override
    public FilterInfo copy() {
        // Deep copy by a parcel round trip: the copy gets fresh `EffectInfo` objects from
        // `updateConfig`, plus its own lookup config and toning as read back from the parcel.
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            // Rewinds to the start so the constructor reads from the first field written.
            parcel.setDataPosition(0);
            return new FilterInfo(parcel);
        } finally {
            // In `finally`, so the pooled parcel goes back even if reading fails.
            parcel.recycle();
        }
    }

    /**
     * Makes the engine effects again from the filter and its range.
     */
    public void updateConfig() {
        // Lookup config first, then the toning's configs, so a filter with both draws the lookup
        // first. For example, a lookup plus a toning that yields two configs gives three effects,
        // all over the same range.
        ArrayList<EffectInfo> list = new ArrayList<>();
        List<VisualFilterConfig> configs = new ArrayList<>();
        if (lookupConfig != null) {
            configs.add(lookupConfig);
        }
        if (mediaParamImp != null) {
            configs.addAll(CameraUtils.buildVisualFilters(mediaParamImp));
        }
        float from = TimeUtils.ms2s(startTime);
        float to = TimeUtils.ms2s(endTime);
        for (VisualFilterConfig config : configs) {
            EffectInfo info = new EffectInfo(config);
            info.setTimelineRange(from, to);
            list.add(info);
        }
        effectInfos = list;
        // The list is handed to the existing wrapper rather than a new one being made.
        effectMultiple.setList(list);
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
        return startTime;
    }

    @Override
    public int getEnd() {
        return endTime;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    /**
     * @return the seconds the filter lasts
     */
    public float getDuration() {
        // Milliseconds are subtracted before conversion, so 1500..4000 gives the seconds of 2500
        // ms.
        return TimeUtils.ms2s(endTime - startTime);
    }

    public void setLineTime(int start, int end) {
        startTime = start;
        endTime = end;
        float from = TimeUtils.ms2s(start);
        float to = TimeUtils.ms2s(end);
        // Only the effects already built are moved; the configs are not rebuilt.
        for (EffectInfo info : effectInfos) {
            info.setTimelineRange(from, to);
        }
    }

    /**
     * Moves the filter along the timeline by the milliseconds given.
     */
    public void offset(int ms) {
        // For example, 1000..3000 moved by 500 becomes 1500..3500; a negative value moves it
        // earlier, and nothing bounds the result.
        setLineTime(startTime + ms, endTime + ms);
    }

    /**
     * @return the engine effects that draw the filter
     */
    public List<EffectInfo> getEffectInfo() {
        return effectInfos;
    }

    public EffectMultiple getEffectMultiple() {
        return effectMultiple;
    }

    @Override
    public Pip getPip() {
        return effectMultiple;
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

    public boolean isTheme() {
        // Any non-zero theme id counts.
        return themeId != 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToningName() {
        return toningName;
    }

    public void setToningName(String toningName) {
        this.toningName = toningName;
    }

    public VisualFilterConfig getLookupConfig() {
        return lookupConfig;
    }

    public void setLookupConfig(VisualFilterConfig lookupConfig) {
        this.lookupConfig = lookupConfig;
        // The effects depend on the lookup config, so they are rebuilt.
        updateConfig();
    }

    public int getLookupIndex() {
        return lookupIndex;
    }

    public void setLookupIndex(int lookupIndex) {
        // Only the list position changes here; the effects are left as they are.
        this.lookupIndex = lookupIndex;
    }

    public String getLookupID() {
        return lookupID;
    }

    public void setLookupID(String lookupID) {
        this.lookupID = lookupID;
    }

    public IMediaParamImp getMediaParamImp() {
        return mediaParamImp;
    }

    public void setMediaParamImp(IMediaParamImp mediaParamImp) {
        this.mediaParamImp = mediaParamImp;
        updateConfig();
    }

    /**
     * @return the colour adjustments when this filter is a toning, else null
     */
    public IMediaParamImp getToning() {
        // Returns the same field as `getMediaParamImp`.
        return mediaParamImp;
    }

    public String getCategory() {
        return category;
    }

    public String getResourceId() {
        return resourceId;
    }

    public void setNetworkId(String category, String resourceId) {
        // Category and resource id are set only together.
        this.category = category;
        this.resourceId = resourceId;
    }
}
