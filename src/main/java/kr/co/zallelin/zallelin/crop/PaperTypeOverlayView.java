/*
 * Draws a camera overlay that outlines a detected paper edge and dims everything outside an
 * on-screen guide box. The base CameraOverlayView reports edge detection results through the
 * registered callback. That callback stores the success flag and corner points, rebuilds
 * mEdgePath, and calls invalidate so onDrawOverlayView repaints. Each draw also reads the guide
 * view's current bounds, refreshes mGuideRect, frames the box in grey, and shades the four
 * surrounding strips.
 */
package kr.co.zallelin.zallelin.crop;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

import com.quariro.mobile.view.overlay.CameraOverlayView;

public class PaperTypeOverlayView extends CameraOverlayView {

    protected int mEdgeStrokeWidth;
    protected Path mEdgePath;
    protected Paint mEdgePaint;

    private View guideView;

    private boolean isFindingSuccess;
    private Point[] foundEdgePoints;

    /**
     * Runs for each detection result. It replaces the stored state, rebuilds the path from it, and
     * requests a redraw, so the outline always reflects the latest result only.
     */
    CameraOverlayView.FoundEdgeCallbackListener mFoundEdgeCallBackListener = new CameraOverlayView.FoundEdgeCallbackListener() {
        @Override
        public void callback(boolean isFinding, Point[] foundEdgePoints) {
            isFindingSuccess = isFinding;
            PaperTypeOverlayView.this.foundEdgePoints = foundEdgePoints;
            processFoundEdge();
            invalidate();
        }
    };

    public PaperTypeOverlayView(Context context, View guideLayout) {
        super(context);
        guideView = guideLayout;
        super.setFoundEdgeCallbackListener(mFoundEdgeCallBackListener);
        // Creates the path and paint that the callback and onDrawOverlayView both use.
        initDrawEdge();
    }


    @Override
    protected void onDrawOverlayView(Canvas canvas) {
        canvas.drawPath(mEdgePath, mEdgePaint);

        // The guide bounds are re-read on every draw, so the box and shading follow the guide view
        // whenever it moves or is resized.
        int guideWidth = guideView.getWidth();
        int guideHeight = guideView.getHeight();
        int guideX = (int) guideView.getX();
        int guideY = (int) guideView.getY();
        mGuideRect = new Rect(guideX, guideY, guideX + guideWidth, guideY + guideHeight);

        Paint linePaint = new Paint();
        linePaint.setColor(0xFF8C8C8C);
        canvas.drawLine(guideX, guideY, guideX + guideWidth, guideY, linePaint);
        canvas.drawLine(guideX, guideY, guideX, guideY + guideHeight, linePaint);
        canvas.drawLine(guideX, guideY + guideHeight, guideX + guideWidth, guideY + guideHeight, linePaint);
        canvas.drawLine(guideX + guideWidth, guideY, guideX + guideWidth, guideY + guideHeight, linePaint);

        // Same paint, now translucent black. Left and right strips span the full height, while top
        // and bottom span only the guide width, so the four areas never overlap. Example: with a
        // 1080x1920 view and a guide at (100,400) sized 880x600, left is x 0–100 and right is x
        // 980–1080, both full height. Top is x 100–980, y 0–400, and bottom is x 100–980, y
        // 1000–1920.
        linePaint.setColor(0x55000000);
        Rect leftRect = new Rect(0, 0, guideX, getHeight());
        Rect rightRect = new Rect(guideX + guideWidth, 0, getWidth(), getHeight());
        Rect topRect = new Rect(guideX, 0, guideX + guideWidth, guideY);
        Rect bottomRect = new Rect(guideX, guideY + guideHeight, guideX + guideWidth, getHeight());
        canvas.drawRect(leftRect, linePaint);
        canvas.drawRect(rightRect, linePaint);
        canvas.drawRect(topRect, linePaint);
        canvas.drawRect(bottomRect, linePaint);
    }

    /**
     * 에지 정보를 받아서 화면에 그릴 좌표를 Path에 등록합니다.
     */
    private void processFoundEdge() {
        // On failure or with no points, the path is only cleared, so the next draw removes the
        // previous outline instead of leaving it on screen.
        if (isFindingSuccess && foundEdgePoints != null) {
            mEdgePath.reset();
            setPointsToPath(foundEdgePoints);
        } else {
            mEdgePath.reset();
        }
    }

    /**
     * Joins the points in array order and skips null entries. Only index 0 starts the path and
     * becomes the closing point. Example: corners A,B,C,D give moveTo A, lineTo B, C, D, then
     * lineTo A.
     */
    private void setPointsToPath(Point[] edgePoints) {
        Point startPoint = null;
        for (int index = 0; index < edgePoints.length; ++index) {
            Point point = edgePoints[index];
            if (point != null) {
                if (index == 0) {
                    mEdgePath.moveTo(point.x, point.y);
                    startPoint = point;
                } else {
                    mEdgePath.lineTo(point.x, point.y);
                }
            }
        }

        // The closing segment back to the first point turns the corners into a closed outline.
        if (startPoint != null) {
            mEdgePath.lineTo(startPoint.x, startPoint.y);
        }
    }

    /**
     * 에지 정보를 그리기 위해 Path, Paint 초기화 합니다.
     */
    private void initDrawEdge() {
        // Stroke width is in pixels, giving a 4px red line with round caps.
        mEdgeStrokeWidth = 4;
        mEdgePath = new Path();
        mEdgePaint = new Paint();
        mEdgePaint.setDither(true);
        mEdgePaint.setAntiAlias(true);
        mEdgePaint.setStyle(Paint.Style.STROKE);
        mEdgePaint.setStrokeCap(Paint.Cap.ROUND);
        mEdgePaint.setStrokeWidth(mEdgeStrokeWidth);
        mEdgePaint.setColor(Color.RED);
    }
}
