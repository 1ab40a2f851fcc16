// Stand-in for the OCR engine's licence natives (libIZMobileReader-jni), which are not available here.
// The licence check stays in force: no licence is known, so checkLicense refuses every package (-1) and no
// recognition type is licensed.
package com.quariro.izmobilereader;

import android.content.Context;

public class IZMobileReaderLicenseJNI {
    /** 1, 2, 3: licensed; -1: package licence failed; -2: time lock failed */
    public static int checkLicense(Context context) {
        return -1;
    }

    /** the recognition types the licence allows */
    public static int[] getRecognitionType() {
        return new int[0];
    }
}
