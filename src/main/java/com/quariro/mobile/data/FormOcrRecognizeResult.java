package com.quariro.mobile.data;

import android.content.Context;
import android.graphics.Rect;

import com.quariro.izmobilereader.IZMobileReaderResult;
import com.quariro.izmobilereader.IZMobileReaderResultField;

import java.util.ArrayList;
import java.util.List;

/**
 * 서식(form) 판별 결과: the areas of the resident registration numbers found on the form.
 */
public class FormOcrRecognizeResult extends ResultOCRInterface {
    private final List<Rect> mRrnRects = new ArrayList<Rect>();

    public FormOcrRecognizeResult(IZMobileReaderResult result, Context context) {
        for (IZMobileReaderResultField f : result.fields) {
            // Only fields 101 that have an area are kept, each as a copy.
            if (f.field == 101 && f.area != null) {
                mRrnRects.add(new Rect(f.area));
            }
        }
    }

    @Override
    public void cleanData() {
        mRrnRects.clear();
    }

    /** null when the form has no resident registration number */
    public List<Rect> getRrnRectList() {
        // Returns the live list, not a copy. After cleanData empties it, this returns null.
        return mRrnRects.isEmpty() ? null : mRrnRects;
    }
}
