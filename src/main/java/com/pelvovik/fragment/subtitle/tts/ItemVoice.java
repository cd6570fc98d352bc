/*
 * Parcelable description of one selectable voice: a display title, the short name passed to
 * synthesis, its locale and a few optional attributes, plus either a cover URL or a drawable
 * resource id. Instances come from the voice list loader and are handed to the voice adapter;
 * toTtsItem turns one into a TTSItem of the Edge TTS type.
 */
package com.pelvovik.fragment.subtitle.tts;

import android.os.Parcel;
import android.os.Parcelable;

import com.pelvovik.model.tts.TTSItem;

public class ItemVoice implements Parcelable {

    // 标题名称
    private String title;
    // 简写名称，用于语音合成
    private String shortName;
    // 播音的性别
    private String gender;
    // 语言的Locale
    private String locale;
    // 推荐的音频编码器
    private String suggestedCodec;
    // 状态信息
    private String status;
    private String cover;
    /**
     * -1 means no drawable; the placeholder row sets one.
     */
    private int drawableCover = -1;

    public ItemVoice() {
    }

    /**
     * Copies every field except drawableCover, which stays -1 in the copy.
     */
    public ItemVoice copy() {
        ItemVoice item = new ItemVoice(getTitle(), getShortName(), getLocale());
        item.gender = getGender();
        item.suggestedCodec = this.suggestedCodec;
        item.status = this.status;
        item.cover = this.cover;
        return item;
    }

    public String getCover() {
        return cover;
    }

    public int getDrawableCover() {
        return drawableCover;
    }

    public String getGender() {
        return gender;
    }

    public String getLocale() {
        return locale;
    }

    public String getShortName() {
        return shortName;
    }

    public String getTitle() {
        return title;
    }

    public void setCover(String cover) {
        this.cover = cover;
    }

    public void setDrawableCover(int drawableCover) {
        this.drawableCover = drawableCover;
    }

    /**
     * The language id is left empty; only the short name, locale and Edge TTS type are set.
     */
    public TTSItem toTtsItem() {
        TTSItem item = new TTSItem();

        item.setTTS("", getShortName(), getLocale());
        item.setTtsType("edge_tts_language");
        return item;
    }

    @Override
    public String toString() {
        return "ItemVoice{" + "title='" + title + '\'' + ", ShortName='" + shortName + '\'' + ", Gender='" + gender + '\'' + ", Locale='" + locale + '\'' + ", SuggestedCodec='" + suggestedCodec + '\'' + ", Status='" + status + '\'' + ", cover='" + cover + '\'' + ", drawableCover=" + drawableCover + '}';
    }

    public ItemVoice(String title, String shortName, String locale) {
        this.title = title;
        this.shortName = shortName;
        this.locale = locale;
    }

    @Override
    public int describeContents() {
        return 0;
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.title);
        dest.writeString(this.shortName);
        dest.writeString(this.gender);
        dest.writeString(this.locale);
        dest.writeString(this.suggestedCodec);
        dest.writeString(this.status);
        dest.writeString(this.cover);
        dest.writeInt(this.drawableCover);
    }

    protected ItemVoice(Parcel in) {
        this.title = in.readString();
        this.shortName = in.readString();
        this.gender = in.readString();
        this.locale = in.readString();
        this.suggestedCodec = in.readString();
        this.status = in.readString();
        this.cover = in.readString();
        this.drawableCover = in.readInt();
    }

    /**
     * Required by Parcelable for unmarshalling; newArray returns an array of nulls of the given
     * size.
     */
    public static final Creator<ItemVoice> CREATOR = new Creator<ItemVoice>() {
        @Override
        public ItemVoice createFromParcel(Parcel source) {
            return new ItemVoice(source);
        }

        @Override
        public ItemVoice[] newArray(int size) {
            return new ItemVoice[size];
        }
    };
}
