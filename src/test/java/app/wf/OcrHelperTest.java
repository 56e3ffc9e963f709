package app.wf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Home decides with this rule whether a scanned text is a label code to decode on the server. */
@RunWith(RobolectricTestRunner.class)
public class OcrHelperTest {

    @Test
    public void builtInPatternKnowsTheLabelTextForms() {
        // no pattern stored yet: the built-in one decides
        assertTrue(OcrHelper.isQrCodeValid("危险废物\n数字识别码：ABCD-1234-5678"));
        assertTrue(OcrHelper.isQrCodeValid("{\"name\":\"x\", \"ewmwb\" : \"AF0123456789abcdef0123456789abcdef012345\"}"));
        assertTrue(OcrHelper.isQrCodeValid("https://example.org/xmwf/abc"));
        assertFalse(OcrHelper.isQrCodeValid("随便一段文字"));
    }

    @Test
    public void builtInPatternFindsTheLabelledCreditCode() {
        // a business licence's text: the label, a colon with or without spaces, the code
        assertTrue(OcrHelper.isScIdValid("统一社会信用代码：91350100M000100Y43"));
        assertTrue(OcrHelper.isScIdValid("统一社会信用代码 : 91350100M000100Y43;"));
    }
}
