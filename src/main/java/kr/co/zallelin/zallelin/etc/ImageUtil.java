/*
 * Static helpers for pictures: decoding a file scaled down to a size limit, reading the EXIF
 * rotation angle, rotating a bitmap, and encoding a bitmap as base64 JPEG. They share no state and
 * can be called in any order.
 */
package kr.co.zallelin.zallelin.etc;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.Base64;

import androidx.exifinterface.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ImageUtil {

    /**
     * Decodes the file so that its longer side is at most maxSize pixels, keeping the aspect ratio.
     */
    public static Bitmap getResizeBitmap(String path, int maxSize) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions into outWidth and outHeight, so no pixel memory
        // is allocated.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int longer = Math.max(options.outWidth, options.outHeight);
        options.inSampleSize = 1;
        // The sample size doubles while the next halving still leaves the longer side at or above
        // maxSize. For example, with longer 4000 and maxSize 1000, 4000/2=2000 and 4000/4=1000
        // pass and 4000/8=500 fails, so inSampleSize ends at 4.
        while (longer / (options.inSampleSize * 2) >= maxSize) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        // Sampling only halves, so the decoded side can still exceed maxSize: with 3000 and 1000,
        // the sample size is 2 and the side 1500. An exact float scale of 0.667 then brings it to
        // 1000.
        longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer <= maxSize) {
            return bitmap;
        }
        float scale = (float) maxSize / longer;
        Bitmap resized = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale), Math.round(bitmap.getHeight() * scale), true);
        // The sampled bitmap is recycled because only the scaled copy is handed back.
        bitmap.recycle();
        return resized;
    }

    /**
     * The rotation in degrees (0, 90, 180 or 270) that the file's EXIF orientation asks for.
     */
    public static int GetExifOrientation(String path) {
        try {
            ExifInterface exif = new ExifInterface(path);
            // Flipped and transposed orientations, and a missing tag, fall through to 0, as does
            // an unreadable file.
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static Bitmap rotateImage(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The matrix rotates about the origin, and createBitmap sizes the output to the rotated
        // bounds, so 90 or 270 degrees swap width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * JPEG at the given quality, base64 on one line (it goes into JSON and script strings).
     */
    public static String bitmapToJpgBase64(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // compress writes the whole JPEG into memory; quality is on the 0 to 100 scale.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }
}
