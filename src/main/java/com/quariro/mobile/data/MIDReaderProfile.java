/*
 * Holds mutable configuration as public fields that other code reads and writes directly, such as
 * the DEBUGABLE flag ImageIOAdapter checks when reporting load errors. getInstance hands out one
 * shared object created on first use, and the public constructor still allows separate instances.
 * clearKey wipes key bytes in place before releasing them.
 */
package com.quariro.mobile.data;

import android.graphics.Rect;
import android.util.DisplayMetrics;

/**
 * <p>
 * It is entity for configuring MIDReaderProfile.
 * </p>
 *
 */

public class MIDReaderProfile {

    /**
     * These mode values are static but not final, so they can be reassigned at run time.
     */
    public static int ENC_MODE_BASE64 = 1;
    public static int ENC_MODE_AES256 = 2;
    public static int ENC_MODE_SEED = 3;
    public static int ENC_MODE_OPEN_AES128 = 4;

    public DisplayMetrics DISPLAY_SIZE;
    public String SAVE_IMAGE_FOLDER;
    public String ENC_KEY_EXTERNAL; // key for external.
    public String ENC_KEY_INTERNAL; // key for internal use
    public String ENC_KEY_RANDOM;
    public String ENC_FILE_NAME;
    public byte[] ENC_KEY;
    public CryptoParameter ENC_PARAM = null;
    public int ORIGIN_IMAGE_CROP_THRESHOLD = 0;
    public boolean CAPTURE_GUIDE_ONLY = false;
    public boolean ENGINE_TEST_MODE = false;
    public boolean DEBUGABLE = false;
    public boolean SAVE_IMAGE = false;
    public boolean ONLY_CAPTURE_IMAGE_MODE = false;
    public boolean SAVE_IMAGE_ALL;
    public String CRM_FILE_NAME = "InzMrMLHHELt_Bc.crm";
    public String LEX_FILE_NAME = "InzBrKr.lex";
    public String DB_FILE_NAME = "izbizregi.db";
    public boolean SET_USE_MANUAL_CROP = true;
    public boolean SET_USER_SCREEN_PORTRAIT = false;
    public boolean SET_FORCE_FIT_CAMERA_FULL_SCREEN = false;
    public boolean NEED_ENC_TEXT_DATA = false;
    public boolean NEED_ENC_IMAGE_DATA = false;
    public boolean NO_RRN = false;
    public int SET_OCR_RRN_LENGTH = 13;
    public boolean ENABLE_TOAST = false;
    public boolean SAVE_IMAGE_MODE = false;
    public int IMAGE_ROTATE_DEGREE = 0;
    public boolean CHECK_VALIDATION = false;
    public String VENDOR = "";
    /**
     * Copies the value of ENC_MODE_BASE64 when each instance is built. Later changes to that
     * static field do not reach existing instances.
     */
    public int ENCRYPT_MODE_TYPE = MIDReaderProfile.ENC_MODE_BASE64;
    public boolean SET_USE_BEEP_SOUND = false;
    public int BEEP_SOUND_RES_ID = 0;
    public boolean HAS_LICENSE_NUMBER_KR = false;
    public boolean SET_USE_LICENSE_REGION_CORRECTION = true;
    public boolean LOAD_DATA_FROM_RAW_FOLDER = false;
    public boolean SET_USE_FLEXIBLE_RESOLUTION = false;
    public int USER_SCREEN_ORIENTATION = 0;
    public float MAX_ASPECT_RATIO = 0.7f;
    public float MIN_ASPECT_RATIO = 0.41f;
    public boolean ALLOW_TO_RECOG_DIFFER_ORIENTATION = true;
    public boolean IS_USE_FACEPRINT = false;
    public int COMPRESSION_QUALITY_FOR_RECOG_RESULT_IMAGE = 100;
    public Rect CROP_POINT_RECT = new Rect();
    public boolean USE_DEEP_LEARNING = true;
    public boolean ENLARGE_MASKING = false;
    public int PASS_FRAMES_PER_USE = 1;
    public int OCR_SUITABLE_SENSITIVITY = 0;
    public int OCR_PAGEUTIL_MAX_CAND_REGION = 10000;
    public boolean FIND_EDGE_ON_PREVIEW = false;
    public boolean CHECK_PASSPORT_CHECKSUM = true;
    public String USE_FORM_LIST = "IzFormInc_05_shinhan_bank.xml";

    public int ISGRAY_CHECK_PIXEL_SPACING;
    public int ISGRAY_DETERMINE_RATIO;

    /**
     * Field initializers run before this body, so ENC_KEY is still null here and clearKey only
     * assigns null.
     */
    public MIDReaderProfile () {
        clearKey();
        ENGINE_TEST_MODE = false;
        ISGRAY_CHECK_PIXEL_SPACING = 20;
        ISGRAY_DETERMINE_RATIO = 90;
    }

    /**
     * volatile makes a thread that reads a non-null instance also see its fully constructed
     * fields, which the unlocked check in getInstance depends on.
     */
    private static volatile MIDReaderProfile instance = null;

    public static MIDReaderProfile getInstance() {

        if (instance == null) {
            synchronized (MIDReaderProfile.class) {
                // The second check, inside the lock, stops two threads that both passed the first
                // check from each creating an instance.
                if (instance == null) {
                    instance = new MIDReaderProfile();
                }
            }
        }

        return instance;
    }

    public int getEncryptType () {
        return ENCRYPT_MODE_TYPE;
    }

    /**
     * Each byte is overwritten with zero in the existing array, so any other reference to the same
     * array also sees zeros. With a null key only the null assignment runs.
     */
    public void clearKey () {
        if (this.ENC_KEY != null) {
           int encKeyLength = this.ENC_KEY.length;
            for (int index = 0; index < encKeyLength; index++) {
                this.ENC_KEY[index] = 0x00;
            }
        }
        this.ENC_KEY = null;
    }
}
