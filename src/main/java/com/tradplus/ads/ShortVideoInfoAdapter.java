/*
 * Adapts an IShortVideoInfo to VideoInfo2 by forwarding the cover, creation time and duration, and
 * exposes the wrapped object to callers.
 */
package com.tradplus.ads;

import com.dalrivio.api.IShortVideoInfo;

public class ShortVideoInfoAdapter implements VideoInfo2{
    private IShortVideoInfo videoInfo;

    public ShortVideoInfoAdapter(IShortVideoInfo videoInfo) {
        this.videoInfo = videoInfo;
    }

    public IShortVideoInfo getVideoInfo() {
        return videoInfo;
    }

    @Override
    public String getCover() {
        return videoInfo.getCover();
    }

    @Override
    public long getCreateTime() {
        return videoInfo.getCreateTime();
    }

    @Override
    public float getDuration() {
        return videoInfo.getDuration();
    }
}
