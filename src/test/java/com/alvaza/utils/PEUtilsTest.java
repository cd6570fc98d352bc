package com.alvaza.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * Removing a logo: the covered pixels take the colour of what surrounds them.
 */
public class PEUtilsTest {

    @Test
    public void coveredPixelsTakeTheSurroundingColour() {
        int w = 4;
        int h = 3;
        byte[] rgba = new byte[w * h * 4];
        byte[] mask = new byte[w * h];
        for (int i = 0; i < w * h; i++) {
            rgba[i * 4] = (byte) 200;
            rgba[i * 4 + 3] = (byte) 255;
        }
        // A 2x1 logo in white in the middle row.
        for (int x = 1; x <= 2; x++) {
            int p = (w + x) * 4;
            rgba[p] = rgba[p + 1] = rgba[p + 2] = (byte) 255;
            mask[w + x] = 1;
        }

        PEUtils.deLogoWithMask(w, h, w * 4, rgba, w, h, w, mask);

        for (int x = 1; x <= 2; x++) {
            int p = (w + x) * 4;
            assertEquals(200, rgba[p] & 0xff);
            assertEquals(0, rgba[p + 1] & 0xff);
            assertEquals(255, rgba[p + 3] & 0xff);
        }
    }
}
