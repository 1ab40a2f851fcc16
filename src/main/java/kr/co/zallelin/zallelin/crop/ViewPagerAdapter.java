/*
 * Pager adapter that shows one bitmap per page, inflating a fresh page layout in instantiateItem
 * and removing it in destroyItem; the page count is the size of the current list.
 */
package kr.co.zallelin.zallelin.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.quariro.mobile.util.CommonUtils;

import java.util.ArrayList;

import kr.co.pelrotro.R;

public class ViewPagerAdapter extends PagerAdapter {

    private ArrayList<Bitmap> mBitmapList = new ArrayList<Bitmap>();
    private LayoutInflater mInflater;

    public ViewPagerAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mBitmapList.size();
    }

    /**
     * Stores the caller's list by reference, so later changes to it show through getCount and new
     * pages.
     */
    public void setBitmapList(ArrayList<Bitmap> bitmapList) {
        this.mBitmapList = bitmapList;
    }

    /**
     * Recycles each non-null bitmap; the list keeps its entries, so getCount is unchanged.
     */
    public void clearBitmap() {
        if (mBitmapList.size() > 0) {
            for (Bitmap b : mBitmapList) {
                if (b != null)
                    b.recycle();
            }
        }
    }

    @Override
    public Object instantiateItem(View container, int position) {
        View v = mInflater.inflate(R.layout.layout_viewpager, null);

        ImageView ivImage = (ImageView) v.findViewById(R.id.iv_image);

        CommonUtils.log("d", "|" + position + "|");
        ivImage.setImageBitmap(mBitmapList.get(position));

        ((ViewPager) container).addView(v);

        return v;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {

        ((ViewPager) container).removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // A page matches its key because instantiateItem returns the inflated view itself as the
        // key.
        return v == obj;
    }
}
