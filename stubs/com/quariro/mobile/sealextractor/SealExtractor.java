// Stand-in for the native seal extractor (com.quariro.mobile.sealextractor.SealExtractor), which is not
// available here. It cuts the given region out of the encoded image and writes it as a JPEG to the output
// path; the stamp itself is not separated from the background.
package com.quariro.mobile.sealextractor;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileOutputStream;
import java.io.IOException;

public class SealExtractor {
    private static final SealExtractor instance = new SealExtractor();

    public static SealExtractor getInstance() {
        return instance;
    }

    /** Returns false when the image cannot be decoded, the region lies outside it or the file cannot be written. */
    public boolean ExtractSeal(byte[] image, int left, int top, int width, int height, float scale, float threshold, String outputPath) {
        Bitmap bitmap = image == null ? null : BitmapFactory.decodeByteArray(image, 0, image.length);
        if (bitmap == null) {
            return false;
        }
        int x = Math.max(0, left);
        int y = Math.max(0, top);
        int w = Math.min(bitmap.getWidth(), left + width) - x;
        int h = Math.min(bitmap.getHeight(), top + height) - y;
        if (w <= 0 || h <= 0) {
            return false;
        }
        try (FileOutputStream out = new FileOutputStream(outputPath)) {
            return Bitmap.createBitmap(bitmap, x, y, w, h).compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            return false;
        }
    }
}
