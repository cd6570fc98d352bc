/*
 * Wraps a buffered input stream as a media data source for the ijkplayer library.
 */
package com.tradplus.ads;

import java.io.BufferedInputStream;

import tv.danmaku.ijk.media.player.misc.IMediaDataSource;

public class StreamMediaDataSource implements IMediaDataSource {
    private final BufferedInputStream stream;

    public StreamMediaDataSource(BufferedInputStream stream) {
        this.stream = stream;
    }
}
