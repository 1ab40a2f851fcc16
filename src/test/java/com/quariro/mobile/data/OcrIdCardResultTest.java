package com.quariro.mobile.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import java.nio.charset.Charset;
import java.util.Arrays;

/** The ID card result the reader's fields turn into: parsing, checks and masking of the card image. */
@RunWith(RobolectricTestRunner.class)
public class OcrIdCardResultTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /** a driver's licence (type 11), 200x100 white image, with the given RRN */
    private static IZMobileReaderResult licence(String rrn) {
        IZMobileReaderResult result = new IZMobileReaderResult();
        result.type = 11;
        result.rgbWidth = 200;
        result.rgbHeight = 100;
        result.rgbData = new byte[200 * 100 * 4];
        Arrays.fill(result.rgbData, (byte) 0xFF);
        result.rgbDataLen = result.rgbData.length;
        result.fields.add(field(101, rrn, new Rect(40, 50, 140, 60)));
        result.fields.add(field(102, "홍길동", new Rect(40, 10, 100, 20)));
        result.fields.add(field(103, "2020.01.01", new Rect(100, 80, 140, 90)));
        result.fields.add(field(105, "셔울1234567890", new Rect(40, 30, 160, 40)));
        return result;
    }

    private static IZMobileReaderResultField field(int code, String text, Rect area) {
        IZMobileReaderResultField field = new IZMobileReaderResultField();
        field.field = code;
        field.text = text.getBytes(Charset.forName("UTF-32LE"));
        field.area = area;
        return field;
    }

    @After
    public void tearDown() {
        RecognizeResult.getInstance().clean();
        CommonUtils.setValidationCheckLevel(0);
    }

    @Test
    public void fieldsAreParsedAndTheLicenceRegionCorrected() {
        IDCardRecognizeResult card = new IDCardRecognizeResult(licence("9001011234568"), context);

        assertEquals("9001011234568", card.getRrn());
        assertEquals("900101", card.getRrnFrontNum());
        assertEquals("홍길동", card.getName());
        assertEquals("20200101", card.getDate());
        assertEquals("서울1234567890", card.getLicenseNumber());
        assertEquals("서울", card.getLicenseRegionCorrectionResult().getCorrectedRegion());
        assertEquals(new Rect(90, 50, 140, 60), card.getRrnMaskingRect(true));
        assertTrue(card.isCorrectMasking());
    }

    @Test
    public void rrnCheckDigitDecidesValidation() {
        CommonUtils.setValidationCheckLevel(2);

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

        assertEquals(Color.WHITE, masked.getPixel(60, 55));
        assertEquals(Color.BLACK, masked.getPixel(120, 55));
        assertEquals(Color.WHITE, masked.getPixel(110, 85));
        assertEquals(Color.BLACK, masked.getPixel(130, 85));
        assertEquals(Color.WHITE, masked.getPixel(20, 5));
    }
}
