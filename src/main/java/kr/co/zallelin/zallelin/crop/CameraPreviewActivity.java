/*
 * Runs a landscape camera preview for capturing a card and hands the auto-cropped result back to
 * the caller. Library settings go into the MIDReaderProfile singleton before the layout is
 * inflated, and then a CameraPreviewInterface is built around the shutter button and a
 * CustomPaperTypeOverlayView. After a capture, the preview callback passes the card rectangle to
 * recognizeImage, which starts auto-crop recognition through RecognizeInterface. When recognition
 * succeeds, onFinish rotates the result image by 90 degrees and stores it as JPEG Base64 in
 * MainActivity.ocrImageBase64 before the activity finishes. The lifecycle callbacks forward
 * resume, pause and release to the preview interface.
 */
package kr.co.zallelin.zallelin.crop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.quariro.mobile.data.MIDReaderProfile;
import com.quariro.mobile.data.RecognizeResult;
import com.quariro.mobile.edit.ImgUtils;
import com.quariro.mobile.recogdemolib.CameraPreviewInterface;
import com.quariro.mobile.recogdemolib.CameraPreviewInterface.MoveToRecognizeActivityListener;
import com.quariro.mobile.recogdemolib.CameraPreviewInterface.StartCameraFailedListener;
import com.quariro.mobile.recogdemolib.RecognizeInterface;
import com.quariro.mobile.recogdemolib.RecognizeInterface.RecognizeFinishListener;
import com.quariro.mobile.util.CommonUtils;
import com.quariro.mobile.view.CardPointView;

import kr.co.pelrotro.R;
import kr.co.zallelin.zallelin.MainActivity;
import kr.co.zallelin.zallelin.etc.ImageUtil;

public class CameraPreviewActivity extends Activity implements OnClickListener{
	private Button btTakePicture;

	private CameraPreviewInterface mCameraPreviewInterface;
	private RecognizeInterface mRecognizeInterface;
	private CustomPaperTypeOverlayView overlayView;
	private RecognizeResult mResult;
	private int mCameraRunType = 8;
	private int mResolution = 600;
	private boolean first = true;
	private boolean isTest = false;
	ImageView previewResult;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A restored instance closes at once instead of rebuilding the camera session, so only a
		// fresh launch ever reaches the preview setup.
		if(savedInstanceState != null) {
			finish();
			return;
		}

		/**
		 * 라이브러리 설정부가 setContentView 보다 상위에 있어야 한다.
		 */
		MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT = false; // 화면 전체를 PORTRAIT 으로 변경하여 표시할 것인지 선택하는 변수, 사용자가 가로화면으로 어플을 만든 경우에는 아래 변수를 true로 바꾸어야 세로화면으로 사용이 가능하다.
		MIDReaderProfile.getInstance().SET_FORCE_FIT_CAMERA_FULL_SCREEN = false; // 카메라 화면을 상단에 꽉차게 표시할 것인지 선택하는 변수
		// Orientation is fixed to landscape here and resolution to mResolution; any orientation or
		// resolution extras on the launching intent are not read.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		setContentView(R.layout.activity_camera_preview_port);

		btTakePicture = (Button) findViewById(R.id.button_take_camera);
		findViewById(R.id.btnClose).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		previewResult = (ImageView) findViewById(R.id.previewResult);
		// The test-preview click handler and the isTest branch of onFinish both dereference
		// previewResult, so a layout without it ends the activity.
		if(previewResult == null){
			finish();
			return;
		}

		previewResult.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Undoes the isTest branch of onFinish: the paused camera resumes and the shown
				// result image is hidden.
				mCameraPreviewInterface.onResume();
				previewResult.setVisibility(View.GONE);
			}
		});

		overlayView = new CustomPaperTypeOverlayView(this);
		overlayView.invalidate();

		mCameraRunType = 8;

		// The capture listener is passed to the constructor, so recognition can only start through
		// its callback.
		mCameraPreviewInterface = new CameraPreviewInterface(this, mMoveToRecognizeActivityListener, 0);
		mCameraPreviewInterface.setRecogType(mCameraRunType);



		// 600 * 10000 gives 6,000,000, which is passed to the library as the desired picture
		// resolution.
		mCameraPreviewInterface.setPictureDesireResolution(mResolution*10000);
		mCameraPreviewInterface.setAutoCaptureEnable(true);

		mCameraPreviewInterface.setStartCameraFailedListener(mStartCameraFailedListener);
		mCameraPreviewInterface.onCreate();
		// Must run after the interface's onCreate; it binds the shutter button, the overlay and
		// the R.id.camera_preview container.
		mCameraPreviewInterface.initLayout(btTakePicture,overlayView, R.id.camera_preview);
	}

	@Override
	protected void onResume(){
		super.onResume();
		if(first) {
			first = false;
		}

		// onCreate can return before creating the interface, and onDestroy nulls it, so every
		// lifecycle forward checks for null.
		if(mCameraPreviewInterface != null){
			mCameraPreviewInterface.onResume();
		}
	}

	@Override
	protected void onPause(){
		super.onPause();
		if(mCameraPreviewInterface != null){
			mCameraPreviewInterface.onPause();
		}
	}

	@Override
	protected void onDestroy(){
		if(mCameraPreviewInterface != null){
			mCameraPreviewInterface.release();
			// Nulling after release makes any later lifecycle forward skip the released object.
			mCameraPreviewInterface = null;
		}

		if(mRecognizeInterface != null){
			mRecognizeInterface.onDestroy();
		}

		// mResult holds the RecognizeResult singleton, so clean() is applied to that shared
		// instance.
		if(mResult != null){
			mResult.clean();
		}

		super.onDestroy();
	}

	/******************************************************************************************************************
	 * 카메라를 실행시키고, callback리스너인 mStartCameraFailedListener 는 카메라 정상 실행 여부를 알려준다.
	 * 카메라 정상 실행이 되지 않는 경우 mStartCameraFailedListener 의 callback 함수를 실애하여 Activity 를 종료한다.
	 */
	private MoveToRecognizeActivityListener mMoveToRecognizeActivityListener = new MoveToRecognizeActivityListener(){

		/**
		 * capture 이후 콜백함수 설정
		 * @param cardRect 영상에서의 위치
		 * @param width 영상의 가로길이
		 */
		@Override
		public void callback(Rect cardRect, int width) {
			// Only the card rectangle is used; the image width argument is ignored.
			recognizeImage(cardRect);
		}


		@Override
		public void onCameraStarted() {

		}
	};

	private StartCameraFailedListener mStartCameraFailedListener = new StartCameraFailedListener(){
		@Override
		public void callback() {
			finish();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Whatever a started sub-activity returns is passed through unchanged to this activity's
		// caller.
		setResult(resultCode, data);
		finish();
	}

	/*****************************************************************************************
	 * 인식 화면을 설정하고 자동 크롭 인식을 실행한다.
	 */
	public void recognizeImage(Rect rect){
		//get interface
		CardPointView cardPointView = (CardPointView) findViewById(R.id.view_image);
		// The recognition view is revealed over the preview before recognition starts.
		cardPointView.setVisibility(View.VISIBLE);

		//set card point type
		if(MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT) {
			// With SET_USER_SCREEN_PORTRAIT set to false in onCreate, this branch is skipped and
			// the view keeps its default point type.
			cardPointView.setCardPointType("card_point_port_id");

		}

		//set dot image
		cardPointView.setCropDotImage(R.drawable.ml_img_cutting,R.drawable.ml_img_cutting);

		//set crop line lines color
		cardPointView.setCropLineColor(1, 100, 255, 90,  0, 4 /getResources().getDisplayMetrics().density);


		// Each capture builds a new recognizer and keeps it in the field so onDestroy can shut it
		// down.
		mRecognizeInterface = new RecognizeInterface(this,rect,mCameraRunType, mRecognizeFinishListener);
		mRecognizeInterface.initLayout(cardPointView);
		// The outcome arrives asynchronously in mRecognizeFinishListener.onFinish.
		mRecognizeInterface.startRecognizeAutoCrop();
	}

	private RecognizeFinishListener mRecognizeFinishListener = new RecognizeFinishListener(){

		// Success needs the callback result, the singleton's getRetValue() and mCameraRunType to
		// match (353637664, 353637664 and 8). Any other result skips straight to finish() with no
		// result set, so the caller receives RESULT_CANCELED.
		@Override
		public void onFinish(int result) {
			/*******************************************************************
			 * 인식된 결과값에 대해서 설정
			 */
			if(result == 353637664 && mCameraRunType == 8) {
				mResult = RecognizeResult.getInstance();
				// The singleton's own return value is checked again; a mismatch shows a failure
				// toast and the activity still finishes.
				if(mResult != null && mResult.getRetValue() == 353637664){
					if(isTest) {
						mCameraPreviewInterface.onPause();
						Bitmap bitmap = rotateFunction(mResult.getRecogResultImage(false), 90);
				// 테스트용
						previewResult.setVisibility(View.VISIBLE);
						previewResult.setImageBitmap(bitmap);
						// Returning here skips finish(), so the activity stays open showing the
						// image until it is tapped.
						return;
					} else {
						setResultData();
					}
				} else {
					Toast.makeText(CameraPreviewActivity.this,
							"이미지 인식에 실패하였습니다.", Toast.LENGTH_SHORT).show();
				}
			}

			finish();	// 종료
		}

	};

	// region 결과값 처리부
	private void setResultData() {
		if (mResult != null) {
			// The recognition image is turned 90 degrees, matching the rotation used by the test
			// branch.
			Bitmap bitmap =  rotateFunction(mResult.getRecogResultImage(false), 90);

			if(MIDReaderProfile.getInstance().SAVE_IMAGE) {
				// Saving happens before the null check, so it runs even when the rotated bitmap is
				// null.
				CommonUtils.saveFile(getApplicationContext(), CommonUtils.bitmapToByteArray(bitmap), MIDReaderProfile.getInstance().SAVE_IMAGE_FOLDER, "crop_image.jpg");
			}

			if (bitmap != null) {
				try {
					// The image travels through a static field, not the intent; the intent carries
					// only the boolean "img" flag. Quality 100 is passed to the JPEG encoder.
					MainActivity.ocrImageBase64 = ImageUtil.bitmapToJpgBase64(bitmap, 100);
					// The bitmap is recycled right after encoding, so it must not be drawn
					// afterwards.
					bitmap.recycle();

					Intent intent = new Intent();
					intent.putExtra("img", true);
					// RESULT_OK is delivered when onFinish calls finish(); the failure paths set
					// no result, so they end as canceled.
					setResult(RESULT_OK, intent);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "이미지 인식에 실패하였습니다.", Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(this, "이미지 인식에 실패하였습니다.", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onClick(View v) {
	}

	private Bitmap rotateFunction(Bitmap bMap, int type){
		// The angle is handed to the library unchanged; every caller here passes 90.
		return ImgUtils.getRotatedBitmap(bMap, type);
	}
}
