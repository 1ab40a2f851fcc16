/*
 * Robolectric tests drive MainActivity the way a page and its user would: through the WebView's
 * "android" bridge, its WebViewClient and WebChromeClient, activity results and permission
 * answers. Each test then checks what reached the page (the last loaded or evaluated script), what
 * was posted to a local HTTP server, and which dialogs, toasts, views and started intents
 * appeared. setUp builds a fresh activity for every test. The helpers at the bottom play the user,
 * other apps, the camera engine and the server. The main looper is paused, so most helpers end
 * with idle() to run posted work before the next assertion. Uploads run on real threads, so
 * awaitScript polls with real sleeps.
 */
package kr.co.zallelin.zallelin;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.PictureResult;
import com.otaliastudios.cameraview.controls.Facing;
import com.otaliastudios.cameraview.controls.PictureFormat;
import com.otaliastudios.cameraview.engine.CameraEngine;
import com.otaliastudios.cameraview.size.Size;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import kr.co.pelrotro.R;

/**
 * MainActivity's page jobs as the page and the user start them: images for the page (and their upload),
 * the in-app camera, the splash, navigation, the file chooser and downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPageTest {
    /**
     * Built anew in each setUp; every shadow, grant and findViewById in a test refers to this
     * instance.
     */
    private MainActivity activity;
    /**
     * The activity's main page; its bridge and clients are what the tests call, and popups from
     * openPopup stack above it.
     */
    private WebView webView;
    /**
     * Set only by serve, so tests without uploads leave it null and tearDown must check. A test
     * that calls serve twice stops the first server itself before the field is overwritten.
     */
    private HttpServer server;
    /**
     * The last POST body, written on the server's handler thread and read on the test thread,
     * hence volatile; it stays null when nothing was posted, which the no-url case asserts.
     */
    private volatile String posted;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps its roots in a static cache; each test here has its own cache dir
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache field is private and static, so it outlives one activity; clearing it stops a
        // root built for an earlier test's cache dir from being reused.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // These three are granted before the activity exists; camera and storage are left to each
        // test, so a test that never calls grant sees the activity ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // setup() takes the activity through create, start and resume, so the layout and its
        // WebView exist for the lookup below.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        webView = activity.findViewById(R.id.webView);
        // Runs whatever startup posted to the main looper, so each test begins with an empty
        // queue.
        idle();
    }

    @After
    public void tearDown() {
        // Only tests that called serve have a server to stop.
        if (server != null) {
            // A delay of 0 stops at once, freeing the port and the handler threads before the next
            // test.
            server.stop(0);
        }
    }

    // ---- 1. select_single_image / _no_gallery ----

    @Test
    public void albumPickReachesThePageAsJpegOfTheAskedSize() throws Exception {
        // With read storage already granted, the album button opens the picker directly instead of
        // raising a permission request first.
        grant(READ_EXTERNAL_STORAGE);
        albumHolds();

        // The trailing 100 is the asked width: the 400x200 album photo is scaled by 400/100 = 4,
        // giving 100x50.
        call(webView, "select_single_image", "onImage", 100);
        AlertDialog choice = latestDialog();
        assertEquals(activity.getString(R.string.image_alert_msg_select), message(choice));
        pickFromAlbum();

        // imageTo reads the last loaded URL, so the image reached the page through loadUrl with a
        // javascript: script.
        Bitmap sent = imageTo("onImage");
        assertEquals(100, sent.getWidth());
        assertEquals(50, sent.getHeight());
    }

    @Test
    public void cameraPhotoWithExifRotationReachesThePageTurned() throws Exception {
        grant(CAMERA);
        // Without an app answering the capture intent, the bridge shows an alert instead of
        // starting the camera, as the last permission test shows.
        installActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.cam");

        // This variant skips the choice dialog and goes straight to the camera; with no width
        // argument the photo keeps its full size.
        call(webView, "select_single_image_no_gallery", "onImage");
        assertNull(ShadowDialog.getLatestDialog());
        // The stored photo is 400x200 wide, and its EXIF tag says to turn it 90 degrees.
        takePhoto(ExifInterface.ORIENTATION_ROTATE_90);

        Bitmap sent = imageTo("onImage");
        // After turning, 400x200 becomes 200x400, and no downscaling happens because no width was
        // asked.
        assertEquals(200, sent.getWidth());
        assertEquals(400, sent.getHeight());
        // the red left half of the sideways photo is on top once turned
        assertTrue(Color.red(sent.getPixel(100, 20)) > 200 && Color.blue(sent.getPixel(100, 20)) < 60);
        // The blue right half ends up at the bottom of the turned image.
        assertTrue(Color.blue(sent.getPixel(100, 380)) > 200 && Color.red(sent.getPixel(100, 380)) < 60);
    }

    @Test
    public void cancelledOrLostImageResultsGiveNoCallback() throws Exception {
        grant(CAMERA, READ_EXTERNAL_STORAGE);
        installActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.cam");
        // Both the last loaded URL and the last evaluated script are captured, so a callback
        // through either channel would change this string.
        String before = scripts();

        // a camera answer reaching a screen that holds no photo path
        activity.onActivityResult(144, Activity.RESULT_OK, null);
        // The activity answers a result it cannot place with a toast instead of a script.
        assertEquals(activity.getString(R.string.image_no_string_toast_message), ShadowToast.getTextOfLatestToast());
        // an album answer whose provider gives no file path
        activity.onActivityResult(145, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gone/images/1")));

        // Negative is the camera button of the choice dialog, neutral the album button.
        call(webView, "select_single_image", "onImage");
        press(BUTTON_NEGATIVE);
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(144, capture.requestCode);
        // The capture intent asks the camera app for portrait orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, capture.intent.getIntExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, -1));
        // A cancelled capture must leave the page untouched.
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);

        call(webView, "select_single_image", "onImage");
        press(BUTTON_NEUTRAL);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
        idle();

        // Unchanged on both channels: none of the four results called back into the page.
        assertEquals(before, scripts());
    }

    @Test
    public void refusedPermissionsOrNoCameraAppShowAlerts() throws Exception {
        // Both camera routes answer a refused camera permission with this same message.
        String cameraRefused = activity.getString(R.string.camera_permission_not_ok_msg2);

        // Camera is not granted here, so the bridge call raises a permission request that
        // answerPermissions then refuses.
        call(webView, "select_single_image_no_gallery", "onImage", 300);
        answerPermissions(false);
        assertEquals(cameraRefused, message(latestDialog()));

        // The in-app camera route takes a JSON parameter string, the callback name and the asked
        // width.
        call(webView, "select_single_image_camera_native", "{}", "onShot", 100);
        answerPermissions(false);
        assertEquals(cameraRefused, message(latestDialog()));
        // The overlay stays hidden, so refusing keeps the in-app camera from opening.
        assertEquals(GONE, activity.findViewById(R.id.overlayView).getVisibility());

        // Pressing the album button without read storage asks for it; refusing shows the storage
        // message.
        call(webView, "select_single_image", "onImage");
        press(BUTTON_NEUTRAL);
        answerPermissions(false);
        assertEquals(activity.getString(R.string.image_permission_not_ok_msg), message(latestDialog()));

        // The camera is granted now, but no capture app is registered in this fresh activity,
        // hence the not-found alert.
        grant(CAMERA);
        call(webView, "select_single_image_no_gallery", "onImage");
        assertEquals("카메라앱을 찾을 수 없습니다.", message(latestDialog()));
        // Drains every started-for-result intent and checks that none of them is a capture intent.
        for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; ) {
            assertFalse(MediaStore.ACTION_IMAGE_CAPTURE.equals(started.intent.getAction()));
        }
    }

    // ---- 2. select_single_image_native / _no_gallery_native ----

    @Test
    public void nativePickIsPostedWithItsParamsAndTheAnswerReachesThePage() throws Exception {
        grant(READ_EXTERNAL_STORAGE);
        albumHolds();
        String url = serve(200, "application/json", "{\"ok\":true}");

        // apiUrl says where to post and carId is forwarded unchanged; imgFile is overwritten with
        // the new image's base64, as its decoding below shows.
        call(webView, "select_single_image_native", "{\"apiUrl\":\"" + url + "\",\"carId\":\"7\",\"imgFile\":\"old\"}", "onUpload", 100);
        pickFromAlbum();

        // The server's reply goes to the callback as a single-quoted string through
        // evaluateJavascript; awaitScript waits because the upload runs off the main thread.
        awaitScript("onUpload('{\"ok\":true}');");
        JSONObject body = new JSONObject(posted);
        assertEquals("7", body.getString("carId"));
        Bitmap sent = decode(body.getString("imgFile"));
        assertEquals(100, sent.getWidth());
        assertEquals(50, sent.getHeight());
    }

    @Test
    public void nativeUploadWithoutUrlOrRefusedByServerReportsError() throws Exception {
        grant(CAMERA);
        installActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), "com.example.cam");

        // Without apiUrl nothing is posted, and the _error-suffixed callback gets the text 'error
        // url'.
        call(webView, "select_single_image_no_gallery_native", "{\"carId\":\"7\"}", "onUpload");
        takePhoto(ExifInterface.ORIENTATION_NORMAL);
        // No waiting is needed here: the error is reported before any network work, within the
        // idle at the end of takePhoto.
        assertEquals("onUpload_error('error url');", evaluated());
        assertNull(posted);

        // A 500 with a plain-text body hands that body to onUpload_error.
        String url = serve(500, "text/plain", "busy");
        call(webView, "select_single_image_no_gallery_native", "{\"apiUrl\":\"" + url + "\"}", "onUpload", 300);
        takePhoto(ExifInterface.ORIENTATION_NORMAL);
        awaitScript("onUpload_error('busy');");
        // Width 300 was asked, so the 400x200 photo is posted 300 wide.
        assertEquals(300, decode(new JSONObject(posted).getString("imgFile")).getWidth());

        // serve overwrites the field, so the previous server is stopped here to free its thread.
        server.stop(0);
        url = serve(500, "application/json", "{\"code\":\"E1\"}");
        call(webView, "select_single_image_no_gallery_native", "{\"apiUrl\":\"" + url + "\"}", "onUpload", 300);
        takePhoto(ExifInterface.ORIENTATION_NORMAL);
        // A JSON error body also reaches onUpload_error as it came, inside single quotes.
        awaitScript("onUpload_error('{\"code\":\"E1\"}');");
    }

    // ---- 3. select_single_image_camera_native: the in-app camera ----

    @Test
    public void inAppCameraButtonsAndPreviewOkSendsThePicture() throws Exception {
        grant(CAMERA);
        String url = serve(200, "application/json", "{\"saved\":1}");
        // Camera is granted, so the call opens the in-app camera overlay instead of asking
        // permission.
        call(webView, "select_single_image_camera_native", "{\"apiUrl\":\"" + url + "\"}", "onShot", 100);

        View overlay = activity.findViewById(R.id.overlayView);
        View flash = activity.findViewById(R.id.btnCameraFlash);
        View shutter = activity.findViewById(R.id.btnCameraShutter);
        View preview = activity.findViewById(R.id.overlayPreview);
        ImageView image = activity.findViewById(R.id.imgPreview);
        assertEquals(VISIBLE, overlay.getVisibility());
        // The preview layer stays hidden until a picture has been taken.
        assertEquals(GONE, preview.getVisibility());
        // The flash button toggles its selected state on each click, ending where it began.
        flash.performClick();
        assertTrue(flash.isSelected());
        flash.performClick();
        assertFalse(flash.isSelected());

        shutter.performClick();
        // No real camera engine runs under Robolectric, so pictureTaken feeds CameraView a picture
        // as the engine would.
        pictureTaken();
        assertEquals(GONE, shutter.getVisibility());
        // While previewing, the shutter is hidden and the image view holds the decoded picture.
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());
        activity.findViewById(R.id.btnPreviewCancel).performClick();
        assertEquals(GONE, preview.getVisibility());
        assertEquals(VISIBLE, shutter.getVisibility());
        // Cancelling the preview hides it, brings the shutter back and leaves the image view with
        // no bitmap.
        assertNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        shutter.performClick();
        pictureTaken();
        // OK closes the overlay and posts the picture to apiUrl with the page's callback.
        activity.findViewById(R.id.btnPreviewOk).performClick();
        assertEquals(GONE, overlay.getVisibility());
        awaitScript("onShot('{\"saved\":1}');");
        // CameraView's decoder halves the 400x200 picture until both sides are below the width 100
        Bitmap sent = decode(new JSONObject(posted).getString("imgFile"));
        // Three halvings give 200x100, 100x50, then 50x25, the first size with both sides under
        // 100.
        assertEquals(50, sent.getWidth());
        assertEquals(25, sent.getHeight());
    }

    @Test
    public void inAppCameraCloseAsksBeforeClosing() throws Exception {
        grant(CAMERA);
        call(webView, "select_single_image_camera_native", "{}", "onShot", 100);
        ViewGroup overlay = activity.findViewById(R.id.overlayView);

        // Close does not shut the camera at once; it shows a confirmation dialog, which idle()
        // lets appear.
        activity.findViewById(R.id.btnCameraClose).performClick();
        idle();
        AlertDialog ask = latestDialog();
        assertEquals("카메라 촬영을 취소할까요?", message(ask));
        // Answering no leaves the camera overlay open.
        press(BUTTON_NEGATIVE);
        assertEquals(VISIBLE, overlay.getVisibility());

        activity.findViewById(R.id.btnCameraClose).performClick();
        idle();
        press(BUTTON_POSITIVE);
        assertEquals(GONE, overlay.getVisibility());
        // Answering yes hides the overlay and removes the CameraView from its first slot.
        assertFalse(overlay.getChildAt(0) instanceof CameraView);
    }

    // ---- 4. fun_web_open ----

    @Test
    public void funWebOpenFadesTheSplashOut() throws Exception {
        // The splash animation view is shown from startup until the page calls fun_web_open.
        View splash = activity.findViewById(R.id.lottieView);
        assertEquals(VISIBLE, splash.getVisibility());

        call(webView, "fun_web_open");
        // idleFor moves the paused looper clock 600 ms ahead so the fade's frames run; the idle
        // after it runs work posted at its end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        idle();

        assertEquals(0f, splash.getAlpha(), 0.01f);
        assertEquals(GONE, splash.getVisibility());
    }

    // ---- 5. page navigation ----

    @Test
    public void urlSchemesLeaveThePageForTheirApps() {
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // true means the WebView does not load the URL; a tel: link opens the dialer with the
        // number unchanged.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:0212345678"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0212345678", dial.getDataString());

        // market: links are handed to whatever app views them.
        assertTrue(client.shouldOverrideUrlLoading(webView, "market://details?id=com.example.app"));
        assertStarted(Intent.ACTION_VIEW, "market://details?id=com.example.app");

        // An https URL returns false, so the WebView loads it itself and no activity starts.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://127.0.0.1/page"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Other custom schemes are likewise handed to ACTION_VIEW.
        assertTrue(client.shouldOverrideUrlLoading(webView, "kakaotalk://inlink?x=1"));
        assertStarted(Intent.ACTION_VIEW, "kakaotalk://inlink?x=1");
    }

    @Test
    public void intentUrlOpensTheInstalledAppElseItsStorePage() {
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // The intent URL is parsed: its scheme replaces "intent" in the data and its package is
        // kept on the started intent.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://open?a=1#Intent;scheme=pelrotro;package=kr.co.pelrotro;end"));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("pelrotro://open?a=1", app.getDataString());
        assertEquals("kr.co.pelrotro", app.getPackage());

        // a named component is not opened: the app's browsable entry is
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://open#Intent;scheme=pelrotro;package=kr.co.pelrotro;"
                + "component=kr.co.pelrotro/kr.co.zallelin.zallelin.crop.ResultActivity;end"));
        app = shadowOf(activity).getNextStartedActivity();
        // The component from the URL is dropped and the BROWSABLE category added instead.
        assertNull(app.getComponent());
        assertTrue(app.hasCategory(Intent.CATEGORY_BROWSABLE));

        // No app is installed for this package and no store app is registered, so the URL is
        // consumed and nothing starts.
        String missing = "intent://pay#Intent;scheme=examplepay;package=com.example.pay;end";
        assertTrue(client.shouldOverrideUrlLoading(webView, missing));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Once a store app answers the market URI, the same URL falls back to the package's store
        // page.
        installActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.example.pay")), "com.example.store");
        assertTrue(client.shouldOverrideUrlLoading(webView, missing));
        assertStarted(Intent.ACTION_VIEW, "market://details?id=com.example.pay");
    }

    @Test
    public void popupWindowsStackAndCloseFromButtonOrPageCall() throws Exception {
        ViewGroup container = activity.findViewById(R.id.webViewContainer);
        View close = activity.findViewById(R.id.btnWebviewClose);
        // With only the main page open there is nothing to close, so the button is hidden.
        assertEquals(GONE, close.getVisibility());

        WebView first = openPopup(webView);
        WebView second = openPopup(first);
        // Each popup is added to the container, so the main page plus two popups makes three
        // children.
        assertEquals(3, container.getChildCount());
        assertSame(second, activity.getTopWebView());
        assertEquals(VISIBLE, close.getVisibility());

        // The close button removes only the topmost popup, and stays visible while one remains.
        close.performClick();
        assertSame(first, activity.getTopWebView());
        assertEquals(VISIBLE, close.getVisibility());

        // A popup page can close itself through its own bridge; with only the main page left the
        // button hides again.
        call(first, "closeNewWebView");
        assertSame(webView, activity.getTopWebView());
        assertEquals(GONE, close.getVisibility());

        // the page itself is never closed
        call(webView, "closeNewWebView");
        // Closing the main page is refused, so only the main page stays in the container.
        assertEquals(1, container.getChildCount());

        // closing with a function calls it on the page below
        call(openPopup(webView), "closeNewWebView", "onPaid", "a|b");
        assertSame(webView, activity.getTopWebView());
        // The call is made on the page below through loadUrl, after the popup has gone.
        assertEquals("javascript:onPaid('a','b')", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void jsAlertAndConfirmAnswerTheirResults() {
        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        // Collects the results whose receiver was called; the checks at the end show that a
        // cancelled result does not arrive here.
        List<JsResult> confirmed = new ArrayList<>();

        JsResult alert = new JsResult(confirmed::add);
        // true means the activity shows its own dialog for the alert instead of the WebView's.
        assertTrue(chrome.onJsAlert(webView, "http://127.0.0.1/", "저장했습니다", alert));
        idle();
        assertEquals("저장했습니다", message(latestDialog()));
        // OK on an alert confirms it.
        press(BUTTON_POSITIVE);

        JsResult refused = new JsResult(confirmed::add);
        assertTrue(chrome.onJsConfirm(webView, "http://127.0.0.1/", "삭제할까요?", refused));
        idle();
        assertEquals("삭제할까요?", message(latestDialog()));
        // The negative button of a confirm dialog cancels its result.
        press(BUTTON_NEGATIVE);
        JsResult agreed = new JsResult(confirmed::add);
        chrome.onJsConfirm(webView, "http://127.0.0.1/", "삭제할까요?", agreed);
        idle();
        press(BUTTON_POSITIVE);

        // Only the alert and the agreed confirm reached the receiver, in that order.
        assertEquals(Arrays.asList(alert, agreed), confirmed);
        assertTrue(alert.getResult() && agreed.getResult());
        assertTrue(shadowOf(refused).wasCancelled());
        assertFalse(shadowOf(agreed).wasCancelled());
    }

    @Test
    public void backKeyPostsFunPrev() {
        // Back does not navigate the WebView; it asks the page through fun_Prev(), as the
        // evaluated script shows.
        activity.onBackPressed();
        idle();

        assertEquals("fun_Prev();", evaluated());
    }

    // ---- 6. file chooser ----

    @Test
    public void imageFileChooserOffersCameraAndAlbumAndReturnsThePick() {
        grant(CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        List<Uri[]> received = new ArrayList<>();

        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, received::add,
                chooserParams(WebChromeClient.FileChooserParams.MODE_OPEN, "image/*")));
        idle();

        // The activity builds its own chooser, wrapping GET_CONTENT with the accepted MIME types.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent content = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertArrayEquals(new String[] {"image/*"}, content.getStringArrayExtra(Intent.EXTRA_MIME_TYPES));
        Parcelable[] offered = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        // For images the chooser also offers the camera first and the album picker second.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, ((Intent) offered[0]).getAction());
        assertEquals(Intent.ACTION_PICK, ((Intent) offered[1]).getAction());

        Uri picked = Uri.parse("content://media/external/images/media/7");
        // The answer to the chooser request hands the picked URI to the page's callback as a
        // one-element array.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        idle();
        assertArrayEquals(new Uri[] {picked}, received.get(0));
    }

    @Test
    public void otherFileChooserCancelledGivesEmptyArray() {
        grant(WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE);
        List<Uri[]> received = new ArrayList<>();

        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, received::add,
                chooserParams(WebChromeClient.FileChooserParams.MODE_OPEN_MULTIPLE, "application/pdf"));
        idle();

        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A non-image type gets no camera or album offers.
        assertNull(chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS));
        // MODE_OPEN_MULTIPLE turns on multiple selection on the content intent.
        assertTrue(((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        idle();
        // A cancelled chooser hands the page an empty array rather than null.
        assertEquals(0, received.get(0).length);
    }

    // ---- 7. downloads ----

    @Test
    public void downloadIsQueuedUnderTheContentDispositionName() {
        grant(WRITE_EXTERNAL_STORAGE);

        // The filename is percent-encoded; %20 becomes a space in the title and the saved name.
        download("attachment; filename=report%201.pdf");

        assertEquals(1, downloads().getRequestCount());
        ShadowDownloadManager.ShadowRequest request = shadowOf(downloads().getRequest(0)); // the shadow counts from 0
        assertEquals(Uri.parse("http://127.0.0.1:8080/files/7"), request.getUri());
        assertEquals("report 1.pdf", request.getTitle().toString());
        assertEquals("application/pdf", request.getMimeType().toString());
        // The file is saved under a userApp folder inside Download, under the decoded name.
        assertTrue(request.getDestination().getPath(), request.getDestination().getPath().endsWith("/Download/userApp/report 1.pdf"));
        // The page's user agent is copied onto the download request.
        assertTrue(request.getRequestHeaders().contains(Pair.create("User-Agent", "UA-test")));
        assertEquals("파일이 다운로드됩니다.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void downloadWithoutStoragePermissionShowsAlert() {
        download("attachment; filename=report.pdf");
        // Without write storage the download first raises a request for that permission.
        assertEquals(WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        answerPermissions(false);

        assertEquals("다운로드를 위해\n권한이 필요합니다.", message(latestDialog()));
        // After refusal an alert is shown and nothing is queued.
        assertEquals(0, downloads().getRequestCount());
    }

    /** The page links to a file the WebView cannot show. */
    private void download(String contentDisposition) {
        // The arguments are URL, user agent, content disposition, MIME type and length, as a
        // DownloadListener receives them.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1:8080/files/7", "UA-test",
                contentDisposition, "application/pdf", 1234);
        idle();
    }

    private ShadowDownloadManager downloads() {
        // The shadow records each enqueued request, so tests can read back its URI, title, headers
        // and destination.
        return shadowOf((DownloadManager) activity.getSystemService(Activity.DOWNLOAD_SERVICE));
    }

    // ---- the user, other apps, the camera and the server ----

    private static void idle() {
        // Runs every task due now on the paused main looper without moving its clock; idleFor is
        // used where time must pass.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void grant(String... permissions) {
        // Grants at application level, so the activity's permission checks pass without raising a
        // request.
        shadowOf(activity.getApplication()).grantPermissions(permissions);
    }

    private void answerPermissions(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Gives every permission in the last request the same answer and returns its request code,
        // as the system would.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** The page calls android.name(args) on the bridge of the given WebView. */
    private static void call(WebView view, String name, Object... args) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("android");
        for (Method method : bridge.getClass().getMethods()) {
            // Matching by name and argument count alone picks the first overload with that count;
            // boxed Integer arguments are unboxed for int parameters by invoke.
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                // Lets invoke reach the method even when the bridge class itself is not public.
                method.setAccessible(true);
                method.invoke(bridge, args);
                // Bridge work posted to the main looper runs before the caller's next assertion.
                idle();
                return;
            }
        }
        throw new AssertionError("no bridge method " + name);
    }

    private String evaluated() {
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    private String scripts() {
        // Joined with "|", so a change in either the loaded URL or the evaluated script changes
        // the whole string.
        return shadowOf(webView).getLastLoadedUrl() + "|" + evaluated();
    }

    /** Waits (real time, for the HTTP threads) until the page was given the script. */
    private void awaitScript(String expected) throws InterruptedException {
        // Gives up after 200 tries of 50 ms, about ten seconds, then fails, reporting the last
        // script seen.
        for (int i = 0; i < 200 && !expected.equals(evaluated()); i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(expected, evaluated());
    }

    private static AlertDialog latestDialog() {
        // The cast fails if the latest dialog is not an appcompat AlertDialog, or if no dialog has
        // been shown.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** The user presses a button of the dialog on screen. */
    private static void press(int which) {
        // getButton takes the DialogInterface constants: BUTTON_POSITIVE, BUTTON_NEGATIVE or
        // BUTTON_NEUTRAL.
        latestDialog().getButton(which).performClick();
        idle();
    }

    private static String message(AlertDialog dialog) {
        // Reads the framework's message view, so it works for any AlertDialog built with
        // setMessage.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private void installActivity(Intent intent, String packageName) {
        // Registers one fake activity for this intent, so the package manager can resolve it to an
        // app named packageName + ".Main".
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = packageName;
        info.activityInfo.name = packageName + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = packageName;
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(intent, info);
    }

    private void assertStarted(String action, String data) {
        // Fails with a NullPointerException if no activity was started since the last one taken.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(data, started.getDataString());
    }

    /** A 400x200 photo, red left half and blue right half, with the given EXIF orientation. */
    private static File jpeg(File file, int orientation) throws Exception {
        // The left half is red and the right half blue, so a test can tell which way the picture
        // was turned.
        Bitmap photo = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(photo);
        Paint paint = new Paint();
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 200, 200, paint);
        paint.setColor(Color.BLUE);
        canvas.drawRect(200, 0, 400, 200, paint);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Bitmap.compress writes no orientation tag, so EXIF is added to the saved file
            // afterwards.
            photo.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        ExifInterface exif = new ExifInterface(file.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        // saveAttributes rewrites the file in place with the new tag.
        exif.saveAttributes();
        return file;
    }

    private static Bitmap decode(String base64) {
        // NO_WRAP matches base64 sent without line breaks.
        byte[] bytes = Base64.decode(base64, Base64.NO_WRAP);
        // The first two bytes must be the JPEG start-of-image marker, so any other format fails
        // here before decoding.
        assertEquals((byte) 0xFF, bytes[0]);
        assertEquals((byte) 0xD8, bytes[1]);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** The JPEG of the script function('image/jpeg', '<base64>'), long enough to go through loadUrl. */
    private Bitmap imageTo(String function) {
        String script = shadowOf(webView).getLastLoadedUrl();
        // The image arrives as two single-quoted arguments: the MIME type, then the base64 text.
        String prefix = "javascript:" + function + "('image/jpeg', '";
        assertTrue(script, script.startsWith(prefix) && script.endsWith("');"));
        // Cuts the prefix and the trailing "');", three characters, leaving only the base64.
        return decode(script.substring(prefix.length(), script.length() - 3));
    }

    /** The album (MediaStore) holds the photo the user will pick. */
    private void albumHolds() throws Exception {
        // Static because Robolectric creates the provider instance; the path must be in place
        // before any query.
        AlbumProvider.file = jpeg(new File(activity.getCacheDir(), "album.jpg"), ExifInterface.ORIENTATION_NORMAL).getPath();
        // "media" is the authority of the URIs the album returns, so the activity's query lands in
        // AlbumProvider.
        Robolectric.buildContentProvider(AlbumProvider.class).create("media");
    }

    private void pickFromAlbum() {
        press(BUTTON_NEUTRAL);
        IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The album request uses code 145, the one the lost-path test answers with directly.
        assertEquals(145, pick.requestCode);
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The item id is arbitrary: AlbumProvider answers the same file for any URI.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        idle();
    }

    /** The camera app writes its photo into the shared output file and answers OK. */
    private void takePhoto(int orientation) throws Exception {
        // The camera request uses code 144, the one the lost-path test answers with directly.
        IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(144, capture.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Uri output = capture.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI belongs to the app's own FileProvider authority, taken from its string
        // resource.
        assertEquals(activity.getString(R.string.providerAuthorities), output.getAuthority());
        // Writes the photo to the cache-dir file named by the URI's last path segment, which the
        // activity reads after the OK answer in these tests.
        jpeg(new File(activity.getCacheDir(), output.getLastPathSegment()), orientation);
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, null);
        idle();
    }

    /** The camera engine hands CameraView a 400x200 JPEG, as after a shutter press; waits for the preview. */
    private void pictureTaken() throws Exception {
        ViewGroup overlay = activity.findViewById(R.id.overlayView);
        CameraView camera = (CameraView) overlay.getChildAt(0);
        // The engine callback and the stub's constructor are not public, so both are reached by
        // reflection.
        Field callbacks = CameraView.class.getDeclaredField("mCameraCallbacks");
        callbacks.setAccessible(true);
        Constructor<PictureResult.Stub> make = PictureResult.Stub.class.getDeclaredConstructor();
        make.setAccessible(true);
        PictureResult.Stub stub = make.newInstance();
        stub.data = java.nio.file.Files.readAllBytes(jpeg(File.createTempFile("shot", ".jpg"), ExifInterface.ORIENTATION_NORMAL).toPath());
        stub.format = PictureFormat.JPEG;
        stub.size = new Size(400, 200);
        stub.facing = Facing.BACK;
        ((CameraEngine.Callback) callbacks.get(camera)).dispatchOnPictureTaken(stub);
        View preview = activity.findViewById(R.id.overlayPreview);
        // Decoding happens off the main thread, so this polls up to 100 times 50 ms for the
        // preview to appear.
        for (int i = 0; i < 100 && preview.getVisibility() != VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(VISIBLE, preview.getVisibility());
    }

    private WebView openPopup(WebView opener) {
        // The transport carries the new WebView back to the opener through the message, as
        // WebView's window-creation protocol does.
        WebView.WebViewTransport transport = opener.new WebViewTransport();
        Message created = Message.obtain(new Handler(Looper.getMainLooper()), 0, transport);
        // true means the activity created the window; idle() lets the message be delivered so the
        // transport holds the popup.
        assertTrue(shadowOf(opener).getWebChromeClient().onCreateWindow(opener, false, true, created));
        idle();
        WebView popup = transport.getWebView();
        popup.loadUrl("http://127.0.0.1:8080/popup");
        // A new popup becomes the top WebView and receives its own "android" bridge.
        assertSame(popup, activity.getTopWebView());
        assertNotNull(shadowOf(popup).getJavascriptInterface("android"));
        return popup;
    }

    private static WebChromeClient.FileChooserParams chooserParams(int mode, String... types) {
        // Only mode and accept types drive the activity; createIntent returns null, and the
        // chooser the tests see is built by the activity itself.
        return new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return mode; }
            @Override public String[] getAcceptTypes() { return types; }
            @Override public boolean isCaptureEnabled() { return false; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
    }

    /** A local server for the upload: keeps the posted body and answers with the given status and body. */
    private String serve(int status, String type, String answer) throws Exception {
        // Port 0 lets the system choose a free port, which is read back below to build the URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/x", exchange -> {
            // The body is read fully before the answer is sent, so posted holds it by the time the
            // callback fires.
            posted = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", type);
            // The exact byte length is given, so the client gets a fixed-length body and no
            // chunking.
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        // Only the /x path is served; the full URL goes into the apiUrl parameter.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/x";
    }

    /** MediaStore's answer for the picked album item: its DATA file path. */
    public static class AlbumProvider extends ContentProvider {
        /**
         * Set by albumHolds before the provider is created, and read on each query.
         */
        static String file;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The row carries one value, fitting a query that asks for a single column such as the
            // DATA path.
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {file});
            return cursor;
        }

        /**
         * Answers image/jpeg for any URI, matching the file the query points to.
         */
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }
}
