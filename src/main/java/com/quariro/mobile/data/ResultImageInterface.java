/*
 * Base class for holders of recognition result images. It crops the face region, located by a rect
 * from the RecognizeResult singleton, out of an encoded image, a Bitmap or raw ARGB_8888 pixels,
 * and turns it into bytes. It also masks parts of a recognized image, using rectangles taken from
 * the OCR result object for the given type. Masking is all-or-half in the boolean variants and
 * scaled by a count of remaining characters in the point variants. The stored crop width is shared
 * state: every byte-array masking and face crop on the id-card paths passes it to CommonUtils.
 * Subclasses supply storage, encryption and result setters through the abstract methods and build
 * on the protected helpers, which recycle the bitmaps they hand to getPhotoFaceByte.
 */
package com.quariro.mobile.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Rect;

import com.quariro.izmobilereader.IZMobileReaderResult;
import com.quariro.izmobilereader.IZMobileReaderResultRgb;
import com.quariro.mobile.util.AndroidBmpUtil;
import com.quariro.mobile.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Objects;

public abstract class ResultImageInterface {
    /**
     * Passed as the width argument to every CommonUtils byte-array face crop and masking call, so
     * it must be set for the current image first; if never set it stays 0.
     */
    private int cropImageWidth;
    private int cropImageHeight;

    private static final float CARD_WIDTH = 86.0f;
    private static final float CARD_HEIGHT = 54.0f;
    private static final float CARD_RRN_CHAR_HEIGHT = 5.0f;
    private static final float LICENSE_NUMBER_CHAR_HEIGHT = 7.0f;
    private static final float ID_CARD_RRN_X = 9.7f;
    private static final float ID_CARD_RRN_Y = 21.5f;
    private static final float ID_CARD_RRN_WIDTH = 34.5f;
    private static final float LICENSE_RRN_X = 32.8f;
    private static final float LICENSE_RRN_Y = 18.5f;
    private static final float LICENSE_RRN_WIDTH = 28;
    private static final float LICENSE_NUMBER_X = 32.0f;
    private static final float LICENSE_NUMBER_Y = 8.0f;
    private static final float LICENSE_NUMBER_WIDTH = 43;
    private static final float LICENSE_KR_NUMBER_WIDTH = 49;
    private static final float LICENSE_OLDER_KR_RRN_MARGIN_START = 48.0f;
    private static final float LICENSE_OLDER_KR_RRN_MARGIN_END = 55.0f;
    private static final float LICENSE_OLDER_KR_OFFSET_X = 16.5f;
    private static final float OFFSET = 0.5f;

    public void setCropImageWidth(int width) {
        this.cropImageWidth = width;
    }
    public void setCropImageHeight(int height) {
        this.cropImageHeight = height;
    }
    public int getCropImageWidth() {
        return this.cropImageWidth;
    }
    public int getCropImageHeight() {
        return this.cropImageHeight;
    }

    /**
     * Reads the profile's compression quality and clamps it to 0..100, so 120 yields 100 and -5
     * yields 0, the range Bitmap.compress accepts.
     */
    protected int getImageQuality() {

        int quality = MIDReaderProfile.getInstance().COMPRESSION_QUALITY_FOR_RECOG_RESULT_IMAGE;
        if (quality > 100) {
            quality = 100;
        } else if (quality < 0) {
            quality = 0;
        }
        return quality;
    }

    private byte[] getFaceImageByte(byte[] imageBytes, Rect facialRect) throws Exception {
        // Bitmap 이미지 -> faceRect 영역만 crop -> Byte[]
        Bitmap origImgBitmap = BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
        // decodeByteArray returns null when the bytes are not a decodable image, so the failure is
        // reported here instead of as an NPE inside createBitmap.
        if (origImgBitmap == null)
            throw new Exception("Recognized Image(Bitmap) is not exist !!");

        // The crop must lie inside the decoded bitmap, or createBitmap throws. The crop is
        // recycled by getPhotoFaceByte, and origImgBitmap here unless the crop is the same bitmap.
        Bitmap faceImgBitmap = Bitmap.createBitmap(origImgBitmap,
                                                   facialRect.left,
                                                   facialRect.top,
                                                   facialRect.right - facialRect.left,
                                                   facialRect.bottom - facialRect.top);
        if (faceImgBitmap != origImgBitmap)
            origImgBitmap.recycle();

        // The cropped bitmap is recycled by getPhotoFaceByte after it has been saved.
        return getPhotoFaceByte(faceImgBitmap);
    }

    /**
     * Converts the bitmap with AndroidBmpUtil.save and then recycles it, so the caller hands over
     * ownership and must not use faceBmp afterwards.
     */
    protected byte[] getPhotoFaceByte(Bitmap faceBmp) {

        byte[] rawImgData = null;

        rawImgData = AndroidBmpUtil.save(faceBmp);
        // Recycling comes after the save because a recycled bitmap's pixels can no longer be read.
        if (faceBmp != null)
            faceBmp.recycle();

        return rawImgData;
    }

    /**
     * Crops the face rect of the RecognizeResult singleton out of orgImg and converts it through
     * getPhotoFaceByte; orgImg itself is not recycled here.
     */
    protected byte[] getFaceImgByte(Bitmap orgImg) throws Exception {
        RecognizeResult r = RecognizeResult.getInstance();

        if (r == null)
            throw new Exception("Recognized failed !!");
        if (orgImg == null)
            throw new Exception("Recognized Image is not exsist !!");

        Rect facialRect = r.getFaceRect();
        if (facialRect == null)
            throw new Exception("ID Face Image Rect is null.. Recognized Failed !!");

        // Bitmap 이미지 -> faceRect 영역만 crop -> Byte[]
        Bitmap faceImgBitmap = Bitmap.createBitmap(orgImg,
                facialRect.left,
                facialRect.top,
                facialRect.right - facialRect.left,
                facialRect.bottom - facialRect.top);

        return getPhotoFaceByte(faceImgBitmap);
    }

    /**
     * Same checks as the Bitmap overload, but each null is reported as a NullPointerException
     * carrying the message, and the crop is done by CommonUtils on the byte array with the stored
     * crop width.
     */
    protected byte[] getFaceImgByte(byte[] orgImg) throws NullPointerException {
        RecognizeResult r = RecognizeResult.getInstance();
        Objects.requireNonNull(r, "Recognized failed !!");

        Objects.requireNonNull(orgImg, "Recognized Image is not exsist !!");
        Rect facialRect = r.getFaceRect();

        Objects.requireNonNull(facialRect, "ID Face Image Rect is null.. Recognized Failed !!");

        return CommonUtils.getFaceImageByte(orgImg, facialRect, getCropImageWidth());
    }

    /**
     * Builds a bitmap from raw face pixels and JPEG-encodes it at the given quality; any failure
     * inside the try, including a null bitmap or a quality outside 0..100, is logged and yields
     * null.
     */
    protected byte[] getFaceImgByteJPG(byte[] orgImg, int quality) throws Exception {

        Bitmap faceImgBitmap = getFaceImgBitmap(orgImg);

        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] eDat = null;

        try {
            faceImgBitmap.compress(Bitmap.CompressFormat.JPEG, quality, outStream);
            eDat = outStream.toByteArray();
        } catch (Exception e) {
            if (MIDReaderProfile.getInstance().DEBUGABLE)
                e.printStackTrace();
            else
                CommonUtils.log("e", "error 5");
        } finally {
            // The bitmap is recycled whether or not compression succeeded, so it never leaks on
            // the error path.
            outStream.close();
            if (faceImgBitmap != null)
                faceImgBitmap.recycle();
        }

        return eDat;
    }

    /**
     * Same raw-pixel bitmap as the JPEG path, converted by getPhotoFaceByte, which also recycles
     * it.
     */
    protected byte[] getFaceImgByteBMP(byte[] orgImg) {
        Bitmap faceImgBitmap = getFaceImgBitmap(orgImg);
        return getPhotoFaceByte(faceImgBitmap);
    }

    /**
     * Treats orgImg as raw ARGB_8888 pixels of exactly the face rect's size: a 100x120 rect needs
     * 48,000 bytes, and copyPixelsFromBuffer throws if the buffer holds fewer. A null orgImg gives
     * a null bitmap. A null singleton or face rect with non-null bytes throws an NPE.
     */
    private Bitmap getFaceImgBitmap(byte[] orgImg) {
        RecognizeResult r = RecognizeResult.getInstance();
        Rect facialRect = r.getFaceRect();

        Bitmap faceImgBitmap = null;
        if (orgImg != null) {
            // Face Image byte[] -> Bitmap Image
            int width = facialRect.width();
            int height = facialRect.height();

            faceImgBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            ByteBuffer buffer = ByteBuffer.wrap(orgImg);
            // Moves the read position to the start before the copy; clear afterwards only resets
            // position and limit and leaves the array contents untouched.
            buffer.rewind();

            faceImgBitmap.copyPixelsFromBuffer(buffer);
            buffer.clear();
            buffer = null;
        }
        return faceImgBitmap;
    }

    /**
     * Bitmap variant. Each addMasking result replaces resultImgBmp, so the rrn, date and license
     * masks build on one another. Any other type gets img back unchanged.
     */
    public Bitmap getRecogResultImage(int type ,
            Bitmap img ,
            ResultOCRInterface rec ,
            boolean hasRrnMasking,
            boolean hasDateMasking,
            boolean hasLicenseMasking,
            int maskingColor) {
        Bitmap resultImgBmp = img;

        if (isIdCardType(type) || isAlienType(type)) {

            Rect rrnRect = null;
            Rect dateRect = null;
            Rect licenseNumberRect = null;


            if (isAlienType(type)) {
                EtcIdCardRecognizeResult r = (EtcIdCardRecognizeResult) rec;
                rrnRect = r.getRrnRect();
                dateRect = r.getDateRect();

            } else if (isIdCardType(type)) {
                IDCardRecognizeResult r = (IDCardRecognizeResult) rec;
                rrnRect = r.getRrnRect();
                dateRect = r.getDateRect();
                licenseNumberRect = r.getLicenseNumberRect();
            } else {
                return resultImgBmp;
            }

            // The right half of the rrn rect is masked: for left 100 and width 140, X is 170 and
            // the mask spans 170 to right.
            if (rrnRect != null && hasRrnMasking) {
                int X = rrnRect.left + (rrnRect.width()/2);
                resultImgBmp = CommonUtils.addMasking(resultImgBmp, new Rect(X, rrnRect.top, rrnRect.right, rrnRect.bottom), maskingColor);
            }

            if (dateRect != null && hasDateMasking) {
                int X = dateRect.left + (dateRect.width()/2);
                resultImgBmp = CommonUtils.addMasking(resultImgBmp, new Rect(X, dateRect.top, dateRect.right, dateRect.bottom), maskingColor);
            }

            if (type == 11
                    && licenseNumberRect != null && hasLicenseMasking) {
                // Integer division runs before the multiplication. With width 170 the KR form
                // gives 170/17*11 = 110 and the other form 170/5*3 = 102, and masking starts that
                // far from left.
                int X = MIDReaderProfile.getInstance().HAS_LICENSE_NUMBER_KR? licenseNumberRect.left + (licenseNumberRect.width()/17)*11 : licenseNumberRect.left + (licenseNumberRect.width()/5)*3;
                resultImgBmp = CommonUtils.addMasking(resultImgBmp, new Rect(X, licenseNumberRect.top, licenseNumberRect.right, licenseNumberRect.bottom), maskingColor);
            }
        } else if (type == 50) {
            PassportRecognizeResult r = (PassportRecognizeResult)rec;
            Rect rect = r.getKrPersonalNumberRect();
            if (rect != null && hasRrnMasking)
                resultImgBmp = CommonUtils.addMasking(resultImgBmp, rect, maskingColor);

            rect = r.getMrz1stRowRect();
            if (rect != null && hasRrnMasking)
                resultImgBmp = CommonUtils.addMasking(resultImgBmp, rect, maskingColor);

            rect = r.getMrz2ndRowRect();
            if (rect != null && hasRrnMasking)
                resultImgBmp = CommonUtils.addMasking(resultImgBmp, rect, maskingColor);
        }
        return resultImgBmp;
    }

    /**
     * Point-based masking in the default colour path, delegated to getRecogResultImageByPoints.
     */
    protected byte[] getRecogResultImage(int type,
            byte[] img,
            ResultOCRInterface rec,
            int remainRrnPoint,
            int remainLicensePoint,
            int remainDatePoint,
            int maskingColor) {
        return getRecogResultImageByPoints(type, img, rec, remainRrnPoint, remainLicensePoint, remainDatePoint, maskingColor);
    }

    protected byte[] getRecogResultImage(int type,
            byte[] img,
            ResultOCRInterface rec,
            int remainRrnPoint,
            int remainLicensePoint,
            int remainDatePoint,
            boolean hasFacialMasking,
            int maskingColor) {
        // The face mask is applied after the field masks, to their output, with the stored crop
        // width.
        byte[] resultImgByte = getRecogResultImage(type, img, rec, remainRrnPoint, remainLicensePoint, remainDatePoint, maskingColor);
        Rect facialRect = RecognizeResult.getInstance().getFaceRect();
        if (facialRect != null && hasFacialMasking)
            resultImgByte = CommonUtils.getMaskingImageByte(resultImgByte, facialRect, getCropImageWidth());
        return resultImgByte;
    }

    //deprecated
    @Deprecated
    protected byte[] getRecogResultImage(int type ,
            byte[] img ,
            ResultOCRInterface rec ,
            boolean hasRrnMasking,
            int workType,
            int maskingColor) {
        byte[] resultImgByte = img;

        if (isIdCardType(type) || isAlienType(type)) {

            Rect rrnRect = null;

            if (isAlienType(type)) {
                EtcIdCardRecognizeResult r = (EtcIdCardRecognizeResult) rec;
                rrnRect = r.getRrnRect();
            } else if (isIdCardType(type)) {
                IDCardRecognizeResult r = (IDCardRecognizeResult) rec;
                rrnRect = r.getRrnRect();
            } else {
                return resultImgByte;
            }

            // With hasRrnMasking false or no rrn rect, the input bytes are returned as they are;
            // maskingColor is not passed on in this variant.
            if (rrnRect != null && hasRrnMasking) {
                // workType is the count of trailing digits left out of 14. With workType 4 and
                // width 140, X = left + 100.
                int X = rrnRect.left + (rrnRect.width()*(14-workType)/ 14);
                resultImgByte = CommonUtils.getMaskingImageByte(resultImgByte, new Rect(X, rrnRect.top, rrnRect.right, rrnRect.bottom), getCropImageWidth());
            }
        }
        return resultImgByte;
    }

    /**
     * 인식된 이미지에 Masking 처리 결과 이미지 Byte[] 리턴 (주민번호 위치에 Masking)
     * @param type IDReaderCallbackResultType
     * @param img 이미지 Bytes
     * @param rec  OCR 결과
     * @param hasRrnMasking 주민번호 Masking 여부
     * @param hasDateMasking 날짜 Masking 여부
     * @param hasLicenseMasking 면허번호 Masking 여부
     * @return
     */

    public byte[] getRecogResultImage(int type ,
                                    byte[] img ,
                                    ResultOCRInterface rec ,
                                    boolean hasRrnMasking,
                                    boolean hasDateMasking,
                                    boolean hasLicenseMasking) {
        // For id and alien types, img is handed to CommonUtils.getMaskingImageByte together with
        // the stored crop width; each call's output feeds the next, so the masks accumulate.
        byte[] resultImgByte = img;

        if (isIdCardType(type) || isAlienType(type)) {

            Rect rrnRect = null;
            Rect dateRect = null;
            Rect licenseNumberRect = null;
            int enlargeWidth = 0;

            if (isAlienType(type)) {//외국인
                EtcIdCardRecognizeResult r = (EtcIdCardRecognizeResult) rec;
                rrnRect = r.getRrnRect();
                dateRect = r.getDateRect();

            } else if (isIdCardType(type)){//주민, 운전면허, 공무원증
                IDCardRecognizeResult r = (IDCardRecognizeResult) rec;
                rrnRect = r.getRrnRect();
                dateRect = r.getDateRect();
                licenseNumberRect = r.getLicenseNumberRect();
            } else {
                return resultImgByte;
            }

            if (rrnRect != null && hasRrnMasking) {
                int X = rrnRect.left + (rrnRect.width()/2);
                // With ENLARGE_MASKING on, the mask reaches width/13 pixels past the rrn rect's
                // right edge, for example 10 extra pixels when the width is 130.
                enlargeWidth = MIDReaderProfile.getInstance().ENLARGE_MASKING?rrnRect.width()/13:0;
                resultImgByte = CommonUtils.getMaskingImageByte(resultImgByte, new Rect(X, rrnRect.top, rrnRect.right+enlargeWidth, rrnRect.bottom), getCropImageWidth());
            }

            if (dateRect != null && hasDateMasking) {
                int X = dateRect.left + (dateRect.width()/2);
                resultImgByte = CommonUtils.getMaskingImageByte(resultImgByte, new Rect(X, dateRect.top, dateRect.right, dateRect.bottom), getCropImageWidth());
            }

            // Same start offset as in the Bitmap variant: KR numbers mask from 11/17 of the width,
            // others from 3/5, each with integer division first.
            if (type == 11
                    && licenseNumberRect != null && hasLicenseMasking) {
                int X = MIDReaderProfile.getInstance().HAS_LICENSE_NUMBER_KR? licenseNumberRect.left + (licenseNumberRect.width()/17)*11 : licenseNumberRect.left + (licenseNumberRect.width()/5)*3;
                resultImgByte = CommonUtils.getMaskingImageByte(resultImgByte, new Rect(X, licenseNumberRect.top, licenseNumberRect.right, licenseNumberRect.bottom), getCropImageWidth());
            }

        } else if (type == 50) {
            PassportRecognizeResult r = (PassportRecognizeResult)rec;
            byte [] temp = null;
            Rect rect = r.getKrPersonalNumberRect();
            BitmapFactory.Options options = new BitmapFactory.Options();
            // img must be a decodable encoded image here; a null img or a failed decode throws an
            // NPE before any masking.
            Bitmap srcBitmap = BitmapFactory.decodeByteArray(resultImgByte, 0, resultImgByte.length, options);
            byte[] bitmap = null;

            // Copies the decoded pixels into a byte array of rowBytes times height, and the
            // decoded outWidth is then passed as the width for masking instead of the stored crop
            // width.
            ByteBuffer byteBuffer = ByteBuffer.allocate(srcBitmap.getRowBytes() * srcBitmap.getHeight());
            srcBitmap.copyPixelsToBuffer(byteBuffer);
            srcBitmap.recycle();
            bitmap = byteBuffer.array();
            byteBuffer.clear();
            byteBuffer = null;

            // Each mask call takes the decoded pixel array and resultImgByte keeps the output of
            // the last call made. If no rect applies, the original encoded bytes are returned
            // instead of raw pixels.
            if (rect != null && hasRrnMasking) {
                temp = CommonUtils.getMaskingImageByte(bitmap, rect, options.outWidth);
                resultImgByte = temp;
            }

            rect = r.getMrz1stRowRect();
            if (rect != null && hasRrnMasking) {
                temp = CommonUtils.getMaskingImageByte(bitmap, rect, options.outWidth);
                resultImgByte = temp;
            }

            rect = r.getMrz2ndRowRect();
            if (rect != null && hasRrnMasking) {
                temp = CommonUtils.getMaskingImageByte(bitmap, rect, options.outWidth);
                resultImgByte = temp;
            }
        }
        return resultImgByte;
    }

    /**
     * Masks from the right end of each field a share set by how many characters are to be hidden,
     * clamped to 13 for rrn, 8 for date and 12 for license. A count of 0 or less leaves that field
     * alone.
     */
    protected byte[] getRecogResultImageByPoints(int type, byte[] img, ResultOCRInterface rec, int remainRrnPoint, int remainLicensePoint, int remainDatePoint, int maskingColor){
        byte[] resultImgByte = img;

        if (isIdCardType(type) || isAlienType(type)) {

            Rect rrnRect = null;
            Rect dateRect = null;
            Rect licenseNumberRect = null;

            if (isAlienType(type)) {//외국인
                EtcIdCardRecognizeResult r = (EtcIdCardRecognizeResult) rec;
                rrnRect = r.getRrnRect();
                dateRect = r.getDateRect();

            } else if (isIdCardType(type)){//주민, 운전면허, 공무원증
                IDCardRecognizeResult r = (IDCardRecognizeResult) rec;
                rrnRect = r.getRrnRect();
                dateRect = r.getDateRect();
                licenseNumberRect = r.getLicenseNumberRect();
            } else {
                return resultImgByte;
            }

            if (rrnRect != null && remainRrnPoint > 0) {
                int point = Math.min(13, remainRrnPoint);
                float temp = point;
                // Counts above 7 gain one extra slot out of 14. With width 140, point 6 masks from
                // right-60, point 8 from right-90, and point 13 reaches 14/14, which is the whole
                // rect.
                if (point > 7){
                    temp++;
                }
                // 남은 자릿수 비율만큼 오른쪽 끝에서부터 마스킹
                float X = rrnRect.right - (rrnRect.width()*(temp/14));
                // Point 7 gives right-70, and the extra 2 pixels move it to right-72.
                if(point == 7){
                    X -=2;
                }
                resultImgByte = CommonUtils.getMaskingImageByte(resultImgByte, new Rect((int) X, rrnRect.top, rrnRect.right, rrnRect.bottom), getCropImageWidth());
            }
            if( dateRect != null && remainDatePoint > 0 ){
                int point = Math.min(8, remainDatePoint);
                int X = 0;
                // Any count from 5 to 8 masks the whole date rect, while 1 to 4 masks only its
                // right half, whatever the exact count.
                if(point > 4){
                    X = dateRect.left;
                } else {
                    X = dateRect.right -(dateRect.width()/2);
                }
                resultImgByte = CommonUtils.getMaskingImageByte(resultImgByte, new Rect(X, dateRect.top, dateRect.right, dateRect.bottom), getCropImageWidth());
            }

            if (type == 11
                    && licenseNumberRect != null && remainLicensePoint > 0) {
                int X = 0;
                int point = Math.min(12, remainLicensePoint);
                float temp = point;
                float s = 1;
                // The line is split into w slots: 15 in general and 16.9 for KR numbers. The (int)
                // casts turn s*1 into 1 and s*2 into 2 for both values of s.
                float w = MIDReaderProfile.getInstance().HAS_LICENSE_NUMBER_KR ? 16.9f : 15;
                if(MIDReaderProfile.getInstance().HAS_LICENSE_NUMBER_KR){
                    s = 1.3f;//비율줄임
                }
                if (2 < point && point <= 8) {//매직넘버 오프셋 추가
                    temp +=(int)(s*1);
                } else if (8 < point && point <= 10) {
                    temp += (int)(s*2);//한번에 2개씩 blackbox 줌
                } else if (10 < point) {
                    temp= w;
                }
                // Non-KR, width 150: point 5 gives temp 6 and X at right-60, point 9 gives temp 11
                // and right-110, and any point above 10 sets temp to w, so X is left.
                X = (int)(licenseNumberRect.right - (licenseNumberRect.width() * temp / w));
                if(point == 7) {
                    // For point 7, X is taken before right is moved. Non-KR with width 150, X is
                    // right-90 and right moves left by 150*2.5/15 = 25. This changes the Rect
                    // object obtained from rec in place.
                    X = (int)(licenseNumberRect.right- (licenseNumberRect.width() * ((int)(s*1)+8 )/w) );
                    licenseNumberRect.right -= licenseNumberRect.width()*( 2.5 / w );//왼쪽으로 2.5개정도 이동 후 마스킹
                }
                // Counts 2, 7 and 10 widen the mask by 2 more pixels on the left; point 2 with
                // width 150 non-KR ends at right-22.
                if(point == 2 || point ==10 || point == 7){
                    X -= 2;
                }
                resultImgByte = CommonUtils.getMaskingImageByte(resultImgByte, new Rect(X, licenseNumberRect.top, licenseNumberRect.right, licenseNumberRect.bottom), getCropImageWidth());
            }
        }
        return  resultImgByte;
    }

    /**
     * Same order as the point-based overload: field masks first, then the singleton's face rect
     * over their result.
     */
    protected byte[] getRecogResultImageWithMasking(int type, byte[] img, ResultOCRInterface rec, boolean hasRrnMasking, boolean hasDateMasking, boolean hasLicenseMasking, boolean hasFacialMasking) {
        byte[] resultImgByte = getRecogResultImage(type, img, rec, hasRrnMasking, hasDateMasking, hasLicenseMasking);
        Rect facialRect = RecognizeResult.getInstance().getFaceRect();
        if (facialRect != null && hasFacialMasking)
            resultImgByte = CommonUtils.getMaskingImageByte(resultImgByte, facialRect, getCropImageWidth());
        return resultImgByte;
    }

    /**
     * 인식 이미지 Mask 처리하여 결과이미지 반환
     * @param type IDReaderCallbackResultType
     * @param rec 인식결과
     * @param hasRrnMasking 주민등록번호 마스킹 여부
     * @param hasDateMasking 날짜 마스킹 여부
     * @param hasLicenseMasking 면허번호 마스킹 여부
     * @return 결과이미지
     */
    abstract public byte[] getRecogResultImageWithMasking(int type, ResultOCRInterface rec, boolean hasRrnMasking, boolean hasDateMasking, boolean hasLicenseMasking, boolean hasFacialMasking);

    abstract public byte[] getRecogResultImage(int type, ResultOCRInterface rec,   int remainRrnPoint, int remainLicensePoint, int remainDatePoint, int maskingColor);

    abstract public byte[] getRecogResultImage(int type, ResultOCRInterface rec, boolean hasRrnMasking, boolean hasDateMasking, boolean hasLicenseMasking);

    abstract public byte[] getRecogResultImage(int type, ResultOCRInterface rec, int remainRrnPoint, int remainLicensePoint, int remainDatePoint, boolean hasFacialMasking, int maskingColor);

    abstract public byte[] getRecogResultImageByPoints(int type, ResultOCRInterface rec, int remainRrnPoint, int remainLicensePoint, int remainDatePoint, int maskingColor);

    /**
     * Types 10, 11 and 12; this set and the alien set share no value, so the branch order above
     * does not change the result.
     */
    protected boolean isIdCardType(int type) {
        if (type == 10 ||
                type == 11 ||
                type == 12)
            return true;
        else
            return false;

    }

    /**
     * Types 60 to 64; the values are tested in no particular order and the result is the same.
     */
    protected boolean isAlienType(int type) {
        if (type == 60 ||
                type == 61 ||
                type == 63 ||
                type == 64 ||
                type == 62)
            return true;
        else
            return false;
    }

    /**
     * Overwrites every byte of the array in place with zero; a null array is ignored.
     */
    protected void clearByteImg(byte[] img) {
        if (img != null) {
            int size = img.length;
            byte clearingByte = 0;
            for (int i = 0; i < size; i++) {
                img[i] = clearingByte;
            }
        }
    }

    /**
     * Builds the backside image. In portrait mode a bitmap taller than wide is turned 90 degrees,
     * which swaps its width and height. For type 10 with masking on, a fixed region is masked, and
     * its fractions apply to the bitmap after any rotation.
     */
    protected Bitmap getBacksideImage(Bitmap origImage, int type, boolean imageMaskingUse, int maskingColor) {
        boolean portrait = MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT;
        Bitmap backSideBitmap = null;

        if (origImage == null) {
            return null;
        }

        if (portrait && origImage.getWidth() < origImage.getHeight()) {
            //백면이 가로형인데, 포트레이트 방향으로 잡는 경우
            Matrix mat = new Matrix();
            mat.postRotate(90);

            Bitmap modifiedImage = Bitmap.createBitmap(origImage, 0, 0, origImage.getWidth(), origImage.getHeight(), mat, true);
            // The unrotated source is recycled once the rotated copy exists, so the caller's
            // origImage must not be used after this call.
            origImage.recycle();
            origImage = modifiedImage;
        }
        backSideBitmap = origImage;

        //마스킹 사용 시 백면 일부 영역 마스킹처리
        if (imageMaskingUse && type == 10) {
            int height = backSideBitmap.getHeight();
            int width = backSideBitmap.getWidth();

            // The region spans 4% to 40% of the width and 37.5% to 93.75% of the height: for
            // 1000x640 that is left 40, top 240, right 400, bottom 600.
            Rect imgRect = new Rect((int) (width * 0.04), (int) (height * 0.375), (int) (width * 0.4), (int) (height * 0.9375));
            backSideBitmap = CommonUtils.addMasking(backSideBitmap, imgRect, maskingColor);
        }
        return backSideBitmap;
    }

    public abstract void storeOrigin(byte[] img);

    public abstract void storeOrigin(ByteArrayInputStream bais);

    public abstract void cleanOriginByte();

    public abstract String getOriginImageResolution();

    public abstract byte[] origin();

    public abstract byte[] getPhotoFaceByte() throws NullPointerException;

    public abstract byte[] getEncOrigin();

    public abstract byte[] getEncFacePhotoImg();

    public abstract byte[] getEncBacksideImg();

    public abstract byte[] getEncRecogImg();

    public abstract byte[] getEncFacePhotoJPG(int quality) throws Exception;

    public abstract byte[] getPhotoFaceByteRAW() throws Exception;

    public abstract byte[] getPhotoFaceByteJPG(int quality) throws Exception;

    public abstract void setRecognizedBitmap();

    public abstract Bitmap getOriginImage();

    public abstract void setEditedBitmap(Bitmap editedBitmap);

    public abstract Bitmap getEditedBitmap();

    public abstract Bitmap getBacksideImage(int type, boolean imageMaskingUse, int maskingColor);

    public abstract void setRecognizeResult(IZMobileReaderResult rst);

    public abstract void setRecognizeResultBackside(IZMobileReaderResultRgb rstback);

    public abstract void setRecognizeResultFail(IZMobileReaderResultRgb rfail);

    public abstract void replaceRecogedBitmap(Bitmap bmp);

    public abstract void setBacksideBitmap(Rect rtImage);

    public abstract void clean();

    public abstract byte[] getPassportPhotoFaceByte(PassportRecognizeResult r) throws Exception;

    public abstract byte[] getPassportEncFacePhotoImg(PassportRecognizeResult r);

    /**
     * Same flow as the Bitmap face crop, but the rect is the passport photo rect from the passport
     * result held by the singleton.
     */
    protected byte[] getPassportFaceImgByte(Bitmap orgImg) throws Exception {
        PassportRecognizeResult r = RecognizeResult.getInstance().getPassportRecognizeResult();

        if (r == null)
            throw new Exception("Recognized failed !!");
        if (orgImg == null)
            throw new Exception("Recognized Image is not exsist !!");

        Rect facialRect = r.getPassportPhotoRect();
        if (facialRect == null)
            throw new Exception("ID Face Image Rect is null.. Recognized Failed !!");

        // Bitmap 이미지 -> faceRect 영역만 crop -> Byte[]
        Bitmap faceImgBitmap = Bitmap.createBitmap(orgImg,
                facialRect.left,
                facialRect.top,
                facialRect.right - facialRect.left,
                facialRect.bottom - facialRect.top);

        return getPhotoFaceByte(faceImgBitmap);
    }

    /**
     * Decodes the encoded bytes, crops the passport photo rect and converts it; getFaceImageByte
     * recycles the decoded original.
     */
    protected byte[] getPassportFaceImgByte(byte[] orgImg) throws Exception {
        PassportRecognizeResult r = RecognizeResult.getInstance().getPassportRecognizeResult();

        if (r == null)
            throw new Exception("Recognized failed !!");
        if (orgImg == null)
            throw new Exception("Recognized Image(byte[]) is not exsist !!");

        Rect facialRect = r.getPassportPhotoRect();
        if (facialRect == null)
            throw new Exception("ID Face Image Rect is null.. Recognized Failed !!");

        return getFaceImageByte(orgImg, facialRect);
    }
}
