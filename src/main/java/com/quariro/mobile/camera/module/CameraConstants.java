package com.quariro.mobile.camera.module;

/**
 * Switches shared by the camera classes.
 */
public class CameraConstants {

	/** how the camera screen is held */
	public enum MLCameraMode {
		PORTRAIT_FIXED_MODE,
		LANDSCAPE_FIXED_MODE,
		NOT_FIXED_MODE
	}

	/**
	 * These switches are static and not final. Setting one at runtime changes it for every camera
	 * class at once.
	 */
	public static boolean DEBUGABLE = false;
	/** resize the preview view to the preview resolution's aspect ratio */
	public static boolean MAINTAIN_PREVIEW_ASPECT_RATIO = true;
	/** take pictures at the largest supported size instead of the one nearest the desired resolution */
	public static boolean USE_HIGH_QUALITY_CAMERA = false;
}
