package com.quariro.mobile.camera;

import android.graphics.Point;

/**
 * Outcome of one FindEdgePointsTask: whether the card's corners fit the guide frame, and the
 * corners (top-left, top-right, bottom-right, bottom-left) in preview-frame and overlay-view
 * coordinates. The corner arrays are null when the reader found no edges.
 */
public class FindEdgeResult {
    private final boolean success;
    private final Point[] edgePoints;
    private final Point[] edgePointsOnOverlayView;

    /**
     * success can be false while the arrays are set, when corners were found but did not fit the
     * guide.
     */
    public FindEdgeResult(boolean success, Point[] edgePoints, Point[] edgePointsOnOverlayView) {
        this.success = success;
        this.edgePoints = edgePoints;
        this.edgePointsOnOverlayView = edgePointsOnOverlayView;
    }

    public boolean isSuccess() {
        return success;
    }

    /**
     * Returns the array itself, not a copy, so changes to it change this result.
     */
    public Point[] getEdgePoints() {
        return edgePoints;
    }

    public Point[] getEdgePointsOnOverlayView() {
        return edgePointsOnOverlayView;
    }
}
