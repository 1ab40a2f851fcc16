/*
 * Draws the capture guide over the camera preview: a dark mask around a centred card-shaped
 * rectangle, four corner bitmaps, a text line above the card and an optional alert icon in its
 * centre. The base class reports detected edge points through mFoundEdgeCallBackListener.
 * processFoundEdge then chooses which corner bitmaps, text and colours to use, and the view
 * redraws. Null points select the fail state, all points inside the guide rectangle select
 * success, and anything else selects the neutral "before" set. mGuideRect is rebuilt on every
 * draw, so the containment test always uses the rectangle from the last frame drawn.
 */
package kr.co.zallelin.zallelin.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;

import com.quariro.mobile.data.MIDReaderProfile;
import com.quariro.mobile.view.overlay.CameraOverlayView;

import kr.co.pelrotro.R;

public class CustomPaperTypeOverlayView extends CameraOverlayView {

    protected Paint mEdgePaint;
    protected int mEdgeStrokeWidth;
    protected Path mEdgePath;

    private Paint mOuterRectPaint; // 마스크영역 처리를 위한 변수
    /**
     * The card height is the card width times this ratio.
     */
    private float mIdCardRatio = 0.63f;// 마스크 영역의 비율 설정(주민등록증이나 운전면허증 인 경우 보통 0.63 으로 설정한다)

    protected Paint mGuidePaint; // 가이드 문자열을 표시하기 위한 변수
    private int mGuideTextSize; // 가이드 문자열의 크기
    private String mGuideString = ""; // 가이드 문자열


    /**
     * Latest points from the edge callback; null means nothing was reported.
     */
    private Point[] foundEdgePoints;

    private boolean isFindingSuccess;

    private Paint mTextPaint;

    private Bitmap alertBitmap;
    /**
     * The icon drawn in the card centre; null hides it. Only setAlertGuideString sets it, and
     * processFoundEdge clears it whenever points arrive.
     */
    private Bitmap drawBitmap;

    private Bitmap guideLT, guideLB, guideRT, guideRB;

    // region 생성자 부
    public CustomPaperTypeOverlayView(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context){
        // The text size scales with screen density; for example, densityDpi 480 gives 480 / 9 = 53
        // px. It must be set before initDrawEdge copies it into mTextPaint.
        mGuideTextSize = context.getResources().getDisplayMetrics().densityDpi / 9;

        // Registering this listener is what drives every later state change of the overlay.
        super.setFoundEdgeCallbackListener(mFoundEdgeCallBackListener);

        initDrawEdge();
    }

    // endregion

    /**
     * 가이드 문자열과 마스크 영역 처리 처리부
     */
    @Override
    protected void onDrawOverlayView(Canvas canvas) {
        // The edge path is drawn first, so the mask and guides paint over it.
        canvas.drawPath(mEdgePath, mEdgePaint);
        int viewWidth;
        int viewHeight;
        int rectLeft;
        int rectTop;
        int rectRight;
        int rectBottom;

        int w = getWidth(),
                h = getHeight(),
                cardWidth=0,
                cardHeight=0,
                cardSideMargin=0;

        // 세로 화면 설정 여부에 따른 분기
        if (MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT) {
            // 신분증 카드의 촬영 크기 설정
            cardSideMargin = w * 6 / 7;
            cardWidth = cardSideMargin;
            cardHeight = (int) (cardWidth * mIdCardRatio);

        } else {
            // 신분증 카드의 촬영 크기 설정
            cardSideMargin = w * 3 / 5;
            cardWidth = cardSideMargin;
            cardHeight = (int) (cardWidth * mIdCardRatio);
            h = getHeight();
            w = getWidth();
        }

        viewWidth = w;
        viewHeight = h;
        rectLeft = w / 2 - cardWidth / 2;
        rectTop = h / 2 - cardHeight / 2;
        rectRight = rectLeft + cardWidth;
        rectBottom = rectTop + cardHeight;

        // Rebuilt each frame, so it follows size changes; containPoints reads whatever rectangle
        // was stored last.
        mGuideRect = new Rect(rectLeft, rectTop, rectRight, rectBottom);

        // region 마스크 영역 처리부
               mOuterRectPaint.setColor(Color.argb(200, 36, 36, 36));
        // The left and right strips cover the full height, while the top and bottom strips span
        // only between rectLeft and rectRight, so the four strips never overlap.
        Rect leftRect = new Rect(0, 0, rectLeft,
                viewHeight);
        Rect rightRect = new Rect(rectRight, 0, viewWidth,
                viewHeight);
        Rect topRect = new Rect(rectLeft, 0, rectRight, rectTop);
        Rect bottomRect = new Rect(rectLeft, rectBottom, rectRight, viewHeight);

        canvas.drawRect(leftRect, mOuterRectPaint);
        canvas.drawRect(rightRect, mOuterRectPaint);
        canvas.drawRect(topRect, mOuterRectPaint);
        canvas.drawRect(bottomRect, mOuterRectPaint);
// endregion

        // region 가이드 4귀퉁이 처리부
        canvas.drawBitmap(guideLT, rectLeft - guideLT.getWidth()/3, rectTop - guideLT.getHeight()/3, null);
        // Each corner bitmap is shifted so that one third of it lies outside the card edge: left
        // and top by a third of its size, right and bottom by two thirds.
        canvas.drawBitmap(guideRT, rectRight - guideRT.getWidth()*2/3, rectTop - guideRT.getHeight()/3, null);
        canvas.drawBitmap(guideLB, rectLeft - guideLT.getWidth()/3, rectBottom - guideRT.getHeight()*2/3, null);
        canvas.drawBitmap(guideRB, rectRight - guideRT.getWidth()*2/3, rectBottom - guideRT.getHeight()*2/3, null);
        // endregion

        // region 텍스트 출력부
        Rect guideTextBound = new Rect(); // 가이드 텍스트가 표시될 영역
        mTextPaint.getTextBounds(mGuideString, 0, mGuideString.length(), guideTextBound);
        int guideTextHeight = guideTextBound.height();
        int guideTextWidth = (int) mTextPaint.measureText(mGuideString, 0, mGuideString.length());

        guideTextBound.left = (int) ((viewWidth - guideTextWidth) / 2.0f);
        guideTextBound.right = guideTextBound.left + guideTextWidth;

        // Centres the text vertically in the mask band above the card. With rectTop 178 and a 40
        // px text height, top is 69 and the baseline drawn at bottom is 109.
        guideTextBound.top = (rectTop - guideTextBound.height()) / 2;
        guideTextBound.bottom = guideTextBound.top + guideTextHeight;
        canvas.drawText(mGuideString, guideTextBound.left, guideTextBound.bottom, mTextPaint);
        // endregion

        // region 앨럿 아이콘 출력부
        if(drawBitmap != null){
            // cardSideMargin equals cardWidth in both orientations, so this places the icon at the
            // card's centre.
            canvas.drawBitmap(drawBitmap, rectLeft + cardSideMargin/2 - drawBitmap.getWidth()/2, rectTop + cardHeight/2 - drawBitmap.getHeight()/2, null);
        }
        // endregion

    }
    private boolean containPoints(){
        // Success needs a non-null array whose every point is non-null and lies inside the guide
        // rectangle; a single missing or outside point fails it.
        if(foundEdgePoints == null) return false;

        for(Point p : foundEdgePoints){
            if(p == null) return false;

            if(!mGuideRect.contains(p.x, p.y)) return false;
        }

        return true;
    }

    /**
     * Set only through setRecogSuccess, and reset when edge finding fails; it decides whether a
     * successful find shows the green, text-free state.
     */
    private boolean recogResultOK = false;
    /*****************************************************************************************************************
     * 미리보기 화면상의 점 위치를 받아오는 callback 함수
     */
    CameraOverlayView.FoundEdgeCallbackListener mFoundEdgeCallBackListener = new CameraOverlayView.FoundEdgeCallbackListener(){

        @Override
        public void callback(boolean isfindSuccess, Point[] points) {
            // Stores the detection state, recomputes the guide state, then requests a redraw.
            isFindingSuccess = isfindSuccess;
            foundEdgePoints = points;
            processFoundEdge();

            invalidate();

        }
    };

    private void processFoundEdge(){
        // No points at all switches the overlay to the red alert state with the alert icon.
        if(foundEdgePoints == null){
            setAlertGuideString();
        }else{

            drawBitmap = null;

            // The corner set reflects containment only; the text and colours are set below.
            if(containPoints())
                setOkGuide();
            else
                setStillGuide();

            // A successful find changes text and colours only after recogResultOK has been set;
            // otherwise they keep their previous values.
            if(isFindingSuccess){
                if(recogResultOK) {
                    mTextPaint.setColor(Color.argb(91, 124, 238, 109));
                    mGuidePaint.setColor(Color.argb(91, 124, 238, 109));
                    mGuideString = "";
                }
            }else{
                recogResultOK = false;
                mTextPaint.setColor(Color.argb(255, 255, 255, 255));
                mGuidePaint.setColor(Color.argb(255, 255, 255, 255));
                // A failed find forces white text with this prompt and the neutral corners,
                // overriding the containment result chosen above.
                mGuideString = "면허증을 가로로 촬영해주세요!";
                setStillGuide();
            }
        }
    }

    public void setRecogSuccess(boolean flag){
        recogResultOK = flag;

        // true re-applies the last received points with the success flag; false shows the alert
        // state at once.
        if(recogResultOK) processFoundEdge();
        else setAlertGuideString();

        // postInvalidate can be called from a thread other than the UI thread, unlike the
        // invalidate() in the edge callback.
        postInvalidate();
    }

    /**
     * Points are appended to mEdgePath without resetting it.
     */
    private void setPointsToPath(Point[] edgePoints){
        Point firstPoint = null;
        for(int i = 0 ; i < edgePoints.length ; i++){
            Point p = edgePoints[i];

            if(p == null) continue;

            // The path starts only at index 0. If the first point is null, firstPoint stays null
            // and the shape is not closed.
            if(i == 0){
                mEdgePath.moveTo(p.x, p.y);
                firstPoint = p;
            }else{
                mEdgePath.lineTo(p.x, p.y);
            }
        }

        if(firstPoint != null)
            mEdgePath.lineTo(firstPoint.x, firstPoint.y);
    }

    /**
     * The alert state sets red text and guide colours, the alert icon and the fail corners.
     */
    private void setAlertGuideString(){
        mGuideString = "빛 반사 및 기울임에 문제가 있습니다.";
        mTextPaint.setColor(Color.argb(200, 255, 0, 0));
        mGuidePaint.setColor(Color.argb(200, 255, 0, 0));
        drawBitmap = alertBitmap;
        setAlertGuide();
        postInvalidate();
    }

    /**
     * 가이드 문자열, 마스크 영역, 테두리 표시용 paint 초기화
     */
    private void initDrawEdge(){
        // Width 15 applies to the text and guide paints. It is changed to 4 before the edge paint
        // is configured, so this order sets each paint's width.
        mEdgeStrokeWidth = 15;

        mTextPaint = new Paint();
        mTextPaint.setDither(true);
        mTextPaint.setAntiAlias(true);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setStrokeCap(Paint.Cap.ROUND);
        mTextPaint.setStrokeWidth(mEdgeStrokeWidth);
        mTextPaint.setTextSize(mGuideTextSize);
        mTextPaint.setTextAlign(Paint.Align.LEFT);
        mTextPaint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        mGuidePaint = new Paint();        // 룰-가이드 문자열 paint 설정
        mGuidePaint.setStyle(Paint.Style.FILL);
        mGuidePaint.setStrokeWidth(mEdgeStrokeWidth);
        mGuidePaint.setColor(Color.WHITE);

        mOuterRectPaint = new Paint();    // 외곽선 paint 설장
        mEdgeStrokeWidth = 4;
        mEdgePath = new Path();         // 미리보기에서 구해진 점들을 이어붙일 path. 원본 크기가 아닌 미리보기에서 구해지는 값의 크기 이므로..(즉, 스케일 문제 발생)
        mEdgePaint = new Paint();         // paint 설정
        mEdgePaint.setDither(true);
        mEdgePaint.setAntiAlias(true);
        mEdgePaint.setStyle(Paint.Style.STROKE);
        mEdgePaint.setStrokeCap(Paint.Cap.ROUND);
        mEdgePaint.setStrokeWidth(mEdgeStrokeWidth);
        mEdgePaint.setColor(Color.RED);

        // The overlay starts with the neutral corners so the first draw has bitmaps to draw.
        setStillGuide();
    }

    private void setStillGuide(){
        // The four bitmaps are fetched from resources on every call, and every call to
        // processFoundEdge makes one.
        guideLT = ((BitmapDrawable) getResources().getDrawable(R.drawable.before_top_left)).getBitmap();
        guideLB = ((BitmapDrawable) getResources().getDrawable(R.drawable.before_bottom_left)).getBitmap();
        guideRT = ((BitmapDrawable) getResources().getDrawable(R.drawable.before_top_right)).getBitmap();
        guideRB = ((BitmapDrawable) getResources().getDrawable(R.drawable.before_bottom_right)).getBitmap();
    }

    private void setAlertGuide(){
        guideLT = ((BitmapDrawable) getResources().getDrawable(R.drawable.fail_top_left)).getBitmap();
        guideLB = ((BitmapDrawable) getResources().getDrawable(R.drawable.fail_bottom_left)).getBitmap();
        guideRT = ((BitmapDrawable) getResources().getDrawable(R.drawable.fail_top_right)).getBitmap();
        guideRB = ((BitmapDrawable) getResources().getDrawable(R.drawable.fail_bottom_right)).getBitmap();
    }

    private void setOkGuide(){
        guideLT = ((BitmapDrawable) getResources().getDrawable(R.drawable.success_top_left)).getBitmap();
        guideLB = ((BitmapDrawable) getResources().getDrawable(R.drawable.success_bottom_left)).getBitmap();
        guideRT = ((BitmapDrawable) getResources().getDrawable(R.drawable.success_top_right)).getBitmap();
        guideRB = ((BitmapDrawable) getResources().getDrawable(R.drawable.success_bottom_right)).getBitmap();
    }
}
