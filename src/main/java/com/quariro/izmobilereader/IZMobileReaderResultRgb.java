package com.quariro.izmobilereader;

/**
 * Image written by the reader: rgbData holds rgbWidth x rgbHeight pixels as R, G, B, A bytes and
 * rgbDataLen is its length in bytes.
 */
public class IZMobileReaderResultRgb
{
    public byte[] rgbData;
    /**
     * For a full image this is rgbWidth * rgbHeight * 4, e.g. 640 x 480 gives 1228800.
     */
    public int rgbDataLen;
    public int rgbWidth;
    public int rgbHeight;
}
