package kr.co.zallelin.zallelin.crop;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.Toast;

import com.quariro.mobile.data.MIDReaderProfile;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CameraPreviewHelper {
	public static final int REQUEST_RECOG_RESULT = 10099;
	private static final String PATH_SAVE = Environment.getExternalStorageDirectory()
			.getAbsolutePath() + "/tmp/";

	/**
	 * The profile flags are written several times; only the final values, SAVE_IMAGE and
	 * SAVE_IMAGE_ALL both false, take effect.
	 */
	public static void startCameraPreview(Activity activity, int orientation, int resolution) {

		MIDReaderProfile.getInstance().SAVE_IMAGE = false;
		MIDReaderProfile.getInstance().DEBUGABLE = true;
		MIDReaderProfile.getInstance().SAVE_IMAGE_ALL = true;
		MIDReaderProfile.getInstance().SAVE_IMAGE = true;
		// The save folder name is the external storage tmp folder plus a timestamp, so each launch
		// gets its own folder.
		MIDReaderProfile.getInstance().SAVE_IMAGE_FOLDER = PATH_SAVE
				+ getTime();

		MIDReaderProfile.getInstance().SAVE_IMAGE_ALL = false; // true 설정시 인식과정을 포함한 이미지가 폴더에 저장
		MIDReaderProfile.getInstance().SAVE_IMAGE = false;     // true 설정시 인식과정을 포함한 이미지가 폴더에 저장


		Intent intent =  new Intent(activity, CameraPreviewActivity.class);
		// STEP 선언
		intent.putExtra("STEP", 0);
		// 화면 방향 선언
		intent.putExtra("orientation", orientation);
		// 해상도 선언
		intent.putExtra("resolution", resolution);
		intent.putExtra("taking_type", 1);

		// The caller must forward this request code's result to activityResult from its own
		// onActivityResult.
		activity.startActivityForResult(intent, REQUEST_RECOG_RESULT);
	}

	private static String getTime() {
		// The pattern uses kk, hour 1 to 24, so midnight formats as 24; for example 20240101 at
		// 00:05:09 becomes 20240101240509.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddkkmmss",
				Locale.KOREA);
		Date currentTime = new Date();
		String dTime = formatter.format(currentTime);
		return dTime;
	}

	/**
	 * 리턴 값이 RESULT_OK일 경우는 ResultImageActivity 실행, 아닐경우는 실패처리
	 */
	public static void activityResult(Activity activity, int resultCode, Intent data) {
		// 주의 : CameraPreviewHelper.REQUEST_RECOG_RESULT 에 대한 결과물이
		// 해당 액티비티 OnActivityResult 에서 Receive 한다.
		if (resultCode == Activity.RESULT_OK) {

			Intent intent = new Intent(activity, ResultImageActivity.class);

			// STEP and recog_type are copied only when the result carries extras; recog_type
			// defaults to 8.
			if (data != null && data.getExtras() != null) {
				// bundle 형태로 넘어왔을 경우, 적절한 intent 실행
				intent.putExtra("STEP", data.getIntExtra("STEP", 0));
				intent.putExtra("recog_type", data.getIntExtra("recog_type", 8));
			}

			activity.startActivity(intent);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			Toast.makeText(activity, "촬영이 취소되었습니다.", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, "이미지 인식에 실패하였습니다.", Toast.LENGTH_SHORT).show();
		}
	}
}
