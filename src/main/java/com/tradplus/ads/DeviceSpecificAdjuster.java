/*
 * Passes a per-device pair of values to the editor. It first calls b(0, 0), then calls b again
 * with the mode and maxSize of each profile that matches the running device. A match needs the
 * exact SDK level plus manufacturer, model and product, compared case-insensitively. The profile
 * list is built once in the static block.
 */
package com.tradplus.ads;

import android.os.Build;
import android.text.TextUtils;

import com.alvaza.internal.editor.modal.else__2;

import java.util.ArrayList;

/**
 * 针对特定机型进行调整
 */
public class DeviceSpecificAdjuster {
    /**
     * Immutable match key (sdkVersion, manufacturer, model, product) together with the mode and
     * maxSize handed to the editor on a match.
     */
    private static class DeviceProfile {
        public final int mode;
        public final int maxSize;
        public final String model;
        public final String manufacturer;
        public final String product;
        public final int sdkVersion;

        public DeviceProfile(int mode, int maxSize, String manufacturer, String model, String product, int sdkInt) {
            this.mode = mode;
            this.maxSize = maxSize;
            this.model = model;
            this.manufacturer = manufacturer;
            this.product = product;
            this.sdkVersion = sdkInt;
        }
    }

    private static ArrayList<DeviceProfile> deviceProfiles;

    static {
        deviceProfiles = new ArrayList<>();
        deviceProfiles.add(new DeviceProfile(1, 512, "Xiaomi", "MI 9", "cepheus", Build.VERSION_CODES.P));
    }

    public static void applyDeviceFix(else__2 alvazaEditor) {
        // The zero pair goes first, so a device with no matching profile ends with (0, 0). If
        // several profiles matched, the last match's values would be the final call.
        alvazaEditor.b(0, 0);
        for (DeviceProfile deviceProfile : deviceProfiles) {
            if (Build.VERSION.SDK_INT == deviceProfile.sdkVersion
                    && TextUtils.equals(deviceProfile.manufacturer.toLowerCase(), Build.MANUFACTURER.toLowerCase())
                    && TextUtils.equals(deviceProfile.model.toLowerCase(), Build.MODEL.toLowerCase())
                    && TextUtils.equals(deviceProfile.product.toLowerCase(), Build.PRODUCT.toLowerCase())) {
                alvazaEditor.b(deviceProfile.mode, deviceProfile.maxSize);
            }
        }
    }
}
