/*
 * Holds a process-wide list of bitmaps and one byte array through a lazily created singleton.
 * Callers add bitmaps, read the list or its size, and cleanBitmapImages recycles them all before
 * emptying the list.
 */
package kr.co.zallelin.zallelin.crop;

import android.graphics.Bitmap;

import java.util.ArrayList;

public class ImageData {

    private static volatile ImageData instance = null;
    private ArrayList<Bitmap> mBitmapList;

    private byte[] encMultiTiff;

    public static ImageData getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // other threads.
        if(instance == null) {
            synchronized (ImageData.class) {
                if (instance == null) {
                    instance = new ImageData();
                }
            }
        }
        return instance;
    }

    private ImageData() {
        mBitmapList = new ArrayList<Bitmap>();
    }

    public void addBitmapImage(Bitmap bitmapImage) {
        if(mBitmapList != null) {
            mBitmapList.add(bitmapImage);
        }
    }

    public ArrayList<Bitmap> getmBitmapList() {
        return mBitmapList;
    }

    public void setmBitmapList(ArrayList<Bitmap> mBitmapList) {
        // Setting null makes addBitmapImage do nothing and getmBitmapListSize return 0.
        this.mBitmapList = mBitmapList;
    }

    public byte[] getEncMultiTiff() {
        return encMultiTiff;
    }

    public void setEncMultiTiff(byte[] data) {
        encMultiTiff = data;
    }

    public void cleanBitmapImages() {
        if(mBitmapList != null && mBitmapList.size() > 0) {
            // Every bitmap is recycled, so references obtained earlier from getmBitmapList become
            // unusable.
            for(Bitmap b : mBitmapList){
                recycleBitmap(b);
            }
            mBitmapList.clear();
        }
    }

    public void recycleBitmap(Bitmap bitmapImage) {
        if(bitmapImage != null){
            bitmapImage.recycle();
        }
    }

    public int getmBitmapListSize() {
        return mBitmapList!=null?mBitmapList.size():0;
    }
}
