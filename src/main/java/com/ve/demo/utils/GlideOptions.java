package com.ve.demo.utils;

import com.bumptech.glide.request.RequestOptions;

/**
 * The app's request options type: GlideRequests keeps every option set as one of these.
 */
public final class GlideOptions extends RequestOptions implements Cloneable {

    @Override
    public GlideOptions clone() {
        return (GlideOptions) super.clone();
    }
}
