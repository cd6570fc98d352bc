package com.pelvovik.fragment.subtitle.tts;

import android.text.TextUtils;

import com.dalrivio.camera.model.CloudEffectInfo;

import java.io.File;

public class VoiceMediaItem extends CloudEffectInfo {

    private String localPath;
    /** The material's text once read from its file. */
    private String text;

    /**
     * The parent gets shortName, url, an empty string and 0. ttsName goes to setNetworkId with an
     * empty first argument. localPath stays null until it is set.
     */
    public VoiceMediaItem(String ttsName, String shortName,String url) {
        super(shortName, url, "", 0L);
        setNetworkId("",ttsName);
    }

    public String getLocalPath() {
        return localPath;
    }

    public void setLocalPath(String localPath) {
        this.localPath = localPath;
    }

    /**
     * True when the item's own file (setLocalPath) is on the disk.
     */
    public boolean isExistFile() {
        return !TextUtils.isEmpty(localPath) && new File(localPath).exists();
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }




}
