/*
 * Static wrappers that forward each call unchanged to Glide, so callers get the project's
 * GlideRequests type from one place.
 */
package com.ve.demo.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;

import java.io.File;

/**
 * Static entry points that delegate to {@link Glide} and return {@link GlideRequests}.
 */
public final class GlideApp {
    /**
     * Private, so the class is used only through its static methods.
     */
    private GlideApp() {
    }

    public static File getPhotoCacheDir(Context context) {
        return Glide.getPhotoCacheDir(context);
    }

    public static File getPhotoCacheDir(Context context, String cacheName) {
        return Glide.getPhotoCacheDir(context, cacheName);
    }

    public static Glide get(Context context) {
        return Glide.get(context);
    }

    /**
     * Marked deprecated, as is the platform Fragment overload below; both still forward directly.
     */
    @Deprecated
    public static void init(Glide glide) {
        Glide.init(glide);
    }

    public static void init(Context context, GlideBuilder builder) {
        Glide.init(context, builder);
    }

    public static void enableHardwareBitmaps() {
        Glide.enableHardwareBitmaps();
    }

    public static void tearDown() {
        Glide.tearDown();
    }

    /**
     * Each with overload casts Glide's request manager to GlideRequests; if Glide returns a
     * different RequestManager type, the cast throws ClassCastException.
     */
    public static GlideRequests with(Context context) {
        return (GlideRequests) Glide.with(context);
    }

    public static GlideRequests with(Activity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(FragmentActivity activity) {
        return (GlideRequests) Glide.with(activity);
    }

    public static GlideRequests with(Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    @Deprecated
    public static GlideRequests with(android.app.Fragment fragment) {
        return (GlideRequests) Glide.with(fragment);
    }

    /**
     * Glide finds the owning Fragment or Activity from the view and ties the request to its
     * lifecycle.
     */
    public static GlideRequests with(View view) {
        return (GlideRequests) Glide.with(view);
    }
}
