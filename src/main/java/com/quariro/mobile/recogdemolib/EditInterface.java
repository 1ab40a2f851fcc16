package com.quariro.mobile.recogdemolib;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

/**
 * Brightness and contrast of the result image. Each adjustment replaces its own part of a colour
 * matrix (brightness first, then contrast), which is shown as the drawable's colour filter and
 * burnt into a new bitmap by createBitmapAppliedColorMatrix.
 */
public class EditInterface {

	/**
	 * Both start as the identity, so until adjusted the filter leaves colours unchanged.
	 */
	private final ColorMatrix brightness = new ColorMatrix();
	private final ColorMatrix contrast = new ColorMatrix();

	/**
	 * @param value -1 (flat grey) to 1 (double contrast), 0 leaves the image as it is
	 */
	public void adjustContrast(Drawable drawable, float value) {
		float scale = value + 1f;
		// The offset keeps mid-grey fixed. E.g. value 0.5 gives scale 1.5 and translate -64, so
		// 128 stays 128 and 200 becomes 236. Value -1 maps every channel to 128.
		float translate = 128f * (1f - scale);
		contrast.set(new float[] {
				scale, 0, 0, 0, translate,
				0, scale, 0, 0, translate,
				0, 0, scale, 0, translate,
				0, 0, 0, 1, 0 });
		apply(drawable);
	}

	/**
	 * @param value added to each colour channel, -128 to 127
	 */
	public void adjustBrightness(Drawable drawable, int value) {
		// Each call replaces the earlier brightness; calls do not add up.
		brightness.set(new float[] {
				1, 0, 0, 0, value,
				0, 1, 0, 0, value,
				0, 0, 1, 0, value,
				0, 0, 0, 1, 0 });
		apply(drawable);
	}

	public Bitmap createBitmapAppliedColorMatrix(Bitmap bitmap) {
		// The source bitmap is left unchanged.
		Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		paint.setColorFilter(new ColorMatrixColorFilter(combined()));
		new Canvas(result).drawBitmap(bitmap, 0, 0, paint);
		return result;
	}

	private ColorMatrix combined() {
		ColorMatrix matrix = new ColorMatrix(brightness);
		// postConcat runs brightness first, then contrast. Swapping them changes the result, since
		// contrast then scales the brightness offset.
		matrix.postConcat(contrast);
		return matrix;
	}

	private void apply(Drawable drawable) {
		// With a null drawable only the stored matrices change; later bitmaps still use them.
		if (drawable != null) {
			drawable.setColorFilter(new ColorMatrixColorFilter(combined()));
		}
	}
}
