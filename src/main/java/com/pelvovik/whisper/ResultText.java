/*
 * Holds one recognized text segment with start and end times in milliseconds and a caption text
 * size. It converts the segment into the forms other code uses: a WordInfoExt caption bound to a
 * video view, a TextNode, or a Parcel. Segments come either from a raw recognizer line of the form
 * start|end|text or from explicit values. The Parcelable part writes and reads the five fields in
 * one fixed order.
 */
package com.pelvovik.whisper;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.pelvovik.model.TextNode;
import com.pelvovik.model.WordInfoExt;
import com.pelvovik.utils.CommonStyleUtils;
import com.pelvovik.utils.TimeUtils;
import com.tradplus.ads.ChineseTextConverter;
import com.alvaza.VirtualVideo;
import com.alvaza.VirtualVideoView;

import java.io.IOException;

/**
 * 语音识别解析后的bean，时间单位为毫秒
 */
public class ResultText implements Parcelable {

    /**
     * Only the four-argument constructor and the Parcel constructor set this; segments parsed from
     * a raw line keep 0.
     */
    private int textId;
    private int startTime;
    private int endTime;
    private String text;
    private float textSize = CommonStyleUtils.DEFAULT_TEXT_SIZE;

    /**
     * @param srcText 格式：开始|结束|文本
     */
    public ResultText(String srcText) {
        if (!TextUtils.isEmpty(srcText)) {
            // split takes a regex, so the bar is escaped. Only the first three parts are used, and
            // a line with fewer than three leaves both times at 0 and the text null.
            String[] resultArray = srcText.split("\\|");
            if (resultArray.length >= 3) {
                // Raw times are in 10 ms units: "150|320|你好" gives startTime 1500 and endTime
                // 3200. Both fields are assigned only after both parses succeed.
                try {
                    //修改时间段
                    int nTime = Integer.parseInt(resultArray[0]) * 10;
                    int nTime1 = Integer.parseInt(resultArray[1]) * 10;
                    startTime = nTime;
                    endTime = nTime1;
                    //修改文本
                    try {
                        // Traditional characters are converted to simplified; if the converter
                        // throws IOException, the text is kept unchanged.
                        text = ChineseTextConverter.getInstance().toSimplified(resultArray[2]);
                    } catch (IOException e) {
                        text = resultArray[2];
                    }
                } catch (NumberFormatException ex) {
                    // Any non-numeric time resets the segment to an empty one with zero times.
                    startTime = 0;
                    endTime = 0 ;
                    text = "";
                }
            }
        }
    }

    public ResultText(int textId, String text, int startTime, int endTime) {
        this.textId = textId;
        this.startTime = startTime;
        this.endTime = endTime;
        this.text = text;
    }

    /**
     * 生成指定信息
     */
    public WordInfoExt createWordInfo(VirtualVideo virtualVideo, VirtualVideoView virtualVideoView, boolean highlightAnimEnable) {
        // Empty text, an end that is not after the start, or a non-positive end produces no
        // caption and returns null.
        if (TextUtils.isEmpty(text) || startTime >= endTime || endTime <= 0) {
            return null;
        }
        WordInfoExt wordInfo = new WordInfoExt();
        wordInfo.setId(textId);
        wordInfo.setIsExtractWord(true);
        wordInfo.setVirtualVideo(virtualVideo, virtualVideoView);
        wordInfo.setTimeline(startTime, endTime);
        wordInfo.initDefault(text, text, textSize, highlightAnimEnable);
        wordInfo.registeredCaption();
        wordInfo.getCaption().measureImmediately();
        return wordInfo;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public TextNode toTextNode() {
        TextNode textNode = new TextNode();
        textNode.setId(textId);
        textNode.setText(text);
        textNode.setBegin(TimeUtils.msToNodeTime(startTime));
        textNode.setEnd(TimeUtils.msToNodeTime(endTime));
        return textNode;
    }

    @Override
    public String toString() {
        return "ResultText{" +
                "nId=" + textId +
                ", start=" + startTime +
                ", end=" + endTime +
                ", content='" + text + '\'' +
                ", nTextSize=" + textSize +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Field order here must match the Parcel constructor below exactly, or values are read
        // into the wrong fields.
        dest.writeInt(this.textId);
        dest.writeInt(this.startTime);
        dest.writeInt(this.endTime);
        dest.writeString(this.text);
        dest.writeFloat(this.textSize);
    }

    protected ResultText(Parcel in) {
        this.textId = in.readInt();
        this.startTime = in.readInt();
        this.endTime = in.readInt();
        this.text = in.readString();
        this.textSize = in.readFloat();
    }

    public static final Creator<ResultText> CREATOR = new Creator<ResultText>() {
        @Override
        public ResultText createFromParcel(Parcel source) {
            return new ResultText(source);
        }

        @Override
        public ResultText[] newArray(int size) {
            return new ResultText[size];
        }
    };
}
