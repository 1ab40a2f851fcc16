package com.quariro.mobile.camera.module;

/**
 * Camera state shared between the preview interface and its callbacks.
 */
public class CameraStatus {
	/** set when the user stopped the camera, so a camera that opens late is stopped again */
	public static boolean cameraStoppedByUser = false;
	/** 2 once the preview has started */
	public static int cameraState = 0;
}
