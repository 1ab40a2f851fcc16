/*
 * Keeps the captured original image, the recognized image and the back-side image in memory only
 * as encrypted byte arrays, and decrypts them on demand through a CryptoManager created in the
 * constructor. storeOrigin fills the origin slot. setRecognizeResult, setRecognizeResultFail and
 * setRecognizedBitmap fill the recognized slot with raw RGB and record its size as the parent's
 * crop width and height. setRecognizeResultBackside and setBacksideBitmap fill the back-side slot
 * with an encrypted JPEG. Getters decrypt a slot and hand the plain bytes or bitmap to parent
 * helpers for masking or face cropping, passing temporary plaintext to clearByteImg where they
 * finish with it.
 */
package com.quariro.mobile.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import com.quariro.izmobilereader.IZMobileReaderResult;
import com.quariro.izmobilereader.IZMobileReaderResultRgb;
import com.quariro.mobile.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Recognize Result Image 저장 및 조회 담당 클래스
 * 로컬에 저장하지 않고 memory에만 놔두다 GC 되도록 collection 사용안함.
 */
public class EncRecogResultImage extends ResultImageInterface {

    private Context mContext = null;
    private byte[] encOriginByte = null;              // 촬영 이미지 (원본 이미지 추출용)
    private byte[] encRecogedImg = null;             // 인식 이미지
    private byte[] encFaceImgByte = null;              // 얼굴 이미지
    private byte[] encBackSideImg = null;             // 이면(MRZ) 이미지
    /**
     * Created once per instance and set to null by clean; most methods check it before encrypting
     * or decrypting.
     */
    private CryptoManager mCryptoMgr = null;
    /**
     * Stored and returned as the same reference; clean recycles it, so a caller still holding it
     * afterwards holds a recycled bitmap.
     */
    Bitmap editedBitmap = null;

    /**
     * The context is used here to create the crypto manager and is kept in mContext.
     */
    public EncRecogResultImage(Context context) {
        super();
        mCryptoMgr = CryptoManager.newInstance(context);
        mContext = context;
    }

    /**
     * Decrypts and then decodes an encoded image file; the plaintext goes to clearByteImg in
     * finally, so this happens even if decoding throws. Returns null for a null input, a missing
     * crypto manager, a null decryption result or data BitmapFactory cannot decode.
     */
    private Bitmap getDecryptedBitmap(byte[] encImg) {
        Bitmap ret = null;
        if (encImg != null && mCryptoMgr != null) {
            byte[] origin = mCryptoMgr.decrypt(encImg);
            if (origin != null) {
                try {
                    ret = BitmapFactory.decodeByteArray(origin, 0, origin.length);
                } finally {
                    clearByteImg(origin);
                }
            }
        }
        return ret;
    }
    /**
     * Unlike getDecryptedBitmap, the decrypted array is returned as is, so the caller owns the
     * plaintext and decides when to pass it to clearByteImg.
     */
    private byte[] getDecryptedByte(byte[] encImg) {
        byte[] ret = null;
        if (encImg != null && mCryptoMgr != null) {
            byte[] origin = mCryptoMgr.decrypt(encImg);
            if (origin != null) {
                ret = origin;
            }
        }
        return ret;
    }

    /**
     * 저장된 recognize Image 리턴
     *
     * @return encrypted recognize image
     */
    @Override
    public byte[] getEncRecogImg() {
        // Returns the field itself, still encrypted, so later clearByteImg calls on this slot act
        // on the same array the caller holds.
        return encRecogedImg;
    }

    /**
     * 저장된 origin Image 리턴
     *
     * @return Image bitmap
     */
    @Override
    public Bitmap getOriginImage() {
        Bitmap bitmap = null;
        if (encOriginByte == null) {
            CommonUtils.log("e", "encOriginByte is null!");
            return null;
        }
        // Each call decrypts and decodes again, so every call returns a new Bitmap that the caller
        // must manage.
        bitmap = getDecryptedBitmap(encOriginByte);

        return bitmap;
    }

    @Override
    public byte[] getEncOrigin() {
        return encOriginByte;
    }

    @Override
    public String getOriginImageResolution() {
        String str = "";
        if (encOriginByte == null) {
            str = "ORIGIN IMAGE IS NOT EXSIST!!";
            return str;
        } else {
            Bitmap bitmap = getDecryptedBitmap(encOriginByte);
            // Decryption or decoding failed, or clean() has run.
            if (bitmap == null) {
                return "ORIGIN IMAGE IS NOT EXSIST!!";
            }
            try {
                // The result is the pixel count, not "w x h", e.g. 1920 x 1080 yields "2073600".
                int cnt = bitmap.getWidth() * bitmap.getHeight();
                str = String.valueOf(cnt);
            } finally {
                if (bitmap != null) {
                    // The bitmap was only decoded to read its size, so it is recycled at once.
                    bitmap.recycle();
                }
            }
        }
        return str;
    }

    @Override
    public Bitmap getBacksideImage(int type, boolean imageMaskingUse, int maskingColor) {
        // The back-side slot holds a JPEG, so BitmapFactory can decode it; when nothing is stored,
        // null is passed on to the parent.
        return super.getBacksideImage(getDecryptedBitmap(encBackSideImg), type, imageMaskingUse, maskingColor);
    }

    @Override
    public byte[] getEncFacePhotoImg() {
        // Any exception from getPhotoFaceByte, such as its NullPointerException when no recognized
        // image or face rect exists, is caught and logged, so this returns null instead of
        // throwing. The plain face bytes go to clearByteImg in finally, and only the encrypted
        // copy is returned.
        byte[] ret = null;
        byte[] facePhoto = null;
        try {
            facePhoto = getPhotoFaceByte();
            if (mCryptoMgr != null) {
                ret = mCryptoMgr.getEncryptMem(facePhoto);
            }
        } catch (Exception e) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                e.printStackTrace();
            } else {
                CommonUtils.log("e", "error 5");
            }
        } finally {
            if (facePhoto != null) {
                clearByteImg(facePhoto);
            }
        }
        return ret;
    }

    @Override
    public byte[] getEncFacePhotoJPG(int quality) throws Exception {
        // Although declared to throw, every exception inside is caught and logged, and failure
        // yields null.
        byte[] ret = null;
        byte[] facePhoto = null;
        try {
            facePhoto = getPhotoFaceByteJPG(quality);
            if (mCryptoMgr != null) {
                ret = mCryptoMgr.getEncryptMem(facePhoto);
            }
        } catch (Exception e) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
            	e.printStackTrace();
            } else {
                CommonUtils.log("e", "error 5");
            }
        } finally {
            if (facePhoto != null) {
                clearByteImg(facePhoto);
            }
        }
        return ret;
    }

    @Override
    public byte[] getRecogResultImage(int type, ResultOCRInterface ocrResult, int remainRrnPoint, int remainLicensePoint, int remainDatePoint, int maskingColor) {
        // Each public masking overload decrypts the recognized RGB and passes it, with the OCR
        // result, to the parent's matching method; a null array is passed on when the slot is
        // empty or decryption is unavailable.
        return super.getRecogResultImage(type, getRecogResultImageByte(type, ocrResult), ocrResult, remainRrnPoint, remainLicensePoint, remainDatePoint, maskingColor);
    }
    @Override
    public byte[] getRecogResultImageByPoints(int type, ResultOCRInterface ocrResult, int remainRrnPoint, int remainLicensePoint, int remainDatePoint, int maskingColor) {
        return super.getRecogResultImageByPoints(type, getRecogResultImageByte(type, ocrResult), ocrResult, remainRrnPoint, remainLicensePoint, remainDatePoint, maskingColor);
    }
    @Override
    public byte[] getRecogResultImage(int type, ResultOCRInterface ocrResult, boolean hasRrnMasking, boolean hasDateMasking, boolean hasLicenseMasking) {
        return super.getRecogResultImage(type, getRecogResultImageByte(type, ocrResult), ocrResult, hasRrnMasking, hasDateMasking, hasLicenseMasking);
    }
    @Override
    public byte[] getRecogResultImage(int type, ResultOCRInterface ocrResult, int remainRrnPoint, int remainLicensePoint, int remainDatePoint, boolean hasFacialMasking, int maskingColor) {
        return super.getRecogResultImage(type, getRecogResultImageByte(type, ocrResult), ocrResult, remainRrnPoint, remainLicensePoint, remainDatePoint, hasFacialMasking, maskingColor);
    }
    @Override
    public byte[] getRecogResultImageWithMasking(int type, ResultOCRInterface ocrResult, boolean hasRrnMasking, boolean hasDateMasking, boolean hasLicenseMasking, boolean hasFacialMasking) {
        return super.getRecogResultImageWithMasking(type, getRecogResultImageByte(type, ocrResult), ocrResult, hasRrnMasking, hasDateMasking, hasLicenseMasking, hasFacialMasking);
    }
    /**
     * Both branches decrypt the same image; for types 10, 11 and 12 the call also needs a
     * non-null ocrResult, otherwise it returns null.
     */
    private Bitmap getRecogResultImage(int type, ResultOCRInterface ocrResult) {
        if (type == 10 || type == 12 || type == 11) {
            if (encRecogedImg == null) {
                return null;
            }
            if (ocrResult == null) {
                return null;
            }
            return getDecryptedBitmap(encRecogedImg);
        }
        return getDecryptedBitmap(encRecogedImg);
    }
    /**
     * type and ocrResult are not used here, and the result is the decrypted raw RGB of the
     * recognized slot.
     */
    private byte[] getRecogResultImageByte(int type, ResultOCRInterface ocrResult) {
            if (encRecogedImg == null) {
                return null;
            }

            return getDecryptedByte(encRecogedImg);
    }

    @Override
    public void replaceRecogedBitmap(Bitmap recogBitmap) {
    }

    @Override
    public void setRecognizedBitmap() {
        // Without an original image the current recognized image stays untouched, because this
        // return comes before clearByteImg.
        if (encOriginByte == null) {
            return;
        }

        clearByteImg(encRecogedImg);
        // The recognized slot holds raw RGB of the crop size (see setRecognizeResult) and the
        // origin is an encoded image file, so the origin is decoded and kept as its pixels, with
        // its own size as the crop size.
        Bitmap origin = getDecryptedBitmap(encOriginByte);
        if (origin != null) {
            setCropImageWidth(origin.getWidth());
            setCropImageHeight(origin.getHeight());
            byte[] rgb = CommonUtils.convertBitmapToRgb(origin);
            encRecogedImg = mCryptoMgr.getEncryptMem(rgb);
            clearByteImg(rgb);
        }
    }

    @Override
    public void setRecognizeResult(IZMobileReaderResult iz_recognizeResult) {
        // The old buffer goes to clearByteImg before the new result is checked, but the field is
        // not reset, so an invalid result leaves the old array reference in place.
        clearByteImg(encRecogedImg);

        // All four checks must pass; for example rgbWidth 0 stores nothing and leaves the crop
        // width and height unchanged.
        if (iz_recognizeResult.rgbWidth > 0 && iz_recognizeResult.rgbHeight > 0
                && iz_recognizeResult.rgbData != null && iz_recognizeResult.rgbDataLen > 0)
        {
            byte[] rgb = iz_recognizeResult.rgbData;
            setCropImageWidth( iz_recognizeResult.rgbWidth);
            setCropImageHeight( iz_recognizeResult.rgbHeight);

            if (mCryptoMgr != null) {
                encRecogedImg = mCryptoMgr.getEncryptMem(rgb);
            }

            // This is the result object's own rgbData array, so callers should not rely on its
            // contents after this call.
            clearByteImg(rgb);
        }
    }

    @Override
    public void setRecognizeResultBackside(IZMobileReaderResultRgb iz_recognizeResult) {
        clearByteImg(encBackSideImg);

        if (iz_recognizeResult.rgbWidth > 0 && iz_recognizeResult.rgbHeight > 0
                && iz_recognizeResult.rgbData != null
                && iz_recognizeResult.rgbDataLen > 0) {
            // ARGB_8888 takes four bytes per pixel, and copyPixelsFromBuffer throws unless the
            // buffer holds at least width * height * 4 bytes; for example 1000 x 600 needs
            // 2,400,000 bytes.
            Bitmap backSideMap = Bitmap.createBitmap(iz_recognizeResult.rgbWidth, iz_recognizeResult.rgbHeight,
                    Bitmap.Config.ARGB_8888);
            ByteBuffer pixels = ByteBuffer.wrap(iz_recognizeResult.rgbData);
            // The cast to Buffer makes rewind bind to Buffer's method, so code compiled on a newer
            // JDK still links on runtimes without ByteBuffer's covariant override.
            backSideMap.copyPixelsFromBuffer(((Buffer) pixels).rewind());
            ((Buffer) pixels).clear();

            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // The JPEG quality comes from the parent's getImageQuality.
            int iQuality = getImageQuality();
            // The back side is kept as a JPEG, not raw RGB, so getBacksideImage can decode it; if
            // compression fails, encBackSideImg is not reassigned.
            if (backSideMap.compress(Bitmap.CompressFormat.JPEG, iQuality, baos)) {
                if (mCryptoMgr != null) {
                    encBackSideImg = mCryptoMgr.getEncryptMem(baos.toByteArray());
                }
            }
            // Recycled whether or not compression succeeded, since only the encrypted JPEG is
            // kept.
            backSideMap.recycle();
            backSideMap = null;
            try {
                baos.close();
            } catch (IOException e) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    e.printStackTrace();
                } else {
                    CommonUtils.log("e", "error 2");
                }
            } finally {
                baos = null;
                pixels = null;
            }
        }
    }

    @Override
    public void setRecognizeResultFail(IZMobileReaderResultRgb iz_recognizeResult) {
        // Same storage as setRecognizeResult, written as an early return; the old buffer is handed
        // to clearByteImg even when the new data is rejected.
        clearByteImg(encRecogedImg);

        if (iz_recognizeResult.rgbWidth <= 0 || iz_recognizeResult.rgbHeight <= 0
                || iz_recognizeResult.rgbData == null || iz_recognizeResult.rgbDataLen <= 0)
        {
            return;
        }

        byte[] rgb = iz_recognizeResult.rgbData;
        setCropImageWidth(iz_recognizeResult.rgbWidth);
        setCropImageHeight(iz_recognizeResult.rgbHeight);

        if (mCryptoMgr != null) {
            encRecogedImg = mCryptoMgr.getEncryptMem(rgb);
        }

        clearByteImg(rgb);
    }

    @Override
    public byte[] origin() {
        // Returns the decrypted original file bytes; the caller owns this plaintext.
        byte[] ret = null;
        if (encOriginByte != null && mCryptoMgr != null) {
            ret = mCryptoMgr.decrypt(encOriginByte);
        }
        return ret;
    }

    @Override
    public byte[] getPhotoFaceByte() throws NullPointerException {
        // Zero length also counts as missing here, while the JPG and RAW variants check only for
        // null. The face rect comes from the RecognizeResult singleton, so recognition must have
        // set it before this call.
        if (encRecogedImg == null || encRecogedImg.length <= 0) {
            CommonUtils.log("e", "Recognized Enc Image does not exist !!");
            throw new NullPointerException("Recognized Enc Image does not exist !!");
        } else {
            if (RecognizeResult.getInstance().getFaceRect() == null) {
                CommonUtils.log("e", "Recognized Face Image Rect is null.. Recognized Failed !!");
                throw new NullPointerException("Recognized Face Image Rect is null.. Recognized Failed !!");
            } else {
                // The whole recognized RGB is decrypted, cropped to the face by the parent's
                // getFaceImgByte, and then the full plaintext is passed to clearByteImg before the
                // crop is encoded.
                byte[] recogedByteImg = getDecryptedByte(encRecogedImg);
                byte[] faceImgInByte = getFaceImgByte(recogedByteImg);
                clearByteImg(recogedByteImg);
                recogedByteImg = null;

                // Converts the cropped face bytes to BMP through the parent helper.
                return getFaceImgByteBMP(faceImgInByte);
            }
        }
    }

    @Override
    public byte[] getPhotoFaceByteJPG(int quality) throws Exception {
        // Plain Exception is thrown here instead of NullPointerException; otherwise the steps
        // match getPhotoFaceByte, ending in JPEG at the given quality.
        if (encRecogedImg == null) {
            throw new Exception("Recognized Image is not exsist !!");
        } else {
            if (RecognizeResult.getInstance().getFaceRect() == null) {
                throw new Exception("ID Face Image Rect is null.. Recognized Failed !!");
            } else {
                byte[] recogedByteImg = getDecryptedByte(encRecogedImg);
                byte[] faceByte = getFaceImgByte(recogedByteImg);
                clearByteImg(recogedByteImg);
                recogedByteImg = null;
                return getFaceImgByteJPG(faceByte, quality);
            }
        }
    }

    @Override
    public byte[] getPhotoFaceByteRAW() throws Exception {
        if (encRecogedImg == null) {
            throw new Exception("Recognized Image does not exist !!");
        } else {
            if (RecognizeResult.getInstance().getFaceRect() == null) {
                throw new Exception("ID Face Image Rect is null.. Recognized Failed !!");
            } else {
                byte[] recogedByteImg = getDecryptedByte(encRecogedImg);
                byte[] imgInByte = getFaceImgByte(recogedByteImg);

                // The cropped face is returned as raw bytes with no image encoding, so the caller
                // receives plaintext.
                return imgInByte;
            }
        }
    }

    @Override
    public byte[] getPassportEncFacePhotoImg(PassportRecognizeResult passportRecognizeResult) {
        // Same pattern as getEncFacePhotoImg: errors are logged, null is returned, and the plain
        // face bytes go to clearByteImg in finally.
        byte[] ret = null;
        byte[] facePhoto = null;
        try {
            facePhoto = getPassportPhotoFaceByte(passportRecognizeResult);
            if (mCryptoMgr != null) {
                ret = mCryptoMgr.getEncryptMem(facePhoto);
            }
        } catch (Exception e) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
            	e.printStackTrace();
            } else {
                CommonUtils.log("e", "error 6");
            }
        } finally {
            if (facePhoto != null) {
                clearByteImg(facePhoto);
            }
        }
        return ret;
    }

    @Override
    public byte[] getPassportPhotoFaceByte(PassportRecognizeResult passportRecognizeResult) throws Exception {
        // The passport result is only checked for itself and its photo rect;
        // getPassportFaceImgByte receives only the decrypted bytes.
        if (passportRecognizeResult == null) {
            throw new Exception("Recognized failed !!");
        }
        byte[] recogedByteImg = null;
        if (encRecogedImg == null) {
            throw new Exception("Recognized Image is not exsist !!");
        } else {
            if (passportRecognizeResult.getPassportPhotoRect() == null) {
                throw new Exception("ID Face Image Rect is null.. Recognized Failed !!");
            } else {
                recogedByteImg = getDecryptedByte(encRecogedImg);
                byte[] faceImgInByte = getPassportFaceImgByte(recogedByteImg);
                clearByteImg(recogedByteImg);
                recogedByteImg = null;

                return faceImgInByte;
            }
        }
    }

    @Override
    public byte[] getEncBacksideImg() {
        return encBackSideImg;
    }

    @Override
    public void setEditedBitmap(Bitmap bitmap) {
        editedBitmap = bitmap;
    }

    @Override
    public Bitmap getEditedBitmap() {
        return editedBitmap;
    }

    @Override
    public void setBacksideBitmap(Rect rect) {
        // Crops from the decoded original, so rect is in original-image pixels; for example (100,
        // 200, 900, 700) yields an 800 x 500 back side.
        if (encOriginByte == null) {
            return;
        }

        Bitmap bitmap = getDecryptedBitmap(encOriginByte);
        Bitmap backBitmap;

        clearByteImg(encBackSideImg);
        // Failed decryption or decoding leaves no back side.
        if (bitmap == null) {
            return;
        }

        // The rect is used as-is; a rectangle outside the decoded image makes createBitmap throw,
        // and encBackSideImg has already been cleared by then.
        backBitmap = Bitmap.createBitmap(bitmap,
                rect.left, rect.top,
                rect.right - rect.left, rect.bottom - rect.top);

        // createBitmap can return the source bitmap itself when the rect covers all of it, so the
        // source is recycled only when it is a different object.
        if (bitmap != null && !bitmap.equals(backBitmap)) {
            bitmap.recycle();
            bitmap = null;
        }

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The crop is stored as an encrypted JPEG, matching setRecognizeResultBackside.
        if (backBitmap.compress(Bitmap.CompressFormat.JPEG, getImageQuality(), baos)) {
            if (mCryptoMgr != null) {
                encBackSideImg = mCryptoMgr.getEncryptMem(baos.toByteArray());
            }

            try {
                baos.close();
            } catch (IOException e) {
                if (MIDReaderProfile.getInstance().DEBUGABLE) {
                    e.printStackTrace();
                } else {
                    CommonUtils.log("e", "error 3");
                }
            } finally {
                baos = null;
            }
        }
        if (backBitmap != null) {
            backBitmap.recycle();
            backBitmap = null;
        }
    }

    @Override
    public void storeOrigin(ByteArrayInputStream origin) {
        // The previous origin is handed to clearByteImg before reading begins.
        clearByteImg(encOriginByte);

        byte[] ret = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The stream is copied in chunks of 256000 bytes until read returns -1;
        // ByteArrayInputStream.read declares no IOException, so the loop sits outside the try.
        int bufferSize = 256000;
        byte[] b = new byte[bufferSize];
        int bytesRead = 0;
        while (true) {
            bytesRead = origin.read(b, 0, bufferSize);
            if (bytesRead == -1) {
                break;
            }
            baos.write(b, 0, bytesRead);
        }
        try {
            baos.flush();
            ret = baos.toByteArray();
            // 이미지 사이즈 확인
            BitmapFactory.Options options = new BitmapFactory.Options();
            // inJustDecodeBounds reads only the width and height for the log line and allocates no
            // pixels; undecodable data logs -1 for both.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeByteArray(ret, 0, ret.length, options);
            CommonUtils.log("i", "origin image size = (w:" + options.outWidth + ", h:" + options.outHeight + ")");

            if (mCryptoMgr != null) {
                encOriginByte = mCryptoMgr.getEncryptMem(ret);
            }
        } catch (IOException e) {
            if (MIDReaderProfile.getInstance().DEBUGABLE) {
                e.printStackTrace();
            } else {
                CommonUtils.log("e", "error 4");
            }
        } finally {
            // The plain copy goes to clearByteImg once it is encrypted, whether or not encryption
            // ran.
            clearByteImg(ret);
            ret = null;
        }
    }

    @Override
    public void storeOrigin(byte[] origin) {
        clearByteImg(encOriginByte);

        // 이미지 사이즈 확인
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // origin must be non-null, because origin.length is read here.
        BitmapFactory.decodeByteArray(origin, 0, origin.length, options);
        CommonUtils.log("i", "origin image size = (w:" + options.outWidth + ", h:" + options.outHeight + ")");
        if (mCryptoMgr != null) {
            encOriginByte = mCryptoMgr.getEncryptMem(origin);
        }
        // The caller's array itself is passed to clearByteImg, so its contents should not be
        // relied on after storing; setting origin to null only affects the local parameter.
        clearByteImg(origin);
        origin = null;
    }

    /**
     * 민감정보(사진, 영상) 암호화를 위해 정보 clear
     */
    @Override
    public void clean() {
        // Encrypted buffers are wiped before the crypto manager is destroyed; after this call
        // mCryptoMgr is null, so every getter that decrypts returns null.
        clearByteImg(encOriginByte);
        clearByteImg(encRecogedImg);
        clearByteImg(encBackSideImg);

        if (mCryptoMgr != null) {
            mCryptoMgr.destroy();
            mCryptoMgr = null;
        }
        // Recycled here, so any reference handed out by getEditedBitmap becomes unusable.
        if (editedBitmap != null) {
            editedBitmap.recycle();
            editedBitmap = null;
        }
    }

    @Override
    public void cleanOriginByte() {
    }
}
