/*
 * One Robolectric test drives the masking view as a user would. It sets red as the rectangle
 * colour, gives the view a white 100x100 image, lays the view out at the same size, drags from
 * (10,10) to (80,80), renders into a bitmap and expects red inside the drag.
 */
package com.quariro.mobile.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The masking view of the result screen: dragged rectangles are filled with the set colour. */
@RunWith(RobolectricTestRunner.class)
public class MaskingCanvasViewTest {

    @Test
    public void draggedRectangleIsFilledWithTheRectColourSetAfterBuilding() {
        MaskingCanvasView view = new MaskingCanvasView(RuntimeEnvironment.getApplication(), null);
        // The colour is set after construction, so the view has to take it from this setter when
        // it fills the rectangle.
        view.setRectColor(Color.RED);
        Bitmap image = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.WHITE);
        view.setImageBitmap(image);
        // The layout makes the view 100x100, so touch coordinates and image pixels share one
        // space.
        view.layout(0, 0, 100, 100);

        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 80, 80, 0));
        Bitmap shown = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));

        // (50,50) lies inside the rectangle dragged from (10,10) to (80,80).
        assertEquals(Color.RED, shown.getPixel(50, 50));
    }
}
