/*
 * Static accessors over one private SharedPreferences file named by LOAD_MAIN_KEY. Every call
 * reopens that file through the application context captured when the class is first loaded, so
 * that context must exist before first use. Writes use apply, which commits asynchronously. When a
 * key is missing, getData returns true, getPermissionCheck false, getStringData an empty string
 * and getIntData 0.
 */
package kr.co.zallelin.zallelin.etc;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import kr.co.zallelin.zallelin.BaseApplication;

public class SharedPreferenceHelper {
    private static final String LOAD_MAIN_KEY = "ZalleLinApp";
    /**
     * Read once at class initialization and reused by every method.
     */
    static Context appContext = BaseApplication.getAppContext();

    /**
     * Public and not final, so reassigning either key changes which entry the FCM and ad id
     * accessors read and write.
     */
    public static String SETKEY_FCM_REGISTER_KEY = "FCM_KEY"; // fcm key
    public static String SETKEY_FCM_ADID = "ADID_KEY"; // ad id key

    /**
     * Writes into the same key space as setPermissionCheck; the two differ only in name.
     */
    public static void saveData(String name, Boolean value) {
        SharedPreferences shared = appContext.getSharedPreferences(LOAD_MAIN_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public static void setData(String name, String value) {
        SharedPreferences shared = appContext.getSharedPreferences(LOAD_MAIN_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putString(name, value);
        editor.apply();
    }

    public static void setData(String name, int value) {
        SharedPreferences shared = appContext.getSharedPreferences(LOAD_MAIN_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putInt(name, value);
        editor.apply();
    }


    public static Boolean getData(String key) {
        SharedPreferences shared = appContext.getSharedPreferences(LOAD_MAIN_KEY, Activity.MODE_PRIVATE);
        // A flag that was never saved reads as true here but as false through getPermissionCheck,
        // even though both read the same entry.
        return shared.getBoolean(key, true);
    }

    public static String getStringData(String key) {
        SharedPreferences shared = appContext.getSharedPreferences(LOAD_MAIN_KEY, Activity.MODE_PRIVATE);
        return shared.getString(key, "");
    }

    public static int getIntData(String key) {
        SharedPreferences shared = appContext.getSharedPreferences(LOAD_MAIN_KEY, Activity.MODE_PRIVATE);
        return shared.getInt(key, 0);
    }

    public static void setPermissionCheck(String name, Boolean value) {
        SharedPreferences shared = appContext.getSharedPreferences(LOAD_MAIN_KEY, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = shared.edit();
        editor.putBoolean(name, value);
        editor.apply();
    }

    public static Boolean getPermissionCheck(String key) {
        SharedPreferences shared = appContext.getSharedPreferences(LOAD_MAIN_KEY, Activity.MODE_PRIVATE);
        return shared.getBoolean(key, false);
    }

    /**
     * The getters below return an empty string until the matching setter has stored a value.
     */
    public static void setFcmKeyString( String value){
        setData(SETKEY_FCM_REGISTER_KEY, value);
    }

    public static String getFcmKeyString(){
        return getStringData(SETKEY_FCM_REGISTER_KEY);
    }

    public static void setAdIdString( String value){
        setData(SETKEY_FCM_ADID, value);
    }

    public static String getAdIdString(){
        return getStringData(SETKEY_FCM_ADID);
    }

}
