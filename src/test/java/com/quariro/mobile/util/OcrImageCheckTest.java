/*
 * Builds synthetic 10x10 R,G,B,A buffers and checks the grey-scale decisions CommonUtils makes on
 * them: on uniform grey or uniformly tinted pixels, on two alternating colours, on a path that
 * does not exist, and in the variant that ignores an outer border.
 */
package com.quariro.mobile.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** CommonUtils' grey-scale checks on R,G,B,A buffers, which decide RecognizeResult's isGrayScale. */
@RunWith(RobolectricTestRunner.class)
public class OcrImageCheckTest {

    /** 10x10 R,G,B,A image; pixels outside x, y 2..8 get the border colour, inner pixels alternate a and b by column */
    private static byte[] image(int[] border, int[] a, int[] b) {
        // Four bytes per pixel, so 10x10 pixels take 400 bytes.
        byte[] rgba = new byte[10 * 10 * 4];
        for (int y = 0; y < 10; y++) {
            for (int x = 0; x < 10; x++) {
                // Columns and rows 0, 1 and 9 form the border. The inner 7x7 block (2..8) puts a
                // on even columns and b on odd ones.
                int[] c = (x < 2 || x > 8 || y < 2 || y > 8) ? border : (x % 2 == 0 ? a : b);
                int i = (y * 10 + x) * 4;
                rgba[i] = (byte) c[0];
                rgba[i + 1] = (byte) c[1];
                rgba[i + 2] = (byte) c[2];
                // Alpha is fully opaque for every pixel.
                rgba[i + 3] = (byte) 255;
            }
        }
        return rgba;
    }

    private static final int[] GRAY = {128, 128, 128};
    private static final int[] SEPIA = {150, 120, 100};
    private static final int[] RED = {220, 30, 30};
    private static final int[] BLUE = {30, 30, 220};

    @Test
    public void greyAndUniformlyTintedImagesAreGrey() {
        assertTrue(CommonUtils.isGrayScaleImage(image(GRAY, GRAY, GRAY), 15, 1));
        // Sepia is not neutral grey, but one tint used throughout still counts as grey with these
        // arguments.
        assertTrue(CommonUtils.isGrayScaleImage(image(SEPIA, SEPIA, SEPIA), 15, 1));
    }

    @Test
    public void twoColoursAreNotGrey() {
        // Red and blue alternate column by column inside a red border.
        assertFalse(CommonUtils.isGrayScaleImage(image(RED, RED, BLUE), 15, 1));
    }

    @Test
    public void aMissingFileIsNotGrey() {
        // The String overload reads from a file, and a path that does not exist gives false rather
        // than an exception.
        assertFalse(CommonUtils.isGrayScaleImage("/no/such/dir/image.rgba", 15, 1));
    }

    @Test
    public void onlyTheInnerAreaCountsExceptOuter() {
        // Here a red border around a grey inside passes. The second call puts grey around
        // alternating red and blue and fails, so only the inner pixels decide the result.
        assertTrue(CommonUtils.isGrayScaleImageExceptOuter(image(RED, GRAY, GRAY), 15, 1, 10, 10, 90));
        assertFalse(CommonUtils.isGrayScaleImageExceptOuter(image(GRAY, RED, BLUE), 15, 1, 10, 10, 90));
    }
}
