/*
 * Robolectric tests driving RecognizeInterface and CameraPreviewInterface against a shadow back
 * camera. setUp registers camera 0 and saves its flattened parameters and two profile fields.
 * tearDown restores them, because the shadow camera's parameters and the profile outlive a test.
 * cameraScreen builds an activity whose content is a FrameLayout, with a listener that records
 * results. startPreview runs onCreate, initLayout and the surface callbacks, and reflection
 * helpers reach the private camera to feed preview frames. Where a test must control when
 * recognition runs, ShadowPausedAsyncTask.overrideExecutor either runs tasks inline or captures
 * them.
 */
package com.quariro.mobile.recogdemolib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.quariro.mobile.camera.module.CameraManager;
import com.quariro.mobile.data.MIDReaderProfile;
import com.quariro.mobile.data.RecognizeResult;
import com.quariro.mobile.view.overlay.CameraOverlayView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Behind the licence check: a captured picture is cropped at the card the edge finder reports; the camera
 * preview (back camera 0, Robolectric's camera) starts with settings the camera supports, lays out its
 * overlay, takes pictures, recognises preview frames and releases the camera.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrRecognizeInterfaceTest {
    private final MIDReaderProfile profile = MIDReaderProfile.getInstance();
    private String lexFileName;
    private boolean useDeepLearning;
    /** camera 0's parameters: every open of camera 0 shares them */
    private Camera.Parameters cameraParameters;
    /**
     * The flattened form taken before each test, which tearDown unflattens back into the shared
     * parameters.
     */
    private String cameraDefaults;

    private Activity activity;
    private FrameLayout container;
    private Button captureButton;
    /** the results the preview hands its screen */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() {
        lexFileName = profile.LEX_FILE_NAME;
        useDeepLearning = profile.USE_DEEP_LEARNING;
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        // The parameters object is kept so tests can change supported values before the preview
        // opens camera 0.
        cameraParameters = Camera.open(0).getParameters();
        cameraDefaults = cameraParameters.flatten();
    }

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
        // Quality 100 JPEG still shifts colours slightly, which is why the crop test compares with
        // assertNear.
        picture.compress(Bitmap.CompressFormat.JPEG, 100, out);
        return out.toByteArray();
    }

    @After
    public void tearDown() {
        RecognizeResult.getInstance().clean();
        profile.LEX_FILE_NAME = lexFileName;
        profile.USE_DEEP_LEARNING = useDeepLearning;
        cameraParameters.unflatten(cameraDefaults);
        ShadowCamera.clearCameraInfo();
    }

    /** a screen whose whole content is the preview's container, and the preview interface for it */
    private CameraPreviewInterface cameraScreen(int recogType) {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        // initLayout receives the container by id, so it needs a generated one.
        container.setId(View.generateViewId());
        activity.setContentView(container);
        captureButton = new Button(activity);
        CameraPreviewInterface preview = new CameraPreviewInterface(activity, new CameraPreviewInterface.MoveToRecognizeActivityListener() {
            @Override
            public void callback(Rect cropRect, int result) {
                results.add(result);
            }

            @Override
            public void onCameraStarted() {
            }
        }, 0);
        preview.setRecogType(recogType);
        return preview;
    }

    /** onCreate and initLayout as the screen calls them; then the preview's surface appears, so the camera opens and starts */
    private void startPreview(CameraPreviewInterface preview, CameraOverlayView overlay) {
        preview.onCreate();
        preview.initLayout(captureButton, overlay, container.getId());
        // initLayout is expected to have put the SurfaceView first in the container.
        SurfaceView surface = (SurfaceView) container.getChildAt(0);
        // The callbacks are copied because surfaceCreated may register or remove callbacks while
        // the list is walked.
        for (SurfaceHolder.Callback callback : new ArrayList<>(shadowOf(surface).getFakeSurfaceHolder().getCallbacks())) {
            callback.surfaceCreated(surface.getHolder());
        }
        // Idling for a second lets delayed camera-start messages on the main looper run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static CameraManager cameraManager(CameraPreviewInterface preview) {
        // The field names must match the private fields of those classes; a rename breaks these
        // helpers at run time, not at compile time.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(preview, "cameraHandler"), "cameraManager");
    }

    private static Camera camera(CameraPreviewInterface preview) {
        return ReflectionHelpers.getField(cameraManager(preview), "camera");
    }

    /** blank NV21 preview frames at the preview resolution; the first after the start is passed over */
    private static void sendFrames(CameraPreviewInterface preview, int count) {
        Point size = preview.getPreviewResolution();
        for (int i = 0; i < count; i++) {
            // NV21 takes width*height luma bytes plus half that for chroma, so 640x480 gives
            // 460800 bytes.
            shadowOf(camera(preview)).invokePreviewCallback(new byte[size.x * size.y * 3 / 2]);
            // Idling after each frame lets the main-thread work posted by the callback finish
            // before the next frame.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void runMainLooperTasks(int count) {
        for (int i = 0; i < count; i++) {
            // Tasks run one at a time so the caller decides how much of the main looper executes.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    @Test
    public void autoCropCutsTheCardOutOfTheStoredPicture() {
        // Async tasks run inline, so recognition completes inside startRecognizeAutoCrop and posts
        // its result to the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecognizeResult.getInstance().storeOrigin(activity, cardJpeg());
        List<Integer> finished = new ArrayList<>();

        // The rectangle passed is the card's own bounds in the 80x40 picture.
        new RecognizeInterface(activity, new Rect(20, 10, 60, 30), 8, finished::add).startRecognizeAutoCrop();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(353637664), finished);
        RecognizeResult result = RecognizeResult.getInstance();
        assertEquals(353637664, result.getRetValue());
        Bitmap crop = result.getRecogResultImage(false);
        // 40x20 is the card's size. (8,10) falls in the black half and (32,10) in the green half.
        assertEquals(40, crop.getWidth());
        assertEquals(20, crop.getHeight());
        assertNear(Color.BLACK, crop.getPixel(8, 10));
        assertNear(Color.GREEN, crop.getPixel(32, 10));
    }

    @Test
    public void previewSettingsKeepToWhatTheCameraSupports() {
        // no "none", the profile's colour effect; a wide size nearer 3,000,000 pixels and a smaller 4:3 one
        cameraParameters.set("effect-values", "mono,negative");
        cameraParameters.set("picture-size-values", "2400x1350,1600x1200");
        CameraPreviewInterface preview = cameraScreen(8);

        startPreview(preview, null);
        assertEquals(new Point(640, 480), preview.getPreviewResolution());
        assertEquals("mono", cameraParameters.getColorEffect());
        // the 4:3 preview's ratio comes before the pixel count
        assertEquals(new Point(1600, 1200), preview.getPictureSize());
        assertEquals("1600x1200", cameraParameters.get("picture-size"));

        // A second setup on the same parameters must still leave the supported "mono" effect in
        // place.
        cameraManager(preview).setupCamera(0);
        assertEquals("mono", cameraParameters.getColorEffect());
    }

    @Test
    public void captureWithoutAPictureEnablesTheButtonAgain() {
        CameraPreviewInterface preview = cameraScreen(8);
        List<String> failures = new ArrayList<>();
        preview.setTakePictureFailedListener(() -> failures.add("take picture failed"));
        startPreview(preview, null);

        // Robolectric's camera hands back an empty JPEG
        preview.takePicture();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of("take picture failed"), failures);
        // After the failure the capture button is enabled again, and no result reaches the screen.
        assertTrue(captureButton.isEnabled());
        assertEquals(List.of(), results);
    }

    @Test
    public void overlayJoinsThePreviewFromAnyParentOnEveryLayout() {
        CameraPreviewInterface preview = cameraScreen(8);
        CameraOverlayView overlay = new CameraOverlayView(activity) {
            @Override
            protected void onDrawOverlayView(Canvas canvas) {
            }
        };
        overlay.setId(View.generateViewId());
        // The overlay starts inside another parent, so initLayout has to move it into the
        // container.
        new FrameLayout(activity).addView(overlay);

        startPreview(preview, overlay);
        assertEquals(container, overlay.getParent());
        // A second layout pass must not add the overlay again: the container holds just the
        // surface and the overlay.
        preview.initLayout();

        assertEquals(container, overlay.getParent());
        assertEquals(2, container.getChildCount());
        assertEquals(List.of(), results);
    }

    @Test
    public void koreanLanguageTypeSetsTheKoreanLexFile() {
        CameraPreviewInterface latin = cameraScreen(4);
        // Language type 1 sets one lex file and type 3 the other; onCreate writes it into the
        // shared profile, which tearDown restores.
        latin.setLanguageType(1);
        latin.onCreate();
        assertEquals("InzBrLt.lex", profile.LEX_FILE_NAME);

        CameraPreviewInterface korean = cameraScreen(4);
        korean.setLanguageType(3);
        korean.onCreate();
        assertEquals("InzBrKr.lex", profile.LEX_FILE_NAME);
    }

    @Test
    public void creditCardPreviewRecognitionRunsWithoutAnOverlay() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CameraPreviewInterface preview = cameraScreen(17);
        List<String> recognitions = new ArrayList<>();
        preview.setPreviewRecognizeListener(new CameraPreviewInterface.PreviewRecognizeListener() {
            @Override
            public void onRecognitionStarted() {
                recognitions.add("started");
            }

            @Override
            public void onRecognitionEnded() {
                recognitions.add("ended");
            }
        });
        preview.setPreviewPictureRecogEnable(true);
        // A guide rectangle inside a 480x640 frame rectangle, with no overlay given to
        // startPreview.
        preview.setGuideRect(new Rect(100, 100, 380, 540), new Rect(0, 0, 480, 640));
        startPreview(preview, null);

        // The first frame is passed over and the second is recognised inline; only the start event
        // is recorded for it.
        sendFrames(preview, 2);

        assertEquals(List.of("started"), recognitions);
    }

    @Test
    public void releaseWaitsForTheRunningPreviewRecognition() {
        List<Runnable> recognitions = new ArrayList<>();
        // the recognition runs when the test runs it
        ShadowPausedAsyncTask.overrideExecutor(recognitions::add);
        CameraPreviewInterface preview = cameraScreen(1);
        preview.setPreviewRecognizeListener(new CameraPreviewInterface.PreviewRecognizeListener() {
            @Override
            public void onRecognitionStarted() {
            }

            @Override
            public void onRecognitionEnded() {
            }
        });
        preview.setPreviewPictureRecogEnable(true);
        startPreview(preview, null);
        Camera camera = camera(preview);
        sendFrames(preview, 2);
        // One frame was skipped and the other queued its recognition, so exactly one task waits in
        // the list.
        assertEquals(1, recognitions.size());

        // the release message comes round again while the recognition runs, so the looper is run a bounded number of tasks
        preview.release();
        runMainLooperTasks(10);
        // The camera stays open while the captured recognition has not run.
        assertFalse(shadowOf(camera).isReleased());

        // the recognition finishes (no card fits the blank frame)
        recognitions.get(0).run();
        runMainLooperTasks(10);
        // Once the recognition has finished, the pending release goes through.
        assertTrue(shadowOf(camera).isReleased());
    }

    /**
     * Channel differences are summed, and a total under 60 tolerates JPEG colour drift.
     */
    static void assertNear(int expected, int actual) {
        int diff = Math.abs(Color.red(expected) - Color.red(actual)) + Math.abs(Color.green(expected) - Color.green(actual))
                + Math.abs(Color.blue(expected) - Color.blue(actual));
        assertEquals("colour " + Integer.toHexString(actual), true, diff < 60);
    }
}
