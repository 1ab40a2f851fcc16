/*
 * Lets the user mark rectangular areas of an image to mask. A touch down starts a visible stroke
 * path, moves extend it, and lifting turns the down and lift positions into a rectangle that is
 * then drawn filled over the image. Each rectangle is widened to at least the stroke width and
 * clamped to the bitmap's size, so until setImageBitmap runs every coordinate clamps to 0. Paints
 * and paths are kept as parallel history lists that undoPath steps back through, while resetView
 * clears everything and starts a fresh layer.
 */
package com.quariro.mobile.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.util.ArrayList;

public class MaskingCanvasView extends ImageView {

    /**
     * One mask rectangle in view pixels, stored in the order recorded: left/top is where the touch
     * went down and right/bottom where it lifted, so left may exceed right. onDraw rebuilds
     * maskedRect from these floats, truncated to int.
     */
    public class RectData {
        public Rect maskedRect;

        private float left;
        private float top;
        private float right;
        private float bottom;

        private RectData(float left, float top, float right, float bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }
    }

    // drawing path
    private Path currentPath;

    // default Rect Width
    private int defaultRectWidthDp = 15;

    // paint for the masked rectangles
    private Paint maskPaint;

    // current painting
    private Paint currentPaint;

    // stroke width
    private int strokeWidth;

    // current color
    private int currentColor;

    // paint options used during event
    private float lastX, lastY;

    // Shade Color
    private int shadeColor = Color.DKGRAY;

    // Rect color
    private int rectColor = Color.BLACK;

    // drawing history
    private ArrayList<Paint> paintHistory = new ArrayList<Paint>();
    /**
     * Parallel to paintHistory: entry i of each list belongs to the same stroke layer, and both
     * grow by one on each touch down.
     */
    private ArrayList<Path> pathHistory = new ArrayList<Path>();

    // drowing history rect
    private ArrayList<RectData> maskedList = new ArrayList<RectData>();

    // image width
    private int imageWidth;
    /**
     * Bitmap size used as the clamping limit in finishRect. It is 0 until an image is set.
     */
    private int imageHeight;

    public MaskingCanvasView(Context context, AttributeSet attr) {
        super(context, attr);
        initView();
    }

    /**
     * Limits a coordinate to the range 0 to maxRange inclusive.
     */
    private float clampCoordinate(float coordinate, int maxRange, int order) {
        if (coordinate < 0) {
            return 0;
        } else if (coordinate > maxRange) {
            return maxRange;
        }
        return coordinate;
    }

    /**
     * Converts dp to pixels using densityDpi over the 160 dpi baseline. Example: 15 dp at 480 dpi
     * gives 45 px.
     */
    private float dpToPx(float dp, Context context) {
        return dp * (context.getResources().getDisplayMetrics().densityDpi / 160f);
    }

    // initialization
    private void initView() {
        // variables for the stroke
        strokeWidth = (int) dpToPx(defaultRectWidthDp, getContext());
        currentColor = shadeColor;

        // Creates the first layer, so currentPath and currentPaint are set before the first
        // onDraw.
        newPathLayer(currentColor);

        // paint canvas
        maskPaint = new Paint();
        maskPaint.setStyle(Paint.Style.FILL);
        maskPaint.setColor(rectColor);
        maskPaint.setStrokeWidth(strokeWidth);
    }

    /**
     * Each touch down starts a new layer and remembers the down point, which finishRect uses as
     * the rectangle's first corner.
     */
    private void startStroke(float x, float y) {

        newPathLayer(currentColor);
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
    }

    /**
     * Makes the new paint and path current and appends both, which keeps the two history lists the
     * same length.
     */
    private void newPathLayer(int color) {
        currentPaint = createPaint(color);
        currentPath = createPath();

        paintHistory.add(currentPaint);
        pathHistory.add(currentPath);

    }

    private Paint createPaint(int color) {
        Paint paint = new Paint();

        paint.setStrokeWidth(strokeWidth);
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.MITER);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(color);

        return paint;
    }

    private Path createPath() {
        Path path = new Path();

        return path;
    }

    private void extendStroke(float x, float y) {

        // path draw but hold this
        currentPath.lineTo(x, y);

    }

    /**
     * Turns the remembered down point and this lift point into a rectangle. When a side is shorter
     * than strokeWidth, both ends move apart by half the shortfall; for example stroke 40, lastY
     * 100 and y 110 give 85 and 125. The ends are then clamped to the image size, and the stroke
     * path is cleared while its layer stays in history.
     */
    private void finishRect(float x, float y) {
        // preventing rectangle minimum line width.

        // check vertical
        if (Math.abs(lastY - y) < strokeWidth) {
            float gap = (strokeWidth - Math.abs(lastY - y)) / 2;
            if (lastY > y) {
                lastY = lastY + gap;
                y = y - gap;
            } else {
                lastY = lastY - gap;
                y = y + gap;
            }
        }
        // check horizontal
        if (Math.abs(lastX - x) < strokeWidth) {
            float gap = (strokeWidth - Math.abs(lastX - x)) / 2;
            if (lastX > x) {
                lastX = lastX + gap;
                x = x - gap;
            } else {
                lastX = lastX - gap;
                x = x + gap;
            }
        }

        lastX = clampCoordinate(lastX, imageWidth, 1);
        lastY = clampCoordinate(lastY, imageHeight, 2);

        x = clampCoordinate(x, imageWidth, 3);
        y = clampCoordinate(y, imageHeight, 4);

        // add rectangle to rectList
        maskedList.add(new RectData(lastX, lastY, x, y));

        currentPath.reset();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw current path as this instance
        canvas.drawPath(currentPath, currentPaint);

        // draw maskPaint
        for (RectData item : maskedList) {

            // maskedRect is null until the rectangle has been drawn once.
            item.maskedRect = new Rect((int) item.left, (int) item.top, (int) item.right, (int) item.bottom);

            canvas.drawRect(item.maskedRect, maskPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float touchX = event.getX();
        float touchY = event.getY();

        // The raw action is compared, so the pointer-down and pointer-up actions of extra fingers
        // match no branch, and moves use the first pointer's position. Returning true keeps the
        // whole gesture for this view.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startStroke(touchX, touchY);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            extendStroke(touchX, touchY);
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            finishRect(touchX, touchY);
        }

        invalidate();
        return true;
    }

    /**
     * Clears both histories and all rectangles, recomputes the stroke width from the dp setting,
     * and starts one fresh layer so drawing can continue.
     */
    public void resetView() {

        currentColor = shadeColor;

        // Clear Path History
        currentPath.reset();
        currentPaint.reset();

        pathHistory.clear();
        paintHistory.clear();

        // remove all drowing history
        // Clear Masking history
        maskedList.clear();

        // variables for the stroke
        strokeWidth = (int) dpToPx(defaultRectWidthDp, getContext());
        newPathLayer(currentColor);

        invalidate();
    }

    public ArrayList<RectData> getMaskedList() {
        return maskedList;
    }

    /**
     * Changes the width used for new stroke paints and the minimum rectangle side. Existing layers
     * keep the width of their own paint.
     */
    public void setDefaultRectWidthDp(int dpWidth) {

        defaultRectWidthDp = dpWidth;
        strokeWidth = (int) dpToPx(defaultRectWidthDp, getContext());
        maskPaint.setStrokeWidth(strokeWidth);

    }

    public Point getScreenSize() {

        // screen view size = getWidth(), getHeight();

        return new Point(getWidth(), getHeight());

    }

    public void setImageBitmap(Bitmap bitmap, int scaledWidth, int scaledHeight) {

        // The scaledHeight passed in is replaced by one derived from the bitmap's aspect ratio;
        // for example a 1000x500 bitmap with width 800 becomes 800x400. Scaling is done without
        // filtering, and the clamp size becomes the scaled size.
        scaledHeight = (int) (scaledWidth * ((double) bitmap.getHeight() / (double) bitmap.getWidth()));

        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, false);

        imageWidth = scaledBitmap.getWidth();
        imageHeight = scaledBitmap.getHeight();

        super.setImageBitmap(scaledBitmap);
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        // Null and recycled bitmaps are ignored. Otherwise the clamp size becomes the bitmap's own
        // size.
        if (bitmap != null && !bitmap.isRecycled()) {

            imageWidth = bitmap.getWidth();
            imageHeight = bitmap.getHeight();

            super.setImageBitmap(bitmap);
        }
    }

    public void setRectColor(int color) {
        rectColor = color;
        maskPaint.setColor(rectColor);
    }

    /**
     * Applies only to layers created after this call; the current paint keeps its colour.
     */
    public void setShadeColor(int color) {
        shadeColor = color;
        currentColor = shadeColor;
    }

    /**
     * Steps back one stroke layer and removes the last rectangle. With only one layer left, or
     * with no rectangles, it calls resetView, which clears every layer and rectangle.
     */
    public void undoPath() {

        if (paintHistory.size() > 1) {

            // set before paint
            currentPaint = paintHistory.get(paintHistory.size() - 2);
            // set before path
            currentPath = pathHistory.get(pathHistory.size() - 2);

            // remove last paint, path
            paintHistory.remove(paintHistory.size() - 1);
            pathHistory.remove(pathHistory.size() - 1);

            // adjust current color
            currentColor = currentPaint.getColor();

            // adjust width
            strokeWidth = (int) currentPaint.getStrokeWidth();

        }
        // no previous path
        else {
            resetView();
        }

        if (maskedList.size() > 0) {

            // remove last masked path
            maskedList.remove(maskedList.size() - 1);

        }
        // no masked path
        else {
            resetView();
        }

        invalidate();
    }

}
