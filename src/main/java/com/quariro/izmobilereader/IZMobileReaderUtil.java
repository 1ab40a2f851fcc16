/*
 * Static helpers that read a whole file into a byte array, write a raw buffer to a timestamped
 * file, turn a Bitmap into one gray byte per pixel, and rotate a Bitmap. None of them throws to
 * the caller: each caught failure prints a stack trace when the profile's DEBUGABLE flag is true,
 * and otherwise logs a short numbered message through CommonUtils. writeBuf takes its file name
 * from getTimeByyyyyMMddHHmmss. The helpers keep no shared state between calls.
 */
package com.quariro.izmobilereader;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.quariro.mobile.data.MIDReaderProfile;
import com.quariro.mobile.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;

public class IZMobileReaderUtil
{
    private static final String TAG = "IZMobileReaderUtil";
    
    /**
     * Returns the whole file as a byte array, or null when the path is missing, not a regular
     * file, or empty, or when the read reports end of stream. The stream is closed in finally
     * whether or not reading succeeded.
     */
    public static byte[] loadFile(String filename)
    {
        Log.d(TAG, "loadFile() 1..." + filename);
        byte[] data = null;
        FileInputStream fis = null;
        try
        {
            File file = new File(filename);
            if(file.exists() == true && file.isFile() == true && file.length() > 0)
            {
                // The long length is cast to int, and the array is filled by a single read call.
                int len = (int)file.length();
                data = new byte[len];
                
                fis = new FileInputStream(file);
                if(fis.read(data, 0, len) < 0)
                {
                    data = null;
                }
            }
        }
        catch (FileNotFoundException e)
        {
            if(MIDReaderProfile.getInstance().DEBUGABLE == true)
            {
                e.printStackTrace();
            }
            else
            {
                CommonUtils.log("e", "error 4");
            }
        }
        catch (Exception e)
        {
            if(MIDReaderProfile.getInstance().DEBUGABLE == true)
            {
                e.printStackTrace();
            }
            else
            {
                CommonUtils.log("e", "error 5");
            }
        }
        finally
        {
            if(fis != null)
            {
                try 
                {
                    fis.close();
                }
                catch (Exception e)
                {
                    if( MIDReaderProfile.getInstance().DEBUGABLE == true )
                    {
                        e.printStackTrace();
                    }
                    else
                    {
                        CommonUtils.log("e", "error 6");
                    }
                }
            }
        }
        
        return data;
    }
    
    /**
     * Formats the current time in the default time zone to the second: eight date digits, an
     * underscore, then six time digits.
     */
    private static String getTimeByyyyyMMddHHmmss()
    {
        long now = System.currentTimeMillis();
        SimpleDateFormat CurDateFormat = new SimpleDateFormat("yyyyMMdd_HHmmss");
        return CurDateFormat.format(Long.valueOf(now));
    }

    private static void writeBuf(byte[] buf, String dir, int w, int h)
    {
        // The file name follows the pattern dir/yyyyMMdd_HHmmss_640x480.raw, for a 640x480
        // buffer. Two calls within the same second with the same size write to the same name, and
        // the second overwrites the first.
        String filename = dir + "/" + getTimeByyyyyMMddHHmmss() + "_" + w + "x" + h + ".raw";
        
        FileOutputStream stream = null;
        try
        {
            File file = new File(filename);
            stream = new FileOutputStream(file);
            stream.write(buf);
            stream.flush();
            stream.close();
            // Nulling the stream after a successful close stops the finally block from closing it
            // a second time.
            stream = null;
        }
        catch (Exception e)
        {
            if(MIDReaderProfile.getInstance().DEBUGABLE == true)
            {
                e.printStackTrace();
            }
            else
            {
                CommonUtils.log("e", "error 2");
            }
        }
        finally
        {
            if(stream != null)
            {
                try
                {
                    stream.close();
                }
                catch (Exception e)
                {
                    if( MIDReaderProfile.getInstance().DEBUGABLE == true )
                    {
                        e.printStackTrace();
                    }
                    else
                    {
                        CommonUtils.log("e", "error 3");
                    }
                }
            }
        }
        
    }

    /**
     * Returns width*height bytes in row-major order, each the plain average of a pixel's red,
     * green and blue with alpha ignored, or null for a null bitmap.
     */
    private static byte[] getGrayBuf(Bitmap bitmap)
    {
        byte[] buf = null;
        if(bitmap != null)
        {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();
            buf = new byte[bitmapWidth*bitmapHeight];
                        
            int[] bitmapBuf = new int[bitmapWidth];
            int temp = 0;
            for(int y=0;y<bitmapHeight;y++)
            {
                // Reading one row at a time keeps the int buffer to a single row of width entries
                // instead of the whole image.
                bitmap.getPixels(bitmapBuf, 0, bitmapWidth, 0, y, bitmapWidth, 1);
                for(int x=0;x<bitmapWidth;x++)
                {
                    temp = bitmapBuf[x];
                    // For pixel 0xFF3060C0, blue 0xC0 is 192, green 0x60 is 96 and red 0x30 is 48;
                    // their sum 336 divided by 3 gives 112. Results above 127 read back as
                    // negative signed bytes.
                    buf[y*bitmapWidth + x] = (byte)((((temp & 0x000000ff) >> 0) + ((temp & 0x0000ff00) >> 8) + ((temp & 0x00ff0000) >> 16)) / 3);
                }
            }
        }
        
        return buf;
    }
    
    /**
     * Returns the bitmap rotated by angle degrees about its centre, or the input unchanged for
     * angle 0, a null bitmap, or a createBitmap call that throws.
     */
    private static Bitmap rotate(Bitmap bitmap, int angle)
    {
        if(angle != 0 && bitmap != null)
        {
            Matrix matrix = new Matrix();
            matrix.setRotate(angle, (float)bitmap.getWidth() / 2 , (float)bitmap.getHeight() / 2 );
            
            try
            {
                Bitmap tempBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                // When a new bitmap is produced, the input is recycled, so the caller must use
                // only the returned bitmap afterwards.
                if(bitmap != tempBitmap)
                {
                    bitmap.recycle();
                    bitmap = tempBitmap;
                }
            }
            catch(Exception e)
            {
                if(MIDReaderProfile.getInstance().DEBUGABLE == true)
                {
                    e.printStackTrace();
                }
                else
                {
                    CommonUtils.log("e", "error 1");
                }
            }
        }
        return bitmap;
    }
}
