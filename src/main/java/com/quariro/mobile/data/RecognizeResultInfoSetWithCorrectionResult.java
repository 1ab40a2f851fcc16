/*
 * Pairs a recognised licence-number field with the outcome of its region correction. Both
 * constructors hand text and area to the parent, which copies the text and may encrypt it, then
 * store the given result without copying it.
 */
package com.quariro.mobile.data;

import android.content.Context;
import android.graphics.Rect;

import com.quariro.mobile.data.license.LicenseRegionCorrectionResult;

/**
 * A driver's-licence number field together with the outcome of correcting its region name (null
 * when no correction ran).
 */
public class RecognizeResultInfoSetWithCorrectionResult extends RecognizeResultInfoSet {
    private final LicenseRegionCorrectionResult correctionResult;

    public RecognizeResultInfoSetWithCorrectionResult(Context context, byte[] text, Rect area, LicenseRegionCorrectionResult correctionResult) {
        super(context, text, area);
        this.correctionResult = correctionResult;
    }

    /**
     * field and vendor go on to the parent's five-argument constructor; correctionResult is set
     * after it, as in the four-argument form.
     */
    public RecognizeResultInfoSetWithCorrectionResult(Context context, byte[] text, Rect area, int field, String vendor, LicenseRegionCorrectionResult correctionResult) {
        super(context, text, area, field, vendor);
        this.correctionResult = correctionResult;
    }

    public LicenseRegionCorrectionResult getCorrectionResult() {
        return correctionResult;
    }
}
