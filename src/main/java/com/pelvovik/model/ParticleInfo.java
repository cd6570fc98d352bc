package com.pelvovik.model;

import android.graphics.PointF;
import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.models.Particle;
import com.alvaza.models.Pip;
import com.pelvovik.utils.TimeUtils;

/**
 * A particle effect over a time range of the video (seconds): the package it came from (its sort
 * and item), the folder it was unpacked to, its layer and theme, and the engine's emitter that
 * draws it. The emitter's settings are kept here too, so that a draft read back makes it anew.
 */
public class ParticleInfo implements IPip, Parcelable {
    private int id;
    private int level;
    private int themeId;
    private String name;
    private String localPath;
    private float timelineStart;
    private float timelineEnd;
    private ISortApi sortApi;
    private ICategoryApi categoryApi;
    private int maxParticles;
    private int sourceRendingMode;
    private float size = 0.5f;
    private float speed = 0.5f;
    private float density = 0.5f;
    private transient Particle particle;
    /** The package's emitter the particle was made from (setConfig). */
    private transient ParticleConfigInfo.Emitter config;
    /** Whether a touch is sending particles out now (doEmit to endEmit). */
    private transient boolean emitting;

    public ParticleInfo() {
        id = TimeUtils.newId();
    }

    public ParticleInfo(ISortApi sortApi, ICategoryApi categoryApi) {
        this();
        setParticle(sortApi, categoryApi);
    }

    protected ParticleInfo(Parcel in) {
        id = in.readInt();
        level = in.readInt();
        themeId = in.readInt();
        name = in.readString();
        localPath = in.readString();
        timelineStart = in.readFloat();
        timelineEnd = in.readFloat();
        sortApi = in.readParcelable(ISortApi.class.getClassLoader());
        categoryApi = in.readParcelable(ICategoryApi.class.getClassLoader());
        maxParticles = in.readInt();
        sourceRendingMode = in.readInt();
        size = in.readFloat();
        speed = in.readFloat();
        density = in.readFloat();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(level);
        dest.writeInt(themeId);
        dest.writeString(name);
        dest.writeString(localPath);
        dest.writeFloat(timelineStart);
        dest.writeFloat(timelineEnd);
        dest.writeParcelable(sortApi, flags);
        dest.writeParcelable(categoryApi, flags);
        syncFromParticle();
        dest.writeInt(maxParticles);
        dest.writeInt(sourceRendingMode);
        dest.writeFloat(size);
        dest.writeFloat(speed);
        dest.writeFloat(density);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ParticleInfo> CREATOR = new Creator<ParticleInfo>() {
        @Override
        public ParticleInfo createFromParcel(Parcel in) {
            return new ParticleInfo(in);
        }

        @Override
        public ParticleInfo[] newArray(int size) {
            return new ParticleInfo[size];
        }
    };

    /**
     * The package the particles come from: its sort and its item.
     */
    public void setParticle(ISortApi sortApi, ICategoryApi categoryApi) {
        this.sortApi = sortApi;
        this.categoryApi = categoryApi;
    }

    /**
     * The engine's emitter; one is made from the kept settings when there is none yet.
     */
    public Particle getParticle() {
        if (particle == null) {
            particle = new Particle(new Particle.Config(maxParticles, sourceRendingMode));
            particle.setSize(size);
            particle.setSpeed(speed);
            particle.setDensity(density);
        }
        return particle;
    }

    public void setParticle(Particle particle) {
        this.particle = particle;
        syncFromParticle();
    }

    private void syncFromParticle() {
        if (particle != null) {
            maxParticles = particle.getConfig().getMaxParticles();
            sourceRendingMode = particle.getConfig().getSourceRendingMode();
            size = particle.getSize();
            speed = particle.getSpeed();
            density = particle.getDensity();
        }
    }

    public ParticleConfigInfo.Emitter getConfig() {
        return config;
    }

    /**
     * Takes the emitter's settings (count, source mode; size, speed and density stay as the panel set
     * them); the engine's particle is made anew from them when next asked for. Null keeps the
     * settings as they are.
     */
    public void setConfig(ParticleConfigInfo.Emitter config) {
        this.config = config;
        if (config != null) {
            syncFromParticle();
            maxParticles = config.getMaxParticles();
            sourceRendingMode = config.getSourceRendingMode();
            particle = null;
        }
    }

    /**
     * Before an emission by touch: the source at the point (fractions of the picture) and the
     * range starting, and for now ending, at the given time (seconds).
     */
    public void preEmit(PointF point, float startSeconds) {
        setTimeline(startSeconds, startSeconds);
        getParticle().setEmitPosition(point);
    }

    /** The emission starts from the point. */
    public void doEmit(PointF point) {
        emitting = true;
        getParticle().setEmitPosition(point);
    }

    /** While emitting, the source follows the finger to the point. */
    public void emitPosition(PointF point) {
        if (emitting) {
            getParticle().setEmitPosition(point);
        }
    }

    /** The finger lifted: the emission ends. */
    public void endEmit() {
        emitting = false;
    }

    /**
     * The emission's end (seconds), once it is known; never before its start.
     */
    public void freshTime(float endSeconds) {
        setTimeline(timelineStart, Math.max(timelineStart, endSeconds));
    }

    /**
     * Hands the changed settings to the emitter's picture.
     */
    public void refresh() {
        if (particle != null) {
            particle.refreshConfig();
        }
    }

    @Override
    public Pip getPip() {
        return getParticle();
    }

    @Override
    public ParticleInfo copy() {
        syncFromParticle();
        ParticleInfo info = new ParticleInfo();
        info.id = id;
        info.level = level;
        info.themeId = themeId;
        info.name = name;
        info.localPath = localPath;
        info.timelineStart = timelineStart;
        info.timelineEnd = timelineEnd;
        info.sortApi = sortApi;
        info.categoryApi = categoryApi;
        info.maxParticles = maxParticles;
        info.sourceRendingMode = sourceRendingMode;
        info.size = size;
        info.speed = speed;
        info.density = density;
        info.config = config == null ? null : config.copy();
        return info;
    }

    /**
     * @param start seconds
     * @param end   seconds
     */
    public void setTimeline(float start, float end) {
        timelineStart = start;
        timelineEnd = end;
    }

    /**
     * Moves the range by seconds.
     */
    public void offset(float seconds) {
        setTimeline(timelineStart + seconds, timelineEnd + seconds);
    }

    /**
     * Moves the range by milliseconds.
     */
    public void offset(int ms) {
        offset(TimeUtils.ms2s(ms));
    }

    public float getTimelineStart() {
        return timelineStart;
    }

    public float getTimelineEnd() {
        return timelineEnd;
    }

    /**
     * @return seconds
     */
    public float getDuration() {
        return timelineEnd - timelineStart;
    }

    @Override
    public int getStart() {
        return TimeUtils.s2ms(timelineStart);
    }

    @Override
    public int getEnd() {
        return TimeUtils.s2ms(timelineEnd);
    }

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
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
     * @return whether a theme put it in
     */
    public boolean isTheme() {
        return themeId != 0;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    public ISortApi getSortApi() {
        return sortApi;
    }

    public ICategoryApi getCategoryApi() {
        return categoryApi;
    }
}
