// Stand-in for AdBrix (Dfinery) AbxActivityHelper: SDK start, logged.
package com.igaworks.v2.core.application;

import android.app.Application;
import android.util.Log;

public class AbxActivityHelper {
    public static void initializeSdk(Application application, String appKey, String secretKey) {
        Log.d("AdBrixRm", "initializeSdk " + appKey);
    }
}
