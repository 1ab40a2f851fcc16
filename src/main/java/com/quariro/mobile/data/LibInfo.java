/*
 * Holds fixed identification constants for the library and logs them together on one debug line.
 */
package com.quariro.mobile.data;

import com.quariro.mobile.util.CommonUtils;

/**
 * This class is used MID Reader Library info in the source code.
 *
 */

public final class LibInfo {

    public static final String version = "4.5.40";
    public static final String vendor = "acmevendor";
    public static final String module = "OcrManager";
    public static final String build_date = "2021.11.22";
    public static final int publish_count = 495;

    /**
     * Concatenates all five constants into a single comma-separated message and logs it at debug
     * level.
     */
    public static final void printInfo() {
        CommonUtils.log(
                "d",
                "library version : " + version
                + ", vendor : " + vendor
                + ", module name : " + module
                + ", build_date : " + build_date
                + ", publish_count : " + publish_count);
    }
}
