package com.quariro.mobile.sealextractor;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.quariro.mobile.data.RecognizeResult;
import com.quariro.mobile.util.CommonUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Runs seal extraction off the main thread and reports the outcome to the listener through a
 * handler.
 */
public class SealOcr {

    private static final String LOG_TAG = "SealOcr";
    private SealExtractor extractor = null;
    private String outputPath;
    private OnProcessingStateChangeListener listener = null;
    public static final int SUCCESS_EXTRACTION = 1;
    public static final int FAIL_EXTRACTION = 2;

    /**
     * Handler for delivering result & message
     */
    private static class ResultHandler extends Handler {
        private final WeakReference<SealOcr> ocrRef;

        public ResultHandler(SealOcr ocr) {
            ocrRef = new WeakReference<SealOcr>(ocr);
        }

        @Override
        public void handleMessage(Message msg) {
            SealOcr ocr = ocrRef.get();
            if (ocr != null) {
                // The listener is not null-checked, so setListener must be called before any
                // extraction finishes.
                switch (msg.what) {
                    case SUCCESS_EXTRACTION:
                        // The Message passed here carries the output path in obj, which was set in
                        // onPostExecute.
                        ocr.listener.onProcessingStateChange(SUCCESS_EXTRACTION, msg);
                        break;
                    case FAIL_EXTRACTION:
                        ocr.listener.onProcessingStateChange(FAIL_EXTRACTION, null);
                        break;

                }
            }
        }
    }

    /**
     * Created on the thread that constructs SealOcr, which therefore needs a Looper; results are
     * delivered on that thread.
     */
    private Handler handler = new ResultHandler(this);

    public SealOcr() {
        extractor = SealExtractor.getInstance();
    }

    /**
     * Inner, non-static task, so it keeps the enclosing SealOcr alive until it finishes.
     */
    class ExtractionTask extends AsyncTask<Void, Void, Boolean> {
        private String imagePath = null;
        private byte[] imageBytes = null;
        private int width;
        private int height;
        private String outputPath = null;
        private Rect region;

        public ExtractionTask(String imagePath, int width, int height, String outputPath, Rect region) {
            this.width = width;
            this.height = height;
            this.outputPath = outputPath;
            this.imagePath = imagePath;
            this.region = region;
        }

        public ExtractionTask(byte[] data, int width, int height, String outputPath, Rect region) {
            this.imageBytes = data;
            this.width = width;
            this.height = height;
            this.outputPath = outputPath;
            this.region = region;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            // Widens the region by a third of each edge's distance to the image border. Example:
            // width 900 and region left 300, right 600 give left 200 and roiWidth 500.
            int scaleBias = 3;
            int x = region.left;
            int y = region.top;
            int left = x - (x / scaleBias);
            int top = y - (y / scaleBias);
            int roiWidth = region.right + (width - region.right) / scaleBias - left;
            int roiHeight = region.bottom + (height - region.bottom) / scaleBias - top;

            Log.d(LOG_TAG, String.format("ROI - left: %d, top: %d, width: %d, height: %d", left, top, roiWidth, roiHeight));

            // A task built from an image path reads the file here, off the main thread.
            if (imageBytes == null) {
                imageBytes = CommonUtils.readFile(imagePath);
            }
            boolean result = extractor.ExtractSeal(imageBytes, left, top, roiWidth, roiHeight, 3f, 2f, outputPath);

            // Drops the image buffer once extraction is done, so the finished task does not hold
            // onto it.
            imageBytes = null;
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            Message message;
            // A null result counts as failure.
            if (result != null && result.equals(true)) {
                message = handler.obtainMessage(SUCCESS_EXTRACTION, outputPath);

            } else {
                message = handler.obtainMessage(FAIL_EXTRACTION);
                // On failure the partly written output file is deleted, so a failed extraction
                // leaves no file at outputPath.
                File invalidFile = new File(outputPath);
                invalidFile.delete();
            }
            message.sendToTarget();
        }
    }

    public String getCurrentTime() {
        long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfmt = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String filenameTime = sdfmt.format(date);
        return filenameTime;
    }

    /**
     * Create output directory if not exist
     *
     * @param dirPath directory path to save result image(signature roi)
     * @param fileName output filename
     * @return the output file path
     */
    public String makeDstFilePath(String dirPath, String fileName) {
        File outputDir = new File(dirPath);
        if (!outputDir.exists()) {
            outputDir.mkdirs();
        }
        // Joins by plain concatenation with no separator, so fileName must start with "/" (as the
        // callers here do).
        return outputDir + fileName;
    }


    /**
     * Prepare to call {@link SealExtractor#ExtractSeal(byte[], int, int, int, int, float, float, String)}
     *
     * @param imageSize original size image
     * @param recogRegion seal field area
     */
    public void prepareSealExtraction(Context context, Point imageSize, Rect recogRegion) {
        // get the origin image
        RecognizeResult recognizeResult = RecognizeResult.getInstance();
        if (recognizeResult == null) {
            CommonUtils.log("e", "recognizeResult is null!");
            return;
        }

        if (recognizeResult.origin() == null) {
            CommonUtils.log("e", "originImage is null!");
            return;
        }

        byte[] originImage = recognizeResult.origin();

        // The generated path is kept in the field, so later calls reuse it and overwrite the same
        // file unless the five-argument overload sets a new one.
        if (TextUtils.isEmpty(outputPath)) {
            outputPath = makeDstFilePath(
                    context.getExternalFilesDir(null) + "/Signatures", "/signature_" + getCurrentTime() + "_result.jpg");
        }

        executeSealExtraction(originImage, imageSize.x, imageSize.y, outputPath, recogRegion);
    }

    /**
     * Prepare to call {@link SealExtractor#ExtractSeal(byte[], int, int, int, int, float, float, String)}
     *
     * @param imageSize original size image
     * @param recogRegion seal field area
     */
    public void prepareSealExtraction(Context context, Point imageSize, Rect recogRegion,
                                      String dirPath, String fileName) {
        // Sets the field first, so the delegated call skips generating a default name.
        outputPath = makeDstFilePath(dirPath, fileName);
        prepareSealExtraction(context, imageSize, recogRegion);
    }

    /**
     *  Extract seal field from byte data to outputPath
     *
     * @param data original image
     * @param width image width
     * @param height image height
     * @param outputPath output file name
     * @param recogRegion extracted seal region
     */
    public void executeSealExtraction(byte[] data, int width, int height, String outputPath, Rect recogRegion) {
        ExtractionTask extractionTask = new ExtractionTask(data, width, height, outputPath, recogRegion);
        extractionTask.execute();
    }

    /**
     *  Extract seal field from image file to outputPath
     *
     * @param imagePath image path
     * @param width image width
     * @param height image height
     * @param outputPath output file name
     * @param recogRegion extracted seal region
     */
    public void executeSealExtraction(String imagePath, int width, int height, String outputPath, Rect recogRegion) {
        ExtractionTask extractionTask = new ExtractionTask(imagePath, width, height, outputPath, recogRegion);
        extractionTask.execute();
    }

    public void setListener(OnProcessingStateChangeListener listener) {
        this.listener = listener;
    }

    public interface OnProcessingStateChangeListener {
        void onProcessingStateChange(int statusCode, Message message);
    }
}
