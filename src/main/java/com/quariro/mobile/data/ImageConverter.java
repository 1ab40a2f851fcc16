package com.quariro.mobile.data;

import android.content.Context;

/**
 * Converts recognised images to TIFF pages through the image codec (ImageIOAdapter). The codec
 * is usable only when its libraries loaded and its licence check passed.
 */
public class ImageConverter {

    private final Context context;
    private ImageIOAdapter adapter;

    public ImageConverter(Context context) {
        this.context = context;
    }

    public boolean initImageIOAdapter() {
        ImageIOAdapter imageIOAdapter = ImageIOAdapter.getInstance(context.getApplicationInfo().nativeLibraryDir);
        // The adapter is kept only when its libraries loaded and checkLicense is not negative.
        // Otherwise adapter stays null, and saveImageMem and mergeTiffMem must not be called.
        if (!imageIOAdapter.getPrepareResult() || imageIOAdapter.checkLicense(context) < 0) {
            return false;
        }
        adapter = imageIOAdapter;
        return true;
    }

    /**
     * Converts an encoded image to a one-page TIFF. The codec keeps the picture's own pixel size,
     * so resolution and left space are not changed by it.
     */
    public byte[] saveImageMem(byte[] image, int resHDpi, int resVDpi, double leftSpace) {
        return adapter.saveImage_Mem(image, ImageIOAdapter.CODEC_CONVERSION_FORMAT_TIFF, 0, 1.0);
    }

    /** Appends the pages of the second TIFF to the first. */
    public byte[] mergeTiffMem(byte[] first, byte[] second) {
        return adapter.mergeTIFF_Mem(first, second);
    }
}
