package com.quariro.mobile.data;

/**
 * Switches of the encryption helpers, set from SecureData's constructor.
 */
class CryptConstants {
    /** log crypt errors */
    static boolean DEBUGGABLE = false;
    /** keep copies of the data before and after each encryption under the app's MLCrypt folder */
    static boolean SAVE_DATA = false;
}
