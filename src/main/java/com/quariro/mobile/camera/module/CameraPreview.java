/*
 * Sizes the preview surface to a set width/height ratio and passes each surface size change to the
 * camera response listener. setAspectRatio stores the ratio and asks for a new layout. onMeasure
 * then fits the largest rectangle of that ratio into the space offered.
 */
package com.quariro.mobile.camera.module;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * Surface the camera preview is drawn on. With an aspect ratio set, it measures itself to that
 * ratio inside the space it is given.
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	private final CameraInterfaceModule.CameraResponseListener responseListener;
	/**
	 * Zero means no ratio is set, so onMeasure falls back to the default SurfaceView measuring.
	 */
	private double aspectRatio = 0;

	public CameraPreview(Context context, CameraInterfaceModule.CameraResponseListener responseListener) {
		super(context);
		this.responseListener = responseListener;
		getHolder().addCallback(this);
	}

	/** width / height */
	public void setAspectRatio(double ratio) {
		// An unchanged ratio needs no new layout pass.
		if (aspectRatio != ratio) {
			aspectRatio = ratio;
			requestLayout();
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (aspectRatio > 0 && width > 0 && height > 0) {
			// The side that overflows the ratio is cut and rounded to nearest. With ratio 4/3,
			// 1920x1080 gives 1920 > 1440, so width becomes 1440. 1080x1920 gives 1080 < 2560, so
			// height becomes 810.
			if (width > height * aspectRatio) {
				width = (int) (height * aspectRatio + 0.5);
			} else {
				height = (int) (width / aspectRatio + 0.5);
			}
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Each size change reaches the listener, which decides how to react.
		responseListener.notifyPreviewChanged(width, height);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
