/*
 * Each helper builds Glide RequestOptions and passes a path or resource id through the given
 * RequestManager into the ImageView. The private rounded helper gives the 200x200 base, with
 * corners only for a positive radius. loadThumbnail and loadImageWithCorners funnel into
 * loadImageFull, the only path with centre cropping and variable size. No state is kept beyond one
 * shared options object.
 */
package com.tradplus.ads;

import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalrivio.publik.R;

/**
 * Glide helpers of the publik and lite lists: 200x200 requests with vepub_loading while loading.
 * Twin of camera's ImageLoadUtils and pelvovik's GlideImageLoader.
 */
public class GlideUtils {

    /**
     * Used only by loadImageDefault; unlike the rounded helpers, a failed load here shows the
     * default cover rather than the loading drawable.
     */
    private static final RequestOptions defaultOptions = new RequestOptions().override(200, 200)
            .placeholder(R.drawable.vepub_loading).error(R.drawable.vepub_default_cover);

    /**
     * A radius of 0 or less gives plain 200x200 options with no corner transform; loadGif's
     * default radius of 0 lands in this branch.
     */
    private static RequestOptions rounded(int radius) {
        return radius > 0 ? RequestOptions.bitmapTransform(new RoundedCorners(radius)).override(200, 200)
                : new RequestOptions().override(200, 200);
    }

    public static void loadResource(RequestManager requestManager, ImageView imageView, int resId) {
        // Radius 1 takes the rounded branch, so resources get a 1px corner rounding.
        loadRoundedResource(requestManager, imageView, resId, 1);
    }

    public static void loadRoundedResource(RequestManager requestManager, ImageView imageView, int resId, int radius) {
        RequestOptions options = rounded(radius).placeholder(R.drawable.vepub_loading).error(R.drawable.vepub_loading);
        requestManager.load(resId).apply(options).into(imageView);
    }

    public static void loadThumbnail(RequestManager requestManager, ImageView imageView, String path) {
        // Placeholders on, 200x200, radius 1, with loadImageFull's default drawables since no
        // error resource is passed.
        loadImageWithCorners(requestManager, imageView, path, true, 200, 200, 1);
    }

    public static void loadRoundedImage(RequestManager requestManager, ImageView imageView, String path, int radius) {
        RequestOptions options = rounded(radius).placeholder(R.drawable.vepub_loading).error(R.drawable.vepub_loading);
        requestManager.load(path).apply(options).into(imageView);
    }

    public static void loadImageWithCorners(RequestManager requestManager, ImageView imageView, String path,
                                            boolean showPlaceholder, int width, int height, int radius) {
        // errorResId 0 makes loadImageFull fall back to vepub_loading and vepub_default_cover.
        loadImageFull(requestManager, imageView, path, showPlaceholder, width, height, radius, 0);
    }

    /**
     * errorResId 0 shows vepub_loading while loading and vepub_default_cover on error.
     */
    public static void loadImageFull(RequestManager requestManager, ImageView imageView, String path,
                                     boolean showPlaceholder, int width, int height, int radius, int errorResId) {
        // CenterCrop runs before the corners so the rounding cuts the cropped picture; Math.max
        // lifts any radius below 1 to 1, so -5 or 0 both become 1.
        RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(Math.max(1, radius)))
                .override(width, height);
        // With showPlaceholder false no placeholder or error drawable is set at all.
        if (showPlaceholder) {
            if (errorResId != 0) {
                options = options.placeholder(errorResId).error(errorResId);
            } else {
                options = options.placeholder(R.drawable.vepub_loading).error(R.drawable.vepub_default_cover);
            }
        }
        requestManager.load(path).apply(options).into(imageView);
    }

    public static void loadGifResource(RequestManager requestManager, ImageView imageView, int resId, int radius) {
        // No placeholder or error drawable here, only the 200x200 size and any rounding from
        // rounded(radius).
        requestManager.asGif().load(resId).apply(rounded(radius)).into(imageView);
    }

    public static void loadGif(RequestManager requestManager, ImageView imageView, String path) {
        loadGif(requestManager, imageView, path, 0);
    }

    public static void loadGif(RequestManager requestManager, ImageView imageView, String path, int radius) {
        RequestOptions options = rounded(radius).placeholder(R.drawable.vepub_loading).error(R.drawable.vepub_loading);
        requestManager.asGif().load(path).apply(options).into(imageView);
    }

    public static void loadImageDefault(RequestManager requestManager, ImageView imageView, String path) {
        requestManager.load(path).apply(defaultOptions).into(imageView);
    }
}
