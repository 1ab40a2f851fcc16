package com.quariro.mobile.data.license;

/**
 * Corrects the two-character region name that older Korean driver's-licence numbers start with
 * (e.g. "서울-12-345678-90"). A recognised name that is a region is kept; a name with one wrong
 * character is corrected when exactly one region matches the other character; anything else
 * fails.
 */
public class LicenseRegionCorrectManager {
    private static final String[] REGIONS = {
            "서울", "부산", "경기", "강원",
            "충북", "충남", "전북", "전남",
            "경북", "경남", "제주", "대구",
            "인천", "광주", "대전", "울산"
    };

    public LicenseRegionCorrectionResult correctLicenseRegion(String region) {
        int matches = 0;
        String match = null;
        for (String candidate : REGIONS) {
            // An exact match returns at once, even if earlier candidates were counted as partial
            // matches.
            if (candidate.equals(region)) {
                return new LicenseRegionCorrectionResult(LicenseConstants.CorrectionErr.ERR_CODE_SUCCESS, candidate);
            }
            // A null name, or one that is not exactly two characters, never matches partially, so
            // it fails.
            if (region != null && region.length() == 2
                    && (candidate.charAt(0) == region.charAt(0) || candidate.charAt(1) == region.charAt(1))) {
                // E.g. "제추" shares only its first character with "제주" and corrects to it; "경X"
                // matches 경기, 경북 and 경남 and fails.
                matches++;
                match = candidate;
            }
        }
        // No match and ties both fail with a null region.
        if (matches != 1) {
            return new LicenseRegionCorrectionResult(LicenseConstants.CorrectionErr.ERR_CODE_FAIL, null);
        }
        return new LicenseRegionCorrectionResult(LicenseConstants.CorrectionErr.ERR_CODE_SUCCESS, match);
    }
}
