package com.quariro.mobile.data;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.Charset;

/**
 * Encrypts and decrypts the recognised texts and images with the mode chosen in
 * MIDReaderProfile.ENCRYPT_MODE_TYPE. ENC_MODE_BASE64 encodes in Base64; the other modes use the
 * AES engine through SecureData, whose licence check must pass, so newInstance returns null when
 * it does not.
 */
public class CryptoManager {

    private SecureData secureData;

    private CryptoManager(SecureData secureData) {
        this.secureData = secureData;
    }

    public static CryptoManager newInstance(Context context) {
        MIDReaderProfile profile = MIDReaderProfile.getInstance();
        // Base64 mode needs no engine or licence, so this path never returns null.
        if (profile.getEncryptType() == MIDReaderProfile.ENC_MODE_BASE64) {
            return new CryptoManager(null);
        }

        SecureData secureData = new SecureData(context);
        // A failed init returns null, so callers must check the result before use.
        if (!secureData.init()) {
            return null;
        }
        // When ENC_PARAM or ENC_KEY is null, the engine keeps its own setting.
        if (profile.ENC_PARAM != null) {
            secureData.setParameter(profile.ENC_PARAM);
        }
        if (profile.ENC_KEY != null) {
            secureData.setKeyFromMemory(profile.ENC_KEY);
        }
        return new CryptoManager(secureData);
    }

    /** Returns null for null data or when encryption fails. */
    public byte[] getEncryptMem(byte[] data) {
        if (data == null) {
            return null;
        }
        // NO_WRAP keeps the output on one line. decrypt decodes with the same flag.
        return secureData == null ? Base64.encode(data, Base64.NO_WRAP) : secureData.encryptMem(data);
    }

    /** Returns null for null data or when decryption fails. */
    public byte[] decrypt(byte[] data) {
        if (data == null) {
            return null;
        }
        return secureData == null ? Base64.decode(data, Base64.NO_WRAP) : secureData.decryptMem(data);
    }

    public byte[] getDecryptoMem(byte[] data) {
        return decrypt(data);
    }

    /** Decrypts a recognised text, which is stored in UTF-32LE; "" when it cannot be decrypted. */
    public String decryptToString(byte[] data) {
        byte[] text = decrypt(data);
        // UTF-32LE takes four bytes per character, so "AB" is 8 bytes. trim drops leading and
        // trailing spaces and NUL padding.
        return text == null ? "" : new String(text, Charset.forName("UTF-32LE")).trim();
    }

    public void destroy() {
        if (secureData != null) {
            secureData.destroy();
            // After destroy, secureData is null, so getEncryptMem and decrypt take the Base64
            // path.
            secureData = null;
        }
    }
}
