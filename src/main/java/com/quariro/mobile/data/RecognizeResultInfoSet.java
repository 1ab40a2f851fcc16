package com.quariro.mobile.data;

import android.content.Context;
import android.graphics.Rect;

import com.quariro.mobile.util.CommonUtils;

/**
 * One recognised field: its text (UTF-32LE bytes) and its area on the cropped image. The text is
 * copied, so callers may wipe their array afterwards; with NEED_ENC_TEXT_DATA it is kept
 * encrypted by CryptoManager.
 */
public class RecognizeResultInfoSet {
    /**
     * Holds the encrypted bytes when the profile asks for it and a CryptoManager could be made;
     * otherwise a plain copy.
     */
    private byte[] info;
    private Rect rect;

    public RecognizeResultInfoSet(Context context, byte[] text, Rect area) {
        // A copy, so later changes to the caller's Rect do not move this one; a null area stays
        // null.
        rect = area == null ? null : new Rect(area);
        // With null text, info stays null and nothing is encrypted.
        if (text == null) {
            return;
        }
        info = text.clone();
        if (MIDReaderProfile.getInstance().NEED_ENC_TEXT_DATA && context != null) {
            CryptoManager cryptoManager = CryptoManager.newInstance(context);
            if (cryptoManager != null) {
                byte[] plain = info;
                info = cryptoManager.getEncryptMem(plain);
                // The plain copy is wiped once the encrypted form replaces it, so only the
                // encrypted bytes stay in memory.
                CommonUtils.clearByteArray(plain);
                cryptoManager.destroy();
            }
        }
    }

    /** The field code and vendor name of a vendor's separately kept copy. */
    public RecognizeResultInfoSet(Context context, byte[] text, Rect area, int field, String vendor) {
        this(context, text, area);
    }

    public byte[] getInfo() {
        return info;
    }

    public Rect getRect() {
        return rect;
    }

    /** Wipes the stored text. */
    public void cleanData() {
        // After this, getInfo returns null.
        CommonUtils.clearByteArray(info);
        info = null;
    }
}
