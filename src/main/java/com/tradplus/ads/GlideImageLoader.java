package com.tradplus.ads;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.gifdecoder.GifDecoder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.pelvovik.R;
import com.pelvovik.model.timedata.TimeDataInfo;

import java.lang.reflect.Field;

/**
 * Static Glide helpers. Most paths size requests to 200x200 and show vecamera_loading as both
 * placeholder and error image.
 */
public class GlideImageLoader {
    /**
     * Shared by the default and signature loaders.
     */
    private static final RequestOptions defaultOptions = new RequestOptions().override(200, 200)
            .error(R.drawable.vecamera_loading).placeholder(R.drawable.vecamera_loading);

    /**
     * Must run off the main thread, because the non-GIF branch blocks on submit().get(). The GIF
     * branch delivers its result later through the target. Both branches set the bitmap, then call
     * updateTimeData(null, -1). Any exception thrown while the load is started is printed and
     * swallowed, leaving timeData unchanged and the callback uncalled.
     */
    @WorkerThread
    public static void loadIntoTimeData(Context context, String path, final TimeDataInfo timeData, final EditDataHandler.EditorCallback callback) {
        try {
            // Case-sensitive substring test on the whole path, so "gif" anywhere in it, a folder
            // name included, takes this branch.
            if (path.contains("gif")) {
                Glide.with(context)
                        .asGif()
                        .load(path)
                        .apply(new RequestOptions().override(200, 200))
                        .skipMemoryCache(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE).into(new CustomTarget<GifDrawable>() {
                    @Override
                    public void onResourceReady(@NonNull GifDrawable resource, @Nullable Transition<? super GifDrawable> transition) {
                        Bitmap bitmap = null;
                        try {
                            // Reach the GIF decoder through reflection and take a frame a few steps in
                            Class cl = Class.forName("com.bumptech.glide.load.resource.gif.GifDrawable$GifState");
                            Field field = cl.getDeclaredField("frameLoader");
                            field.setAccessible(true);
                            Object mBitmapLoader = field.get(resource.getConstantState());
                            cl = Class.forName("com.bumptech.glide.load.resource.gif.GifFrameLoader");
                            field = cl.getDeclaredField("gifDecoder");
                            field.setAccessible(true);
                            GifDecoder gifDecoder = (GifDecoder) field.get(mBitmapLoader);
                            // Reset before the advances, so the frame is counted from the start
                            // and not from wherever playback left the decoder.
                            gifDecoder.resetFrameIndex();
                            gifDecoder.advance();
                            gifDecoder.advance();
                            gifDecoder.advance();
                            gifDecoder.advance();
                            gifDecoder.advance();
                            bitmap = gifDecoder.getNextFrame();
                            if (bitmap != null) {
                                // A mutable ARGB_8888 copy is stored, so timeData does not hold
                                // the decoder's own bitmap object.
                                bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
                            }
                        } catch (ClassNotFoundException | IllegalAccessException | NoSuchFieldException e) {
                            e.printStackTrace();
                            bitmap = resource.getFirstFrame();
                        }
                        // May be null when the decoder yields no frame.
                        timeData.setBitmap(bitmap);
                        if (callback != null) callback.updateTimeData(null, -1);
                    }

                    @Override
                    public void onLoadCleared(@Nullable Drawable resource) {
                        Log.e("GlideUtils", "onLoadCleared: " + resource);
                    }
                });
            } else {
                // Still images are decoded at 360x480. This call blocks until decoding ends.
                timeData.setBitmap(Glide.with(context).asBitmap().load(path).submit(360, 480).get());
                if (callback != null)
                    callback.updateTimeData(null, -1);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private static void loadWithOptions(RequestManager requestManager, android.widget.ImageView imageView, String imgUrl, RequestOptions options) {
        RequestBuilder<?> requestBuilder;
        // Lower-cased before the GIF test. A null URL takes the plain load.
        if (imgUrl != null && imgUrl.toLowerCase().contains("gif")) {
            requestBuilder = requestManager.asGif().load(imgUrl);
        } else {
            requestBuilder = requestManager.load(imgUrl);
        }
        requestBuilder.apply(options).into(imageView);
    }

    public static void loadResource(RequestManager requestManager, android.widget.ImageView imageView, int resId) {
        loadRoundedResource(requestManager, imageView, resId, 1);
    }

    public static void loadRoundedResource(RequestManager requestManager, android.widget.ImageView imageView, int resId, int radius) {
        // A radius of 0 or less drops the corner transform but keeps the 200x200 size.
        RequestOptions options = radius > 0
                ? RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)).override(200, 200)
                : new RequestOptions().override(200, 200);
        options.error(R.drawable.vecamera_loading).placeholder(R.drawable.vecamera_loading);
        requestManager.load(resId).apply(options).into(imageView);
    }

    public static void loadThumbnail(RequestManager requestManager, android.widget.ImageView imageView, String path) {
        loadImageWithCorners(requestManager, imageView, path, true, 200, 200, 1);
    }

    /**
     * Unlike loadRoundedResource, a radius of 0 or less here also drops the size override.
     */
    public static void loadRoundedImage(RequestManager requestManager, android.widget.ImageView imageView, String imgUrl, int radius) {
        RequestOptions options = radius > 0
                ? RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)).override(200, 200)
                : new RequestOptions();
        options.error(R.drawable.vecamera_loading).placeholder(R.drawable.vecamera_loading);
        loadWithOptions(requestManager, imageView, imgUrl, options);
    }

    public static void loadImageSized(RequestManager requestManager, android.widget.ImageView imageView, String path, int width, int height) {
        loadImageWithCorners(requestManager, imageView, path, true, width, height, 2);
    }

    public static void loadImageWithCorners(RequestManager requestManager, android.widget.ImageView imageView, String path, boolean showPlaceholder, int width, int height, int radius) {
        loadImageFull(requestManager, imageView, path, showPlaceholder, width, height, radius, R.drawable.vecamera_loading);
    }

    @SuppressLint("CheckResult")
    public static void loadImageFull(RequestManager requestManager, android.widget.ImageView imageView, String path, boolean showPlaceholder, int width, int height, int roundingRadius, int errorResId) {
        // The corner transform is applied even for radius 0. Placeholder and error images are set
        // only when showPlaceholder is true; an errorResId of 0 selects vecamera_loading.
        RequestOptions options = RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(roundingRadius))
                .override(width, height).centerCrop();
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
        // Both transforms apply in the order given, followed by the 200x200 size.
        RequestOptions options = radius > 0
                ? new RequestOptions().transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(),
                new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)).override(200, 200)
                : new RequestOptions();
        options.error(R.drawable.vecamera_loading).placeholder(R.drawable.vecamera_loading);
        loadWithOptions(requestManager, imageView, imgUrl, options);
    }

    /**
     * No placeholder or error image is set here.
     */
    public static void loadGifResource(RequestManager requestManager, android.widget.ImageView imageView, int resId, int radius) {
        RequestOptions options = radius > 0
                ? RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)).override(200, 200)
                : new RequestOptions().override(200, 200);
        requestManager.asGif().load(resId).apply(options).into(imageView);
    }

    public static void loadGif(RequestManager requestManager, android.widget.ImageView imageView, String imgUrl, int radius) {
        loadGifWithPlaceholder(requestManager, imageView, imgUrl, radius, R.drawable.vecamera_loading);
    }

    public static void loadGifWithPlaceholder(RequestManager requestManager, android.widget.ImageView imageView, String imgUrl, int radius, int loadingResId) {
        RequestOptions options = radius > 0
                ? RequestOptions.bitmapTransform(new com.bumptech.glide.load.resource.bitmap.RoundedCorners(radius)).override(200, 200)
                : new RequestOptions().override(200, 200);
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
        requestManager.load(path)
                .apply(defaultOptions)
                .signature(new ObjectKey(cacheKey))
                .into(imageView);
    }
}
