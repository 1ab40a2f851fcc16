/*
 * Recognizes an ID card or a payment card from one preview frame on a background thread. It first
 * finds four corner points of the card. In ID-card mode these are given corners or edges found by
 * the reader; in card mode they come from the screen guide rect mapped into the rotated frame. The
 * reader then warps that quadrilateral to a flat RGB image and runs recognition on it. Results and
 * the raw frame go into the shared RecognizeResult singleton. The outcome is reported through the
 * passport task's callback type, which must be set before execute.
 */
package com.quariro.mobile.recognize;

import android.app.Activity;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.quariro.izmobilereader.IZMobileReaderJNI;
import com.quariro.izmobilereader.IZMobileReaderResult;
import com.quariro.izmobilereader.IZMobileReaderResultRgb;
import com.quariro.mobile.camera.module.CameraUtilities;
import com.quariro.mobile.data.CreditCardRecognizeResult;
import com.quariro.mobile.data.IDCardRecognizeResult;
import com.quariro.mobile.data.MIDReaderProfile;
import com.quariro.mobile.data.RecognizeResult;
import com.quariro.mobile.util.CommonUtils;

import java.io.ByteArrayInputStream;

/**
 * 신분증/카드를 인식합니다.
 */
public class PreviewRecogTask extends AsyncTask<Void, Void, Void> {

    private Rect guideRect; // guide frame rect on screen
    private Rect screenRect; // screen rect on screen(display size)

    private IZMobileReaderJNI reader;

    private byte[] data;
    private int width;
    private int height;
    private Activity activity;
    /**
     * Chooses corner detection and the aspect-ratio check (ID card) or guide-based corners and a
     * card-number check (payment card).
     */
    private boolean idCardMode;
    /**
     * Optional corners for ID-card mode; when null, the reader's edge detection supplies them.
     */
    Point[] corners;

    private PassportPreviewRecogTask.RecognitionCallback callback;

    public PreviewRecogTask(Activity activity, byte[] data, int width, int height, IZMobileReaderJNI reader, boolean idCardMode, Point[] corners) {
        this.reader = reader;
        this.activity = activity;
        this.data = data;
        this.width = width;
        this.height = height;
        this.idCardMode = idCardMode;
        this.corners = corners;
    }

    private void recognize() {
        long beginTime = System.currentTimeMillis();
        IZMobileReaderResult result = new IZMobileReaderResult();
        // Four-slot output buffer, filled either by findEdgePoints or from the guide rect below.
        Point crops[] = new Point[4];

        int recogWidth = width;
        int recogHeight = height;

        try {
            Point edgePoints[];
            if (idCardMode) {
                if (corners == null) {
                    // The three empty rects are passed as is; any non-zero return ends with
                    // failure before any warping.
                    if (reader.findEdgePoints(1, data, data.length, recogWidth, recogHeight, new Rect(0, 0, 0, 0), new Rect(0, 0, 0, 0), new Rect(0, 0, 0, 0), crops) != 0) {
                        callback.onComplete(false);
                        return;
                    }

                    edgePoints = crops;
                } else {
                    edgePoints = corners;
                }
            } else {
                CommonUtils.log("v", "mleader guideRect = " + guideRect + " screenRect = " + screenRect);

                // Card mode always assumes a portrait screen over a landscape frame and needs
                // setGuideRect to have been called. Example: screen 1080x1920, frame 1920x1080,
                // guide (108,192,972,768) gives calRoi2 (192,108,768,972).
                Rect calRoi = new Rect(
                        guideRect.left * recogHeight / screenRect.right,
                        guideRect.top * recogWidth / screenRect.bottom,
                        guideRect.right * recogHeight / screenRect.right,
                        guideRect.bottom * recogWidth / screenRect.bottom
                );
                // Rotated Rect 좌표 계산
                Rect calRoi2 = new Rect();
                calRoi2.left = calRoi.top;
                calRoi2.top = recogHeight - calRoi.right;
                calRoi2.right = calRoi.bottom;
                calRoi2.bottom = recogHeight - calRoi.left;
                // points 설정
                crops[0] = new Point(calRoi2.left, calRoi2.top);
                crops[1] = new Point(calRoi2.right, calRoi2.top);
                crops[2] = new Point(calRoi2.right, calRoi2.bottom);
                crops[3] = new Point(calRoi2.left, calRoi2.bottom);
                edgePoints = crops;
            }
            IZMobileReaderResultRgb perspectiveRgb = new IZMobileReaderResultRgb();
            int nRet = reader.transformPerspective(1, data, data.length, width, height, edgePoints, perspectiveRgb);

            if (nRet != 0) {
                callback.onComplete(false);
                return;
            }

            int rawWidth = perspectiveRgb.rgbWidth;
            int rawHeight = perspectiveRgb.rgbHeight;
            // A warped image taller than wide is passed to the reader with angle 90.
            int angle = 0;
            if (rawWidth < rawHeight)
                angle = 90;

            // These locals hide the fields, which is why the JPEG conversion below uses this.width
            // and this.height.
            float width = (float) rawWidth;
            float height = (float) rawHeight;
            // Reduced to short side over long side, so it lies in (0,1] whatever the orientation:
            // 856x540 gives 540/856 ≈ 0.631.
            float widthRatio = width / height;

            if (widthRatio > 1.0f)
                widthRatio = height / width;

            CommonUtils.log("e", "mleader aspectRatio = " + widthRatio);
            // Only ID-card mode rejects shapes outside the configured ratio range; card mode
            // accepts any shape.
            if (idCardMode && (widthRatio > MIDReaderProfile.getInstance().MAX_ASPECT_RATIO || widthRatio < MIDReaderProfile.getInstance().MIN_ASPECT_RATIO)) {
                CommonUtils.log("e", "mleader AutoCropFailed!");
                callback.onComplete(false);
                return;
            }

            final RecognizeResult recognizeResult = RecognizeResult.getInstance();

            CommonUtils.log("e", "mleader width / height = " + perspectiveRgb.rgbWidth + " /" + perspectiveRgb.rgbHeight);
            // Recognition runs on the warped RGB image with no region of interest, not on the raw
            // frame.
            nRet = reader.recognize(6, perspectiveRgb.rgbData, perspectiveRgb.rgbDataLen, perspectiveRgb.rgbWidth, perspectiveRgb.rgbHeight, new Rect(0, 0, 0, 0), angle, result);
            CommonUtils.log("d", "mleader recognize ret = " + nRet);
            CommonUtils.log("d", "mleader result = " + result);
            float timeCheck = (System.currentTimeMillis() - beginTime) / 1000f;
            CommonUtils.log("d", "\uC778\uC2DD, \uAC78\uB9B0 \uC2DC\uAC04 : " + timeCheck);
            if (nRet != 0) {
                callback.onComplete(false);
                return;
            }

            CommonUtils.log("e", "mleader recognize SUCCESS!!!");
            CommonUtils.log("d", "\uC131\uACF5, \uCD1D \uAC78\uB9B0 \uC2DC\uAC04 : " + timeCheck);
            CommonUtils.log("d", "mleader recongnize success, take times : " + timeCheck);

            MIDReaderProfile config = MIDReaderProfile.getInstance();
            // Unlike the passport task, grayscale is judged on the warped image.
            recognizeResult.setIsGrayScale(CommonUtils.isGrayScaleImageExceptOuter(perspectiveRgb.rgbData, 20,
                    config.ISGRAY_CHECK_PIXEL_SPACING, config.ISGRAY_DETERMINE_RATIO, perspectiveRgb.rgbWidth, perspectiveRgb.rgbHeight));

            if (idCardMode) {
                new IDCardRecognizeResult(result, activity);
                // The stored origin is the raw preview frame as JPEG, not the warped image.
                recognizeResult.storeOrigin(activity, new ByteArrayInputStream(CameraUtilities.convertYUVtoJPEG(data, ImageFormat.NV21, new Point(this.width, this.height))));

                recognizeResult.setRecognizeResult(activity, 353637664, result, timeCheck);
            } else {
                final CreditCardRecognizeResult cardResult = new CreditCardRecognizeResult(result, activity);

                // A read with no card number counts as failure, and nothing is stored for it.
                if (TextUtils.isEmpty(cardResult.getCardNumber())) {
                    callback.onComplete(false);
                    return;
                }

                recognizeResult.storeOrigin(activity, new ByteArrayInputStream(CameraUtilities.convertYUVtoJPEG(data, ImageFormat.NV21, new Point(this.width, this.height))));
                recognizeResult.setRecognizeResult(activity, 353637664, result, timeCheck);
            }
            callback.onComplete(true);
        } catch (Exception e) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                e.printStackTrace();
            } else {
                CommonUtils.log("e", "error 1");
            }
            callback.onComplete(false);
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {
        recognize();
        return null;
    }

    public void setCallback(PassportPreviewRecogTask.RecognitionCallback callback) {
        this.callback = callback;
    }

    public void setGuideRect(Rect guideRect, Rect screenRect) {
        this.guideRect = guideRect;
        this.screenRect = screenRect;
    }
}
