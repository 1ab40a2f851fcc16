package com.quariro.mobile.camera.module;

/**
 * Told the orientation mode the camera was fixed to; nothing reads it back, so it is not kept.
 */
public class CameraOrientationMode {
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static final CameraOrientationMode instance = new CameraOrientationMode();

	public static CameraOrientationMode getInstance() {
		return instance;
	}

	/**
	 * The mode is discarded, so calling this changes no state.
	 */
	public void setOrientationFixedMode(CameraConstants.MLCameraMode mode) {
	}
}
