package com.quariro.mobile.data;

import android.content.Context;

import com.quariro.izmobilereader.IZMobileReaderResult;

/**
 * 사업자등록증 판별 결과. Only the image of this result is used, through RecognizeResult.
 */
public class BizRegiRecognizeResult extends ResultOCRInterface {
    /**
     * No field is read from result, so cleanData has nothing to wipe.
     */
    public BizRegiRecognizeResult(IZMobileReaderResult result, Context context) {
    }

    @Override
    public void cleanData() {
    }
}
