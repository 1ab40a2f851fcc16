/*
 * Holds the outcome of one document recognition and turns it into bitmaps and byte arrays for
 * callers. setRecognizeResult stores the return value, time and type, builds a type-specific OCR
 * result in resultOCR, and hands the reader output to resultImage. resultImage is created on
 * demand as an encrypting or a plain implementation, chosen by MIDReaderProfile. The image getters
 * read resultImage and resultOCR together. Type 50 goes through the passport masking helpers in
 * this class, other types take raw pixel or encoded buffers from resultImage, and the Enc variants
 * compress to JPEG and encrypt with CryptoManager. A shared instance is kept through getInstance
 * and dropped by clean.
 */
package com.quariro.mobile.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;

import com.quariro.izmobilereader.IZMobileReaderResult;
import com.quariro.izmobilereader.IZMobileReaderResultRgb;
import com.quariro.mobile.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Fields keep their constructor defaults until a setter or setRecognizeResult fills them.
 * resultOCR and resultImage stay null until then, and getters that check resultImage return null
 * in that state.
 */
public class RecognizeResult {

    private static final int MASKING_COLOR = Color.BLACK;    // 기본 마스킹 색상
    /**
     * Volatile, so a thread that reads instance outside the synchronized block in getInstance sees
     * a fully built object. clean sets it back to null.
     */
    private static volatile RecognizeResult instance = null;

    private int     mRetValue;
    private float   mRecogTime;
    /**
     * Set from readerResult.type. The value 50 routes requests to the passport masking helpers,
     * and 75 to the form OCR masking in getRecogResultImage(boolean).
     */
    private int     mRecogType;
    private Point[] mCroppedPoints;

    private boolean mIsQAChecked;

    private int mQAResult;
    private byte[] mFaceDetectBuf;
    private int[] mCheckScore;
    private Rect mFaceRect;
    private boolean enableNextShot;
    private boolean isGrayScale;

    /**
     * Set by setRecognizeResult to the class that matches mRecogType. The typed getters cast it,
     * so asking for a type other than the stored one throws ClassCastException.
     */
    private ResultOCRInterface resultOCR;
    /**
     * Created once by initImage and reused until clean nulls it. It serves the origin, recognized,
     * backside and face image calls below.
     */
    private ResultImageInterface resultImage;

    /**
     * mQAResult starts at -4 and mFaceDetectBuf starts as a zeroed 4668-byte array.
     * setFaceDetectBuf replaces that array rather than filling it.
     */
    public RecognizeResult() {
        mRetValue = 0;
        mRecogTime = 0F;
        mRecogType = 0;
        mCroppedPoints = null;
        enableNextShot = false;
        mIsQAChecked = false;
        mQAResult = -4;
        mFaceDetectBuf = new byte[4668];
        mCheckScore = new int[2];
        mFaceRect = new Rect();
    }

    /**
     * Double-checked locking. The unsynchronized test skips the lock once instance exists, and the
     * second test inside the lock stops two threads that both saw null from each creating an
     * object.
     */
    public static RecognizeResult getInstance() {
        if (instance == null) {
            synchronized (RecognizeResult.class) {
                if (instance == null) {
                    instance = new RecognizeResult();
                }
            }
        }

        return instance;
    }

    /**
     * 여권 이미지에서 선택된 영역을 마스킹 처리하고 인식 영역으로 잘라 반환한다.
     *
     * @param maskPassportNumber 여권 번호 마스킹 여부
     * @param maskPersonalNumber 개인 번호 마스킹 여부
     * @param maskMrz1stRow 제 1 행 마스킹 여부
     * @param maskMrz2ndRow 제 2 행 마스킹 여부
     * @param maskColor 가려질 영역의 색상
     * @return Bitmap 인식 영역 중 마스킹 처리된 비트맵
     */
    private Bitmap getPassportMaskedImage(
            boolean maskPassportNumber, boolean maskPersonalNumber, boolean maskMrz1stRow, boolean maskMrz2ndRow, int maskColor
    ) {
        // Reads resultOCR as a PassportRecognizeResult, so this needs a stored type 50 result.
        // getOriginImage gives null when no image holder has been created.
        Bitmap dst = getOriginImage();
        Rect screenGuideRect = getPassportRecognizeResult().getScreenGuideRect();
        Rect krPersonalNumberRect = getPassportRecognizeResult().getKrPersonalNumberRect();
        Rect MRZ1stRowRect = getPassportRecognizeResult().getMrz1stRowRect();
        Rect MRZ2ndRowRect = getPassportRecognizeResult().getMrz2ndRowRect();
        Rect krPassportNumberRect = getPassportRecognizeResult().getKrPassportNumberRect();

        CommonUtils.log("e", "mleader guideRect = " + screenGuideRect);
        // This early return also skips the rotation, the masking and the boundary crop below.
        if (screenGuideRect == null)  return dst;      // 가이드 영역이 없으면 원본 이미지 반환

        // 화면이 세로(portrait)이고 결과 이미지가 가로라면 90도 회전
        if (MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT) {
            // Rotation runs before masking, so the four rects are applied in the rotated image's
            // coordinates. For example, a 1600x1000 origin becomes 1000x1600 first.
            if (dst.getWidth() > dst.getHeight()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90f);
                dst = Bitmap.createBitmap(dst, 0, 0, dst.getWidth(), dst.getHeight(), matrix, true);
            }
        }

        // Each addMasking result replaces dst, so each later mask draws on the output of the
        // earlier ones.
        if (maskPassportNumber) dst = CommonUtils.addMasking(dst, krPassportNumberRect, maskColor);
        if (maskPersonalNumber) dst = CommonUtils.addMasking(dst, krPersonalNumberRect, maskColor);
        if (maskMrz1stRow) dst = CommonUtils.addMasking(dst, MRZ1stRowRect, maskColor);
        if (maskMrz2ndRow) dst = CommonUtils.addMasking(dst, MRZ2ndRowRect, maskColor);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inScaled = false;
        options.inMutable = true;

        // Bitmap.createBitmap throws IllegalArgumentException if the boundary reaches past the
        // image, so the boundary must lie inside the rotated, masked bitmap.
        Rect boundary = getPassportRecognizeResult().getBoundary();

        dst = Bitmap.createBitmap(dst, boundary.left, boundary.top, boundary.width(), boundary.height());

        return dst;
    }

    private Bitmap getPassportMaskedImage(
            boolean maskPassportNumber, boolean maskPersonalNumber, boolean maskMrz1stRow, boolean maskMrz2ndRow, int maskColor, int personalNumberVisible, Bitmap userMaskedPhoto
    ) {
        // Uses the same lookup and rotation as the five-argument overload, but has no early return
        // when the guide rect is missing.
        Bitmap dst = getOriginImage();
        Rect screenGuideRect = getPassportRecognizeResult().getScreenGuideRect();
        Rect krPersonalNumberRect = getPassportRecognizeResult().getKrPersonalNumberRect();
        Rect MRZ1stRowRect = getPassportRecognizeResult().getMrz1stRowRect();
        Rect MRZ2ndRowRect = getPassportRecognizeResult().getMrz2ndRowRect();
        Rect krPassportNumberRect = getPassportRecognizeResult().getKrPassportNumberRect();

        // 화면이 세로(portrait)이고 결과 이미지가 가로라면 90도 회전
        if (MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT) {
            if (dst.getWidth() > dst.getHeight()) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90f);
                dst = Bitmap.createBitmap(dst, 0, 0, dst.getWidth(), dst.getHeight(), matrix, true);
            }
        }

        if (maskPassportNumber) dst = CommonUtils.addMasking(dst, krPassportNumberRect, maskColor);
        if (maskPersonalNumber) {
            // With these bounds at least one seventh stays visible and at least one seventh stays
            // masked. A value of 0 becomes 1, and a value of 9 becomes 6.
            if (personalNumberVisible > 6) personalNumberVisible = 6;
            if (personalNumberVisible < 1) personalNumberVisible = 1;

            // Reveals the first personalNumberVisible sevenths of the box and masks the rest, with
            // the value clamped to 1..6 just above. For a width of 140 and a value of 6, left
            // moves by 140 / 7 * 6 = 120. Integer division drops up to 6 pixels of any remainder.
            // The mask is a new rectangle, so the one held by the passport result stays as it is.
            Rect maskRect = new Rect(krPersonalNumberRect);
            maskRect.left += krPersonalNumberRect.width() / 7 * personalNumberVisible;
            dst = CommonUtils.addMasking(dst, maskRect, maskColor);
        }
        if (maskMrz1stRow) dst = CommonUtils.addMasking(dst, MRZ1stRowRect, maskColor);
        if (maskMrz2ndRow) dst = CommonUtils.addMasking(dst, MRZ2ndRowRect, maskColor);

        // Crops to the screen guide rectangle, while the five-argument overload crops to the
        // recognition boundary. Without a guide rect the whole masked image is returned.
        if (screenGuideRect != null) {
            dst = Bitmap.createBitmap(dst, screenGuideRect.left, screenGuideRect.top, screenGuideRect.width(), screenGuideRect.height());
        }

        return dst;
    }

    /**
     * The profile flag is read only while resultImage is null. Changing NEED_ENC_IMAGE_DATA later
     * has no effect until clean drops the holder.
     */
    private void initImage(Context context) {
        if (resultImage == null) {
            if (MIDReaderProfile.getInstance().NEED_ENC_IMAGE_DATA) {
                resultImage = new EncRecogResultImage(context);
            } else {
                resultImage = new NoEncRecogResultImage();
            }
        }
    }

    /**
     * Releases the image holder and drops the shared instance. This object's resultOCR and scalar
     * fields are left as they were, and the next getInstance call builds a new object.
     */
    public void clean() {
        if (resultImage != null) resultImage.clean();

        resultImage = null;
        instance = null;
    }

    /**
     * Only the stored origin bytes are released. resultImage itself stays, so the other images
     * remain available.
     */
    public void cleanOriginImage() {
        if (resultImage != null) resultImage.cleanOriginByte();
    }

    /**
     * Cleans and drops resultOCR on this object, then runs clean on the shared instance, which may
     * be this object or another one. Last, it clears the profile's key.
     */
    public void cleanRecogData() {
        if (resultOCR != null) {
            resultOCR.cleanData();
            resultOCR = null;
        }

        // If clean already ran, instance is null, and only the OCR data and the key are cleared
        // here.
        if (instance != null) {
            instance.clean();
        }

        MIDReaderProfile.getInstance().clearKey();
    }

    public boolean enableNextShot() {
        return enableNextShot;
    }

    /**
     * Passes the current type so the holder can decide the masking. Returns null when no holder
     * exists.
     */
    public Bitmap getBacksideImage(boolean filterMasking) {
        return resultImage != null ? resultImage.getBacksideImage(mRecogType, filterMasking, MASKING_COLOR) : null;
    }

    public BizCardRecognizeResult getBizCardRecognizeResult() {
        // Returns null when no result is stored, and throws ClassCastException if the stored
        // result was built for another type. The other typed getters below behave the same way.
        BizCardRecognizeResult bizCardRecognizeResult = (BizCardRecognizeResult) resultOCR;
        return bizCardRecognizeResult;
    }

    public BizRegiRecognizeResult getBizRegiRecognizeResult() {
        BizRegiRecognizeResult bizRegiRecognizeResult = (BizRegiRecognizeResult) resultOCR;
        return bizRegiRecognizeResult;
    }

    public CarRegiRecognizeResult getCarRegiRecognizeResult() {
        CarRegiRecognizeResult carRegiRecognizeResult = (CarRegiRecognizeResult) resultOCR;
        return carRegiRecognizeResult;
    }

    public int[] getCheckScore() {
        return this.mCheckScore;
    }

    public CreditCardRecognizeResult getCreditCardRecognizeResult() {
        CreditCardRecognizeResult creditCardRecognizeResult = (CreditCardRecognizeResult) resultOCR;
        return creditCardRecognizeResult;
    }

    public Point[] getCroppedPoints() {
        return this.mCroppedPoints;
    }

    /**
     * Unlike getOriginImage, this does not check resultImage. It needs storeOrigin,
     * setRecognizeResult or setRecognizeResultFail to have run first.
     */
    public Bitmap getEditedBitmap() {
        return resultImage.getEditedBitmap();
    }

    public byte[] getEncBacksideImg() {
        return resultImage != null ? resultImage.getEncBacksideImg() : null;
    }

    public byte[] getEncFacePhotoImg() {
        // Needs both a stored OCR result and an image holder. If either is missing, the result is
        // null.
        return (resultImage == null || resultOCR == null) ? null : resultImage.getEncFacePhotoImg();
    }

    public byte[] getEncFacePhotoJPG(int jpgQuality) throws Exception {
        return (resultImage == null || resultOCR == null) ? null : resultImage.getEncFacePhotoJPG(jpgQuality);
    }

    public byte[] getEncOrigin() {
        return resultImage != null ? resultImage.getEncOrigin() : null;
    }

    public byte[] getEncPassportFacePhotoImg() {
        // Needs a type 50 result, because the cast to PassportRecognizeResult throws
        // ClassCastException for any other stored result.
        return (resultImage == null || resultOCR == null) ? null : resultImage.getPassportEncFacePhotoImg((PassportRecognizeResult) resultOCR);
    }

    /**
     * Decrypts the stored face image, re-encodes it as JPEG at the given quality, and encrypts it
     * again. If decoding, compression or encryption fails, the method returns null. The crypto
     * manager is destroyed in every case.
     */
    public byte[] getEncPassportFacePhotoJPG(Context context, int quality) {
        Bitmap bitmap = null;
        // The encrypted face image is decrypted with a new CryptoManager and decoded into a Bitmap
        // before the try block begins.
        byte[] encryptMem = this.getEncPassportFacePhotoImg();
        CryptoManager mCryptoManager = CryptoManager.newInstance(context);
        byte[] resultMem = mCryptoManager.decrypt(encryptMem);
        bitmap = BitmapFactory.decodeByteArray(resultMem, 0, resultMem.length);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Only compression and re-encryption sit in the try block. The finally block destroys the
        // crypto manager whether they finish or throw.
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
            resultMem = mCryptoManager.getEncryptMem(bytes.toByteArray());
        } catch (Exception e) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                e.printStackTrace();
            }
            resultMem = null;
        } finally {
            mCryptoManager.destroy();
        }

        return resultMem;
    }

    public byte[] getEncPassportMaskedImage(Context context, boolean maskPassportNumber, boolean maskPersonalNumber, boolean maskMrz1stRow, boolean maskMrz2ndRow, int maskColor, Bitmap userMaskedPhoto) {
        CryptoManager mCryptoManager = CryptoManager.newInstance(context);
        // Calls the public six-argument overload, which returns JPEG bytes already cropped to the
        // boundary, and encrypts them with a new CryptoManager.
        byte[] uncryptMem = getPassportMaskedImage(maskPassportNumber, maskPersonalNumber, maskMrz1stRow, maskMrz2ndRow, maskColor, userMaskedPhoto);
        return mCryptoManager.getEncryptMem(uncryptMem);

    }

    public byte[] getEncRecogResultImage(Context context, int remainRrnPoint, int remainLicensePoint, int remainDatePoint, boolean hasFacialMasking) {
        // The bitmap is compressed as JPEG at quality 100 and then encrypted. getRecogResultImage
        // returns a bitmap only when an image holder exists.
        Bitmap bmp = getRecogResultImage(remainRrnPoint, remainLicensePoint, remainDatePoint, hasFacialMasking);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        CryptoManager mCryptoManager = CryptoManager.newInstance(context);
        byte[] EncBmp = mCryptoManager.getEncryptMem(bytes.toByteArray());
        return EncBmp;
    }

    public byte[] getEncRecogResultImage(Context context, boolean hasRrnMasking, boolean hasDateMasking, boolean hasLicenseMasking) {
        Bitmap bmp = getRecogResultImage(hasRrnMasking, hasDateMasking, hasLicenseMasking);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        CryptoManager mCryptoManager = CryptoManager.newInstance(context);
        byte[] EncBmp = mCryptoManager.getEncryptMem(bytes.toByteArray());
        return EncBmp;
    }

    public byte[] getEncRecogResultImage(Context context, boolean maskPassportNumber, boolean maskPersonalNumber, boolean maskMrz1stRow, boolean maskMrz2ndRow) {
        // Only passport results with at least one mask flag produce bytes. A passport call with
        // all four flags false also reaches the else branch, logs and returns null.
        if (mRecogType == 50 &&
                (maskPassportNumber || maskPersonalNumber || maskMrz1stRow || maskMrz2ndRow)
                ) {
            Bitmap maskedBitmap = getPassportMaskedImage(maskPassportNumber, maskPersonalNumber, maskMrz1stRow, maskMrz2ndRow, MASKING_COLOR);
            ByteArrayOutputStream outMem = new ByteArrayOutputStream();
            maskedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outMem);
            CryptoManager cryptoManager = CryptoManager.newInstance(context);
            byte[] encMem = cryptoManager.getEncryptMem(outMem.toByteArray());

            return encMem;
        } else {
            CommonUtils.log("e", "This API(getRecogResultImage(...)) only used on passport type.");
        }

        return null;
    }

    public byte[] getEncRecogResultImageByPoints(Context context, int remainRrnPoint, int remainLicensePoint, int remainDatePoint) {
        // Same steps as getEncRecogResultImage, but the bitmap comes from the holder's by-points
        // variant.
        Bitmap bmp = getRecogResultImageByPoints(remainRrnPoint, remainLicensePoint, remainDatePoint);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        CryptoManager mCryptoManager = CryptoManager.newInstance(context);
        byte[] EncBmp = mCryptoManager.getEncryptMem(bytes.toByteArray());
        return EncBmp;
    }

    public byte[] getEncRecogResultImageWithMasking(Context context, int remainRrnPoint, int remainLicensePoint, int remainDatePoint, Bitmap userMaskedPhoto, int jpgQuality, int sizeWidth, int sizeHeight) {
        // Encrypts the resized JPEG built by the eight-argument getRecogResultImageWithMasking.
        byte[] uncryptMem = getRecogResultImageWithMasking(context,remainRrnPoint, remainLicensePoint, remainDatePoint, userMaskedPhoto, jpgQuality, sizeWidth, sizeHeight);

        CryptoManager cryptoManager = CryptoManager.newInstance(context);
        return cryptoManager.getEncryptMem(uncryptMem);

    }

    public byte[] getEncRecogResultImageWithMasking(Context context, boolean hasRrnMasking, boolean hasDateMasking, boolean hasLicenseMasking, Bitmap userMaskedPhoto, int jpgQuality) {
        // The four-argument overload draws userMaskedPhoto into the ID card photo rect and scales
        // it without a null check, so userMaskedPhoto must be non-null here. The result is
        // compressed at the caller's jpgQuality.
        Bitmap bmp = getRecogResultImageWithMasking(hasRrnMasking, hasDateMasking, hasLicenseMasking, userMaskedPhoto);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, jpgQuality, bytes);
        CryptoManager cryptoManager = CryptoManager.newInstance(context);
        byte[] EncBmp = cryptoManager.getEncryptMem(bytes.toByteArray());
        return EncBmp;
    }

    public byte[] getEncRecogResultImageWithMasking(Context context, boolean hasRrnMasking, boolean hasDateMasking, boolean hasLicenseMasking, boolean hasFacialMasking) {
        Bitmap bmp = getRecogResultImageWithMasking(hasRrnMasking, hasDateMasking, hasLicenseMasking, hasFacialMasking);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, bytes);
        CryptoManager cryptoManager = CryptoManager.newInstance(context);
        byte[] EncBmp = cryptoManager.getEncryptMem(bytes.toByteArray());
        return EncBmp;
    }

    public byte[] getEncRecogedImg() {
        return resultImage != null ? resultImage.getEncRecogImg() : null;
    }

    public byte[] getEncTiffIDImg(
            boolean hasRrnMasking, boolean hasDateMasking, boolean hasLicenseMasking,
            int res_h_dpi, int res_v_dpi, double leftSpace, Context context, boolean mergeOrigin
    ) {
        // The converter's IO adapter must initialize first. If it fails, nothing else runs and the
        // method returns null.
        ImageConverter mImageConvert = new ImageConverter(context);
        boolean isImageIOInited = mImageConvert.initImageIOAdapter();
        if(!isImageIOInited){
            CommonUtils.log("e", "init imageConverter has been failed.");
            return null;
        }
        CryptoManager mCryptoManager = CryptoManager.newInstance(context);

        // The ID card page is built as JPEG bytes with facial masking off.
        byte[] idCardMEM = getRecogResultImageWithMasking(context, hasRrnMasking,hasDateMasking,hasLicenseMasking,false);
        // With mergeOrigin, the decrypted origin becomes the second page, which needs resultImage
        // to exist. Otherwise the bytes of CommonUtils.createDummyBitmap fill that page.
        byte[] originMEM = mergeOrigin ?
                mCryptoManager.decrypt(resultImage.getEncOrigin())
                : CommonUtils.bitmapToByteArray(CommonUtils.createDummyBitmap());

        byte[] mergeEncMEM = null;
        if(idCardMEM != null && mCryptoManager != null) {
            // Each page goes through saveImageMem with the same DPI and leftSpace. mergeTiffMem
            // then joins them in order, ID card first, and the joined bytes are encrypted.
            byte[] encIDCardMEM = mImageConvert.saveImageMem(idCardMEM, res_h_dpi, res_v_dpi, leftSpace);
            byte[] encOriginMEM = mImageConvert.saveImageMem(originMEM, res_h_dpi, res_v_dpi, leftSpace);
            byte[] mergeUncryptMEM = mImageConvert.mergeTiffMem(encIDCardMEM, encOriginMEM);

            mergeEncMEM = mCryptoManager.getEncryptMem(mergeUncryptMEM);
        }

        // Runs on both branches: the crypto manager is destroyed and the decrypted or dummy
        // second-page bytes are cleared.
        mCryptoManager.destroy();
        CommonUtils.clearByteArray(originMEM);

        return mergeEncMEM;
    }

    public EtcIdCardRecognizeResult getEtcIDCardRecognizeResult() {
        EtcIdCardRecognizeResult etcIdCardRecognizeResult = (EtcIdCardRecognizeResult) resultOCR;
        return etcIdCardRecognizeResult;
    }

    public byte[] getFaceDetectBuf() {
        return mFaceDetectBuf;
    }

    public Rect getFaceRect() {
        return mFaceRect;
    }

    public FormOcrRecognizeResult getFormOcrRecognizeResult() {
        FormOcrRecognizeResult formOcrRecognizeResult = (FormOcrRecognizeResult) resultOCR;
        return formOcrRecognizeResult;
    }

    public IDCardRecognizeResult getIDCardRecognizeResult() {
        IDCardRecognizeResult idCardRecognizeResult = (IDCardRecognizeResult) resultOCR;
        return idCardRecognizeResult;
    }

    public boolean getIsGrayScale() {
        return this.isGrayScale;
    }

    public Bitmap getOriginImage() {
        return resultImage != null ? resultImage.getOriginImage() : null;
    }

    public String getOriginImageResolution() {
        // Returns a message string instead of null when no holder exists, so callers cannot test
        // this result for null to detect a missing image.
        return resultImage != null ? resultImage.getOriginImageResolution() : "ORIGIN IMAGE DOES NOT EXIST!!";
    }

    public byte[] getPassportMaskedImage(boolean maskPassportNumber, boolean maskPersonalNumber, boolean maskMrz1stRow, boolean maskMrz2ndRow, int maskColor, Bitmap userMaskedPhoto) {
        // Starts from the boundary crop. When userMaskedPhoto is given, the passport photo rect is
        // first filled with maskColor and then overlaid with the photo through the Bitmap overload
        // of addMasking.
        Bitmap dst = getPassportMaskedImage(maskPassportNumber, maskPersonalNumber, maskMrz1stRow, maskMrz2ndRow, maskColor);

        if (userMaskedPhoto != null) {
            Rect rect = getInstance().getPassportRecognizeResult().getPassportPhotoRect();
            dst = CommonUtils.addMasking(dst, rect, maskColor);
            dst = CommonUtils.addMasking(dst, rect, userMaskedPhoto);
        }

        return CommonUtils.bitmapToByteArray(dst, Bitmap.CompressFormat.JPEG);
    }

    public byte[] getPassportPhotoFaceByte() throws Exception {
        return (resultImage == null || resultOCR == null) ? null : resultImage.getPassportPhotoFaceByte((PassportRecognizeResult) resultOCR);
    }

    public byte[] getPassportRecogResultImage(boolean maskPassportNumber, boolean maskPersonalNumber, boolean maskMrz1stRow, boolean maskMrz2ndRow, int maskColor, Bitmap userMaskedPhoto) {
        Bitmap dst;

        // Passes 6 as the visible count. When maskPersonalNumber is set, the first six sevenths of
        // the personal number stay visible, for example 120 of 140 pixels. The output is cropped
        // to the screen guide rect, not the boundary.
        dst = getPassportMaskedImage(maskPassportNumber, maskPersonalNumber, maskMrz1stRow, maskMrz2ndRow, maskColor, 6, userMaskedPhoto);

        ByteArrayOutputStream outMem = new ByteArrayOutputStream();
        dst.compress(Bitmap.CompressFormat.JPEG, 100, outMem);

        return outMem.toByteArray();
    }

    public PassportRecognizeResult getPassportRecognizeResult() {
        PassportRecognizeResult passportRecognizeResult = (PassportRecognizeResult) resultOCR;
        return passportRecognizeResult;
    }

    public byte[] getPhotoFaceByte() throws NullPointerException {
        return resultImage != null ? resultImage.getPhotoFaceByte() : null;
    }

    public byte[] getPhotoFaceByteJPG(int jpgQuality) throws Exception {
        return (resultImage == null || resultOCR == null) ? null : resultImage.getPhotoFaceByteJPG(jpgQuality);
    }

    public byte[] getPhotoFaceByteRAW() throws Exception {
        return (resultImage == null || resultOCR == null) ? null : resultImage.getPhotoFaceByteRAW();
    }

    public int getQAResult() {
        return mQAResult;
    }

    public Bitmap getRecogResultImage(int remainRrnPoint, int remainLicensePoint, int remainDatePoint) {
        // Type 50 ignores the three point arguments and returns the unmasked passport boundary
        // crop.
        if (resultImage == null) return null;

        Bitmap bmp;
        if (mRecogType == 50) {
            bmp = getPassportMaskedImage(false, false, false,false, MASKING_COLOR);
        } else {
            // For other types the holder returns raw ARGB_8888 pixels at the crop size, so the
            // buffer must hold width*height*4 bytes. A 1000x630 crop needs 2,520,000 bytes, and a
            // shorter buffer makes copyPixelsFromBuffer throw.
            byte[] recogImg = resultImage.getRecogResultImage(mRecogType, resultOCR, remainRrnPoint, remainLicensePoint, remainDatePoint, MASKING_COLOR);
            if (recogImg == null) return null;
            bmp = Bitmap.createBitmap(resultImage.getCropImageWidth(), resultImage.getCropImageHeight(), Bitmap.Config.ARGB_8888);
            final ByteBuffer pixelBuffer = ByteBuffer.wrap(recogImg);
            // rewind sets the position to 0 so copying starts at the first pixel. clear afterwards
            // only resets position and limit and leaves the array contents as they are.
            bmp.copyPixelsFromBuffer(pixelBuffer.rewind());
            pixelBuffer.clear();
        }

        return bmp;
    }

    public Bitmap getRecogResultImage(int remainRrnPoint, int remainLicensePoint, int remainDatePoint, boolean hasFacialMasking) {
        if (resultImage == null) return null;

        Bitmap bmp;
        // Unlike the three-argument overload, type 50 also goes through the holder here. Its bytes
        // are decoded as an encoded image file instead of being copied as raw pixels.
        byte[] recogImg = resultImage.getRecogResultImage(mRecogType, resultOCR, remainRrnPoint, remainLicensePoint, remainDatePoint, hasFacialMasking, MASKING_COLOR);
        if (recogImg == null) return null;
        if (mRecogType == 50) {
            bmp = BitmapFactory.decodeByteArray(recogImg, 0, recogImg.length);
        } else {
            bmp = Bitmap.createBitmap(resultImage.getCropImageWidth(), resultImage.getCropImageHeight(), Bitmap.Config.ARGB_8888);
            final ByteBuffer pixelBuffer = ByteBuffer.wrap(recogImg);
            bmp.copyPixelsFromBuffer(pixelBuffer.rewind());
            pixelBuffer.clear();
        }

        return bmp;
    }

    /**
     * 이미지를 비트맵 형태로 반환한다.
     *
     * @param filterMasking 감지된 속성영역에 대한 마스킹 처리 유무
     * @return Bitmap 인식 이미지
     */
    public Bitmap getRecogResultImage(boolean filterMasking) {
        if(mRecogType == 50 && filterMasking) {
            // Passport results mask all four regions with the default color.
            return getPassportMaskedImage(filterMasking, filterMasking, filterMasking, filterMasking, MASKING_COLOR);
        } else if (mRecogType == 75 && filterMasking) {
            // Form OCR results mask only the right part of each rrn rect on top of the unmasked
            // three-flag image. A null list returns null before any image work.
            List<Rect> rrnRects = RecognizeResult.getInstance().getFormOcrRecognizeResult().getRrnRectList();
            if (rrnRects == null) return null;

            Bitmap maskedBitmap = getRecogResultImage(false, false, false);
            for (Rect rect : rrnRects) {
                // width*8 is divided by 14 in integer arithmetic before the float conversion. For
                // a 140-pixel rect that gives 80, so the left 80 pixels stay visible and the right
                // 60 are masked.
                float indexFloat = rect.width() * 8 / 14;
                float left = rect.left + indexFloat;
                maskedBitmap = CommonUtils.addMasking(maskedBitmap, new Rect((int) left, rect.top, rect.right, rect.bottom), MASKING_COLOR);
            }

            return maskedBitmap;
        } else {
            // Other types apply the same flag to RRN, date and license masking.
            return getRecogResultImage(filterMasking, filterMasking, filterMasking);
        }
    }

    /**
     * 이미지를 비트맵 형태로 반환한다.
     *
     * @return Bitmap 인식 이미지
     */
    public Bitmap getRecogResultImage(boolean hasRrnMasking, boolean hasDateMasking, boolean hasLicenseMasking) {
        if (resultImage == null) return null;

        Bitmap bmp;

        // Type 50 builds the image here, while other types take raw pixels from the holder.
        if (mRecogType == 50) {
            // The passport number is never masked in this path. hasRrnMasking controls the personal
            // number and both MRZ rows.
            bmp = getPassportMaskedImage(false, hasRrnMasking, hasRrnMasking, hasRrnMasking, MASKING_COLOR);
        } else {
            byte[] recogImg = resultImage.getRecogResultImage(mRecogType, resultOCR, hasRrnMasking, hasDateMasking, hasLicenseMasking);
            if (recogImg == null) return null;

            // A recogImg shorter than the crop's pixel count times four makes copyPixelsFromBuffer
            // throw. Here that exception is caught, logged and turned into null.
            try {
                bmp = Bitmap.createBitmap(resultImage.getCropImageWidth(), resultImage.getCropImageHeight(), Bitmap.Config.ARGB_8888);
                final ByteBuffer pixelBuffer = ByteBuffer.wrap(recogImg);
                bmp.copyPixelsFromBuffer(pixelBuffer.rewind());
                pixelBuffer.clear();
            } catch (Exception e) {
                CommonUtils.log("e", "Buffer is not enough for pixels");
                return null;
            }
        }

        return bmp;

    }

    /**
     * 여권 속성영역 별 마스킹 처리 유무에 따라 이미지를 비트맵 형태로 반환한다.
     *
     * @param maskPassportNumber 여권 인식영역 마스킹 처리 유무
     * @param maskPersonalNumber 개인 번호 인식영역 마스킹 처리 유무
     * @param maskMrz1stRow MRZ 제 1행 인식영역 마스킹 처리 유무
     * @param maskMrz2ndRow MRZ 제 2행 인식영역 마스킹 처리 유무
     * @param maskColor 마스킹 처리되는 영역의 Color
     * @return 인식 이미지
     */
    public Bitmap getRecogResultImage(boolean maskPassportNumber, boolean maskPersonalNumber, boolean maskMrz1stRow, boolean maskMrz2ndRow, int maskColor) {
        // Non-passport types get null and a log line rather than an exception.
        if (mRecogType == 50) {
            return getPassportMaskedImage(maskPassportNumber, maskPersonalNumber, maskMrz1stRow, maskMrz2ndRow, maskColor);
        } else {
            CommonUtils.log("e", "This API(getRecogResultImage(...)) only used on passport type.");

            return null;
        }
    }

    public Bitmap getRecogResultImage(boolean maskPassportNumber, boolean maskPersonalNumber, boolean maskMrz1stRow, boolean maskMrz2ndRow, int maskColor, int personalNumberOption) {
        if (mRecogType == 50) {
            // Passes null as the user photo and forwards personalNumberOption as the visible
            // count, which is clamped to 1..6 inside. The result is cropped to the guide rect.
            return getPassportMaskedImage(maskPassportNumber, maskPersonalNumber, maskMrz1stRow, maskMrz2ndRow, maskColor, personalNumberOption, null);
        } else {
            CommonUtils.log("e", "This is for passport type only.");

            return null;
        }
    }

    public byte[] getRecogResultImage(int remainRrnPoint, int remainLicensePoint, int remainDatePoint, int maskingColor) {
        if (resultImage == null) return null;

        // Returns the holder's bytes without conversion to a Bitmap, masked with the caller's
        // color instead of the default.
        return resultImage.getRecogResultImage(mRecogType, resultOCR, remainRrnPoint, remainLicensePoint, remainDatePoint, maskingColor);
    }

    public Bitmap getRecogResultImageByPoints(int remainRrnPoint, int remainLicensePoint, int remainDatePoint) {
        if (resultImage == null) return null;

        Bitmap bmp;
        if (mRecogType == 50) {
            bmp = getPassportMaskedImage(false, false, false,false, MASKING_COLOR);
        } else {
            // Same pixel copy as getRecogResultImage, with the buffer taken from the holder's
            // by-points method.
            byte[] recogImg = resultImage.getRecogResultImageByPoints(mRecogType, resultOCR, remainRrnPoint, remainLicensePoint, remainDatePoint, MASKING_COLOR);
            if (recogImg == null) return null;
            bmp = Bitmap.createBitmap(resultImage.getCropImageWidth(), resultImage.getCropImageHeight(), Bitmap.Config.ARGB_8888);
            final ByteBuffer pixelBuffer = ByteBuffer.wrap(recogImg);
            bmp.copyPixelsFromBuffer(pixelBuffer.rewind());
            pixelBuffer.clear();
        }

        return bmp;
    }

    public Bitmap getRecogResultImageWithMasking(boolean hasRrnMasking, boolean hasDateMasking, boolean hasLicenseMasking, Bitmap userMaskedPhoto) {
        // Starts from the four-flag overload with facial masking off. Needs a stored
        // IDCardRecognizeResult and a non-null userMaskedPhoto.
        Bitmap dst = getRecogResultImageWithMasking(hasRrnMasking, hasDateMasking, hasLicenseMasking, false);

        // The Canvas writes into dst, so the bitmap returned above must be mutable.
        Canvas canvas = new Canvas(dst);

        Rect idCardPhotoRect = RecognizeResult.getInstance().getIDCardRecognizeResult().getPhotoFaceRect();
        // The photo is stretched to the face rect's exact width and height without filtering, then
        // drawn at the rect's top-left corner.
        Bitmap userMaskedPhotoBmp = Bitmap.createScaledBitmap(userMaskedPhoto, idCardPhotoRect.width(), idCardPhotoRect.height(), false);

        canvas.drawBitmap(dst, 0f, 0f, null);
        canvas.drawBitmap(userMaskedPhotoBmp, idCardPhotoRect.left, idCardPhotoRect.top, null);

        return dst;
    }

    public Bitmap getRecogResultImageWithMasking(boolean hasRrnMasking, boolean hasDateMasking, boolean hasLicenseMasking, boolean hasFacialMasking) {
        if (resultImage == null) return null;

        Bitmap bmp;

        if (mRecogType == 50) {
            // The passport number is not masked here. hasRrnMasking controls the personal number
            // and both MRZ rows, and facial masking is not applied.
            bmp = getPassportMaskedImage(false, hasRrnMasking, hasRrnMasking, hasRrnMasking, MASKING_COLOR);
        } else {
            byte[] recogImg = resultImage.getRecogResultImageWithMasking(mRecogType, resultOCR, hasRrnMasking, hasDateMasking, hasLicenseMasking, hasFacialMasking);
            if (recogImg == null) return null;
            bmp = Bitmap.createBitmap(resultImage.getCropImageWidth(), resultImage.getCropImageHeight(), Bitmap.Config.ARGB_8888);

            final ByteBuffer pixelBuffer = ByteBuffer.wrap(recogImg);
            bmp.copyPixelsFromBuffer(pixelBuffer.rewind());
            pixelBuffer.clear();
        }

        return bmp;
    }

    public byte[] getRecogResultImageWithMasking(Context context, int remainRrnPoint, int remainLicensePoint, int remainDatePoint, Bitmap userMaskedPhoto, int jpgQuality, int sizeWidth, int sizeHeight) {
        // Starts from the three-point overload, which for type 50 is the unmasked passport crop.
        Bitmap dst = getRecogResultImage(remainRrnPoint, remainLicensePoint, remainDatePoint);

        if (userMaskedPhoto != null) {
            Rect idCardPhotoRect = RecognizeResult.getInstance().getIDCardRecognizeResult().getPhotoFaceRect();
            // The photo rect is filled with the default color first, so any transparent pixels in
            // the user photo show that color rather than the original face.
            dst = CommonUtils.addMasking(dst, idCardPhotoRect, MASKING_COLOR);

            int faceWidth = idCardPhotoRect.width();
            int faceHeight = idCardPhotoRect.height();

            Canvas canvas = new Canvas(dst);

            Bitmap userMaskedPhotoBmp = Bitmap.createScaledBitmap(userMaskedPhoto, faceWidth, faceHeight, false);

            canvas.drawBitmap(dst, 0f, 0f, null);
            canvas.drawBitmap(userMaskedPhotoBmp, idCardPhotoRect.left, idCardPhotoRect.top, null);
        }

        // Resizes by the larger of the two requested sides. With sizeWidth 800 and sizeHeight 600,
        // the value passed is 800.
        Bitmap resizedBitmap = CommonUtils.resizeBitmapImage(dst, sizeHeight >= sizeWidth ? sizeHeight : sizeWidth);
        ByteArrayOutputStream outMem = new ByteArrayOutputStream();
        resizedBitmap.compress(Bitmap.CompressFormat.JPEG, jpgQuality, outMem);

        return outMem.toByteArray();

    }

    public byte[] getRecogResultImageWithMasking(Context context, boolean hasRrnMasking, boolean hasDateMasking, boolean hasLicenseMasking, boolean hasFacialMasking) {
        // Returns the masked image as JPEG bytes at quality 100, without encryption.
        Bitmap bitmap = getRecogResultImageWithMasking(hasRrnMasking, hasDateMasking, hasLicenseMasking, hasFacialMasking);

        ByteArrayOutputStream outMem = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outMem);

        return outMem.toByteArray();
    }

    public float getRecogTime() {
        return mRecogTime;
    }

    public int getRecogType() {
        return mRecogType;
    }

    public Rect getRecogedRect() {
        // Without an image holder this returns an empty 0,0,0,0 rect. Otherwise it returns the
        // crop size anchored at the origin.
        Rect rect = new Rect();
        if (resultImage != null) {
            rect = new Rect(0, 0, resultImage.getCropImageWidth(), resultImage.getCropImageHeight());
        }
        return rect;
    }

    public int getRetValue() {
        return mRetValue;
    }

    public boolean isQAChecked() {
        return this.mIsQAChecked;
    }

    public byte[] origin() {
        return resultImage != null ? resultImage.origin() : null;
    }

    public void replaceRecogedBitmap(Bitmap bitmap) {
        // Needs an existing image holder, because resultImage is called without a null check.
        resultImage.replaceRecogedBitmap(bitmap);
    }

    public void setBacksideBitmap(Rect rect) {
        if (this.resultImage != null) {
            this.resultImage.setBacksideBitmap(rect);
        }
    }

    public void setCheckScore(int[] checkScore) {
        this.mCheckScore = checkScore;
    }

    public void setCroppedPoints(Point[] points) {
        this.mCroppedPoints = points;
    }

    public void setEditedBitmap(Bitmap editedBitmap) {
        // Needs an existing image holder, as replaceRecogedBitmap does.
        this.resultImage.setEditedBitmap(editedBitmap);
    }

    public void setEnableNextShot(boolean enableNextShot) {
        this.enableNextShot = enableNextShot;
    }

    public void setFaceDetectBuf(byte[] mFaceDetectBuf) {
        this.mFaceDetectBuf = mFaceDetectBuf;
    }

    public void setFaceRect(Rect bound) {
        mFaceRect = bound;
    }

    public void setIsGrayScale(boolean isGrayScale) {
        this.isGrayScale = isGrayScale;
    }

    public void setQAChecked(boolean QAChecked) {
        this.mIsQAChecked = QAChecked;

    }

    public void setQAResult(int QAResult) {
        mQAResult = QAResult;

    }

    public void setRecognizeResult(int recognizeResult) {
        mRetValue = recognizeResult;
    }

    public void setRecognizeResult(
            Context context, int recognizeResult, IZMobileReaderResult readerResult, float recogTime
    ) {
        mRetValue = recognizeResult;
        mRecogTime = recogTime;
        mRecogType = readerResult.type;

        // Type codes not listed in the switch leave resultOCR as it was from an earlier call.
        switch (mRecogType) {
            case 10:
            case 11:
            case 12:
                resultOCR = new IDCardRecognizeResult(readerResult, context);
                break;
            case 20:
                resultOCR = new BizCardRecognizeResult(readerResult, context);
                break;
            case 30:
                resultOCR = new CarRegiRecognizeResult(readerResult, context);
                break;
            case 40:
                resultOCR = new BizRegiRecognizeResult(readerResult, context);
                break;
            case 41:
                resultOCR = new BizRegiRecognizeResult(readerResult, context);
                break;
            case 50:
                resultOCR = new PassportRecognizeResult(readerResult, context);
                break;
            case 60:
            case 61:
            case 62:
            case 63:
            case 64:
                resultOCR = new EtcIdCardRecognizeResult(readerResult, context);
                break;
            case 70:
                resultOCR = new CreditCardRecognizeResult(readerResult, context);
                break;
            case 75:
                resultOCR = new FormOcrRecognizeResult(readerResult, context);
                break;
        }

        // initImage must run before resultImage is used. The OCR result constructor and
        // resultImage.setRecognizeResult both read readerResult, so clear comes last.
        initImage(context);
        resultImage.setRecognizeResult(readerResult);
        readerResult.clear();
    }

    public void setRecognizeResultBackside(Context context, int retValue, IZMobileReaderResultRgb readerResultRgb, float mRecogTime) {
        // Needs an image holder from an earlier setRecognizeResult, setRecognizeResultFail or
        // storeOrigin. The type and the OCR result are not changed.
        resultImage.setRecognizeResultBackside(readerResultRgb);
        this.mRetValue = retValue;
        this.mRecogTime = mRecogTime;
    }

    public void setRecognizeResultFail(Context context, int recognizeResult, IZMobileReaderResultRgb readerResultRgb, float recogTime) {
        // Stores only the return value and the failure image. recogTime, type and resultOCR keep
        // their earlier values.
        mRetValue = recognizeResult;
        initImage(context);
        resultImage.setRecognizeResultFail(readerResultRgb);
    }

    public void setRecognizedBitmap() {
        if (resultImage != null) resultImage.setRecognizedBitmap();
    }

    public void setRetValue(int retValue) {
        mRetValue = retValue;
    }

    public void storeOrigin(Context context, ByteArrayInputStream inputStream) {
        // initImage creates the holder if needed, so storeOrigin can be the first call for a new
        // result.
        initImage(context);
        resultImage.storeOrigin(inputStream);
    }

    public void storeOrigin(Context context, byte[] data) {
        initImage(context);
        resultImage.storeOrigin(data);
    }
}
