package com.quariro.mobile.camera.module;

/**
 * Remembers the orientation mode the camera was fixed to.
 */
public class CameraOrientationMode {
	private static final CameraOrientationMode instance = new CameraOrientationMode();

	private CameraConstants.MLCameraMode orientationFixedMode = CameraConstants.MLCameraMode.NOT_FIXED_MODE;

	public static CameraOrientationMode getInstance() {
		return instance;
	}

	public void setOrientationFixedMode(CameraConstants.MLCameraMode mode) {
		orientationFixedMode = mode;
	}
}
