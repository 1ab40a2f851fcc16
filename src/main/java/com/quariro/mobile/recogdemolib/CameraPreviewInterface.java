/*
 * Connects a host Activity to a CameraHandler and an IZMobileReader engine, so that ID documents
 * can be captured as full pictures or recognized from preview frames. The constructor checks the
 * license and records the allowed recognition types. The host then sets options such as
 * setRecogType and calls initLayout and the lifecycle methods. Callbacks are only registered in
 * onCreate, so onCreate has to run before onResume starts the camera. A full picture ends in
 * pictureCallback, which maps the guide area to picture coordinates for
 * MoveToRecognizeActivityListener. A preview frame goes through previewPictureCallback into an
 * AsyncTask, which reports to recognitionCallback, and that callback either ends the run or asks
 * for another frame. The previewRecogInProgress flag is shared by these paths and by the release
 * handler.
 */
package com.quariro.mobile.recogdemolib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.quariro.izmobilereader.IZMobileReaderLicenseJNI;
import com.quariro.izmobilereader.IZMobileReader;
import com.quariro.mobile.camera.CameraHandler;
import com.quariro.mobile.camera.module.CameraConstants;
import com.quariro.mobile.camera.module.CameraInterfaceModule;
import com.quariro.mobile.camera.module.CameraStatus;
import com.quariro.mobile.camera.module.CameraUtilities;
import com.quariro.mobile.data.MIDReaderProfile;
import com.quariro.mobile.data.RecognizeResult;
import com.quariro.mobile.recognize.PassportPreviewRecogTask;
import com.quariro.mobile.recognize.PreviewRecogTask;
import com.quariro.mobile.util.BeepSoundPool;
import com.quariro.mobile.util.CommonUtils;
import com.quariro.mobile.view.overlay.CameraOverlayView;

import java.util.Vector;

public class CameraPreviewInterface implements View.OnClickListener {

	/**
	 * Minimum gap between accepted capture-button clicks; a tap less than 1000 ms after the last
	 * accepted one is ignored in onClick.
	 */
	private static final long DOUBLE_CLICK_INTERVAL_MS = 1000;

	/** is auto capture enabled or disabled */
	private boolean autoCaptureEnabled;
	/** is shot on preview enabled or disabled */
	private boolean shotOnPreviewEnabled;

	/**
	 * Sent to the engine only for credit cards (17) when ENGINE_TEST_MODE is on; both stay null
	 * until setEngineParams is called.
	 */
	private String engineSplits, engineDevVer;

	/** capture button */
	private View captureButton;
	/** last clicked time */
	private long lastClickTime = 0;

	/**
	 * Delay in ms between the 500 ms preview-start wait and the first preview shot; 0 takes the
	 * shot inside the same posted runnable.
	 */
	public int TAKE_PICTURE_DELAY_TIME = 0;
	/**
	 * Handed to the camera module through cameraCallback, which reads these fields on every call,
	 * so later setter calls reach it.
	 */
	public int AUTO_CAPTURE_WAIT_TIME = 1000;
	protected float AUTO_CAPTURE_THRESHOLD_INNER = 0.1f;
	protected float AUTO_CAPTURE_THRESHOLD_OUTER = 0.05f;
	/**
	 * Passed unchanged to each preview recognition task; both are null unless setGuideRect was
	 * called.
	 */
	private Rect guideRect;
	private Rect cropRect;

	// callback listeners
	private MoveToRecognizeActivityListener moveToRecognizeListener;
	private StartCameraFailedListener startCameraFailedListener;
	private TakePictureFailedListener takePictureFailedListener;

	private PreviewRecognizeListener previewRecognizeListener;

	/**
	 * Fixed in initLicense from the profile's portrait flag and applied to the camera handler only
	 * in onCreate.
	 */
	private CameraConstants.MLCameraMode cameraMode;
	private boolean previewPictureRecogEnabled; // enable continuous taking one shot preview pictures

	/**
	 * May be null; pictureCallback then passes the whole picture and stores a centred card-shaped
	 * crop instead.
	 */
	private CameraOverlayView overlayView;
	/**
	 * Read only for MRZ (type 10) in pictureCallback, where it replaces the overlay guide rect.
	 */
	private Rect mrzRoi;
	/**
	 * True while a preview task has been started and not yet restarted; it blocks new tasks in
	 * previewPictureCallback and makes releaseHandler defer release.
	 */
	boolean previewRecogInProgress = false;
	/** the last preview recognition task started */
	private AsyncTask<Void, Void, Void> previewRecogTask;

	/**
	 * Message code shared by release and releaseHandler.
	 */
	private final int releaseMessageWhat = 0x100;
	/**
	 * Set when the posted layout runnable ran before the camera was open; onCameraOpened then
	 * performs the layout.
	 */
	private boolean pendingInitLayout;
	/**
	 * Mirrors the onCameraOpened and onCameraReleased notifications.
	 */
	private boolean cameraOpened;

	/**
	 * Starts as 1 (set in initLicense) and must be set through setRecogType before onCreate, which
	 * checks it against the license and configures the engine from it.
	 */
	private int recogType;
	/**
	 * Read only for type 4 in onCreate; values 1 to 3 choose a language code and lexicon, any
	 * other value keeps the profile's current lexicon.
	 */
	private int languageType;
	/**
	 * Types allowed by the license; null (time-lock results, or a native link failure) makes
	 * onCreate skip the type check.
	 */
	private int[] recogTypes;
	private Activity activity;

	private IZMobileReader recognizer;
	private FrameLayout previewContainer;
	private CameraHandler cameraHandler;

	/**
	 * Copies the four XML files shared by several recognition types; saveDataFilesForType calls
	 * this for types 5, 6, 10, 16, 17, 18 and 19.
	 */
	private void saveCommonDataFiles() {
		CommonUtils.saveDataFile(activity, "fieldCategory.xml", false);
		CommonUtils.saveDataFile(activity, "model.xml", false);
		CommonUtils.saveDataFile(activity, "StringContents.xml", false);
		CommonUtils.saveDataFile(activity, "StringContentsCorrection.xml", false);
	}

	/**
	 * Checks the license, then probes camera id 0; if the probe throws, a toast is shown and the
	 * activity is finished, yet the handler is still created so later calls find it non-null.
	 */
	public CameraPreviewInterface(final Activity activity, final MoveToRecognizeActivityListener listener) {
		// initialisation for basic variables
		initLicense(activity, listener);

		try {
			CameraUtilities.findCameraId(0);
		} catch (Exception e) {
			CommonUtils.log("e", "카메라 장치 정보 얻어오기 오류 " + e);
			Toast.makeText(activity, "카메라 장치 오류", Toast.LENGTH_LONG).show();
			activity.finish();
		}

		cameraHandler = new CameraHandler(activity, cameraCallback);
	}

	/**
	 * Same set-up as the other constructor but without the camera probe.
	 */
	public CameraPreviewInterface(final Activity activity, final MoveToRecognizeActivityListener listener,
			int cameraResId) {
		// initialisation for basic variables
		initLicense(activity, listener);

		cameraHandler = new CameraHandler(activity, cameraCallback);
	}

	/**
	 * Stores the activity and listener, resets recogType to 1 and picks the camera mode, then asks
	 * the native checker. Result -2 or -1 finishes the activity with that code as its result; 2
	 * clears recogTypes so onCreate skips the type check; 1 and 3 keep the returned types.
	 * finish() does not end construction, so the object is still fully built. When the native
	 * method cannot be linked, the error is logged and recogTypes stays null.
	 */
	private void initLicense(Activity activity, final MoveToRecognizeActivityListener listener) {

		this.activity = activity;
		this.recogType = 1;
		this.moveToRecognizeListener = listener;
		setCameraMode((MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT) ? CameraConstants.MLCameraMode.PORTRAIT_FIXED_MODE
				: CameraConstants.MLCameraMode.LANDSCAPE_FIXED_MODE);

		// check the license and the allowed recognition types
		try {
			int isLicense = IZMobileReaderLicenseJNI.checkLicense(this.activity.getApplicationContext());
			CommonUtils.log("d", "mleader isLicense = " + isLicense);

			this.recogTypes = IZMobileReaderLicenseJNI.getRecognitionType();
			if (isLicense == -2) {
				Log.e("license", "mleader Time Lock Failed");
				this.recogTypes = null;
				this.activity.setResult(isLicense);
				this.activity.finish();
			} else if (isLicense == -1) {
				Log.e("license", "mleader Package License Failed.");
				this.activity.setResult(isLicense);
				this.activity.finish();
			} else if (isLicense == 1) {
				CommonUtils.log("d", "mleader Package Suceeded");
			} else if (isLicense == 2) {
				CommonUtils.log("d", "mleader Time Lock Suceeded");
				this.recogTypes = null;
			} else if (isLicense == 3) {
				CommonUtils.log("d", "mleader Package Site Suceeded");
			}

		} catch (UnsatisfiedLinkError e) {
			Log.e("RECOG_LIB", "not found checkLicense()");
		}
	}

	private void setCameraMode(CameraConstants.MLCameraMode mode) {
		cameraMode = mode;
	}

	/** ratio of the short to the long side of the display */
	private float getScreenAspectRatio() {
		DisplayMetrics displayMetrics = activity.getResources().getDisplayMetrics();
		int widthPixels = displayMetrics.widthPixels;
		int heightPixels = displayMetrics.heightPixels;
		float longSide;
		float shortSide;
		if (widthPixels >= heightPixels) {
			longSide = widthPixels;
			shortSide = heightPixels;
		} else {
			longSide = heightPixels;
			shortSide = widthPixels;
		}
		return shortSide / longSide;
	}

	/** Camera interfaceModule Callback Interface */
	private CameraInterfaceModule.CameraCallbackInterface cameraCallback = new CameraInterfaceModule.CameraCallbackInterface() {

		@Override
		public float getAutoCaptureThresholdInner() {
			return AUTO_CAPTURE_THRESHOLD_INNER;
		}

		@Override
		public float getAutoCaptureThresholdOuter() {
			return AUTO_CAPTURE_THRESHOLD_OUTER;
		}

		@Override
		public int getAutoCaptureWaitTime() {
			return AUTO_CAPTURE_WAIT_TIME;
		}

		@Override
		public CameraOverlayView getOverlayView() {
			return overlayView;
		}

		@Override
		public void setButtonEnabled(boolean enabled) {
			setButtonsEnabled(enabled);
		}
	};

	/** preview start callback listener */
	private CameraInterfaceModule.PreviewStartNotificationListener previewStartListener = new CameraInterfaceModule.PreviewStartNotificationListener() {

		// If onPause(true) marked the camera as stopped by the user, the flag is cleared and the
		// preview is stopped again, posted so that it runs after this callback returns. Otherwise
		// a layout deferred by initLayout is done now that the preview resolution can be read.
		@Override
		public void onCameraOpened() {
			CommonUtils.log("d", "mleader onCameraopended");
			cameraOpened = true;
			if (CameraStatus.cameraStoppedByUser) {
				CameraStatus.cameraStoppedByUser = false;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						stopCameraPreview();
					}
				}, 0);
			} else if (pendingInitLayout) {
				pendingInitLayout = false;
				initLayout();
			}

		}

		@Override
		public void onCameraReleased() {
			CommonUtils.log("d", "mleader onCamerareleased");
			cameraOpened = false;
		}

		// Waits 500 ms, then takes the first shot if any capture mode is on, sets the camera state
		// and notifies the host. The host is notified whether or not a shot was taken. With a
		// non-zero TAKE_PICTURE_DELAY_TIME it is notified before the shot.
		@Override
		public void onStartCameraPreview() {

			new Handler().postDelayed(new Runnable() {
				public void run() {
					if (autoCaptureEnabled || shotOnPreviewEnabled || previewPictureRecogEnabled) {
						if (TAKE_PICTURE_DELAY_TIME != 0) {
							new Handler().postDelayed(new Runnable() {
	
								@Override
								public void run() {
									// One-shot preview picture for non-MRZ types unless preview
									// recognition is on without FIND_EDGE_ON_PREVIEW; e.g. type 1
									// with preview recognition on and FIND_EDGE_ON_PREVIEW off
									// goes to mlTakePreviewPictureRecog, and type 10 always does.
									if (recogType != 10 && (!previewPictureRecogEnabled || MIDReaderProfile.getInstance().FIND_EDGE_ON_PREVIEW)) {
										cameraHandler.takeOneShotPreviewPicture();
									} else {
										cameraHandler.mlTakePreviewPictureRecog();
									}
								}
							}, TAKE_PICTURE_DELAY_TIME);
						} else if (recogType != 10 && (!previewPictureRecogEnabled || MIDReaderProfile.getInstance().FIND_EDGE_ON_PREVIEW)) {
							cameraHandler.takeOneShotPreviewPicture();
						} else {
							cameraHandler.mlTakePreviewPictureRecog();
						}
					}

					// Set on every preview start, after the optional shot has been requested or
					// scheduled.
					CameraStatus.cameraState = 2;

					moveToRecognizeListener.onCameraStarted();

				}

			}, 500);
		}
	};

	/** start camera failed callback listener */
	private CameraInterfaceModule.StartCameraFailedCallbackListener startCameraFailedCallback = new CameraInterfaceModule.StartCameraFailedCallbackListener() {

		// The camera-start failure is dropped when the host never set a listener.
		@Override
		public void callback() {
			if (startCameraFailedListener != null) {
				startCameraFailedListener.callback();
			}
		}
	};

	/** take picture failed callback listener */
	private CameraInterfaceModule.TakePictureFailedCallbackListener takePictureFailedCallback = new CameraInterfaceModule.TakePictureFailedCallbackListener() {

		// The take-picture failure is dropped when the host never set a listener.
		@Override
		public void callback() {
			if (takePictureFailedListener != null) {
				takePictureFailedListener.callback();
			}
		}
	};

	/**
	 * called when a picture has been taken; passes the crop rectangle in picture coordinates to the listener
	 */
	private CameraInterfaceModule.PictureCallbackListener pictureCallback = new CameraInterfaceModule.PictureCallbackListener() {

		@Override
		public void callback() {

			// The raw image is saved before the capture-only check, so it is kept in both modes.
			if (MIDReaderProfile.getInstance().SAVE_IMAGE_MODE) {
				CommonUtils.saveOriginRawImage(activity.getApplicationContext());
			}

			if (MIDReaderProfile.getInstance().ONLY_CAPTURE_IMAGE_MODE) {
				// Capture-only mode ends the activity with this result code and never reports a
				// crop rect.
				activity.setResult(123456);
				activity.finish();
			} else {
				// Stays empty on the failure paths, so the listener gets an empty rect together
				// with the error code.
				Rect convertedRect = new Rect();
				try {
					Bitmap originBitmap = RecognizeResult.getInstance().getOriginImage();

					if (MIDReaderProfile.getInstance().SAVE_IMAGE_ALL) {
						String fileName = "origin_image.jpg";
						CommonUtils.saveFile(activity.getApplicationContext(), CommonUtils.bitmapToByteArray(originBitmap),
								MIDReaderProfile.getInstance().SAVE_IMAGE_FOLDER, fileName);
					}

					// No picture available: report the empty rect with the error code and stop.
					if (originBitmap == null) {
						moveToRecognizeListener.callback(convertedRect, -1979019264);
						return;
					} else {
						int pictureWidth = originBitmap.getWidth();
						int pictureHeight = originBitmap.getHeight();
						Point pictureSize = new Point(pictureWidth, pictureHeight);

						if (recogType == 10) { // MRZ

							// Maps mrzRoi from overlay-view coordinates, through the preview
							// resolution, to picture pixels; this path needs overlayView to be
							// set.
							convertedRect = CommonUtils.convertDisplayROIToPictureROI(new Point(overlayView.getWidth(),
									overlayView.getHeight()), new Point(cameraHandler.getPreviewResolution()),
									new Point(pictureSize.x, pictureSize.y), mrzRoi);
							moveToRecognizeListener.callback(convertedRect, -1);
							return;

						}

						if (overlayView == null) {
							// Without an overlay the whole picture is the crop. CROP_POINT_RECT
							// gets a centred card-shaped rect in container coordinates; e.g. a
							// 1080 x 1920 portrait container gives width 925, height (int)(925 *
							// 0.63) = 582 and Rect(77, 669, 1002, 1251).
							convertedRect = new Rect(0, 0, pictureSize.x, pictureSize.y);

							int width;
							if (MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT) {
								width = previewContainer.getWidth() * 6 / 7;

							} else {
								width = previewContainer.getWidth() * 2 / 3;
							}
							// ISO ID-1 사이즈로 crop영역을 설정한다
							int height = (int) (width * 0.63f);
							int startX = (previewContainer.getWidth() - width) / 2;
							int startY = (previewContainer.getHeight() - height) / 2;
							Rect rect = new Rect(startX, startY, startX + width, startY + height);
							MIDReaderProfile.getInstance().CROP_POINT_RECT = rect;
						} else {

							// The guide rect is converted to picture pixels for the listener,
							// while the profile keeps it in view coordinates.
							Point viewSize = new Point(overlayView.getWidth(), overlayView.getHeight());
							Point previewSize = new Point(cameraHandler.getPreviewResolution());
							convertedRect = CommonUtils.convertDisplayROIToPictureROI(viewSize, previewSize, new Point(
									pictureSize.x, pictureSize.y), overlayView.getGuideRect());
							MIDReaderProfile.getInstance().CROP_POINT_RECT = overlayView.getGuideRect();

						}

						// Type 7 replaces whatever rect was computed with all -1 values; every
						// success path reports -1 as the result.
						if (recogType == 7) {
							convertedRect = new Rect(-1, -1, -1, -1);
							moveToRecognizeListener.callback(convertedRect, -1);
						} else {
							moveToRecognizeListener.callback(convertedRect, -1);
						}
					}
				} catch (Exception e) {
					// Reports whatever rect was computed before the exception (empty if none),
					// with the same error code as a missing picture.
					moveToRecognizeListener.callback(convertedRect, -1979019264);
					if (MIDReaderProfile.getInstance().DEBUGABLE) {
						e.printStackTrace();
					} else {
						CommonUtils.log("e", "error 2");
					}
				}
			}

		}
	};

	/** set Camera preview listener */
	private CameraInterfaceModule.PreviewPictureCallbackListener previewPictureCallback = new CameraInterfaceModule.PreviewPictureCallbackListener() {

		// Frames are dropped when no preview listener is set or a task is already in progress, so
		// at most one task is started per flag cycle. The task is built on the calling thread and
		// executed from runOnUiThread, as AsyncTask.execute expects the main thread. Both branches
		// report to recognitionCallback.
		@Override
		public void callback(final byte[] data, final Point[] faceLocationPoints) {

			if (previewRecognizeListener == null) {
				return;
			}

			if (recogType == 10) {
				if (!previewRecogInProgress) {
					previewRecognizeListener.onRecognitionStarted();

					final PassportPreviewRecogTask recogTask = new PassportPreviewRecogTask(activity, data,
							getPreviewResolution().x, getPreviewResolution().y, recognizer);

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// For MRZ the flag is set before execute, inside the same UI-thread
							// runnable.
							previewRecogInProgress = true;

							recogTask.setCallback(recognitionCallback);
							recogTask.setGuideRect(guideRect, cropRect);
							previewRecogTask = recogTask;
							recogTask.execute();

						}
					});
				}
			} else {

				CommonUtils.log("i", "mleader processIdCardRecognition " + " " + previewRecogInProgress);

				if (!previewRecogInProgress) {
					previewRecognizeListener.onRecognitionStarted();

					// The boolean argument is false only for credit cards (17); faceLocationPoints
					// is passed through unchanged.
					final PreviewRecogTask recogTask = new PreviewRecogTask(activity, data,
							getPreviewResolution().x, getPreviewResolution().y, recognizer, recogType != 17, faceLocationPoints);

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							recogTask.setCallback(recognitionCallback);
							recogTask.setGuideRect(guideRect, cropRect);
							previewRecogTask = recogTask;
							recogTask.execute();

							previewRecogInProgress = true;

						}
					});
				}
			}

		}
	};

	/** CallBack when Preview Recognized */
	private PassportPreviewRecogTask.RecognitionCallback recognitionCallback = new PassportPreviewRecogTask.RecognitionCallback() {

		@Override
		public void onComplete(boolean succeed) {

			// For credit cards (17) the overlay, when one was set, is told the result before the
			// activity check.
			if (recogType == 17 && getOverlayView() != null) {
				getOverlayView().foundEdgeCallBack(succeed, null);
			}
			// A finishing activity stops here, before any listener call or restart, so
			// previewRecogInProgress keeps its value.
			if (activity == null || activity.isFinishing()) {
				CommonUtils.log("e", "mleader recog RETURNS!!");
				return;
			}

			RecognizeResult result = RecognizeResult.getInstance();
			// for these types a result without a face photo counts as a failure
			if (recogType == 1 || recogType == 3 || recogType == 16) {
				try {
					// A null face array throws NullPointerException, which is caught below and
					// also counts as a failure.
					if (result.getPhotoFaceByte().length < 1) {
						succeed = false;
					}

				} catch (NullPointerException e) {
					succeed = false;
				}
			}

			if (succeed) {
				// Success leaves previewRecogInProgress set, so no further frames start tasks
				// until something restarts recognition.
				previewRecognizeListener.onRecognitionEnded();
			} else {
				CommonUtils.log("d", "mleader keep recoging");
				// Retries only when preview recognition is still enabled; see
				// setContinuePreviewRecognition.
				setContinuePreviewRecognition();

			}
		}
	};

	public float getAutoCaptureThresholdInner() {
		return AUTO_CAPTURE_THRESHOLD_INNER;
	}

	public float getAutoCaptureThresholdOuter() {
		return AUTO_CAPTURE_THRESHOLD_OUTER;
	}

	public CameraOverlayView getOverlayView() {
		return overlayView;
	}

	public Point getPictureSize() {
		return cameraHandler.getPictureSize();
	}

	/**
	 * Asks the handler each time; previewPictureCallback calls this twice per task, once for each
	 * dimension.
	 */
	public Point getPreviewResolution() {
		return cameraHandler.getPreviewResolution();
	}

	/**
	 * set camera preview layout size.
	 * 
	 */
	public void initLayout() {
		Point previewSize = cameraHandler.getPreviewResolution();
		if (previewSize == null) {
			return;
		}

		int previewWidth = previewSize.x;
		int previewHeight = previewSize.y;
		CommonUtils.log("d", "camera preview resolution Width : (" + previewWidth + ")," + "  Height : ("
				+ previewHeight + ")");
		CommonUtils.log("d", "camera picture resolution Width : (" + cameraHandler.getPictureSize().x + ")," + " Height :("
				+ cameraHandler.getPictureSize().y);

		DisplayMetrics metrics = new DisplayMetrics();
		// From API 17 getRealMetrics gives the full display size, including areas taken by system
		// bars.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			activity.getWindowManager().getDefaultDisplay().getRealMetrics(metrics);
		} else {
			activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		}

		int targetWidth = metrics.widthPixels;
		int targetHeight = metrics.heightPixels;

		CommonUtils.log("d", "camera preview layout Width : (" + targetWidth + ")," + " Height : ("
				+ targetHeight + ")");

		// The container's own params object is passed to getCameraScreenSize and then set back, so
		// the new size takes effect.
		ViewGroup.LayoutParams layoutParams = previewContainer.getLayoutParams();
		CommonUtils.getCameraScreenSize(previewWidth, previewHeight, targetWidth, targetHeight, layoutParams);

		previewContainer.setLayoutParams(layoutParams);

		try {
			if (overlayView != null) {
				// The overlay is detached from any parent it has, this container included, and
				// then added. A failure of addView is reported through the listener with a null
				// rect.
				if (overlayView.getParent() != null) {
					((ViewGroup) overlayView.getParent()).removeView(overlayView);

				}
				previewContainer.addView(overlayView);
			}
		} catch (Exception e) {
			moveToRecognizeListener.callback(null, -1979019264);
			if (MIDReaderProfile.getInstance().DEBUGABLE) {
				e.printStackTrace();
			} else {
				CommonUtils.log("e", "error 2.5");
			}
		}
	}

	/**
	 * initialise camera layout .
	 * 
	 */
	public void initLayout(View captureButton, CameraOverlayView view, int surfaceContainerViewId) {

		this.captureButton = captureButton;
		this.captureButton.setOnClickListener(this);
		this.overlayView = view;
		previewContainer = (FrameLayout) this.activity.findViewById(surfaceContainerViewId);
		previewContainer.removeAllViews();
		previewContainer.addView(cameraHandler.getPreview());

		// Cleared first so that a deferral left over from an earlier call does not fire for this
		// layout.
		pendingInitLayout = false;
		previewContainer.post(new Runnable() {
			@Override
			public void run() {
				if (!cameraOpened) {
					pendingInitLayout = true;
				} else {
					initLayout();
				}
			}
		});
	}

	/**
	 * @return : {@code true} if preview recognition in progress
	 */
	public boolean isPreviewRecogInProgress() {
		return previewRecogInProgress;
	}

	@Override
	public void onClick(View v) {
		if (v == captureButton) {
			if (SystemClock.elapsedRealtime() - lastClickTime < DOUBLE_CLICK_INTERVAL_MS) {
				return;
			}

			lastClickTime = SystemClock.elapsedRealtime();

			setButtonsEnabled(false);
			cameraHandler.mlTakePicture();
		}
	}

	/**
	 * call back when the activity is initialised. set camera size and start camera preview.
	 * 
	 */
	public void onCreate() {
		CommonUtils.log("v", "mleader os version : " + Build.VERSION.SDK_INT);
		CommonUtils.log("v", "mleader model : " + Build.MODEL);

		CameraStatus.cameraStoppedByUser = false;

		if (recogTypes != null && recogTypes.length > 0) {
			boolean isValid = false;
			CommonUtils.log("e", "mleader mRecogType = " + recogType);
			for (int type : recogTypes) {
				if (type == recogType) {
					CommonUtils.log("d", "mleader type = " + type);
					isValid = true;
				}
			}

			// An unlicensed type finishes the activity with -3, but the rest of onCreate still
			// runs.
			if (!isValid) {
				CommonUtils.log("e", "LICENSE_ERR_UNSUPPORTED_RECOGNITION_TYPE");
				activity.setResult(-3);
				activity.finish();
			}
		}

		cameraHandler.setPictureCallbackListener(pictureCallback);
		cameraHandler.setPreviewPictureCallbackListener(previewPictureCallback);
		cameraHandler.setPreviewStartNotificationListener(previewStartListener);
		cameraHandler.setTakePictureFailedCallbackListener(takePictureFailedCallback);
		cameraHandler.setStartCameraFailedCallbackListener(startCameraFailedCallback);
		cameraHandler.setCameraOrientation(cameraMode);
		cameraHandler.setAutoCaptureEnable(autoCaptureEnabled);
		cameraHandler.setPreviewCaptureEnable(previewPictureRecogEnabled);
		cameraHandler.setDebugable(MIDReaderProfile.getInstance().DEBUGABLE);

		cameraHandler.setRecogType(recogType);

		int resultInt;
		MIDReaderProfile profile = MIDReaderProfile.getInstance();

		// 만약 마쉬멜로 OS보다 낮은 버전에서는 딥러닝 사용이 불가능하게 한다.
		if (Build.VERSION.SDK_INT < 23) {
			profile.USE_DEEP_LEARNING = false;
		}

		// Runs after the SDK check above but before the per-type changes to USE_DEEP_LEARNING
		// further down, so it copies the deep-learning files for types 1 and 3 based on the
		// earlier value.
		saveDataFilesForType(recogType);

		recognizer = new IZMobileReader();
		resultInt = recognizer.init(this.activity);
		CommonUtils.log("d", "mleader mIZMobileReader initialize result :" + resultInt);

		// Each list holds the path returned for the profile's CRM or LEX file; for types 5 and 6
		// the lexicon name was just replaced in saveDataFilesForType.
		Vector<String> crmDataList = new Vector<String>();
		Vector<String> lexDataList = new Vector<String>();
		crmDataList
				.add(CommonUtils.saveDataFile(this.activity, profile.CRM_FILE_NAME, false));
		lexDataList
				.add(CommonUtils.saveDataFile(this.activity, profile.LEX_FILE_NAME, false));

		// resultInt is replaced only for types 1, 3, 8, 10 and 16; for other types the value from
		// init is logged.
		if (recogType == 1) {
			resultInt = recognizer.setDomain(10, crmDataList, lexDataList);

		} else if (recogType == 3 || recogType == 8) {
			resultInt = recognizer.setDomain(11, crmDataList, lexDataList);

		} else if (recogType == 10) {
			profile.USE_DEEP_LEARNING = false;
			resultInt = recognizer.setDomain(50, crmDataList, lexDataList);

		} else if (recogType == 16) {
			resultInt = recognizer.setDomain(60, crmDataList, lexDataList);

		} else if (recogType == 4) {
			profile.USE_DEEP_LEARNING = false;
			// The language choice sets both a code and a lexicon name, and the lists are rebuilt
			// so that the domain call below uses that lexicon.
			if (languageType == 1) {
				recognizer.setLanguageCode(10, 31);
				profile.LEX_FILE_NAME = "InzBrLt.lex";
			} else if (languageType == 2) {
				recognizer.setLanguageCode(50, 31);
				profile.LEX_FILE_NAME = "InzBrCn.lex";
			} else if (languageType == 3) {
				recognizer.setLanguageCode(0, 31);
				profile.LEX_FILE_NAME = "InzBrKr.lex";

			}

			crmDataList = new Vector<String>();
			lexDataList = new Vector<String>();
			crmDataList
					.add(CommonUtils.saveDataFile(this.activity, profile.CRM_FILE_NAME, false));
			lexDataList
					.add(CommonUtils.saveDataFile(this.activity, profile.LEX_FILE_NAME, false));
			recognizer.setDomain(20, crmDataList, lexDataList);

		}

		CommonUtils.log("d", "mleader setDomain resultInt = " + resultInt);

		if (recogType == 8) {
			profile.USE_DEEP_LEARNING = false;
			// For types 8 and 10 the deep-learning switch is turned off after the data files were
			// already copied.
			recognizer.setConfigurations(10, 5002, "paper");
			recognizer.setConfigurations(10, 5003, "0");

		} else if (recogType == 10) {
			profile.USE_DEEP_LEARNING = false;
			recognizer.setConfigurations(50, 5002, "paper");

		} else if (recogType == 17) {
			profile.USE_DEEP_LEARNING = false;
			// Credit cards use the lists built above; the defaults that follow are overwritten in
			// engine test mode.
			CommonUtils.log("v", "mleader setDomain = " + recognizer.setDomain(70, crmDataList, lexDataList));

			recognizer.setConfigurations(10, 5003, "0");

			CommonUtils.log("i", "mleader default SPLIT CARD ! " + recognizer.setConfigurations(70, 5006, "1 2 5"));

			resultInt = recognizer.setConfigurations(70, 5007, "8");
			CommonUtils.log("i", "mleader default DEV_VER ! " + resultInt);

			// in test mode the values given by setEngineParams are used
			if (profile.ENGINE_TEST_MODE) {
				CommonUtils.log("i", "mleader SPLITS! "+ engineSplits);
				// engineSplits and engineDevVer are null unless setEngineParams was called before
				// onCreate.
				int setConfigResult = recognizer.setConfigurations(70, 5006, engineSplits);
				CommonUtils.log("v", "mleader credit setConfiguration1 = " + setConfigResult);

				CommonUtils.log("i", "mleader DEVVER! "+ engineDevVer);
				resultInt = recognizer.setConfigurations(70, 5007, engineDevVer);
				CommonUtils.log("v", "mleader credit setConfiguration2 `1  = " + resultInt);
			}
		} else if (profile.CAPTURE_GUIDE_ONLY) {
			profile.USE_DEEP_LEARNING = false;
			recognizer.setConfigurations(10, 5002, "true");
		} else {
			// Reads USE_DEEP_LEARNING after the SDK check and any per-type changes above.
			recognizer.setConfigurations(10, 5003,
			profile.USE_DEEP_LEARNING ? "2" : "0"); //2:two, 0 : one
			recognizer.setConfigurations(11, 5004, "true");
		}

		CommonUtils.log("d", "mleader setConfiguration resultInt = " + resultInt);

		// Preview width cap: 4208 for types 5, 6, 18 and 19; 1280 with a fixed picture resolution
		// when flexible resolution is on below API 21; 2048 otherwise.
		if (recogType == 6 || recogType == 5
				|| recogType == 18 || recogType == 19) {

			profile.USE_DEEP_LEARNING = false;
			cameraHandler.setPreviewSizeMaxWidth(4208);
		} else if (profile.SET_USE_FLEXIBLE_RESOLUTION && Build.VERSION.SDK_INT < 21) {
			cameraHandler.setPreviewSizeMaxWidth(1280);
			cameraHandler.setPictureDesireResolution(900000);

		} else {
			cameraHandler.setPreviewSizeMaxWidth(2048);
		}
	}

	/**
	 * Copies the engine data files that a type needs; types without a case copy nothing here. Any
	 * exception finishes the activity with -3, while onCreate goes on after this returns.
	 */
	private void saveDataFilesForType(int recogType) {

		try {

			MIDReaderProfile profile = MIDReaderProfile.getInstance();
			switch (recogType) {

			case 1:
			case 3:
				// Read before onCreate applies its per-type deep-learning changes.
				if (profile.USE_DEEP_LEARNING) {
					CommonUtils.saveDataFile(activity, "DeepModel_TFLITE_DriveLIC.tflite", true);
					CommonUtils.saveDataFile(activity, "DeepModel_TFLITE_IssueDate.tflite", true);
					CommonUtils.saveDataFile(activity, "DeepModel_TFLITE_SSN.tflite", true);
					CommonUtils.saveDataFile(activity, "reflection.tflite", true);
					CommonUtils.saveDataFile(activity, "dlcode.traineddata", true);
					CommonUtils.saveDataFile(activity, "dlname.traineddata", true);
					CommonUtils.saveDataFile(activity, "iddate.traineddata", true);
					CommonUtils.saveDataFile(activity, "kor.traineddata", true);
					CommonUtils.saveDataFile(activity, "eng.traineddata", true);
				}
				break;

			case 5:
			case 6:

				// Replaces the lexicon name before onCreate builds its LEX list, so types 5 and 6
				// load this lexicon.
				profile.LEX_FILE_NAME = "InzCrKr.lex";
				saveCommonDataFiles();
				CommonUtils.saveDataFile(activity, "F0000000501_correctionData.xml", true);
				CommonUtils.saveDataFile(activity, "F0100020501_bizReg_Corr.xml", true);
				CommonUtils.saveDataFile(activity, "F0100023101_bizReg.xml", true);
				
				break;

			case 10:
				saveCommonDataFiles();
				CommonUtils.saveDataFile(activity, "F0190013301_passport.xml", true);
				CommonUtils.saveDataFile(activity, "F0190013301_passport_001.xml", true);
				CommonUtils.saveDataFile(activity, "F0190013302_passport_002.xml", true);
				CommonUtils.saveDataFile(activity, "F0190013303_passport_Corr.xml", true);
				break;

			case 17:
				saveCommonDataFiles();
				CommonUtils.saveDataFile(activity, "creditcard.tflite", true);
				CommonUtils.saveDataFile(activity, "F0090022501_common.xml", true);
				CommonUtils.saveDataFile(activity, "F0190022301_creditcard.xml", true);
				CommonUtils.saveDataFile(activity, "F0190022302_creditcard.xml", true);
				CommonUtils.saveDataFile(activity, "F0190022303_creditcard.xml", true);
				CommonUtils.saveDataFile(activity, "F0190022304_creditcard.xml", true);
				CommonUtils.saveDataFile(activity, "F0190022321_creditcard.xml", true);
				break;
			case 16:
				CommonUtils.saveDataFile(activity, "eng.traineddata", true);
				saveCommonDataFiles();
				CommonUtils.saveDataFile(activity, "F0100873901.xml", false);
				CommonUtils.saveDataFile(activity, "F0100883901.xml", false);
				CommonUtils.saveDataFile(activity, "F0100893901.xml", false);
				// The file name comes from the profile, not a fixed name.
				CommonUtils.saveDataFile(activity, profile.USE_FORM_LIST, true);
				CommonUtils.saveDataFile(activity, "reflection.tflite", true);
				break;
			case 18:
			case 19:
				saveCommonDataFiles();
				break;
			}
		} catch (Exception e) {
			CommonUtils.log("e", "mleader error " + e.getMessage());
			activity.setResult(-3);
			activity.finish();
		}

	}

	/**
	 * call back when the activity is paused. stop camera preview.
	 * 
	 */
	public void onPause() {
		CommonUtils.log("e", "mleader onPause()");
		cameraHandler.stopCameraPreview();

		// The sound pool is released on pause; the flag stays set, so onResume recreates the pool.
		if (MIDReaderProfile.getInstance().SET_USE_BEEP_SOUND) {
			BeepSoundPool.getInstance().releaseSoundPool();
		}
	}

	/**
	 * call back when the activity is paused.
	 * 
	 * @param isUserCalled
	 */
	public void onPause(boolean isUserCalled) {
		CameraStatus.cameraStoppedByUser = isUserCalled;
		onPause();
	}

	/**
	 * restart activity. restart camera preview and change button status
	 * 
	 */
	public void onRestart() {
		onPause();
		onResume();
		setButtonsEnabled(true);
	}

	/**
	 * call back when the activity is resumed. start camera preview.
	 * 
	 */
	public void onResume() {
		
		CommonUtils.log("e", "mleader onResume()");
		if (MIDReaderProfile.getInstance().SET_USE_BEEP_SOUND) {
			if (!BeepSoundPool.getInstance().createSoundPool(activity.getApplicationContext())) {
				MIDReaderProfile.getInstance().SET_USE_BEEP_SOUND = false;
			}
		}

		RecognizeResult result = RecognizeResult.getInstance();
		result.setEnableNextShot(recogType == 2);

		CommonUtils.log("i", "mleader onResume StartPreview");

		cameraHandler.startCameraPreview();
		cameraHandler.setCameraPreviewOrientation();

		cameraHandler.onResume();
	}

	/**
	 * call back when the activity is resumed.
	 * 
	 * @param isUserCalled
	 */
	public void onResume(boolean isUserCalled) {
		// Inverted on purpose: onResume(true) clears the flag, while onResume(false) sets it, so
		// the next onCameraOpened stops the preview again.
		CameraStatus.cameraStoppedByUser = !isUserCalled;
		onResume();
	}

	/**
	 * release resources.
	 * 
	 */
	public void release() {
		CommonUtils.log("i", "mleader recognize release()");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			releaseHandler.sendEmptyMessage(releaseMessageWhat);
		} else {
			if (releaseHandler != null) {
				releaseHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						releaseHandler.sendEmptyMessage(releaseMessageWhat);
					}

				}, 500);
			}
		}
		// The flag is cleared once no recognition task is running, so a queued message for a
		// running task leads to another round of release and releaseEngine waits for the task.
		if (previewRecogTask == null || previewRecogTask.getStatus() == AsyncTask.Status.FINISHED) {
			previewRecogInProgress = false;
		}
	}

	/**
	 * Preview recognition is switched off first, so a late recognition callback does not request
	 * another frame; the recognizer is only non-null after onCreate.
	 */
	public void releaseEngine() {
		CommonUtils.log("i", "mleader recognize releaseEngine()");
		setPreviewPictureRecogEnable(false);

		if (recognizer != null) {
			recognizer.release();
		}

		if (cameraHandler != null) {
			cameraHandler.releaseCamera();
		}

	}

	/**
	 * resume camera preview.
	 * 
	 */
	public void resumeCameraPreview() {
		// Restarts only the preview, without the beep, orientation and result steps of onResume.
		cameraHandler.startCameraPreview();
	}
	
	/**
	 * enable auto capture.
	 * 
	 * @param enabled
	 *            : {@code true} to enable mode
	 */
	public void setAutoCaptureEnable(boolean enabled) {
		// Forwarded to the handler now and also stored, because onCreate and onStartCameraPreview
		// read the stored value.
		if (cameraHandler != null) {
			cameraHandler.setAutoCaptureEnable(enabled);
		}
		this.autoCaptureEnabled = enabled;
	}

	/**
	 * set auto capture recognition threshold (default = 0.1)
	 * 
	 * @param threshold
	 *            value
	 */
	public void setAutoCaptureThreshold(float threshold) {
		// Changes only the inner threshold; cameraCallback reads it on each call.
		AUTO_CAPTURE_THRESHOLD_INNER = threshold;
	}
	
	/**
	 * set outer auto capture recognition threshold (default = 0.05)
	 * 
	 * @param threshold
	 *            value
	 */
	public void setAutoCaptureThresholdOuter(float threshold) {
		AUTO_CAPTURE_THRESHOLD_OUTER = threshold;
	}

	/**
	 * set auto capture wait time (default = 1000)
	 * 
	 * @param waitTime
	 *            value
	 */
	public void setAutoCaptureWaitTime(int waitTime) {
		AUTO_CAPTURE_WAIT_TIME = waitTime;
	}

	/**
	 * set {@code enabled} for taking photo capture button.
	 * 
	 * @param enabled
	 *            {@code true} to enable button
	 */
	public void setButtonsEnabled(boolean enabled) {
		// Acts only on a button registered through initLayout; with none set, nothing happens.
		if (enabled) {
			if (captureButton != null) {
				captureButton.setEnabled(true);
			} else {
				return;
			}
		} else {
			if (captureButton != null) {
				captureButton.setEnabled(false);
			} else {
				return;
			}
		}
	}

	/**
	 * when preview recognition failed, restart preview recognition process.
	 */
	public void setContinuePreviewRecognition() {

		// Clears the flag and requests the next frame only while preview recognition is enabled;
		// non-MRZ types with FIND_EDGE_ON_PREVIEW use a one-shot picture, all others
		// mlTakePreviewPictureRecog.
		if (previewPictureRecogEnabled) {

			previewRecogInProgress = false;

			if (recogType != 10 && MIDReaderProfile.getInstance().FIND_EDGE_ON_PREVIEW) {
				cameraHandler.takeOneShotPreviewPicture();
			}else {
				cameraHandler.mlTakePreviewPictureRecog();
			}
		}

	}

	public void setEngineParams(String splits, String devVer) {
		// Read only by onCreate, for credit cards in engine test mode, so it must be called before
		// onCreate.
		engineSplits = splits;
		engineDevVer = devVer;
		
	}

	/**
	 * no longer has any effect.
	 * 
	 * @param enable
	 */
	@Deprecated
	public void setFocusAndTakePictureEnable(boolean enable) {
	}

	public void setGuideRect(Rect guide, Rect crop) {
		// Read when each preview task is created, so a change applies from the next task on.
		this.guideRect = guide;
		this.cropRect = crop;
	}

	/**
	 * set {@code languageType} to set Recognition Bridge Recognition Type.
	 * 
	 * @param type
	 */
	public void setLanguageType(int type) {
		// Read only in onCreate for type 4, so it must be set before then.
		this.languageType = type;
	}

	/**
	 * Used only by the MRZ branch of pictureCallback.
	 */
	public void setMrzRoi(Rect mrzRoi) {
		this.mrzRoi = mrzRoi;
	}

	public void setPictureDesireResolution(int desireResolution) {

		// The requested pixel count is adjusted for the platform before it reaches the handler.
		int modifiedResolution = adjustPictureResolution(desireResolution);
		cameraHandler.setPictureDesireResolution(modifiedResolution);
	}

	private int adjustPictureResolution(int desireResolution) {

		int resolution = desireResolution;

		// Below API 21, flexible resolution always gives 900000 and otherwise values are capped,
		// e.g. 5000000 becomes 3000000 while 2000000 is kept; from API 21 the request passes
		// unchanged.
		if (Build.VERSION.SDK_INT < 21) {

			if (MIDReaderProfile.getInstance().SET_USE_FLEXIBLE_RESOLUTION) {
				resolution = 900000;
			} else {
				if (desireResolution > 3000000) {
					resolution = 3000000;
				}
			}
		}

		return resolution;
	}

	public void setPreviewCallbackListener(PreviewCallbackListener listener) {
		// Passed straight to the camera handler.
		cameraHandler.setPreviewCallbackListener(listener);
	}

	/**
	 * set preview recognition.
	 * 
	 * @param enabled
	 *            : {@code true} to enable mode
	 */
	public void setPreviewPictureRecogEnable(boolean enabled) {
		// Also read by onCreate for the handler, so after onCreate a change affects only the shot
		// choice and restarts here, not the handler setting.
		previewPictureRecogEnabled = enabled;
	}

	public void setPreviewRecognizeListener(PreviewRecognizeListener listener) {
		previewRecognizeListener = listener;
	}

	/**
	 * set recognition type
	 * 
	 * @param type
	 */
	public void setRecogType(int type) {
		// Must be called before onCreate, which checks and configures the engine from this value.
		this.recogType = type;
	}

	public void setStartCameraFailedListener(StartCameraFailedListener listener) {
		startCameraFailedListener = listener;
	}

	public void setTakePictureDelayTime(int time) {
		// In ms; read at each preview start.
		TAKE_PICTURE_DELAY_TIME = time;
	}

	public void setTakePictureFailedListener(TakePictureFailedListener listener) {
		takePictureFailedListener = listener;
	}

	public void stopCameraPreview() {
		cameraHandler.stopCameraPreview();
	}

	public void takePicture() {
		// Unlike onClick, this does not debounce or disable the button.
		cameraHandler.mlTakePicture();
	}

	/**
	 * Receives the crop rect and result from pictureCallback (-1 on success, an error code on
	 * failure; the rect is null when initLayout fails to add the overlay) and a notice after each
	 * preview start.
	 */
	public interface MoveToRecognizeActivityListener {
		public void callback(Rect cropRect, int result);

		public void onCameraStarted();
	}

	/**
	 * Started when a preview task begins; ended only on a successful recognition.
	 */
	public interface PreviewRecognizeListener {
		public void onRecognitionStarted();

		public void onRecognitionEnded();
	}

	public interface PreviewPassportRecognizeListener {
		public void callback();
	}

	public interface StartCameraFailedListener {
		public void callback();
	}

	public interface TakePictureFailedListener {
		public void callback();
	}

	/**
	 * Handed unchanged to the camera handler.
	 */
	public interface PreviewCallbackListener {
		public void onPreviewImage(byte[] data, int width, int height);
	}

	/** Handler to release resources */
	private Handler releaseHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Release is deferred while a preview recognition task is still running: release()
			// re-posts this message (after 500 ms below Android P), so the engine and camera are
			// only freed once previewRecogInProgress is false. The recognition callback clears the
			// flag only through setContinuePreviewRecognition with preview recognition enabled,
			// and release() itself clears it once the task has finished, so the retry ends in
			// releaseEngine.
			if (msg.what == releaseMessageWhat) {
				CommonUtils.log("i", "mleader recog release() previewRecogInProgress ?  " + previewRecogInProgress);
				if (previewRecogInProgress) {
					release();
				} else {
					releaseEngine();
				}

			}
		}
	};

}
