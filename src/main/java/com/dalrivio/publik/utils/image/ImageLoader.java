package com.dalrivio.publik.utils.image;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.dalrivio.publik.R;

/**
 * Glide统一封装类
 */
public class ImageLoader {

    // 预置默认配置
    private static final RequestOptions defaultOptions = new RequestOptions()
            .error(R.drawable.vepub_default_cover)
            .placeholder(R.drawable.vepub_loading);

    // 基础加载方法
    public static void loadImage(ImageView view, String url) {
        // Defaults are placeholder on, a 150x150 override and blurRadius 1, so the RoundedCorners transform is
        // applied.
        loadImage(view, url, true, 150, 150, 1);
    }

    // 带占位图配置的加载
    public static void loadImage(ImageView view, String url, boolean usePlaceholder,
                                 int width, int height, int blurRadius) {
        // This always passes a nonzero drawable, so with placeholder on, vepub_loading serves as
        // both the placeholder and the error image.
        loadImageWithPlaceholder(view,url,usePlaceholder,width,height,blurRadius,R.drawable.vepub_loading);
    }

    // 带占位图配置的加载
    public static void loadImageWithPlaceholder(ImageView view, String url, boolean usePlaceholder,
                                 int width, int height, int blurRadius,int placeHolder) {
        // 构建请求参数
        RequestOptions options = new RequestOptions().transform(new CenterCrop(), new RoundedCorners(Math.max(1, blurRadius)))
                .override(width, height);

        // With usePlaceholder false, no placeholder or error drawable is set. blurRadius below 1
        // was raised to 1 above, so this path always applies RoundedCorners.
        if (usePlaceholder) {
            if(placeHolder != 0){
                options.placeholder(placeHolder).error(placeHolder);
            }else{
                options.placeholder(R.drawable.vepub_loading)
                        .error(R.drawable.vepub_default_cover);
            }
        }

        Glide.with(view.getContext())
                .load(url)
                .apply(options)
                .into(view);
    }

    // 加载本地资源图像
    public static void loadResourceImage(ImageView view, int resId) {
        loadResourceImage(view,resId,1);
    }
    // 加载本地资源图像，参数大于0时应用变换
    public static void loadResourceImage(ImageView view, int resId,int blurRadius) {
        // blurRadius 0 or less skips the transform. The one-argument overload passes 1, so it
        // applies RoundedCorners.
        RequestOptions options = blurRadius > 0 ?  RequestOptions.bitmapTransform(new RoundedCorners(blurRadius)) : new RequestOptions();
        Glide.with(view.getContext())
                .load(resId)
                .apply(options)
                .into(view);
    }

    // 加载图像，参数大于0时应用变换
    public static void loadBlurredImage(ImageView view, String url, int blurRadius) {
        RequestOptions options = blurRadius > 0 ?  RequestOptions.bitmapTransform(new RoundedCorners(blurRadius)) : new RequestOptions();
        Glide.with(view.getContext())
                .load(url)
                .apply(options)
                .into(view);
    }

    // 简化的默认加载
    public static void loadWithDefaults(ImageView view, String url) {
        // Uses the shared defaultOptions, with no size override and no transform.
        Glide.with(view.getContext())
                .load(url)
                .apply(defaultOptions)
                .into(view);
    }
}
