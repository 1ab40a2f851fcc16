package com.quariro.izmobilereader;

import android.graphics.Rect;

import java.util.Vector;

/**
 * Recognition result filled by the reader: the document type, its validity code, the recognised
 * fields and the cropped image (R, G, B, A bytes, see IZMobileReaderResultRgb). guideRect and
 * screenRect are set by callers that map the image back to the screen.
 */
public class IZMobileReaderResult
{
    /**
     * Zero means no type; clear resets it to this.
     */
    public int type;
    public int valid;
    public Vector<IZMobileReaderResultField> fields = new Vector<IZMobileReaderResultField>();
    public byte[] rgbData;
    public int rgbDataLen;
    public int rgbWidth;
    public int rgbHeight;
    public Rect guideRect;
    public Rect screenRect;

    /**
     * Wipes the field texts and drops the image reference. The image bytes are not zeroed,
     * because the result image holder keeps the same array after this call.
     */
    public void clear()
    {
        type = 0;
        valid = 0;
        // Each field is wiped before the vector is emptied, because after fields.clear() the field
        // objects can no longer be reached from here.
        for (IZMobileReaderResultField field : fields)
        {
            field.clear();
        }
        // The vector is emptied, not replaced, so it stays non-null after clear.
        fields.clear();
        rgbData = null;
        rgbDataLen = 0;
        rgbWidth = 0;
        rgbHeight = 0;
    }
}
