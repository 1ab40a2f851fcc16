/*
 * Robolectric tests for IDCardRecognizeResult and the RecognizeResult singleton. licence builds
 * reader output with UTF-32LE field text over a white pixel buffer. passport stores a PNG origin
 * and feeds it a passport result. Each test then checks parsed values, the validation outcome,
 * mask pixels or how an undecodable origin is handled. RecognizeResult, MIDReaderProfile and the
 * validation level are process-wide, so tearDown cleans the result and puts back each flag the
 * tests change, letting tests run in any order.
 */
package com.quariro.mobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;

import com.quariro.izmobilereader.IZMobileReaderResult;
import com.quariro.izmobilereader.IZMobileReaderResultField;
import com.quariro.mobile.util.CommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * The ID card result the reader's fields turn into: parsing, checks and masking of the card image;
 * the passport masks and the image holders' origin and back side.
 */
@RunWith(RobolectricTestRunner.class)
public class OcrIdCardResultTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** a driver's licence (type 11), 200x100 white image, with the given RRN */
    private static IZMobileReaderResult licence(String rrn) {
        IZMobileReaderResult result = new IZMobileReaderResult();
        result.type = 11;
        result.rgbWidth = 200;
        result.rgbHeight = 100;
        // Four bytes per pixel, all 0xFF, so every pixel is opaque white whatever the channel
        // order.
        result.rgbData = new byte[200 * 100 * 4];
        Arrays.fill(result.rgbData, (byte) 0xFF);
        result.rgbDataLen = result.rgbData.length;
        // The field rectangles are in image coordinates: the RRN sits at x 40-140, y 50-60 and the
        // date at x 100-140, y 80-90. The mask pixel checks sample inside these.
        result.fields.add(field(101, rrn, new Rect(40, 50, 140, 60)));
        result.fields.add(field(102, "홍길동", new Rect(40, 10, 100, 20)));
        result.fields.add(field(103, "2020.01.01", new Rect(100, 80, 140, 90)));
        // The region text here differs from the "서울" expected after correction, which gives the
        // licence region correction something to fix.
        result.fields.add(field(105, "셔울1234567890", new Rect(40, 30, 160, 40)));
        return result;
    }

    private static IZMobileReaderResultField field(int code, String text, Rect area) {
        IZMobileReaderResultField field = new IZMobileReaderResultField();
        field.field = code;
        // Field text is supplied as UTF-32LE bytes, four per character.
        field.text = text.getBytes(Charset.forName("UTF-32LE"));
        field.area = area;
        return field;
    }

    /** a PNG of the given size in one colour */
    private static byte[] png(int width, int height, int colour) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** a passport (type 50) on a white origin of the given size, personal number at (10,10)-(80,20) */
    private RecognizeResult passport(Rect guide, int width, int height) {
        // getInstance returns the shared result, so the helper refills the same object that
        // tearDown cleans.
        RecognizeResult result = RecognizeResult.getInstance();
        result.storeOrigin(context, png(width, height, Color.WHITE));
        IZMobileReaderResult passport = new IZMobileReaderResult();
        passport.type = 50;
        passport.guideRect = guide;
        passport.fields.add(field(617, "1234567", new Rect(10, 10, 80, 20)));
        result.setRecognizeResult(context, 353637664, passport, 0f);
        return result;
    }

    @After
    public void tearDown() {
        RecognizeResult.getInstance().clean();
        CommonUtils.setValidationCheckLevel(0);
        MIDReaderProfile profile = MIDReaderProfile.getInstance();
        profile.NEED_ENC_TEXT_DATA = false;
        profile.NEED_ENC_IMAGE_DATA = false;
        profile.NO_RRN = false;
        profile.SET_USER_SCREEN_PORTRAIT = false;
    }

    @Test
    public void fieldsAreParsedAndTheLicenceRegionCorrected() {
        IDCardRecognizeResult card = new IDCardRecognizeResult(licence("9001011234568"), context);

        // The front number is the RRN's first six digits, and the date comes back without its
        // dots.
        assertEquals("9001011234568", card.getRrn());
        assertEquals("900101", card.getRrnFrontNum());
        assertEquals("홍길동", card.getName());
        assertEquals("20200101", card.getDate());
        assertEquals("서울1234567890", card.getLicenseNumber());
        assertEquals("서울", card.getLicenseRegionCorrectionResult().getCorrectedRegion());
        // The expected mask keeps the RRN field's top, bottom and right edge but starts at x 90,
        // so the front of the number stays visible.
        assertEquals(new Rect(90, 50, 140, 60), card.getRrnMaskingRect(true));
        assertTrue(card.isCorrectMasking());
    }

    @Test
    public void rrnCheckDigitDecidesValidation() {
        CommonUtils.setValidationCheckLevel(2);

        // At level 2 the outcome turns on the RRN's last digit: ending in 8 passes, ending in 7
        // fails, and getValid then reports 16.
        assertTrue(new IDCardRecognizeResult(licence("9001011234568"), context).checkValidationByLevel(context));
        IDCardRecognizeResult wrong = new IDCardRecognizeResult(licence("9001011234567"), context);
        assertFalse(wrong.checkValidationByLevel(context));
        assertEquals(16, wrong.getValid());
    }

    @Test
    public void maskedImageHidesTheBackOfRrnAndDate() {
        RecognizeResult result = RecognizeResult.getInstance();
        result.setRecognizeResult(context, 353637664, licence("9001011234568"), 0f);

        Bitmap masked = result.getRecogResultImage(true);

        // The sample points are (60,55) in the RRN front, which stays white, and (120,55) in its
        // back, which turns black. In the date row, (110,85) stays white and (130,85) is black.
        // (20,5), outside every field, stays white.
        assertEquals(Color.WHITE, masked.getPixel(60, 55));
        assertEquals(Color.BLACK, masked.getPixel(120, 55));
        assertEquals(Color.WHITE, masked.getPixel(110, 85));
        assertEquals(Color.BLACK, masked.getPixel(130, 85));
        assertEquals(Color.WHITE, masked.getPixel(20, 5));
    }

    @Test
    public void residentCardWithoutLicenceNumberIsValidated() {
        CommonUtils.setValidationCheckLevel(2);
        IZMobileReaderResult resident = licence("9001011234568");
        resident.type = 10;
        // Index 3 is the field coded 105, the licence number, so the type 10 card has none and
        // must still validate.
        resident.fields.remove(3);

        assertTrue(new IDCardRecognizeResult(resident, context).checkValidationByLevel(context));
    }

    @Test
    public void rrnLeftOutByTheProfileSkipsTheCheckDigit() {
        CommonUtils.setValidationCheckLevel(2);
        MIDReaderProfile.getInstance().NO_RRN = true;

        assertTrue(new IDCardRecognizeResult(licence("9001011234568"), context).checkValidationByLevel(context));
    }

    @Test
    public void encryptedRrnIsCheckedOnItsDigits() {
        CommonUtils.setValidationCheckLevel(2);
        // With text encryption on, the check still runs on the RRN digits, so the wrong final
        // digit fails as before.
        MIDReaderProfile.getInstance().NEED_ENC_TEXT_DATA = true;

        assertTrue(new IDCardRecognizeResult(licence("9001011234568"), context).checkValidationByLevel(context));
        assertFalse(new IDCardRecognizeResult(licence("9001011234567"), context).checkValidationByLevel(context));
    }

    @Test
    public void newResultIsMaskedWhenItsFaceCannotBeCut() {
        RecognizeResult result = RecognizeResult.getInstance();
        result.setRecognizeResult(context, 353637664, licence("9001011234568"), 0f);
        // The masked image for the first result is requested before the second result replaces it.
        result.getRecogResultImage(true);
        IZMobileReaderResult next = licence("9001011234568");
        // The added field's area reaches y 130, below the 100-pixel-high image; the back of the
        // RRN must still come out black.
        next.fields.add(field(106, "", new Rect(0, 90, 50, 130)));
        result.setRecognizeResult(context, 353637664, next, 0f);

        assertEquals(Color.BLACK, result.getRecogResultImage(true).getPixel(120, 55));
    }

    @Test
    public void encryptedOriginThatCannotBeDecodedHasNoResolution() {
        MIDReaderProfile.getInstance().NEED_ENC_IMAGE_DATA = true;
        RecognizeResult result = RecognizeResult.getInstance();
        result.storeOrigin(context, "no image".getBytes());

        // For an origin that cannot be decoded, the resolution getter returns a message string
        // instead of a size.
        assertEquals("ORIGIN IMAGE IS NOT EXSIST!!", result.getOriginImageResolution());
    }

    @Test
    public void originThatCannotBeDecodedGivesNoBackSide() {
        // Plain and encrypted storage go through the same steps, and clean resets the singleton
        // between rounds.
        for (boolean encrypted : new boolean[] {false, true}) {
            MIDReaderProfile.getInstance().NEED_ENC_IMAGE_DATA = encrypted;
            RecognizeResult result = RecognizeResult.getInstance();
            result.storeOrigin(context, "no image".getBytes());

            result.setBacksideBitmap(new Rect(0, 0, 10, 10));
            assertNull(result.getBacksideImage(false));
            result.clean();
        }
    }

    @Test
    public void originSetAsTheRecognizedImageIsReadAsPixels() {
        for (boolean encrypted : new boolean[] {false, true}) {
            MIDReaderProfile.getInstance().NEED_ENC_IMAGE_DATA = encrypted;
            RecognizeResult result = RecognizeResult.getInstance();
            result.storeOrigin(context, png(60, 40, Color.GREEN));
            result.setRecognizeResult(context, 353637664, licence("9001011234568"), 0f);
            // setRecognizedBitmap makes the stored 60x40 green origin the recognised image in
            // place of licence's 200x100 white buffer. Width 60 and a green pixel show that the
            // origin was used.
            result.setRecognizedBitmap();

            Bitmap recognized = result.getRecogResultImage(false);
            assertEquals(60, recognized.getWidth());
            assertEquals(Color.GREEN, recognized.getPixel(5, 5));
            result.clean();
        }
    }

    @Test
    public void passportPersonalNumberMaskStaysPutOnEveryCall() {
        // The guide covers the whole 100x50 origin.
        RecognizeResult result = passport(new Rect(0, 0, 100, 50), 100, 50);

        // (79,15) is the last column inside the personal-number rectangle, whose right edge of 80
        // is exclusive. Two identical calls must give identical pixels, so repeated calls do not
        // move the mask.
        Bitmap first = result.getRecogResultImage(false, true, false, false, Color.BLACK, 6);
        Bitmap second = result.getRecogResultImage(false, true, false, false, Color.BLACK, 6);
        assertEquals(Color.BLACK, first.getPixel(79, 15));
        assertTrue(first.sameAs(second));
    }

    @Test
    public void portraitPassportImageIsNotTurnedAgain() {
        MIDReaderProfile.getInstance().SET_USER_SCREEN_PORTRAIT = true;

        // A portrait origin and guide on a portrait screen: width 100 shows the image was not
        // turned, and the mask is still at the field.
        Bitmap masked = passport(new Rect(0, 0, 100, 200), 100, 200).getRecogResultImage(false, true, false, false, Color.BLACK, 6);
        assertEquals(100, masked.getWidth());
        assertEquals(Color.BLACK, masked.getPixel(79, 15));
    }

    @Test
    public void passportWithoutGuideIsMaskedWhole() {
        // Without a guide rectangle, the mask is still drawn at the field's position on the full
        // 100-pixel-wide origin.
        Bitmap masked = passport(null, 100, 50).getRecogResultImage(false, true, false, false, Color.BLACK, 6);

        assertEquals(100, masked.getWidth());
        assertEquals(Color.BLACK, masked.getPixel(79, 15));
    }
}
