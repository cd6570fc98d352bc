package com.pelvovik.fragment.subtitle.tts;

import com.dalrivio.camera.model.CloudEffectInfo;

public class VoiceMediaItem extends CloudEffectInfo {

    private String localPath;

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




}
