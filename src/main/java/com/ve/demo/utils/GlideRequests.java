/*
 * Glide RequestManager subclass whose factory and load methods hand out GlideRequest builders, so
 * chains started from a request manager keep that type. as() is where each GlideRequest is
 * created; asBitmap, asGif, asDrawable, the load overloads and the file methods call the
 * superclass and cast its result, relying on it to build through as(). Default options are held as
 * GlideOptions by setRequestOptions.
 */
package com.ve.demo.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.manager.Lifecycle;
import com.bumptech.glide.manager.RequestManagerTreeNode;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;

import java.io.File;
import java.net.URL;

public class GlideRequests extends RequestManager {
  /**
   * Arguments go straight to RequestManager in its own order: the Glide instance, the Lifecycle,
   * the RequestManagerTreeNode and the Context.
   */
  public GlideRequests(Glide glide, Lifecycle connectivityMonitorFactory,
                        RequestManagerTreeNode requestTracker, Context context) {
    super(glide, connectivityMonitorFactory, requestTracker, context);
  }

  /**
   * Creates the builder with this manager and its context. Each typed request from this class
   * starts here, so returning any other builder type would break the casts below.
   */
  @Override
  public <ResourceType> GlideRequest<ResourceType> as(Class<ResourceType> resourceClass) {
    return new GlideRequest<>(glide, this, resourceClass,
        context);
  }

  /**
   * Synchronized like the superclass; this form merges onto the existing defaults, while
   * setDefaultRequestOptions replaces them.
   */
  @Override
  public synchronized GlideRequests applyDefaultRequestOptions(
      RequestOptions requestOptions) {
    return (GlideRequests) super.applyDefaultRequestOptions(requestOptions);
  }

  /**
   * Keeps the stored default options a GlideOptions: an instance that already is one is passed on,
   * and any other RequestOptions is first copied into a fresh GlideOptions.
   */
  @Override
  protected void setRequestOptions(
      RequestOptions requestOptions) {

    if (requestOptions instanceof GlideOptions) {
      super.setRequestOptions(requestOptions);
    } else {
      super.setRequestOptions(new GlideOptions().apply(requestOptions));
    }
  }

  @Override
  public synchronized GlideRequests setDefaultRequestOptions(RequestOptions requestOptions) {
    return (GlideRequests) super.setDefaultRequestOptions(requestOptions);
  }

  @Override
  public GlideRequests addDefaultRequestListener(RequestListener<Object> listener) {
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

  /**
   * Load overloads without an as call produce Drawable requests, the same type asDrawable gives.
   */
  @Override
  public GlideRequest<Drawable> load(Bitmap bitmap) {
    return (GlideRequest<Drawable>) super.load(bitmap);
  }

  @Override
  public GlideRequest<Drawable> load(Drawable drawable) {
    return (GlideRequest<Drawable>) super.load(drawable);
  }

  @Override
  public GlideRequest<Drawable> load(String string) {
    return (GlideRequest<Drawable>) super.load(string);
  }

  @Override
  public GlideRequest<Drawable> load(Uri uri) {
    return (GlideRequest<Drawable>) super.load(uri);
  }

  @Override
  public GlideRequest<Drawable> load(File file) {
    return (GlideRequest<Drawable>) super.load(file);
  }

  @Override
  public GlideRequest<Drawable> load(Integer resourceId) {
    return (GlideRequest<Drawable>) super.load(resourceId);
  }

  @SuppressWarnings("deprecation")
  @Override
  @Deprecated
  public GlideRequest<Drawable> load(URL url) {
    return (GlideRequest<Drawable>) super.load(url);
  }

  @Override
  public GlideRequest<Drawable> load(byte[] model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  @Override
  public GlideRequest<Drawable> load(Object model) {
    return (GlideRequest<Drawable>) super.load(model);
  }

  /**
   * downloadOnly, download and asFile all give File requests; download also sets the model.
   */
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
