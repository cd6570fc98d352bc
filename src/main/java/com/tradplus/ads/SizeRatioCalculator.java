/*
 * Stateless width-ratio helper with one method and no fields.
 */
package com.tradplus.ads;

/**
 * 计算新宽度与旧宽度的比率,最大为1,参数无效时返回0
 */
public class SizeRatioCalculator {
    public float computeRatio(int newWidth, int oldWidth) {
        if (oldWidth <= 0 || newWidth <= 0) {
            return 0F;
        }

        // Float division: 300 and 400 give 0.75 instead of integer 0; 800 and 400 give 2, capped
        // to 1.
        float factor = newWidth / (float) oldWidth;
        if (factor > 1) {
            factor = 1F;

        }
        return factor;
    }
}
