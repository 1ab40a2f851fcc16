/*
 * Takes a picture region and recognition type from the launching intent and runs auto-crop
 * recognition on it through RecognizeInterface, showing a progress view with the buttons disabled.
 * The finish listener either ends the activity or reveals the crop UI and buttons. The user can
 * then adjust the crop and press recognize, which starts the manual-crop run and disables the UI
 * again. Screen orientation comes from the shared MIDReaderProfile flag, and the activity refuses
 * to restore from saved state.
 */
package kr.co.zallelin.zallelin.crop;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quariro.mobile.data.MIDReaderProfile;
import com.quariro.mobile.recogdemolib.RecognizeInterface;
import com.quariro.mobile.view.CardPointView;

import kr.co.pelrotro.R;

/**
 * 자동크롭 이후 크롭 정보를 보정하고 인식을 수행하기 위한 액티비티
 */
public class RecognizeActivity extends Activity implements View.OnClickListener {
    /** 인식 수행을 위한 인터페이스 클래스 */
    private RecognizeInterface mRecognizeInterface = null;

    /** 인식 타입 */
    private int mCameraRunType;

    /** 크롭 및 인식이 진행되는 중임을 알리는 뷰 */
    private FrameLayout mProgressbar;
    /** 수동크롭 및 인식 시작 버튼 */
    private TextView mRecognizeButton;
    /** 액티비티 종료 버튼 */
    private TextView mCloseButton;
    /** 타이틀 레이어 */
    private LinearLayout mTitleLayout;

    /**
     * Passed to RecognizeInterface at construction. onFinish always hides the progress view, then
     * either closes the activity or switches back to the editable state.
     */
    private RecognizeInterface.RecognizeFinishListener mRecognizeFinishListener = new RecognizeInterface.RecognizeFinishListener() {
        /**
         * 인식 결과 리스너
         * @param resultCode 인식 에러 코드
         */
        @Override
        public void onFinish(int resultCode) {
            if(mProgressbar != null) {
                mProgressbar.setVisibility(View.GONE);
            }
            // 자동크롭으로 인식이 끝난 경우
            if(resultCode == 353637664) {
                // Only type 8 returns an intent carrying recog_type. Other types finish without
                // calling setResult here.
                if(mCameraRunType == 8){
                    Intent intent = new Intent();
                    intent.putExtra("recog_type", mCameraRunType);
                    setResult(RESULT_OK, intent);
                }
                finish();
            } else {
                // Re-enables the recognize button disabled in onClick, and the close button
                // disabled in onCreate, so the user can correct the crop or leave.
                mTitleLayout.setVisibility(View.VISIBLE);
                mRecognizeInterface.enableCropUI(true);
                mRecognizeButton.setEnabled(true);
                mCloseButton.setEnabled(true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A recreated instance finishes immediately instead of restoring, so recognition never
        // resumes after recreation.
        if(savedInstanceState != null) {
            finish();
            return;
        }

        Intent intent = getIntent();
        Rect pictureRoi = null;

        // With no extras at all, pictureRoi stays null and mCameraRunType keeps the field default
        // 0, and setup continues.
        if(intent.getExtras() != null) {
            final Bundle bundle = intent.getExtras();
            if(bundle != null) {
                pictureRoi = bundle.getParcelable("picture_roi");
                // A missing recog_type key defaults to 8.
                mCameraRunType = bundle.getInt("recog_type", 8);
                // Type 11 finishes at once, with nothing to recognise.
                if(mCameraRunType == 11){
                    setResult(RESULT_OK);
                    finish();
                    return;
                }
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        }

        if(MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT = true;
        }else{
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT = false;
        }

        setContentView(R.layout.activity_recognize);

        mTitleLayout = (LinearLayout)findViewById(R.id.layout_recog_result_top);
        mProgressbar = (FrameLayout) findViewById(R.id.layout_recog_result_frame_progress);
        mCloseButton = (TextView) findViewById(R.id.layout_recog_result_btn_close);
        mRecognizeButton = (TextView) findViewById(R.id.layout_recog_result_btn_recognize);

        // The screen starts in the busy state. Both buttons stay disabled until onFinish enables
        // them.
        mProgressbar.setVisibility(View.VISIBLE);
        mTitleLayout.setVisibility(View.GONE);
        mRecognizeButton.setOnClickListener(this);
        mRecognizeButton.setEnabled(false);
        mCloseButton.setOnClickListener(this);
        mCloseButton.setEnabled(false);

        CardPointView orgView = (CardPointView) findViewById(R.id.view_image);
        if(MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT){
            orgView.setCardPointType("card_point_port_id");
        }
        orgView.setCropDotImage(R.drawable.ml_img_cutting, R.drawable.ml_img_cutting);
        // The stroke width is scaled by display density. Example: at density 2.0 the last argument
        // is 4.0/2.0 = 2.0.
        orgView.setCropLineColor(1, 100, 255, 90, 0, 4.0f / getResources().getDisplayMetrics().density);

        // The interface must be bound to orgView through initLayout before auto-crop starts.
        mRecognizeInterface = new RecognizeInterface(this, pictureRoi, mCameraRunType, mRecognizeFinishListener);
        mRecognizeInterface.initLayout(orgView);
        mRecognizeInterface.startRecognizeAutoCrop();
    }

    @Override
    protected void onDestroy() {
        // The null check covers the early returns in onCreate, which finish before the interface
        // is created.
        if(mRecognizeInterface != null) {
            mRecognizeInterface.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onClick(View view) {
        if(view == mCloseButton) {
            setResult(RESULT_CANCELED);
            finish();
        } else if(view == mRecognizeButton) {
            mProgressbar.setVisibility(View.VISIBLE);
            mRecognizeButton.setEnabled(false);
            mRecognizeInterface.enableCropUI(false);
            mRecognizeInterface.startRecognizeViaManuallyCrop();
        }
    }
}
