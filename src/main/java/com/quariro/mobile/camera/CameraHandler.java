/*
 * Runs a document-capture camera loop: it asks CameraManager for one preview frame at a time, runs
 * edge detection on each frame in a FindEdgePointsTask, and updates the overlay view with the
 * result. Frames and pictures come back as messages to messageHandler, which routes them by
 * message code into cameraResponseListener. Each finished edge pass requests the next frame, so
 * the loop keeps going until a frame is handed to the preview-picture listener or a full picture
 * is taken. A captured JPEG is rotated when the display is at 270 degrees and then stored in
 * RecognizeResult on a background thread before the picture listener fires. The reader built by
 * initReader, through onResume, is used by the edge tasks and the OCR suitability check, and
 * initReader reads recogType, so setRecogType must come first.
 */
package com.quariro.mobile.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;
import android.view.Surface;
import android.view.View;

import com.quariro.izmobilereader.IZMobileReader;
import com.quariro.mobile.camera.module.CameraConstants;
import com.quariro.mobile.camera.module.CameraInterfaceModule;
import com.quariro.mobile.camera.module.CameraManager;
import com.quariro.mobile.camera.module.CameraUtilities;
import com.quariro.mobile.data.LibInfo;
import com.quariro.mobile.data.MIDReaderProfile;
import com.quariro.mobile.data.RecognizeResult;
import com.quariro.mobile.recogdemolib.CameraPreviewInterface;
import com.quariro.mobile.util.BeepSoundPool;
import com.quariro.mobile.util.CommonUtils;
import com.quariro.mobile.view.overlay.CameraOverlayView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

public class CameraHandler extends Handler {
    /**
     * Message codes passed to CameraManager requests and switched on by messageHandler; they only
     * need to be distinct from each other.
     */
    protected static final int MSG_ONESHOT_PREVIEW_PICTURE  = 106;
    protected static final int MSG_PREVIEW_PICTURE_RECOG   = 107;
    protected static final int MSG_TAKE_PICTURE = 103;

    private CameraManager cameraManager;
    private IZMobileReader reader;
    private FindEdgePointsTask edgeTask;
    private CameraInterfaceModule.CameraCallbackInterface cameraCallback;
    private Activity activity;

    /**
     * For auto capture
     */
    private static long lostEdgeTime = 0;
    /**
     * Both timestamps are static, so every CameraHandler instance shares them. A zero lostEdgeTime
     * means the found-edge wait has not started, and onStopCameraPreview sets both back to zero.
     */
    private static long foundEdgeTime = 0;
    /**
     * When false, auto-capture edge results only draw the overlay as not found and keep requesting
     * frames.
     */
    private boolean autoCaptureEnabled;
    /**
     * Chooses the edge path for each one-shot frame: true hands frames with found edges to
     * previewPictureCallbackListener, false runs the auto-capture timing.
     */
    private boolean previewCaptureEnabled = false;
    private boolean captureRunning;

    /**
     * Last display rotation applied to the preview
     */
    private int lastRotation;

    /**
     * Callback Listeners
     */
    private CameraInterfaceModule.PreviewStartNotificationListener previewStartListener;
    private CameraInterfaceModule.StartCameraFailedCallbackListener startCameraFailedListener;
    private CameraInterfaceModule.TakePictureFailedCallbackListener takePictureFailedListener;
    private CameraPreviewInterface.PreviewCallbackListener previewCallbackListener;
    private CameraInterfaceModule.PreviewPictureCallbackListener previewPictureCallbackListener;
    private CameraInterfaceModule.PictureCallbackListener pictureCallbackListener;

    /**
     * JPEG quality used when a rotated picture is compressed again.
     */
    private static final int DEFAULT_QUALITY = 100;
    protected int mFocusCount = 0;
    protected int mMovedFocusCount = 0;

    private static Object lock = new Object();

    /**
     * Recognize type
     */
    private int recogType = -1;
    /**
     * Counts down the frames to drop before one is processed, and is reset from the profile after
     * each processed frame. The one-shot path and the recog path share it. Example: with
     * PASS_FRAMES_PER_USE = 2, frames 1 and 2 are dropped, frame 3 is processed and the counter
     * goes back to 2.
     */
    private int skipFrameCount = MIDReaderProfile.getInstance().PASS_FRAMES_PER_USE;

    /**
     * Camera message callback interface
     */
    protected CameraInterfaceModule.CameraResponseListener cameraResponseListener = new CameraInterfaceModule.CameraResponseListener() {
        public void notifyPreviewChanged(int previewWidth, int previewHeight) {
            // The capture button is enabled only once a preview size is known.
            cameraCallback.setButtonEnabled(true);
        }

        public void onCameraError(String cameraError) {
            CommonUtils.log("e", "onCameraError " + cameraError);
        }

        public void onCameraOpened() {
            CommonUtils.log("v", "[CameraHandler] Camera Opened");
            if (previewStartListener != null) {
                previewStartListener.onCameraOpened();
            }
        }

        public void onReleaseCamera() {
            if (previewStartListener != null) {
                previewStartListener.onCameraReleased();
            }
        }

        public void onStartCameraFailed() {
            CommonUtils.log("e", "StartCameraFailed");
            if (startCameraFailedListener != null) {
                startCameraFailedListener.callback();
            }
        }

        public void onStartCameraPreview() {
            if (previewStartListener != null) {
                previewStartListener.onStartCameraPreview();
            }
        }

        public void onStopCameraPreview() {
            // Clearing both times makes the next auto capture start a fresh wait.
            lostEdgeTime = 0;
            foundEdgeTime = 0;
        }

        public void responseOneShotPreviewPicture(Message msg) {
            // Without a preview resolution the frame is dropped and no new frame is requested, so
            // the one-shot loop stops here.
            if (getPreviewResolution() == null)
                return;

            // A dropped frame asks for a new one-shot frame at once, which keeps the loop running
            // through skipped frames.
            if (skipFrameCount > 0) {
                skipFrameCount--;
                takeOneShotPreviewPicture();
                return;
            }
            else {
                skipFrameCount = MIDReaderProfile.getInstance().PASS_FRAMES_PER_USE;
            }

            // The raw frame goes to this listener with the preview width and height before any
            // edge detection, including for type 17.
            if (previewCallbackListener != null) {
                Point previewResolution = getPreviewResolution();
                previewCallbackListener.onPreviewImage((byte[])msg.obj, previewResolution.x, previewResolution.y);
            }

            // recognition type 17 passes the frame on without edge detection
            if (recogType == 17) {
                notifyPreviewPicture((byte[]) msg.obj, null);
                return;
            }

            // A frame that has passed the skip counter goes to exactly one edge path, chosen by
            // previewCaptureEnabled.
            if (previewCaptureEnabled) {
                findEdgesForPreview((byte[])msg.obj);
            }
            else {
                findEdgesForAutoCapture((byte[])msg.obj);
            }
        }

        public void responseTakePicture(Message msg) {
            // The button stays disabled while the picture is handled; handleTakePictureFailed
            // turns it back on.
            cameraCallback.setButtonEnabled(false);
            byte[] mImage = (byte[])msg.obj;

            // An empty or null image reports failure through the failure path, which re-enables the
            // button and restarts the auto-capture frame loop. takePictureFailedListener must be set
            // before a capture, or this line throws.
            if (mImage == null || mImage.length == 0) {
                handleTakePictureFailed();
            }
            else {
                final ByteArrayInputStream imageStream = new ByteArrayInputStream(mImage);

                // Storing the original runs on the thread pool executor, off the main thread.
                // onPostExecute runs on the UI thread, so pictureCallbackListener is called there
                // only after storing has finished.
                new AsyncTask<ByteArrayInputStream, Void, Void>() {
                    @Override
                    protected Void doInBackground(ByteArrayInputStream... params) {
                        // When RecognizeResult does not allow a next shot, earlier results are
                        // cleared before this image is stored; otherwise they are kept.
                        if (!RecognizeResult.getInstance().enableNextShot())
                            RecognizeResult.getInstance().clean();

                        RecognizeResult.getInstance().storeOrigin(activity.getApplicationContext(), params[0]);
                        try {
                            params[0].close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        if (pictureCallbackListener != null)
                            pictureCallbackListener.callback();
                        super.onPostExecute(result);
                    }
                }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, imageStream);

            }
        }

        public void responseTakePictureComplete() {
            // messageHandler calls this before rotating or dispatching, so the preview stops as
            // soon as a picture arrives.
            stopCameraPreview();
        }

        @Override
        public void responseTakePreviewPictureRecog(Message msg) {
            if (getPreviewResolution() == null)
                return;

            CommonUtils.log("i", "mleader preview picture recog");

            // Unlike the one-shot path, a dropped frame here does not request another. Each
            // mlTakePreviewPictureRecog call yields at most one handoff, so the caller must keep
            // asking until a frame gets past the counter.
            if (skipFrameCount > 0) {
                skipFrameCount--;
                return;
            }
            else {
                skipFrameCount = MIDReaderProfile.getInstance().PASS_FRAMES_PER_USE;
            }

            notifyPreviewPicture((byte[])msg.obj, null);
        }
    };

    /**
     * Internal message handler
     */
    private Handler messageHandler = new Handler() {
        // messageHandler is created with the default Handler constructor, so it runs on the Looper
        // of the thread that builds the CameraHandler; every response callback runs on that
        // thread.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_TAKE_PICTURE:
                    cameraResponseListener.responseTakePictureComplete();

                    // rotatePictureIfNeeded can return null when decoding fails;
                    // responseTakePicture then treats the capture as failed.
                    msg.obj = rotatePictureIfNeeded(msg);
                    dispatchTakePicture(msg);

                    break;

                case MSG_ONESHOT_PREVIEW_PICTURE:
                    cameraResponseListener.responseOneShotPreviewPicture(msg);
                    break;

                case MSG_PREVIEW_PICTURE_RECOG:
                    cameraResponseListener.responseTakePreviewPictureRecog(msg);
                    break;
            }
            // Any queued messages with the same code are dropped, so a backlog of frames collapses
            // to the one just handled.
            removeMessages(msg.what);
        }
    };

    public CameraHandler(Activity activity, CameraInterfaceModule.CameraCallbackInterface cameraCallback) {
        this.activity = activity;
        this.cameraCallback = cameraCallback;
        // CameraManager gets cameraResponseListener here, and it is the source of every camera
        // event in this class.
        cameraManager = new CameraManager(activity, cameraResponseListener, 0);
        LibInfo.printInfo();
    }

    private void dispatchTakePicture(Message msg) {
        cameraResponseListener.responseTakePicture(msg);
    }

    /**
     * On a found edge (and, with deep learning on, a high enough suitability score) the frame and
     * its edge points go to previewPictureCallbackListener and the loop stops. Otherwise the
     * overlay is marked and the next frame is requested.
     */
    private void findEdgesForPreview(byte[] data) {
        final CameraOverlayView overlayView = cameraCallback.getOverlayView();
        final byte[] imageData = data;
        final Point previewResolution = getPreviewResolution();
        final Point overlaySize = new Point(overlayView.getWidth(), overlayView.getHeight());
        final Rect guideRect = overlayView.getGuideRect();
        final Pair<Float, Float> autoCaptureThreshold = new Pair<>(cameraCallback.getAutoCaptureThresholdInner(), cameraCallback.getAutoCaptureThresholdOuter());

        // The previous task is cancelled so that only the newest frame's result drives the overlay
        // and the next request.
        cancelEdgeTask();

        edgeTask = new FindEdgePointsTask(reader, previewResolution, overlaySize, guideRect, autoCaptureThreshold, imageData) {
            @Override
            public void onFindEdgeFinish(FindEdgeResult result) {
                if (result.isSuccess()) {
                    overlayView.foundEdgeCallBack(true, result.getEdgePointsOnOverlayView());

                    if (!MIDReaderProfile.getInstance().USE_DEEP_LEARNING) {
                        notifyPreviewPicture(imageData, result.getEdgePoints());
                        return;
                    } else {
                        // With deep learning on, a found edge also needs a suitability score of at
                        // least OCR_SUITABLE_SENSITIVITY. Example: sensitivity 50 and score 42
                        // mark the overlay as not found, and the loop goes on.
                        int score = reader.analyzeOcrSuitability(1, imageData, imageData.length, previewResolution.x, previewResolution.y);

                        CommonUtils.log("i", "mleader suit score = " + score);

                        if (score >= MIDReaderProfile.getInstance().OCR_SUITABLE_SENSITIVITY) {
                            notifyPreviewPicture(imageData, result.getEdgePoints());
                            return;
                        }
                        else
                            cameraCallback.getOverlayView().foundEdgeCallBack(false, null);
                    }
                } else {
                    overlayView.foundEdgeCallBack(false, result.getEdgePointsOnOverlayView());
                }

                // Every outcome without a handoff reaches this request, so the one-shot loop keeps
                // running.
                takeOneShotPreviewPicture();
            }
        };

        edgeTask.execute();
    }

    /**
     * previewPictureCallbackListener must be set before frames reach this point. edgePoints is
     * null for type 17 and for the recog path.
     */
    private void notifyPreviewPicture(byte[] imageData, Point[] edgePoints) {
        previewPictureCallbackListener.callback(imageData, edgePoints);
    }

    /**
     * Takes a picture once edges have been found continuously for getAutoCaptureWaitTime
     * milliseconds. A found edge only updates foundEdgeTime and measures against lostEdgeTime, and
     * a lost edge moves both times to now.
     */
    private void findEdgesForAutoCapture(byte[] data) {
        final CameraOverlayView overlayView = cameraCallback.getOverlayView();
        final byte[] imageData = data;
        final Point previewResolution = getPreviewResolution();
        final Point overlaySize = new Point(overlayView.getWidth(), overlayView.getHeight());
        final Rect guideRect = overlayView.getGuideRect();
        final Pair<Float, Float> autoCaptureThreshold = new Pair<>(cameraCallback.getAutoCaptureThresholdInner(), cameraCallback.getAutoCaptureThresholdOuter());

        cancelEdgeTask();

        edgeTask = new FindEdgePointsTask(reader, previewResolution, overlaySize, guideRect, autoCaptureThreshold, imageData) {
            @Override
            public void onFindEdgeFinish(FindEdgeResult result) {
                if (autoCaptureEnabled) {
                    if (result.isSuccess()) {
                        // foundEdgeTime is set just before the check, so only a zero lostEdgeTime
                        // starts the wait here.
                        foundEdgeTime = System.currentTimeMillis();
                        overlayView.foundEdgeCallBack(true, result.getEdgePointsOnOverlayView());
                        if (foundEdgeTime == 0 || lostEdgeTime == 0) {
                            lostEdgeTime = System.currentTimeMillis();
                            foundEdgeTime = System.currentTimeMillis();
                        }
                        else if (foundEdgeTime - lostEdgeTime >= cameraCallback.getAutoCaptureWaitTime()){
                            if (!MIDReaderProfile.getInstance().USE_DEEP_LEARNING) {
                                mlTakePicture();
                                return;
                            } else {
                                int score = reader.analyzeOcrSuitability(1, imageData, imageData.length, previewResolution.x, previewResolution.y);

                                CommonUtils.log("i", "mleader suit score = " + score);

                                if (score >= MIDReaderProfile.getInstance().OCR_SUITABLE_SENSITIVITY) {
                                    mlTakePicture();
                                    return;
                                }
                                else
                                    cameraCallback.getOverlayView().foundEdgeCallBack(false, null);
                            }
                        }
                    }
                    else {
                        // Losing the edge restarts the wait from now.
                        lostEdgeTime = System.currentTimeMillis();
                        foundEdgeTime = System.currentTimeMillis();
                        overlayView.foundEdgeCallBack(false, result.getEdgePointsOnOverlayView());

                    }
                }
                else {
                    overlayView.foundEdgeCallBack(false, result.getEdgePointsOnOverlayView());
                }

                // Reached unless a picture was requested, so the loop continues while the wait
                // runs.
                takeOneShotPreviewPicture();
            }
        };

        edgeTask.execute();
    }

    /**
     * When the display is at ROTATION_270, the JPEG is decoded, turned 180 degrees and compressed
     * again at DEFAULT_QUALITY. Otherwise the original bytes are returned unchanged.
     */
    private byte[] rotatePictureIfNeeded(Message msg) {
        int quality = msg.arg1;
        byte[] mImage = (byte[]) msg.obj;

        // turn the jpeg upside down when the display is rotated by 270 degrees
        if (activity.getWindowManager().getDefaultDisplay().getRotation() == Surface.ROTATION_270) {
            //Picture rotate
            Bitmap bitmap = CameraUtilities.makeBitmap(mImage, 4915200);

            // A failed decode returns null, which responseTakePicture reports as a failed capture.
            if (bitmap == null) {
                CommonUtils.log("e", "occur OOM bitmap is null");
                return null;
            }
            Bitmap rotatedPicture = CameraUtilities.rotate( bitmap, 180);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            rotatedPicture.compress(Bitmap.CompressFormat.JPEG, DEFAULT_QUALITY, baos);
            // Only the compressed bytes are returned, so the rotated bitmap is recycled right
            // after compression.
            rotatedPicture.recycle();
            byte[] rotatedImage = baos.toByteArray();
            try {
                baos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            return rotatedImage;
        }

        return mImage;
    }

    private void cancelEdgeTask() {
        // cancel on a finished task has no effect; the check only skips tasks that were already
        // cancelled.
        if (edgeTask != null && edgeTask.isCancelled() == false) {
            edgeTask.cancel(true);
        }
    }

    /**
     * A new reader is built on every call, and its init, domain and configuration steps run in
     * order. It returns false as soon as init or setDomain gives a nonzero result, and true after
     * the configurations are set.
     */
    private boolean initReader() {
        int result;

        reader = new IZMobileReader();

        result = reader.init(activity.getBaseContext());
        if (result != 0) {
            CommonUtils.log("d", "initFindEdge() :: ZMobileReader init failed : " + result);
            return false;
        }

        String crm;
        Vector<String> crmFiles = new Vector<>();
        Vector<String> crmLogFiles = new Vector<>();

        // The CRM data file is saved through saveDataFile and its path becomes the only domain
        // file, paired with one empty log entry.
        crm = CommonUtils.saveDataFile(activity, MIDReaderProfile.getInstance().CRM_FILE_NAME, false);
        crmFiles.add(crm);
        crmLogFiles.add("");

        // recognition type 16 uses domain level 60, all others level 10
        int domainLevel = recogType == 16 ? 60 : 10;
        result = reader.setDomain(domainLevel, crmFiles, crmLogFiles);
        if (result != 0) {
            CommonUtils.log("d", "initFindEdge() :: IZMobileReader set domain failed : " + result);
            return false;
        }

        // The configuration depends on recogType and profile flags. Type 8 gets one setting; the
        // other types depend on CAPTURE_GUIDE_ONLY, and the last case passes the profile's maximum
        // candidate regions.
        if (recogType == 8) {
            reader.setConfigurations(10, 5002, "paper");
        }
        else {
            if (MIDReaderProfile.getInstance().CAPTURE_GUIDE_ONLY) {
                reader.setConfigurations(10, 5002, "true");
            }
            else {
                reader.setConfigurations(10, 5003, String.valueOf(MIDReaderProfile.getInstance().OCR_PAGEUTIL_MAX_CAND_REGION));
                reader.setConfigurations(11, 5004, "true");
            }
        }

        return true;
    }

    /**
     * Called when a returned picture is empty or null, or when a capture request returns -1.
     * takePictureFailedListener must be set first. The frame loop restarts only while auto capture
     * is on, and the button is always re-enabled.
     */
    private void handleTakePictureFailed() {
        takePictureFailedListener.callback();

        if (autoCaptureEnabled) {
            takeOneShotPreviewPicture();
        }
        cameraCallback.setButtonEnabled(true);
    }

    public void changePreviewOrientation(int degree) {
        cameraManager.changePreviewOrientation(degree);
    }

    public Point getPictureSize() {
        return cameraManager.getPictureSize();
    }

    public View getPreview() {
        return cameraManager.getPreview();
    }

    public Point getPreviewResolution() {
        return cameraManager.getPreviewResolution();
    }

    public Point getPreviewSize() {
        return cameraManager.getPreviewSize();
    }

    public void mlTakePicture() {
        // With beep sound on, the first capture plays the beep; later captures only resume it if
        // it is paused.
        if (MIDReaderProfile.getInstance().SET_USE_BEEP_SOUND) {
            if (!BeepSoundPool.getInstance().isPlayed())
                BeepSoundPool.getInstance().playBeepSound();
            else if (BeepSoundPool.getInstance().isPaused())
                BeepSoundPool.getInstance().resumeBeepSound();
        }

        int res = cameraManager.requestTakePicture(messageHandler, MSG_TAKE_PICTURE);
        // A -1 result means the request was refused, so the failure path runs at once instead of
        // waiting for a MSG_TAKE_PICTURE message.
        if (res == -1)
            handleTakePictureFailed();
    }

    /**
     * Requests one frame for the recog path, which skips edge detection and passes the frame on
     * with no edge points.
     */
    public void mlTakePreviewPictureRecog() {
        cameraManager.requestPreviewFrame(messageHandler, MSG_PREVIEW_PICTURE_RECOG);
    }

    public void onResume() {
        // Each resume replaces the reader, so recogType set after this call has no effect until
        // the next resume.
        initReader();
    }

    public void releaseCamera() {
        cameraManager.releaseCamera();
    }

    public void setAutoCaptureEnable(boolean enabled) {
        autoCaptureEnabled  = enabled;
    }

    public void setCameraOrientation(CameraConstants.MLCameraMode mode) {
        cameraManager.setCameraOrientation(mode);
    }

    public void setCameraPreviewOrientation() {
        int degree = 0;
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

        // The preview is turned only when the display rotation has changed. lastRotation starts at
        // 0, the value of Surface.ROTATION_0, so a first call at rotation 0 changes nothing.
        if (lastRotation == rotation) {
            return;
        } else {
            lastRotation = rotation;
        }

        switch (rotation) {
            case Surface.ROTATION_0:
                degree = 0;
                break;
            case Surface.ROTATION_90:
                degree = 90;
                break;
            case Surface.ROTATION_180:
                degree = 180;
                break;
            case Surface.ROTATION_270:
                degree = 270;
                break;
        }

        // Adding 360 before the modulo keeps the result non-negative. Example: preview orientation
        // 90 with ROTATION_270 gives (90 - 270 + 360) % 360 = 180; with ROTATION_90 it gives 0.
        degree = (cameraManager.getPreviewOrientation() - degree + 360) % 360;
        changePreviewOrientation(degree);

        cameraCallback.setButtonEnabled(true);
    }

    public void setDebugable(boolean enabled) {
        // DEBUGABLE is a static field of CameraConstants, so this affects every user of it, not
        // only this handler.
        CameraConstants.DEBUGABLE = enabled;
    }

    public void setFlashMode(String flashMode) {
        cameraManager.setFlashMode(flashMode);
    }

    public void setPictureCallbackListener(CameraInterfaceModule.PictureCallbackListener listener) {
        pictureCallbackListener = listener;
    }

    public void setPictureDesireResolution(int size) {
        // Sizes of zero or less are ignored and the manager keeps its current resolution.
        if (size > 0)
            cameraManager.setPictureDesireResolution(size);
    }

    /**
     * for demolib UI
     */
    public void setPreviewCallbackListener(CameraPreviewInterface.PreviewCallbackListener listener) {
        previewCallbackListener = listener;
    }

    public void setPreviewCaptureEnable(boolean enabled) {
        previewCaptureEnabled = enabled;
    }

    public void setPreviewPictureCallbackListener(CameraInterfaceModule.PreviewPictureCallbackListener listener) {
        previewPictureCallbackListener = listener;
    }

    public void setPreviewSizeMaxWidth(int size) {
        cameraManager.setPreviewSizeMaxWidth(size);
    }

    public void setPreviewStartNotificationListener(CameraInterfaceModule.PreviewStartNotificationListener listener) {
        previewStartListener = listener;
    }

    public void setRecogType(int type) {
        recogType = type;
    }

    public void setStartCameraFailedCallbackListener(CameraInterfaceModule.StartCameraFailedCallbackListener listener) {
        startCameraFailedListener = listener;
    }
    public void setTakePictureFailedCallbackListener(CameraInterfaceModule.TakePictureFailedCallbackListener listener) {
        takePictureFailedListener = listener;
    }

    public void startCameraPreview() {
        cameraManager.startCameraPreview();
    }

    public void stopCameraPreview() {
        cameraManager.stopCameraPreview();
    }

    public void takeOneShotPreviewPicture() {
        // Starts or continues the one-shot loop. Each frame passes through the skip counter and
        // then one edge path, which requests the next frame unless it handed the frame on or took
        // a picture.
        cameraManager.requestOneShotPreviewFrame(messageHandler, MSG_ONESHOT_PREVIEW_PICTURE);
    }
}
