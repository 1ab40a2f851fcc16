package com.quariro.mobile.camera.module;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Camera size choices and image conversions used by the camera classes.
 */
public class CameraUtilities {

	/**
	 * Returns the id of the first camera with the given facing (0 back, 1 front), or -1 when
	 * there is none. Camera.getCameraInfo throws a RuntimeException when the camera service fails.
	 */
	public static int findCameraId(int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// With no cameras the loop does not run and -1 is returned.
		for (int id = 0; id < Camera.getNumberOfCameras(); id++) {
			Camera.getCameraInfo(id, info);
			if (info.facing == facing) {
				return id;
			}
		}
		return -1;
	}

	public static List<Point> convertCameraSizeToPoint(List<Camera.Size> sizes) {
		List<Point> points = new ArrayList<Point>();
		// Null sizes give an empty list, so callers can loop over the result without a null check.
		if (sizes != null) {
			for (Camera.Size size : sizes) {
				points.add(new Point(size.width, size.height));
			}
		}
		return points;
	}

	/**
	 * Picks the size no wider than maxWidth whose width/height is nearest the screen's (the
	 * screen width being its long side), the larger one on a tie. Without any size that narrow
	 * the narrowest is taken.
	 */
	public static Point determineBestPreviewSize(List<Point> sizes, int maxWidth, int screenWidth, int screenHeight, boolean isLandscape) {
		float screenRatio = (float) screenWidth / (float) screenHeight;
		Point best = null;
		Point narrowest = null;
		for (Point size : sizes) {
			// narrowest is tracked over all sizes, including those too wide, so it can serve as
			// the fallback.
			if (narrowest == null || size.x < narrowest.x) {
				narrowest = size;
			}
			if (size.x > maxWidth) {
				continue;
			}
			// The first fitting size is taken without comparing. An empty list returns null.
			if (best == null) {
				best = size;
				continue;
			}
			float diff = Math.abs((float) size.x / size.y - screenRatio);
			float bestDiff = Math.abs((float) best.x / best.y - screenRatio);
			// With a 1920x1080 screen (1.778), 1280x720 (1.778) beats 640x480 (1.333). When ratios
			// are equal, the size with more pixels wins.
			if (diff < bestDiff || (diff == bestDiff && size.x * size.y > best.x * best.y)) {
				best = size;
			}
		}
		return best != null ? best : narrowest;
	}

	public static Point getMaximumPictureSize(List<Point> sizes) {
		Point max = null;
		for (Point size : sizes) {
			// On a tie the first size is kept. An empty list returns null.
			if (max == null || size.x * size.y > max.x * max.y) {
				max = size;
			}
		}
		return max;
	}

	/**
	 * Picks the size nearest the desired pixel count among those within the minimum and maximum
	 * that have the screen's width/height ratio (within 0.1); without such a size, the size
	 * nearest the desired pixel count.
	 */
	public static Point determineBestPictureSize(List<Point> sizes, int screenWidth, int screenHeight, int desireResolution, int minResolution, int maxResolution) {
		float screenRatio = (float) screenWidth / (float) screenHeight;
		Point best = null;
		Point nearest = null;
		for (Point size : sizes) {
			int pixels = size.x * size.y;
			// nearest is tracked over all sizes as the fallback, including sizes whose ratio or
			// pixel count is out of range.
			if (nearest == null || Math.abs(pixels - desireResolution) < Math.abs(nearest.x * nearest.y - desireResolution)) {
				nearest = size;
			}
			// With a 1920x1080 screen, 2048x1536 (1.333) is skipped and 2304x1296 (1.778, 2985984
			// pixels) passes. Sizes are width x height as the camera reports them, so the screen
			// values must be given in the same orientation.
			if (pixels < minResolution || pixels > maxResolution || Math.abs((float) size.x / size.y - screenRatio) > 0.1f) {
				continue;
			}
			if (best == null || Math.abs(pixels - desireResolution) < Math.abs(best.x * best.y - desireResolution)) {
				best = size;
			}
		}
		return best != null ? best : nearest;
	}

	/**
	 * Decodes a JPEG, subsampled by powers of two until it has at most maxNumOfPixels pixels.
	 * Returns null when it cannot be decoded or memory runs out.
	 */
	public static Bitmap makeBitmap(byte[] jpegData, int maxNumOfPixels) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This first pass reads only the size and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
			// Data that cannot be decoded leaves no positive size.
			if (options.outWidth <= 0 || options.outHeight <= 0) {
				return null;
			}
			int sampleSize = 1;
			// The long cast keeps the product from overflowing. For example, 4000 x 3000 with a
			// maximum of 3000000 gives 12000000 at sampleSize 1, then 2000 x 1500 = 3000000 at
			// sampleSize 2, which fits. maxNumOfPixels must not be negative.
			while ((long) (options.outWidth / sampleSize) * (options.outHeight / sampleSize) > maxNumOfPixels) {
				sampleSize *= 2;
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			return BitmapFactory.decodeByteArray(jpegData, 0, jpegData.length, options);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	/** Returns a new bitmap turned clockwise by degrees; the source is left as it is. */
	public static Bitmap rotate(Bitmap bitmap, int degrees) {
		if (degrees == 0 || bitmap == null) {
			// Zero degrees or a null bitmap returns the same object, so the source must not be
			// recycled when it may be the result.
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.setRotate(degrees);
		// filter true smooths the pixels. At 90 or 270 degrees the width and height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** Compresses a preview frame (format, e.g. ImageFormat.NV21, of size.x by size.y) to a JPEG. */
	public static byte[] convertYUVtoJPEG(byte[] data, int format, Point size) {
		// data must hold a full frame of size.x by size.y in the given format. Null strides mean
		// tightly packed rows.
		YuvImage image = new YuvImage(data, format, size.x, size.y, null);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Quality 100 is the highest, so the JPEG is as large as this compression makes it.
		image.compressToJpeg(new Rect(0, 0, size.x, size.y), 100, out);
		return out.toByteArray();
	}
}
