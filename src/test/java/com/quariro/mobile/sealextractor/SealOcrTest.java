/*
 * Robolectric tests for SealOcr with async tasks run inline, so the listener has fired by the time
 * the main looper is idled. Each test encodes a white 90x90 JPEG and calls executeSealExtraction
 * with either the bytes or a file path. The call also gets the picture size, an output path in the
 * cache folder and a region. The test then checks the status code the listener stored.
 */
package com.quariro.mobile.sealextractor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

/** Seal extraction from a 90x90 picture, from its bytes or its file, reported to the listener. */
@RunWith(RobolectricTestRunner.class)
public class SealOcrTest {

    private final File dir = RuntimeEnvironment.getApplication().getCacheDir();
    /**
     * A one-element array lets the listener lambda write the latest status code.
     */
    private final int[] status = {0};
    private SealOcr ocr;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        ocr = new SealOcr();
        ocr.setListener((statusCode, message) -> status[0] = statusCode);
    }

    private static byte[] jpeg() {
        Bitmap picture = Bitmap.createBitmap(90, 90, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.WHITE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void regionInTheBottomRightQuarterIsCovered() {
        String output = new File(dir, "corner.jpg").getPath();

        // The region is 15x15 near the bottom-right corner, yet the saved seal is 39x39, larger
        // than the region itself.
        ocr.executeSealExtraction(jpeg(), 90, 90, output, new Rect(70, 70, 85, 85));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SealOcr.SUCCESS_EXTRACTION, status[0]);
        Bitmap seal = BitmapFactory.decodeFile(output);
        assertEquals(39, seal.getWidth());
        assertEquals(39, seal.getHeight());
    }

    @Test
    public void imageFileIsRead() throws Exception {
        File image = new File(dir, "picture.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(jpeg());
        }

        // The same flow reads the picture from a file, with the region in the middle of the
        // picture.
        ocr.executeSealExtraction(image.getPath(), 90, 90, new File(dir, "seal.jpg").getPath(), new Rect(30, 30, 60, 60));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(SealOcr.SUCCESS_EXTRACTION, status[0]);
    }
}
