/*
 * Keeps the text and area of the reader field with code 800 as the card number. Other fields are
 * ignored. If several fields carry code 800, the last one wins.
 */
package com.quariro.mobile.data;

import android.content.Context;

import com.quariro.izmobilereader.IZMobileReaderResult;
import com.quariro.izmobilereader.IZMobileReaderResultField;

/**
 * 신용카드 판별 결과.
 */
public class CreditCardRecognizeResult extends ResultOCRInterface {
    private RecognizeResultInfoSet mCardNumber = null;

    public CreditCardRecognizeResult(IZMobileReaderResult result, Context context) {
        for (IZMobileReaderResultField f : result.fields) {
            if (f.field == 800) {
                mCardNumber = new RecognizeResultInfoSet(context, f.text, f.area);
            }
        }
    }

    @Override
    public void cleanData() {
        // Stays null when the result had no field 800.
        if (mCardNumber != null) mCardNumber.cleanData();
    }

    public String getCardNumber() {
        // mCardNumber is null here when no field 800 was found.
        return getInfoString(mCardNumber);
    }
}
