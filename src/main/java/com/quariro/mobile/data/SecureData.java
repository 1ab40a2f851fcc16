/*
 * Encrypts and decrypts byte arrays or files through a native AES object whose handle lives in
 * mCryptObjRef. init must succeed first: it checks the license, creates the handle and a default
 * Parameter. Each encrypt or decrypt call then loads keys from one source (an asset key file, an
 * in-memory key, or three profile key strings), pushes block size, padding and chaining mode to
 * the native object, and runs the operation. When SAVE_DATA is set, each call also dumps its input
 * and output to a timestamped file. destroy zeroes the memory key and releases the handle.
 */
package com.quariro.mobile.data;

import android.content.Context;
import android.text.TextUtils;

import com.quariro.mobile.util.CommonUtils;
import com.quariro.util.AESCryptoJNI;
import com.quariro.util.CommonJNI;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.Calendar;

@Deprecated
class SecureData {

    /**
     * Name of the key file under assets. When empty, it is filled from the profile before each
     * operation, and it takes priority over mKeyData.
     */
    private String mKeyFileName = null;
    private byte[] mKeyData = null;

    /**
     * Native handle from AESCryptoJNI.CreateObj. It is 0 before init and after destroy.
     */
    private long mCryptObjRef = 0L;

    private Context mContext = null;

    /**
     * Null until init or setParameter. The encrypt and decrypt methods read it directly, so they
     * need one of those calls first.
     */
    private Parameter mParam = null;

    /**
     * Static, so the last constructor to run sets the dump folder for every instance.
     */
    private static String PATH_FILE_SAVE = null;
    public static final int BLOCK_SIZE_128_BIT = 16;
    public static final int BLOCK_SIZE_192_BIT = 24;
    public static final int BLOCK_SIZE_256_BIT = 32;

    public static final int CHAINING_OPERATION_MODE_ECB = 0;
    public static final int CHAINING_OPERATION_MODE_CBC = 1;
    public static final int CHAINING_OPERATION_MODE_CFB = 2;

    public static final int BLOCK_PADDING_MODE_ZEROS = 0;
    public static final int BLOCK_PADDING_MODE_BLANKS = 1;
    public static final int BLOCK_PADDING_MODE_PKCS7 = 2;

    public SecureData (Context context) {
        this(context, false, false);
    }

    /**
     * The debug and save flags live in static CryptConstants fields, so each new instance changes
     * them for all instances.
     */
    public SecureData (Context context, boolean isDebug, boolean isSaveEncData) {
        mContext = context;

        PATH_FILE_SAVE = this.mContext.getExternalFilesDir(null) + "/MLCrypt";

        CryptConstants.DEBUGGABLE = isDebug;
        CryptConstants.SAVE_DATA = isSaveEncData;
    }

    /**
     * Cipher settings copied to the native object before each operation. The defaults are a
     * 32-byte block, blank padding and ECB chaining.
     */
    public static class Parameter {
        private int blockSize = BLOCK_SIZE_256_BIT;
        private int blockPaddingMode = BLOCK_PADDING_MODE_BLANKS;
        private int chainingOperMode = CHAINING_OPERATION_MODE_ECB;

        public int getBlockPaddingMode() {
            return blockPaddingMode;
        }

        public int getBlockSize() {
            return blockSize;
        }

        public int getChainingOperMode() {
            return chainingOperMode;
        }

        public void setBlockPaddingMode(int blockPaddingMode) {
            this.blockPaddingMode = blockPaddingMode;
        }

        public void setBlockSize(int blockSize) {
            this.blockSize = blockSize;
        }

        public void setChainingOperMode(int chainingOperMode) {
            this.chainingOperMode = chainingOperMode;
        }
    }

    private void copyFile (String in, String out) throws Exception {
        FileInputStream fis = new FileInputStream(in);
        FileOutputStream fos = new FileOutputStream(out);

        FileChannel inChannel = fis.getChannel();
        FileChannel outChannel = fos.getChannel();
        long size = inChannel.size();
        // Copies the whole file in one channel transfer. An exception skips the close calls below.
        inChannel.transferTo(0, size, outChannel);
        outChannel.close();
        inChannel.close();

        fos.close();
        fis.close();
    }

    private String getCurrentTime() {
        // Gives a 14-digit stamp. Each public operation takes one stamp, so its origin and result
        // dump files share the same prefix.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(System.currentTimeMillis());
        String currentDt = formatter.format(cal.getTime());

        return currentDt;
    }

    /**
     * Copies the asset named by mKeyFileName into the app's private files folder the first time,
     * so the native code gets a real file path. Later calls find the file and return its path
     * straight away. A failed copy is only logged, and the path is still returned.
     */
    private String saveEncFile(Context context) {
        String sFileString = mKeyFileName;

        final File file = new File(context.getFilesDir(), sFileString);
        final String sFILE_KEY = file.getAbsolutePath();
        InputStream fis = null;
        FileOutputStream fos = null;

        try {
            if(file.exists()) {
                return sFILE_KEY;
            }

            byte[] buffer = new byte[1024];
            int len;

            fis = context.getAssets().open(sFileString);
            fos = context.openFileOutput(sFileString, Context.MODE_PRIVATE);
            // Copies in 1024-byte chunks until read returns no more bytes.
            while((len = fis.read(buffer)) > 0) {
                fos.write(buffer, 0, len);
            }

            fis.close();
            fos.close();
        } catch (Exception e) {
            if (CryptConstants.DEBUGGABLE) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    e.printStackTrace();
                } else {
                    CommonUtils.log("e", "error 10");
                }
            }
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }

                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                if (CryptConstants.DEBUGGABLE) {
                    if (MIDReaderProfile.getInstance().DEBUGABLE) {
                        e.printStackTrace();
                    } else {
                        CommonUtils.log("e", "error 11");
                    }
                }
            }
        }

        return sFILE_KEY;
    }

    /**
     * A name set with setEncFileName wins. The profile name is used only when that is null or
     * empty, and it may itself be null, which passes key selection on to the memory key.
     */
    private void setKeyFromProfile() {
        if(TextUtils.isEmpty(mKeyFileName)) {
            mKeyFileName = MIDReaderProfile.getInstance().ENC_FILE_NAME;
        }
    }

    private void write(File file, byte[] bytes) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        fos.write(bytes);
        fos.close();
    }




    /**
     * Returns the decrypted bytes of the file at encFilePath, or null on an empty path, a key
     * failure, a failed version read or a failed decryption.
     */
    public byte[] decryptFile(String encFilePath) {
        CommonUtils.log("d", "decryptFile");

        String time = getCurrentTime();

        if (TextUtils.isEmpty(encFilePath)) {
            CommonUtils.log("d", "filePath is empty");
            return null;
        }

        File inFile = new File(encFilePath);
        boolean srcFileExist = inFile.exists();

        // The encrypted source is copied for debugging only if it exists. A missing file still
        // goes on to the native calls, which decide the outcome.
        if (srcFileExist && CryptConstants.SAVE_DATA) {
            try {
                copyFile(encFilePath, PATH_FILE_SAVE + File.separator + time + "_decrypt_origin.dat");
            } catch (Exception e) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    e.printStackTrace();
                } else {
                    CommonUtils.log("e", "error 8");
                }
            }
        }

        setKeyFromProfile();

        int[] iDataVer = new int[0];
        int[] iDataType = new int[0];
        byte[] pDecData = null;
        boolean ok = false;
        int nDataSize;
        // Key priority is file name, then memory key, then the three profile keys. The profile
        // branch needs all three strings to be non-empty and sets ok to true without checking the
        // native calls.
        if (mKeyFileName != null) {
            CommonUtils.log("d", "key type : file");

            String internalKeyFile = saveEncFile(mContext);
            ok = AESCryptoJNI.SetKeysFromFile(mCryptObjRef, internalKeyFile);
        } else if (mKeyData != null) {
            CommonUtils.log("d", "key type : memory");

            ok = AESCryptoJNI.SetKeysFromMemory(mCryptObjRef, mKeyData);
        } else if(!TextUtils.isEmpty(MIDReaderProfile.getInstance().ENC_KEY_RANDOM) && !TextUtils.isEmpty(MIDReaderProfile.getInstance().ENC_KEY_EXTERNAL) && !TextUtils.isEmpty(MIDReaderProfile.getInstance().ENC_KEY_INTERNAL)) {
            ok = true;
            AESCryptoJNI.SetInternalKey(mCryptObjRef, MIDReaderProfile.getInstance().ENC_KEY_INTERNAL);
            AESCryptoJNI.SetExternalKey(mCryptObjRef, MIDReaderProfile.getInstance().ENC_KEY_EXTERNAL);
            AESCryptoJNI.SetRandomKey(mCryptObjRef, MIDReaderProfile.getInstance().ENC_KEY_RANDOM);
        }
        if (!ok) {
            CommonUtils.log("d", "set key error (" + getErrNo() + ")");
            return null;
        }

        // Settings are pushed before every operation because setParameter can swap mParam between
        // calls.
        AESCryptoJNI.SetBlockSize(mCryptObjRef, mParam.blockSize);
        AESCryptoJNI.SetBlockPaddingMode(mCryptObjRef, mParam.blockPaddingMode);
        AESCryptoJNI.SetChainingOperMode(mCryptObjRef, mParam.chainingOperMode);

        // The data version must read successfully before the buffer is sized from
        // GetDecryptDataSize and Decrypt fills it.
        if (AESCryptoJNI.GetEncVer(mCryptObjRef, encFilePath, iDataVer, iDataType)) {
            nDataSize = AESCryptoJNI.GetDecryptDataSize(mCryptObjRef, encFilePath);

            pDecData = new byte[nDataSize];

            ok = AESCryptoJNI.Decrypt(mCryptObjRef, encFilePath, pDecData);

            CommonUtils.log("d", "decryptFile result : " + getErrNo());
            if (!ok) {
                return null;
            }

            if (CryptConstants.SAVE_DATA) {
                try {
                    write(new File(PATH_FILE_SAVE, time + "_decrypt_result.dat"), pDecData);
                } catch (IOException e) {
                    if (MIDReaderProfile.getInstance().DEBUGABLE) {
                        e.printStackTrace();
                    } else {
                        CommonUtils.log("e", "error 9");
                    }
                }
            }

            return pDecData;
        } else {
            CommonUtils.log("d", "GetEncVer error (" + getErrNo() + ")");
            return null;
        }
    }

    /**
     * In-memory form of decryptFile, with the same key selection and the same null returns. The
     * input bytes take the place of a path.
     */
    public byte[] decryptMem(byte[] encData) {
        CommonUtils.log("d", "decryptMem");

        String time = getCurrentTime();

        if (encData == null) {
            CommonUtils.log("d", "encrypt data is null");
            return null;
        }

        if (CryptConstants.SAVE_DATA) {
            try {
                write(new File(PATH_FILE_SAVE, time + "_decrypt_origin.dat"), encData);
            } catch (IOException e) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    e.printStackTrace();
                } else {
                    CommonUtils.log("e", "error 6");
                }
            }
        }

        setKeyFromProfile();

        int[] iDataVer = new int[0];
        int[] iDataType = new int[0];
        byte[] pDecData = null;
        // Unlike the other three operations, ok starts true here, so the key step stops this
        // method only when a file or memory key load returns false.
        boolean ok = true;
        int nDataSize;
        if (mKeyFileName != null) {
            CommonUtils.log("d", "key type : file");

            String internalKeyFile = saveEncFile(mContext);
            ok = AESCryptoJNI.SetKeysFromFile(mCryptObjRef, internalKeyFile);
        } else if (mKeyData != null) {
            CommonUtils.log("d", "key type : memory");

            ok = AESCryptoJNI.SetKeysFromMemory(mCryptObjRef, mKeyData);
        } else if(!TextUtils.isEmpty(MIDReaderProfile.getInstance().ENC_KEY_RANDOM) && !TextUtils.isEmpty(MIDReaderProfile.getInstance().ENC_KEY_EXTERNAL) && !TextUtils.isEmpty(MIDReaderProfile.getInstance().ENC_KEY_INTERNAL)) {
            ok = true;
            AESCryptoJNI.SetInternalKey(mCryptObjRef, MIDReaderProfile.getInstance().ENC_KEY_INTERNAL);
            AESCryptoJNI.SetExternalKey(mCryptObjRef, MIDReaderProfile.getInstance().ENC_KEY_EXTERNAL);
            AESCryptoJNI.SetRandomKey(mCryptObjRef, MIDReaderProfile.getInstance().ENC_KEY_RANDOM);
        }
        if (!ok) {
            CommonUtils.log("d", "set key error (" + getErrNo() + ")");
            return null;
        }

        AESCryptoJNI.SetBlockSize(mCryptObjRef, mParam.blockSize);
        AESCryptoJNI.SetBlockPaddingMode(mCryptObjRef, mParam.blockPaddingMode);
        AESCryptoJNI.SetChainingOperMode(mCryptObjRef, mParam.chainingOperMode);

        if (AESCryptoJNI.GetEncVer(mCryptObjRef, encData, iDataVer, iDataType)) {
            nDataSize = AESCryptoJNI.GetDecryptDataSize(mCryptObjRef, encData);

            pDecData = new byte[nDataSize];

            ok = AESCryptoJNI.Decrypt(mCryptObjRef, encData, pDecData);

            CommonUtils.log("d", "decryptMem result : " + getErrNo());
            if (!ok) {
                return null;
            }

            if (CryptConstants.SAVE_DATA) {
                try {
                    write(new File(PATH_FILE_SAVE, time + "_decrypt_result.dat"), pDecData);
                } catch (IOException e) {
                    if (MIDReaderProfile.getInstance().DEBUGABLE) {
                        e.printStackTrace();
                    } else {
                        CommonUtils.log("e", "error 7");
                    }
                }
            }

            return pDecData;
        } else {
            CommonUtils.log("d", "GetEncVer error (" + getErrNo() + ")");
            return null;
        }
    }

    /**
     * Clears the key name and parameters, zeroes the key bytes and frees the native handle. init
     * must run again before further use.
     */
    public void destroy() {
        CommonUtils.log("d", "destroy");

        mKeyFileName = null;

        if (mKeyData != null) {
            // setKeyFromMemory stores the caller's array without copying it, so this loop zeroes
            // the caller's array as well.
            for (int i = 0; i < mKeyData.length; i++) {
                mKeyData[i] = 0x00;
            }
            mKeyData = null;
        }

        mParam = null;

        AESCryptoJNI.DestroyObj(mCryptObjRef);
        mCryptObjRef = 0L;
    }

    /**
     * Encrypts oriData straight into encFilePath and returns whether Encrypt succeeded. The origin
     * dump is written before the path check, so an empty path still leaves a dump file.
     */
    public boolean encryptFile(byte[] oriData, String encFilePath) {
        CommonUtils.log("d", "encryptFile");

        String time = getCurrentTime();

        if (oriData == null) {
            CommonUtils.log("d", "original data is null");
            return false;
        }

        if (CryptConstants.SAVE_DATA) {
            try {
                write(new File(PATH_FILE_SAVE, time + "_encrypt_origin.dat"), oriData);
            } catch (IOException e) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    e.printStackTrace();
                } else {
                    CommonUtils.log("e", "error 4");
                }
            }
        }

        if (TextUtils.isEmpty(encFilePath)) {
            CommonUtils.log("d", "filePath is empty");
            return false;
        }

        setKeyFromProfile();

        boolean ok = false;

        if (mKeyFileName != null) {
            CommonUtils.log("d", "key type : file");

            String internalKeyFile = saveEncFile(mContext);
            ok = AESCryptoJNI.SetKeysFromFile(mCryptObjRef, internalKeyFile);
        } else if (mKeyData != null) {
            CommonUtils.log("d", "key type : memory");

            ok = AESCryptoJNI.SetKeysFromMemory(mCryptObjRef, mKeyData);
        } else if(!TextUtils.isEmpty(MIDReaderProfile.getInstance().ENC_KEY_RANDOM) && !TextUtils.isEmpty(MIDReaderProfile.getInstance().ENC_KEY_EXTERNAL) && !TextUtils.isEmpty(MIDReaderProfile.getInstance().ENC_KEY_INTERNAL)) {
            ok = true;
            AESCryptoJNI.SetInternalKey(mCryptObjRef, MIDReaderProfile.getInstance().ENC_KEY_INTERNAL);
            AESCryptoJNI.SetExternalKey(mCryptObjRef, MIDReaderProfile.getInstance().ENC_KEY_EXTERNAL);
            AESCryptoJNI.SetRandomKey(mCryptObjRef, MIDReaderProfile.getInstance().ENC_KEY_RANDOM);
        }
        if (!ok) {
            CommonUtils.log("d", "set key error (" + getErrNo() + ")");
            return false;
        }

        AESCryptoJNI.SetBlockSize(mCryptObjRef, mParam.blockSize);
        AESCryptoJNI.SetBlockPaddingMode(mCryptObjRef, mParam.blockPaddingMode);
        AESCryptoJNI.SetChainingOperMode(mCryptObjRef, mParam.chainingOperMode);

        AESCryptoJNI.GetEncryptDataSize(mCryptObjRef, encFilePath);

        // The native Encrypt writes the output file itself. The file is read back only when
        // SAVE_DATA asks for a copy of the result.
        ok = AESCryptoJNI.Encrypt(mCryptObjRef, oriData, encFilePath, true);

        CommonUtils.log("d", "encryptFile result : " + getErrNo());
        if (!ok) {
            return false;
        }

        if (CryptConstants.SAVE_DATA) {
            try {
                copyFile(encFilePath, PATH_FILE_SAVE + File.separator + time + "_encrypt_result.dat");
            } catch (Exception e) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    e.printStackTrace();
                } else {
                    CommonUtils.log("e", "error 5");
                }
            }
        }

        return true;
    }

    /**
     * Returns the encrypted bytes, or null on null input, a key failure, a zero output size or a
     * failed encryption.
     */
    public byte[] encryptMem(byte[] oriData) {
        CommonUtils.log("d", "encryptMem");

        String time = getCurrentTime();

        if (oriData == null) {
            CommonUtils.log("d", "original data is null");
            return null;
        }

        if (CryptConstants.SAVE_DATA) {
            try {
                write(new File(PATH_FILE_SAVE, time + "_encrypt_origin.dat"), oriData);
                CommonUtils.log("i", "encryptMem 성공");
            } catch (IOException e) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    e.printStackTrace();
                } else {
                    CommonUtils.log("e", "error 2");
                }
            }
        }

        boolean ok = false;
        setKeyFromProfile();

        if (mKeyFileName != null) {
            CommonUtils.log("d", "key type : file");

            String internalKeyFile = saveEncFile(mContext);
            ok = AESCryptoJNI.SetKeysFromFile(mCryptObjRef, internalKeyFile);
        } else if (mKeyData != null) {
            CommonUtils.log("d", "key type : memory");

            ok = AESCryptoJNI.SetKeysFromMemory(mCryptObjRef, mKeyData);
        } else if(!TextUtils.isEmpty(MIDReaderProfile.getInstance().ENC_KEY_RANDOM) && !TextUtils.isEmpty(MIDReaderProfile.getInstance().ENC_KEY_EXTERNAL) && !TextUtils.isEmpty(MIDReaderProfile.getInstance().ENC_KEY_INTERNAL)) {
            ok = true;
            AESCryptoJNI.SetInternalKey(mCryptObjRef, MIDReaderProfile.getInstance().ENC_KEY_INTERNAL);
            AESCryptoJNI.SetExternalKey(mCryptObjRef, MIDReaderProfile.getInstance().ENC_KEY_EXTERNAL);
            AESCryptoJNI.SetRandomKey(mCryptObjRef, MIDReaderProfile.getInstance().ENC_KEY_RANDOM);
        }
        if (!ok) {
            CommonUtils.log("d", "set key error (" + getErrNo() + ")");
            return null;
        }

        AESCryptoJNI.SetBlockSize(mCryptObjRef, mParam.blockSize);
        AESCryptoJNI.SetBlockPaddingMode(mCryptObjRef, mParam.blockPaddingMode);
        AESCryptoJNI.SetChainingOperMode(mCryptObjRef, mParam.chainingOperMode);

        // A size of 0 is treated as an error. Any other size allocates the output buffer that
        // Encrypt fills.
        int nDataSize = AESCryptoJNI.GetEncryptDataSize(mCryptObjRef, oriData);
        if (nDataSize != 0) {
            byte[] encData = new byte[nDataSize];
            ok = AESCryptoJNI.Encrypt(mCryptObjRef, oriData, encData, true);

            CommonUtils.log("d", "encryptMem result : " + getErrNo());
            if (!ok) {
                return null;
            }

            if (CryptConstants.SAVE_DATA) {
                try {
                    write(new File(PATH_FILE_SAVE, time + "_encrypt_result.dat"), encData);
                } catch (IOException e) {
                    if (MIDReaderProfile.getInstance().DEBUGABLE) {
                        e.printStackTrace();
                    } else {
                        CommonUtils.log("e", "error 3");
                    }
                }
            }

            return encData;
        } else {
            CommonUtils.log("d", "GetEncryptDataSize error ( " + getErrNo() + ")");
            return null;
        }
    }

    /**
     * Reads the native object's error code, which the other methods log after each step.
     */
    public int getErrNo() {
        return AESCryptoJNI.GetErrNo(mCryptObjRef);
    }

    /**
     * Returns false if the license check fails or the native library cannot be linked, since
     * UnsatisfiedLinkError is caught. It also returns false if handle creation returns 0. Any
     * Parameter set earlier is replaced with defaults.
     */
    public boolean init() {
        CommonUtils.log("d", "init");

        try {
            if (CommonJNI.CheckLicenseForAndroid(mContext) < 0) {
                CommonUtils.log("d", "license check failed");
                return false;
            }
        } catch (UnsatisfiedLinkError e) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    e.printStackTrace();
                } else {
                    CommonUtils.log("e", "error 1");
                }
            }

            return false;
        }

        mParam = new Parameter();

        mCryptObjRef = AESCryptoJNI.CreateObj();
        if (mCryptObjRef == 0L) {
            CommonUtils.log("d", "create obj failed");
            return false;
        }

        // The dump folder is created here only when dumping is on. Later write calls assume it
        // exists.
        if (CryptConstants.SAVE_DATA) {
            File file = new File(PATH_FILE_SAVE);
            if (!file.exists()) {
                file.mkdirs();
            }
        }

        com.quariro.mobile.crypt.LibInfo.printInfo();

        return true;
    }

    /**
     * Overrides the profile's key file name and takes priority over a memory key.
     */
    public void setEncFileName(String fileName) {
        mKeyFileName = fileName;
    }

    /**
     * Used only while no key file name is set, either here or in the profile.
     */
    public void setKeyFromMemory(byte[] memory) {
        mKeyData = memory;
    }

    /**
     * Replaces the cipher settings used from the next operation on. A call before init is
     * overwritten by init's defaults.
     */
    public void setParameter(Parameter param) {
        mParam = param;
    }
}
