/*
 * Drives the OCR flow under Robolectric and checks what the page is finally sent. A reflective
 * call on the WebView's "android" bridge makes MainActivity start CameraPreviewActivity for a
 * result. The test builds that activity from the captured intent, then hands its result code and
 * intent back to MainActivity. It then reads the script the WebView received. The process-wide
 * RecognizeResult holds the captured picture between these steps and is emptied after every test.
 */
package kr.co.zallelin.zallelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Looper;
import android.util.Base64;
import android.webkit.WebView;

import com.quariro.mobile.data.RecognizeResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;

import kr.co.pelrotro.R;
import kr.co.zallelin.zallelin.crop.CameraPreviewActivity;

/**
 * The page's android.ocr_start(): the camera screen opens for request 10099; the OCR engine's licence check
 * refuses, so the page hears fun_ocr_result_close(). Behind the check, a recognised crop comes back to the
 * page as fun_ocr_result(base64 JPEG).
 */
@RunWith(RobolectricTestRunner.class)
public class OcrStartTest {
    /**
     * Both fields are rebuilt by setUp before each test, so no activity or WebView carries over
     * between tests.
     */
    private MainActivity main;
    private WebView webView;

    @Before
    public void setUp() throws Exception {
        // The permissions are granted before MainActivity is built, so anything its setup or the
        // bridge checks already sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = main.findViewById(R.id.webView);
    }

    @After
    public void tearDown() {
        // RecognizeResult is a singleton, so without this the picture stored by one test would
        // still be there for the next.
        RecognizeResult.getInstance().clean();
    }

    /** the bridge call as the page makes it, then the camera screen it starts, built from its intent */
    private ShadowActivity.IntentForResult callOcrStart() throws Exception {
        Object bridge = shadowOf(webView).getJavascriptInterface("android");
        // getMethod finds public methods only; setAccessible lets invoke work even when the
        // bridge's own class is not public.
        Method ocrStart = bridge.getClass().getMethod("ocr_start");
        ocrStart.setAccessible(true);
        ocrStart.invoke(bridge);
        // Runs whatever the bridge posted to the main looper, so the start request is recorded
        // before it is read below.
        shadowOf(Looper.getMainLooper()).idle();
        // Pops the next recorded start; if nothing was started this is null and the assertion
        // below throws.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(10099, started.requestCode);
        assertEquals(CameraPreviewActivity.class.getName(), started.intent.getComponent().getClassName());
        return started;
    }

    private String lastScript() {
        // The answer may reach the page through loadUrl or evaluateJavascript; a loaded URL counts
        // only if it mentions fun_ocr_result, otherwise the last evaluated script is used.
        String url = shadowOf(webView).getLastLoadedUrl();
        return url != null && url.contains("fun_ocr_result") ? url : shadowOf(webView).getLastEvaluatedJavascript();
    }

    @Test
    public void ocrStartEndsInResultCloseBehindTheLicence() throws Exception {
        ShadowActivity.IntentForResult started = callOcrStart();

        // setup() runs create, start and resume; the screen is expected to have already called
        // finish by then.
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class, started.intent).setup().get();
        assertTrue(camera.isFinishing());
        ShadowActivity cameraShadow = shadowOf(camera);
        // Returns the camera screen's result to MainActivity with the original request intent, as
        // the system would on finish.
        shadowOf(main).receiveResult(started.intent, cameraShadow.getResultCode(), cameraShadow.getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("fun_ocr_result_close();", lastScript());
    }

    @Test
    public void recognisedCropReachesThePageAsBase64Jpeg() throws Exception {
        ShadowActivity.IntentForResult started = callOcrStart();
        CameraPreviewActivity camera = Robolectric.buildActivity(CameraPreviewActivity.class, started.intent).setup().get();
        // behind the licence check: a picture was taken and the card found at (20,10)-(60,30)
        Bitmap picture = Bitmap.createBitmap(80, 40, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture.compress(Bitmap.CompressFormat.JPEG, 100, jpeg);
        // The JPEG becomes the origin picture that recognizeImage cuts the given rectangle from.
        RecognizeResult.getInstance().storeOrigin(camera, jpeg.toByteArray());
        // Makes AsyncTask work run inline on the calling thread, so recognition has finished once
        // the main looper is idled.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);

        // Rect takes left, top, right, bottom, so this region is 60-20 = 40 wide and 30-10 = 20
        // high.
        camera.recognizeImage(new Rect(20, 10, 60, 30));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowActivity cameraShadow = shadowOf(camera);
        assertEquals(Activity.RESULT_OK, cameraShadow.getResultCode());
        Intent data = cameraShadow.getResultIntent();
        // The "img" extra set to true marks this result as carrying a picture.
        assertTrue(data.getBooleanExtra("img", false));
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, data);
        shadowOf(Looper.getMainLooper()).idle();

        String script = lastScript();
        assertTrue(script, script.contains("fun_ocr_result('"));
        // The payload sits between the first and the last single quote of fun_ocr_result('...').
        String base64 = script.substring(script.indexOf('\'') + 1, script.lastIndexOf('\''));
        // NO_WRAP matches an encoding without line breaks.
        byte[] image = Base64.decode(base64, Base64.NO_WRAP);
        Bitmap crop = BitmapFactory.decodeByteArray(image, 0, image.length);
        // the 40x20 card, turned by 90 degrees
        assertEquals(20, crop.getWidth());
        // Width and height swap: the 40x20 region comes back as 20x40.
        assertEquals(40, crop.getHeight());
    }
}
