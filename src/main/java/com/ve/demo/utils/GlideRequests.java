package com.ve.demo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.c_2;
import com.bumptech.glide.i;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.l;
import com.bumptech.glide.manager.q;
import com.bumptech.glide.request.f;
import com.bumptech.glide.request.g;

import java.io.File;
import java.net.URL;

/**
 * Request manager that hands out GlideRequest builders, so every load started from it gets the
 * typed chaining methods.
 */
public class GlideRequests extends i {
  /**
   * Object-returning load overloads forward to the load_ variants with the same argument type; the
   * numbering does not follow the order used in GlideRequest, so match them by argument type.
   */
  @Override
  public Object load(Bitmap bitmap) {
    return load_2(bitmap);
  }

  @Override
  public Object load(Drawable drawable) {
    return load_3(drawable);
  }

  @Override
  public Object load(Uri uri) {
    return load_5(uri);
  }

  @Override
  public Object load(File file) {
    return load_6(file);
  }

  @Override
  public Object load(Integer resourceId) {
    return load_7(resourceId);
  }

  @Override
  public Object load(Object model) {
    return load_10(model);
  }

  @Override
  public Object load(String string) {
    return load_4(string);
  }

  @Override
  @Deprecated
  public Object load(URL url) {
    return load_8(url);
  }

  @Override
  public Object load(byte[] model) {
    return load_9(model);
  }

  public GlideRequests(c_2 glide, l connectivityMonitorFactory,
                        q requestTracker, Context context) {
    super(glide, connectivityMonitorFactory, requestTracker, context);
  }

  /**
   * Every asBitmap, asGif, asDrawable and load call ends up here, so the casts to GlideRequest in
   * the methods below depend on this method returning a GlideRequest.
   */
  @Override
  public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
    return new GlideRequest<>(glide, this, resourceClass,
        context);
  }

  @Override
  public synchronized GlideRequests applyDefaultRequestOptions(
      g requestOptions) {
    return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
  }

  /**
   * Stored options are always wrapped in GlideOptions, so later code that expects that subtype
   * gets it; options of any other type are copied into a new GlideOptions rather than kept as
   * given.
   */
  @Override
  protected void setRequestOptions(
      g requestOptions) {

    if (requestOptions instanceof GlideOptions) {
      super.setRequestOptions(requestOptions);
    } else {
      super.setRequestOptions(new GlideOptions().apply(requestOptions));
    }
  }

  @Override
  public synchronized GlideRequests setDefaultRequestOptions(g requestOptions) {
    return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
  }

  @Override
  public GlideRequests addDefaultRequestListener(f<Object> listener) {
    return (GlideRequests) super.addDefaultRequestListener(listener);
  }

  @Override
  public GlideRequest<Bitmap> asBitmap() {
    return (GlideRequest<Bitmap>) super.asBitmap();
  }

  @Override
  public GlideRequest<GifDrawable> asGif() {
    return (GlideRequest<GifDrawable>) super.asGif();
  }

  @Override
  public GlideRequest<Drawable> asDrawable() {
    return (GlideRequest<Drawable>) super.asDrawable();
  }

  @Override
  public GlideRequest<Drawable> load_2(Bitmap bitmap) {
    return (GlideRequest<Drawable>) super.load_2(bitmap);
  }

  @Override
  public GlideRequest<Drawable> load_3(Drawable drawable) {
    return (GlideRequest<Drawable>) super.load_3(drawable);
  }

  @Override
  public GlideRequest<Drawable> load_4(String string) {
    return (GlideRequest<Drawable>) super.load_4(string);
  }

  @Override
  public GlideRequest<Drawable> load_5(Uri uri) {
    return (GlideRequest<Drawable>) super.load_5(uri);
  }

  @Override
  public GlideRequest<Drawable> load_6(File file) {
    return (GlideRequest<Drawable>) super.load_6(file);
  }

  @Override
  public GlideRequest<Drawable> load_7(Integer resourceId) {
    return (GlideRequest<Drawable>) super.load_7(resourceId);
  }

  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  public GlideRequest<Drawable> load_8(URL url) {
    return (GlideRequest<Drawable>) super.load_8(url);
  }

  @Override
  public GlideRequest<Drawable> load_9(byte[] model) {
    return (GlideRequest<Drawable>) super.load_9(model);
  }

  @Override
  public GlideRequest<Drawable> load_10(Object model) {
    return (GlideRequest<Drawable>) super.load_10(model);
  }

  @Override
  public GlideRequest<File> downloadOnly() {
    return (GlideRequest<File>) super.downloadOnly();
  }

  @Override
  public GlideRequest<File> download(Object model) {
    return (GlideRequest<File>) super.download(model);
  }

  @Override
  public GlideRequest<File> asFile() {
    return (GlideRequest<File>) super.asFile();
  }
}
