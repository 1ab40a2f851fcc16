package com.quariro.mobile.camera.module;

import android.hardware.Camera;
import android.os.Handler;

/**
 * Camera callbacks that hand their data to a handler as Message(what = id, obj = byte[]).
 */
public class CameraCallBack {

	public static class CameraPreviewCallback implements Camera.PreviewCallback {
		private final Handler handler;
		private final int id;

		public CameraPreviewCallback(Handler handler, int id) {
			this.handler = handler;
			this.id = id;
		}

		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// The camera's array is handed on as msg.obj without copying.
			handler.obtainMessage(id, data).sendToTarget();
		}
	}

	/**
	 * Passing a shutter callback makes the camera play its shutter sound; the picture itself
	 * arrives through CameraPictureCallback.
	 */
	public static class CameraShutterCallback implements Camera.ShutterCallback {
		/**
		 * handler and id are not kept, and onShutter sends nothing.
		 */
		public CameraShutterCallback(Handler handler, int id) {
		}

		@Override
		public void onShutter() {
		}
	}

	public static class CameraPictureCallback implements Camera.PictureCallback {
		private final Handler handler;
		private final int id;

		public CameraPictureCallback(Handler handler, int id) {
			this.handler = handler;
			this.id = id;
		}

		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// This uses the same message shape as the preview callback, so a shared handler tells
			// frames and pictures apart only by id.
			handler.obtainMessage(id, data).sendToTarget();
		}
	}
}
