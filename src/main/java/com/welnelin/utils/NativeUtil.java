/*
 * Loads three native libraries and builds an EncodedSize from a CaptureInfo's size, frame rate and
 * video bitrate.
 */
package com.welnelin.utils;

import com.welnelin.api.CaptureInfo;

public class NativeUtil {

    /**
     * System.loadLibrary throws UnsatisfiedLinkError when a library cannot be found, and any
     * libraries after it then stay unloaded.
     */
    public static void loadNativeLibraries() {
        System.loadLibrary("VEBase");
        System.loadLibrary("AlvaZa");
        System.loadLibrary("ScreenRecorder");
    }


    public static EncodedSize createVideoConfig(CaptureInfo info) {
        // The preview size stays 0, so the preview getters report the video size.
        EncodedSize config = new EncodedSize();
        config.setVideoSize(info.getWidth(), info.getHeight());
        config.setFrameRate(info.getFrameRate());
        config.setBitRate(info.getVideoEncodingBitRate());
        return config;
    }
}
