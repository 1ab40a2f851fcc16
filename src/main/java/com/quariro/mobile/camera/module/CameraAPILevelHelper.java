package com.quariro.mobile.camera.module;

import android.os.Build;

public class CameraAPILevelHelper {
	/** From API 14 the camera parameters may be changed while the preview runs. */
	public static boolean isSupportAPI14() {
		// API 14 is Android 4.0. Lower levels return false.
		return Build.VERSION.SDK_INT >= 14;
	}
}
