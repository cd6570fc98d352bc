package com.pelvovik.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.alvaza.Music;

/**
 * One line of a text track (a caption recognised from speech, typed, or read from a subtitle
 * file): its text and when it shows (seconds), with the caption made from it and the speech
 * made for it.
 */
public class TextNode implements Parcelable {
    private int id;
    private String text;
    private float begin;
    private float end;
    /** Seconds the line stays after its end when the next one starts later. */
    private float continued;
    private String color;
    private transient WordInfoExt word;
    private Music ttsMusic;

    public TextNode() {
    }

    public TextNode(float begin, float end, String text) {
        this.begin = begin;
        this.end = end;
        this.text = text;
    }

    protected TextNode(Parcel in) {
        id = in.readInt();
        text = in.readString();
        begin = in.readFloat();
        end = in.readFloat();
        continued = in.readFloat();
        color = in.readString();
        ttsMusic = in.readParcelable(Music.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(text);
        dest.writeFloat(begin);
        dest.writeFloat(end);
        dest.writeFloat(continued);
        dest.writeString(color);
        dest.writeParcelable(ttsMusic, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TextNode> CREATOR = new Creator<TextNode>() {
        @Override
        public TextNode createFromParcel(Parcel in) {
            return new TextNode(in);
        }

        @Override
        public TextNode[] newArray(int size) {
            return new TextNode[size];
        }
    };

    public TextNode copy() {
        TextNode node = new TextNode(begin, end, text);
        node.id = id;
        node.continued = continued;
        node.color = color;
        node.word = word;
        node.ttsMusic = ttsMusic;
        return node;
    }

    /**
     * Moves the line by the seconds given.
     */
    public void offsetTime(float seconds) {
        begin += seconds;
        end += seconds;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public float getBegin() {
        return begin;
    }

    public void setBegin(float begin) {
        this.begin = begin;
    }

    public float getEnd() {
        return end;
    }

    public void setEnd(float end) {
        this.end = end;
    }

    public void setContinued(float continued) {
        this.continued = continued;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    /**
     * @return the caption made from the line
     */
    public WordInfoExt getWordExt() {
        return word;
    }

    public void setWord(WordInfoExt word) {
        this.word = word;
    }

    public Music getTTSMusic() {
        return ttsMusic;
    }

    public void setTTSMusic(Music ttsMusic) {
        this.ttsMusic = ttsMusic;
    }
}
