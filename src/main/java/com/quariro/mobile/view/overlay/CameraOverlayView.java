package com.quariro.mobile.view.overlay;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;

/**
 * View drawn over the camera preview. Subclasses draw the guide frame in onDrawOverlayView and
 * keep its position in mGuideRect (view coordinates), which the edge finder compares the found
 * edges with; the edge finder reports each result through foundEdgeCallBack.
 */
public abstract class CameraOverlayView extends View {

    /**
     * Null until a subclass sets it; getGuideRect returns it as it is.
     */
    protected Rect mGuideRect;

    private FoundEdgeCallbackListener foundEdgeCallbackListener;

    public CameraOverlayView(Context context) {
        super(context);
    }

    public Rect getGuideRect() {
        return mGuideRect;
    }

    public void setFoundEdgeCallbackListener(FoundEdgeCallbackListener listener) {
        foundEdgeCallbackListener = listener;
    }

    /**
     * @param isFindSuccess whether the found edges fit the guide frame
     * @param points the found corners in view coordinates, or null
     */
    public void foundEdgeCallBack(boolean isFindSuccess, Point[] points) {
        // Without a listener the result is dropped. The listener runs on the calling thread; there
        // is no switch to the main thread here.
        if (foundEdgeCallbackListener != null) {
            foundEdgeCallbackListener.callback(isFindSuccess, points);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Subclasses draw only through onDrawOverlayView, after View's own onDraw.
        super.onDraw(canvas);
        onDrawOverlayView(canvas);
    }

    protected abstract void onDrawOverlayView(Canvas canvas);

    public interface FoundEdgeCallbackListener {
        void callback(boolean isFindSuccess, Point[] points);
    }
}
