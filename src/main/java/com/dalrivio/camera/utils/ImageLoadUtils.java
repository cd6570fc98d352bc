/*
 * Loads drawable resources, URLs and GIFs into an ImageView through a Glide RequestManager that
 * the caller passes in. A RoundedCorners transform is added only for a positive radius, because
 * Glide rejects a radius of zero or less. The URL helpers pass through loadUrlWithOptions into
 * loadUrlFull, which adds center cropping and a fixed size.
 */
package com.dalrivio.camera.utils;

import android.widget.ImageView;

import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestOptions;
import com.dalrivio.camera.R;

public class ImageLoadUtils {

    private static final RequestOptions defaultOptions = new RequestOptions()
            .error(R.drawable.vecamera_default_cover)
            .override(200, 200)
            .placeholder(R.drawable.vecamera_loading);

    /**
     * 加载drawable资源
     */
    public static void loadResource(RequestManager requestManager, ImageView imageView, int resourceId) {
        // A radius of 1 passes the radius > 0 check, so resources loaded here always get the
        // rounded transform.
        loadResourceRounded(requestManager,imageView, resourceId, 1);
    }

    /**
     * 加载drawable资源 - 带圆角
     */
    public static void loadResourceRounded(RequestManager requestManager, ImageView imageView,
                                          int resourceId, int radius) {
        // Glide's option setters change this object in place and return it, so the placeholder and
        // error calls below take effect without reassignment.
        BaseRequestOptions<?> options;
        if (radius > 0) {
            options = RequestOptions.bitmapTransform(
                    new RoundedCorners(radius));
        } else {
            options = new RequestOptions();
        }
        ((RequestOptions) options.placeholder(R.drawable.vecamera_loading))
                .error(R.drawable.vecamera_loading);
        requestManager.load(resourceId)
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载网络图片
     */
    public static void loadUrl(RequestManager requestManager, ImageView imageView, String url) {
        // Goes through loadUrlFull with the loading drawable as the placeholder id; that id is
        // non-zero, so a failed load also shows the loading drawable, not the default cover.
        loadUrlWithOptions(requestManager,imageView, url, true, 200, 200, 1);
    }

    /**
     * 加载网络图片 - 带圆角
     */
    public static void loadUrlRounded(RequestManager requestManager, ImageView imageView,
                                     String url, int radius) {
        BaseRequestOptions<?> options;
        if (radius > 0) {
            options = RequestOptions.bitmapTransform(
                    new RoundedCorners(radius));
        } else {
            options = new RequestOptions();
        }
        ((RequestOptions) options.placeholder(R.drawable.vecamera_loading))
                .error(R.drawable.vecamera_loading);
        requestManager.load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载图片（自定义尺寸和圆角）
     */
    public static void loadUrlWithOptions(RequestManager requestManager, ImageView imageView,
                                         String url, boolean setPlaceholder,
                                         int width, int height, int cornerRadius) {
        loadUrlFull(requestManager,imageView, url, setPlaceholder, width, height, cornerRadius,
                R.drawable.vecamera_loading);
    }

    /**
     * 加载图片（完整参数）
     */
    public static void loadUrlFull(RequestManager requestManager, ImageView imageView,
                                   String url, boolean setPlaceholder,
                                   int width, int height, int cornerRadius, int placeholderResId) {
        // Cropping runs before rounding so the corners are cut on the final cropped image;
        // Math.max keeps the radius at least 1, so 0 or -5 becomes 1. The image is decoded at
        // width x height.
        BaseRequestOptions<?> options = new RequestOptions()
                .transform(new CenterCrop(), new RoundedCorners(Math.max(1, cornerRadius)))
                .override(width, height);

        // With setPlaceholder false, nothing is shown while loading or on error; a
        // placeholderResId of 0 falls back to the loading drawable and the default cover.
        if (setPlaceholder) {
            if (placeholderResId != 0) {
                ((RequestOptions) options.placeholder(placeholderResId))
                        .error(placeholderResId);
            } else {
                ((RequestOptions) options.placeholder(R.drawable.vecamera_loading))
                        .error(R.drawable.vecamera_default_cover);
            }
        }

        requestManager.load(url)
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载GIF动画
     */
    public static void loadGif(RequestManager requestManager, ImageView imageView,
                               int resourceId, int radius) {
        BaseRequestOptions<?> options;
        if (radius > 0) {
            options = RequestOptions
                    .bitmapTransform(new RoundedCorners(radius))
                    .override(200, 200);
        } else {
            options = new RequestOptions().override(200, 200);
        }
        ((RequestOptions) options.placeholder(R.drawable.vecamera_loading))
                .error(R.drawable.vecamera_loading);
        // asGif makes Glide decode the resource as an animated GIF; both branches fix the size at
        // 200x200.
        requestManager.asGif()
                .load(resourceId)
                .apply(options)
                .into(imageView);
    }

    /**
     * 加载GIF动画(网络)
     */
    public static void loadGifUrl(RequestManager requestManager, ImageView imageView,
                                  String url, int radius) {
        RequestOptions options;
        if (radius > 0) {
            options = RequestOptions
                    .bitmapTransform(
                            new RoundedCorners(radius))
                    .override(200, 200);
        } else {
            options = new RequestOptions()
                    .override(200, 200);
        }
        // Unlike the other helpers, this one sets no placeholder or error drawable.
        requestManager.asGif()
                .load(url)
                .apply(options)
                .into(imageView);
    }

}
