/*
 * Sorts the reader's passport fields into eleven slots by field code and keeps the result's
 * guideRect. Every field gets a RecognizeResultInfoSet built from its text and area. That includes
 * fields with codes the switch ignores, whose sets are then dropped. If a code repeats, the last
 * field wins. Texts are read through ResultOCRInterface's getInfoString, in a plain form and in a
 * form that takes a Context. Areas are read through getRect.
 */
package com.quariro.mobile.data;

import android.content.Context;
import android.graphics.Rect;

import com.quariro.izmobilereader.IZMobileReaderResult;
import com.quariro.izmobilereader.IZMobileReaderResultField;

/**
 * 여권 판별 결과. The reader reports whether each MRZ check digit matched as the text "true" or
 * "false"; the areas are on the passport image.
 */
public class PassportRecognizeResult extends ResultOCRInterface {
    private RecognizeResultInfoSet mPassportNumberVerified = null;
    private RecognizeResultInfoSet mDateOfBirthVerified = null;
    private RecognizeResultInfoSet mExpireDateVerified = null;
    private RecognizeResultInfoSet mPersonalNumberVerified = null;
    private RecognizeResultInfoSet mChecksumVerified = null;
    private RecognizeResultInfoSet mPhoto = null;
    private RecognizeResultInfoSet mKrPersonalNumber = null;
    private RecognizeResultInfoSet mKrPassportNumber = null;
    private RecognizeResultInfoSet mMrz1stRow = null;
    private RecognizeResultInfoSet mMrz2ndRow = null;
    private RecognizeResultInfoSet mBoundary = null;
    /**
     * This is the same Rect object as the result's guideRect, not a copy. It is null unless the
     * caller set it, and cleanData leaves it alone.
     */
    private Rect mScreenGuideRect;

    public PassportRecognizeResult(IZMobileReaderResult result, Context context) {
        // Read before the field loop. It comes from the caller, not the reader.
        mScreenGuideRect = result.guideRect;
        for (IZMobileReaderResultField f : result.fields) {
            // Built before the code is known, so a set is made even for codes that match no case.
            RecognizeResultInfoSet set = new RecognizeResultInfoSet(context, f.text, f.area);
            // A code with no case is skipped, and its slot keeps its previous value.
            switch (f.field) {
                case 605: mPassportNumberVerified = set; break;
                case 608: mDateOfBirthVerified = set; break;
                case 611: mExpireDateVerified = set; break;
                case 613: mPersonalNumberVerified = set; break;
                case 614: mChecksumVerified = set; break;
                case 616: mPhoto = set; break;
                case 617: mKrPersonalNumber = set; break;
                case 618: mKrPassportNumber = set; break;
                case 619: mMrz1stRow = set; break;
                case 620: mMrz2ndRow = set; break;
                case 621: mBoundary = set; break;
            }
        }
    }

    @Override
    public void cleanData() {
        // Lists all eleven set slots. A new slot must be added here too, or its data is never
        // cleaned.
        RecognizeResultInfoSet[] sets = { mPassportNumberVerified, mDateOfBirthVerified, mExpireDateVerified,
                mPersonalNumberVerified, mChecksumVerified, mPhoto, mKrPersonalNumber, mKrPassportNumber,
                mMrz1stRow, mMrz2ndRow, mBoundary };
        for (RecognizeResultInfoSet set : sets) {
            // A slot is null when its field code was absent from the result.
            if (set != null) set.cleanData();
        }
    }

    /**
     * This and the four getters below return the slot's text through getInfoString. A slot may be
     * null when its field was absent.
     */
    public String getPassportNumberVerified() { return getInfoString(mPassportNumberVerified); }

    public String getDateOfBirthVerified() { return getInfoString(mDateOfBirthVerified); }

    public String getPassportExpireDateVerified() { return getInfoString(mExpireDateVerified); }

    public String getPassportPersonalNumberVerified() { return getInfoString(mPersonalNumberVerified); }

    public String getPassportChecksumVerified() { return getInfoString(mChecksumVerified); }

    /**
     * These Enc getters pass the Context on to the two-argument getInfoString, for the same slots
     * as the plain getters above.
     */
    public String getEncPassportNumberVerified(Context context) { return getInfoString(context, mPassportNumberVerified); }

    public String getEncDateOfBirthVerified(Context context) { return getInfoString(context, mDateOfBirthVerified); }

    public String getEncPassportExpireDateVerified(Context context) { return getInfoString(context, mExpireDateVerified); }

    public String getEncPassportPersonalNumberVerified(Context context) { return getInfoString(context, mPersonalNumberVerified); }

    public String getEncPassportChecksumVerified(Context context) { return getInfoString(context, mChecksumVerified); }

    /** the guide frame on the passport image, set by the caller that mapped it from the screen */
    public Rect getScreenGuideRect() { return mScreenGuideRect; }

    /**
     * This and the getters below return areas through getRect. A slot may be null when its field
     * was absent.
     */
    public Rect getPassportPhotoRect() { return getRect(mPhoto); }

    public Rect getKrPersonalNumberRect() { return getRect(mKrPersonalNumber); }

    public Rect getKrPassportNumberRect() { return getRect(mKrPassportNumber); }

    public Rect getMrz1stRowRect() { return getRect(mMrz1stRow); }

    public Rect getMrz2ndRowRect() { return getRect(mMrz2ndRow); }

    /**
     * Comes from field code 621.
     */
    public Rect getBoundary() { return getRect(mBoundary); }
}
