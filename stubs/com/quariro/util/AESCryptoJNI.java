// Stand-in for the crypt library's AES natives (com.quariro.util.AESCryptoJNI), which are not available here.
// SecureData reaches them only after CommonJNI's licence check, which refuses. Without the engine no crypt
// object can be created (CreateObj answers 0) and every call on one fails.
package com.quariro.util;

public class AESCryptoJNI {
    /** error number reported for every call: no crypt engine */
    private static final int ERR_NO_ENGINE = -1;

    public static long CreateObj() { return 0L; }

    public static void DestroyObj(long obj) { }

    public static int GetErrNo(long obj) { return ERR_NO_ENGINE; }

    public static boolean SetKeysFromFile(long obj, String keyFile) { return false; }

    public static boolean SetKeysFromMemory(long obj, byte[] key) { return false; }

    public static void SetInternalKey(long obj, String key) { }

    public static void SetExternalKey(long obj, String key) { }

    public static void SetRandomKey(long obj, String key) { }

    public static void SetBlockSize(long obj, int size) { }

    public static void SetBlockPaddingMode(long obj, int mode) { }

    public static void SetChainingOperMode(long obj, int mode) { }

    public static boolean GetEncVer(long obj, String encFile, int[] version, int[] type) { return false; }

    public static boolean GetEncVer(long obj, byte[] encData, int[] version, int[] type) { return false; }

    public static int GetDecryptDataSize(long obj, String encFile) { return 0; }

    public static int GetDecryptDataSize(long obj, byte[] encData) { return 0; }

    public static boolean Decrypt(long obj, String encFile, byte[] out) { return false; }

    public static boolean Decrypt(long obj, byte[] encData, byte[] out) { return false; }

    public static int GetEncryptDataSize(long obj, String encFile) { return 0; }

    public static int GetEncryptDataSize(long obj, byte[] data) { return 0; }

    public static boolean Encrypt(long obj, byte[] data, String encFile, boolean withHeader) { return false; }

    public static boolean Encrypt(long obj, byte[] data, byte[] out, boolean withHeader) { return false; }
}
