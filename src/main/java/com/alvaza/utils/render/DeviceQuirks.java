/*
 * Sets the encoder pixel size for specific devices. applyQuirks first clears the size to 0x0, then
 * overwrites it with the width and height of each static profile whose SDK level, manufacturer,
 * model and product all match the running device, comparing strings case-insensitively.
 */
package com.alvaza.utils.render;

import android.os.Build;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.VideoEncodeParams;

import java.util.ArrayList;

public class DeviceQuirks {
    private static ArrayList<DeviceProfile> profiles = new ArrayList<>();


    /**
     * When several profiles match, the last one in the list wins; when none match, the size stays
     * 0x0.
     */
    public static void applyQuirks(VideoEncodeParams params) {
        params.setPixelSize(0, 0);
        for (DeviceProfile p : profiles) {
            if (Build.VERSION.SDK_INT == p.sdkInt &&
                    TextUtils.equals(p.manufacturer.toLowerCase(), Build.MANUFACTURER.toLowerCase())
                    && TextUtils.equals(p.model.toLowerCase(), Build.MODEL.toLowerCase()) &&
                    TextUtils.equals(p.product.toLowerCase(), Build.PRODUCT.toLowerCase())) {
                params.setPixelSize(p.width, p.height);
            }
        }
    }

    static {
        profiles.add(new DeviceProfile(1, 512, "Xiaomi", "MI 9", "cepheus", 28));

    }

    private static class DeviceProfile {
        public final int width;
        public final int height;
        public final String manufacturer;
        public final String model;
        public final String product;
        public final int sdkInt;

        /**
         * sdkIntFrom is compared for equality in applyQuirks, so a profile applies to exactly one
         * API level.
         */
        public DeviceProfile(int width, int height, String manufacturer, String model, String product, int sdkIntFrom) {
            this.width = width;
            this.height = height;
            this.manufacturer = manufacturer;
            this.model = model;
            this.product = product;
            this.sdkInt = sdkIntFrom;

        }
    }
}
