/*
 * Downloads an image with retries. download calls fetch to read the whole HTTP response into
 * memory, decodes only its bounds, lets sampleSize pick a power-of-two divisor, then decodes the
 * pixels at that scale. An IOException from fetching is logged under the internal tag, and the
 * next try starts.
 */
package io.selvedex.sdk.download;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.selvedex.sdk.component.AbxLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Fetches an image from a URL and decodes it, sampled down to about the requested size.
 */
public final class ImageDownloader {

    public ImageDownloader(final Context context) {
    }

    /**
     * Tries once plus retryCount more times; returns null when every try failed or the data is no image.
     */
    public Bitmap download(final String url, final int width, final int height, final int retryCount) {
        // retryCount 2 gives three tries, and a negative count gives none, so the method returns
        // null at once.
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            try {
                // The bytes are kept in memory, so the two decodes below need only one download.
                byte[] data = fetch(url);

                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeByteArray(data, 0, data.length, options);

                options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
                options.inJustDecodeBounds = false;
                // Any decode result, null included, returns here without another try; only an
                // IOException leads to a retry.
                return BitmapFactory.decodeByteArray(data, 0, data.length, options);
            } catch (IOException e) {
                AbxLog.e(e, true);
            }
        }
        return null;
    }

    private static byte[] fetch(final String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // getInputStream throws IOException for an HTTP error status, which counts as a failed
        // try.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        } finally {
            // The try-with-resources closes the stream before this runs, and then the connection
            // is released.
            connection.disconnect();
        }
    }

    /**
     * Example: a 4000x3000 image requested at 500x400 gives 2, then 4. At 8, 3000/8 = 375 falls
     * below 400, so 4 is returned and decodes to 1000x750.
     */
    private static int sampleSize(final int outWidth, final int outHeight, final int width, final int height) {
        int sampleSize = 1;
        while (outWidth / (sampleSize * 2) >= width && outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
