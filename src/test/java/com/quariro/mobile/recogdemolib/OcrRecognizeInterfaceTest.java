package com.quariro.mobile.recogdemolib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Looper;

import com.quariro.mobile.data.RecognizeResult;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/** Behind the licence check: a captured picture is cropped at the card the edge finder reports. */
@RunWith(RobolectricTestRunner.class)
public class OcrRecognizeInterfaceTest {

    /**
     * 80x40 white picture with a card at (20,10)-(60,30): black left half, green right half. The colours have
     * equal red and blue, because the host's Skia (Robolectric's native graphics) reads ARGB_8888 pixel
     * buffers as B,G,R,A where Android reads R,G,B,A.
     */
    static byte[] cardJpeg() {
        Bitmap picture = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.WHITE);
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        canvas.drawRect(20, 10, 40, 30, paint);
        paint.setColor(Color.GREEN);
        canvas.drawRect(40, 10, 60, 30, paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    @After
    public void tearDown() {
        RecognizeResult.getInstance().clean();
    }

    @Test
    public void autoCropCutsTheCardOutOfTheStoredPicture() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecognizeResult.getInstance().storeOrigin(activity, cardJpeg());
        List<Integer> finished = new ArrayList<>();

        new RecognizeInterface(activity, new Rect(20, 10, 60, 30), 8, finished::add).startRecognizeAutoCrop();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(353637664), finished);
        RecognizeResult result = RecognizeResult.getInstance();
        assertEquals(353637664, result.getRetValue());
        Bitmap crop = result.getRecogResultImage(false);
        assertEquals(40, crop.getWidth());
        assertEquals(20, crop.getHeight());
        assertNear(Color.BLACK, crop.getPixel(8, 10));
        assertNear(Color.GREEN, crop.getPixel(32, 10));
    }

    static void assertNear(int expected, int actual) {
        int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertEquals("colour " + Integer.toHexString(actual), true, diff < 60);
    }
}
