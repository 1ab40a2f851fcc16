package com.quariro.izmobilereader;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.Log;

import com.quariro.mobile.util.CommonUtils;

import java.io.Serializable;
import java.util.Vector;

/**
 * Java wrapper for the native reader. Each instance keeps native pointers, and every native method
 * returns an int status that callers compare with the codes below.
 */
public class IZMobileReaderJNI extends IZMobileReaderCommon implements Serializable
{
    private static final String TAG = "IZMobileReaderJNI"; 
    
    public static final String DEFAULT_LIB_PATH = "/data/data/com.quariro.izmobilereader.test/lib";    
    
    // Common Error
    public static final int MR_SUCCESS                          = 0x00000000;
    /**
     * All failure codes share the 0x8103 prefix and have the top bit set, so as Java ints they are
     * negative. For example 0x81030026 reads as -2130509786, which is the value shown in the log
     * comments below.
     */
    public static final int MR_FAIL                             = 0x81030000;
    
    public static final int ERR_MR_CAN_NOT_CREATE_RECOG_BIZ_REGI= 0x81030011;   // Can't create recognition object for business registration
    public static final int ERR_MR_FAIL_RECOG_BIZCARD           = 0x8103000E;   // recognizing business card failed
    public static final int ERR_MR_FAIL_RECOG_SSD               = 0x8103000D;   // recognizing ssd failed
    public static final int ERR_MR_FAIL_SETDOMAIN               = 0x8103000C;   // setDomain failed
    public static final int ERR_MR_INVALID_DOMAIN               = 0x8103000B;   // invalid domain
    public static final int ERR_MR_PACKAGE_LOCK                 = 0x8103000A;   // package lock
    public static final int ERR_MR_TIME_LOCK                    = 0x81030009;   // time lock
    public static final int ERR_MR_CAN_NOT_LOAD_SO              = 0x81030008;   // Can't load so files
    public static final int ERR_MR_NO_CALLBACK_FUNCTION         = 0x81030007;   // no callback function
    public static final int ERR_MR_ASYNC_FAIL                   = 0x81030006;   // async call failed
    public static final int ERR_MR_ASYNC_BUSY                   = 0x81030005;   // async call busy
    public static final int ERR_MR_NOT_SUPPORTED_YET            = 0x81030004;   // not supported yet
    public static final int ERR_MR_INVALID_PARAMS               = 0x81030003;   // invalid params
    public static final int ERR_MR_NOT_INITIALIZED_YET          = 0x81030002;   // not initialized yet
    public static final int ERR_MR_FAIL_INIT                    = 0x81030001;   // library initialize error
    
    // ID, Car Registration, passport error    
    public static final int ERR_MR_FAIL_SET_IMAGE_IN_CARREG     = 0x81030025;   // setting image for car registration failed
    public static final int ERR_MR_FAIL_RECOG_SETTING           = 0x81030028;   // recognition setting failed
    public static final int ERR_MR_FAIL_SET_IMAGE_IN_IDRECOG    = 0x81030029;   // setting image for id failed
    public static final int ERR_MR_NOT_ENOUGH_MEMORY            = 0x81030027;   // not enough memory
    public static final int ERR_MR_FAIL_RECOG_BIZ_REGI          = 0x81030010;   // recognizing business registration  failed
    public static final int ERR_MR_FAIL_RECOG_CAR_REGI          = 0x8103000F;   // car registration failed
    public static final int ERR_MR_FAIL_RECOG_CREDIT_CARD       = 0x81030014;   // recognizing credit card failed
    public static final int ERR_MR_FAIL_RECOG_ETC_ID            = 0x81030013;   // recognizing etc id failed
    public static final int ERR_MR_FAIL_RECOG_PASSPORT          = 0x81030012;   // recognizing passport failed
    
	public static final int ERR_MR_FAIL_SET_IMAGE_IN_CREDIT_CARD= 0x8103002C;	// setting image for credit card recog failed
	public static final int ERR_MR_FAIL_SET_IMAGE_IN_ETC_ID_RECOG= 0x8103002B;	// setting image for etc id recog failed
	public static final int ERR_MR_FAIL_SET_IMAGE_IN_PASSPORT   = 0x8103002A;	// setting image for passport recog failed
    
    public static final int ERR_MR_FAIL_POSTPROCESS 			= 0x81030026;   //-2130509786 Postprocess failure
     
    	
    // ImageBeautify
    public static final int ERR_MR_FAIL_CALCULATE_TRANSFORM_SIZE    = 0x81030022; //-2130509790
    public static final int ERR_MR_FAIL_PERSPECTIVE_TRANSFORM       = 0x81030023; //-2130509789
    public static final int ERR_MR_FAIL_EXTRACT_EDGE_BOUNDARY   	= 0x81030021; //-2130509791
    public static final int ERR_MR_FAIL_EXTRACT_TEXT_REGION   		= 0x8103001F; //-2130509793
    public static final int ERR_MR_FAIL_SET_EDGE_BOUNDARY   		= 0x81030020; //-2130509792

    //AnalyzeOcrSuitability
    public static final int ERR_MR_FAIL_ANALYZE_TABLE				= 0x81030024; //-2130509788

    // used for capture
    private long mNativeReader;             // pointer (ptr) to the native IZMobileReader class
    private long mNativeCallback;           // pointer (ptr) to the native Callback 
    /**
     * This runs once, when the class is loaded, before any native method below can be called. The
     * two libraries are loaded in this order.
     */
    static
    {
        String name = IZMobileReaderJNI.class.getSimpleName();
        try
        {
            Log.d(name, "static 1...");
            System.loadLibrary("ml_initializer");
            System.loadLibrary("IZMobileReader-jni");
            Log.d(name, "static end...");
        }
        catch(Exception e){CommonUtils.log("e", "error 1");}
    }

    /**
     * Returns MR_SUCCESS or one of the ERR_MR_* codes above.
     */
    public native int init(Context context);                
    public native int release();

    public native int setLanguageCode(int handle, int languageCode);
    public native int setCountry(int country);
    public native int setSecurityLevel(int handle, int level, Object securityLevelEliteObject);
    public native int setDomain(int domain, Vector<String> domainName, Vector<String> charCandidate);
    public native int setReplaceChar(char specialChar);
    public native int setBizRegiDb(String dbDir);

    // OCR suitability analysis
    public native int analyzeOcrSuitability(int format, byte[] img, int img_length, int img_width, int img_height);
    
    // Document Image Beautifier
    public native int findEdgePoints(int format, byte[] img, int img_length, int img_width,
    		int img_height, Rect relPosguideline, Rect cardRelPos, Rect relPosMargin, Point[] srcPointBuf);

    /**
     * Warps using four caller-supplied source points and writes the RGB result into result.
     */
    public native int transformPerspective(int format, byte[] img, int img_length, int img_width,
    		int img_height, Point[] srcPointBuf, IZMobileReaderResultRgb result);

    /**
     * Takes the same guide and margin rectangles as findEdgePoints instead of points, so it does
     * not need a separate point-finding call first.
     */
    public native int transformPerspective(int format, byte[] img, int img_length, int img_width,
    		int img_height, Rect relPosguideline, Rect cardRelPos, Rect relPosMargin, IZMobileReaderResultRgb result);
    
    public native int imageBeautify(int format, byte[] img, int img_length, int img_width, int img_height, IZMobileReaderResult result);
    
    public native int imageBeautifyEX(int format, byte[] img, int img_length, int img_width, int img_height, IZMobileReaderResult result);
    
    // SDK version
    public native static String version();

    public native int setConfigurations(int domain, int fieldCode, String configStringArray);
    /**
     * img_length is the length of img in bytes; format says how its pixels are laid out.
     */
    public native int recognize(int format, byte[] img, int img_length, int img_width, int img_height, Rect relPosguideline, int angle, IZMobileReaderResult result);
    public native int recognizeEx(int format, byte[] img, int img_length, int img_width, int img_height, Rect relPosguideline, Rect cardRelPos, Rect relPosMargin, int angle, IZMobileReaderResult result);
    /**
     * Recognizes a single field, given by its field code, instead of the whole document.
     */
    public native int recognizeField(int format, byte[] img, int img_length, int img_width, int img_height, int field, Rect relPosguideline, int angle, IZMobileReaderResult result);
}
