/*
 * Helpers for the legacy android.hardware.Camera API. They turn the display rotation and a
 * camera's mounting angle into the clockwise correction for captured images, choose a preview FPS
 * range, and set exposure compensation within the supported bounds. getImageOrientation chains
 * getDisplayRotation into computeImageOrientation. containsString is a null-tolerant membership
 * test on a string list.
 */
package com.tradplus.ads;

import android.content.Context;
import android.hardware.Camera;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;

public class CameraUtils {

    /**
     * @param screenOrientation 当前屏幕方向
     * @param cameraId          相机id
     * @return 图片方向(0, 90, 180和270)，相对于竖屏方向顺时针方向矫正角度
     */
    private static int computeImageOrientation(int screenOrientation, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int result;       //屏幕在设备方向基础上顺时针旋转到屏幕方向的角度
        // Front cameras are mirrored, so their angle is added to the screen rotation and then
        // negated mod 360; back cameras subtract it. Example: front camera, orientation 270,
        // screen 0 gives 270, then 90. Back camera, orientation 90, screen 90 gives (90 - 90 +
        // 360) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            // compensate the mirror
            result = (info.orientation + screenOrientation) % 360;
            result = (360 - result) % 360;
        } else {  // back-facing
            result = (info.orientation - screenOrientation + 360) % 360;
        }
        return result;
    }

    /**
     * @param context 上下文对象
     * @return 设备方向基础上顺时针旋转到屏幕方向的角度
     */
    public static int getDisplayRotation(Context context) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Maps the Surface rotation constants to degrees. Any other value falls back to 0.
        switch (rotation) {
            case Surface.ROTATION_0:
                return 0;
            case Surface.ROTATION_90:
                return 90;
            case Surface.ROTATION_180:
                return 180;
            case Surface.ROTATION_270:
                return 270;
        }
        return 0;
    }

    /**
     * @param context  上下文对象
     * @param cameraId 相机id
     * @return 图片方向，相对于竖屏方向顺时针方向矫正角度
     */
    public static int getImageOrientation(Context context, int cameraId) {
        int screenOrientation = getDisplayRotation(context);
        return computeImageOrientation(screenOrientation, cameraId);
    }

    /**
     * 将预览帧率设置为最小的
     *
     * @param fps 指定帧率
     */
    public static void setPreviewFps(Camera.Parameters parameters, int fps) {
        // Among ranges whose max equals fps, the one with the lowest min wins, seeded by the first
        // matching range's min. Example with fps 30000: [15000,30000] is applied, then [7500,30000]
        // replaces it. If nothing matches, the parameters are left unchanged.
        List<int[]> ranges = parameters.getSupportedPreviewFpsRange();
        // -1 means no range with a max equal to fps has been seen yet.
        int minFPS = -1;
        for (int[] range : ranges) {
            if (minFPS == -1 && range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] == fps) {
                minFPS = range[0];
            }

            // Ranges with a different max never change minFPS or the parameters.
            if (range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX] <= minFPS
                    && range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX] == fps) {
                minFPS = range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX];
                parameters.setPreviewFpsRange(
                        range[Camera.Parameters.PREVIEW_FPS_MIN_INDEX],
                        range[Camera.Parameters.PREVIEW_FPS_MAX_INDEX]);
            }
        }
    }

    public static boolean setExposureCompensation(Camera camera, int exposureCompensation) {
        boolean i = false;
        if (camera != null) {
            Camera.Parameters parameters = camera.getParameters();
            if (parameters != null) {
                int minExposureCompensation = parameters.getMinExposureCompensation();
                int maxExposureCompensation = parameters.getMaxExposureCompensation();
                // Out-of-range values leave the camera untouched and return false: with bounds
                // -12..12, a request of 15 is rejected. The changed Parameters take effect only
                // when written back with setParameters.
                if (exposureCompensation >= minExposureCompensation && exposureCompensation <= maxExposureCompensation) {
                    parameters.setExposureCompensation(exposureCompensation);
                    camera.setParameters(parameters);
                    i = true;
                }
            }
        }
        return i;
    }

    /**
     * Matching goes through List.indexOf, so it uses equals. A null list returns false.
     */
    public static boolean containsString(String s, List<String> list) {
        if (list == null) {
            return false;
        }
        int size = list.indexOf(s);
        return size >= 0;
    }
}
