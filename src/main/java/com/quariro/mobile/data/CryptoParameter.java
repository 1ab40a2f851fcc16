package com.quariro.mobile.data;

/**
 * Block size, padding and chaining of the AES modes (see SecureData.Parameter), set through
 * MIDReaderProfile.ENC_PARAM.
 */
public class CryptoParameter extends SecureData.Parameter {
}
