// Stand-in for the crypt library's licence native (com.quariro.util.CommonJNI), which is not available here.
// The licence check stays in force: it refuses every package (-1).
package com.quariro.util;

import android.content.Context;

public class CommonJNI {
    public static int CheckLicenseForAndroid(Context context) {
        return -1;
    }
}
