/*
 * Decodes a drawable in two passes. load parses the resource id out of the URI, and decode first
 * reads only the image bounds. sampleSize then picks a power-of-two divisor from those bounds, and
 * decode runs again to read the pixels at that scale. Each decode opens its own resource stream,
 * because a stream is used up once it has been read.
 */
package io.selvedex.sdk.bitmap;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import io.selvedex.sdk.resource.ResourceType;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads a bitmap from a resource URI (ResourceType.DRAWABLE.uriPrefix + resource id), sampled down
 * to about the requested size. Returns null when the resource is not a bitmap (e.g. a vector drawable).
 */
public final class BitmapLoader {
    private final Context context;

    public BitmapLoader(final Context context) {
        this.context = context;
    }

    public Bitmap load(final String uri, final int width, final int height) throws IOException {
        if (!uri.startsWith(ResourceType.DRAWABLE.uriPrefix)) {
            throw new IOException("Unsupported uri: " + uri);
        }
        // A non-numeric id after the prefix throws NumberFormatException, which is unchecked and
        // not turned into an IOException.
        int resId = Integer.parseInt(uri.substring(ResourceType.DRAWABLE.uriPrefix.length()));

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, the decode returns null and only fills outWidth and
        // outHeight.
        decode(resId, options);

        options.inSampleSize = sampleSize(options.outWidth, options.outHeight, width, height);
        options.inJustDecodeBounds = false;
        return decode(resId, options);
    }

    private Bitmap decode(final int resId, final BitmapFactory.Options options) throws IOException {
        InputStream in;
        try {
            in = context.getResources().openRawResource(resId);
        } catch (Resources.NotFoundException e) {
            // A missing id becomes a FileNotFoundException, so callers handle every failure as an
            // IOException.
            throw new FileNotFoundException("No resource " + resId);
        }
        try {
            return BitmapFactory.decodeStream(in, null, options);
        } finally {
            // Runs even when decoding throws, so the stream is always closed.
            in.close();
        }
    }

    private static int sampleSize(final int outWidth, final int outHeight, final int width, final int height) {
        int sampleSize = 1;
        // The loop doubles the divisor while the image, shrunk once more, still covers the
        // requested size in both dimensions.
        while (outWidth / (sampleSize * 2) >= width && outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        return sampleSize;
    }
}
