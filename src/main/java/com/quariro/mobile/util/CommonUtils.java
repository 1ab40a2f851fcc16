/*
 * Static helpers for a camera-based recognition screen. They map a region of interest between
 * display, preview and picture coordinates, size the camera surface, and turn bitmaps into RGBA
 * byte buffers and back. They also test such buffers for grayscale content, and read, copy and
 * save files, mostly for debugging. Many methods read flags from the MIDReaderProfile singleton
 * (portrait mode, forced full screen, DEBUGABLE, ENABLE_TOAST, LOAD_DATA_FROM_RAW_FOLDER), so
 * their results depend on that profile being set up first. The static displayRatio is shared
 * state: getCameraScreenSize reads it, so setDisplayRatio has to run before that call, or the
 * ratio stays 0. Errors in the file helpers are usually caught and passed to log, which prints
 * only when DEBUGABLE is set.
 */
package com.quariro.mobile.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Display;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import com.quariro.izmobilereader.IZMobileReaderLicenseJNI;
import com.quariro.mobile.data.MIDReaderProfile;
import com.quariro.mobile.data.RecognizeResult;

import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommonUtils {
    private static final String TAG = CommonUtils.class.getSimpleName();
    /**
     * Written by setDisplayRatio and read by getCameraScreenSize to choose forced full-screen
     * fitting. Its default of 0 lies outside the 0.74 to 0.84 band that call checks.
     */
    private static float displayRatio;
    private static int validationCheckLevel;

    private Context appContext;

    public void setContext(Context context) {
        this.appContext = context;
    }

    /**
     * Fills a new Point with the default display's width and height. Below API 16 it uses the
     * older getWidth and getHeight, otherwise Display.getSize. getDeviceOrientation builds on this
     * result.
     */
    public static Point getScreenSize(final Context context) {
        Point screenSize = new Point();
        final WindowManager manager = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
        final Display display = manager.getDefaultDisplay();
        if (Build.VERSION.SDK_INT < 16) {
            screenSize.x = display.getWidth();
            screenSize.y = display.getHeight();
        } else {
            display.getSize(screenSize);
        }

        return screenSize;
    }

    /**
     * Maps a rectangle drawn in display coordinates onto the captured picture, going through
     * preview coordinates first. Any zero in the preview or display size gives a division by zero,
     * which yields Infinity or NaN rather than an exception.
     */
    public static Rect convertDisplayROIToPictureROI(Point previewSize, Point displaySize, Point pictureSize, Rect displayROI) {
        float x1, y1, x2, y2;
        float previewToDisplayWRatio, previewToDisplayHRatio, pictureToDisplayWRatio, pictureToDisplayHRatio;

        float previewToPictureWRatio;
        float previewToPictureHRatio;
        Rect pictureROI = new Rect();
        // In portrait the display axes run across the preview axes, so display height is divided
        // by preview width and display width by preview height.
        if (MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT) {
            previewToDisplayWRatio = ((float) displaySize.y) / previewSize.x;
            previewToDisplayHRatio = ((float) displaySize.x) / previewSize.y;

            // When the picture is wider than tall, the rectangle is turned by 90 degrees: the
            // ROI's right and left become the picture's bottom and top, and its top and bottom
            // become left and right.
            if (pictureSize.x > pictureSize.y) {
                pictureToDisplayWRatio = ((float) pictureSize.y) / displaySize.y;
                pictureToDisplayHRatio = ((float) pictureSize.x) / displaySize.x;

                // Example with display 1080x1920, preview 1920x1080 and picture 4000x3000: both
                // preview ratios are 1.0 and pictureToDisplayWRatio is 3000/1920 = 1.5625. A right
                // edge of 1000 gives x1 = 1000.5 and a bottom of (int)(1563.28 + 0.5) = 1563. Each
                // 0.5 rounds nonnegative values to the nearest integer before truncation.
                x1 = displayROI.right * previewToDisplayWRatio + 0.5f;
                x2 = displayROI.left * previewToDisplayWRatio + 0.5f;
                y1 = displayROI.top * previewToDisplayHRatio + 0.5f;
                y2 = displayROI.bottom * previewToDisplayHRatio + 0.5f;
                pictureROI.bottom = (int) (x1 * pictureToDisplayWRatio + 0.5f);
                pictureROI.top = (int) (x2 * pictureToDisplayWRatio + 0.5f);
                pictureROI.left = (int) (y1 * pictureToDisplayHRatio + 0.5f);
                pictureROI.right = (int) (y2 * pictureToDisplayHRatio + 0.5f);
                return pictureROI;
            }

            // A picture that is not wider than tall skips the display step: the ROI edges are
            // multiplied straight by picture size over preview size and truncated, not rounded.
            previewToPictureWRatio = ((float) pictureSize.x) / previewSize.x;
            previewToPictureHRatio = ((float) pictureSize.y) / previewSize.y;

            pictureROI.left = (int) (displayROI.left * previewToPictureWRatio);
            pictureROI.right = (int) (displayROI.right * previewToPictureWRatio);
            pictureROI.top = (int) (displayROI.top * previewToPictureHRatio);
            pictureROI.bottom = (int) (displayROI.bottom * previewToPictureHRatio);
            return pictureROI;
        } else {
            // In landscape the axes line up, so each edge is scaled by display/preview and then by
            // picture/display, with rounding after each step. Example with display 1920x1080,
            // preview 1280x720 and picture 3840x2160: a left edge of 100 gives 150.5, then 301.5,
            // so 301 rather than the exact 300.
            previewToDisplayWRatio = ((float) displaySize.x) / previewSize.x;
            previewToDisplayHRatio = ((float) displaySize.y) / previewSize.y;

            pictureToDisplayWRatio = ((float) pictureSize.x) / displaySize.x;
            pictureToDisplayHRatio = ((float) pictureSize.y) / displaySize.y;

            x1 = displayROI.left * previewToDisplayWRatio + 0.5f;
            x2 = displayROI.right * previewToDisplayWRatio + 0.5f;
            y1 = displayROI.top * previewToDisplayHRatio + 0.5f;
            y2 = displayROI.bottom * previewToDisplayHRatio + 0.5f;
            pictureROI.left = (int) (x1 * pictureToDisplayWRatio + 0.5f);
            pictureROI.right = (int) (x2 * pictureToDisplayWRatio + 0.5f);
            pictureROI.top = (int) (y1 * pictureToDisplayHRatio + 0.5f);
            pictureROI.bottom = (int) (y2 * pictureToDisplayHRatio + 0.5f);

            return pictureROI;
        }
    }

    /**
     * Scales each edge by display size over preview size and rounds nonnegative results to the
     * nearest integer. With display width 1080 and preview width 1920 the ratio is 0.5625, so a
     * left edge of 100 becomes 56.25 and then 56. A zero preview dimension gives Infinity or NaN,
     * which the int cast turns into Integer.MAX_VALUE or 0.
     */
    public static Rect convertDisplayROIToPreviewROI(Point previewSize, Point displaySize, Rect displayROI) {
        float previewToDisplayWRatio, previewToDisplayHRatio, x1, x2, y1, y2;

        Rect previewROI = new Rect();
        previewToDisplayWRatio = (float) (displaySize.x) / (float) previewSize.x;
        previewToDisplayHRatio = (float) (displaySize.y) / (float) previewSize.y;

        x1 = displayROI.left * previewToDisplayWRatio;
        x2 = displayROI.right * previewToDisplayWRatio;
        y1 = displayROI.top * previewToDisplayHRatio;
        y2 = displayROI.bottom * previewToDisplayHRatio;
        previewROI.left = (int) (x1 + 0.5f);
        previewROI.right = (int) (x2 + 0.5f);
        previewROI.top = (int) (y1 + 0.5f);
        previewROI.bottom = (int) (y2 + 0.5f);

        return previewROI;
    }

    /**
     * Returns nothing. It writes width and height into surfacePara, taking one side from the
     * camera view and deriving the other from the image aspect with integer division, which
     * truncates. The caller has to apply the layout params itself.
     */
    public static void getCameraScreenSize(int imageWidth, int imageHeight, int cameraWidth, int cameraHeight, ViewGroup.LayoutParams surfacePara) {
        log("i", "mleader screen ratio = " + displayRatio);
        if (MIDReaderProfile.getInstance().SET_FORCE_FIT_CAMERA_FULL_SCREEN) {
            // Forced full screen applies only when displayRatio lies strictly outside 0.74 to
            // 0.84. For example, 0.5625 triggers it, while 0.75 falls through to the normal fit
            // below.
            if (!((displayRatio > 0.74) && (displayRatio < 0.84))) {
                log("i", "mleader FORCED FULL SCREEN MODE");
                if (MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT) {
                    // Portrait forced fit: the height is the camera view's longer side and the
                    // width follows from the image aspect. With image 1920x1080 and camera
                    // 1080x1920, the height is 1920 and the width is 1080*1920/1920 = 1080.
                    if (cameraWidth < cameraHeight) {
                        surfacePara.width = imageHeight * cameraHeight / imageWidth;
                        surfacePara.height = cameraHeight;
                    } else {
                        surfacePara.width = imageHeight * cameraWidth / imageWidth;
                        surfacePara.height = cameraWidth;
                    }
                } else {
                    // Landscape forced fit: the width is the longer camera side, and the height is
                    // that width scaled by imageHeight/imageWidth.
                    if (cameraWidth > cameraHeight) {
                        surfacePara.width = cameraWidth;
                        surfacePara.height = cameraWidth * imageHeight / imageWidth;
                    } else {
                        surfacePara.width = cameraHeight;
                        surfacePara.height = cameraHeight * imageHeight / imageWidth;
                    }
                }

                return;
            }
        }

        // Normal portrait fit: the width is the shorter camera side, and the height scales it by
        // imageWidth/imageHeight. With camera 1080x2000 and image 1920x1080, this gives 1080 by
        // 1920.
        if (MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT) {
            if (cameraWidth >= cameraHeight) {
                surfacePara.width = cameraHeight;
                surfacePara.height = cameraHeight * imageWidth / imageHeight;

            } else {
                surfacePara.width = cameraWidth;
                surfacePara.height = cameraWidth * imageWidth / imageHeight;
            }
        } else {
            // Normal landscape fit: the height is the shorter camera side, and the width scales it
            // by imageWidth/imageHeight, so 720 with a 1920x1080 image gives 1280.
            if (cameraWidth > cameraHeight) {
                surfacePara.width = imageWidth * cameraHeight / imageHeight;
                surfacePara.height = cameraHeight;
            } else {
                surfacePara.width = imageWidth * cameraWidth / imageHeight;
                surfacePara.height = cameraWidth;
            }
        }

    }

    public static void setDisplayRatio(float ratio){
        displayRatio = ratio;
    }

    public static float getDisplayRatio() {
        return displayRatio;
    }

    public static void setValidationCheckLevel(int level) {
        validationCheckLevel = level;
    }

    public static int getValidationCheckLevel() {
        return validationCheckLevel;
    }


    /**
     * Sizes the buffer from getFileSize and fills it with one read call. A missing file gives size
     * -1, so allocating the array throws, and the catch returns null. Any other exception also
     * returns null. An existing empty file gives a zero-length array. The size is cast to int.
     */
    public static byte[] readFile(final String filePath) {
        if (filePath == null) return null;
        
        byte [] buffer = null;
        
        try{
	      
    	  int size = (int) getFileSize(filePath);
	      
	      buffer = new byte[size];
	      InputStream is = new FileInputStream(filePath);
	      is.read(buffer, 0, size);
	      is.close();
    	
    	} catch( Exception e ){
    		return null;
    	}
        return buffer;
    }

    /**
     * Returns -1 for a null path or a missing file, otherwise File.length(). An exception leaves
     * -1. The result is logged in every case that reaches the end.
     */
    private static long getFileSize(final String filePath) {
        if (filePath == null) return -1;

        long returnSize = -1;

        try{
            File ff = new File(filePath);
            
            if (ff.exists() == false) return -1;
            
      
            returnSize = ff.length();
    		
    	} catch( Exception e ){
    		
    	}
    	
    	Log.i("getFileSize::", String.valueOf(returnSize));
        return returnSize;
    }

    public static float convertPixelsToDp(float px, Context context) {
        // densityDpi/160 is the scale factor, so at 480 dpi it is 3 and 300 px becomes 100 dp.
        return px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * This method converts dp unit to equivalent pixels, depending on device density.
     *
     * @param dp
     *            A value in dp (density independent pixels) unit which we need to convert into pixels
     * @param context
     *            Context to get resources and device specific display metrics
     * @return A float value to represent px equivalent to dp depending on device density
     */
    public static float convertDpToPixel(float dp, Context context) {
        // At 420 dpi the factor is 2.625, so 16 dp becomes 42 px.
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    /**
     * Scales the longer side down to maxResolution and keeps the aspect ratio. A square image
     * takes the height branch. A bitmap already within the limit is never enlarged; it still
     * passes through createScaledBitmap at its own size.
     */
    public static Bitmap resizeBitmapImage(Bitmap source, int maxResolution) {
        int width = source.getWidth();
        int height = source.getHeight();
        int newWidth = width;
        int newHeight = height;
        float rate = 0.0f;

        if (width > height) {
            if (maxResolution < width) {
                // Example: 4000x3000 with a limit of 1000 gives rate 0.25, so the result is
                // 1000x750. The derived side is truncated.
                rate = maxResolution / (float) width;
                newHeight = (int) (height * rate);
                newWidth = maxResolution;
            }
        } else {
            if (maxResolution < height) {
                rate = maxResolution / (float) height;
                newWidth = (int) (width * rate);
                newHeight = maxResolution;
            }
        }
        return Bitmap.createScaledBitmap(source, newWidth, newHeight, true);
    }

    /**
     * Draws source onto a new bitmap of the same size and config, fills position with a solid
     * color, and recycles source. Callers must therefore switch to the returned bitmap. A null
     * source or position returns source untouched and not recycled.
     */
    public static Bitmap addMasking(Bitmap source, Rect position, int color) {
        if (source == null || position == null) return source;

        Bitmap mutableBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Canvas canvas = new Canvas(mutableBitmap);

        Paint mPaint = new Paint();
        mPaint.setColor(color);

        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawRect(position, mPaint);
        source.recycle();
        return mutableBitmap;
    }

    /**
     * Same flow as the color variant, except maskImage is stretched over position. Its whole area
     * is the source, because the source rect is null.
     */
    public static Bitmap addMasking(Bitmap source, Rect position, Bitmap maskImage) {
        if (source == null || position == null) return source;

        Bitmap mutableBitmap = Bitmap.createBitmap(source.getWidth(), source.getHeight(), source.getConfig());
        Canvas canvas = new Canvas(mutableBitmap);

        canvas.drawBitmap(source, 0, 0, null);
        canvas.drawBitmap(maskImage, null, position, null);
        source.recycle();
        return mutableBitmap;
    }

    /**
     * Always JPEG at quality 100.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(CompressFormat.JPEG, 100, stream);
        return stream.toByteArray();
    }

    /**
     * Uses quality 90 in the chosen format. For PNG, Android ignores the quality value.
     */
    public static byte[] bitmapToByteArray(Bitmap bitmap, CompressFormat method) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        bitmap.compress(method, 90, stream);
        return stream.toByteArray();
    }

    /**
     * Builds a 2x2 ARGB_8888 bitmap with every pixel opaque white.
     */
    public static Bitmap createDummyBitmap() {
        Bitmap dummy = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 2; i++) {
            for (int j = 0; j < 2; j++) {
                dummy.setPixel(i, j, Color.argb(255, 255, 255, 255));
            }
        }
        return dummy;
    }

    /**
     * Zeroes the array in place. A null array is ignored.
     */
    public static void clearByteArray(byte[] bytes) {
        if (bytes == null) {
            return;
        }

        for (int i = 0, j = bytes.length; i < j; i++) {
            bytes[i] = 0;
        }
    }

    /**
     * Same in-place zero fill as clearByteArray, with the same handling of null.
     */
    public static void clearByteImg(byte[] bytes) {
        if (bytes == null) {
            return;
        }

        for (int i = 0, j = bytes.length; i < j; i++) {
            bytes[i] = 0;
        }
    }

    /**
     * Reads the whole file in 8 KB chunks into memory. If opening or any read fails, bytesArray is
     * never assigned and null is returned. The stream is closed in finally either way.
     */
    public static byte[] convertFileToByteArray(File file) {
        FileInputStream fileInputStream = null;
        byte[] bytesArray = null;

        try {
            fileInputStream = new FileInputStream(file);

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] b = new byte[8192];
            int bytesRead = 0;

            while ((bytesRead = fileInputStream.read(b)) != -1) {
                bos.write(b, 0, bytesRead);
            }

            bytesArray = bos.toByteArray();
        } catch (IOException e) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                e.printStackTrace();
            } else {
                log("e", "error 1");
            }
        } finally {
            if (fileInputStream != null) {
                try {
                    fileInputStream.close();
                } catch (IOException e) {
                    if (MIDReaderProfile.getInstance().DEBUGABLE) {
                        e.printStackTrace();
                    } else {
                        log("e", "error 2");
                    }
                }
            }
        }

        return bytesArray;
    }

    /**
     * Reads b as unsigned 0 to 255, adds value, and clamps to 0 through 255. For example, byte -56
     * (200) plus 80 gives 280, which clamps to 255.
     */
    private static int clampAddByte(byte b, int value) {
        int i = (b & 0xFF) + value;

        if(i>255) i = 255;
        if(i<0) i = 0;

        return i;
    }

    // a pixel counts as gray when all channels lie within th of their mean
    private static boolean isGrayPixel(int r, int g, int b, int th) {

        // The mean is truncated. For r=100, g=110, b=120 the mean is 110: with th 10 the band is
        // 100 to 120 and the pixel is gray, while with th 5 it is not.
        int mean = (r + g + b) / 3;

        int max = mean + th;
        int min = mean - th;

        return ((max >= r && max >= g && max >= b) && (min <= r && min <= g && min <= b));
    }

    /**
     * Returns the amount that moves each channel to the truncated mean. For (200,100,90) the mean
     * is 130 and the offsets are (-70,30,40), so adding them through clampAddByte turns that pixel
     * into (130,130,130).
     */
    private static int[] computeChannelOffsets(int r, int g, int b){
        int[] offsets = { 0, 0, 0 };
        int mean = (r + g + b) / 3;
        offsets[0] = mean - r;
        offsets[1] = mean - g;
        offsets[2] = mean - b;

        return offsets;
    }

    /**
     * Samples every step-th pixel of pixelByteLength bytes each, starting at offset, and reads the first
     * three bytes of each pixel. It fails on the second non-gray pixel, since the first only
     * triggers tint correction. A length that is not a multiple of pixelByteLength returns false.
     */
    private static boolean isGrayScaleBytes(byte[] array, int offset, int pixelByteLength, int th, int step) {
        int length = array.length;

        // A buffer that does not split into whole pixels, such as 10 bytes with 4 per pixel, is
        // rejected before anything is sampled.
        if(length % pixelByteLength != 0) {
            return false;
        }

        int[] channelOffset = { 0, 0, 0 };
        int colorCount = 0;

        // Reads up to offset+2 only. With offset starting on a pixel boundary and length a
        // multiple of pixelByteLength, this stays in range when pixelByteLength is at least 3.
        while (offset < length) {
            // Once the offsets are set, every later pixel gets the same shift. An image tinted
            // evenly, say every pixel (200,100,90), therefore passes as gray, while a second
            // differently tinted pixel fails it.
            int r = clampAddByte(array[offset], channelOffset[0]);
            int g = clampAddByte(array[offset + 1], channelOffset[1]);
            int b = clampAddByte(array[offset + 2], channelOffset[2]);

            if(!isGrayPixel(r, g, b, th)){
                if(colorCount == 0) {
                    // take the offsets from this pixel once and check it again
                    channelOffset = computeChannelOffsets(array[offset] & 0xFF, array[offset + 1] & 0xFF, array[offset + 2] & 0xFF);
                    colorCount = 1;
                    // offset is not advanced, so the same pixel is tested again with the new
                    // offsets. Because offsets derived from its own channels map it to its mean,
                    // it will pass.
                    continue;
                }
                return false;
            }

            // The offset advances by whole pixels. With 4-byte pixels and step 3, it moves 12
            // bytes and tests every third pixel.
            offset = offset + (pixelByteLength * step);
        }

        // An empty array also reaches this line and counts as grayscale.
        return true;
    }

    /**
     * Counts gray and non-gray samples inside the central area only and returns true when the gray
     * share, as a percentage, is strictly above stdRatio. Unlike isGrayScaleBytes, it does not
     * stop at colored pixels.
     */
    private static boolean isGrayRatioAboveThreshold(
            byte[] array, int offset, int pixelByteLength, int th, int step,
            int width, int height,
            int stdRatio
    ) {
        int length = array.length;

        if(length % pixelByteLength != 0) {
            log("i", "length % pixelByteLength is not 0, length=" + length);
            return false;
        }

        int grayCount = 0;
        int colorCount = 0;

        boolean isMultiPatternConcern = false;
        int[] channelOffset = { 0, 0, 0 };

        // 15 percent is trimmed from each side. For width 1000, hPadding is 150 and the checks are
        // strict, so only x from 151 to 849 is sampled.
        int hPadding = (int)(width * 0.15);
        int vPadding = (int)(height * 0.15);

        while (offset < length) {
            // Pixel position is derived from the byte offset. This assumes rows are packed with no
            // padding and width * pixelByteLength bytes per row.
            int pixelIndex = offset / pixelByteLength;
            int x = pixelIndex % width;
            int y = pixelIndex / width;

            if(
                    (x > hPadding && x < width - hPadding) && (y > vPadding && y < height - vPadding)
            )
            {
                int r = clampAddByte(array[offset], channelOffset[0]);
                int g = clampAddByte(array[offset + 1], channelOffset[1]);
                int b = clampAddByte(array[offset + 2], channelOffset[2]);

                // The first non-gray pixel adds one to colorCount, fixes the offsets and is tested
                // again. After that correction it tests as gray, so it also adds one to grayCount.
                if(!isGrayPixel(r, g, b, th)){
                    if(!isMultiPatternConcern) {
                        // take the offsets from this pixel once and check it again
                        channelOffset = computeChannelOffsets(array[offset] & 0xFF, array[offset + 1] & 0xFF, array[offset + 2] & 0xFF);
                        isMultiPatternConcern = true;
                        colorCount++;
                        continue;
                    }
                    else {
                        colorCount++;
                    }
                }
                else {
                    grayCount++;
                }
            }

            // Samples outside the centre still advance the offset here, so the step applies across
            // the whole buffer.
            offset = offset + (pixelByteLength * step);
        }

        // Example: 900 gray and 100 color samples give 90.0, which beats a stdRatio of 85. If no
        // sample falls in the centre, 0/0 gives NaN, and NaN > stdRatio is false.
        float ratio = ((float)grayCount / (float)(colorCount + grayCount)) * 100;

        log("d", "gray : " + grayCount + ", color : " + colorCount + ", ratio : " + ratio);

        return (ratio > stdRatio);
    }

    /**
     * Treats the raw bytes of the file, from its first byte, as 4-byte pixels. An unreadable file
     * gives false.
     */
    public static boolean isGrayScaleImage(String path, int th, int step) {
        byte[] array = readFile(path);
        return array != null && isGrayScaleImage(array, th, step);
    }

    public static boolean isGrayScaleImage(byte[] array, int th, int step) {
        // Steps below 2 become 1. A step of 0 would never move the offset, and a negative step
        // would move it backwards.
        return isGrayScaleBytes(array, 0, 4, th, (step <= 1 ? 1 : step));
    }

    public static boolean isGrayScaleImageExceptOuter(byte[] array, int th, int step, int width, int height, int stdRatio) {
        // Uses the same step floor as isGrayScaleImage. width and height must describe the RGBA
        // buffer so that pixel positions map to the right rows.
        return isGrayRatioAboveThreshold(array, 0, 4, th, (step <= 1 ? 1 : step), width, height, stdRatio);
    }

    /**
     * Encodes chars with the named charset and copies exactly the encoded bytes. An unknown or
     * illegal charset name makes Charset.forName throw.
     */
    public static byte[] convertCharsToBytes(char[] chars, String charSet) {
        CharBuffer charBuffer = CharBuffer.wrap(chars);
        ByteBuffer byteBuffer = Charset.forName(charSet).encode(charBuffer);
        byte[] bytes = new byte[byteBuffer.remaining()];

        byteBuffer.get(bytes);
        charBuffer.clear();
        byteBuffer.clear();

        return bytes;
    }

    /**
     * Unpacks each ARGB int into four bytes ordered R, G, B, A, the 4-byte layout the grayscale
     * checks read. For example, 0x80FF4020 becomes FF 40 20 80. A null bitmap logs and returns
     * null. Otherwise the bitmap is recycled, so callers must not draw it afterwards.
     */
    public static byte[] convertBitmapToRgb(Bitmap bitmap) {
        if (bitmap == null) {
            log("e", "bitmap is null");
            return null;
        }
        byte bufferByteArray[];

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int size = width * height;
        int[] intArray = new int[size];
        bufferByteArray = new byte[size * 4];
        bitmap.getPixels(intArray, 0, width, 0, 0, width, height);
        for (int m = 0; m < size; m++) {
            int pixel = intArray[m];
            bufferByteArray[m * 4] = (byte) ((pixel & 0x00ff0000) >> 16);
            bufferByteArray[m * 4 + 1] = (byte) ((pixel & 0x0000ff00) >> 8);
            bufferByteArray[m * 4 + 2] = (byte) ((pixel & 0x000000ff) >> 0);
            // The arithmetic shift sign-extends, but the byte cast keeps only the low 8 bits, so
            // the alpha byte still comes out right.
            bufferByteArray[m * 4 + 3] = (byte) ((pixel & 0xFF000000) >> 24);
        }
        bitmap.recycle();
        return bufferByteArray;
    }

    /**
     * Produces the same R, G, B, A layout as convertBitmapToRgb. It reads one row at a time, so it
     * holds width ints per row rather than the whole image as ints. A null bitmap returns null
     * without logging.
     */
    public static byte[] convertBitmapToRgbNew(Bitmap bitmap) {
        byte[] imgBuf = null;
        int pixelsBuffer[];
        int width = 0, height = 0;
        if (bitmap != null) {
            width = bitmap.getWidth();
            height = bitmap.getHeight();
            imgBuf = new byte[width * height * 4];
            for (int i = 0; i < height; i++) {
                pixelsBuffer = new int[width];
                bitmap.getPixels(pixelsBuffer, 0, width, 0, i, width, 1);
                // k starts at the first byte of row i. Row i begins at i*width*4 in the output.
                for (int j = 0, k = (i * width * 4); j < width; j++, k += 4) {
                    int pixel = pixelsBuffer[j];
                    imgBuf[k] = (byte) ((pixel & 0x00ff0000) >> 16);
                    imgBuf[k + 1] = (byte) ((pixel & 0x0000ff00) >> 8);
                    imgBuf[k + 2] = (byte) ((pixel & 0x000000ff) >> 0);
                    imgBuf[k + 3] = (byte) ((pixel & 0xFF000000) >> 24);
                }
            }

            bitmap.recycle();
        }

        return imgBuf;
    }

    /**
     * Makes new Point objects, so changing the copy leaves the input alone. A null array or null
     * element throws NullPointerException.
     */
    public static Point[] copyPointArray(Point[] pArray) {
        int arraySize = pArray.length;
        Point[] outputArray = new Point[arraySize];
        for (int i = 0; i < arraySize; i++) {
            outputArray[i] = new Point(pArray[i].x, pArray[i].y);
        }
        return outputArray;
    }

    /**
     * Shows a long toast through the application context, at the given gravity with zero offsets.
     * A null context does nothing.
     */
    public static void showGravityToast(final Context activity, final String msg, int gravity) {
        if (activity != null) {
            Toast toast = Toast.makeText(activity.getApplicationContext(), msg, Toast.LENGTH_LONG);
            toast.setGravity(gravity, 0, 0);
            toast.show();
        }
    }

    /**
     * Writes two lowercase hex digits per byte and returns null, not an empty string, for null or
     * empty input.
     */
    public static String byteArrayToHex(byte[] a) {
        if (a == null || a.length == 0) {
            return null;
        }
        StringBuffer sb = new StringBuffer(a.length * 2);
        for (int i = 0; i < a.length; i++) {
            // The leading "0" pads single digits: 0x0A gives "00a" and keeps "0a", while 0xFF
            // gives "0ff" and keeps "ff".
            String hex = "0" + Integer.toHexString((int) a[i] & 0x00FF);
            sb.append(hex.substring(hex.length() - 2));
        }
        return sb.toString();
    }

    public static void showNormalToast(Context context, final String msg) {
        if(context != null) {
            Toast.makeText(context.getApplicationContext(), msg, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Copies each entry listed under assetDir into targetDir with the same name, after deleting
     * the files already there. Any exception stops the remaining copies and is logged.
     */
    public static void copyAssetFile(Context context, String assetDir, String targetDir, boolean isForce) {
        try {
            File folder = new File(targetDir);

            // mkdirs returns false when the directory already exists, so an existing targetDir is
            // cleared and copied again only when isForce is set.
            if (!folder.mkdirs() && !(isForce && folder.isDirectory())) {
                Log.e(TAG, "| make folder failed!|");
                return;
            }
            // clearDirectory removes only the top-level files of targetDir. A folder just created
            // by mkdirs is empty anyway.
            clearDirectory(targetDir);
            AssetManager manager = context.getResources().getAssets();
            String[] array = manager.list(assetDir);
            File checkFile = null;
            for (int i = 0; i < array.length; i++) {
                checkFile = new File(targetDir + "/" + array[i]);
            }
            if (checkFile.exists()) {
                Log.d(TAG, "| AssetManager old Language Model deleted. |");
            }
            for (String fileName : array) {
                // Each output is opened without append, so an existing file of the same name is
                // overwritten. copyStream moves the data in 1 KB chunks.
                InputStream inStream = manager.open(assetDir + "/" + fileName);
                OutputStream outStream = new FileOutputStream(targetDir + "/" + fileName, false);
                copyStream(inStream, outStream);
                inStream.close();
                outStream.flush();
                outStream.close();
            }
        } catch (Exception exception) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                exception.printStackTrace();
            } else {
                log("e", "error 8");
            }
        }
    }

    /**
     * From API 17 it uses getRealMetrics, which measures the full display including system
     * decorations; older versions use getMetrics. It returns the logical density, such as 3.0.
     */
    public static float getDensity(Activity activity) {
        DisplayMetrics metrics = new DisplayMetrics();
        int sdkInt = Build.VERSION.SDK_INT;
        Display display = activity.getWindowManager().getDefaultDisplay();
        if (sdkInt >= 17) {
            display.getRealMetrics(metrics);
        } else {
            display.getMetrics(metrics);
        }

        Log.i("##LCD Density##", metrics.density + "");

        return metrics.density;
    }

    /**
     * Scans the names in the asset root for ones containing ".crm". It returns the first match. If
     * a second match appears, it shows the str_crm_duplicate toast and returns the first match
     * right away. With no match, it shows str_crm_error1 and returns the built-in default name.
     */
    public static String getCrmFileName(Activity activity) {
        boolean crmFound = false;
        String crmFileName = "InzMrMLHHE_WBS.crm";

        try {
            // If listing fails, the stack trace is printed and the method continues as if no match
            // was found.
            String[] fileNames = activity.getApplicationContext().getAssets().list("");
            if (fileNames != null) {
                for (String fileName : fileNames) {
                    if (fileName.contains(".crm")) {
                        if (crmFound == true) {
                            showToastMessage(activity, "str_crm_duplicate");
                            log("i", "more than 2 crm files, so getCrmFile: InzMrMLHHELt_Bc.crm");
                            return crmFileName;
                        }
                        crmFileName = fileName;
                        crmFound = true;
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (crmFound == false) {
            showToastMessage(activity, "str_crm_error1");
        }
        return crmFileName;
    }

    /**
     * Formats the current local time in the yyyyMMdd_HHmmss pattern, 15 characters with an
     * underscore between date and time. A new SimpleDateFormat is built per call, so no formatter
     * is shared between threads.
     */
    public static String getTimeByyyyyMMddHHmmss() {
        Long now = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String strDate = sdf.format(now);
        return strDate;
    }

    /**
     * fileName is used as a directory. The output goes to
     * fileName/<timestamp>_<width>x<height>.raw. The directory is not created here, so a missing
     * one makes the open fail, and that failure is logged.
     */
    public static void writeBuf(byte[] buf, String fileName, int width, int height) {
        String fullFileName = fileName + "/" + getTimeByyyyyMMddHHmmss() + "_" + width + "x" + height + ".raw";
        FileOutputStream output = null;
        try {

            output = new FileOutputStream(new File(fullFileName));
            output.write(buf);
            output.flush();

        } catch (Exception e) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                e.printStackTrace();
            } else {
                log("e", "error 14");
            }
        } finally {
            try {
                if (output != null) output.close();
            } catch (Exception e) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    e.printStackTrace();
                } else {
                    log("e", "error 15");
                }
            }
        }
    }

    /**
     * Copies the whole file with one FileChannel.transferTo call from position 0. Each channel and
     * stream is closed in its own try, so a failure closing one does not keep the others open.
     */
    public static void copy(String fromFile, String toFile) {
        File source = new File(fromFile);

        FileInputStream fromStream = null;
        FileOutputStream destStream = null;
        FileChannel fromChannel = null;
        FileChannel destChannel = null;

        try {
            fromStream = new FileInputStream(source);
            destStream = new FileOutputStream(toFile);
            fromChannel = fromStream.getChannel();
            destChannel = destStream.getChannel();
            fromChannel.transferTo(0, fromChannel.size(), destChannel);

        } catch (Exception exception) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                exception.printStackTrace();
            } else {
                log("e", "error 3");
            }
        }
        if (destChannel != null) {
            try {
                destChannel.close();
            } catch (IOException exception) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    exception.printStackTrace();
                } else {
                    log("e", "error 4");
                }
            }
        }
        if (fromChannel != null) {
            try {
                fromChannel.close();
            } catch (IOException exception) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    exception.printStackTrace();
                } else {
                    log("e", "error 5");
                }
            }
        }
        if (destStream != null) {
            try {
                destStream.close();
            } catch (IOException exception) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    exception.printStackTrace();
                } else {
                    log("e", "error 6");
                }
            }
        }
        if (fromStream != null) {
            try {
                fromStream.close();
            } catch (IOException exception) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    exception.printStackTrace();
                } else {
                    log("e", "error 7");
                }
            }
        }
    }

    /**
     * Returns null for a missing path, a directory or an empty file. Otherwise it returns a buffer
     * of the file's length, filled by one read, and sets it to null if that read reports end of
     * stream.
     */
    public static byte[] loadFile(String fileName) {

        byte[] buffer = null;
        FileInputStream fis = null;

        try {
            File file = new File(fileName);

            if (file.exists() && file.isFile()) {
                if (file.length() > 0) {
                    int length = (int) file.length();
                    buffer = new byte[length];
                    fis = new FileInputStream(file);
                    if (fis.read(buffer, 0, length) < 0) {
                        buffer = null;
                    }
                }
            }
        } catch (FileNotFoundException exception) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                exception.printStackTrace();
            } else {
                log("e", "error 11");
            }
        } catch (Exception exception) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                exception.printStackTrace();
            } else {
                log("e", "error 12");
            }
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception exception) {
                    if (MIDReaderProfile.getInstance().DEBUGABLE) {
                        exception.printStackTrace();
                    } else {
                        log("e", "error 13");
                    }
                }
            }
        }
        return buffer;
    }

    /**
     * Replaces every occurrence of each of the sixteen names with its list position plus 11, so
     * the first becomes "11" and the last "26". Names are handled in list order across the whole
     * string.
     */
    public static String convertRegionCode(String value) {
        String result = value;
        String[] codeList =
                {
                        "서울", "부산", "경기", "강원",
                        "충북", "충남", "전북", "전남",
                        "경북", "경남", "제주", "대구",
                        "인천", "광주", "대전", "울산"
                };
        for (int i = 0, len = codeList.length; i < len; i++) {
            result = result.replace(codeList[i], String.valueOf(i + 11));
        }
        return result;
    }

    /**
     * Copies a bundled file into the app's private files directory and returns its absolute path.
     * An existing copy is kept unless isForce is set. The same path is returned whether or not the
     * copy succeeded.
     */
    public static String saveDataFile(Context context, String fileName, boolean isForce) {
        File file = new File(context.getFilesDir(), fileName);
        String filePath = file.getAbsolutePath();
        InputStream inStream = null;
        FileOutputStream outStream = null;

        try {
            if (file.exists() && !isForce) {
                return filePath;
            }
            byte[] buffer = new byte[1024];
            if (MIDReaderProfile.getInstance().LOAD_DATA_FROM_RAW_FOLDER) {
                // The raw resource name is fileName up to its last dot, so "model.dat" looks up
                // raw/model. A name without a dot makes substring throw. A missing resource gives
                // id 0, and openRawResource then throws. Both are caught below.
                inStream = context.getResources().openRawResource(
                        context.getResources().getIdentifier(fileName.substring(0, fileName.lastIndexOf(".")), "raw",
                                context.getPackageName()));
            } else {
                inStream = context.getAssets().open(fileName);
            }
            // openFileOutput writes to the same getFilesDir location as file, replacing any
            // earlier contents.
            outStream = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            int read;
            while ((read = inStream.read(buffer)) > 0) {
                outStream.write(buffer, 0, read);
            }
            inStream.close();
            inStream = null;
            outStream.close();
            outStream = null;
            log("i", "mleader file written " + fileName);
            return filePath;
        } catch (Exception exception) {
            log("e", "saveDataFile()");
        } finally {
            try {
                if (inStream != null) {
                    inStream.close();
                }
                if (outStream != null) {
                    outStream.close();
                }
            } catch (Exception exception) {
                log("e", "saveDataFile()");
            }
        }
        return filePath;
    }

    /**
     * Returns a new array with a followed by b. With lengths 3 and 2, the result has 5 bytes and b
     * starts at index 3. A null argument throws.
     */
    public static byte[] merge(byte[] a, byte[] b) {
        byte[] merged = new byte[a.length + b.length];
        for (int i = 0; i < a.length; i++) {
            merged[i] = a[i];
        }
        for (int i = 0; i < b.length; i++) {
            merged[a.length + i] = b[i];
        }
        return merged;
    }

    /**
     * Strokes the four edges of r one line at a time with the given paint.
     */
    private static void drawRectOutline(Canvas canvas, Rect r, Paint paint) {
        canvas.drawLine(r.left, r.top, r.right, r.top, paint);
        canvas.drawLine(r.right, r.bottom, r.right, r.top, paint);
        canvas.drawLine(r.left, r.top, r.left, r.bottom, paint);
        canvas.drawLine(r.right, r.bottom, r.left, r.bottom, paint);
    }

    /**
     * Joins pt[0] through pt[3] in order and closes back to pt[0]. The array needs at least four
     * points.
     */
    private static void drawQuadOutline(Canvas canvas, Paint paint, Point[] pt) {
        Point p0 = pt[0];
        Point p1 = pt[1];
        Point p2 = pt[2];
        Point p3 = pt[3];
        canvas.drawLine(p0.x, p0.y, p1.x, p1.y, paint);
        canvas.drawLine(p1.x, p1.y, p2.x, p2.y, paint);
        canvas.drawLine(p2.x, p2.y, p3.x, p3.y, paint);
        canvas.drawLine(p3.x, p3.y, p0.x, p0.y, paint);
    }

    /**
     * Decodes the encoded image bytes, copies them onto an ARGB_8888 bitmap and strokes a red 2 px
     * outline. It draws the preROI rectangle when UsePreROI is false and the pt quadrilateral when
     * it is true. The result goes to OCR_Debug/oringin_roi.jpg under the external files dir,
     * replacing it each call. For undecodable bytes, decodeByteArray returns null and the next
     * line throws.
     */
    public static void makeOriginalWithROIPictureForDebug(Context context, byte[] bitmap, boolean UsePreROI, Rect preROI, Point[] pt) {
        Bitmap oBitmap = BitmapFactory.decodeByteArray(bitmap, 0, bitmap.length);
        Bitmap drawBitmap = Bitmap.createBitmap(oBitmap.getWidth(), oBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(drawBitmap);
        canvas.drawBitmap(oBitmap, 0, 0, null);

        Paint paint = new Paint();
        paint.setColor(Color.RED);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
        paint.setStyle(Paint.Style.STROKE);

        if (!UsePreROI) {
            drawRectOutline(canvas, preROI, paint);
        } else {
            drawQuadOutline(canvas, paint, pt);
        }

        String strSDCardPath = context.getExternalFilesDir(null) + "/OCR_Debug";
        String file = strSDCardPath + "/oringin_roi.jpg";
        File dirFile = new File(context.getExternalFilesDir(null) + "/OCR_Debug");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        saveBitmapAsJpeg(strSDCardPath, file, drawBitmap);
        oBitmap.recycle();
    }

    /**
     * Moves data in 1 KB chunks until end of stream. It closes neither stream; callers do that.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Deletes only the direct children of dir. Non-empty subdirectories stay, because File.delete
     * fails on them. A missing or empty directory returns at once.
     */
    private static void clearDirectory(final String dir) {
        File dirFile = new File(dir);
        File[] files = dirFile.listFiles();
        if (files == null || files.length == 0) return;

        for (File file : files) {
            file.delete();
        }
    }

    /**
     * Creates the folder if needed. If createNewFile reports that the file already exists, the
     * file is deleted and created again, so each call starts a fresh file. The bitmap is written
     * as JPEG at quality 100, and exceptions are logged.
     */
    private static void saveBitmapAsJpeg(String strFolderPath, String strFilePath, Bitmap bitmap) {
        File fileCacheItem = null;
        File dirFile = new File(strFolderPath);
        if (!dirFile.exists())
            dirFile.mkdirs();

        fileCacheItem = new File(strFilePath);

        try {
            if (!fileCacheItem.createNewFile()) {
                fileCacheItem.delete();
            }
            fileCacheItem.createNewFile();
            FileOutputStream out = new FileOutputStream(fileCacheItem);
            bitmap.compress(CompressFormat.JPEG, 100, out);
            out.close();
        } catch (Exception e) {
            log("e", e.toString());
        }
    }

    /**
     * Writes the RecognizeResult origin bytes unchanged to
     * RecogData/origin_<fName>_<yyyyMMdd-HHmmss>.jpg under the external files dir. The same
     * delete-and-recreate step replaces a file with that name.
     */
    public static void saveOriginImageForDebug(Context context, String fName) {
        File dirFile = new File(context.getExternalFilesDir(null) + "/RecogData");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        Long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String time = sdfNow.format(date);

        File fileCacheItem = new File(dirFile + "/origin_" + fName + "_" + time + ".jpg");

        try {
            if (!fileCacheItem.createNewFile()) {
                fileCacheItem.delete();
            }

            fileCacheItem.createNewFile();
            FileOutputStream out = new FileOutputStream(fileCacheItem);
            out.write(RecognizeResult.getInstance().origin());
            out.close();

        } catch (Exception e) {
            log("e", e.toString());
        }
    }

    /**
     * Compresses the recognition result image to JPEG at quality 100 and writes it to
     * RecogData/crop_<fName>_<time>.jpg. A null image leads to a NullPointerException, which is
     * caught and printed.
     */
    public static void saveCropIdImageForDebug(Context context, String fName) {
        File dirFile = new File(context.getExternalFilesDir(null) + "/RecogData");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        Long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMdd-HHmmss");
        String time = sdfNow.format(date);

        File fileCacheItem = new File(dirFile + "/crop_" + fName + "_" + time + ".jpg");

        try {
            write(fileCacheItem, bitmapToByteArray(RecognizeResult.getInstance().getRecogResultImage(false)));
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e1) {
            e1.printStackTrace();
        }
    }

    public static void saveOriginRawImage(Context context) {
        File dirFile = new File(context.getExternalFilesDir(null) + "/RecogData");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        // Decodes the origin bytes, which convertBitmapToRgb then unpacks into 4-byte RGBA pixels.
        // The width and height go into the file name, so the headerless .raw data can be read back
        // with the right dimensions.
        Bitmap tempBtm = BitmapFactory.decodeByteArray(RecognizeResult.getInstance().origin(), 0, RecognizeResult.getInstance().origin().length);

        byte[] imgData = CommonUtils.convertBitmapToRgb(tempBtm);
        int width = tempBtm.getWidth();
        int height = tempBtm.getHeight();

        Long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdfNow.format(date);

        File fileCacheItem = new File(dirFile + "/Android_testImage" + time + "_" + width + "_" + height + ".raw");
        try {
            if (!fileCacheItem.createNewFile()) {
                fileCacheItem.delete();
            }
            fileCacheItem.createNewFile();
            FileOutputStream out = new FileOutputStream(fileCacheItem);
            out.write(imgData);
            out.close();
        } catch (Exception exception) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                exception.printStackTrace();
            } else {
                log("e", "error 1");
            }
        }
    }

    /**
     * Writes buf as given to RecogData. The name records width and height because the .raw file
     * carries no header.
     */
    public static void saveRawImage(Context context, byte[] buf, int width, int height) {
        File dirFile = new File(context.getExternalFilesDir(null) + "/RecogData");
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }

        Long now = System.currentTimeMillis();
        Date date = new Date(now);
        SimpleDateFormat sdfNow = new SimpleDateFormat("yyyyMMddHHmmss");
        String time = sdfNow.format(date);

        File fileCacheItem = new File(dirFile + "/Android_rawImageData_" + time + "_" + width + "_" + height + ".raw");
        try {
            if (!fileCacheItem.createNewFile()) {
                fileCacheItem.delete();
            }
            fileCacheItem.createNewFile();
            FileOutputStream out = new FileOutputStream(fileCacheItem);
            out.write(buf);
            out.close();
        } catch (Exception exception) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                exception.printStackTrace();
            } else {
                log("e", "error 1");
            }
        }
    }

    /**
     * Appends str to TimeToVerification/DeepLearning_Time.txt under the external files dir.
     * FileWriter opens in append mode, and no separator or newline is added between calls.
     */
    public static void saveTextFile(Context context, String str) {
        File dirFile = new File(context.getExternalFilesDir(null) + "/TimeToVerification");
        if (!dirFile.exists())
            dirFile.mkdirs();

        try {
            long now = System.currentTimeMillis();
            Date date = new Date(now);
            SimpleDateFormat CurTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String sCurTime = CurTime.format(date);

            File file = new File(dirFile + "/DeepLearning_Time.txt");
            BufferedWriter filewriter = new BufferedWriter(new FileWriter(file, true));
            filewriter.append(str);
            filewriter.close();
            log("e", "TEXT 파일 저장 성공");

        } catch (Exception exception) {
            log("e", "TEXT 파일 저장 실패  : " + exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Creates the folder if needed and writes buf to path/fileName, replacing any existing file.
     * It shows a short toast with the absolute path on success and a long failure toast if writing
     * throws.
     */
    public static void saveFile(Context context, byte[] buf, String path, String fileName) {
        File dirFile = new File(path);
        if (!dirFile.exists()) {
            dirFile.mkdirs();
        }
        File file = new File(dirFile + "/" + fileName);
        try {
            write(file, buf);
        } catch (IOException exception) {
            Toast.makeText(context, "파일 저장 실패 " + file.getAbsolutePath(), Toast.LENGTH_LONG).show();
            exception.printStackTrace();
            return;
        }
        Toast.makeText(context, file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Truncates the file and writes all bytes. An IOException goes to the caller.
     */
    public static void write(File file, byte[] bytes) throws IOException {
        FileOutputStream output = new FileOutputStream(file);
        output.write(bytes);
        output.close();
    }

    /**
     * Compresses bm to JPEG at quality 100 into cache/temp.txt, reads the whole file back into an
     * array and deletes the file. It returns null for a null bitmap, a failed compress or any
     * exception.
     */
    public static byte[] bitmaptoByteArrayofFileOutputStream(Context context, Bitmap bm) {
        byte[] bytes = null;
        if (bm != null) {
            try {
                FileOutputStream fo = new FileOutputStream(context.getCacheDir() + "/temp.txt");
                if (bm.compress(CompressFormat.JPEG, 100, fo)) {
                    RandomAccessFile f = new RandomAccessFile(context.getCacheDir() + "/temp.txt", "r");
                    bytes = new byte[(int) f.length()];
                    f.readFully(bytes);
                    f.close();
                }
                fo.flush();
                fo.close();
                File file = new File(context.getCacheDir() + "/temp.txt");
                file.delete();
            } catch (Exception e) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    e.printStackTrace();
                } else {
                    log("e", "error 16  ");
                }
            }
        }
        return bytes;
    }

    /**
     * Uses standard Java serialization. obj and everything it references must be Serializable, or
     * writeObject throws NotSerializableException.
     */
    public static byte[] serialize(Object obj) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ObjectOutputStream os = new ObjectOutputStream(out);
        os.writeObject(obj);
        return out.toByteArray();
    }

    /**
     * Does the reverse of serialize. It throws ClassNotFoundException when the stream names a
     * class that cannot be loaded.
     */
    public static Object deserialize(byte[] data) throws IOException, ClassNotFoundException {
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        ObjectInputStream is = new ObjectInputStream(in);
        return is.readObject();
    }


    public static SparseArray<String> getSupportRecognitionType() {
        // Asks the native license layer for the recognition type codes it allows and maps each
        // known code to a display label keyed by that code.
        int[] IZMobileReaderLicenseType = IZMobileReaderLicenseJNI.getRecognitionType();
        SparseArray<String> supportList = new SparseArray<String>();

        for (int index : IZMobileReaderLicenseType) {
            switch (index) {
                case 1:
                case 2:
                case 3:
                    // Codes 1, 2 and 3 share key 1. SparseArray.append falls back to put for a key
                    // that is not larger than all existing keys, so a repeated key leaves one
                    // entry. Unlisted codes are skipped.
                    supportList.append(1, "신분증");
                    break;
                case 4:
                    supportList.append(4, "명함");
                    break;
                case 5:
                    supportList.append(5, "자동차 등록증");
                    break;
                case 6:
                    supportList.append(6, "사업자 등록증");
                    break;
                case 7:
                    supportList.append(7, "일반");
                    break;
                case 8:
                    supportList.append(8, "문서");
                    break;
                case 9:
                    supportList.append(9, "인감");
                    break;
                case 10:
                    supportList.append(10, "여권");
                    break;
                case 16:
                    supportList.append(16, "외국인등록증");
                    break;
                case 17:
                    supportList.append(17, "신용카드");
                    break;
                case 18:
                    supportList.append(18, "가족관계증명서");
                    break;
                case 19:
                    supportList.append(19, "인감증명서");
                    break;
            }
        }

        return supportList;
    }

    public static boolean isDigit(String strNum) {

        return true;
    }

    /**
     * Crops rect out of an RGBA buffer whose rows are faceImageWidth pixels wide. It returns null
     * for a null buffer or rect, or a width of zero or less.
     */
    public static byte[] getFaceImageByte(byte[] byteArray, Rect rect, int faceImageWidth) {
        byte rList[] = null;
        int rectWidth = 0;
        int rectHeight = 0;

        if (byteArray == null || rect == null || faceImageWidth <= 0)
            return null;

        rectWidth = rect.width();
        rectHeight = rect.height();

        rList = new byte[rectWidth * rectHeight * 4]; //RGBA

        // Example with width 100 and rect (10,20)-(30,25): the start is 4*(2000+10) = 8040. Each
        // row copies 80 bytes and skips 320, a full 400-byte row in all, and the output is 400
        // bytes.
        int offset = 4 * ((faceImageWidth * rect.top) + rect.left);
        int rowSkip = 4 * (faceImageWidth - rectWidth);

        for (int i = 0, indexer = 0; i < rectHeight; i++) {
            // copyOfRange pads with zeros when the range runs past the end of the source. It
            // throws if the start is beyond the length.
            byte[] rline = Arrays.copyOfRange(byteArray, offset, offset + (rectWidth * 4));
            for (int j = 0; j < (rectWidth * 4); j++) {
                rList[indexer++] = rline[j];
            }
            // Zeroes the temporary row copy once its bytes are in rList.
            Arrays.fill(rline, (byte) 0);
            offset += (rectWidth * 4 + rowSkip);
        }

        return rList;
    }

    /**
     * Sets the R, G and B bytes of every pixel in rect to 0 in place, in a buffer whose rows are
     * faceImageWidth pixels wide. Alpha is left as it is, and the same array is returned.
     */
    public static byte[] getMaskingImageByte(byte[] byteArray, Rect rect, int faceImageWidth) {

        if (byteArray == null || rect == null || faceImageWidth < 0)
            return byteArray;

        int rectX = rect.left;
        int rectY = rect.top;
        int rectWidth = rect.width();
        int rectHeight = rect.height();

        for (int j = rectY; j < rectHeight + rectY; j++) {
            for (int i = rectX; i < rectWidth + rectX; i++) {
                int offset = (j * faceImageWidth + i) * 4;

                byteArray[offset + 0] = (byte) ((0 * 0xFF) / 0xFF);
                byteArray[offset + 1] = (byte) ((0 * 0xFF) / 0xFF);
                byteArray[offset + 2] = (byte) ((0 * 0xFF) / 0xFF);
            }
        }

        return byteArray;
    }

    /**
     * Returns deleteRecursively's result for the path.
     */
    public static boolean deleteDir(String dir) {
        File dirFile = new File(dir);

        if (deleteRecursively(dirFile))
            return true;
        else
            return false;
    }

    /**
     * Failures on children are ignored, in which case the final delete also fails.
     */
    private static boolean deleteRecursively(File dir) {
        // A missing path returns false. A plain file also returns false, without being deleted,
        // because listFiles gives null for it.
        if (!dir.exists())
            return false;

        File[] files = dir.listFiles();
        if (files == null)
            return false;

        for (File file : files) {
            if (file.isDirectory())
                deleteRecursively(file);
            else
                file.delete();
        }

        return dir.delete();
    }

    /**
     * Returns 1 when the screen is wider than tall and 0 otherwise, including a square screen. A
     * null context gives -1.
     */
    public static int getDeviceOrientation(Context activity) {
        if(activity == null) return -1;

        Point screenSize = getScreenSize(activity);
        int result = 0;
        if (screenSize.x > screenSize.y) {
            result = 1;
        } else {
            result = 0;
        }
        return result;
    }

    /**
     * Looks up the string resource by name. An unknown name gives id 0, and Toast.makeText then
     * throws Resources.NotFoundException. Nothing is shown while ENABLE_TOAST is false.
     */
    public static void showToastMessage(Activity activity, String strId) {
        if(MIDReaderProfile.getInstance().ENABLE_TOAST == false) {
            return;
        }

        int idx = activity.getResources().getIdentifier(strId, "string", activity.getPackageName());
        Toast.makeText(activity, idx, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows msg as a short toast, and nothing while ENABLE_TOAST is false.
     */
    public static void showToastStringMessage(Activity activity, String msg) {
        if(MIDReaderProfile.getInstance().ENABLE_TOAST == false) {
            return;
        }

        Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Treats null, a whitespace-only string, an empty Map or List, and a zero-length object array
     * as empty. Everything else is not empty, including an empty Set and primitive arrays, which
     * are not Object[].
     */
    public static boolean isObjectEmpty(Object obj) {
        if (obj == null)                    return true;
        if (obj instanceof String)             return ((String) obj).trim().length() == 0;
        if (obj instanceof Map)             return ((Map<?, ?>) obj).isEmpty();
        if (obj instanceof List<?>)            return ((List<?>) obj).isEmpty();
        if (obj instanceof Object[])        return ((Object[]) obj).length == 0;
        return false;
    }

    // prefixes the message with the calling class and method; logs only in debug builds
    public static void log(String level, String msg) {
        // Index 0 of the stack trace is log itself, so index 1 is its caller, whose simple class
        // name and method name prefix the message.
        StackTraceElement caller = new Throwable().getStackTrace()[1];
        String[] classNameParts = caller.getClassName().split("\\.");
        String message = "[" + classNameParts[classNameParts.length - 1] + "." + caller.getMethodName() + "]" + msg;
        if (MIDReaderProfile.getInstance().DEBUGABLE) {
            // Any level other than "v", "d", "e" or "i" is dropped without output.
            if (level.equals("v")) {
                Logger.v("IZ", message);
            } else if (level.equals("d")) {
                Logger.d("IZ", message);
            } else if (level.equals("e")) {
                Logger.e("IZ", message);
            } else if (level.equals("i")) {
                Logger.i("IZ", message);
            }
        }
    }
}
