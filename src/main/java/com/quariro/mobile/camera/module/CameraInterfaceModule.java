package com.quariro.mobile.camera.module;

import android.graphics.Point;
import android.os.Message;

import com.quariro.mobile.view.overlay.CameraOverlayView;

/**
 * Listener interfaces between the camera (CameraManager), its handler (CameraHandler) and the
 * preview interface.
 */
public class CameraInterfaceModule {

	/** what the camera handler asks of the screen */
	public interface CameraCallbackInterface {
		/**
		 * The inner and outer thresholds are fractions of the guide's width and height.
		 * FindEdgePointsTask receives them as threshold.first and threshold.second.
		 */
		float getAutoCaptureThresholdInner();

		float getAutoCaptureThresholdOuter();

		int getAutoCaptureWaitTime();

		CameraOverlayView getOverlayView();

		void setButtonEnabled(boolean enabled);
	}

	/** camera events reported by CameraManager and CameraPreview, and the frames and pictures it delivers */
	public interface CameraResponseListener {
		/**
		 * Receives the surface size in pixels from CameraPreview.surfaceChanged.
		 */
		void notifyPreviewChanged(int previewWidth, int previewHeight);

		void onCameraError(String cameraError);

		void onCameraOpened();

		void onReleaseCamera();

		void onStartCameraFailed();

		void onStartCameraPreview();

		void onStopCameraPreview();

		/**
		 * msg.obj carries the byte[] sent by the camera callback. The same holds for
		 * responseTakePicture and responseTakePreviewPictureRecog.
		 */
		void responseOneShotPreviewPicture(Message msg);

		void responseTakePicture(Message msg);

		void responseTakePictureComplete();

		void responseTakePreviewPictureRecog(Message msg);
	}

	/**
	 * Reports to the preview's owner that the camera opened, was released or started its preview.
	 */
	public interface PreviewStartNotificationListener {
		void onCameraOpened();

		void onCameraReleased();

		void onStartCameraPreview();
	}

	public interface StartCameraFailedCallbackListener {
		void callback();
	}

	public interface TakePictureFailedCallbackListener {
		void callback();
	}

	/** a picture was taken and stored in RecognizeResult */
	public interface PictureCallbackListener {
		void callback();
	}

	/** a preview frame (NV21) to recognise, with the edge points found in it or null */
	public interface PreviewPictureCallbackListener {
		void callback(byte[] data, Point[] faceLocationPoints);
	}
}
