/*
 * Stores the recorder size mode in private shared preferences and turns it into a maximum
 * recording side length. initContext must run before any other method, because they all read the
 * preferences field that it sets.
 */
package com.ve.demo.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.synerel.AppConfig;

public class AppConfiguration {

    private static final String RECORDER_SIZE = "recorder_size";
    private static final String VER = "ver";
    private static final int VTAG = 1;

    private static SharedPreferences mSharedPreferences;

    /**
     * 检查模板最大支持录制宽高
     */
    public static int getMaxWH() {
        return getMaxWH(getRecorderSizeMode());
    }

    /**
     * The stored mode defaults to 2. Unless AppConfig.isVip() is true, a stored 3 is capped to 2.
     */
    public static int getRecorderSizeMode(){
        int sizeMode = mSharedPreferences.getInt(RECORDER_SIZE, 2);
        if (AppConfig.isVip()){
            return sizeMode;
        }
        return Math.min(sizeMode, 2);
    }

    public static void initContext(Context context){
        mSharedPreferences = context.getSharedPreferences("jwrk", Context.MODE_PRIVATE);
        // A stored version below VTAG, such as 0 on first run, resets the mode to 2 and stamps the
        // version.
        if (mSharedPreferences.getInt(VER, 0) < VTAG){
            saveRecorderConfig(0, 2);
        }
    }
    public static void saveRecorderConfig(int recorderQuality, int sizeMode){
        SharedPreferences.Editor edit = mSharedPreferences.edit();
        edit.putInt(RECORDER_SIZE, sizeMode);
        edit.putInt(VER, VTAG);
        edit.apply();
    }

    /**
     * Mode 0 gives 480, mode 1 gives 540 by falling into case 2's break, and mode 3 gives 1080.
     * Mode 2 and any unknown value keep 720.
     */
    public static int getMaxWH(int sizeMode) {
        int defaultSize = 720;
        switch (sizeMode){
            case 0:
                defaultSize = 480;
                break;
            case 1:
                defaultSize = 540;
            case 2:
                break;
            case 3:
                defaultSize = 1080;
                break;
        }

        return defaultSize;
    }
}
