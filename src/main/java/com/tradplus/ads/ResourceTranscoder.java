package com.tradplus.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/**
 * Turns a resource of one type into a resource of the type required by the target.
 *
 * @param <Z> The type of the resource to transcode.
 * @param <R> The type of the resource required by the target.
 */
public interface ResourceTranscoder<Z, R> {
  /**
   * Transcodes a resource to the resource type required by the target.
   *
   * @param toTranscode The resource to transcode.
   * @param options Options to apply to the transcode.
   */
  @Nullable
  Resource<R> transcode(@NonNull Resource<Z> toTranscode, @NonNull Options options);
}
