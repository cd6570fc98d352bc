/*
 * Wraps an IShortVideoInfo draft as a MediaInfo: the timestamp comes from its creation time,
 * getSpeed returns its duration and getPath its cover, while getInfo hands the wrapped object back
 * for SdkEntry calls.
 */
package com.ve.proxy.draft;

import com.dalrivio.api.IShortVideoInfo;

import com.ve.proxy.media.MediaInfo;

/**
 * 草稿的接口实现类
 */
public class DraftItem implements MediaInfo {
    private IShortVideoInfo info;

    public DraftItem(IShortVideoInfo shortVideoInfo) {
        this.info = shortVideoInfo;
    }

    public IShortVideoInfo getInfo() {
        return info;
    }

    @Override
    public long getTimestamp() {
        return info.getCreateTime();
    }

    @Override
    public float getSpeed() {
        return info.getDuration();
    }

    @Override
    public String getPath() {
        return info.getCover();
    }
}
