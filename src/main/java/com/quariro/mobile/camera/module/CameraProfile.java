package com.quariro.mobile.camera.module;

import android.graphics.ImageFormat;
import android.graphics.Point;
import android.hardware.Camera;

import java.util.List;

/**
 * Camera settings CameraManager applies when the preview starts. Frame rates are in thousandths
 * of a frame per second, resolutions in pixels.
 */
public class CameraProfile {
	public int previewFormat = ImageFormat.NV21;
	/**
	 * 15000 to 30000 means 15 to 30 frames per second.
	 */
	public int previewFpsMin = 15000;
	public int previewFpsMax = 30000;
	public int previewRotation = 0;

	public int pictureFormat = ImageFormat.JPEG;
	/**
	 * JPEG quality ranges from 0 to 100, and 100 is the highest.
	 */
	public int pictureJpegQuality = 100;
	/**
	 * These are pixel counts, e.g. 2000 x 1500 is 3000000. A size outside min and max is chosen
	 * only as the fallback in determineBestPictureSize.
	 */
	public int pictureDesireResolution = 3000000;
	public int pictureMinResolution = 1000000;
	public int pictureMaxResolution = 8000000;
	public List<Point> pictureResolutionList;

	public String focusMode = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
	public String flashMode = Camera.Parameters.FLASH_MODE_OFF;
	public String whiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
	public String antiBanding = Camera.Parameters.ANTIBANDING_AUTO;
	public String scene = Camera.Parameters.SCENE_MODE_AUTO;
	public String colorEffect = Camera.Parameters.EFFECT_NONE;
}
