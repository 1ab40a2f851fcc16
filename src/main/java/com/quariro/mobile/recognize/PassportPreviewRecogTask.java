/*
 * Recognizes a passport from one camera preview frame on a background thread and reports success
 * or failure through a callback. Before execute, the caller sets the callback and the screen-space
 * guide and screen rects. recognize maps the guide rect into frame coordinates as the reader's
 * region of interest and picks a rotation angle. If recognition succeeds and the configured
 * checksum checks pass, the frame is re-cropped to the guide area as a BMP. That crop and the full
 * frame are then stored in the shared RecognizeResult singleton.
 */
package com.quariro.mobile.recognize;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.quariro.izmobilereader.IZMobileReaderJNI;
import com.quariro.izmobilereader.IZMobileReaderResult;
import com.quariro.mobile.camera.module.CameraUtilities;
import com.quariro.mobile.data.MIDReaderProfile;
import com.quariro.mobile.data.PassportRecognizeResult;
import com.quariro.mobile.data.RecognizeResult;
import com.quariro.mobile.util.AndroidBmpUtil;
import com.quariro.mobile.util.CommonUtils;

import java.io.ByteArrayInputStream;

/**
 * 여권을 인식합니다.
 */
public class PassportPreviewRecogTask extends AsyncTask<Void, Void, Void> {

    private Rect guideRect; // guide frame rect on screen
    private Rect screenRect; // screen rect on screen(display size)

    /**
     * Native reader passed in by the caller; this task only calls recognize on it.
     */
    private IZMobileReaderJNI reader;

    /**
     * Preview frame bytes, treated later as NV21 of width by height pixels; the same array goes to
     * the reader and to the JPEG conversion.
     */
    private byte[] data;
    private int width;
    private int height;
    private Activity activity;

    /**
     * Must be set through setCallback before the task runs, because each outcome of recognize,
     * including exceptions, is reported through it.
     */
    private RecognitionCallback callback;

    public PassportPreviewRecogTask(Activity activity, byte[] data, int width, int height, IZMobileReaderJNI reader) {
        this.reader = reader;
        this.activity = activity;
        this.data = data;
        this.width = width;
        this.height = height;
    }

    private void recognize() {
        long startRecognizeTime = System.currentTimeMillis();
        IZMobileReaderResult result = new IZMobileReaderResult();

        // Stays (0,0,0,0) with angle 0 when screenRect is null or empty, so the reader then gets
        // no region of interest from the guide.
        Rect calRoi = new Rect(0, 0, 0, 0);

        int recogWidth = width;
        int recogHeight = height;
        CommonUtils.log("i", "mleader guideroi = " + guideRect + " screenroi = " + screenRect);

        int angle = 0;
        if (screenRect != null && !screenRect.equals(calRoi)) {
            // Plain linear scaling from screen to frame pixels, multiplying before dividing so
            // integer truncation happens once; it is kept only when no rotation case below
            // replaces it.
            calRoi = new Rect(guideRect.left * recogWidth / screenRect.right, guideRect.top * recogHeight / screenRect.bottom,
                    guideRect.right * recogWidth / screenRect.right, guideRect.bottom * recogHeight / screenRect.bottom);

            if (screenRect.right < screenRect.bottom) {
                // portrait screen over a landscape image: map the roi into the rotated image
                if (recogWidth > recogHeight) {
                    // Screen x is scaled against the frame height and screen y against the frame
                    // width, then rotated. Example: screen 1080x1920, frame 1920x1080, guide
                    // (108,192,972,768) scales to (108,192,972,768) and becomes calRoi
                    // (192,108,768,972) with angle 90.
                    Rect scaledRoi = new Rect(guideRect.left * recogHeight / screenRect.right, guideRect.top * recogWidth / screenRect.bottom,
                            guideRect.right * recogHeight / screenRect.right, guideRect.bottom * recogWidth / screenRect.bottom);
                    calRoi = new Rect();
                    calRoi.left = scaledRoi.top;
                    calRoi.top = recogHeight - scaledRoi.right;
                    calRoi.right = scaledRoi.bottom;
                    calRoi.bottom = recogHeight - scaledRoi.left;
                    angle = 90;
                }
            } else if (MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT) {
                angle = 90;
            }
        }

        try {
            int nRet = reader.recognize(1, data, data.length, width, height, calRoi, angle, result);

            CommonUtils.log("v", "mleader nRet = " + nRet);
            CommonUtils.log("d", "mleader result = " + result);

            float timeCheck = (System.currentTimeMillis() - startRecognizeTime) / 1000f;

            CommonUtils.log("d", "mleader timeCheck = " + timeCheck + " " + recogWidth + " / " + recogHeight);

            if (nRet == 0) {

                final PassportRecognizeResult passportResult = new PassportRecognizeResult(result, activity);
                MIDReaderProfile config = MIDReaderProfile.getInstance();
                RecognizeResult recognizeResult = RecognizeResult.getInstance();

                // The grayscale flag is computed from the reader's own rgbData, before that buffer
                // is replaced by the guide crop below.
                recognizeResult.setIsGrayScale(CommonUtils.isGrayScaleImageExceptOuter(result.rgbData, 20,
                        config.ISGRAY_CHECK_PIXEL_SPACING, config.ISGRAY_DETERMINE_RATIO, result.rgbWidth, result.rgbHeight));

                boolean checkNumber = true;

                if (config.NEED_ENC_TEXT_DATA) {
                    // Each step is ANDed with the running flag, so once one check is not "true"
                    // the later getters are not called.
                    checkNumber = checkNumber && passportResult.getEncPassportChecksumVerified(activity).equals("true");
                    checkNumber = checkNumber && passportResult.getEncDateOfBirthVerified(activity).equals("true");
                    checkNumber = checkNumber && passportResult.getEncPassportExpireDateVerified(activity).equals("true");
                    checkNumber = checkNumber && passportResult.getEncPassportNumberVerified(activity).equals("true");
                    checkNumber = checkNumber && passportResult.getEncPassportPersonalNumberVerified(activity).equals("true");
                } else {
                    checkNumber = checkNumber && passportResult.getPassportChecksumVerified().equals("true");
                    checkNumber = checkNumber && passportResult.getDateOfBirthVerified().equals("true");
                    checkNumber = checkNumber && passportResult.getPassportExpireDateVerified().equals("true");
                    checkNumber = checkNumber && passportResult.getPassportNumberVerified().equals("true");
                    checkNumber = checkNumber && passportResult.getPassportPersonalNumberVerified().equals("true");
                }

                // Equivalent to !CHECK_PASSPORT_CHECKSUM || checkNumber: with checking disabled,
                // any successful read is accepted.
                if (!config.CHECK_PASSPORT_CHECKSUM || (checkNumber && config.CHECK_PASSPORT_CHECKSUM)) {

                    // The frame is compressed to JPEG and decoded again only to obtain a Bitmap of
                    // it.
                    byte[]arr = CameraUtilities.convertYUVtoJPEG(data, ImageFormat.NV21, new Point(width, height));
                    Bitmap original = BitmapFactory.decodeByteArray(arr, 0, arr.length);
                    Rect verifyRect = null;
                    if (guideRect != null && screenRect != null) {
                        if (screenRect.height() > 0 && guideRect.height() > 0) {
                            // map the guide rect from screen to image coordinates

                            Matrix m = new Matrix();
                            // The rotation is applied to the bitmap after verifyRect has been
                            // computed from its unrotated size.
                            m.postRotate(MIDReaderProfile.getInstance().IMAGE_ROTATE_DEGREE);
                            if (MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT) {
                                // With the portrait flag, x is scaled by the unrotated height and
                                // y by the unrotated width, so the rect is expressed for a bitmap
                                // whose sides swap under the rotation.
                                verifyRect = new Rect(guideRect.left * original.getHeight() / screenRect.right, guideRect.top * original.getWidth() / screenRect.bottom,
                                        guideRect.right * original.getHeight() / screenRect.right, guideRect.bottom * original.getWidth() / screenRect.bottom);
                                original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
                                // The width is rebuilt from the height: a 300 px tall rect gets
                                // right = left + 426.
                                verifyRect.right = (int) (verifyRect.height() * 1.4204f) + verifyRect.left;

                            } else {
                                verifyRect = new Rect(guideRect.left * original.getWidth() / screenRect.right, guideRect.top * original.getHeight() / screenRect.bottom,
                                        guideRect.right * original.getWidth() / screenRect.right, guideRect.bottom * original.getHeight() / screenRect.bottom);
                                original = Bitmap.createBitmap(original, 0, 0, original.getWidth(), original.getHeight(), m, true);
                                // The height is rebuilt from the width: a 1000 px wide rect gets
                                // bottom = top + 700.
                                verifyRect.bottom = (int) (verifyRect.width() * 0.7f) + verifyRect.top;
                            }

                            // Only the right edge is clamped; a rect that still leaves the bitmap
                            // makes createBitmap throw, and the catch block reports failure.
                            if (verifyRect.right > original.getWidth()) {
                                verifyRect.right = original.getWidth();
                            }
                            Bitmap bmpOriginRoi = Bitmap.createBitmap(original, verifyRect.left, verifyRect.top, (verifyRect.right - verifyRect.left), (verifyRect.bottom - verifyRect.top));
                            byte[] bmpData = AndroidBmpUtil.save(bmpOriginRoi);
                            // The reader's image buffer is overwritten with the BMP of the cropped
                            // guide area, and its size fields are set to match the crop.
                            result.rgbData = bmpData;
                            result.rgbDataLen = bmpData.length;
                            result.rgbWidth = verifyRect.right - verifyRect.left;
                            result.rgbHeight = verifyRect.bottom - verifyRect.top;
                        }
                    }

                    // The full frame is stored before the null check below, so it is saved even
                    // when that check then reports failure.
                    recognizeResult.storeOrigin(activity, new ByteArrayInputStream(CommonUtils.bitmapToByteArray(original)));


                    CommonUtils.log("e", "mleader calRoi = " + verifyRect);

                    // verifyRect is null when either rect is missing or has zero height;
                    // recognition has succeeded, yet the outcome is a failure.
                    if (verifyRect == null) {
                        callback.onComplete(false);
                        return;
                    }

                    // The result leaves with the frame-space crop rect and the original screen
                    // rect.
                    result.guideRect = verifyRect;
                    result.screenRect = screenRect;
                    recognizeResult.setRecognizeResult(activity, 353637664, result, timeCheck);

                    recognizeResult.getFaceRect();
                    callback.onComplete(true);
                    CommonUtils.log("i", "mleader recog finished");
                    return;
                }
            }
            // Reached when the reader returns non-zero or a required checksum is not verified.
            callback.onComplete(false);
        } catch (Exception e) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                e.printStackTrace();
            } else {
                CommonUtils.log("e", "error");
            }
            callback.onComplete(false);
        }
    }
    /**
     * AsyncTask runs this on a worker thread, so the callback is invoked off the main thread.
     */
    @Override
    protected Void doInBackground(Void... voids) {
        recognize();
        return null;
    }

    public void setCallback(RecognitionCallback callback) {
        this.callback = callback;
    }

    /**
     * Both rects are in screen pixels; only screenRect.right and bottom are used, as its width and
     * height, so it is taken to start at the origin.
     */
    public void setGuideRect(Rect guideRect, Rect screenRect) {
        this.guideRect = guideRect;
        this.screenRect = screenRect;
    }

    /**
     * onComplete runs on the task's worker thread; code that updates views must switch to the main
     * thread.
     */
    public interface RecognitionCallback {
        void onComplete(boolean isSuccess);
    }
}
