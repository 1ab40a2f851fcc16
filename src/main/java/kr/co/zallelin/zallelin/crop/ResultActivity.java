package kr.co.zallelin.zallelin.crop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import kr.co.pelrotro.R;

/**
 * 인식이 완료된 이후에 인식된 데이터들을 보기 위한 액티비티
 */
public class ResultActivity extends Activity implements View.OnClickListener {
    /** 인식된 이미지를 페이지별로 보여주는 뷰페이져 */
    private ViewPager mViewPager;

    /** 뷰페이져 페이져를 위한 어뎁터 */
    private ViewPagerAdapter mPagerAdapter;

    /** 결과 페이지 타이틀 */
    TextView tvTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);
        initUI();
    }

    /**
     * Ui 초기화 함수
     */
    private void initUI(){
        tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvClose = (TextView) findViewById(R.id.btn_close);
        tvClose.setOnClickListener(this);
        mViewPager = (ViewPager)findViewById(R.id.viewPager);

        /** ImageData 클래스로부터 인식이 완료된 이미지 데이터를 받아서 각 페이지별로 보여주기 위한 작업 (읽기)*/
        mPagerAdapter = new ViewPagerAdapter(getApplicationContext());
        // Shows the bitmaps stored in the shared ImageData singleton; they must be filled in
        // before this activity opens.
        mPagerAdapter.setBitmapList(ImageData.getInstance().getmBitmapList());
        mViewPager.setAdapter(mPagerAdapter);
        // Always opens on the first page.
        mViewPager.setCurrentItem(0);

    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bitmaps are released once the screen finishes; a screen recreated (e.g. on rotation)
        // shows them again.
        if (isFinishing()) {
            mPagerAdapter.clearBitmap();
            /** ImageData 클래스에 비트멥 데이터 삭제를 요청하는 작업*/
            ImageData.getInstance().cleanBitmapImages();
        }
    }
}
