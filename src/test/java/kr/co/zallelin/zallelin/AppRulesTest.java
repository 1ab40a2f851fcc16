/*
 * Checks under Robolectric the small rules other code leans on. A JPEG is shrunk, turned by its
 * EXIF orientation and encoded as single-line Base64. An SMS receiver gives one answer whether a
 * message, a retriever timeout or its own timer comes first. A permission callback fires once per
 * request, even when the request is cut short or a second one overlaps it. Script text is built,
 * then sent through the WebView by a route that depends on its length. The main looper is driven
 * by hand, so timers fire only when a test advances the clock.
 */
package kr.co.zallelin.zallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import kr.co.zallelin.zallelin.etc.ImageUtil;
import kr.co.zallelin.zallelin.etc.ScriptURLManager;
import kr.co.zallelin.zallelin.etc.SmsReceiver;

/**
 * The rules the page's jobs rest on: image resizing, rotation and encoding, the SMS receiver's
 * single answer, permission callbacks and the script text.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {

    @Test
    public void imageIsResizedRotatedByExifAndEncodedOnOneLine() throws Exception {
        // A 400 by 200 picture: red on the left half and blue on the right, since clipRect limits
        // the second drawColor to x 200 to 400.
        Bitmap picture = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(picture);
        canvas.drawColor(Color.RED);
        canvas.clipRect(200, 0, 400, 200);
        canvas.drawColor(Color.BLUE);
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Quality 95 keeps the two colour halves distinct enough for the loose colour bounds
            // checked at the end.
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        // The tag asks viewers to turn the stored pixels 90 degrees clockwise; the pixel data
        // itself stays as drawn.
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(ExifInterface.ORIENTATION_ROTATE_90));
        exif.saveAttributes();

        // Resizing to 100 works on the stored 400 by 200 pixels without applying the tag, so the
        // 2:1 ratio gives 100 by 50.
        Bitmap resized = ImageUtil.getResizeBitmap(file.getPath(), 100);
        assertEquals(100, resized.getWidth());
        assertEquals(50, resized.getHeight());
        // GetExifOrientation turns the tag into degrees, the form rotateImage takes below.
        assertEquals(90, ImageUtil.GetExifOrientation(file.getPath()));

        String base64 = ImageUtil.bitmapToJpgBase64(ImageUtil.rotateImage(resized, 90), 70);
        // The Base64 text is placed inside quoted script arguments, where a line break would end
        // the JavaScript string.
        assertFalse(base64.contains("\n"));
        byte[] jpeg = Base64.decode(base64, Base64.DEFAULT);
        Bitmap decoded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // A 90-degree turn swaps the sides, so 100 by 50 becomes 50 by 100.
        assertEquals(50, decoded.getWidth());
        assertEquals(100, decoded.getHeight());
        // turned clockwise: the red left half is now on top
        assertTrue(Color.red(decoded.getPixel(25, 20)) > 200 && Color.blue(decoded.getPixel(25, 20)) < 60);
        // In the 50 by 100 result, y 20 lies in the top half, which came from the red columns, and
        // y 80 in the bottom half, from the blue ones; the bounds allow for JPEG blurring.
        assertTrue(Color.blue(decoded.getPixel(25, 80)) > 200 && Color.red(decoded.getPixel(25, 80)) < 60);
    }

    /**
     * Records every callback in order, so a second answer would show up as a second list entry.
     */
    private static class CountingReceiver extends SmsReceiver {
        final List<String> answers = new ArrayList<>();

        @Override
        public void onSuccessMessage(String message) {
            answers.add(message);
        }

        @Override
        public void onTimeoutMessage() {
            answers.add("timeout");
        }
    }

    /**
     * Builds the broadcast the SMS retriever sends, with a status code and an optional message
     * text.
     */
    private static Intent retrieved(int status, String message) {
        return new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(status))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, message);
    }

    @Test
    public void smsReceiverAnswersOnce() {
        CountingReceiver receiver = new CountingReceiver();
        // The receiver's own 60-second timer; idling 61 seconds later would add a timeout entry
        // had the first message not ended it.
        receiver.startTimeout(60);
        receiver.onReceive(RuntimeEnvironment.getApplication(), retrieved(CommonStatusCodes.SUCCESS, "code 1234"));
        // A second success after the first adds nothing.
        receiver.onReceive(RuntimeEnvironment.getApplication(), retrieved(CommonStatusCodes.SUCCESS, "code 5678"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(List.of("code 1234"), receiver.answers);

        CountingReceiver late = new CountingReceiver();
        // A 3-second timer that runs out before any broadcast arrives, so the retriever timeout
        // and the success that follow are both ignored.
        late.startTimeout(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        late.onReceive(RuntimeEnvironment.getApplication(), retrieved(CommonStatusCodes.TIMEOUT, null));
        late.onReceive(RuntimeEnvironment.getApplication(), retrieved(CommonStatusCodes.SUCCESS, "code 1234"));
        assertEquals(List.of("timeout"), late.answers);

        CountingReceiver retrieverTimeout = new CountingReceiver();
        retrieverTimeout.startTimeout(60);
        // A retriever-side timeout is the one answer, and the 60-second timer later adds no second
        // one.
        retrieverTimeout.onReceive(RuntimeEnvironment.getApplication(), retrieved(CommonStatusCodes.TIMEOUT, null));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(List.of("timeout"), retrieverTimeout.answers);
    }

    @Test
    public void permissionCallbackOnGrantDenialAndInterruptedRequest() {
        // Only the camera is left ungranted, so it alone goes through a request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<Boolean> answers = new ArrayList<>();
        String[] camera = {Manifest.permission.CAMERA};

        // An already granted permission is answered at once, without a request.
        activity.checkPermission(new String[] {Manifest.permission.ACCESS_FINE_LOCATION}, answers::add);
        assertEquals(List.of(true), answers);

        activity.checkPermission(camera, answers::add);
        // Request code 131 with an empty results array, as when a request is interrupted, gives no
        // answer, and the callback is kept for the later result.
        activity.onRequestPermissionsResult(131, camera, new int[0]);
        assertEquals(List.of(true), answers);
        activity.onRequestPermissionsResult(131, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(true, true), answers);

        // The shadow application still does not hold the camera, since the result above went only
        // to the callback, so this starts a new request.
        activity.checkPermission(camera, answers::add);
        // A second request while the first is pending is answered false at once.
        activity.checkPermission(camera, answers::add);
        assertEquals(List.of(true, true, false), answers);
        activity.onRequestPermissionsResult(131, camera, new int[] {PackageManager.PERMISSION_DENIED});
        // The denial already answered the pending request; this extra result finds no callback and
        // adds nothing.
        activity.onRequestPermissionsResult(131, camera, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(List.of(true, true, false, false), answers);
    }

    @Test
    public void scriptText() {
        // Strings are single-quoted; numbers and booleans stay bare, and arguments are separated
        // by a comma and a space.
        assertEquals("f('x', 3, true);", ScriptURLManager.getScriptUrl("f", "x", 3, true));
        // The bar splits the text into quoted arguments joined without spaces; text with no bar is
        // inserted bare.
        assertEquals("javascript:fn('a','b')", ScriptURLManager.customJavascript("fn", "a|b"));
        assertEquals("javascript:fn(raw)", ScriptURLManager.customJavascript("fn", "raw"));

        WebView webView = new WebView(RuntimeEnvironment.getApplication());
        Robolectric.setupActivity(android.app.Activity.class).setContentView(webView);
        // The short script goes through evaluateJavascript with no prefix; the 1100-character one
        // goes through loadUrl as a javascript: URL.
        ScriptURLManager.evaluate(webView, "short", "v");
        String big = "x".repeat(1100);
        ScriptURLManager.evaluate(webView, "big", big);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("short('v');", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals("javascript:big('" + big + "');", shadowOf(webView).getLastLoadedUrl());
    }
}
