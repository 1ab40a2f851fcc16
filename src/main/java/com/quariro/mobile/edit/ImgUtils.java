package com.quariro.mobile.edit;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

/**
 * Image edits of the result screens.
 */
public class ImgUtils {

    /** Returns a new bitmap turned clockwise by degrees; null stays null. */
    public static Bitmap getRotatedBitmap(Bitmap bitmap, int degrees) {
        if (bitmap == null) {
            return null;
        }
        Matrix matrix = new Matrix();
        // The rotation is about the origin, so the returned bitmap is a new one sized to hold the
        // turned image. At 90 or 270 degrees its width and height are swapped.
        matrix.setRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Returns a grey-scale copy (no colour saturation). */
    public static Bitmap changeToBlackAndWhite(Bitmap bitmap) {
        // Always ARGB_8888, whatever the source's config; a null bitmap throws
        // NullPointerException.
        Bitmap gray = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        // Saturation 0 turns each pixel into a grey of its luminance; alpha is kept.
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(gray).drawBitmap(bitmap, 0, 0, paint);
        return gray;
    }

    /**
     * Sizes the view to the largest rectangle with the bitmap's aspect ratio that fits in
     * viewWidth x viewHeight, and returns that size.
     */
    public static Point adjustViewSizeToBitmapRatio(View view, int viewWidth, int viewHeight, int bitmapWidth, int bitmapHeight) {
        int width = viewWidth;
        // Integer division rounds down. E.g. a 1000x800 view and a 400x300 bitmap give 1000x750. A
        // 300x400 bitmap gives 1333 > 800, so the result is 600x800. A zero bitmap width or height
        // throws ArithmeticException.
        int height = viewWidth * bitmapHeight / bitmapWidth;
        if (height > viewHeight) {
            height = viewHeight;
            width = viewHeight * bitmapWidth / bitmapHeight;
        }
        // The view must already have layout params.
        ViewGroup.LayoutParams params = view.getLayoutParams();
        params.width = width;
        params.height = height;
        view.setLayoutParams(params);
        return new Point(width, height);
    }
}
