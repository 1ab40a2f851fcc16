package com.quariro.mobile.recogdemolib;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;

import com.quariro.izmobilereader.IZMobileReader;
import com.quariro.izmobilereader.IZMobileReaderJNI;
import com.quariro.izmobilereader.IZMobileReaderResult;
import com.quariro.izmobilereader.IZMobileReaderResultRgb;
import com.quariro.mobile.data.MIDReaderProfile;
import com.quariro.mobile.data.RecognizeResult;
import com.quariro.mobile.util.CommonUtils;
import com.quariro.mobile.view.CardPointView;

import java.util.Vector;

/**
 * Crops and recognises the picture stored in RecognizeResult (the origin image), either at the
 * edges the reader finds inside the given picture rectangle (auto crop) or at the points the user
 * placed on the CardPointView (manual crop). Documents (type 8) are only cropped; other types are
 * also read by the reader. The result goes to RecognizeResult.setRecognizeResult, and the
 * listener gets RECOGNIZE_SUCCESS or the reader's error code, on the main thread.
 */
public class RecognizeInterface {

	/**
	 * Reported to the listener and to setRecognizeResult on success, in place of the reader's
	 * MR_SUCCESS.
	 */
	private static final int RECOGNIZE_SUCCESS = 353637664;
	/** image format argument of the reader calls: R, G, B, A bytes */
	private static final int IMAGE_RGBA = 6;

	private final Activity activity;
	private final Rect pictureRoi;
	private final int recogType;
	private final RecognizeFinishListener listener;

	private CardPointView cardPointView;
	/**
	 * Only the latest run is kept, so onDestroy cancels only that one.
	 */
	private AsyncTask<Void, Void, Integer> task;

	public interface RecognizeFinishListener {
		void onFinish(int result);
	}

	/**
	 * @param pictureRoi where the card is expected in the picture, or null for the whole picture
	 * @param recogType recognition type (8: document)
	 */
	public RecognizeInterface(Activity activity, Rect pictureRoi, int recogType, RecognizeFinishListener listener) {
		this.activity = activity;
		this.pictureRoi = pictureRoi;
		this.recogType = recogType;
		this.listener = listener;
	}

	/** Shows the picture on the view, without crop points until enableCropUI(true). */
	public void initLayout(CardPointView view) {
		cardPointView = view;
		// MODE_NONE hides the crop points.
		cardPointView.setViewMode(CardPointView.MODE_NONE);
		cardPointView.setImageBitmap(RecognizeResult.getInstance().getOriginImage());
	}

	public void startRecognizeAutoCrop() {
		start(null);
	}

	/** Crops at the points shown on the view (mapped to the picture). */
	public void startRecognizeViaManuallyCrop() {
		Vector<Point> points = cardPointView.getPointList();
		// Exactly four points are needed. Otherwise the listener is called at once, on the calling
		// thread, and no task starts.
		if (points == null || points.size() != 4) {
			listener.onFinish(IZMobileReaderJNI.ERR_MR_INVALID_PARAMS);
			return;
		}
		start(points.toArray(new Point[4]));
	}

	/** Shows or hides the crop points the user can drag. */
	public void enableCropUI(boolean enable) {
		cardPointView.setViewMode(enable ? CardPointView.MODE_CROP : CardPointView.MODE_NONE);
		cardPointView.invalidate();
	}

	/** No result is delivered after this. */
	public void onDestroy() {
		if (task != null) {
			// cancel(false) does not stop doInBackground; the reader is still released. AsyncTask
			// then calls onCancelled instead of onPostExecute, so the listener is not called.
			task.cancel(false);
		}
	}

	private void start(final Point[] cropPoints) {
		task = new AsyncTask<Void, Void, Integer>() {
			@Override
			protected Integer doInBackground(Void... voids) {
				// A new reader for each run, released in finally even on an early return or an
				// exception.
				IZMobileReader reader = new IZMobileReader();
				try {
					return recognize(reader, cropPoints);
				} finally {
					reader.release();
				}
			}

			@Override
			protected void onPostExecute(Integer result) {
				// Runs on the main thread.
				listener.onFinish(result);
			}
		};
		task.execute();
	}

	private int recognize(IZMobileReader reader, Point[] cropPoints) {
		long beginTime = System.currentTimeMillis();
		// a fresh bitmap, since the conversion below recycles it
		Bitmap picture = RecognizeResult.getInstance().getOriginImage();
		if (picture == null) {
			return IZMobileReaderJNI.ERR_MR_INVALID_PARAMS;
		}
		// Read before the conversion, which recycles the bitmap.
		int width = picture.getWidth();
		int height = picture.getHeight();
		byte[] rgba = CommonUtils.convertBitmapToRgb(picture);

		// Every early return hands the reader's error code to the listener unchanged.
		int ret = reader.init(activity);
		if (ret != IZMobileReaderJNI.MR_SUCCESS) {
			return ret;
		}

		Point[] points = cropPoints;
		if (points == null) {
			points = new Point[4];
			// Without pictureRoi an empty rect goes to the reader, which by the constructor's
			// contract means the whole picture.
			Rect guide = pictureRoi != null ? pictureRoi : new Rect(0, 0, 0, 0);
			ret = reader.findEdgePoints(IMAGE_RGBA, rgba, rgba.length, width, height, guide, new Rect(0, 0, 0, 0), new Rect(0, 0, 0, 0), points);
			if (ret != IZMobileReaderJNI.MR_SUCCESS) {
				return ret;
			}
		}

		IZMobileReaderResultRgb crop = new IZMobileReaderResultRgb();
		// Both crop paths, found edges or the user's points, go through this step.
		ret = reader.transformPerspective(IMAGE_RGBA, rgba, rgba.length, width, height, points, crop);
		if (ret != IZMobileReaderJNI.MR_SUCCESS) {
			return ret;
		}

		IZMobileReaderResult result = new IZMobileReaderResult();
		// Documents skip setDomain and recognize; the crop itself becomes the result.
		if (recogType == 8) {
			result.rgbData = crop.rgbData;
			result.rgbDataLen = crop.rgbDataLen;
			result.rgbWidth = crop.rgbWidth;
			result.rgbHeight = crop.rgbHeight;
		} else {
			Vector<String> crmFiles = new Vector<String>();
			Vector<String> lexFiles = new Vector<String>();
			// The profile's CRM_FILE_NAME and LEX_FILE_NAME files, from saveDataFile, are the only
			// entries of the two lists.
			crmFiles.add(CommonUtils.saveDataFile(activity, MIDReaderProfile.getInstance().CRM_FILE_NAME, false));
			lexFiles.add(CommonUtils.saveDataFile(activity, MIDReaderProfile.getInstance().LEX_FILE_NAME, false));
			ret = reader.setDomain(getDomain(), crmFiles, lexFiles);
			if (ret == IZMobileReaderJNI.MR_SUCCESS) {
				// Reads the cropped image, not the original picture.
				ret = reader.recognize(IMAGE_RGBA, crop.rgbData, crop.rgbDataLen, crop.rgbWidth, crop.rgbHeight, new Rect(0, 0, 0, 0), 0, result);
			}
			if (ret != IZMobileReaderJNI.MR_SUCCESS) {
				return ret;
			}
		}

		RecognizeResult recognizeResult = RecognizeResult.getInstance();
		recognizeResult.setCroppedPoints(points);
		// Elapsed seconds, including init and cropping. E.g. 2350 ms gives 2.35f.
		recognizeResult.setRecognizeResult(activity, RECOGNIZE_SUCCESS, result, (System.currentTimeMillis() - beginTime) / 1000f);
		return RECOGNIZE_SUCCESS;
	}

	/** reader domain of the recognition type, as CameraPreviewInterface sets it */
	private int getDomain() {
		// Unlisted types map to 10; type 8 never gets here.
		switch (recogType) {
			case 3: return 11;
			case 4: return 20;
			case 10: return 50;
			case 16: return 60;
			case 17: return 70;
			default: return 10;
		}
	}
}
