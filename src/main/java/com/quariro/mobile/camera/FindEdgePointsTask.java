package com.quariro.mobile.camera;

import android.graphics.Point;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.util.Pair;

import com.quariro.izmobilereader.IZMobileReader;
import com.quariro.izmobilereader.IZMobileReaderJNI;

/**
 * Finds the card's corners in one preview frame (NV21) off the main thread and decides whether
 * they fit the guide frame drawn on the overlay view. A corner fits when it lies within the guide
 * grown by the outer threshold and outside the guide shrunk by the inner threshold (fractions of
 * the guide's width and height). The result is handed to onFindEdgeFinish on the main thread,
 * unless the task was cancelled.
 */
public abstract class FindEdgePointsTask extends AsyncTask<Void, Void, FindEdgeResult> {
    private final IZMobileReader reader;
    private final Point previewResolution;
    private final Point overlaySize;
    private final Rect guideRect;
    private final Pair<Float, Float> threshold;
    private final byte[] data;

    /**
     * @param threshold inner and outer auto-capture thresholds
     */
    public FindEdgePointsTask(IZMobileReader reader, Point previewResolution, Point overlaySize, Rect guideRect,
                              Pair<Float, Float> threshold, byte[] data) {
        this.reader = reader;
        this.previewResolution = previewResolution;
        this.overlaySize = overlaySize;
        this.guideRect = guideRect;
        this.threshold = threshold;
        this.data = data;
    }

    /**
     * Runs on the main thread. The result is never null, but its point arrays are null when no
     * corners were found.
     */
    public abstract void onFindEdgeFinish(FindEdgeResult result);

    @Override
    protected FindEdgeResult doInBackground(Void... voids) {
        int width = previewResolution.x;
        int height = previewResolution.y;
        Point leftTop = toFrame(guideRect.left, guideRect.top);
        Point rightBottom = toFrame(guideRect.right, guideRect.bottom);
        // When turned, the overlay's top maps to the larger frame y, so min and max rebuild a rect
        // with left <= right and top <= bottom.
        Rect frameGuide = new Rect(Math.min(leftTop.x, rightBottom.x), Math.min(leftTop.y, rightBottom.y),
                Math.max(leftTop.x, rightBottom.x), Math.max(leftTop.y, rightBottom.y));

        Point[] edgePoints = new Point[4];
        int ret = reader.findEdgePoints(1, data, data.length, width, height, frameGuide, new Rect(0, 0, 0, 0), new Rect(0, 0, 0, 0), edgePoints);
        // A null first corner counts as no card found, the same as a failing return code.
        if (ret != IZMobileReaderJNI.MR_SUCCESS || edgePoints[0] == null) {
            return new FindEdgeResult(false, null, null);
        }

        Rect outer = new Rect(frameGuide);
        // Negative insets grow the rect: a 1000-wide guide with an outer threshold of 0.1 grows by
        // 100 pixels on each side.
        outer.inset(-(int) (frameGuide.width() * threshold.second), -(int) (frameGuide.height() * threshold.second));
        Rect inner = new Rect(frameGuide);
        // threshold.first is the inner fraction. Corners inside this shrunk rect fail, so a card
        // much smaller than the guide does not fit.
        inner.inset((int) (frameGuide.width() * threshold.first), (int) (frameGuide.height() * threshold.first));

        boolean fits = true;
        Point[] overlayPoints = new Point[4];
        for (int i = 0; i < 4; i++) {
            Point p = edgePoints[i];
            // fits stays true only if every corner passes. The loop still converts all four
            // corners for drawing.
            fits &= outer.contains(p.x, p.y) && !inner.contains(p.x, p.y);
            overlayPoints[i] = toOverlay(p);
        }
        return new FindEdgeResult(fits, edgePoints, overlayPoints);
    }

    @Override
    protected void onPostExecute(FindEdgeResult result) {
        onFindEdgeFinish(result);
    }

    /** whether the overlay shows the frame turned by 90 degrees (portrait screen, landscape frame) */
    private boolean isTurned() {
        // Turned when exactly one of overlay and frame is portrait, e.g. a 1080x1920 overlay over
        // a 1920x1080 frame.
        return (overlaySize.x < overlaySize.y) != (previewResolution.x < previewResolution.y);
    }

    /** overlay-view point to frame point; a turned frame is shown rotated 90 degrees clockwise */
    private Point toFrame(int x, int y) {
        if (isTurned()) {
            // Multiplying before dividing keeps precision in int math. In that example, overlay
            // (540, 960) maps to frame (960, 540).
            return new Point(y * previewResolution.x / overlaySize.y, previewResolution.y - x * previewResolution.y / overlaySize.x);
        }
        return new Point(x * previewResolution.x / overlaySize.x, y * previewResolution.y / overlaySize.y);
    }

    private Point toOverlay(Point p) {
        if (isTurned()) {
            // This is the inverse of the turned mapping in toFrame: frame (960, 540) returns to
            // overlay (540, 960).
            return new Point((previewResolution.y - p.y) * overlaySize.x / previewResolution.y, p.x * overlaySize.y / previewResolution.x);
        }
        return new Point(p.x * overlaySize.x / previewResolution.x, p.y * overlaySize.y / previewResolution.y);
    }
}
