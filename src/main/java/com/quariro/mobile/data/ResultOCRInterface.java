/*
 * Base for OCR result holders: subclasses clear their own data through cleanData, and the helpers
 * here read a RecognizeResultInfoSet in four ways: raw bytes, the bounding Rect, text decoded as
 * UTF-32LE, or text decrypted by a short-lived CryptoManager when the reader profile marks text
 * data as encrypted. getCheckedDate and getCheckedName strip unwanted characters from recognised
 * fields.
 */
package com.quariro.mobile.data;

import android.content.Context;
import android.graphics.Rect;

import com.quariro.mobile.util.CommonUtils;

public abstract class ResultOCRInterface {
    public abstract void cleanData();

    protected String getCheckedDate(String date){
        // Keeps digits only, e.g. "12-34 5" becomes "12345".
        String fixedDate = date.replaceAll("[^0-9]", "");
        return fixedDate;
    }

    protected String getCheckedName(String name){
        // Keeps ASCII letters, Hangul syllables, whitespace and hyphens, e.g. "Kim, J.3" becomes
        // "Kim J".
        String fixedName = name.replaceAll("[^a-zA-Z가-힣\\s\\-]", "");
        return fixedName;
    }

    /***
     * 인식 결과의 원본 데이터를 가져오는 메소드
     */
    protected byte[] getInfo(RecognizeResultInfoSet resultInfo){
        if (resultInfo == null) {
            return null;
        }

        return resultInfo.getInfo();
    }

    /**
     * 데이터 복호화를 호출한다.
     */
    protected String getInfoString(Context context, RecognizeResultInfoSet resultInfo) {
        if (resultInfo == null) {
            return "";
        }

        String result = "";
        // Without the profile flag or a context, nothing is decoded and the result stays "". A new
        // CryptoManager is made and destroyed on each call.
        if(MIDReaderProfile.getInstance().NEED_ENC_TEXT_DATA && context != null) {
            CryptoManager cryptoManager = CryptoManager.newInstance(context);
            if (cryptoManager != null) {
                result = cryptoManager.decryptToString(resultInfo.getInfo());
                cryptoManager.destroy();
            }
        }

        return result;
    }

    /**
     * 데이터 복호화를 호출한다.
     */
    protected String getInfoString(Context context, RecognizeResultInfoSet resultInfo, int start, int end){
        if(resultInfo == null) {
            return "";
        }

        String result = "";
        if(MIDReaderProfile.getInstance().NEED_ENC_TEXT_DATA && context != null) {
            CryptoManager cryptoManager = CryptoManager.newInstance(context);
            if (cryptoManager != null) {
                result = cryptoManager.decryptToString(resultInfo.getInfo());
                cryptoManager.destroy();
            }
        }

        // Example: decrypted "ABCDEFG" with start 2 and end 10 gives "CDEFG". If the text is no
        // longer than start, the whole text is returned.
        if(result.length() > start){
            return result.substring(start, Math.min(end, result.length()));
        }

        return result;
    }

    /**
     * RecognizeResultInfoSet에서 좌표 정보를 가지고 온다.
     */
    protected Rect getRect(RecognizeResultInfoSet resultInfo){
        if (resultInfo == null) {
            // A null input yields a Rect with all four edges set to -1.
            return new Rect(-1, -1, -1, -1);
        }

        return resultInfo.getRect();
    }

    /**
     * RecognizeResultInfoSet에서 문자열 정보를 가지고 온다.
     * 기본 인코딩 타입은 UTF-32LE이어야 한다.
     */
    protected String getInfoString(RecognizeResultInfoSet resultInfo){
        if (resultInfo == null) {
            return "";
        }

        String result = "";
        try {
            // Every character takes four bytes. If decoding throws, the error is logged and "" is
            // returned.
            result = new String(resultInfo.getInfo(), "UTF-32LE").trim();
        } catch (Exception e) {
            CommonUtils.log("e", "exception, when getting InfoString");
        }

        return result;
    }
}
