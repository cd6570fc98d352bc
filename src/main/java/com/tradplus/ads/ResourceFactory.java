/*
 * Builds a Filter2 from a Glide DataSource and an atCurrentTime flag.
 */
package com.tradplus.ads;

import com.bumptech.glide.load.DataSource;

public interface ResourceFactory<R> {
    public Filter2<R> create(DataSource dataSource, boolean atCurrentTime);
}
