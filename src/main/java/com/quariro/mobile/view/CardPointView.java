/*
 * Lets the user adjust four crop corners drawn over an image. The corners are seeded from the
 * profile's crop rectangle during measurement, drawn as a closed outline with dot markers, and
 * moved by up to four fingers at once. onTouchEvent maps each pointer id to its nearest corner and
 * passes every move to movePoint, which clamps the corner to the view and bounds it by the facing
 * corners. In free mode each corner moves alone; in rect mode moving a corner also moves two
 * neighbours so the shape stays rectangular. getPointList converts the corners from view pixels to
 * the bitmap's original pixel size.
 */
package com.quariro.mobile.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.quariro.mobile.data.MIDReaderProfile;
import com.quariro.mobile.util.CommonUtils;

import java.util.Vector;

public class CardPointView extends ImageView {

    /**
     * Intrinsic size of the normal dot image, set by setCropDotImage and used by onMeasure as the
     * preferred size. These are static, so the last call on any instance changes how every
     * instance measures, and both stay 0 until the first call.
     */
    private static int cropDotWidth;
    private static int cropDotHeight;

    public static final int ATTR_DRAG = 1;
    public static final int ATTR_NONE = 0;

    public static final int GONE = View.GONE;
    public static final int VISIBLE = View.VISIBLE;

    /**
     * Corner indices into cropPoints, in the clockwise order onMeasure seeds them: left-top,
     * right-top, right-bottom, left-bottom.
     */
    public static final int N_LEFT_TOP = 0;
    public static final int N_RIGHT_TOP = 1;
    public static final int N_RIGHT_BOTTOM = 2;
    public static final int N_LEFT_BOTTOM = 3;
    /**
     * Minimum pixel separation movePoint keeps between a dragged corner and the corners that bound
     * it.
     */
    public static final int N_NOT_OVER_GAP = 2;


    public static final int TYPE_POINT_FREE = 0; // 각각의 4점을 이동할 수 있다.
    public static final int TYPE_POINT_RECT = 1; // 2점을 이동할 수 있으며 나머지 2점은 자동 계산된다.

    private final int defaultViewMode = MODE_CROP;
    /**
     * setViewMode and onTouchEvent test only these high bits, so a mode such as 0x13 still counts
     * as crop because 0x13 & 0xf0 = 0x10.
     */
    public static final int MODE_MASK = 0xf0;
    public static final int MODE_NONE = 0x00;
    public static final int MODE_CROP = 0x10;

    private int viewMode;
    private int dotVisibility;
    private int drawPointType;
    /**
     * Corners in view pixels. The same Point objects are changed in place while dragging and are
     * handed out by getCurrentCardPoints.
     */
    private Vector<Point> cropPoints = new Vector<Point>();

    Point[] pointArray = null;

    private Drawable cropDot;
    private Drawable cropDotSelected;
    private Paint linePaint;

    // 이미지의 실제 크기
    private int contentWidth;
    private int contentHeight;

    // 각 포인트의 이동시 시작 좌표
    private int[] dragStartX = new int[4];
    /**
     * ACTION_MOVE overwrites these with each pointer's current position, indexed by pointer id,
     * just before calling movePoint.
     */
    private int[] dragStartY = new int[4];

    // 현재 드래그 하고 있는 포인트 repeat index. 중복되어 drag 할수도 있기 때문에 pointer index 와 포인트의 index 가 일치하지 않음
    private int[] pointIndex = new int[4];

    // 포인트의 이전 위치와 현재 위치의 좌표 차이.
    private int offsetX = 0;
    /**
     * In free mode movePoint sets these to the previous touch minus the current touch. Rect mode
     * only adds them, and a release resets both to 0.
     */
    private int offsetY = 0;

    // 여러개의 포인트가 Down 되었을 때 현재 눌려진 포인트가 몇번 째인지를 의미
    private int actionIndex = 0;

    // 현재 활성화하여 사용자가 이동시키고 있는 포인트의 pointer id
    private int activePointer = 0;

    // 현재 사용자가 누르고 있는 포인트의 개수
    private int pointerCount = 0;

    /**
     * True from a down until an up or cancel. A pointer-up keeps it true so the remaining fingers
     * still move their corners. movePoint writes a new corner position only while this is set.
     */
    private boolean dragging = false;

    /**
     * Last touch position per corner, indexed by corner number rather than by pointer id.
     * ACTION_DOWN fills the entry and movePoint replaces it on each move, so the next move's delta
     * starts from there. An entry stays null until a touch first selects that corner.
     */
    private Point[] touchPoints = new Point[4];

    private String cardPointType = "";

    private double scaleX = -1;
    private double scaleY = -1;

    private double imageScaleX = -1;
    private double imageScaleY = -1;

    public CardPointView(Context context) {
        this(context, null);
    }

    public CardPointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CardPointView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        initDefaults();
    }

    /**
     * 좌표의 visibility
     */
    private int getDotVisibility() {
        return dotVisibility;
    }

    /**
     * 현재 클릭한지점에서 가장가까운 crop point 를 반환한다.
     */
    private int findNearestPoint(int x, int y) {

        // Compares the straight-line distance to every corner. The strict less-than keeps the
        // lowest index on a tie, and -1 comes back when cropPoints is empty. Example: a touch at
        // (10,10) with corners at (0,0) and (20,20) ties at about 14.1 and picks 0.
        double distance = 0;

        int pointNumber = -1;
        double gap = Double.MAX_VALUE;

        for (int i = 0; i < cropPoints.size(); i++) {

            distance = Math.sqrt(Math.pow((x - cropPoints.get(i).x), 2) + Math.pow((y - cropPoints.get(i).y), 2));

            if (distance < gap) {
                gap = distance;
                pointNumber = i;
            }
        }

        return pointNumber;
    }

    /**
     * 좌표의 visibility 설정
     */
    private void setDotVisibility(int visibility) {
        dotVisibility = visibility;
    }

    /**
     * Centres the dot image on the corner at its intrinsic size. The corner held by the current
     * activePointer uses the selected image; before any touch pointIndex is all zeros, so corner 0
     * shows as selected. Bounds are set even while dots are hidden, and nothing happens without a
     * normal dot image.
     */
    private void drawDot(Canvas canvas, int pointNumber) {

        // 해당번호에 포인트 불러옴
        Point point = cropPoints.get(pointNumber);
        Drawable dot;
        if (cropDot == null) {
            return;
        }
        dot = cropDot;
        if (pointNumber == pointIndex[activePointer]) {
            if (cropDotSelected != null) {
                dot = cropDotSelected;
            }
        }

        int w = dot.getIntrinsicWidth();
        int h = dot.getIntrinsicHeight();

        int cenX = point.x;
        int cenY = point.y;
        dot.setBounds(cenX - w / 2, cenY - h / 2, cenX + w / 2, cenY + h / 2);
        if (getDotVisibility() == VISIBLE) {
            dot.draw(canvas);
        }
    }

    /**
     * Draws nothing while dots are hidden, so the outline disappears with them. A
     * NullPointerException while drawing is logged instead of ending onDraw, with the stack trace
     * only in a debuggable profile.
     */
    private void drawSegment(Canvas canvas, Point p1, Point p2) {
        if (getDotVisibility() == VISIBLE) {
            try {
                canvas.drawLine(p1.x, p1.y, p2.x, p2.y, linePaint);
            } catch (NullPointerException e) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    e.printStackTrace();
                } else {
                    CommonUtils.log("e", "error 1");
                }
            }
        }
    }

    /**
     * Builds a description of the action name, the pointer number carried by pointer actions, and
     * each pointer's id and integer position. The names array covers masked actions 0 to 9.
     */
    private void logEvent(MotionEvent event) {
        String[] names = {"DOWN", "UP", "MOVE", "CANCEL", "OUTSIDE", "POINTER_DOWN",
                "POINTER_UP", "7?", "8?", "9?"};
        StringBuilder strBuilder = new StringBuilder();

        int iAction = event.getAction();
        int iActionMasked = iAction & MotionEvent.ACTION_MASK;
        strBuilder.append("event ACTION_").append(names[iActionMasked]);

        if (iActionMasked == MotionEvent.ACTION_POINTER_DOWN
                || iActionMasked == MotionEvent.ACTION_POINTER_UP) {
            if (Build.VERSION.SDK_INT >= 8) {
                strBuilder.append("(pid ").append(iAction >> MotionEvent.ACTION_POINTER_ID_SHIFT);
                strBuilder.append(")");
            }
        }

        strBuilder.append("[");
        for (int i = 0; i < event.getPointerCount(); i++) {
            strBuilder.append("#").append(i);
            if (Build.VERSION.SDK_INT >= 8) {
                strBuilder.append("(pid ").append(event.getPointerId(i));
                strBuilder.append(")");
            }
            strBuilder.append("=").append((int) event.getX(i));
            strBuilder.append(",").append((int) event.getY(i));
            if (i + 1 < event.getPointerCount())
                strBuilder.append(";");
        }
        strBuilder.append("]");

    }

    /**
     * Starts in crop mode with dots visible and each corner dragged on its own.
     */
    private void initDefaults() {
        setViewMode(defaultViewMode);
        setDrawPointType(TYPE_POINT_FREE);
    }

    /**
     * Moves the corner held by activePointer to the position stored in dragStartX/Y for that
     * pointer, and does nothing when that pointer holds no corner (-1). Both branches clamp to the
     * view bounds 0..getWidth() and 0..getHeight(), and both end in the write below that stores
     * the result while dragging.
     */
    private void movePoint() {
        int newPointX = 0, newPointY = 0;
        if (pointIndex[activePointer] != -1) {
            if (getDrawPointType() == TYPE_POINT_RECT) {
                // Rect mode places the corner at the finger's position plus offsetX/Y, which this
                // branch does not update and a release resets to 0.
                newPointX = dragStartX[activePointer] + offsetX;
                newPointY = dragStartY[activePointer] + offsetY;
                if (newPointX < 0) {
                    newPointX = 0;
                }
                if (newPointY < 0) {
                    newPointY = 0;
                }

                if (newPointX > getWidth()) {
                    newPointX = getWidth();
                }
                if (newPointY > getHeight()) {
                    newPointY = getHeight();
                }

                // 사각형을 유지하도록 이웃한 두 점의 x, y 를 함께 옮긴다.
                switch (pointIndex[activePointer]) {
                    // Example for right-top: with left-top at (50,80) and right-bottom at
                    // (300,400), a finger at (40,420) becomes (52,398). Right-bottom.x then
                    // becomes 52 and left-top.y becomes 398, and the final write after the
                    // branches moves right-top itself.
                    case N_RIGHT_TOP:
                        if (newPointX < cropPoints.get(N_LEFT_TOP).x + N_NOT_OVER_GAP) {
                            newPointX = cropPoints.get(N_LEFT_TOP).x + N_NOT_OVER_GAP;
                        }
                        if (newPointY > cropPoints.get(N_RIGHT_BOTTOM).y - N_NOT_OVER_GAP) {
                            newPointY = cropPoints.get(N_RIGHT_BOTTOM).y - N_NOT_OVER_GAP;
                        }

                        cropPoints.get(N_RIGHT_BOTTOM).x = newPointX;
                        cropPoints.get(N_LEFT_TOP).y = newPointY;
                        break;
                    case N_RIGHT_BOTTOM:
                        if (newPointX < cropPoints.get(N_LEFT_BOTTOM).x + N_NOT_OVER_GAP) {
                            newPointX = cropPoints.get(N_LEFT_BOTTOM).x + N_NOT_OVER_GAP;
                        }
                        if (newPointY < cropPoints.get(N_RIGHT_TOP).y - N_NOT_OVER_GAP) {
                            newPointY = cropPoints.get(N_RIGHT_TOP).y - N_NOT_OVER_GAP;
                        }

                        cropPoints.get(N_RIGHT_TOP).x = newPointX;
                        cropPoints.get(N_LEFT_BOTTOM).y = newPointY;
                        break;
                    case N_LEFT_BOTTOM:
                        if (newPointX > cropPoints.get(N_RIGHT_BOTTOM).x + N_NOT_OVER_GAP) {
                            newPointX = cropPoints.get(N_RIGHT_BOTTOM).x + N_NOT_OVER_GAP;
                        }
                        if (newPointY < cropPoints.get(N_LEFT_TOP).y - N_NOT_OVER_GAP) {
                            newPointY = cropPoints.get(N_LEFT_TOP).y - N_NOT_OVER_GAP;
                        }

                        cropPoints.get(N_LEFT_TOP).x = newPointX;
                        cropPoints.get(N_RIGHT_BOTTOM).y = newPointY;
                        break;
                    case N_LEFT_TOP:
                        if (newPointX > cropPoints.get(N_RIGHT_TOP).x - N_NOT_OVER_GAP) {
                            newPointX = cropPoints.get(N_RIGHT_TOP).x - N_NOT_OVER_GAP;
                        }
                        if (newPointY > cropPoints.get(N_LEFT_BOTTOM).y - N_NOT_OVER_GAP) {
                            newPointY = cropPoints.get(N_LEFT_BOTTOM).y - N_NOT_OVER_GAP;
                        }

                        cropPoints.get(N_LEFT_BOTTOM).x = newPointX;
                        cropPoints.get(N_RIGHT_TOP).y = newPointY;
                        break;

                }
            } else {

                // The delta is previous touch minus current touch, so subtracting it below adds
                // the finger's movement. Example: previous (110,105) and current (120,108) give an
                // offset of (-10,-3), which takes a corner at (100,100) to (110,103).
                offsetX = touchPoints[pointIndex[activePointer]].x - dragStartX[activePointer];
                offsetY = touchPoints[pointIndex[activePointer]].y - dragStartY[activePointer];

                //Touch를 했을때 초기 터치값 설정
                touchPoints[pointIndex[activePointer]].x = dragStartX[activePointer];
                touchPoints[pointIndex[activePointer]].y = dragStartY[activePointer];

                newPointX = cropPoints.get(pointIndex[activePointer]).x - offsetX;
                newPointY = cropPoints.get(pointIndex[activePointer]).y - offsetY;

                if (newPointX < 0) {
                    newPointX = 0;
                }
                if (newPointY < 0) {
                    newPointY = 0;
                }

                if (newPointX > getWidth()) {
                    newPointX = getWidth();
                }

                if (newPointY > getHeight()) {
                    newPointY = getHeight();
                }

                // Stores the view-clamped position first. The switch below then limits it again,
                // and the write after both branches stores the final value.
                if (dragging == true) {
                    for (int i = 0; i < pointerCount; i++) {
                        cropPoints.get(pointIndex[activePointer]).x = newPointX;
                        cropPoints.get(pointIndex[activePointer]).y = newPointY;
                    }
                }

                // On each axis a corner is bounded by whichever of the two facing corners is
                // nearer, offset by N_NOT_OVER_GAP. Example for left-top: right-top.x 300 and
                // right-bottom.x 280 cap x at 278.
                switch (pointIndex[activePointer]) {
                    case N_LEFT_TOP:

                        if (newPointX > ((cropPoints.get(N_RIGHT_BOTTOM).x > cropPoints.get(N_RIGHT_TOP).x)
                                ? cropPoints.get(N_RIGHT_TOP) : cropPoints.get(N_RIGHT_BOTTOM)).x - N_NOT_OVER_GAP) {
                            newPointX = ((cropPoints.get(N_RIGHT_BOTTOM).x > cropPoints.get(N_RIGHT_TOP).x)
                                    ? cropPoints.get(N_RIGHT_TOP) : cropPoints.get(N_RIGHT_BOTTOM)).x - N_NOT_OVER_GAP;
                        }
                        if (newPointY > ((cropPoints.get(N_RIGHT_BOTTOM).y > cropPoints.get(N_LEFT_BOTTOM).y)
                                ? cropPoints.get(N_LEFT_BOTTOM) : cropPoints.get(N_RIGHT_BOTTOM)).y - N_NOT_OVER_GAP) {
                            newPointY = ((cropPoints.get(N_RIGHT_BOTTOM).y > cropPoints.get(N_LEFT_BOTTOM).y)
                                    ? cropPoints.get(N_LEFT_BOTTOM) : cropPoints.get(N_RIGHT_BOTTOM)).y - N_NOT_OVER_GAP;
                        }
                        break;
                    case N_RIGHT_TOP:

                        if (newPointX < ((cropPoints.get(N_LEFT_BOTTOM).x > cropPoints.get(N_LEFT_TOP).x)
                                ? cropPoints.get(N_LEFT_BOTTOM) : cropPoints.get(N_LEFT_TOP)).x + N_NOT_OVER_GAP) {
                            newPointX = ((cropPoints.get(N_LEFT_BOTTOM).x > cropPoints.get(N_LEFT_TOP).x)
                                    ? cropPoints.get(N_LEFT_BOTTOM) : cropPoints.get(N_LEFT_TOP)).x + N_NOT_OVER_GAP;
                        }
                        if (newPointY > ((cropPoints.get(N_RIGHT_BOTTOM).y > cropPoints.get(N_LEFT_BOTTOM).y)
                                ? cropPoints.get(N_LEFT_BOTTOM) : cropPoints.get(N_RIGHT_BOTTOM)).y - N_NOT_OVER_GAP) {
                            newPointY = ((cropPoints.get(N_RIGHT_BOTTOM).y > cropPoints.get(N_LEFT_BOTTOM).y)
                                    ? cropPoints.get(N_LEFT_BOTTOM) : cropPoints.get(N_RIGHT_BOTTOM)).y - N_NOT_OVER_GAP;
                        }

                        break;
                    case N_RIGHT_BOTTOM:
                        if (newPointX < ((cropPoints.get(N_LEFT_TOP).x > cropPoints.get(N_LEFT_BOTTOM).x)
                                ? cropPoints.get(N_LEFT_TOP) : cropPoints.get(N_LEFT_BOTTOM)).x + N_NOT_OVER_GAP) {
                            newPointX = ((cropPoints.get(N_LEFT_TOP).x > cropPoints.get(N_LEFT_BOTTOM).x)
                                    ? cropPoints.get(N_LEFT_TOP) : cropPoints.get(N_LEFT_BOTTOM)).x + N_NOT_OVER_GAP;
                        }
                        if (newPointY < ((cropPoints.get(N_LEFT_TOP).y > cropPoints.get(N_RIGHT_TOP).y)
                                ? cropPoints.get(N_LEFT_TOP) : cropPoints.get(N_RIGHT_TOP)).y + N_NOT_OVER_GAP) {
                            newPointY = ((cropPoints.get(N_LEFT_TOP).y > cropPoints.get(N_RIGHT_TOP).y)
                                    ? cropPoints.get(N_LEFT_TOP) : cropPoints.get(N_RIGHT_TOP)).y + N_NOT_OVER_GAP;
                        }
                        break;
                    case N_LEFT_BOTTOM:

                        if (newPointX > ((cropPoints.get(N_RIGHT_TOP).x > cropPoints.get(N_RIGHT_BOTTOM).x)
                                ? cropPoints.get(N_RIGHT_BOTTOM) : cropPoints.get(N_RIGHT_TOP)).x + N_NOT_OVER_GAP) {
                            newPointX = ((cropPoints.get(N_RIGHT_TOP).x > cropPoints.get(N_RIGHT_BOTTOM).x)
                                    ? cropPoints.get(N_RIGHT_BOTTOM) : cropPoints.get(N_RIGHT_TOP)).x + N_NOT_OVER_GAP;
                        }
                        if (newPointY < ((cropPoints.get(N_RIGHT_TOP).y > cropPoints.get(N_LEFT_TOP).y)
                                ? cropPoints.get(N_RIGHT_TOP) : cropPoints.get(N_LEFT_TOP)).y - N_NOT_OVER_GAP) {
                            newPointY = ((cropPoints.get(N_RIGHT_TOP).y > cropPoints.get(N_LEFT_TOP).y)
                                    ? cropPoints.get(N_RIGHT_TOP) : cropPoints.get(N_LEFT_TOP)).y - N_NOT_OVER_GAP;
                        }
                        break;

                }
            }

            // Final write of the dragged corner. In rect mode this moves the corner itself after
            // its two neighbours were aligned above.
            if (dragging == true) {
                for (int i = 0; i < pointerCount; i++) {
                    cropPoints.get(pointIndex[activePointer]).x = newPointX;
                    cropPoints.get(pointIndex[activePointer]).y = newPointY;
                }
            }
        }
    }

    /**
     * Reports the original bitmap size recorded by setImageBitmap, or 0 when no drawable is set.
     * The same applies to getContentWidth below.
     */
    public int getContentHeight() {
        if (getDrawable() != null && getDrawable().getBounds() != null) {
            return contentHeight;
        } else {
            return 0;
        }
    }

    public int getContentWidth() {
        if (getDrawable() != null && getDrawable().getBounds() != null) {
            return contentWidth;
        } else {
            return 0;
        }
    }

    /**
     * Returns the live Point objects of the first four corners, so changing them moves the
     * outline. With fewer than four points Vector.get throws.
     */
    public Point[] getCurrentCardPoints() {

        Point[] points = new Point[4];

        for (int i = 0; i < 4; i++) {
            points[i] = cropPoints.get(i);
        }

        return points;
    }

    public int getDrawPointType() {
        return drawPointType;
    }

    /**
     * Maps corners from view pixels to bitmap pixels by the ratio of the original bitmap size to
     * the view size, rounding to nearest and raising negatives to 0. Example: a bitmap 1250 pixels
     * wide in a 500-pixel view gives 2.5, so x 101 becomes 253. Returns null with no drawable, or
     * while the bitmap size is 0, as it is until this class's setImageBitmap has run.
     */
    public Vector<Point> getPointList() {

        if (getDrawable() == null) {
            return null;
        }

        if (contentWidth > 0 && contentHeight > 0) {
            Vector<Point> drawPoints = new Vector<Point>();

            float xScale = (float) contentWidth / getWidth();
            float yScale = (float) contentHeight / getHeight();

            Point scaledPoint;
            int sx;
            int sy;
            for (int i = 0; i < cropPoints.size(); i++) {
                scaledPoint = cropPoints.get(i);
                sx = (int) (scaledPoint.x * xScale + 0.5f);
                sy = (int) (scaledPoint.y * yScale + 0.5f);
                if (sx < 0) {
                    sx = 0;
                }
                if (sy < 0) {
                    sy = 0;
                }
                drawPoints.add(new Point(sx, sy));
            }
            return drawPoints;

        } else {
            return null;
        }
    }

    public int getViewMode() {
        return viewMode;
    }

    public void makeCardPointScale(double viewScaleX, double viewScaleY,
                                   double imgScaleX, double imgScaleY) {
        scaleX = viewScaleX;
        scaleY = viewScaleY;

        imageScaleX = imgScaleX;
        imageScaleY = imgScaleY;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Returns before super.onDraw would draw a recycled bitmap, so nothing is drawn for that
        // frame.
        if (getDrawable() instanceof BitmapDrawable) {
            if (((BitmapDrawable) getDrawable()).getBitmap().isRecycled()) {
                return;
            }
        }

        try {
            // 그림 영역을 그려넣는 부분이다. Canvas 에 선요소들이 그려지기 전에
            // 먼저 그림들이 그려져야 한다. 그렇지 않을 경우 그림에 의해 선이 가려져서(
            // 그림들이 위에 그려지기 때문) 보이지 않을 수 있다.
            super.onDraw(canvas);
        } catch (Exception e) {
            CommonUtils.log("e", "mleader" + " onDrawing Error" + e.getMessage());
            return;
        }

        // 선요소(crop line)는 항상 ImageView 의 그림보다 위에 그려져야 한다.
        // 그림 영역을 먼저 그림
        Point startPoint;
        Point endPoint;
        // Joins each corner to the one before it, and corner 0 to the last, closing the outline.
        for (int i = 0; i < cropPoints.size(); i++) {

            startPoint = cropPoints.get(i);
            if (i > 0) {
                endPoint = cropPoints.get(i - 1);
            } else {
                endPoint = cropPoints.get(cropPoints.size() - 1);
            }
            if (startPoint != null && endPoint != null) {
                drawSegment(canvas, endPoint, startPoint);
            }
        }
        // Rect mode draws handles only on right-top (1) and left-bottom (3). findNearestPoint
        // still considers all four corners, so a touch nearer an undrawn corner drags that one.
        if (getDrawPointType() == TYPE_POINT_RECT) {
            drawDot(canvas, 1);
            drawDot(canvas, 3);
        } else {
            for (int i = 0; i < cropPoints.size(); i++) {
                drawDot(canvas, i);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Requests the normal dot image's size, shrunk uniformly when a spec that is not
        // UNSPECIFIED is smaller, then resolved against the specs. Example: a 40x40 dot with a
        // width spec of AT_MOST 20 and a height of 100 gives a scale of 0.5 and a 20x20 request.
        int wSpecMode = MeasureSpec.getMode(widthMeasureSpec);
        int wSpecSize = MeasureSpec.getSize(widthMeasureSpec);
        int hSpecMode = MeasureSpec.getMode(heightMeasureSpec);
        int hSpecSize = MeasureSpec.getSize(heightMeasureSpec);

        float widthScale = 1f;
        float heightScale = 1f;
        float drawScale = 1f;

        if (wSpecMode != MeasureSpec.UNSPECIFIED && wSpecSize < cropDotWidth) {
            widthScale = (float) wSpecSize / (float) cropDotWidth;
        }

        if (hSpecMode != MeasureSpec.UNSPECIFIED && hSpecSize < cropDotHeight) {
            heightScale = (float) hSpecSize / (float) cropDotHeight;
        }

        drawScale = Math.min(widthScale, heightScale);

        int width = (int) (cropDotWidth * drawScale);
        int height = (int) (cropDotHeight * drawScale);

        width = ImageView.resolveSize(width, widthMeasureSpec);
        height = ImageView.resolveSize(height, heightMeasureSpec);

        setMeasuredDimension(width, height);

        Rect cropRect = MIDReaderProfile.getInstance().CROP_POINT_RECT;

        // Corners are seeded only while the list is empty, from the profile's crop rectangle and
        // clockwise from left-top to match the N_ constants. Points set earlier through
        // setCropPoints or setPoint are left alone.
        if (cropPoints.isEmpty()) {
            cropPoints.removeAllElements();
            cropPoints.add(new Point(cropRect.left, cropRect.top));
            cropPoints.add(new Point(cropRect.right, cropRect.top));
            cropPoints.add(new Point(cropRect.right, cropRect.bottom));
            cropPoints.add(new Point(cropRect.left, cropRect.bottom));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Pointer ids index the four-entry arrays, so crop mode rejects a fifth pointer, an action
        // index of 4 or more, and any id above 3.
        actionIndex = event.getActionIndex();
        pointerCount = event.getPointerCount();

        if ((getViewMode() & MODE_MASK) == MODE_CROP) {
            if (pointerCount > 4) {
                return false;
            }
            if (actionIndex >= 4) {
                return false;
            }
            if (activePointer > 3) {
                return false;
            }
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_POINTER_DOWN:
                    dragging = true;
                    // The new pointer's id selects its slot, and its nearest corner becomes the
                    // one it drags; two fingers may pick the same corner. Its touch position is
                    // stored under that corner's number as the base for the first move delta.
                    activePointer = event.getPointerId(actionIndex);
                    if (activePointer > 3) {
                        return false;
                    }
                    pointIndex[activePointer] = findNearestPoint((int) event.getX(actionIndex), (int) event.getY(actionIndex));
                    if (pointIndex[activePointer] == -1) {
                        return false;
                    }
                    touchPoints[pointIndex[activePointer]] = new Point((int) event.getX(actionIndex), (int) event.getY(actionIndex));

                    invalidate();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    // Every pointer is processed in turn. activePointer is left at the last one,
                    // and that decides which dot drawDot highlights. A pointer id above 3 resets
                    // activePointer to 0 and drops the rest of the event.
                    for (int i = 0; i < pointerCount; i++) {
                        activePointer = event.getPointerId(i);
                        if (activePointer > 3) {
                            activePointer = 0;
                            return false;
                        }
                        dragStartX[activePointer] = (int) event.getX(i);
                        dragStartY[activePointer] = (int) event.getY(i);
                        if (pointIndex[activePointer] != -1) {
                            movePoint();
                        }
                    }

                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                // Releases only the point held by the lifted pointer; the other fingers keep
                // dragging. Returning false ends the gesture for this view.
                case MotionEvent.ACTION_POINTER_UP:
                case MotionEvent.ACTION_CANCEL:
                    // Up and cancel clear dragging. The lifted pointer's slot is set to -1, which
                    // movePoint and ACTION_MOVE treat as holding no corner.
                    dragging = (event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_UP;
                    if (event.getPointerId(actionIndex) < 4) {
                        pointIndex[event.getPointerId(actionIndex)] = -1;
                    }
                    offsetX = 0;
                    offsetY = 0;
                    invalidate();
                    return false;
            }
        } else {
            return super.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }

    public void setCardPointType(String type) {
        cardPointType = type;
    }

    /**
     * Replaces both dot images and resets the shared static dot size from the normal image.
     */
    public void setCropDotImage(int dotResId, int selectedDotResId) {
        Resources res = getResources();

        cropDot = res.getDrawable(dotResId);
        cropDotSelected = res.getDrawable(selectedDotResId);

        cropDotWidth = cropDot.getIntrinsicWidth();
        cropDotHeight = cropDot.getIntrinsicHeight();
    }

    /**
     * Creates a new line paint on each call. The flags go to the Paint constructor and each colour
     * channel runs from 0 to 255.
     */
    public void setCropLineColor(int flags, int a, int r, int g, int b, float stroke) {
        linePaint = new Paint(flags);
        linePaint.setARGB(a, r, g, b);
        linePaint.setStrokeWidth(stroke);
    }

    // point 는 좌상단을 시작으로 우상단, 우하단, 좌하단으로 가면서 setting
    public void setCropPoints(Vector<Point> points) {
        // Keeps the caller's Vector itself, so drags change the caller's Points and later changes
        // by the caller show up here. A non-empty list also stops onMeasure from seeding defaults.
        cropPoints = points;
    }

    public void setDrawPointType(int type) {
        drawPointType = type;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Null and recycled bitmaps are ignored, and the current image stays.
        if (bitmap != null) {
            if (bitmap.isRecycled()) {
                return;
            }
        } else {
            return;
        }
        Bitmap bmp;
        // Either side over 2048 halves both sides. Example: 3000x2000 is shown at 1500x1000, while
        // contentWidth/Height keep 3000x2000, so getPointList maps to the original pixels.
        if (bitmap.getWidth() > 2048 || bitmap.getHeight() > 2048) {
            // resize if it is larger than 2048x2048
            int newWidth = bitmap.getWidth() / 2;
            int newHeight = bitmap.getHeight() / 2;
            bmp = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, true);
        } else {
            bmp = bitmap;
        }

        contentWidth = bitmap.getWidth();
        contentHeight = bitmap.getHeight();

        super.setImageBitmap(bmp);
    }

    public void setPoint(Point[] points) {
        // Refills the current Vector in place, so a Vector earlier passed to setCropPoints is
        // emptied and refilled too. The given Point objects are stored, not copied.
        cropPoints.removeAllElements();
        for (int i = 0; i < points.length; i++) {
            cropPoints.add(points[i]);
        }
    }

    /**
     * setviewmode MODE_CROP 라면 점을 선택할 수 있고, 아니라면 그냥 무시한다.
     */
    public void setViewMode(int mode) {
        viewMode = mode;
        // Dot visibility follows the mode. Hiding the dots also hides the outline, because
        // drawSegment checks the same flag.
        if ((getViewMode() & MODE_MASK) == MODE_CROP) {
            setDotVisibility(VISIBLE);
        } else {
            setDotVisibility(GONE);
        }
    }
}
