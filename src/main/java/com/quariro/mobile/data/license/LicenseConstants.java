package com.quariro.mobile.data.license;

/**
 * Constants of the driver's-licence region correction.
 */
public class LicenseConstants {
    /**
     * ERR_CODE_SUCCESS also covers a region name that was already correct.
     */
    public enum CorrectionErr {
        ERR_CODE_SUCCESS,
        ERR_CODE_FAIL
    }
}
