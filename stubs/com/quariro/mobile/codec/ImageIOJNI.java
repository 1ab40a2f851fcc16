// Stand-in for the image codec's natives (com.quariro.mobile.codec.ImageIOJNI, libJNI_ImageIO and the
// libraries ImageIOAdapter loads), which are not available here. The licence check stays in force and
// refuses (-1); without the codec every conversion fails with -1 and writes no output.
package com.quariro.mobile.codec;

/**
 * loadImageModule and setI2ILibraryPath load nothing and ignore their paths; every int method
 * gives -1 whatever its arguments, and output arrays, buffers and info arrays are left untouched.
 */
public class ImageIOJNI {
    private static final int ERR_NO_CODEC = -1;

    public ImageIOJNI() {
    }

    public int checkLicense(Object context) throws UnsatisfiedLinkError { return -1; }

    public void loadImageModule(String libPath) { }

    public void setI2ILibraryPath(String libPath) { }

    public int extractTIFF_FILE(String srcFile, int index, String dstFile) { return ERR_NO_CODEC; }

    public int getTIFFTotalPage_FILE(String file) { return ERR_NO_CODEC; }

    public int changeColor_FILE(String srcFile, int colorType, int outputDevice, String dstFile, double resize, int reserved, int copy) { return ERR_NO_CODEC; }

    public int generateFaxImage_FILE(String srcFile, int resolutionIndex, int threshold, String dstFile) { return ERR_NO_CODEC; }

    public int saveImage_FILE(String srcFile, int type, int colorType, double resize, String dstFile) { return ERR_NO_CODEC; }

    public int loadImage_FILE(String inputFile, String outputFile) { return ERR_NO_CODEC; }

    public int addSingleTag_Mem(byte[] picture, int length, int tagId, int[] tagData, byte[] buffer, long[] info) { return ERR_NO_CODEC; }

    public int getImageByInfo_Mem(long[] info, byte[] out) { return ERR_NO_CODEC; }

    public int saveImage_Mem(byte[] picture, int length, int type, int colorType, double resize, long[] info) { return ERR_NO_CODEC; }

    public int generateFaxImage_Mem(byte[] picture, int length, int resolutionIndex, int threshold, long[] info) { return ERR_NO_CODEC; }

    public int changeColor_Mem(byte[] picture, int colorType, int length, int outputDevice, long[] info, double resize, int outputColor, int compressRate) { return ERR_NO_CODEC; }

    public int mergeTIFF_Mem(byte[] first, int firstLength, byte[] second, int secondLength, long[] info) { return ERR_NO_CODEC; }
}
