/*
 * Picks camera preview and picture sizes from a list of supported sizes, using aspect ratio and
 * the longest side. getOptimalPreviewSize and findExactSize return an entry from the list.
 * selectPreviewSize and selectPictureSize instead write their choice into the Camera.Size passed
 * in. In that passed-in size, a width of 640 is treated as a default that has not been chosen yet,
 * and 640x480 is the fallback when nothing qualifies. getDefaultSize builds a
 * RecorderHub.PreviewSize of 640x480, which becomes 640x360 when the camera lists that size.
 */
package com.tradplus.ads;

import android.hardware.Camera;

import com.alvaza.base.lib.utils.LogUtil;
import com.alvaza.recorder.RecorderHub;

import java.util.ArrayList;
import java.util.List;

public class CameraSizeUtils {

    /**
     * Returns the size whose aspect ratio is closest to viewProportion, measured as width/height
     * when viewProportion is above 1 and height/width otherwise. Among sizes of equal ratio, the
     * one with the larger width+height wins. For example, at 16:9 (1.778) with 1280x720, 1920x1080
     * and 640x480: the first is taken, the second ties on ratio with a larger sum and replaces it,
     * and 640x480 (diff 0.444) is skipped. The list must be non-empty, because dst is read after
     * the loop.
     */
    public static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, float viewProportion) {
        int size = sizes.size();
        boolean landscape = viewProportion > 1;
        float minDiffProportion = 0;

        Camera.Size dst = null;
        for (int i = 0; i < size; i++) {
            Camera.Size s = sizes.get(i);
            float proportion;
            if (landscape) {
                proportion = s.width / (float) s.height;
            } else {
                proportion = s.height / (float) s.width;
            }
            float diffProportion = Math.abs(viewProportion - proportion);
            // The first size seeds dst and minDiffProportion, so later iterations can read dst
            // without a null check.
            if (i != 0) { //首次判断直接选取
                float dstProportion;
                if (landscape) {
                    dstProportion = dst.width / (float) dst.height;
                } else {
                    dstProportion = dst.height / (float) dst.width;
                }
                // A size whose ratio differs from dst's by more than 0.001 replaces dst only when
                // it is strictly closer. An equal difference, or a near-equal ratio, falls through
                // to the size test, where only a strictly larger width+height replaces dst.
                if (diffProportion != minDiffProportion && !(Math.abs(proportion - dstProportion) <= 0.001)) {
                    //比例不同,取更接近的
                    if (!(diffProportion < minDiffProportion)) {
                        continue;
                    }
                } else if (dst.width + dst.height >= s.width + s.height) {
                    //比例相等,取较大的
                    continue;
                }
            }
            dst = s;
            minDiffProportion = diffProportion;
        }
        LogUtil.i("CameraSizeUtils", "getOptimalSize:  dst:" + dst.width + "*" + dst.height + " viewProportion:" + viewProportion);
        return dst;
    }

    /**
     * 精确matching 出size
     */
    public static Camera.Size findExactSize(List<Camera.Size> sizes, int keyWidth, int keyHeight) {
        int size = sizes.size();
        for (int i = 0; i < size; i++) {
            Camera.Size s = sizes.get(i);
            if (s.width == keyWidth && s.height == keyHeight)
                return s;
        }
        return null;
    }

    /**
     * Starts from 640x480 and changes only the height, to 360, when 640x360 is among the sizes.
     * The width stays 640 in both cases.
     */
    public static RecorderHub.PreviewSize getDefaultSize(Camera camera, List<Camera.Size> sizes) {
        int size = sizes.size();
        RecorderHub.PreviewSize dst = new RecorderHub.PreviewSize(640, 480);
        for (int i = 0; i < size; i++) {
            Camera.Size s = sizes.get(i);
            if (s.width == 640 && s.height == 360) {
                dst.height = s.height;
                break;
            }
        }
        return dst;
    }

    /**
     * cam is read as a rotation in degrees, so 90 or 270 means portrait. A positive prView decides
     * the target ratio by itself: at or below 0.5625 (9/16) it is 16:9, otherwise 4:3. Without
     * prView, portrait with a ratio of at least 1 targets 4:3, and every other case targets 16:9
     * with the longest side capped at 1280 instead of 1920.
     */
    public static void selectPreviewSize(float ratio, int cam, Camera.Size preferedSize, List<Camera.Size> cameraSizes, float prView) {
        int size = cameraSizes.size();
        boolean isPortrain = cam % 180 != 0;
        boolean find = false;
        float selectRatio;
        int lengh = 1920;

        if (prView > 0) {
            if (prView <= 0.5625f) {
                selectRatio = 16f / 9f;
            } else {
                selectRatio = 4f / 3f;
            }
        } else if (isPortrain && ratio >= 1) {
            selectRatio = 4f / 3f;
        } else {
            selectRatio = 16f / 9f;
            lengh = 1280;
        }

        //优先选取
        List<Camera.Size> list = new ArrayList<>();
        // Collects every size whose width/height exactly equals the target ratio or ratio and
        // whose longer side fits the cap. preferedSize is overwritten on each match, so after the
        // loop it holds the last one.
        for (int i = 0; i < size; i++) {
            Camera.Size s = cameraSizes.get(i);
            int h = s.width;
            int w = s.height;
            float sRatio = (float) h / w;
            int g = h > w ? h : w;
            if ((sRatio == selectRatio || sRatio == ratio) && g <= lengh) {
                preferedSize.width = s.width;
                preferedSize.height = s.height;
                find = true;
                list.add(s);
            }


        }
        // With no ratio match, takes the first size whose width fits the cap, but only while
        // preferedSize.width still equals 640. Any other incoming width leaves find false, and the
        // result becomes 640x480.
        if (list.isEmpty()) {
            for (int i = 0; i < size; i++) {
                Camera.Size s = cameraSizes.get(i);
                int g = s.width;
                if (g <= lengh) {
                    if (preferedSize.width == 640) {
                        preferedSize.width = s.width;
                        preferedSize.height = s.height;
                        find = true;
                        break;
                    }
                }
            }
        } else {
            // Starting from the last match, this takes any candidate at least as wide as the
            // current pick, so it ends on the widest candidate (the later one when widths are
            // equal). For example, 1280x720 then 1920x1080 under a 1920 cap ends on 1920x1080.
            for (int i = 0; i < list.size(); i++) {
                Camera.Size s = list.get(i);
                int g = s.width > s.height ? s.width : s.height;
                if (g <= lengh && preferedSize.width <= s.width) {
                    preferedSize.width = s.width;
                    preferedSize.height = s.height;
                }
            }
        }


        if (!find) {
            preferedSize.width = 640;
            preferedSize.height = 480;
        }
    }

    /**
     * The incoming size is the requested one. Its ratio and longer side are copied into locals
     * first, because the matching loop overwrites prePicSize.
     */
    public static void selectPictureSize(Camera.Size prePicSize, List<Camera.Size> cameraSizes) {
        int w = prePicSize.width;
        int h = prePicSize.height;
        float ratio = (float) w / (float) h;
        int lenght = h > w ? h : w;
        int size = cameraSizes.size();
        List<Camera.Size> sameSources = new ArrayList<>();
        boolean find = false;
        for (int i = 0; i < size; i++) {
            Camera.Size s = cameraSizes.get(i);
            int height = s.width;
            int width = s.height;
            int compare = height > width ? height : width;
            float sRatio = (float) height / (float) width;
            // A match needs the same width/height ratio and a longer side between the requested
            // one and 1280. For example, a 1280x720 request matches 1280x720 but not 1920x1080.
            if (sRatio == ratio && lenght <= compare && compare <= 1280) {
                prePicSize.width = s.width;
                prePicSize.height = s.height;
                sameSources.add(s);
                find = true;
            }
        }

        // With no match, falls back to the first same-ratio size no wider than the request, but
        // only while prePicSize.width is still 640.
        if (!find) {
            for (int i = 0; i < size; i++) {
                Camera.Size s = cameraSizes.get(i);
                int height = s.width;
                int width = s.height;
                if (height <= w) {
                    float sRatio = (float) height / (float) width;
                    if (sRatio == ratio) {
                        if (prePicSize.width == 640) {
                            prePicSize.width = s.width;
                            prePicSize.height = s.height;
                            find = true;
                            break;
                        }
                    }
                }
            }
        } else {
            // Among the matches, one with exactly the requested dimensions is preferred; otherwise
            // the last match written by the first loop stays.
            size = sameSources.size();
            for (int i = 0; i < size; i++) {
                Camera.Size s = sameSources.get(i);
                if (s.width == w && h == s.height) {
                    {
                        prePicSize.width = s.width;
                        prePicSize.height = s.height;
                    }
                }
            }
        }

        if (!find) {
            prePicSize.width = 640;
            prePicSize.height = 480;
        }
    }


}
