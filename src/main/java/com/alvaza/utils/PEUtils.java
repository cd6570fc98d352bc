package com.alvaza.utils;

/**
 * Picture editing on raw pixels.
 */
public class PEUtils {

    /**
     * Removes what the mask covers (a logo or watermark) from an RGBA picture, in place: each
     * covered pixel is filled from its uncovered neighbours, from the edge of the covered area
     * inwards, so the surroundings grow over it.
     *
     * @param stride     bytes a row of the picture
     * @param mask       one byte a pixel; non-zero marks a pixel to remove
     * @param maskStride bytes a row of the mask
     */
    public static void deLogoWithMask(int width, int height, int stride, byte[] rgba,
                                      int maskWidth, int maskHeight, int maskStride, byte[] mask) {
        int w = Math.min(width, maskWidth);
        int h = Math.min(height, maskHeight);
        boolean[] todo = new boolean[w * h];
        int remaining = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (mask[y * maskStride + x] != 0) {
                    todo[y * w + x] = true;
                    remaining++;
                }
            }
        }
        boolean[] filled = new boolean[w * h];
        while (remaining > 0) {
            int done = 0;
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    if (!todo[y * w + x]) {
                        continue;
                    }
                    int[] sum = new int[4];
                    int n = 0;
                    for (int dy = -1; dy <= 1; dy++) {
                        for (int dx = -1; dx <= 1; dx++) {
                            int nx = x + dx;
                            int ny = y + dy;
                            if ((dx == 0 && dy == 0) || nx < 0 || ny < 0 || nx >= w || ny >= h || todo[ny * w + nx]) {
                                continue;
                            }
                            int p = ny * stride + nx * 4;
                            for (int c = 0; c < 4; c++) {
                                sum[c] += rgba[p + c] & 0xff;
                            }
                            n++;
                        }
                    }
                    if (n > 0) {
                        int p = y * stride + x * 4;
                        for (int c = 0; c < 4; c++) {
                            rgba[p + c] = (byte) (sum[c] / n);
                        }
                        filled[y * w + x] = true;
                        done++;
                    }
                }
            }
            if (done == 0) {
                // Nothing uncovered borders what is left (the mask covers everything).
                break;
            }
            // Pixels filled in this pass count as uncovered for the next one.
            for (int i = 0; i < filled.length; i++) {
                if (filled[i]) {
                    todo[i] = false;
                    filled[i] = false;
                }
            }
            remaining -= done;
        }
    }
}
