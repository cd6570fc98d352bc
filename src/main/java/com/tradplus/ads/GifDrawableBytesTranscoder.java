/*
 * Glide transcoder turning a GifDrawable resource into a byte array resource: it takes the
 * drawable's backing ByteBuffer from getBuffer and wraps the bytes produced by
 * ByteBufferUtil.toBytes in a BytesResource.
 */
package com.tradplus.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.nio.ByteBuffer;

public class GifDrawableBytesTranscoder implements ResourceTranscoder<GifDrawable, byte[]> {

    @Nullable
    @Override
    public com.bumptech.glide.load.engine.Resource<byte[]> transcode(@NonNull com.bumptech.glide.load.engine.Resource<GifDrawable> toTranscode,
                               @NonNull com.bumptech.glide.load.Options options) {

        GifDrawable gifData = toTranscode.get();
        ByteBuffer gifBuffer = gifData.getBuffer();

        return new BytesResource(com.bumptech.glide.util.ByteBufferUtil.toBytes(gifBuffer));
    }

}
