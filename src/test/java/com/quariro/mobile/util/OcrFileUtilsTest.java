/*
 * Robolectric tests for the OCR library's utilities. They map a display rectangle onto picture
 * coordinates, delete a directory tree, copy an asset folder, read a field from the header the BMP
 * encoder writes, and call Logger once its weak context has been cleared. The tests share no state
 * except the profile singleton's portrait flag, which the first test sets and then restores.
 */
package com.quariro.mobile.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;

import com.quariro.mobile.data.MIDReaderProfile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/** CommonUtils' region mapping and file helpers, the BMP encoder and the file logger of the OCR library. */
@RunWith(RobolectricTestRunner.class)
public class OcrFileUtilsTest {

    @Test
    public void portraitPictureRegionIsScaledByTheExactRatio() {
        // The profile is a process-wide singleton, so the flag is put back in the finally block
        // and later tests see the default again.
        MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT = true;
        try {
            Rect picture = CommonUtils.convertDisplayROIToPictureROI(new Point(480, 640), new Point(480, 640),
                    new Point(720, 960), new Rect(100, 100, 200, 200));
            // The picture is 720x960 over a 480x640 display, a ratio of 1.5 on both axes, so
            // 100..200 becomes 150..300.
            assertEquals(new Rect(150, 150, 300, 300), picture);
        } finally {
            MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT = false;
        }
    }

    @Test
    public void deleteDirRemovesEmptyDirectories() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getCacheDir(), "tree");
        // The tree holds both an empty subdirectory and a file, so deleteDir must clear both kinds
        // of entry before the root can go.
        assertTrue(new File(root, "empty").mkdirs());
        assertTrue(new File(root, "file.txt").createNewFile());

        assertTrue(CommonUtils.deleteDir(root.getPath()));
        assertFalse(root.exists());
    }

    @Test
    public void forcedAssetCopyFillsAnExistingDirectory() {
        Context context = RuntimeEnvironment.getApplication();
        File target = new File(context.getCacheDir(), "assets-copy");
        assertTrue(target.mkdirs());

        // The target directory already exists, so only the forced flag lets the copy go ahead. The
        // test checks only that at least one entry was written.
        CommonUtils.copyAssetFile(context, "images", target.getPath(), true);

        assertTrue(target.list().length > 0);
    }

    @Test
    public void bmpHeaderKeepsTheBitmapWidthWhenRowsNeedThreePaddingBytes() {
        // At width 3 each row needs padding, as the test name says. Offset 18 is the width field
        // of the standard BMP info header, which is stored little-endian.
        byte[] bmp = AndroidBmpUtil.save(Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888));

        assertEquals(3, ByteBuffer.wrap(bmp).order(ByteOrder.LITTLE_ENDIAN).getInt(18));
    }

    @Test
    public void loggingAfterTheContextIsCollectedDoesNotThrow() throws Exception {
        Logger.setContext(new ContextWrapper(RuntimeEnvironment.getApplication()));
        // Reflection reaches the private static weak reference. Clearing it imitates the context
        // having been garbage collected.
        Field ref = Logger.class.getDeclaredField("contextRef");
        ref.setAccessible(true);
        ((WeakReference<?>) ref.get(null)).clear();

        // The test passes as long as this call throws nothing.
        Logger.d("test", "after the context is gone");
    }
}
