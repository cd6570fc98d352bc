/*
 * Glide helpers that load a resource id or a path into an ImageView, mostly at a 200x200 override
 * with the shared loading drawable as placeholder and error image. String loads go through
 * loadWithOptions, which switches to GIF decoding by a text check on the path. Variants with a
 * radius apply RoundedCorners only when the radius is positive, with CenterCrop first in the
 * transform variants.
 */
package com.tradplus.ads;

import android.annotation.SuppressLint;

import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.pelvovik.R;

public class GlideImageLoader {
    /**
     * Shared options for the *Default and signature loaders; they are applied as is and never
     * changed after creation.
     */
    private static final RequestOptions defaultOptions = new RequestOptions().override(200, 200)
            .error(R.drawable.vecamera_loading).placeholder(R.drawable.vecamera_loading);

    private static void loadWithOptions(RequestManager requestManager, android.widget.ImageView imageView, String imgUrl, RequestOptions options) {
        RequestBuilder<?> requestBuilder;
        // Substring test on the lowercased string: "a/B.GIF" becomes "a/b.gif" and takes the GIF
        // branch, and so does any path containing those three letters anywhere. A null url skips
        // the test and uses the plain load.
        if (imgUrl != null && imgUrl.toLowerCase().contains("gif")) {
            requestBuilder = requestManager.asGif().load(imgUrl);
        } else {
            requestBuilder = requestManager.load(imgUrl);
        }
        requestBuilder.apply(options).into(imageView);
    }

    public static void loadResource(RequestManager requestManager, android.widget.ImageView imageView, int resId) {
        // Radius 1, so resources loaded here always get a slight rounding.
        loadRoundedResource(requestManager, imageView, resId, 1);
    }

    public static void loadRoundedResource(RequestManager requestManager, android.widget.ImageView imageView, int resId, int radius) {
        // A radius of zero or less drops the rounding but keeps the 200x200 override.
        RequestOptions options = radius > 0
                ? RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)).override(200, 200)
                : new RequestOptions().override(200, 200);
        // The returned options are discarded, so this relies on error and placeholder changing the
        // options object in place.
        options.error(R.drawable.vecamera_loading).placeholder(R.drawable.vecamera_loading);
        requestManager.load(resId).apply(options).into(imageView);
    }

    public static void loadThumbnail(RequestManager requestManager, android.widget.ImageView imageView, String path) {
        loadImageWithCorners(requestManager, imageView, path, true, 200, 200, 1);
    }

    public static void loadRoundedImage(RequestManager requestManager, android.widget.ImageView imageView, String imgUrl, int radius) {
        RequestOptions options = radius > 0
                ? RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)).override(200, 200)
                : new RequestOptions();
        options.error(R.drawable.vecamera_loading).placeholder(R.drawable.vecamera_loading);
        loadWithOptions(requestManager, imageView, imgUrl, options);
    }

    public static void loadImageSized(RequestManager requestManager, android.widget.ImageView imageView, String path, int width, int height) {
        // Caller-chosen size with a fixed radius of 2 and placeholder enabled.
        loadImageWithCorners(requestManager, imageView, path, true, width, height, 2);
    }

    public static void loadImageWithCorners(RequestManager requestManager, android.widget.ImageView imageView, String path, boolean showPlaceholder, int width, int height, int radius) {
        loadImageFull(requestManager, imageView, path, showPlaceholder, width, height, radius, R.drawable.vecamera_loading);
    }

    /**
     * CheckResult is suppressed because the results of placeholder and error are not used. Glide's
     * RoundedCorners needs a radius greater than 0, so roundingRadius must be positive.
     */
    @SuppressLint("CheckResult")
    public static void loadImageFull(RequestManager requestManager, android.widget.ImageView imageView, String path, boolean showPlaceholder, int width, int height, int roundingRadius, int errorResId) {
        RequestOptions options = new RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(roundingRadius)).override(width, height);
        // With showPlaceholder false, neither a placeholder nor an error drawable is set. With
        // errorResId 0, the default loading drawable is used for both.
        if (showPlaceholder) {
            if (errorResId != 0) {
                options.placeholder(errorResId).error(errorResId);
            } else {
                options.placeholder(R.drawable.vecamera_loading).error(R.drawable.vecamera_loading);
            }
        }
        loadWithOptions(requestManager, imageView, path, options);
    }

    public static void loadImageTransformed(RequestManager requestManager, android.widget.ImageView imageView, String imgUrl, int radius) {
        // Radius greater than 0 gives center crop, rounding and 200x200. Otherwise there is no
        // transform and no size override.
        RequestOptions options = radius > 0
                ? new RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)).override(200, 200)
                : new RequestOptions();
        options.error(R.drawable.vecamera_loading).placeholder(R.drawable.vecamera_loading);
        loadWithOptions(requestManager, imageView, imgUrl, options);
    }

    public static void loadGifResource(RequestManager requestManager, android.widget.ImageView imageView, int resId, int radius) {
        RequestOptions options = radius > 0
                ? RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)).override(200, 200)
                : new RequestOptions().override(200, 200);
        // No placeholder or error drawable is set here, unlike loadGifWithPlaceholder.
        requestManager.asGif().load(resId).apply(options).into(imageView);
    }

    public static void loadGif(RequestManager requestManager, android.widget.ImageView imageView, String imgUrl, int radius) {
        loadGifWithPlaceholder(requestManager, imageView, imgUrl, radius, R.drawable.vecamera_loading);
    }

    public static void loadGifWithPlaceholder(RequestManager requestManager, android.widget.ImageView imageView, String imgUrl, int radius, int loadingResId) {
        RequestOptions options = radius > 0
                ? RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)).override(200, 200)
                : new RequestOptions().override(200, 200);
        // The same drawable serves as both placeholder and error image.
        options.error(loadingResId).placeholder(loadingResId);
        requestManager.asGif().load(imgUrl).apply(options).into(imageView);
    }

    public static void loadResourceDefault(RequestManager requestManager, android.widget.ImageView imageView, int resId) {
        requestManager.load(resId).apply(defaultOptions).into(imageView);
    }

    public static void loadImageDefault(RequestManager requestManager, android.widget.ImageView imageView, String path) {
        loadWithOptions(requestManager, imageView, path, defaultOptions);
    }

    public static void loadImageWithSignature(RequestManager requestManager, android.widget.ImageView imageView, String path, String cacheKey) {
        // The ObjectKey signature makes the cache entry depend on cacheKey, so changing the key
        // for the same path forces a fresh load. This path calls load directly and so never takes
        // the GIF branch.
        requestManager.load(path)
                .apply(defaultOptions)
                .signature(new ObjectKey(cacheKey))
                .into(imageView);
    }
}
