/*
 * Wraps one OCR reader result for an ID card. The IZMobileReaderResult constructor routes each
 * recognized field by its numeric code into a RecognizeResultInfoSet member. It then judges the
 * masking rectangles by comparing their widths with the image width. Getters return each field as
 * a string, as bytes or as an on-screen Rect, and the Context-taking variants decrypt when
 * MIDReaderProfile.NEED_ENC_TEXT_DATA is set. Text is UTF-32LE, so a character is four bytes and
 * every length here is a byte count divided by four; the validation levels build on each other,
 * and each failure writes its code into both mValid and the RecognizeResult singleton.
 */
package com.quariro.mobile.data;

import android.content.Context;
import android.graphics.Rect;

import com.quariro.izmobilereader.IZMobileReaderResult;
import com.quariro.izmobilereader.IZMobileReaderResultField;
import com.quariro.izmobilereader.IZMobileReaderResultRgb;
import com.quariro.mobile.data.license.LicenseConstants;
import com.quariro.mobile.data.license.LicenseRegionCorrectManager;
import com.quariro.mobile.data.license.LicenseRegionCorrectionResult;
import com.quariro.mobile.util.CommonUtils;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Vector;

/**
 * IDCard 판별 결과.
 *
 */
public class IDCardRecognizeResult extends ResultOCRInterface {
    /**
     * Set only by setMaskingRectValidation from width ratios; the IZMobileReaderResultRgb
     * constructor leaves all three false, so isCorrectMasking then returns false.
     */
    private boolean isRrnMaskingRectValid = false;
    private boolean isLicenseNumberRectValid = false;
    private boolean isIssueDateMaskingRectValid = false;

    /**
     * Order matters: the fields must be filled first, because setMaskingRectValidation reads the
     * rects of the RRN, license number and date fields.
     */
    public IDCardRecognizeResult(IZMobileReaderResult result, Context context) {
        setIDCardFieldString(context, result);
        setMaskingRectValidation(result);
    }

    /**
     * Builds nothing, so every field set stays null and mValid and mType stay 0.
     */
    public IDCardRecognizeResult(IZMobileReaderResultRgb result) {

    }

    /**
     * 주민등록번호, 면허번호 자릿수 체크
     * @return true : 주민등록번호 길이가 13 아니거나 면허번호 길이가 12가 아니면 false
     */
    private boolean checkValidationLevel1(Context context) {
        // Both lengths count UTF-32LE characters after optional decryption, and each is 0 when the
        // field is missing or its byte count isn't a multiple of four.
        int rrnLength = getRrnLength(context);
        int licenseNumLength = getLicenseNumberLength(context);
        // The RRN check runs only when RRN bytes exist, and the license check runs only when mType
        // is also 11; each failure stores its code (20 or 21) in this object and in the
        // RecognizeResult singleton.
        if((getRrnByte() != null) && (rrnLength != 13)) {
            CommonUtils.log("i", "Validation Check : rrn length error");
            mValid = 20;
            RecognizeResult.getInstance().setRetValue(20);
            return false;
        } else if((mType == 11) && (getLicenseNumberByte() != null) && (licenseNumLength != 12)) {
            CommonUtils.log("i", "Validation Check : licenseNumber length error");
            mValid = 21;
            RecognizeResult.getInstance().setRetValue(21);
            return false;
        }
        return  true;
    }

    /**
     * 주민등록번호 진위여부분을 포함한 유효성까지 체크
     * @return true : 주민등록번호 유효성 성공 false : 주민등록번호 길이로 떨어지지않거나 주민등록번호 유효성체크 실패
     */
    private boolean checkValidationLevel2(Context context) {
        if(!checkValidationLevel1(context)) {
            return false;
        }

        byte[] byteData = getRrnByte();
        // As in level 1, a missing RRN (as with NO_RRN) skips the check.
        if(byteData == null) {
            return true;
        }
        // Stored encrypted text is decrypted first, as getRrnLength(Context) does.
        if(MIDReaderProfile.getInstance().NEED_ENC_TEXT_DATA) {
            byteData = CryptoManager.newInstance(context).decrypt(byteData);
        }
        // A byte count not divisible by four can't be UTF-32LE text, so it fails with the same
        // code 20 as a wrong length.
        if((byteData.length % 4) != 0) {
            mValid = 20;
            RecognizeResult.getInstance().setRetValue(20);
            return false;
        }

        // Level 1 has passed, so there are exactly 13 characters and the 13-slot arrays can't
        // overflow; the last weight is 0, so the check digit adds nothing to the sum.
        int[] numbers = new int[13];
        int[] weights = { 2, 3, 4, 5, 6, 7, 8, 9, 2, 3, 4, 5, 0 };

        int digit = 0;
        int sum = 0;
        // Stepping by four reads the low byte of each UTF-32LE code unit, and subtracting 0x30
        // turns an ASCII digit into its value.
        for(int i=0; i<byteData.length; i=i+4) {
            numbers[digit] = byteData[i] - 0x30;
            sum += numbers[digit] * weights[digit];
            digit ++;
        }

        // Example: digits 800101123456 give the weighted sum 122, 122 % 11 is 1, and 11 - 1 is 10,
        // which the next step reduces to 0, so the 13th digit must be 0.
        sum = 11 - (sum % 11);

        // 11 - (sum % 11) ranges from 1 to 11; subtracting 10 maps 10 to 0 and 11 to 1, so the
        // result is always one digit.
        if(sum >= 10) {
            sum = sum - 10;
        }

        // A checksum mismatch is reported with code 16, the same code setRecogResultRrn uses for a
        // wrong RRN length.
        if(sum != numbers[12]) {
            CommonUtils.log("i", "Validation Check : rrn validation error");
            mValid = 16;
            RecognizeResult.getInstance().setRetValue(16);
            return false;
        }

        return true;
    }

    /**
     * 면허번호, 발급일자 까지 자릿수 확인
     * @return true : 발급일자가 8자리가 아니면 false
     */
    private boolean checkValidationLevel3(Context context) {
        // Level 3 includes level 2, and so level 1; only after both pass must the issue date have
        // exactly 8 characters, otherwise code 22 is set.
        if(!checkValidationLevel2(context)) {
            return false;
        }

        int dateLength = getDateLength(context);
        if(dateLength != 8) {
            CommonUtils.log("i", "Validation Check : date length error");
            mValid = 22;
            RecognizeResult.getInstance().setRetValue(22);
            return false;
        }

        return  true;
    }

    /**
     * Dispatches on CommonUtils.getValidationCheckLevel(); any level other than 1, 2 or 3 returns
     * false without touching mValid.
     */
    public boolean checkValidationByLevel(Context context) {
        boolean validationResult = false;
        switch (CommonUtils.getValidationCheckLevel()) {
            case 0x01: validationResult = checkValidationLevel1(context); break;
            case 0x02: validationResult = checkValidationLevel2(context); break;
            case 0x03: validationResult = checkValidationLevel3(context); break;
        }
        return validationResult;
    }

    /**
     * Each set stays null until setIDCardFieldString meets the matching field code in the reader
     * result.
     */
    private RecognizeResultInfoSet mRrn                  = null;
    private RecognizeResultInfoSet mRrnCrypt             = null;
    private RecognizeResultInfoSet mDate                 = null;
    private RecognizeResultInfoSet mAddress              = null;
    private RecognizeResultInfoSet mLicenseNumber        = null;
    private RecognizeResultInfoSet mLicenseNumberCrypt   = null;
    private RecognizeResultInfoSet mName                 = null;
    private RecognizeResultInfoSet mPhotoFace            = null;
    private RecognizeResultInfoSet mIssueOffice          = null;
    private RecognizeResultInfoSet mAptitudeDateEnd      = null;
    private RecognizeResultInfoSet mAptitudeDateStart    = null;
    private RecognizeResultInfoSet mLicenseType          = null;
    private RecognizeResultInfoSet mSecuritySerial       = null;

    /**
     * mValid starts as the reader's valid code and is overwritten by failed checks; mType is the
     * reader's type, and 11 switches on the license-number checks and masking.
     */
    private int mValid   = 0;
    private int mType    = 0;

    /**
     * For type 11 the license-number rect must also be valid; for other types that flag is never
     * set by setMaskingRectValidation, so it is left out.
     */
    public boolean isCorrectMasking() {
        if(mType == 11) {
            return isRrnMaskingRectValid && isIssueDateMaskingRectValid && isLicenseNumberRectValid;
        }else {
            return isRrnMaskingRectValid && isIssueDateMaskingRectValid;
        }
    }

    @Override
    public void cleanData() {
        // Each set is cleaned only if present, since fields the card didn't produce stay null.
        if (mRrn != null)  mRrn.cleanData();
        if (mRrnCrypt != null)  mRrnCrypt.cleanData();
        if (mDate != null)  mDate.cleanData();
        if (mAddress != null)  mAddress.cleanData();
        if (mLicenseNumber != null)  mLicenseNumber.cleanData();
        if (mLicenseNumberCrypt != null)  mLicenseNumberCrypt.cleanData();
        if (mName != null)  mName.cleanData();
        if (mPhotoFace != null) mPhotoFace.cleanData();
        if (mIssueOffice != null)  mIssueOffice.cleanData();
        if (mAptitudeDateEnd != null)  mAptitudeDateEnd.cleanData();
        if (mAptitudeDateStart != null)  mAptitudeDateStart.cleanData();
        if (mLicenseType != null) mLicenseType.cleanData();
        if (mSecuritySerial != null) mSecuritySerial.cleanData();
    }

    public String getAddress() {
        return getInfoString(mAddress);
    }

    public byte[] getAddressByte() {
        return getInfo(mAddress);
    }

    public Rect getAddressRect() {
        return getRect(mAddress);
    }

    /** 유효성 체크된 날짜 반환 */
    public String getDate() {
        // Runs the raw string through the inherited getCheckedDate; getDateLength() counts this
        // checked string, unlike the Context overload, which counts raw bytes.
        return getCheckedDate(getInfoString(mDate));
    }

    public byte[] getDateByte() {
        return getInfo(mDate);
    }

    public String getDateEnd() { return getInfoString(mAptitudeDateEnd); }

    public byte[] getDateEndByte() { return getInfo(mAptitudeDateEnd); }

    public Rect getDateEndRect() {
        return getRect(mAptitudeDateEnd);
    }

    public int getDateLength() {
        return getDate().length();
    }

    /**
     * Counts characters from the stored bytes, decrypting first when NEED_ENC_TEXT_DATA is set; it
     * returns 0 if the field is absent or the byte count isn't a multiple of four, and level 3
     * validation relies on it.
     */
    public int getDateLength(Context context) {
        if(mDate != null && mDate.getInfo() != null) {
            byte[] byteData = mDate.getInfo();
            if(MIDReaderProfile.getInstance().NEED_ENC_TEXT_DATA) {
                CryptoManager cryptoManager = CryptoManager.newInstance(context);
                byteData = cryptoManager.decrypt(byteData);
            }

            if((byteData.length % 4) != 0) {
                return 0;
            }

            return byteData.length / 4;
        }

        return 0;
    }

    /**
     * Only a positive inputCount yields a rect: up to 4 entered characters cover the right half of
     * the date rect, and any count above 4 covers all of it. Example: left 100, width 200 and
     * inputCount 3 give left 200.
     */
    public Rect getDateMaskingRect(int inputCount) {
        Rect rect = getDateRect();
        // 재입력시 입력횟수에 따른 사각형의 좌표를 구함.
        if(rect != null && inputCount > 0){
            int total = 8;
            if(inputCount > 4){
                inputCount = total;
            }
            int left;
            if(inputCount <= 4){
                left = rect.left + rect.width()/2;
            }else{
                left = rect.left;
            }

            rect = new Rect(left, rect.top, rect.right, rect.bottom);
            return rect;
        }else{
            return null; // 최초 입력시에는 별도의 보정을 하지 않음.
        }
    }

    /**
     * On the back side the right half of the date rect is returned; otherwise the result is null.
     */
    public Rect getDateMaskingRect(boolean isBackSide) {
        Rect rect = getRect(mDate);
        // 역면일 경우, 발급일자의 뒷자리 4자리를 생성함.
        if(rect != null && isBackSide){
            rect = new Rect(rect.left+rect.width()/2, rect.top, rect.right, rect.bottom);
            return rect;
        }else{
            return null;
        }
    }

    public Rect getDateRect() {
        return getRect(mDate);
    }

    public String getDateStart() { return getInfoString(mAptitudeDateStart); }

    public byte[] getDateStartByte() { return getInfo(mAptitudeDateStart); }

    public Rect getDateStartRect() {
        return getRect(mAptitudeDateStart);
    }

    /**
     * These getters go through the Context overload of getInfoString, and getEncDate and
     * getEncName still apply the same date and name checks as their plain forms.
     */
    public String getEncAddress(Context cont) {
        return getInfoString(cont, mAddress);
    }

    /** 유효성 체크된 날짜 반환 */
    public String getEncDate(Context cont) {
        return getCheckedDate(getInfoString(cont, mDate));
    }

    public String getEncDateEnd(Context cont) { return getInfoString(cont, mAptitudeDateEnd); }

    public String getEncDateStart(Context cont) { return getInfoString(cont, mAptitudeDateStart); }

    public String getEncIssueOffice(Context cont) {
        return getInfoString(cont, mIssueOffice);
    }

    public String getEncLicenseNumber(Context cont) {
        return getInfoString(cont, mLicenseNumber);
    }

    public String getEncLicenseType(Context cont) {
        return getInfoString(cont, mLicenseType);
    }

    /** 유효성 체크된 이름 반환 */
    public String getEncName(Context cont) {
        return getCheckedName(getInfoString(cont,mName));
    }

    public String getEncRrn(Context cont) {
        return getInfoString(cont, mRrn);
    }

    /**
     * Only the first 6 characters of the RRN are taken.
     */
    public String getEncRrnFrontNum(Context cont) {
        return getInfoString(cont, mRrn, 0, 6);
    }

    public String getEncSecuritySerial(Context cont) {
        return getInfoString(cont, mSecuritySerial);
    }

    public String getExcludedLicenseNumber(Context context) {
        String excludedLicenseNumber = "";
        // Encryption being off, a null context or any exception leaves the empty string.
        try {
            if (MIDReaderProfile.getInstance().NEED_ENC_TEXT_DATA && context != null) {
                CryptoManager cryptoManager = CryptoManager.newInstance(context);
                if (cryptoManager != null) {
                    // Each 8-byte chunk is two UTF-32LE characters: this reads characters 0-1 and
                    // 2-3, skips characters 4-9 (24 bytes) and reads characters 10-11, joining the
                    // three parts with dashes. A shorter text leaves zero bytes, which trim drops.
                    ByteArrayInputStream is = new ByteArrayInputStream(cryptoManager.decrypt(getInfo(mLicenseNumber)));
                    byte[] region = new byte[8];
                    byte[] serial = new byte[8];
                    byte[] supplem_1 = new byte[8];

                    is.read(region, 0, region.length);
                    is.read(serial, 0, serial.length);
                    is.skip(24);
                    is.read(supplem_1, 0, supplem_1.length);

                    excludedLicenseNumber = new String(region, "UTF-32LE").trim() + "-" + new String(serial, "UTF-32LE").trim() + "-" + new String(supplem_1, "UTF-32LE").trim();
                    cryptoManager.destroy();

                    is.close();
                }
            }
        } catch(Exception e) {}

        return excludedLicenseNumber;
    }

    public String getIssueOffice() {
        return getInfoString(mIssueOffice);
    }

    public byte[] getIssueOfficeByte() {
        return getInfo(mIssueOffice);
    }

    public Rect getIssueOfficeRect() {
        return getRect(mIssueOffice);
    }

    /**
     * mLicenseNumberCrypt is built by setRecogResultLicenseNum with the field code and VENDOR, and
     * can differ from mLicenseNumber in length or in region form.
     */
    public String getLicenseNumCrypt() {
        return getInfoString(mLicenseNumberCrypt);
    }

    public String getLicenseNumber() {
        return getInfoString(mLicenseNumber);
    }

    /**
     * Takes the first len characters (len*4 bytes); a shorter field leaves zero bytes, which
     * decode to U+0000 and are removed by trim.
     */
    public String getLicenseNumber(int len) {
        byte[] bytes = getSpecifiedStringData(mLicenseNumber, len);
        String result = "";
        try {
            result = new String(bytes, "UTF-32LE").trim();
        } catch (Exception e) {
            CommonUtils.log("e", "String Generation Failed.");
        }

        return result;
    }

    public byte[] getLicenseNumberByte() {
        return getInfo(mLicenseNumber);
    }

    public byte[] getLicenseNumberBytes(Context context, int len) {
        return getSpecifiedStringData(context, mLicenseNumber, len);
    }

    public byte[] getLicenseNumberCryptByte() { return getInfo(mLicenseNumberCrypt); }

    /**
     * convertRegionCode rewrites the license number string, and the digit length is measured after
     * that conversion, so it can differ from getLicenseNumberLength().
     */
    public String getLicenseNumberDigit() {
        return CommonUtils.convertRegionCode(getLicenseNumber());
    }

    public byte[] getLicenseNumberDigitBytes() throws UnsupportedEncodingException {
        return getLicenseNumberDigit().getBytes("UTF-32LE");
    }

    public int getLicenseNumberDigitLength() {
        return CommonUtils.convertRegionCode(getLicenseNumber()).length();
    }

    public int getLicenseNumberLength() {
        return getInfoString(mLicenseNumber).length();
    }

    /**
     * Same counting as getDateLength(Context), applied to the license number; level 1 uses it for
     * the 12-character rule.
     */
    public int getLicenseNumberLength(Context context) {
        if(mLicenseNumber != null && mLicenseNumber.getInfo() != null) {
            byte[] byteData = mLicenseNumber.getInfo();
            if(MIDReaderProfile.getInstance().NEED_ENC_TEXT_DATA) {
                CryptoManager cryptoManager = CryptoManager.newInstance(context);
                byteData = cryptoManager.decrypt(byteData);
            }

            if((byteData.length % 4) != 0) {
                return 0;
            }

            return byteData.length / 4;
        }

        return 0;
    }

    /**
     * The rect is split into 17 slots when HAS_LICENSE_NUMBER_KR is set and 15 otherwise, and it
     * keeps the last inputCount slots; counts above 11 cover the whole rect. Example: width 340
     * and inputCount 5 with 17 slots give left + 340*12/17 = left + 240.
     */
    public Rect getLicenseNumberMaskingRect(int inputCount) {
        Rect rect = getLicenseNumberRect();
        // 재입력시 입력횟수에 따른 사각형의 좌표를 구함.
        if(rect != null && inputCount > 0){
            int left;
            // HAS_LICENSE_NUMBER_KR is the shared profile flag last written by
            // setRecogResultLicenseNum, so the result follows the most recently parsed license
            // field.
            if(MIDReaderProfile.getInstance().HAS_LICENSE_NUMBER_KR){
                int total = 17;
                if(inputCount > 11){
                    inputCount = total;
                }
                left = rect.left + rect.width() * (total - inputCount) / total;
            }else{
                int total = 15;
                if(inputCount > 11){
                    inputCount = total;
                }
                left = rect.left + rect.width() * (total - inputCount) / total;
            }

            rect = new Rect(left, rect.top, rect.right, rect.bottom);
            return rect;
        }else{
            return null; // 최초 입력시에는 별도의 보정을 하지 않음.
        }
    }

    /**
     * Integer division happens first: width 340 gives 340/17*11 = 220 with the KR layout and
     * 340/5*3 = 204 otherwise.
     */
    public Rect getLicenseNumberMaskingRect(boolean isBackSide) {
        Rect rect = getLicenseNumberRect();
        // 역면일 경우, 면허번호의 뒷부분 영역을 생성함.
        if(rect != null && isBackSide){
            int left;
            if(MIDReaderProfile.getInstance().HAS_LICENSE_NUMBER_KR){
                left = rect.left+rect.width()/17*11;
            }else{
                left = rect.left+rect.width()/5*3;
            }
            rect = new Rect(left, rect.top, rect.right, rect.bottom);
            return rect;
        }else{
            return null;
        }
    }

    public Rect getLicenseNumberRect() {
        return getRect(mLicenseNumber);
    }

    /**
     * setRecogResultLicenseNum always stores the subclass that carries a correction result, so the
     * null branch is reached when no license field was read.
     */
    public LicenseRegionCorrectionResult getLicenseRegionCorrectionResult() {
        if(mLicenseNumber == null) {
            return null;
        }

        if(mLicenseNumber instanceof RecognizeResultInfoSetWithCorrectionResult) {
            return ((RecognizeResultInfoSetWithCorrectionResult) mLicenseNumber).getCorrectionResult();
        } else {
            return null;
        }
    }

    public String getLicenseType() {
        return getInfoString(mLicenseType);
    }

    public byte[] getLicenseTypeByte() {
        return getInfo(mLicenseType);
    }

    public Rect getLicenseTypeRect() {
        return getRect(mLicenseType);
    }

    /** 유효성 체크된 이름 반환 */
    public String getName() {
        return getCheckedName(getInfoString(mName));
    }

    public byte[] getNameByte() {
        return getInfo(mName);
    }

    public Rect getNameRect() {
        return getRect(mName);
    }

    public Rect getPhotoFaceRect() {
        return getRect(mPhotoFace);
    }

    public String getRrn() {
        return getInfoString(mRrn);
    }

    /**
     * Same prefix reading as getLicenseNumber(int), applied to the RRN.
     */
    public String getRrn(int len) {
        byte[] bytes = getSpecifiedStringData(mRrn, len);
        String result = "";
        try {
            result = new String(bytes, "UTF-32LE").trim();
        } catch (Exception e) {
            CommonUtils.log("e", "String Generation Failed.");
        }

        return result;
    }

    public byte[] getRrnByte() {
        return getInfo(mRrn);
    }

    public byte[] getRrnBytes(int len) {
        return getSpecifiedStringData(mRrn, len);
    }

    public String getRrnCrypt() {
        return getInfoString(mRrnCrypt);
    }

    public byte[] getRrnCryptByte() {
        return getInfo(mRrnCrypt);
    }

    public String getRrnFrontNum() {
        byte[] bytes = getSpecifiedStringData(mRrn, 6);
        String result = "";
        try {
            result = new String(bytes, "UTF-32LE").trim();
        } catch (Exception e) {
            CommonUtils.log("e", "String Generation Failed.");
        }

        return result;
    }

    public int getRrnLength() {
        return getInfoString(mRrn).length();
    }

    /**
     * Used by level 1 for the 13-character rule, counting after optional decryption.
     */
    public int getRrnLength(Context context) {
        if(mRrn != null && mRrn.getInfo() != null) {
            byte[] byteData = mRrn.getInfo();
            if(MIDReaderProfile.getInstance().NEED_ENC_TEXT_DATA) {
                CryptoManager cryptoManager = CryptoManager.newInstance(context);
                byteData = cryptoManager.decrypt(byteData);
            }
            if((byteData.length % 4) != 0) {
                return 0;
            }

            return byteData.length / 4;
        }

        return 0;
    }

    /**
     * The rect is split into 14 slots and keeps the last inputCount of them. Example: inputCount 7
     * gives left + width*7/14, the right half; counts above 12 cover the whole rect.
     */
    public Rect getRrnMaskingRect(int inputCount) {
        Rect rect = getRrnRect();
        // 재입력시 입력횟수에 따른 사각형의 좌표를 구함.
        if(rect != null && inputCount > 0){
            int total = 14;
            if(inputCount > 12){
                inputCount = total;
            }
            int left =  rect.left + rect.width() * (total - inputCount) / total;
            rect = new Rect(left, rect.top, rect.right, rect.bottom);
            return rect;
        }else{
            return null;
        }
    }

    public Rect getRrnMaskingRect(boolean isBackSide) {
        // 주민등록번호에 대한 마스킹 정보
        Rect rect = getRrnRect();
        // 역면일 경우, 주민등록번호의 뒷 7자리를 생성함.
        if(rect != null && isBackSide){
            rect = new Rect(rect.left+rect.width()/2, rect.top, rect.right, rect.bottom);
            return rect;
        }else{
            return null;
        }

    }

    public Rect getRrnRect() {
        return getRect(mRrn);
    }

    /**
     * Keeps the rightmost len of 14 slots, so len 7 starts at the midpoint; this expects an RRN
     * rect to exist.
     */
    public Rect getRrnRect(int len) {
        Rect tmpRect = getRect(mRrn);
        int newX = tmpRect.left + tmpRect.width() * (14 - len) / 14;
        Rect newRect = new Rect(newX, tmpRect.top, tmpRect.right, tmpRect.bottom);
        return newRect;
    }

    public String getSecuritySerial() {
        return getInfoString(mSecuritySerial);
    }

    public byte[] getSecuritySerialByte() {
        return getInfo(mSecuritySerial);
    }

    public Rect getSecuritySerialRect() {
        return getRect(mSecuritySerial);
    }

    public int getValid() {
        return mValid;
    }

    /**
     * Only the first 8 bytes, two UTF-32LE characters, are decoded and trimmed into the region
     * string handed to LicenseRegionCorrectManager.
     */
    private LicenseRegionCorrectionResult correctLicenseRegion(byte[] input) {
        byte[] serverResult = new byte[8];
        int minLength = 8 > input.length ? input.length : 8;
        for(int i=0; i<minLength; i++) {
            serverResult[i] = input[i];
        }

        LicenseConstants.CorrectionErr correctionErr = LicenseConstants.CorrectionErr.ERR_CODE_FAIL;
        LicenseRegionCorrectManager licenseRegionCorrectManager = new LicenseRegionCorrectManager();
        LicenseRegionCorrectionResult correctionResult = null;
        try {
            String region = new String(serverResult, "UTF-32LE").trim();
            correctionResult = licenseRegionCorrectManager.correctLicenseRegion(region);
            correctionErr = correctionResult.getCorrectionErr();
            if(correctionErr == LicenseConstants.CorrectionErr.ERR_CODE_SUCCESS) {
                byte[] correctedRegionByte = correctionResult.getCorrectedRegion().getBytes("UTF-32LE");
                if(correctedRegionByte != null && correctedRegionByte.length == 8) {
                    // The corrected region is written back into the caller's array, so
                    // ocrResult.text itself carries the correction into the field sets built
                    // afterwards; a corrected region that doesn't encode to exactly 8 bytes leaves
                    // input untouched.
                    int correctedRegionLen = correctedRegionByte.length > input.length ? input.length : correctedRegionByte.length;
                    for(int i=0; i<correctedRegionLen; i++) {
                        input[i] = 0x00;
                        input[i] = correctedRegionByte[i];
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            CommonUtils.log("e", "exception occurred, when correct license region.");
            if(MIDReaderProfile.getInstance().DEBUGABLE) {
                e.printStackTrace();
            } else {
                CommonUtils.log("e", "error 3");
            }
        }

        return correctionResult;
    }

    /**
     * When encryption is on and a context is given, the raw info is decrypted with getDecryptoMem;
     * the result holds the first len characters, zero-padded if the data is shorter.
     */
    private byte[] getSpecifiedStringData(Context context, RecognizeResultInfoSet recog, int len) {
        byte[] info = getInfo(recog);

        if(MIDReaderProfile.getInstance().NEED_ENC_TEXT_DATA && context != null) {
            CryptoManager cryptoManager = CryptoManager.newInstance(context);
            if(cryptoManager != null) {
                try {
                    info = cryptoManager.getDecryptoMem(recog.getInfo());
                } catch (Exception e) { e.printStackTrace(); }
                cryptoManager.destroy();
            }
        }

        ByteArrayInputStream is = new ByteArrayInputStream(info);
        byte[] resultArray = new byte[len * 4];
        is.read(resultArray, 0, resultArray.length);

        return resultArray;
    }

    /**
     * Reads the stored bytes as they are, without decryption.
     */
    private byte[] getSpecifiedStringData(RecognizeResultInfoSet recog, int len) {
        ByteArrayInputStream is = new ByteArrayInputStream(getInfo(recog));
        byte[] resultArray = new byte[len * 4];
        is.read(resultArray, 0, resultArray.length);

        return resultArray;
    }

    private LicenseRegionCorrectionResult tmpCorrectLicenseRegion() {
        byte[] input = "1234567890".getBytes();
        byte[] serverResult = new byte[8];
        int minLength = 8 > input.length ? input.length : 8;
        for(int i=0; i<minLength; i++) {
            serverResult[i] = input[i];
        }

        LicenseConstants.CorrectionErr correctionErr = LicenseConstants.CorrectionErr.ERR_CODE_FAIL;
        LicenseRegionCorrectManager licenseRegionCorrectManager = new LicenseRegionCorrectManager();
        LicenseRegionCorrectionResult correctionResult = null;
        try {
            /*
             * test correction code
             */
            String impossibleWrongRegion = "서울";
            correctionResult = licenseRegionCorrectManager.correctLicenseRegion(impossibleWrongRegion);
            correctionErr = correctionResult.getCorrectionErr();
            if(correctionErr == LicenseConstants.CorrectionErr.ERR_CODE_SUCCESS) {
                byte[] regionBytes = correctionResult.getCorrectedRegion().getBytes("UTF-32LE");
                if(regionBytes != null && regionBytes.length == 8) {
                    int regionLen=regionBytes.length > input.length ? input.length : regionBytes.length;
                    for(int i=0; i<regionLen; i++) {
                        input[i] = 0x00;
                        input[i] = regionBytes[i];
                    }
                }
            }
        } catch (UnsupportedEncodingException e) {
            CommonUtils.log("e", "exception occurred, when correct license region.");
            if(MIDReaderProfile.getInstance().DEBUGABLE) {
                e.printStackTrace();
            } else {
                CommonUtils.log("e", "error 3");
            }
        }

        return correctionResult;
    }

    private void setIDCardFieldString(Context context, IZMobileReaderResult result) {
        // valid and type are copied first, because setRecogResultRrn may override mValid later in
        // the loop.
        mValid = result.valid;
        mType = result.type;

        Vector<IZMobileReaderResultField> ocrField = result.fields;
        // Each field code maps to one member: a repeated code overwrites the earlier set, and
        // codes not listed are ignored.
        for (int i = 0; i < ocrField.size(); i++) {
            IZMobileReaderResultField ocrResult = ocrField.get(i);
            switch(ocrResult.field) {
                case 104:   mAddress             = new RecognizeResultInfoSet(context, ocrResult.text, ocrResult.area);            break;
                case 103:   mDate                = new RecognizeResultInfoSet(context, ocrResult.text, ocrResult.area);            break;
                case 108:   mAptitudeDateEnd     = new RecognizeResultInfoSet(context, ocrResult.text, ocrResult.area);            break;
                case 109:   mAptitudeDateStart   = new RecognizeResultInfoSet(context, ocrResult.text, ocrResult.area);            break;
                case 107:   mIssueOffice         = new RecognizeResultInfoSet(context, ocrResult.text, ocrResult.area);            break;
                case 110:   mLicenseType         = new RecognizeResultInfoSet(context, ocrResult.text, ocrResult.area);            break;
                case 102:   mName                = new RecognizeResultInfoSet(context, ocrResult.text, ocrResult.area);            break;
                case 106:   mPhotoFace           = new RecognizeResultInfoSet(context, ocrResult.text, ocrResult.area);
                    // The face rect is also published to the RecognizeResult singleton.
                    RecognizeResult.getInstance().setFaceRect(getRect(mPhotoFace)); break;
                // RRN and license fields go through their own setters for the vendor-specific
                // storage and region correction.
                case 101:   setRecogResultRrn(context, result, ocrResult);                                                              break;
                case 105:   setRecogResultLicenseNum(context, result, ocrResult);                                                       break;
                case 111:   mSecuritySerial      = new RecognizeResultInfoSet(context, ocrResult.text, ocrResult.area);            break;
            }
        }
    }

    /**
     * 이미지 너비 대비 마스킹 영역 너비 비율로 마스킹 영역의 유효성을 판단한다.
     * @param oResult	분석 결과
     */
    private void setMaskingRectValidation(IZMobileReaderResult oResult) {

        // Widths are divided as floats by the image width rgbWidth, so the rects of the RRN,
        // license number and date are all dereferenced here. Example: an RRN rect 300 wide on a
        // 1000-wide image gives 0.3, inside both RRN ranges.
        float rrnWidthRatio = (float) getRrnRect().width()/(float)oResult.rgbWidth;
        float licenseNumWidthRatio = (float) getLicenseNumberRect().width()/(float)oResult.rgbWidth;
        float issueDateWidthRatio = (float) getDateRect().width()/(float)oResult.rgbWidth;


        CommonUtils.log("d", "[Cropped Bitmap Width] " + oResult.rgbWidth);
        CommonUtils.log("d", "[Making Rect Width] rrn/licenseNum/issueDate = " + getRrnRect().width() + "/" + getLicenseNumberRect().width() + "/" + getDateRect().width());
        CommonUtils.log("d","[Making Rect Width Ratio] rrn/licenseNum/issueDate = " + rrnWidthRatio+"/"+licenseNumWidthRatio+"/"+issueDateWidthRatio);

        int type = oResult.type;

        // Type 11 uses its own ranges and also checks the license number; other types leave
        // isLicenseNumberRectValid at false.
        if (type == 11) {
            isRrnMaskingRectValid = (0.1627907f < rrnWidthRatio && rrnWidthRatio < 0.6511628f);
            isLicenseNumberRectValid = (0.27906978f < licenseNumWidthRatio && licenseNumWidthRatio < 1.1162791f);
            isIssueDateMaskingRectValid = (0.093023255f < issueDateWidthRatio && issueDateWidthRatio < 0.37209302f);
        } else {
            isRrnMaskingRectValid = (0.20348836f < rrnWidthRatio && rrnWidthRatio < 0.81395346f);
            isIssueDateMaskingRectValid = (0.11627907f < issueDateWidthRatio && issueDateWidthRatio < 0.4651163f);
        }

        CommonUtils.log("d","[Making Validation] " + isCorrectMasking());
    }

	/****************************
	 *
	 *  결과값 저장 목적
	 *
	 *****************************/

    private void setRecogResultLicenseNum(Context context, IZMobileReaderResult result, IZMobileReaderResultField ocrResult) {

        /** 면허번호가 숫자로 시작하지 않으면 국내 지역명 면허번호로 판단 */
        if((ocrResult.text[0] >= 0x30 && ocrResult.text[0] <= 0x39) && (ocrResult.text[1] == 0x00)) {
            // A first code unit whose low byte is '0' to '9' and whose second byte is zero means
            // the number starts with an ASCII digit, so it is not a region-name number; the shared
            // profile flag set here steers the license masking rects.
            MIDReaderProfile.getInstance().HAS_LICENSE_NUMBER_KR = false;
        } else {
            MIDReaderProfile.getInstance().HAS_LICENSE_NUMBER_KR = true;
        }

        LicenseRegionCorrectionResult correctionResult = null;
        // Correction runs only for region-name numbers with the profile option on, and it must
        // come before the sets are built because it rewrites ocrResult.text in place.
        if(MIDReaderProfile.getInstance().SET_USE_LICENSE_REGION_CORRECTION && MIDReaderProfile.getInstance().HAS_LICENSE_NUMBER_KR) {
            correctionResult = correctLicenseRegion(ocrResult.text);
        }

        /** 추출값의 결과는 따로 저장  */
        if(MIDReaderProfile.getInstance().VENDOR != null) {
            // For type 11, some VENDOR values store a shortened plain copy in mLicenseNumber,
            // while mLicenseNumberCrypt always gets the full text together with the field code and
            // VENDOR.
            if (result.type == 11) {
                if (MIDReaderProfile.getInstance().VENDOR.equals("FSB") || MIDReaderProfile.getInstance().VENDOR.equals("dbsb")) {
                    // Caps the plain copy at 28 bytes (7 characters); the temporary array is
                    // zeroed right after it is handed over.
                    int licenseArrLength = 28 > ocrResult.text.length ? ocrResult.text.length : 28;

                    byte[] encLicense = new byte[licenseArrLength];
                    licenseArrLength = encLicense.length > ocrResult.text.length ? ocrResult.text.length : encLicense.length;
                    for (int i = 0; i < licenseArrLength; i++) {
                        encLicense[i] = ocrResult.text[i];
                    }
                    mLicenseNumber = new RecognizeResultInfoSetWithCorrectionResult(context, encLicense, ocrResult.area, correctionResult);
                    CommonUtils.clearByteArray(encLicense);
                    mLicenseNumberCrypt = new RecognizeResultInfoSetWithCorrectionResult(context, ocrResult.text, ocrResult.area, ocrResult.field, MIDReaderProfile.getInstance().VENDOR, correctionResult);
                } else if (MIDReaderProfile.getInstance().VENDOR.equals("suhyup")) {
                    /** 국내 면허번호는 지역명을 지역코드로 변환한 값으로 암호화 결과를 만든다. */
                    mLicenseNumber = new RecognizeResultInfoSetWithCorrectionResult(context, ocrResult.text, ocrResult.area, correctionResult);
                    // The region-name-to-code conversion replaces ocrResult.text after
                    // mLicenseNumber was built, so only mLicenseNumberCrypt sees the code form; on
                    // an encoding error it gets the unconverted text.
                    try {
                        if(MIDReaderProfile.getInstance().HAS_LICENSE_NUMBER_KR) {
                            ocrResult.text = CommonUtils.convertRegionCode(new String(ocrResult.text, "UTF-32LE")).getBytes("UTF-32LE");
                        }
                    } catch (UnsupportedEncodingException e) { CommonUtils.log("e", "mleader error"); }
                    mLicenseNumberCrypt = new RecognizeResultInfoSetWithCorrectionResult(context, ocrResult.text, ocrResult.area, ocrResult.field, MIDReaderProfile.getInstance().VENDOR, correctionResult);
                } else if(MIDReaderProfile.getInstance().VENDOR.equals("allienz")) {
                    /** 앞 16바이트만 별도로 저장 */
                    int licenseArrLength = 16 > ocrResult.text.length ? ocrResult.text.length : 16;
                    // 16 bytes hold 4 characters, and a shorter text leaves zero padding in
                    // licenseArr.
                    byte[] licenseArr = new byte[16];
                    for(int i=0; i<licenseArrLength; i++) {
                        licenseArr[i] = ocrResult.text[i];
                    }
                    mLicenseNumber = new RecognizeResultInfoSetWithCorrectionResult(context, licenseArr, ocrResult.area, correctionResult);
                    mLicenseNumberCrypt = new RecognizeResultInfoSetWithCorrectionResult(context, ocrResult.text, ocrResult.area, ocrResult.field, MIDReaderProfile.getInstance().VENDOR, correctionResult);
                    CommonUtils.clearByteArray(licenseArr);
                } else {
                    mLicenseNumber = new RecognizeResultInfoSetWithCorrectionResult(context, ocrResult.text, ocrResult.area, correctionResult);
                    mLicenseNumberCrypt = new RecognizeResultInfoSetWithCorrectionResult(context, ocrResult.text, ocrResult.area, ocrResult.field, MIDReaderProfile.getInstance().VENDOR, correctionResult);
                }
            }else{
                mLicenseNumber = new RecognizeResultInfoSetWithCorrectionResult(context, ocrResult.text, ocrResult.area, correctionResult);
                mLicenseNumberCrypt = new RecognizeResultInfoSetWithCorrectionResult(context, ocrResult.text, ocrResult.area, ocrResult.field, MIDReaderProfile.getInstance().VENDOR, correctionResult);
            }
        } else {
            mLicenseNumber = new RecognizeResultInfoSetWithCorrectionResult(context, ocrResult.text, ocrResult.area, correctionResult);
            mLicenseNumberCrypt = new RecognizeResultInfoSetWithCorrectionResult(context, ocrResult.text, ocrResult.area, ocrResult.field, MIDReaderProfile.getInstance().VENDOR, correctionResult);
        }
    }

    private void setRecogResultRrn(Context context, IZMobileReaderResult result, IZMobileReaderResultField ocrResult) {
        /*
         * 지역 보정 테스트
         */
        if("ebesttsebe".equalsIgnoreCase(MIDReaderProfile.getInstance().VENDOR)) {
            tmpCorrectLicenseRegion();
        }

        // With NO_RRN only the area is kept, with no text.
        if(MIDReaderProfile.getInstance().NO_RRN) {
            mRrn = new RecognizeResultInfoSet(context, null, ocrResult.area);
        } else {
            // When the result type is 101, an RRN that isn't 13 characters after trim sets valid
            // code 16 on both this object and the reader result.
            if(result.type == 101) {
                    try {
                        String rrn = new String(ocrResult.text, "UTF-32LE");
                        if(rrn.trim().length() != 13) {
                            mValid = 16;
                            result.valid = 16;
                        }
                    } catch (UnsupportedEncodingException e) {
                        if(MIDReaderProfile.getInstance().DEBUGABLE) {
                            e.printStackTrace();
                        } else {
                            CommonUtils.log("e", "error 2");
                        }
                    }
            }

            // rrn holds at most SET_OCR_RRN_LENGTH characters; a setting of 13, for example,
            // copies up to 52 bytes.
            int arrLength = (MIDReaderProfile.getInstance().SET_OCR_RRN_LENGTH * 4) > ocrResult.text.length ? ocrResult.text.length : (MIDReaderProfile.getInstance().SET_OCR_RRN_LENGTH * 4);
            byte[] rrn = new byte[arrLength];
            if (rrn.length >= 0) System.arraycopy(ocrResult.text, 0, rrn, 0, arrLength);

            /** 지정 업체는 mRrn과 mRrnCrypt를 따로 생성한다. */
            if((MIDReaderProfile.getInstance().VENDOR != null) && ((MIDReaderProfile.getInstance().VENDOR.equals("FSB") || MIDReaderProfile.getInstance().VENDOR.equals("allienz")) || MIDReaderProfile.getInstance().VENDOR.equals("dbsb"))) {
                int rrnArrLength = 0;
                if(MIDReaderProfile.getInstance().VENDOR.equals("suhyup") || MIDReaderProfile.getInstance().VENDOR.equals("dbsb")) {
                    rrnArrLength = 28 > ocrResult.text.length ? ocrResult.text.length : 28;
                } else {
                    rrnArrLength = 24 > ocrResult.text.length ? ocrResult.text.length : 24;
                }

                byte[] encRrn = new byte[rrnArrLength];
                System.arraycopy(ocrResult.text, 0, encRrn, 0, encRrn.length);

                mRrn = new RecognizeResultInfoSet(context, encRrn, ocrResult.area);
                Arrays.fill(encRrn, (byte) 0);
                mRrnCrypt = new RecognizeResultInfoSet(context, rrn, ocrResult.area, ocrResult.field, MIDReaderProfile.getInstance().VENDOR);
            } else {
                mRrn = new RecognizeResultInfoSet(context, rrn, ocrResult.area);
                mRrnCrypt = null;
            }
            // The temporary copy is zeroed once the sets have been built from it.
            Arrays.fill(rrn, (byte) 0);
        }
    }
}
