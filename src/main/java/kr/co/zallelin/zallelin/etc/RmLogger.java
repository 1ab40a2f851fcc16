/*
 * Gates debug logging: d forwards to Log.d only while the static printLog flag is true, so
 * clearing it silences every caller at once.
 */
package kr.co.zallelin.zallelin.etc;

import android.util.Log;

public class RmLogger {
    public static boolean printLog = true;


    public static void d(String tag, String msg) {
        if(printLog) {
            Log.d(tag,msg);
        }
    }

}
