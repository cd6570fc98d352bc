/*
 * Lists the voice-change effects for audio and maps stored int codes back to them, falling back to
 * the plain voice for unknown codes. MusicReverbOption carries an echo's delay and attenuation; it
 * can be parceled or turned into an AudioObject curve point.
 */
package com.alvaza.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.internal.editor.modal.AudioObject;

/**
 * 音乐变声类型
 */
public enum MusicFilterType {
    /**
     * 不变声
     */
    MUSIC_FILTER_NORMAL,
    /**
     * 男声
     */
    MUSIC_FILTER_BOY,
    /**
     * 女声
     */
    MUSIC_FILTER_GIRL,
    /**
     * 怪物
     */
    MUSIC_FILTER_MONSTER,
    /**
     * 卡通
     */
    MUSIC_FILTER_CARTOON,
    /**
     * 混响
     */
    MUSIC_FILTER_REVERB,
    /**
     * 回音
     */
    MUSIC_FILTER_ECHO,
    /**
     * 回音2
     */
    MUSIC_FILTER_ECHO2,
    /**
     * 回音3
     */
    MUSIC_FILTER_ECHO3,
    /**
     * 回音4
     */
    MUSIC_FILTER_ECHO4,
    /**
     * 房间
     */
    MUSIC_FILTER_ROOM,
    /**
     * 舞台
     */
    MUSIC_FILTER_DANCE,
    /**
     * KTV
     */
    MUSIC_FILTER_KTV,
    /**
     * 工厂
     */
    MUSIC_FILTER_FACTORY,
    /**
     * 竞技场
     */
    MUSIC_FILTER_ARENA,
    /**
     * 电音
     */
    MUSIC_FILTER_ELECTRI,
    /**
     * 自定义
     */
    MUSIC_FILTER_CUSTOM;

    /**
     * 根据特定的int值返回对应的枚举值 默认返回正常的枚举值
     *
     * @param type 指定的int值
     * @return 对应的枚举值
     */
    public static MusicFilterType valueOf(int type) {
        // Codes are indexes in declaration order: 0 gives MUSIC_FILTER_NORMAL and 3 gives
        // MUSIC_FILTER_MONSTER, while -1 or 17 (one past the 17 constants) fall back to
        // MUSIC_FILTER_NORMAL. Reordering or inserting constants changes what stored codes mean.
        if (type < 0 || type >= MusicFilterType.values().length) {
            return MUSIC_FILTER_NORMAL;
        }
        return MusicFilterType.values()[type];
    }


    /**
     * 回音参数
     */
    public static class MusicReverbOption implements Parcelable {
        /**
         * 回音时移
         */
        private float delaySecond;
        /**
         * 衰减
         */
        private float attenuation;

        /**
         * Both values are stored as given, with no range check.
         */
        public MusicReverbOption(float delaySecond, float attenuation){
            this.delaySecond = delaySecond;
            this.attenuation = attenuation;
        }

        protected MusicReverbOption(Parcel in) {
            delaySecond = in.readFloat();
            attenuation = in.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written in the order the Parcel constructor reads them: delay first, then
            // attenuation.
            dest.writeFloat(delaySecond);
            dest.writeFloat(attenuation);
        }

        /**
         * Passes the delay as the curve point's first value and the attenuation as its second.
         */
        public AudioObject.Curve.CurvePoint toReverOption(){
            return new AudioObject.Curve.CurvePoint(delaySecond, attenuation);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public float getDelaySecond() {
            return delaySecond;
        }

        public float getAttenuation() {
            return attenuation;
        }

        public static final Creator<MusicReverbOption> CREATOR = new Creator<MusicReverbOption>() {
            @Override
            public MusicReverbOption createFromParcel(Parcel in) {
                return new MusicReverbOption(in);
            }

            @Override
            public MusicReverbOption[] newArray(int size) {
                return new MusicReverbOption[size];
            }
        };
    }
}
