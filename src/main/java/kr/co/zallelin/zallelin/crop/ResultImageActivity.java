/*
 * Shows the recognized document image and lets the user rotate it, turn it gray, tune brightness
 * and contrast, crop it by four corner points, or black out drawn rectangles, then hands the
 * finished bitmap to ImageData and opens ResultActivity. mOriginal holds the current base image
 * without the seek-bar adjustments. The grayscale and crop variants sit beside it in mOriginal_bw
 * and mOriginal_crop, and IsBwApplied records whether the grayscale one is on screen. Brightness
 * and contrast act on the view's drawable through EditInterface, so each action that puts a new
 * bitmap on the view calls reApplyValueOfSeekBar afterwards. The shared RecognizeResult supplies
 * both the result image and the uncropped origin image, and it is cleaned when the screen
 * finishes.
 */
package kr.co.zallelin.zallelin.crop;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.quariro.mobile.data.MIDReaderProfile;
import com.quariro.mobile.data.RecognizeResult;
import com.quariro.mobile.edit.ImgUtils;
import com.quariro.mobile.recogdemolib.EditInterface;
import com.quariro.mobile.util.CommonUtils;
import com.quariro.mobile.view.CardPointView;
import com.quariro.mobile.view.MaskingCanvasView;

import java.util.ArrayList;
import java.util.Vector;

import kr.co.pelrotro.R;

public class ResultImageActivity extends Activity implements View.OnClickListener {

    /**
     * Request code used for both launches of ResultActivity.
     */
    private static final int REQUEST_RECOG_RESULT = 100;

    private ImageView mResultImage;
    /**
     * Base image for every edit: set from the rotated recognition result, replaced by rotation and
     * crop, and the source for grayscale and for the masked output.
     */
    private Bitmap mOriginal = null;

    private RecognizeResult mResult;

    private LinearLayout layout_control;
    private LinearLayout layout_rotate;
    private LinearLayout layout_bw;
    private LinearLayout layout_crop;
    private LinearLayout layout_crop_confirm;
    private LinearLayout layout_result;

    private RelativeLayout controlBox;

    private TextView btnDefault;
    private TextView btnUndo;
    private TextView btnConfirm;

    private MaskingCanvasForDraw mCanvasView;

    private CardPointView ivResultImage;

    private EditInterface mEditInterface;
    private int pointViewWidth = 0;
    private int pointViewHeight = 0;
    /**
     * When non-null, crop mode reuses these points; when null it starts from the recognizer's
     * corners or a default frame.
     */
    private Point[] currentCardPoint = null;

    /**
     * Grayscale version of mOriginal, kept in the same orientation by rotation while IsBwApplied
     * is true.
     */
    private Bitmap mOriginal_bw;
    /**
     * Bitmap on screen when crop mode starts, then the crop result after confirmation.
     */
    private Bitmap mOriginal_crop;
    /**
     * True while the view shows the grayscale image; a confirmed crop resets it.
     */
    private boolean IsBwApplied = false;

    private SeekBar seekb_bri;
    private SeekBar seekb_con;

    private SeekBarChangeListener barChangeListener;

    /**
     * Contrast runs from CTRST_MIN to CTRST_MAX over CTRST_STEP_COUNT seek-bar steps, so one step
     * is 0.01.
     */
    private final int CTRST_MAX = 1;
    private final int CTRST_MIN = -1;
    private final int CTRST_STEP_COUNT = 200;

    /**
     * Brightness offset range; the 255-step bar maps one step to one unit.
     */
    private final int BRI_MAX = 127;
    private final int BRI_MIN = -128;
    private final int BRI_STEP = 1;

    public class SeekBarChangeListener implements SeekBar.OnSeekBarChangeListener {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Both adjustments act on whatever drawable the view shows now, so this must run again
            // after the view gets a new bitmap.
            Drawable drawable = ivResultImage.getDrawable();
            if (seekBar.getId() == R.id.seekb_contrast) {
                // Maps progress 0..200 to -1..1: progress 0 gives (0-200)/200 = -1, 100 gives 0,
                // 200 gives 1.
                contrastFunction(drawable, (float) (progress * 2 - CTRST_STEP_COUNT) / (float) CTRST_STEP_COUNT);
            } else if (seekBar.getId() == R.id.seekb_brightness) {
                // Maps progress 0..255 to -128..127: 255*p/255 - 128 equals p - 128 in integer
                // arithmetic, so the starting progress 127 gives -1 and 255 gives 127.
                brightnessFunction(drawable, (BRI_MAX - BRI_MIN) * progress / 255 + BRI_MIN);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_image);
        ivResultImage = (CardPointView) findViewById(R.id.iv_image);

        // The view's size is only known after layout, so it is read in a posted runnable; crop
        // confirmation later puts the view back to this size.
        ivResultImage.post(new Runnable() {

            @Override
            public void run() {
                // 이미지 가장 최초의 상태일때의 사이즈값
                pointViewWidth = ivResultImage.getWidth();
                pointViewHeight = ivResultImage.getHeight();
            }
        });
        btnDefault = (TextView) findViewById(R.id.btn_set_default);
        btnDefault.setOnClickListener(maskingListener);

        btnUndo = (TextView) findViewById(R.id.btn_undo);
        btnUndo.setOnClickListener(maskingListener);

        btnConfirm = (TextView) findViewById(R.id.btn_confirm);
        btnConfirm.setOnClickListener(maskingListener);

        mResultImage = (ImageView) findViewById(R.id.iv_result_image);

        mResult = RecognizeResult.getInstance();

        mEditInterface = new EditInterface();

        initLayout();

        // With no shared result, or a return value other than the one this code accepts, the
        // screen ends with a toast and setResultData never runs.
        if (mResult == null || (mResult.getRetValue() != 353637664)) {
            Toast.makeText(this, "이미지 인식에 실패하였습니다.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setResultData();
    }

    private void initLayout() {

        layout_result = (LinearLayout) findViewById(R.id.ll_result);
        mCanvasView = (MaskingCanvasForDraw) findViewById(R.id.iv_canvas);
        mCanvasView.setShadeColor(Color.DKGRAY);
        mCanvasView.setRectColor(Color.BLACK);

        layout_bw = (LinearLayout) findViewById(R.id.layout_bw);
        layout_control = (LinearLayout) findViewById(R.id.layout_control);
        layout_rotate = (LinearLayout) findViewById(R.id.layout_rotate);
        layout_crop = (LinearLayout) findViewById(R.id.layout_crop);

        controlBox = (RelativeLayout) findViewById(R.id.controlBox);

        TextView btnNext = (TextView) findViewById(R.id.btn_next);
        TextView btnCancel = (TextView) findViewById(R.id.btn_cancel);

        layout_crop_confirm = (LinearLayout) findViewById(R.id.layout_crop_confirm);
        TextView btnCropConfirm = (TextView) findViewById(R.id.btn_crop_confirm);

        layout_bw.setOnClickListener(this);
        layout_control.setOnClickListener(this);
        layout_rotate.setOnClickListener(this);
        layout_crop.setOnClickListener(this);

        btnNext.setOnClickListener(this);
        btnCancel.setOnClickListener(this);
        btnCropConfirm.setOnClickListener(this);

        seekb_bri = (SeekBar) findViewById(R.id.seekb_brightness);
        seekb_con = (SeekBar) findViewById(R.id.seekb_contrast);
        barChangeListener = new SeekBarChangeListener();

        // Brightness bar has positions 0..255 and starts at 127.
        seekb_bri.setMax(255);
        seekb_bri.setProgress(127);
        seekb_bri.setOnSeekBarChangeListener(barChangeListener);

        // Contrast bar has positions 0..200 and starts at 100, which maps to contrast 0.
        seekb_con.setMax(200);
        seekb_con.setProgress(100);
        seekb_con.setOnSeekBarChangeListener(barChangeListener);
    }

    private void setResultData() {

        if (mResult != null) {
            // The recognized image is turned 90 degrees first; convertPicturePointToViewPoint
            // makes the same turn for corner points.
            Bitmap resultImage = rotateFunction(mResult.getRecogResultImage(false), 90);

            if (MIDReaderProfile.getInstance().SAVE_IMAGE) {

                CommonUtils.saveFile(getApplicationContext(), CommonUtils.bitmapToByteArray(resultImage), MIDReaderProfile.getInstance().SAVE_IMAGE_FOLDER, "crop_image.jpg");
            }

            // mOriginal stays null when the recognizer gave no image; otherwise it is a mutable
            // ARGB_8888 copy separate from resultImage.
            if (resultImage != null) {
                mOriginal = resultImage.copy(Bitmap.Config.ARGB_8888, true);
            }
        }

        try {

            ivResultImage.setImageBitmap(mOriginal);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the shared recognition result once this screen finishes; any later screen
        // that reads RecognizeResult.getInstance() after that must not depend on its images.
        if (mResult != null && isFinishing())
            mResult.clean();
    }

    /**
     * Handles the masking toolbar: reset and undo act on the drawn rectangles, and confirm paints
     * them into mOriginal and moves on.
     */
    private View.OnClickListener maskingListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_set_default:

                    mCanvasView.resetView();

                    break;

                case R.id.btn_undo:

                    mCanvasView.undoView();

                    break;

                case R.id.btn_confirm:

                    Bitmap combineImage = applyMasks(mOriginal);

                    ImageData.getInstance().addBitmapImage(combineImage);

                    if (MIDReaderProfile.getInstance().SAVE_IMAGE_ALL) {

                        CommonUtils.saveFile(getApplicationContext(), CommonUtils.bitmapToByteArray(combineImage), MIDReaderProfile.getInstance().SAVE_IMAGE_FOLDER, "edit_image.jpg");
                    }

                    Intent userConfirmIntent = new Intent(ResultImageActivity.this, ResultActivity.class);
                    startActivityForResult(userConfirmIntent, REQUEST_RECOG_RESULT);
                    finish();

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.btn_cancel:

                finish();
                break;

            case R.id.btn_crop_confirm:

                // The picture shown in crop mode is cut at the points the user placed, and the cut
                // becomes the image that is edited from here on.
                mOriginal = cropFunction(((BitmapDrawable) ivResultImage.getDrawable()).getBitmap(), ivResultImage.getPointList());
                // The crop result becomes both the base and the crop image; grayscale is switched
                // off because the cut is taken from the origin image shown in crop mode.
                mOriginal_crop = mOriginal;
                IsBwApplied = false;

                // The size captured after the first layout is put back so FIT_CENTER lays out the
                // new image in the original frame.
                ViewGroup.LayoutParams params = ivResultImage.getLayoutParams();
                params.height = pointViewHeight;
                params.width = pointViewWidth;

                ivResultImage.setLayoutParams(params);
                ivResultImage.setViewMode(0);
                ivResultImage.setImageBitmap(mOriginal_crop);
                ivResultImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                ivResultImage.invalidate();

                layout_crop_confirm.setVisibility(LinearLayout.GONE);

                reApplyValueOfSeekBar();

                break;

            case R.id.btn_next:

                // The displayed bitmap, grayscale or not, is passed through EditInterface, and the
                // output replaces mOriginal and is added to ImageData.
                mOriginal = mEditInterface.createBitmapAppliedColorMatrix(((BitmapDrawable) ivResultImage.getDrawable()).getBitmap());

                ImageData.getInstance().addBitmapImage(mOriginal);

                if (MIDReaderProfile.getInstance().SAVE_IMAGE_ALL) {

                    CommonUtils.saveFile(getApplicationContext(), CommonUtils.bitmapToByteArray(mOriginal), MIDReaderProfile.getInstance().SAVE_IMAGE_FOLDER, "edit_image.jpg");
                }

                Intent intent = new Intent(this, ResultActivity.class);
                startActivityForResult(intent, REQUEST_RECOG_RESULT);

                finish();

                break;

            case R.id.layout_bw:

                // Toggle: the first press converts mOriginal to gray and shows it, and the next
                // press shows mOriginal again; the control box is hidden either way.
                controlBox.setVisibility(View.INVISIBLE);

                if (!IsBwApplied) {
                    Bitmap bwImage = grayScaleFunction(mOriginal);
                    mOriginal_bw = bwImage;

                    ivResultImage.setImageBitmap(bwImage);

                    IsBwApplied = true;
                } else {
                    ivResultImage.setImageBitmap(mOriginal);

                    IsBwApplied = false;
                }

                reApplyValueOfSeekBar();

                break;

            case R.id.layout_control:

                if (controlBox.isShown())
                    controlBox.setVisibility(View.INVISIBLE);
                else
                    controlBox.setVisibility(View.VISIBLE);

                break;

            case R.id.layout_rotate:

                // The view's bitmap and mOriginal are each turned 90 degrees so both keep the same
                // orientation; the grayscale copy is refreshed only while it is the one on screen.
                Bitmap button_rotImage = rotateFunction(((BitmapDrawable) ivResultImage.getDrawable()).getBitmap(), 90);
                ivResultImage.setImageBitmap(button_rotImage);

                if (IsBwApplied) {
                    mOriginal_bw = button_rotImage.copy(Bitmap.Config.ARGB_8888, false);
                }

                mOriginal = rotateFunction(mOriginal, 90);

                reApplyValueOfSeekBar();

                break;

            case R.id.layout_crop:

                // The image on screen before crop mode.
                mOriginal_crop = ((BitmapDrawable) ivResultImage.getDrawable()).getBitmap();

                layout_crop_confirm.setVisibility(LinearLayout.VISIBLE);

                ivResultImage.setCropDotImage(R.drawable.ml_img_cutting, R.drawable.ml_img_cutting);
                ivResultImage.setCropLineColor(1, 100, 255, 90, 0, 4f / (getResources().getDisplayMetrics().density));

                // Crop mode works on the full origin image, turned like the result image, not on
                // the current edited bitmap.
                Bitmap cropImage = rotateFunction(mResult.getOriginImage(), 90);

                // viewSize is the frame the origin bitmap takes in the view, and corner points are
                // placed in that frame.
                Point viewSize = ImgUtils.adjustViewSizeToBitmapRatio(ivResultImage, pointViewWidth, pointViewHeight, cropImage.getWidth(), cropImage.getHeight());

                if (currentCardPoint == null) {

                    RecognizeResult result = RecognizeResult.getInstance();
                    Point[] currentCardPoint = result.getCroppedPoints();
                    if (currentCardPoint != null) {
                        Bitmap originImage = result.getOriginImage();
                        // Recognizer corners are in unrotated origin-image pixels, so they are
                        // turned and scaled into view coordinates.
                        currentCardPoint = convertPicturePointToViewPoint(new Point(viewSize.x, viewSize.y), new Point(originImage.getWidth(), originImage.getHeight()),
                                currentCardPoint);
                        ivResultImage.setPoint(currentCardPoint);
                    } else {
                        // Default frame when the recognizer gave no corners: 80% of the view width
                        // wide, 1.41 times that tall, and centered. For a 1000x2000 frame this
                        // gives baseLen 800, len 1128, xoff 100 and yoff 436.
                        int baseLen = viewSize.x * 8 / 10;
                        int len = (int) (baseLen * 1.41f);
                        int xoff = (viewSize.x - baseLen) / 2;
                        int yoff = (viewSize.y - len) / 2;

                        // Corners go clockwise from top-left, the order that cropFunction and
                        // convertPicturePointToViewPoint use.
                        Point[] point = new Point[4];
                        point[0] = new Point(xoff, yoff);
                        point[1] = new Point(xoff + baseLen, yoff);
                        point[2] = new Point(xoff + baseLen, yoff + len);
                        point[3] = new Point(xoff, yoff + len);

                        ivResultImage.setPoint(point);
                    }
                } else {
                    ivResultImage.setPoint(currentCardPoint);
                }

                ivResultImage.setImageBitmap(cropImage);
                ivResultImage.setViewMode(16);
                ivResultImage.invalidate();

                break;

            default:
                break;
        }

    }

    /**
     * Each rectangle drawn on mCanvasView is in canvas coordinates and is converted to pixel
     * coordinates of original before being painted black. An empty list returns original itself;
     * otherwise every rectangle yields a new bitmap built on the previous one.
     */
    private Bitmap applyMasks(Bitmap original) {

        ArrayList<MaskingCanvasView.RectData> rectArray = mCanvasView.getMaskedRectList();

        Point originImageSize = new Point(original.getWidth(), original.getHeight());
        Point viewImageSize = mCanvasView.getCanvasSize();

        Bitmap combineImage = original;

        for (MaskingCanvasView.RectData rectData : rectArray) {
            Rect rect = CommonUtils.convertDisplayROIToPreviewROI(viewImageSize, originImageSize, rectData.maskedRect);

            combineImage = addMasking(combineImage, rect, Color.BLACK);
        }

        return combineImage;
    }

    private Bitmap addMasking(Bitmap org, Rect rect, int color) {

        // A null image or rectangle passes org through as it is.
        if (org == null || rect == null)
            return org;

        // The overlay takes org's size and config, org is drawn first and the rectangle on top, so
        // org itself stays unchanged.
        Bitmap bmOverlay = Bitmap.createBitmap(org.getWidth(), org.getHeight(), org.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        Paint pt = new Paint();
        pt.setColor(color);
        canvas.drawBitmap(org, 0, 0, null);
        canvas.drawRect(rect, pt);

        return bmOverlay;
    }

    private Bitmap grayScaleFunction(Bitmap imageToConvert) {
        return ImgUtils.changeToBlackAndWhite(imageToConvert);
    }

    private Bitmap rotateFunction(Bitmap imageToRotate, int rotateValue) {
        return ImgUtils.getRotatedBitmap(imageToRotate, rotateValue);
    }

    /** Cuts the quadrangle of the points (left-top, right-top, right-bottom, left-bottom) out as a rectangle. */
    private Bitmap cropFunction(Bitmap imageToCrop, Vector<Point> points) {
        float[] corners = new float[8];
        for (int i = 0; i < 4; i++) {
            corners[i * 2] = points.get(i).x;
            corners[i * 2 + 1] = points.get(i).y;
        }
        // Output size comes from two edges: width is the length from corner 0 to corner 1, height
        // from corner 0 to corner 3. Corners (0,0), (300,0), (300,400), (0,400) give 300x400.
        int width = (int) Math.hypot(corners[2] - corners[0], corners[3] - corners[1]);
        int height = (int) Math.hypot(corners[6] - corners[0], corners[7] - corners[1]);
        Matrix matrix = new Matrix();
        // With four point pairs setPolyToPoly builds a perspective mapping, so a skewed quadrangle
        // is straightened onto the whole output rectangle; the point coordinates are read as pixel
        // positions in imageToCrop.
        matrix.setPolyToPoly(corners, 0, new float[] {0, 0, width, 0, width, height, 0, height}, 0, 4);
        Bitmap cropped = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Bitmap filtering smooths the resampled pixels.
        new Canvas(cropped).drawBitmap(imageToCrop, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        return cropped;
    }

    private void contrastFunction(Drawable img, float contrast) {
        mEditInterface.adjustContrast(img, contrast);
    }

    private void brightnessFunction(Drawable img, int brightness) {
        mEditInterface.adjustBrightness(img, brightness);
    }

    public void reApplyValueOfSeekBar() {
        // Replays both bars' current values onto the drawable shown now.
        barChangeListener.onProgressChanged(seekb_bri, seekb_bri.getProgress(), true);
        barChangeListener.onProgressChanged(seekb_con, seekb_con.getProgress(), true);
    }

    private Point[] convertPicturePointToViewPoint(Point viewImgSize, Point originImgSize, Point[] originPoint) {

        int screenWidth = viewImgSize.x;
        int screenHeight = viewImgSize.y;
        // The image is turned 90 degrees for display, so the view's width corresponds to the
        // origin's height and its height to the origin's width.
        int imageWidth = originImgSize.y;//90도 돌리기 이전
        int imageHeight = originImgSize.x;

        float xScale = (float) screenWidth / (float) imageWidth;
        float yScale = (float) screenHeight / (float) imageHeight;

        Point convertedPoint[] = new Point[4];//90도 돌리면서 save
        // A clockwise quarter turn maps (x, y) to (H - y, x), with H the origin height; the new
        // top-left is the old bottom-left, so indices shift by one. For a 4000x3000 origin, point
        // (100, 200) becomes (2800, 100).
        convertedPoint[0] = new Point(originImgSize.y - originPoint[3].y, originPoint[3].x);
        convertedPoint[1] = new Point(originImgSize.y - originPoint[0].y, originPoint[0].x);
        convertedPoint[2] = new Point(originImgSize.y - originPoint[1].y, originPoint[1].x);
        convertedPoint[3] = new Point(originImgSize.y - originPoint[2].y, originPoint[2].x);


        // Scales to the view and rounds to nearest; with a 750x1000 frame both scales are 0.25, so
        // (2800, 100) becomes (700, 25).
        for (int i = 0; i < 4; i++) {
            convertedPoint[i].x = (int) (convertedPoint[i].x * xScale + 0.5f);
            convertedPoint[i].y = (int) (convertedPoint[i].y * yScale + 0.5f);
        }

        return convertedPoint;
    }
}
