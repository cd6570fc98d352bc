/*
 * Extends Glide's RequestBuilder so that each chained call returns a GlideRequest instead of the
 * base builder type, letting a caller keep this class's type all along a chain. Each override
 * forwards to the superclass and casts the result, and no option state is held here; it lives in
 * RequestBuilder and its option base. GlideRequests creates instances through the four-argument
 * constructor, while getDownloadOnlyRequest derives File requests through the copy constructor.
 * The casts hold because the superclass returns either this builder or a copy of it, and a copy
 * keeps the runtime class.
 */
package com.ve.demo.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Priority;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.Key;
import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy;
import com.bumptech.glide.request.BaseRequestOptions;
import com.bumptech.glide.request.RequestListener;

import java.io.File;
import java.net.URL;
import java.util.List;

/**
 * TranscodeType is the resource type handed to targets and listeners, for example Drawable from
 * GlideRequests.load or File from GlideRequests.download.
 */
public class GlideRequest<TranscodeType> extends RequestBuilder<TranscodeType> implements
        Cloneable{
  /**
   * Copy constructor: builds on the state of other but delivers transcodeClass instead, which is
   * how a Drawable request can be turned into a File request below.
   */
  GlideRequest(Class<TranscodeType> transcodeClass, RequestBuilder<?> other) {
    super(transcodeClass, other);
  }

  /**
   * Called from GlideRequests.as, which passes itself as the request manager so the new request
   * belongs to that manager.
   */
  GlideRequest(Glide glide, RequestManager requestManager, Class<TranscodeType>
      transcodeClass, Context context) {
    super(glide, requestManager, transcodeClass, context);
  }

  /**
   * Invoked by the superclass when a download-only request is needed. It builds a separate File
   * request from this builder's state and applies the inherited DOWNLOAD_ONLY_OPTIONS to that new
   * object, so this builder keeps its own type and options.
   */
  @Override
  protected GlideRequest<File> getDownloadOnlyRequest() {
    return new GlideRequest<>(File.class,
        this).apply(DOWNLOAD_ONLY_OPTIONS);
  }

  /**
   * Scales the target size before loading; for example 0.5 on a 200x100 target asks for 100x50.
   * Glide rejects values outside 0 to 1.
   */
  @Override
  public GlideRequest<TranscodeType> sizeMultiplier(float sizeMultiplier) {
    return (GlideRequest<TranscodeType>)
        super.sizeMultiplier(sizeMultiplier);
  }

  @Override
  public GlideRequest<TranscodeType> useUnlimitedSourceGeneratorsPool(boolean useUnlimitedSourceGeneratorsPool) {
    return (GlideRequest<TranscodeType>)
        super.useUnlimitedSourceGeneratorsPool(useUnlimitedSourceGeneratorsPool);
  }

  @Override
  public GlideRequest<TranscodeType> useAnimationPool(boolean useAnimationPool) {
    return (GlideRequest<TranscodeType>) super.useAnimationPool(useAnimationPool);
  }

  /**
   * With true, the load fails instead of going to the source when the resource is not already
   * cached.
   */
  @Override
  public GlideRequest<TranscodeType> onlyRetrieveFromCache(boolean onlyRetrieveFromCache) {
    return (GlideRequest<TranscodeType>)
        super.onlyRetrieveFromCache(onlyRetrieveFromCache);
  }

  @Override
  public GlideRequest<TranscodeType> diskCacheStrategy(DiskCacheStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.diskCacheStrategy(strategy);
  }

  @Override
  public GlideRequest<TranscodeType> priority(com.bumptech.glide.Priority priority) {
    return (GlideRequest<TranscodeType>) super.priority(priority);
  }

  /**
   * placeholder is shown while loading, fallback when the model is null, and error when the load
   * fails; each has a Drawable form and a resource id form.
   */
  @Override
  public GlideRequest<TranscodeType> placeholder(Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.placeholder(drawable);
  }

  @Override
  public GlideRequest<TranscodeType> placeholder(int resourceId) {
    return (GlideRequest<TranscodeType>) super.placeholder(resourceId);
  }

  @Override
  public GlideRequest<TranscodeType> fallback(Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.fallback(drawable);
  }

  @Override
  public GlideRequest<TranscodeType> fallback(int resourceId) {
    return (GlideRequest<TranscodeType>) super.fallback(resourceId);
  }

  @Override
  public GlideRequest<TranscodeType> error(Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.error(drawable);
  }

  @Override
  public GlideRequest<TranscodeType> error(int resourceId) {
    return (GlideRequest<TranscodeType>) super.error(resourceId);
  }

  @Override
  public GlideRequest<TranscodeType> theme(Resources.Theme theme) {
    return (GlideRequest<TranscodeType>) super.theme(theme);
  }

  @Override
  public GlideRequest<TranscodeType> skipMemoryCache(boolean skipMemoryCache) {
    return (GlideRequest<TranscodeType>) super.skipMemoryCache(skipMemoryCache);
  }

  @Override
  public GlideRequest<TranscodeType> override(int width, int height) {
    return (GlideRequest<TranscodeType>) super.override(width, height);
  }

  /**
   * Square form of override, so override(300) asks for the same size as override(300, 300).
   */
  @Override
  public GlideRequest<TranscodeType> override(int size) {
    return (GlideRequest<TranscodeType>) super.override(size);
  }

  @Override
  public GlideRequest<TranscodeType> signature(Key signature) {
    return (GlideRequest<TranscodeType>) super.signature(signature);
  }

  /**
   * The type parameter ties the value to its option, so a value of the wrong type is rejected at
   * compile time.
   */
  @Override
  public <Y> GlideRequest<TranscodeType> set(Option<Y> option,
                                              Y value) {
    return (GlideRequest<TranscodeType>) super.set(option, value);
  }

  @Override
  public GlideRequest<TranscodeType> decode(Class<?> decodeClass) {
    return (GlideRequest<TranscodeType>) super.decode(decodeClass);
  }

  @Override
  public GlideRequest<TranscodeType> encodeFormat(Bitmap.CompressFormat format) {
    return (GlideRequest<TranscodeType>)
        super.encodeFormat(format);
  }

  @Override
  public GlideRequest<TranscodeType> encodeQuality(int quality) {
    return (GlideRequest<TranscodeType>) super.encodeQuality(quality);
  }

  /**
   * frameTimeMicros is in microseconds, so a frame 2 seconds into a video is 2000000.
   */
  @Override
  public GlideRequest<TranscodeType> frame(long frameTimeMicros) {
    return (GlideRequest<TranscodeType>) super.frame(frameTimeMicros);
  }

  @Override
  public GlideRequest<TranscodeType> format(DecodeFormat format) {
    return (GlideRequest<TranscodeType>) super.format(format);
  }

  @Override
  public GlideRequest<TranscodeType> disallowHardwareConfig() {
    return (GlideRequest<TranscodeType>)
        super.disallowHardwareConfig();
  }

  @Override
  public GlideRequest<TranscodeType> downsample(DownsampleStrategy strategy) {
    return (GlideRequest<TranscodeType>) super.downsample(strategy);
  }

  /**
   * timeoutMs is in milliseconds.
   */
  @Override
  public GlideRequest<TranscodeType> timeout(int timeoutMs) {
    return (GlideRequest<TranscodeType>) super.timeout(timeoutMs);
  }

  /**
   * The optional variants apply the transformation only to resource types that can take it and
   * skip the others, while the plain variants fail for resource types they cannot transform.
   */
  @Override
  public GlideRequest<TranscodeType> optionalCenterCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCenterCrop();
  }

  @Override
  public GlideRequest<TranscodeType> centerCrop() {
    return (GlideRequest<TranscodeType>) super.centerCrop();
  }

  @Override
  public GlideRequest<TranscodeType> optionalFitCenter() {
    return (GlideRequest<TranscodeType>) super.optionalFitCenter();
  }

  @Override
  public GlideRequest<TranscodeType> fitCenter() {
    return (GlideRequest<TranscodeType>) super.fitCenter();
  }

  @Override
  public GlideRequest<TranscodeType> optionalCenterInside() {
    return (GlideRequest<TranscodeType>) super.optionalCenterInside();
  }

  @Override
  public GlideRequest<TranscodeType> centerInside() {
    return (GlideRequest<TranscodeType>) super.centerInside();
  }

  @Override
  public GlideRequest<TranscodeType> optionalCircleCrop() {
    return (GlideRequest<TranscodeType>) super.optionalCircleCrop();
  }

  @Override
  public GlideRequest<TranscodeType> circleCrop() {
    return (GlideRequest<TranscodeType>) super.circleCrop();
  }

  @Override
  public GlideRequest<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.transform(transformation);
  }

  @Override
  public GlideRequest<TranscodeType> transform(com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
    return (GlideRequest<TranscodeType>) super.transform(transformations);
  }

  /**
   * Deprecated name; transform with several arguments is the form to prefer.
   */
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> transforms(com.bumptech.glide.load.Transformation<Bitmap>... transformations) {
    return (GlideRequest<TranscodeType>) super.transforms(transformations);
  }

  @Override
  public GlideRequest<TranscodeType> optionalTransform(com.bumptech.glide.load.Transformation<Bitmap> transformation) {
    return (GlideRequest<TranscodeType>) super.optionalTransform(transformation);
  }

  @Override
  public <Y> GlideRequest<TranscodeType> optionalTransform(Class<Y> resourceClass,
                                                            com.bumptech.glide.load.Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>)
        super.optionalTransform(resourceClass, transformation);
  }

  @Override
  public <Y> GlideRequest<TranscodeType> transform(Class<Y> resourceClass,
                                                    com.bumptech.glide.load.Transformation<Y> transformation) {
    return (GlideRequest<TranscodeType>)
        super.transform(resourceClass, transformation);
  }

  @Override
  public GlideRequest<TranscodeType> dontTransform() {
    return (GlideRequest<TranscodeType>) super.dontTransform();
  }

  @Override
  public GlideRequest<TranscodeType> dontAnimate() {
    return (GlideRequest<TranscodeType>) super.dontAnimate();
  }

  /**
   * lock freezes the options so that later changes throw, while autoClone makes later changes go
   * to a copy; both should come after the options they are meant to protect.
   */
  @Override
  public GlideRequest<TranscodeType> lock() {
    return (GlideRequest<TranscodeType>) super.lock();
  }

  @Override
  public GlideRequest<TranscodeType> autoClone() {
    return (GlideRequest<TranscodeType>) super.autoClone();
  }

  /**
   * Merges the given option set onto this builder; options it sets win over earlier ones.
   */
  @Override
  public GlideRequest<TranscodeType> apply(BaseRequestOptions<?> requestOptions) {
    return (GlideRequest<TranscodeType>) super.apply(requestOptions);
  }

  @Override
  public GlideRequest<TranscodeType> transition(com.bumptech.glide.TransitionOptions<?,
      ? super TranscodeType> transitionOptions) {
    return (GlideRequest<TranscodeType>) super.transition(transitionOptions);
  }

  /**
   * listener replaces any listeners set earlier, whereas addListener below keeps them and appends.
   */
  @Override
  public GlideRequest<TranscodeType> listener(RequestListener<TranscodeType> requestListener) {
    return (GlideRequest<TranscodeType>) super.listener(requestListener);
  }

  @Override
  public GlideRequest<TranscodeType> addListener(RequestListener<TranscodeType>
      requestListener) {
    return (GlideRequest<TranscodeType>) super.addListener(requestListener);
  }

  /**
   * This form runs a whole backup request when the main load fails; error(Object) below builds
   * that backup from a model alone.
   */
  @Override
  public GlideRequest<TranscodeType> error(RequestBuilder<TranscodeType>
      errorBuilder) {
    return (GlideRequest<TranscodeType>) super.error(errorBuilder);
  }

  @Override
  public GlideRequest<TranscodeType> error(Object o) {
    return (GlideRequest<TranscodeType>) super.error(o);
  }

  /**
   * Thumbnail requests run alongside the main request and are shown until it finishes.
   */
  @Override
  public GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType> thumbnailRequest) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequest);
  }

  /**
   * Final, with the unchecked warning suppressed, because generic varargs create an array of
   * RequestBuilder at each call site.
   */
  @Override
  @SuppressWarnings("unchecked")
  public final GlideRequest<TranscodeType> thumbnail(RequestBuilder<TranscodeType>...
      thumbnailRequests) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequests);
  }

  @Override
  public GlideRequest<TranscodeType> thumbnail(List<RequestBuilder<TranscodeType>> thumbnailRequests) {
    return (GlideRequest<TranscodeType>) super.thumbnail(thumbnailRequests);
  }

  @Override
  public GlideRequest<TranscodeType> thumbnail(float sizeMultiplier) {
    // Loads the same model again at a fraction of the target size, for example 0.25 gives a
    // quarter-size preview.
    return (GlideRequest<TranscodeType>) super.thumbnail(sizeMultiplier);
  }

  /**
   * Sets the model to load; the typed overloads below accept the common model types.
   */
  @Override
  public GlideRequest<TranscodeType> load(Object model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  @Override
  public GlideRequest<TranscodeType> load(Bitmap bitmap) {
    return (GlideRequest<TranscodeType>) super.load(bitmap);
  }

  @Override
  public GlideRequest<TranscodeType> load(Drawable drawable) {
    return (GlideRequest<TranscodeType>) super.load(drawable);
  }

  @Override
  public GlideRequest<TranscodeType> load(String string) {
    return (GlideRequest<TranscodeType>) super.load(string);
  }

  @Override
  public GlideRequest<TranscodeType> load(Uri uri) {
    return (GlideRequest<TranscodeType>) super.load(uri);
  }

  @Override
  public GlideRequest<TranscodeType> load(File file) {
    return (GlideRequest<TranscodeType>) super.load(file);
  }

  @Override
  public GlideRequest<TranscodeType> load(Integer resourceId) {
    return (GlideRequest<TranscodeType>) super.load(resourceId);
  }

  /**
   * Deprecated in RequestBuilder; passing a String or Uri gives the same model without the
   * warning.
   */
  @Override
  @Deprecated
  public GlideRequest<TranscodeType> load(URL url) {
    return (GlideRequest<TranscodeType>) super.load(url);
  }

  @Override
  public GlideRequest<TranscodeType> load(byte[] model) {
    return (GlideRequest<TranscodeType>) super.load(model);
  }

  /**
   * Returns an independent copy that can be changed without affecting this builder, for example to
   * reuse one set of options with several models.
   */
  @SuppressWarnings("CheckResult")
  @Override
  public GlideRequest<TranscodeType> clone() {
    return (GlideRequest<TranscodeType>) super.clone();
  }
}
