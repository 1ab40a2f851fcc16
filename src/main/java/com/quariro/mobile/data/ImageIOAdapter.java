/*
 * Wraps the inherited native codec calls in one shared instance whose native libraries are loaded
 * once, when that instance is built. The in-memory methods share a two-step pattern. First a
 * native call returns a status and fills a three-element info array. Then a byte array sized by
 * info[1] is allocated and filled by getImageByInfo_Mem, with null returned on any nonzero status
 * or rejected info. The tag methods chain two such insertions, a data tag followed by a tag
 * holding its length, each passing its output image to the next. Plain file helpers read and write
 * whole byte arrays.
 */
package com.quariro.mobile.data;

import com.quariro.mobile.codec.ImageIOJNI;
import com.quariro.mobile.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;

class ImageIOAdapter extends ImageIOJNI {

    /**
     * Read only by prepare during construction, so only the path given to the first getInstance
     * call takes effect. Later calls overwrite the field without reloading anything.
     */
    private static String loadLibraryPath = null;
    /**
     * Set once at construction to whether every library load and path setup step finished without
     * throwing.
     */
    private boolean prepareResult = false;

    public static final int CODEC_CONVERSION_FORMAT_JPEG = 1;
    public static final int CODEC_CONVERSION_FORMAT_JPEG2000 = 2;
    public static final int CODEC_CONVERSION_FORMAT_TIFF = 3;

    /**
     * Tag ids are used in pairs: 302 carries the index string and 303 its length. 308 and 309 do
     * the same for the wrapped payload built by insertTIFFTags_Mem.
     */
    private static final int TIFFTAG_IMAGEINDEXSTRING = 302;
    private static final int TIFFTAG_IMAGEINDEXSTRINGLENGTH = 303;

    private static final int TIFFTAG_DRAWOBJECTS = 308;
    private static final int TIFFTAG_DRAWOBJECTSLENGTH = 309;

    /**
     * The instance is created when this holder class is first initialized, which happens on the
     * first getInstance call after loadLibraryPath has been set.
     */
    private static class ImageIOAdapterHolder {
        private static final ImageIOAdapter INSTANCE = new ImageIOAdapter();
    }

    /**
     * Used by prepare whenever getInstance received null.
     */
    private static final String DEFAULT_LIB_PATH = "/data/data/com.quariro.mobile.codec/lib";

    private ImageIOAdapter() {
        prepareResult = prepare();
    }

    /**
     * The static path is set before the holder is touched, and this order is what lets the first
     * caller's path reach prepare.
     */
    public static ImageIOAdapter getInstance(String libPath) {
        loadLibraryPath = libPath;
        return ImageIOAdapterHolder.INSTANCE;
    }

    // Converts an int to its little-endian 4-byte representation
    private static byte[] transformIntToByteArray(int value) {
        byte[] result=null;
        int i=0;
        // ByteBuffer writes big-endian, so the loop reverses the bytes. For 181 (0xB5) the buffer
        // holds 00 00 00 B5 and the result is B5 00 00 00.
        ByteBuffer b=ByteBuffer.allocate(4);
        b.putInt(value);
        byte[] temp=b.array();
        result=new byte[temp.length];
        for(i=0; i<temp.length; i++) {
            result[i]=temp[temp.length-i-1];
        }
        return result;
    }

    /**
     * Builds a payload from the fixed 97-byte header, p_szBuffer and the fixed 68-byte footer,
     * then inserts it as one tag. For a 16-byte p_szBuffer the payload is 97 + 16 + 68 = 181
     * bytes. Returns null if either native step fails.
     */
    private byte[] insertTIFFTags_Mem( byte[] p_bytPictureBuf, int p_unTagId, int[] p_unTagData, byte[] p_szBuffer )
    {

        byte[] szNullBuffer = { 0x49, 0x4e, 0x5a, 0x49, (byte)0xff, (byte)0xff, (byte)0xff, 0x00, 0x0a, 0x00, 0x33, 0x2c, 0x20, 0x30, 0x2c, 0x31, 0x30, 0x2c, 0x20, 0x31,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x01, 0x00, (byte)0xff, (byte)0xff, 0x00, 0x00, 0x09, 0x00, 0x43, 0x44, 0x72, 0x61, 0x77, 0x52, 0x65, 0x63, 0x74 };
        byte[] szFooterBuffer = { 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00, 0x02, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00,
                0x00, 0x00, 0x00, 0x00, (byte)0xff, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x10, 0x00, 0x00, 0x00,
                0x10, 0x00, 0x00, 0x00, 0x08, 0x00, 0x00, 0x00, 0x08, 0x00, 0x00, 0x00, 0x00, 0x00, 0x01, 0x00,
                0x00, 0x00, 0x00, 0x00 };

        int nNullLen = szNullBuffer.length;
        int nFooterLen = szFooterBuffer.length;
        int nBodyLen = p_szBuffer.length;

        // Assembled in two copies: header plus body first, then that array plus footer into a
        // larger one, so the final layout is header, body, footer.
        int nNewBodyLen = nNullLen + nBodyLen;
        byte[] bytNewBuffer = new byte[nNewBodyLen];
        System.arraycopy(szNullBuffer, 0, bytNewBuffer, 0, nNullLen);
        System.arraycopy(p_szBuffer, 0, bytNewBuffer, nNullLen, p_szBuffer.length);

        nNewBodyLen += nFooterLen;
        byte[] bytNewTiffBuffer = new byte[nNewBodyLen];
        System.arraycopy(bytNewBuffer, 0, bytNewTiffBuffer, 0, bytNewBuffer.length);
        System.arraycopy(szFooterBuffer, 0, bytNewTiffBuffer, bytNewBuffer.length, szFooterBuffer.length);

        long[] info = new long[3];
        // On success info describes the native result and info[1] holds its byte length, which
        // sizes the output array.
        int nResult = super.addSingleTag_Mem(p_bytPictureBuf, p_bytPictureBuf.length, p_unTagId, p_unTagData, bytNewTiffBuffer, info);
        if( nResult != 0 )
            return null;

        byte[] bytImage = new byte[(int)info[1]];
        nResult = super.getImageByInfo_Mem(info, bytImage);
        if( nResult != 0 )
            return null;

        return bytImage;
    }

    /**
     * Inserts p_szBuffer unchanged as the tag value, using the same add-then-fetch steps as
     * insertTIFFTags_Mem.
     */
    private byte[] insertTIFFTag_Mem( byte[] p_bytPictureBuf, int p_unTagId, int[] p_unTagData, byte[] p_szBuffer )
    {
        byte[] bytImage = null;
        long[] info = new long[3];
        int nResult = super.addSingleTag_Mem(p_bytPictureBuf, p_bytPictureBuf.length, p_unTagId, p_unTagData, p_szBuffer, info);

        if( nResult != 0 )
            return null;

        bytImage = new byte[(int)info[1]];
        nResult = super.getImageByInfo_Mem(info, bytImage);
        if( nResult != 0 )
            return null;

        return bytImage;
    }

    /**
     * Loads the six native libraries in the listed order. A failure at any step skips the
     * remaining loads and the path setup, and the result stays false.
     */
    private boolean prepare() {
        String jniLib = null;
        boolean result = false;
        try {
            System.loadLibrary("DIB");
            System.loadLibrary("ImageIO");
            System.loadLibrary("JNI_ImageIO");
            System.loadLibrary("InziImageProcess");
            System.loadLibrary("InziImage2Image");
            System.loadLibrary("InziImage2ImageJNI");

            // jniLib ends up as the same path handed to loadImageModule: the default when no path
            // was given, otherwise the caller's.
            jniLib = (loadLibraryPath == null) ? DEFAULT_LIB_PATH : loadLibraryPath;

            if (loadLibraryPath == null) {
                loadImageModule(DEFAULT_LIB_PATH);
            } else {
                loadImageModule(loadLibraryPath);
                jniLib = loadLibraryPath;
            }

            setI2ILibraryPath(jniLib);
            result = true;
        } catch (SecurityException e) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                e.printStackTrace();
            } else {
                CommonUtils.log("e", "error 1");
            }
        } catch (NullPointerException e) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                e.printStackTrace();
            } else {
                CommonUtils.log("e", "error 2");
            }
        } catch (UnsatisfiedLinkError e) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                e.printStackTrace();
            } else {
                CommonUtils.log("e", "Cannot Find SO Libraries.");
            }
        } catch (Exception e) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                e.printStackTrace();
            } else {
                CommonUtils.log("e", "error 3");
            }
        }

        return result;
    }

    public boolean getPrepareResult() { return this.prepareResult; }

    /**
     * This override and the following ones forward their arguments unchanged to the superclass and
     * return its result.
     */
    @Override
    public int checkLicense(Object object) throws UnsatisfiedLinkError {
        return super.checkLicense(object);
    }

    @Override
    public int extractTIFF_FILE(String sSrcFileName, int nIndex, String sDstFileName) {
        return super.extractTIFF_FILE(sSrcFileName, nIndex, sDstFileName);
    }

    @Override
    public int getTIFFTotalPage_FILE(String sFileName) {
        return super.getTIFFTotalPage_FILE(sFileName);
    }

    @Override
    public int changeColor_FILE(String sSrcFileName, int nColorType, int nOutputDevice, String sDstFileName, double dResize, int nReserved, int p_bCopy) {
        return super.changeColor_FILE(sSrcFileName, nColorType, nOutputDevice, sDstFileName, dResize, nReserved, p_bCopy);
    }

    @Override
    public int generateFaxImage_FILE(String sSrcFileName, int nResolutionIndex, int nThreshold, String sDstFileName) {
        return super.generateFaxImage_FILE(sSrcFileName, nResolutionIndex, nThreshold, sDstFileName);
    }

    @Override
    public int saveImage_FILE(String sSrcFileName, int nType, int nColorType, double fResize, String sDstFileName) {
        return super.saveImage_FILE(sSrcFileName, nType, nColorType, fResize, sDstFileName);
    }

    @Override
    public int loadImage_FILE(String p_strInputFileName, String p_strOutputFileName) {
        return super.loadImage_FILE(p_strInputFileName, p_strOutputFileName);
    }

    /**
     * Returns null for a null path or on any failure, such as a missing file. The stream is closed
     * in every case. A single read may fill less than the whole buffer.
     */
    public byte[] readFile(String filePath) {
        byte[] buffer = null;
        byte[] readBuffer;
        int size;

        if(filePath == null) return null;

        try (InputStream is = new FileInputStream(filePath)) {
            // The buffer is sized from the file length after the stream opens, and the whole
            // buffer is returned even if read filled fewer bytes, so any unread tail stays zero.
            size = ((int) getFileSize(filePath));
            readBuffer = new byte[size];

            is.read(readBuffer, 0, size);
            buffer = readBuffer;

        } catch (Exception e) {
        }

        return buffer;
    }

    /**
     * Returns false on a null path or on an I/O or argument failure. A null data array is caught
     * as NullPointerException. The stream is closed in every case.
     */
    public boolean writeFile(byte[] data, String filePath) {
        boolean result = false;

        if (filePath == null) return false;

        // FileOutputStream creates the file or truncates an existing one before writing, so a
        // write that then fails can leave an empty file.
        try (FileOutputStream fos = new FileOutputStream(filePath)) {
            fos.write(data, 0, data.length);
            result = true;
        } catch (SecurityException | IndexOutOfBoundsException | NullPointerException | IOException e) {
        }

        return result;
    }

    public long getFileSize(String filePath) {

        // Returns -1 for a null path or a file that does not exist, otherwise File.length in
        // bytes.
        long returnFileSize = -1;
        File file;

        if (filePath == null) return -1;

        try {
            file = new File(filePath);
            if (file.exists()) {
                returnFileSize = file.length();
            }
        } catch (Exception e) {
        }

        return returnFileSize;
    }

    /**
     * Returns null on a native error, an empty result, or a result type other than p_nType.
     */
    public byte[] saveImage_Mem( byte[] p_bytPictureBuf, int p_nType, int p_nColorType, double p_dResizingFactor ) {

        long[] info = new long[3];

        // The full array length is passed as the input size. The status is logged at error level
        // on every call, success included.
        int nResult = super.saveImage_Mem(p_bytPictureBuf, p_bytPictureBuf.length, p_nType, p_nColorType, p_dResizingFactor, info);
        CommonUtils.log("e", "|error = " + nResult + "|");
        if (nResult != 0) {
            return null;
        }

        // info[0] nonzero, info[1] positive and info[2] equal to the requested type are all
        // needed before the copy.
        if( info[0] == 0 || info[1] <= 0 || info[2] != p_nType )
            return null;

        // info[1] is a long, cast to int for the array size.
        byte[] bytImage = new byte[(int) info[1]];
        nResult = super.getImageByInfo_Mem(info, bytImage);
        CommonUtils.log("e", "|error2 = " + nResult + "|");
        if (nResult != 0) {
            return null;
        }
        return bytImage;
    }

    /**
     * Uses the same add-then-fetch steps as saveImage_Mem, but info[2] is not compared with any
     * type, so any non-empty result is accepted.
     */
    public byte[] generateFaxImage_Mem( byte[] p_bytPictureBuf, int p_nResolutionIndex, int p_nThreshold ) {

        long[] info = new long[3];

        int nResult = super.generateFaxImage_Mem(p_bytPictureBuf, p_bytPictureBuf.length, p_nResolutionIndex, p_nThreshold, info);
        CommonUtils.log("e", "|error = " + nResult + "|");
        if (nResult != 0) {
            return null;
        }

        if( info[0] == 0 || info[1] <= 0 )
            return null;

        byte[] bytImage = new byte[(int) info[1]];
        nResult = super.getImageByInfo_Mem(info, bytImage);
        CommonUtils.log("e", "|error2 = " + nResult + "|");
        if (nResult != 0) {
            return null;
        }

        return bytImage;
    }

    /**
     * The result type in info[2] must match p_nOutputColor. The buffer length comes from
     * p_nBufLen, not the array length.
     */
    public byte[] changeColor_Mem( byte[] p_bytPictureBuf, int p_nColorType, int p_nBufLen, int p_nOutputDevice, double p_dResizingFactor, int p_nOutputColor, int p_nCompressRate ) {
        long[] info = new long[3];

        // Here info sits in the middle of the native argument list, before the resizing factor,
        // rather than at the end.
        int nResult = super.changeColor_Mem(p_bytPictureBuf, p_nColorType, p_nBufLen, p_nOutputDevice, info, p_dResizingFactor, p_nOutputColor, p_nCompressRate);

        CommonUtils.log("e", "|error = " + nResult + "|");
        if (nResult != 0) {
            return null;
        }

        if( info[0] == 0 || info[1] <= 0 || info[2] != p_nOutputColor )
            return null;

        byte[] bytImage = new byte[(int) info[1]];
        nResult = super.getImageByInfo_Mem(info, bytImage);

        CommonUtils.log("e", "|error2 = " + nResult + "|");
        if (nResult != 0) {
            return null;
        }

        return bytImage;
    }

    /**
     * Returns null on a native error or an empty result.
     */
    public byte[] mergeTIFF_Mem( byte[] p_bytSrcFile, byte[] p_bytEndFile )
    {
        long[] info = new long[3];
        // Both inputs go to the native call with their full array lengths. The status is logged at
        // debug level, and the fetch status is not logged.
        int nResult = super.mergeTIFF_Mem(p_bytSrcFile, p_bytSrcFile.length, p_bytEndFile, p_bytEndFile.length, info);

        CommonUtils.log("d", "|error = " + nResult + "|");
        if (nResult != 0) {
            return null;
        }

        if( info[0] == 0 || info[1] <= 0 )
            return null;

        byte[] bytImage = new byte[(int)info[1]];
        nResult = super.getImageByInfo_Mem(info, bytImage);
        if (nResult != 0) {
            return null;
        }

        return bytImage;
    }

    /**
     * Packs the first four values of p_nTiledWidth, each as four little-endian bytes, into a
     * 16-byte buffer, so the array needs at least four elements. That buffer is wrapped into a
     * 181-byte payload and inserted under tag 308, then tag 309 is added holding 181 as four
     * bytes. A null from either step ends the chain with null.
     */
    public byte[] insertHanawTIFFTag_Mem( byte[] p_bytPictureBuf, int[] p_nTiledWidth )
    {
        byte[] szBuffer = new byte[16];
        byte[] szIndex = null;

        szIndex = transformIntToByteArray(p_nTiledWidth[0]);
        System.arraycopy(szIndex, 0, szBuffer, 0, 4);
        szIndex = transformIntToByteArray(p_nTiledWidth[1]);
        System.arraycopy(szIndex, 0, szBuffer, 4, 4);
        szIndex = transformIntToByteArray(p_nTiledWidth[2]);
        System.arraycopy(szIndex, 0, szBuffer, 8, 4);
        szIndex = transformIntToByteArray(p_nTiledWidth[3]);
        System.arraycopy(szIndex, 0, szBuffer, 12, 4);

        // {1, 181} matches the wrapped payload length of 97 + 16 + 68. The array is then reset to
        // {4, 1} for the length tag, whose value is the bytes B5 00 00 00.
        int[] unTagData = { 1, 181 };
        byte[] bytPicture = null;
        bytPicture = insertTIFFTags_Mem(p_bytPictureBuf, TIFFTAG_DRAWOBJECTS, unTagData, szBuffer);
        if( bytPicture == null )
            return null;

        unTagData[0] = 4;
        unTagData[1] = 1;
        szIndex = transformIntToByteArray(181);
        bytPicture = insertTIFFTag_Mem(bytPicture, TIFFTAG_DRAWOBJECTSLENGTH, unTagData, szIndex);
        if( bytPicture == null )
            return null;

        return bytPicture;
    }

    /**
     * Inserts p_bytIndexString under tag 302 with tag data {1, length}, then its length under tag
     * 303 with {4, 1}. For a 10-byte string the second value is 0A 00 00 00. A null string fails
     * with NullPointerException before any native call.
     */
    public byte[] insertWooriTIFFTag_Mem( byte[] p_bytPictureBuf, byte[] p_bytIndexString )
    {
        byte[] bytImage = null;
        int[] unTagData = { 1, p_bytIndexString.length };

        bytImage = insertTIFFTag_Mem( p_bytPictureBuf, TIFFTAG_IMAGEINDEXSTRING, unTagData, p_bytIndexString );
        if( bytImage == null )
            return null;

        unTagData[0] = 4;
        unTagData[1] = 1;

        byte[] szIndex = transformIntToByteArray(p_bytIndexString.length);
        bytImage = insertTIFFTag_Mem(bytImage, TIFFTAG_IMAGEINDEXSTRINGLENGTH, unTagData, szIndex);
        if( bytImage == null )
            return null;

        return bytImage;
    }
}
