package com.ve.demo;

import android.app.Application;

import com.synerel.VipManager;
import com.synerel.utils.AppConfiguration;

/**
 * The app's Application: names the folder the app saves its work in, and sets up what the
 * program needs before its first screen.
 */
public class AppImpl extends Application {
    /**
     * The folder under DCIM (and Music) that exported videos and music are saved in.
     */
    public static final String SPACE_NAME = "VideoEditor";

    @Override
    public void onCreate() {
        super.onCreate();
        // The purchases billing last reported, until billing answers again.
        AppConfiguration.initContext(this);
        VipManager.getInstance().restore(this, AppConfiguration.getSubList(), AppConfiguration.getInAppList());
    }
}
