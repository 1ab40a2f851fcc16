/*
 * Wraps the legacy android.hardware.Camera for one camera chosen by facing: it builds a
 * CameraPreview view, opens the camera when that view's surface is created, then picks preview and
 * picture sizes, formats, fps range, modes and rotation before starting the preview. Control runs
 * getPreview, then SurfaceCallback.surfaceCreated, then Camera.open, then startCameraPreview, then
 * applyAllParameters, then setPreviewDisplay and startPreview. Sizes are chosen by matching each
 * supported size's short/long ratio to the screen's, and the results are kept in previewSize and
 * pictureSize while display metrics and image rotation are written into the MIDReaderProfile
 * singleton. Frame and picture requests go to Handler-based callbacks tagged with an id, and
 * events and errors go to the CameraResponseListener. Methods that touch the camera expect
 * surfaceCreated to have opened it first.
 */
package com.quariro.mobile.camera.module;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.WindowManager;

import com.quariro.mobile.data.MIDReaderProfile;
import com.quariro.mobile.util.CommonUtils;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Holds one camera device at a time: a caller attaches the view from getPreview so the camera can
 * open, and calls releaseCamera to free the device.
 */
public class CameraManager {
	private static final String LOG_TAG = "CameraManager";

	// mleader camera profile added
	public CameraProfile mCameraProfile;

	// Size variables
	private int pictureMaxWidth = 2048;
	/**
	 * Upper bound on preview width handed to CameraUtilities.determineBestPreviewSize in
	 * choosePreviewSize; setPreviewSizeMaxWidth changes it for the next applyAllParameters.
	 */
	private int previewMaxWidth = 2048;

	// Camera variables
	private int cameraId = -1;

	private Activity activity;
	private int facing;
	/**
	 * Returned by getDeviceOrientation; nothing in this class assigns it beyond its initial 0.
	 */
	public int mDeviceOrientation = 0;

	/**
	 * Null until surfaceCreated opens it and again after releaseCamera.
	 */
	private Camera camera;
	private int openFailCount = 0;

	private View previewView;
	// Callback for camera events
	private CameraInterfaceModule.CameraResponseListener responseListener;

	/**
	 * Filled by applyPreviewSize or decidePreviewPictureSize and null before that, so the getters
	 * that copy it must run after a size is chosen.
	 */
	private Point previewSize;
	/**
	 * Filled by applyPictureSize or decidePreviewPictureSize; changePictureResolution does not
	 * update it.
	 */
	private Point pictureSize;
	
	/**
	 * Assigned under the instance lock in surfaceCreated and read by the synchronized
	 * startCameraPreview, which passes it to setPreviewDisplay.
	 */
	private SurfaceHolder surfaceHolder;

	private SurfaceCallback surfaceCallback;

	/**
	 * Only resolves the camera id for the facing through CameraUtilities.findCameraId; the device
	 * itself is opened later in surfaceCreated.
	 */
	public CameraManager(Activity activity, CameraInterfaceModule.CameraResponseListener responseListener, int facing) {
		// Save the activity
		this.activity = activity;

		this.responseListener = responseListener;
		this.facing = facing;

		// mleader camera profile
		this.mCameraProfile = new CameraProfile();

		this.cameraId = CameraUtilities.findCameraId(facing);
		this.facing = facing;
	}

	/**
	 * Picks the preview size, stores it in previewSize, then writes size, format and a clamped fps
	 * range into the given parameters object; nothing reaches the camera until the caller calls
	 * setParameters.
	 */
	private void applyPreviewSize(Camera.Parameters parameters, int screenWidth, int screenHeight, boolean isLandscape) {
		Point ret = choosePreviewSize(parameters, screenWidth, screenHeight, isLandscape);
		int previewWidth = ret.x;
		int previewHeight = ret.y;

		this.previewSize = ret;

		parameters.setPreviewSize(previewWidth, previewHeight);
		// The view gets width/height as its ratio, e.g. 1920x1080 gives 1.777…, so it can
		// letterbox the preview instead of stretching it.
		if (CameraConstants.MAINTAIN_PREVIEW_ASPECT_RATIO) {
			if (previewView != null) {
				double aspectRatio = (double) this.previewSize.x / (double) this.previewSize.y;
				if (previewView instanceof CameraPreview)
					((CameraPreview) previewView).setAspectRatio(aspectRatio);
			}
		}

		// The supported formats come from a freshly fetched parameters object; only the list is
		// read from it, and the value is written to the passed one.
		if (camera.getParameters().getSupportedPreviewFormats().contains(mCameraProfile.previewFormat))
			parameters.setPreviewFormat(mCameraProfile.previewFormat);
		else
			CommonUtils.log("e", "not support picture image format, check plz getSupportedPictureFormats()");

		// set preview fps range
		int[] curFpsRange = {1, 1};
		// Only the first supported range bounds the profile. E.g. a first range {15000, 30000}
		// with profile min 10000 and max 60000 yields 15000..30000. Values are scaled by 1000,
		// which is why the logs divide by 1000.
		List<int[]> fpsList = camera.getParameters().getSupportedPreviewFpsRange();
		if (fpsList != null) {
			if (fpsList.size() > 0)
				curFpsRange = fpsList.get(0);
			if (curFpsRange != null) {
				int fpsMin = curFpsRange[0];
				int fpsMax = curFpsRange[1];
				// The clamp writes back into mCameraProfile, so later calls start from the already
				// clamped values.
				if (mCameraProfile.previewFpsMin < fpsMin) {
					mCameraProfile.previewFpsMin = fpsMin;
					CommonUtils.log("e", "camera min frame is " + (fpsMin / 1000) + " FPS");
				}
				if (mCameraProfile.previewFpsMax > fpsMax) {
					mCameraProfile.previewFpsMax = fpsMax;
					CommonUtils.log("e", "camera max frame is " + (fpsMax / 1000) + " FPS");
				}
				
				parameters.setPreviewFpsRange(mCameraProfile.previewFpsMin, mCameraProfile.previewFpsMax);
				CommonUtils.log("d", "camera frame is min : " + mCameraProfile.previewFpsMin + " / max : " + mCameraProfile.previewFpsMax);
			}
		}
	}

	/**
	 * Converts the camera's Camera.Size list to Points and leaves the choice to
	 * CameraUtilities.determineBestPreviewSize.
	 */
	private Point choosePreviewSize(Camera.Parameters parameters, int screenWidth, int screenHeight, boolean isLandscape) {
		List<Camera.Size> supportedPreviewSizes = parameters.getSupportedPreviewSizes();
		List<Point> previewSizes = CameraUtilities.convertCameraSizeToPoint(supportedPreviewSizes);

		return CameraUtilities.determineBestPreviewSize(previewSizes, this.previewMaxWidth, screenWidth, screenHeight, isLandscape);
	}

	/**
	 * Sorts the supported picture sizes largest area first, then keeps the one whose y/x ratio is
	 * nearest screenHeight/screenWidth. applyAllParameters passes the preview dimensions here, so
	 * a 1920x1080 preview gives 0.5625 and 4032x2268 (ratio 0.5625) beats 4032x3024 (0.75).
	 */
	private void applyPictureSize(Camera.Parameters parameters, int screenWidth, int screenHeight, int desireResolution, int minResolution, int maxResolution) {

		List<Camera.Size> supportSizeList = parameters.getSupportedPictureSizes();
		List<Point> supportedPictureSizesPoint = CameraUtilities.convertCameraSizeToPoint(supportSizeList);
		sortPointLists(supportedPictureSizesPoint);

		float display = (float) screenHeight / (float) screenWidth;
		Point ret = decideBestPictureSize(display, supportedPictureSizesPoint);

		this.pictureSize = ret;
		parameters.setPictureSize(ret.x, ret.y);

		if (camera.getParameters().getSupportedPictureFormats().contains(mCameraProfile.pictureFormat)) {
			parameters.setPictureFormat(mCameraProfile.pictureFormat);
			// setJpegQuality fetches and commits its own parameters object straight to the camera,
			// apart from the one built here.
			setJpegQuality(mCameraProfile.pictureJpegQuality);
		} else
			CommonUtils.log("e", "not support picture image format, check plz getSupportedPictureFormats()");

	}

	/**
	 * Returns the requested mode when supported, otherwise the first supported mode, and null when
	 * the list is null or empty. E.g. "continuous-picture" against ["auto", "fixed"] yields
	 * "auto". Callers skip the setter on null through TextUtils.isEmpty.
	 */
	private String selectSupportedMode(List<String> supportedModes, String selectedMode, String typeName) {
		if (supportedModes == null) {
			CommonUtils.log("d", typeName + " list null");
			return null;
		}
		if (supportedModes.contains(selectedMode)) {
			CommonUtils.log("d", " mode : " + selectedMode);
			return selectedMode;
		} else {
			CommonUtils.log("d", typeName + " mode not supported : " + selectedMode);
			return (supportedModes.size() > 0) ? supportedModes.get(0) : null;
		}
	}

	/**
	 * Builds one parameters object with sizes, formats, fps, modes and rotation, commits it with
	 * setParameters, then sets the display orientation. If getParameters throws, the listener is
	 * told and the camera is left untouched.
	 */
	private void applyAllParameters() {
		Camera.Parameters parameters;

		try {
			parameters = camera.getParameters();
		}catch (Exception e){
			CommonUtils.log("e", "mleader" + " getParameters failed (empty parameters))");
			responseListener.onCameraError("Camera GetParameters failed (empty parameters))");
			return;
		}

		DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

		int screenWidth = displayMetrics.widthPixels;
		boolean isLandscape = false;
		int screenHeight = displayMetrics.heightPixels;
		// Normalizes so screenWidth is the longer side. A portrait 1080x2340 screen becomes
		// 2340x1080 with isLandscape false; equal sides count as landscape.
		if( screenWidth >= screenHeight ) {
			isLandscape = true;
		} else {
			// keep the longer side as the width
			screenHeight = displayMetrics.widthPixels;
			screenWidth = displayMetrics.heightPixels;
		}
		CommonUtils.log("e", "display x = " + displayMetrics.widthPixels + " // y = " + displayMetrics.heightPixels);
		// Publishes the raw, unswapped metrics through the singleton.
		MIDReaderProfile.getInstance().DISPLAY_SIZE = displayMetrics;

		applyPreviewSize(parameters, screenWidth, screenHeight, isLandscape);
		// Must follow applyPreviewSize, because it reads previewSize, which that call has just
		// set.
		applyPictureSize(parameters, previewSize.x, previewSize.y, mCameraProfile.pictureDesireResolution, mCameraProfile.pictureMinResolution, mCameraProfile.pictureMaxResolution);
		CommonUtils.log( "e","[Preview Resolution] Best width = " + previewSize.x + " // height = " + previewSize.y );
		CommonUtils.log( "e","[Picture Resolution] Best width = " + pictureSize.x + "// height = " + pictureSize.y );

		String focusMode = selectSupportedMode(parameters.getSupportedFocusModes(), mCameraProfile.focusMode, "focusMode");
		if (!TextUtils.isEmpty(focusMode)) {
			parameters.setFocusMode(focusMode);
		}

		String flashMode = selectSupportedMode(parameters.getSupportedFlashModes(), mCameraProfile.flashMode, "flashMode");
		if (!TextUtils.isEmpty(flashMode)) {
			parameters.setFlashMode(flashMode);
		}

		String whiteBalance = selectSupportedMode(parameters.getSupportedWhiteBalance(), mCameraProfile.whiteBalance, "whiteBalance");
		if (!TextUtils.isEmpty(whiteBalance)) {
			parameters.setWhiteBalance(whiteBalance);
		}

		String antiBanding = selectSupportedMode(parameters.getSupportedAntibanding(), mCameraProfile.antiBanding, "antiBanding");
		if (!TextUtils.isEmpty(antiBanding)) {
			parameters.setAntibanding(antiBanding);
		}

		String scene = selectSupportedMode(parameters.getSupportedSceneModes(), mCameraProfile.scene, "scene");
		if (!TextUtils.isEmpty(scene)) {
			parameters.setSceneMode(scene);
		}
		int displayOrientation = 0;
        // The computed angle goes into the singleton and later drives both setRotation for
        // captured pictures and setDisplayOrientation for the preview.
        MIDReaderProfile.getInstance().IMAGE_ROTATE_DEGREE = displayOrientation = computeDisplayOrientation();
		CommonUtils.log("e", "mleader" + " diaplayOrientation = " + displayOrientation);

		// Only when the release string is exactly "11" is a 90 degree result reset to 0, and only
		// if SET_USER_SCREEN_PORTRAIT is false.
		if("11".equals(Build.VERSION.RELEASE)) {
			if(MIDReaderProfile.getInstance().IMAGE_ROTATE_DEGREE == 90 && !MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT) {
				MIDReaderProfile.getInstance().IMAGE_ROTATE_DEGREE = 0;
			}
		}

		String colorEffect = selectSupportedMode(parameters.getSupportedColorEffects(), mCameraProfile.colorEffect, "colorEffect");
			if (!TextUtils.isEmpty(colorEffect))
		parameters.setColorEffect(colorEffect);

		parameters.setRotation(MIDReaderProfile.getInstance().IMAGE_ROTATE_DEGREE);

		// Every setter above changed only the local object; this single call commits them all at
		// once.
		camera.setParameters(parameters);

		camera.setDisplayOrientation(MIDReaderProfile.getInstance().IMAGE_ROTATE_DEGREE);
	}


	/**
	 * Applies the preview size, preview format and preview fps range.
	 */
	private void applyPreviewFormatAndFps(Camera.Parameters parameters) {
		// Set preview resolution
		parameters.setPreviewSize(this.previewSize.x, this.previewSize.y);
		// Same steps as the tail of applyPreviewSize, but for a previewSize already chosen by
		// decidePreviewPictureSize.
		if (CameraConstants.MAINTAIN_PREVIEW_ASPECT_RATIO) {
			if (previewView != null) {
				double aspectRatio = (double) this.previewSize.x / (double) this.previewSize.y;
				if (previewView instanceof CameraPreview)
					((CameraPreview) previewView).setAspectRatio(aspectRatio);
			}
		}

		if (camera.getParameters().getSupportedPreviewFormats().contains(mCameraProfile.previewFormat))
			parameters.setPreviewFormat(mCameraProfile.previewFormat);
		else
			CommonUtils.log("e", "not support picture image format, check plz getSupportedPictureFormats()");

		// set preview fps range
		int[] curFpsRange = {1, 1};
		List<int[]> fpsList = camera.getParameters().getSupportedPreviewFpsRange();
		if (fpsList != null) {
			if (fpsList.size() > 0)
				curFpsRange = fpsList.get(0);
			if (curFpsRange != null) {
				int fpsMin = curFpsRange[0];
				int fpsMax = curFpsRange[1];
				if (mCameraProfile.previewFpsMin < fpsMin) {
					mCameraProfile.previewFpsMin = fpsMin;
					CommonUtils.log("e", "camera min frame is " + (fpsMin / 1000) + " FPS");
				}
				if (mCameraProfile.previewFpsMax > fpsMax) {
					mCameraProfile.previewFpsMax = fpsMax;
					CommonUtils.log("e", "camera max frame is " + (fpsMax / 1000) + " FPS");
				}
				parameters.setPreviewFpsRange(mCameraProfile.previewFpsMin, mCameraProfile.previewFpsMax);
				CommonUtils.log("d", "camera frame is min : " + mCameraProfile.previewFpsMin + " / max : " + mCameraProfile.previewFpsMax);
			}
		}
	}

	/**
	 * Applies the size to the camera immediately; pictureSize keeps its earlier value, so
	 * getPictureSize does not reflect this change.
	 */
	public void changePictureResolution(Point ratio) {
		Camera.Parameters cameraParameters = camera.getParameters();
		CommonUtils.log("e", "[Picture Resolution Changed] width = " + ratio.x + "// height = " + ratio.y);
		cameraParameters.setPictureSize(ratio.x, ratio.y);
		camera.setParameters(cameraParameters);
	}

	/**
	 * The preview is stopped around the orientation change and restarted after it; any failure
	 * goes to the listener as a camera error.
	 */
	public void changePreviewOrientation(int orientation) {
        try {
        	if (camera != null) {
                camera.stopPreview();
				setDisplayOrientation(camera, orientation);
                camera.startPreview();  
        	}
        } catch (Exception e) {
            CommonUtils.log("e", "error " + e.getMessage());
            responseListener.onCameraError("Can't open camera with id " + cameraId);
        }
	}

	/**
	 * Combines the sensor's mounting angle with the display rotation. For a back camera with
	 * sensor 90 at ROTATION_0: (90 − 0 + 360) % 360 = 90. For a front camera with sensor 270 at
	 * ROTATION_0: (270 + 0) % 360 = 270, mirrored to 90.
	 */
	private int computeDisplayOrientation() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(cameraId, info);
		int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();

		CommonUtils.log("e", "getRotation() : " + rotation);
		int degrees = 0;
		switch (rotation) {
			case Surface.ROTATION_0:
				degrees = 0;
				break;
			case Surface.ROTATION_90:
				degrees = 90;
				break;
			case Surface.ROTATION_180:
				degrees = 180;
				break;
			case Surface.ROTATION_270:
				degrees = 270;
				break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			result = (info.orientation + degrees) % 360;
			// The front preview is mirrored, so the angle is negated modulo 360; e.g. 270 becomes
			// 90 and 0 stays 0.
			result = (360 - result) % 360;  // compensate the mirror
		} else {  // back-facing
			result = (info.orientation - degrees + 360) % 360;
		}

		CommonUtils.log("e", "setDisplayOrientation() : " + result);
		return result;
	}

	/**
	 * Stores the full converted list in the profile, where getPictureResolutionList reads it. It
	 * then takes the largest size when USE_HIGH_QUALITY_CAMERA is set, otherwise the size
	 * CameraUtilities chooses from the screen and resolution bounds.
	 */
	private Point choosePictureSize(Camera.Parameters cameraParameters, int screenWidth, int screenHeight, int desireResolution, int minResolution, int maxResolution) {
		List<Camera.Size> supportSizeList = cameraParameters.getSupportedPictureSizes();
		List<Point> pictureSizes = CameraUtilities.convertCameraSizeToPoint(supportSizeList);

		this.mCameraProfile.pictureResolutionList = pictureSizes;
		Point point;

		if (CameraConstants.USE_HIGH_QUALITY_CAMERA) {
			point = CameraUtilities.getMaximumPictureSize(pictureSizes);
		} else {
			point = CameraUtilities.determineBestPictureSize(pictureSizes, screenWidth, screenHeight, desireResolution, minResolution, maxResolution);
		}

		return point;
	}

	// sorts by area, largest first
	private void sortPointLists(List<Point> list) {
		// A positive result when lhs is smaller puts larger areas first; e.g. 4032x3024
		// (12,192,768 px) sorts before 1920x1080. The int products fit for camera-sized
		// dimensions.
		Collections.sort(list, new Comparator<Point>() {
			@Override
			public int compare(Point lhs, Point rhs) {
				int lArea = lhs.x * lhs.y;
				int rArea = rhs.x * rhs.y;
				if (lArea < rArea) {
					return 1;
				} else if (lArea > rArea) {
					return -1;
				} else {
					return 0;
				}
			}
		});
	}

	/**
	 * Walks the list once; the first point is taken unconditionally, and an empty list returns
	 * null. Each later point is compared by its y/x ratio against display.
	 */
	public Point decideBestPictureSize(float display, List<Point> supportedSizes) {
		Point size = null;
		for (Point point : supportedSizes) {
			if (size != null) {
				float curRatio = (float) point.y / (float) point.x;
				float bestRatio = (float) size.y / (float) size.x;
				// A point whose ratio is farther from display is skipped. E.g. with display 0.5625
				// and best 4032x3024 (gap 0.1875), 3840x2160 (gap 0) passes on and replaces it.
				if (!(Math.abs(curRatio - display) <= Math.abs(bestRatio - display))) {
					continue;
				}
				float curResolution = (point.y * point.x);
				float bestresolution = (size.y * size.x);
				// Among equally good ratios, the size whose pixel count is strictly nearer
				// pictureDesireResolution wins, so on an exact tie the earlier, larger entry of a
				// sorted list is kept. A strictly nearer ratio wins whatever its pixel count.
				if (Math.abs(curRatio - display) == Math.abs(bestRatio - display)
						&& !(Math.abs(curResolution - mCameraProfile.pictureDesireResolution) < Math.abs(bestresolution - mCameraProfile.pictureDesireResolution))) {
					continue;
				}
			}
			size = point;
		}
		return size;
	}

    /**
     * Only a strictly nearer ratio replaces the current choice, so on a tie the earlier entry
     * stays, which is the larger one in an area-sorted list. There is no pixel-count tie-break
     * here, and an empty list returns null.
     */
    protected Point decideBestPreviewSize(float display, List<Point> supportedSizes) {
        Point size = null;
        for (Point point : supportedSizes) {
            if (size != null) {
                float curRatio = (float) point.y / (float) point.x;
                float bestRatio = (float) size.y / (float) size.x;
                if (!(Math.abs(curRatio - display) < Math.abs(bestRatio - display))) {
                    continue;
                }
            }
            size = point;
        }
        return size;
    }

	/**
	 * Sorts both size lists largest first, picks preview then picture size, and writes format and
	 * fps into the fetched parameters. It logs previewView's size, so getPreview must already have
	 * set that view.
	 */
	public void decideCameraResolution() {
		if (camera == null) {
			CommonUtils.log("e", "[CameraManager.DecideCameraResolution] mCamera is null");
			return;
		}
		Camera.Parameters cameraParameters = camera.getParameters();
		List<Camera.Size> CameraPictureSizes = cameraParameters.getSupportedPictureSizes();
		List<Camera.Size> CameraPreviewSizes = cameraParameters.getSupportedPreviewSizes();
		List<Point> pictureSizes = CameraUtilities.convertCameraSizeToPoint(CameraPictureSizes);
		List<Point> previewSizes = CameraUtilities.convertCameraSizeToPoint(CameraPreviewSizes);

		sortPointLists(pictureSizes);
		sortPointLists(previewSizes);
		decidePreviewPictureSize(pictureSizes, previewSizes);
		applyPreviewFormatAndFps(cameraParameters);
		applyPictureFormat(cameraParameters);
		CommonUtils.log( "e","preview x = " + previewView.getWidth() + " // y = " + previewView.getHeight());
		CommonUtils.log( "e","[Preview Resolution] Best width = " + previewSize.x + " // height = " + previewSize.y );
		CommonUtils.log( "e","[Picture Resolution] Best width = " + pictureSize.x + "// height = " + pictureSize.y );
	}

	/**
	 * Preview is matched to the screen and the picture to the chosen preview, not to the screen,
	 * so both share an aspect ratio where the camera allows it.
	 */
	public void decidePreviewPictureSize(List<Point> pictures, List<Point> previews) {

        DisplayMetrics displayMetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);

		int screenWidth= displayMetrics.widthPixels;
        int screenHeight= displayMetrics.heightPixels;

		// Swaps so screenWidth is the shorter side. A 2340x1080 display becomes 1080x2340, giving
		// screenRatio 0.4615, which matches the short/long y/x ratios of landscape camera sizes.
		if( screenWidth >= screenHeight ) {
			screenHeight = displayMetrics.widthPixels;
			screenWidth = displayMetrics.heightPixels;
		}
        CommonUtils.log("e", "display x = " + displayMetrics.widthPixels + " // y = " + displayMetrics.heightPixels);
	    MIDReaderProfile.getInstance().DISPLAY_SIZE = displayMetrics;

        float screenRatio = (float) screenWidth / (float) screenHeight;

        CommonUtils.setDisplayRatio(screenRatio);
        Point previewPoint = decideBestPreviewSize(screenRatio, previews);
        this.previewSize = previewPoint;

        // E.g. a 1920x1080 preview gives 0.5625, so a 16:9 picture such as 4000x2250 is preferred.
        float previewRatio = (float) previewPoint.y / (float) previewPoint.x;
        Point picturePoint = decideBestPictureSize(previewRatio, pictures);
		this.pictureSize = picturePoint;
	}

	public int getCameraId() {
		return cameraId;
	}

	public int getDeviceOrientation() {
		return this.mDeviceOrientation;
	}

	/**
	 * Returns -1 while no camera is open.
	 */
	public int getJpegQuality()
	{
		if (camera != null)
			return camera.getParameters().getJpegQuality();
		else
			return -1;
	}

	public List<Point> getPictureResolutionList() {
		return this.mCameraProfile.pictureResolutionList;
	}

	/**
	 * Returns a copy so callers cannot change the stored size; this throws NullPointerException if
	 * no picture size has been chosen yet.
	 */
	public Point getPictureSize() {
		return new Point(this.pictureSize.x, this.pictureSize.y);
	}
	
	/**
	 * Each call builds a new CameraPreview and replaces previewView. The camera opens only once
	 * that view's surface is created, through the registered SurfaceCallback.
	 */
	public View getPreview() {
		previewView = new CameraPreview(activity, responseListener);
		surfaceCallback = new SurfaceCallback();
		((CameraPreview) previewView).getHolder().addCallback(surfaceCallback);

		return previewView;
	}

	public int getPreviewFormat() {
		return camera.getParameters().getPreviewFormat();
	}

	/**
	 * return orientation of the camera sensor
	 */
	public int getPreviewOrientation() {
		// Reports the sensor's mounting angle from CameraInfo, not the display orientation; a
		// RuntimeException from getCameraInfo yields 0.
		try {
			Camera.CameraInfo info = new Camera.CameraInfo();
			Camera.getCameraInfo(cameraId, info);
			return info.orientation;
		}
		catch (RuntimeException e) {
			Log.e("TAG", "RuntimeException when getPreviewOrientation" );
			return 0;
		}
	}

	public Camera.Size getPreviewPictureSize() {
		return camera.getParameters().getPreviewSize();
	}

	public Point getPreviewResolution() {
        // A null return means no camera is open, even if a size was chosen before.
        if( this.camera == null ) {
            return null;
        }
        return new Point(this.previewSize.x, this.previewSize.y);
    }

	/**
	 * return preview View width / height 
	 */
    public Point getPreviewSize() {
    	// These are the view's on-screen dimensions, which stay 0x0 until the view has been laid
    	// out.
    	return new Point(previewView.getWidth(), previewView.getHeight());
    }

	public boolean isInitCamera() {
		if (camera != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Shares the instance lock with startCameraPreview and stopCameraPreview, so a release cannot
	 * interleave with them. The listener is notified even when no camera was open.
	 */
	public synchronized void releaseCamera() {
		try {
			if (camera != null) {
			  CommonUtils.log("i", "mleader" + " Release Camera");
				camera.release();
				camera = null;
			}
			if (responseListener != null)
				this.responseListener.onReleaseCamera();
		} catch (Exception e) {
			CommonUtils.log("d", "Exception during stopping camera preview");
			e.printStackTrace();
		}
	}

    /**
     * 카메라의 Picture size / format 변경
     * @return void
     */
    private void applyPictureFormat(Camera.Parameters cameraParameters) {
		// Writes the previously chosen pictureSize and the profile's format, when supported, into
		// the given object without committing it.
		cameraParameters.setPictureSize(this.pictureSize.x, this.pictureSize.y);

		if (camera.getParameters().getSupportedPictureFormats().contains(mCameraProfile.pictureFormat))
		cameraParameters.setPictureFormat(mCameraProfile.pictureFormat);
		else
		CommonUtils.log("e", "not support picture image format, check plz getSupportedPictureFormats()");
    }

	/**
	 * Delivers a single preview frame to the handler tagged with id; a null handler clears the
	 * callback. Exceptions, including one from a closed camera, are only logged.
	 */
	public void requestOneShotPreviewFrame(Handler handler, int id) {
		try {
			if (handler != null) {
				this.camera.setOneShotPreviewCallback(new CameraCallBack.CameraPreviewCallback(handler, id));
			} else {
				this.camera.setOneShotPreviewCallback(null);
			}
		} catch (Exception e) {
			CommonUtils.log("w", "requestPreviewFrame failed");
		}
	}

	/**
	 * CameraController sets or clears the repeating preview callback of Camera.
	 */
	public void requestPreviewFrame(Handler handler, int id) {
		try {
			if (handler != null) {
				this.camera.setPreviewCallback(new CameraCallBack.CameraPreviewCallback(handler, id));
			} else {
				this.camera.setPreviewCallback(null);
			}
		} catch (Exception e) {
			CommonUtils.log("w", "requestPreviewFrame failed");
		}
	}

	/**
	 * CameraController sends a take picture request to Camera.
	 */
	public int requestTakePicture(Handler handler, int id) {
		// Returns 0 once the capture has been dispatched with shutter and picture callbacks tagged
		// with id, and -1 otherwise; the raw-data callback is always null.
		if (camera == null) {
			CommonUtils.log( "e", "mCamera is null" );
			return -1;
		}
		if (handler != null) {
			CommonUtils.log("d", "requestTakePicture");
			try {
				camera.takePicture(new CameraCallBack.CameraShutterCallback(handler, id),
						null,
						new CameraCallBack.CameraPictureCallback(handler, id));
				return 0;
			} catch (RuntimeException e) {
				CommonUtils.log("d", "Runtime Exception. takePicture failed.");
				responseListener.onCameraError("Runtime Exception. takePicture failed.");
				return -1;
			}
		} else {
			// With no handler the picture is still taken, but no callback receives it and -1 is
			// returned.
			camera.takePicture(null, null, null);
		}
		return -1;
	}

	void pausePreview() {

		this.stopCameraPreview();
	}

	/**
	 * Resuming goes through startCameraPreview, so all parameters are recomputed and reapplied.
	 */
	void resumePreview() {

		this.startCameraPreview();
    }
    
	/**
	 * Set orientaiton mode of camera or view
	 */
	public void setCameraOrientation(CameraConstants.MLCameraMode mode) {

		// Records the mode in the CameraOrientationMode singleton, then derives previewRotation
		// from the mode, the device model (compared in lower case), the facing (1 front, 0 back)
		// and, for other models, the current display rotation. E.g. portrait-fixed on such a
		// device at ROTATION_90 gives 270.
		CameraOrientationMode.getInstance().setOrientationFixedMode(mode);

		if (mode == CameraConstants.MLCameraMode.PORTRAIT_FIXED_MODE) {
			if(Build.MODEL.toLowerCase().equals("nexus 5x")) {
				// facing 0: 후면 , 1 전면
				if(facing == 1) {
					this.mCameraProfile.previewRotation = 90; // 전면 Portrait 모드
				}else {
					this.mCameraProfile.previewRotation = 270; //후면 Portrait 모드
					CommonUtils.log("i", "mleader" + " rotated 270");
				}
			}else if(Build.MODEL.toLowerCase().equals("mi a1")||Build.MODEL.toLowerCase().equals("nexus 6")){
				this.mCameraProfile.previewRotation = 90;
			}
			else{
				WindowManager windowManager = (WindowManager)activity.getSystemService(Context.WINDOW_SERVICE);

				int rotation = windowManager.getDefaultDisplay().getRotation();

				switch (rotation) {
					case Surface.ROTATION_0:
					case Surface.ROTATION_270:
						this.mCameraProfile.previewRotation = 90;
						break;

					case Surface.ROTATION_90:
						this.mCameraProfile.previewRotation = 270;
						break;
					case Surface.ROTATION_180:
						this.mCameraProfile.previewRotation = 270;
						break;
				}
			}
		}
		else if (mode == CameraConstants.MLCameraMode.LANDSCAPE_FIXED_MODE) {
			// Landscape
			if(Build.MODEL.toLowerCase().equals("nexus 5x")) {
				if(facing == 1) {
					this.mCameraProfile.previewRotation = 0; // 전면 Landscape 모드
				}else {
					CommonUtils.log("i", "mleader" + " rotated 180 2");
					this.mCameraProfile.previewRotation = 180; //후면  Landscape 모드
				}
			}else {
				this.mCameraProfile.previewRotation = 0;
			}

		}
		else if (mode == CameraConstants.MLCameraMode.NOT_FIXED_MODE) {
			if(Build.MODEL.toLowerCase().equals("nexus 5x")||Build.MODEL.toLowerCase().equals("nexus 6")) {
				this.mCameraProfile.previewRotation = 180;
				CommonUtils.log("i", "mleader" + " rotated 180 3");
			}
			else {
				this.mCameraProfile.previewRotation = 0;
			}

		}
	}

	protected void setDisplayOrientation(Camera camera, int angle) {
		try {
			Method downPolymorphic;

			// Looks up setDisplayOrientation(int) by reflection and invokes it. Any lookup or
			// invocation failure is reported to the listener.
			downPolymorphic = camera.getClass().getMethod("setDisplayOrientation",	new Class[] { int.class });
			if (downPolymorphic != null) downPolymorphic.invoke(camera, new Object[] { angle });
		} catch (Exception e) {
			CommonUtils.log("e", "setDisplayOrientation failed");
			responseListener.onCameraError("Can't open camera with id " + cameraId);
		}
	}
	
	/**
	 * The mode is stored first, so a later applyAllParameters uses it even when no camera is open
	 * now. With an open camera, the supported mode or its fallback is committed immediately.
	 */
	public void setFlashMode(String flashMode)
	{
	    this.mCameraProfile.flashMode = flashMode;
	    
	    if(camera != null)
	    {
    		try {
    			flashMode = selectSupportedMode(camera.getParameters().getSupportedFlashModes(), mCameraProfile.flashMode, "flashMode");
    			if (!TextUtils.isEmpty(flashMode)) {
    				Camera.Parameters parameters = camera.getParameters();
    				parameters.setFlashMode(flashMode);
    				camera.setParameters(parameters);
    			}
    		}	catch (Exception e) {
    			responseListener.onCameraError("Failed to set flash mode");
    		}
	    }
	}

	/**
	 * Commits at once and does nothing while the camera is closed; the value is not kept in the
	 * profile, so it is not reapplied after reopening.
	 */
	public void setJpegQuality(int quality)
	{
		if (camera != null)
		{
			Camera.Parameters cameraParameters = camera.getParameters();
			cameraParameters.setJpegQuality(quality);
			camera.setParameters(cameraParameters);
		}
	}
	
	/**
	 * Target pixel count for decideBestPictureSize's tie-break among equal ratios. E.g. a target
	 * of 8,000,000 picks 3264x2448 (7,990,272) over 4032x3024 (12,192,768), both at 0.75.
	 */
	public void setPictureDesireResolution(int desirePictureSize) {
		this.mCameraProfile.pictureDesireResolution = desirePictureSize;
	}

	public void setPictureMaxResolution(int maxPictureSize) {
		this.mCameraProfile.pictureMaxResolution = maxPictureSize;
	}

	public void setPictureMinResolution(int minPictureSize) {
		this.mCameraProfile.pictureMinResolution = minPictureSize;
	}
	
	/**
	 * Takes effect the next time choosePreviewSize runs, through applyAllParameters.
	 */
	public void setPreviewSizeMaxWidth(int size) {
		this.previewMaxWidth = size;
	}

	/**
	 * Runs size selection through decideCameraResolution, then applies modes and rotation the same
	 * way applyAllParameters does and commits them. It expects an open camera.
	 */
	public void setupCamera(int screenWidth)
	{
		Camera.Parameters parameters = camera.getParameters();
		decideCameraResolution();

		String focusMode = selectSupportedMode(parameters.getSupportedFocusModes(), mCameraProfile.focusMode, "focusMode");
		if (!TextUtils.isEmpty(focusMode)) {
			parameters.setFocusMode(focusMode);
		}

		String flashMode = selectSupportedMode(parameters.getSupportedFlashModes(), mCameraProfile.flashMode, "flashMode");
		if (!TextUtils.isEmpty(flashMode)) {
			parameters.setFlashMode(flashMode);
		}

		String whiteBalance = selectSupportedMode(parameters.getSupportedWhiteBalance(), mCameraProfile.whiteBalance, "whiteBalance");
		if (!TextUtils.isEmpty(whiteBalance)) {
			parameters.setWhiteBalance(whiteBalance);
		}

		String antiBanding = selectSupportedMode(parameters.getSupportedAntibanding(), mCameraProfile.antiBanding, "antiBanding");
		if (!TextUtils.isEmpty(antiBanding)) {
			parameters.setAntibanding(antiBanding);
		}

		String scene = selectSupportedMode(parameters.getSupportedSceneModes(), mCameraProfile.scene, "scene");
		if (!TextUtils.isEmpty(scene)) {
			parameters.setSceneMode(scene);
		}
		int displayOrientation = 0;
        MIDReaderProfile.getInstance().IMAGE_ROTATE_DEGREE = displayOrientation = computeDisplayOrientation();
		CommonUtils.log("e", "mleader" + " diaplayOrientation = " + displayOrientation);

		if("11".equals(Build.VERSION.RELEASE)) {
			if(MIDReaderProfile.getInstance().IMAGE_ROTATE_DEGREE == 90 && !MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT) {
				MIDReaderProfile.getInstance().IMAGE_ROTATE_DEGREE = 0;
			}
		}

		String colorEffect = selectSupportedMode(parameters.getSupportedColorEffects(), mCameraProfile.colorEffect, "colorEffect");
			if (!TextUtils.isEmpty(colorEffect))
		parameters.setColorEffect(colorEffect);

		parameters.setRotation(MIDReaderProfile.getInstance().IMAGE_ROTATE_DEGREE);

		camera.setParameters(parameters);

		camera.setDisplayOrientation(MIDReaderProfile.getInstance().IMAGE_ROTATE_DEGREE);
	}

	/**
	 * Start the camera preview.
	 */
	public synchronized void startCameraPreview() {
		CommonUtils.log("v", "mleader" + " startCameraPreview");

		if(camera == null) {
			CommonUtils.log("d", "mCamera is null, not ready 1");
			return;
		}

		// When CameraAPILevelHelper.isSupportAPI14 is false, the preview is stopped before
		// parameters are changed.
		if( ! CameraAPILevelHelper.isSupportAPI14() ) {
			camera.stopPreview();
		}
		// If getParameters fails inside, the error is reported there, but the preview is still
		// attached and started below with the current settings.
		applyAllParameters();

		try {
			// IOException from attaching the surface is reported as an error. Any other exception
			// also triggers onStartCameraFailed.
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
			this.responseListener.onStartCameraPreview();
		} catch (IOException e) {
			CommonUtils.log("d", "Can't start camera preview due to IOException");
			responseListener.onCameraError("Can't start camera preview due to IOException");
		} catch (Exception e) {
			responseListener.onCameraError("Can't start camera preview");
			responseListener.onStartCameraFailed();
		}
		return;
	}

	/**
	 * Stop the camera preview.
	 */
	public synchronized void stopCameraPreview() {
		CommonUtils.log("v", "mleader" + " stopCameraPreview");
		
		if(camera == null) {
			CommonUtils.log("d", "mCamera is null, not ready or already release");
			return;
		}
		
		try {
			camera.stopPreview();
			this.responseListener.onStopCameraPreview();
		} catch (Exception e) {
			CommonUtils.log("d", "Exception during stopping camera preview");
			e.printStackTrace();
		}
	}


	/**
	 * Only surfaceCreated does work. The camera is opened on each surface creation, and
	 * surfaceDestroyed leaves freeing it to releaseCamera.
	 */
	private class SurfaceCallback implements SurfaceHolder.Callback {
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		}

		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			// Locks the outer instance, the same lock held by startCameraPreview and
			// releaseCamera, while publishing the holder.
			synchronized (CameraManager.this) {
				surfaceHolder = holder;
			}
			try {
				// Camera.open throws when the device is busy or unavailable; the error goes to the
				// listener and no preview is started.
				camera = Camera.open(cameraId);
			} catch (Exception e) {
				CommonUtils.log("e", "Can't open camera with id " + cameraId +  " cnt = " + openFailCount );
				responseListener.onCameraError("Can't open camera with id " + cameraId);
			 	return;
			}
			responseListener.onCameraOpened();
			if (previewView != null) {
				previewView.setWillNotDraw(false);
			}
			// Clearing willNotDraw lets the preview view's onDraw run.
			setViewWillNotDraw(false);
			startCameraPreview();
		}

		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
		}
	}

	private void setViewWillNotDraw(boolean willNotDraw) {
		if (previewView != null) {
			previewView.setWillNotDraw(willNotDraw);
		}
	}

	/**
	 * Returns null while no camera is open, so callers must check before use.
	 */
	private Camera.Parameters getCameraParameters() {
		if (camera != null) {
			return camera.getParameters();
		} else {
			return null;
		}
	}

	private void applyParameters(Camera.Parameters cameraParameters) {
		camera.setParameters(cameraParameters);
	}

}
