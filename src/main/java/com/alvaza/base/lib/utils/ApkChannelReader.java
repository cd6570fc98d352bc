package com.alvaza.base.lib.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Reads the distribution channel written into an APK: an empty entry named
 * META-INF/channel_&lt;name&gt;, else the APK's zip comment.
 */
class ApkChannelReader {

    private static final String PREFIX = "META-INF/channel_";

    private final String apkPath;

    ApkChannelReader(String apkPath) {
        this.apkPath = apkPath;
    }

    String getChannel(String defaultChannel) {
        if (TextUtils.isEmpty(apkPath)) {
            return defaultChannel;
        }
        ZipFile zip = null;
        try {
            zip = new ZipFile(apkPath);
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                String name = entries.nextElement().getName();
                if (name.startsWith(PREFIX) && name.length() > PREFIX.length()) {
                    return name.substring(PREFIX.length());
                }
            }
            String comment = zip.getComment();
            if (!TextUtils.isEmpty(comment)) {
                return comment.trim();
            }
        } catch (IOException e) {
            LogUtil.w("ApkChannelReader", "getChannel: " + e.getMessage());
        } finally {
            if (zip != null) {
                try {
                    zip.close();
                } catch (IOException ignored) {
                }
            }
        }
        return defaultChannel;
    }
}
