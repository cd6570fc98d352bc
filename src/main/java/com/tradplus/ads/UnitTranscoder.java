/*
 * One stateless object serves as the identity step for every resource type, so no per-type
 * instances are created.
 */
package com.tradplus.ads;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.engine.Resource;

/** A simple transcoder that returns the {@link Resource} unmodified. */
public class UnitTranscoder<Z> implements ResourceTranscoder<Z, Z> {
  private static final UnitTranscoder<?> INSTANCE = new UnitTranscoder<>();

  public static <Z> ResourceTranscoder<Z, Z> get() {
    // The unchecked cast works for any Z because transcode never inspects or converts the
    // resource.
    return (ResourceTranscoder<Z, Z>) INSTANCE;
  }

  @Nullable
  @Override
  public Resource<Z> transcode(
          @NonNull Resource<Z> resource, @NonNull Options options) {
    return resource;
  }
}
