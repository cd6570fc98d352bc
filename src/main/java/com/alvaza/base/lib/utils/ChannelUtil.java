/*
 * Builds an ApkChannelReader over this app's installed package path and returns its channel,
 * passing along the caller's default.
 */
package com.alvaza.base.lib.utils;

import android.content.Context;

public class ChannelUtil {
    public static String getChannelId(Context context, String defaultChannel) {
        ApkChannelReader reader = new ApkChannelReader(context.getPackageResourcePath());
        return reader.getChannel(defaultChannel);
    }
}
