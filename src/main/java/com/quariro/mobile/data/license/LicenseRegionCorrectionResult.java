package com.quariro.mobile.data.license;

/**
 * Outcome of correcting a licence number's region name: on success the corrected name.
 */
public class LicenseRegionCorrectionResult {
    private final LicenseConstants.CorrectionErr correctionErr;
    private final String correctedRegion;

    public LicenseRegionCorrectionResult(LicenseConstants.CorrectionErr correctionErr, String correctedRegion) {
        this.correctionErr = correctionErr;
        // correctedRegion is null on ERR_CODE_FAIL and one of the known region names on success,
        // as LicenseRegionCorrectManager builds it.
        this.correctedRegion = correctedRegion;
    }

    public LicenseConstants.CorrectionErr getCorrectionErr() {
        return correctionErr;
    }

    public String getCorrectedRegion() {
        return correctedRegion;
    }
}
