/*
 * Parcelable holder for capture settings, so they can travel inside an Intent to RecSdkService.
 * Every setter forwards to a single CaptureInfo that the constructor creates. Parcelling writes
 * and reads only that CaptureInfo, so nothing else in the class crosses the process boundary. The
 * service pulls the wrapped object back out through the package-private getCaptureInfo.
 */
package com.sr.core;

import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;

import com.welnelin.api.CaptureInfo;
import com.alvaza.models.MusicFilterType;

public class RecSdkConfig implements Parcelable {

    private CaptureInfo captureInfo;

    /**
     * Creating the CaptureInfo here means every setter can be called on a new config without a
     * null check.
     */
    public RecSdkConfig() {
        captureInfo = new CaptureInfo();
    }

    public void setMute(boolean is) {
        captureInfo.setMute(is);
    }

    public void setVideoPath(String videoPath) {
        captureInfo.setVideoPath(videoPath);
    }

    public String getVideoPath() {
        return captureInfo.getVideoPath();
    }

    /**
     * Returns the held instance itself, so later setter calls on this config change what the
     * service passes to capture.
     */
    CaptureInfo getCaptureInfo() {
        return captureInfo;
    }


    protected RecSdkConfig(Parcel in) {

        // Must mirror writeToParcel, which writes the CaptureInfo as a single parcelable.
        // CaptureInfo's class loader is passed so the object can be rebuilt in the receiving
        // process.
        captureInfo = in.readParcelable(CaptureInfo.class.getClassLoader());

    }

    public static final Creator<RecSdkConfig> CREATOR = new Creator<RecSdkConfig>() {
        @Override
        public RecSdkConfig createFromParcel(Parcel in) {
            return new RecSdkConfig(in);
        }

        @Override
        public RecSdkConfig[] newArray(int size) {
            return new RecSdkConfig[size];
        }
    };

    @Override
    public int describeContents() {
        // Returns 0 because the parcel carries no content that needs special marshalling flags.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(captureInfo, flags);
    }


    /**
     * Width and height are always set together, so a caller cannot change one dimension alone
     * through this class.
     */
    public void setSize(int w, int h) {
        captureInfo.setWidth(w);
        captureInfo.setHeight(h);
    }

    public int getWidth() {
        return captureInfo.getWidth();
    }

    public int getHeight() {
        return captureInfo.getHeight();
    }


    public void setFrameRate(int frameRate) {
        captureInfo.setFrameRate(frameRate);
    }


    public void setVideoBitRate(int bitRate) {
        captureInfo.setVideoEncodingBitRate(bitRate);
    }


    public void setAudioSource(int audioSource) {
        captureInfo.setAudioSource(audioSource);
    }

    @Override
    public String toString() {
        // The text comes from CaptureInfo's own toString, with the label written exactly as it
        // stands.
        return "RecSdkConfig{" +
                "m_ciInternal=" + captureInfo +
                '}';
    }

    public void setSplitSize(int i) {
        captureInfo.setSplitSize(i);
    }

    public void setWatermark(String path, RectF rectF) {
        captureInfo.setWatermark(path, rectF);
    }

    public void setClipRect(RectF rectF) {
        captureInfo.setClipRectF(rectF);
    }

    public void setFilterType(MusicFilterType type) {
        captureInfo.setFilterType(type);
    }

    public void setNsLevel(int level) {
        captureInfo.setNsLevel(level);
    }
}
