/*
 * Stores the reader fields with codes 701 and 703 in their own slots. Building this result also
 * has a side effect: the area of field 706 is written into the shared RecognizeResult singleton as
 * the face rect. Other codes are ignored, and a later duplicate overwrites an earlier one.
 */
package com.quariro.mobile.data;

import android.content.Context;
import android.graphics.Rect;

import com.quariro.izmobilereader.IZMobileReaderResult;
import com.quariro.izmobilereader.IZMobileReaderResultField;

/**
 * 외국인등록증 판별 결과. Like IDCardRecognizeResult, the photo area is published to the shared
 * RecognizeResult as the face rect.
 */
public class EtcIdCardRecognizeResult extends ResultOCRInterface {
    private RecognizeResultInfoSet mRrn = null;
    private RecognizeResultInfoSet mDate = null;

    public EtcIdCardRecognizeResult(IZMobileReaderResult result, Context context) {
        for (IZMobileReaderResultField f : result.fields) {
            switch (f.field) {
                case 701: mRrn = new RecognizeResultInfoSet(context, f.text, f.area); break;
                case 703: mDate = new RecognizeResultInfoSet(context, f.text, f.area); break;
                // A new Rect is made, so the face rect does not share the field's Rect object.
                case 706: RecognizeResult.getInstance().setFaceRect(new Rect(f.area)); break;
            }
        }
    }

    @Override
    public void cleanData() {
        // Either slot stays null when its field code was absent.
        if (mRrn != null) mRrn.cleanData();
        if (mDate != null) mDate.cleanData();
    }

    public Rect getRrnRect() {
        return getRect(mRrn);
    }

    public Rect getDateRect() {
        return getRect(mDate);
    }
}
