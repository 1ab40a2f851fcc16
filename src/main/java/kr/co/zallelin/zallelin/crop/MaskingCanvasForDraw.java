/*
 * Wraps a MaskingCanvasView in a RelativeLayout so screens can place the masking canvas as one
 * view. Each constructor chains to the three-argument one, which inflates the layout and looks up
 * the inner view. Every public method then forwards to that inner view, so this class holds no
 * drawing state of its own.
 */
package kr.co.zallelin.zallelin.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.quariro.mobile.view.MaskingCanvasView;

import java.util.ArrayList;

import kr.co.pelrotro.R;

public class MaskingCanvasForDraw extends RelativeLayout
{
    /**
     * Set once in initView during construction; every public method dereferences it, so the
     * inflated layout must contain a MaskingCanvasView with id mainView.
     */
    private MaskingCanvasView customDrawView;

    public MaskingCanvasForDraw(Context context)
    {
        this(context, null);
    }

    public MaskingCanvasForDraw(Context context, AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public MaskingCanvasForDraw(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView()
    {
        // Inflating with attachToRoot true adds the layout's children directly under this view,
        // which is why the following findViewById can locate mainView on this view itself.
        LayoutInflater.from(getContext()).inflate(R.layout.custom_canvas_for_draw, this, true);
        customDrawView = (MaskingCanvasView) findViewById(R.id.mainView);
    }

    public void setImageBitmap(Bitmap bitmap)
    {
        customDrawView.setImageBitmap(bitmap);
    }

    public void undoView()
    {
        customDrawView.undoPath();
    }

    public void setShadeColor(int color)
    {
        customDrawView.setShadeColor(color);
    }

    public void setRectColor(int color)
    {
        customDrawView.setRectColor(color);
    }

    public ArrayList<MaskingCanvasView.RectData> getMaskedRectList()
    {
        return customDrawView.getMaskedList();
    }

    public Point getCanvasSize()
    {
        return customDrawView.getScreenSize();
    }

    public void resetView()
    {
        customDrawView.resetView();
    }
}
