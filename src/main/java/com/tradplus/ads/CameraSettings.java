/*
 * Holds the network and camera configurations as a lazily created singleton backed by shared
 * preferences. Construction loads each one from its own preference key and falls back to a builder
 * default. The setters write to preferences before updating the in-memory copy.
 */
package com.tradplus.ads;

import android.content.SharedPreferences;
import android.os.Parcelable;

import com.alvaza.base.lib.utils.ParcelableUtils;
import com.dalrivio.camera.api.manager.CameraConfiguration;
import com.dalrivio.camera.api.manager.NetWorkConfiguration;
import com.dalrivio.camera.ui.CameraConfig;

public final class CameraSettings {

    private static CameraSettings instance;

    private NetWorkConfiguration netConfig;
    private CameraConfiguration cameraConfig;

    public static synchronized CameraSettings getInstance() {
        if (instance == null) {
            instance = new CameraSettings();
        }
        return instance;
    }

    CameraSettings() {
        netConfig = loadParcel(CameraConfig.getPreferences(), "vecamera_net_configuration_key", new NetWorkConfiguration.Builder()
                        .get(),
                NetWorkConfiguration.CREATOR);

        cameraConfig = loadParcel(CameraConfig.getPreferences(), "vecamera_camera_configuration_key",
                new CameraConfiguration.Builder().get(),
                CameraConfiguration.CREATOR);
    }


    /**
     * Returns the default d when pref or creator is null, or when the stored string does not yield
     * an object.
     */
    public static <T extends Parcelable> T loadParcel(SharedPreferences pref, String key, T d,
                                                      Parcelable.Creator<T> creator) {
        if (pref == null || creator == null) {
            return d;
        }
        T t = (T) ParcelableUtils.toParcelObj(pref.getString(key, ""), creator);
        if (t == null) {
            return d;
        }
        return t;
    }

    /**
     * A null value removes the key and reports false; otherwise the parcel string is written with
     * a synchronous commit and true is returned whatever the commit outcome.
     */
    public static <T extends Parcelable> boolean saveParcel(SharedPreferences pref, String key, T value) {
        if (pref == null) {
            return false;
        }
        if (value == null) {
            pref.edit().remove(key).commit();
            return false;
        }
        SharedPreferences.Editor ed = pref.edit();
        String string = ParcelableUtils.toParcelStr(value);
        ed.putString(key, string);
        ed.commit();
        return true;
    }

    public CameraConfiguration getCameraConfig() {
        return cameraConfig;
    }

    public NetWorkConfiguration getNetConfig() {
        return netConfig;
    }


    /**
     * Saving happens first; a null config clears the stored entry but keeps the current in-memory
     * value, so the next fresh instance falls back to the default.
     */
    public void setCameraConfig(CameraConfiguration config) {
        saveParcel(CameraConfig.getPreferences(), "vecamera_camera_configuration_key", config);
        if (config != null) {
            cameraConfig = config;
        }
    }


    /**
     * Each config is handled on its own, so a null for one clears only that config's key.
     */
    public void setConfigs(NetWorkConfiguration netConfig, CameraConfiguration cameraConfig) {
        saveParcel(CameraConfig.getPreferences(), "vecamera_net_configuration_key", netConfig);
        if (netConfig != null) {
            this.netConfig = netConfig;
        }

        setCameraConfig(cameraConfig);
    }
}
