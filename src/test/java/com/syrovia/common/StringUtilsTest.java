package com.syrovia.common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The masks the Home title and the login screen show, and the password hash sent at login. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class StringUtilsTest {

    @Test
    public void phoneNumbersKeepHeadAndTail() {
        assertEquals("138****5678", StringUtils.maskPhoneNumber("13812345678"));
        // too short for 3 + 4 + 4: head and tail shrink first
        assertEquals("1*****78", StringUtils.maskPhoneNumber("12345678"));
        assertEquals("", StringUtils.maskPhoneNumber(""));
    }

    @Test
    public void namesKeepFirstAndLastCharacter() {
        assertEquals("危*司", StringUtils.maskMiddle("危废处置有限公司"));
        // three characters or fewer stay readable
        assertEquals("张三丰", StringUtils.maskMiddle("张三丰"));
    }

    @Test
    public void passwordsAreFullyMasked() {
        String password = "abc123";
        assertEquals("******", StringUtils.maskPartial(password, 0, 0, password.length()));
        assertEquals("*", StringUtils.maskPartial("x", 0, 0, 1));
    }

    @Test
    public void passwordHashIsUpperCaseMd5OfPasswordAndAt() {
        assertEquals("778B138AECCCBB24B2F4ED3F10917934", StringUtils.encodeKey("abc"));
        assertEquals(StringUtils.encodeKey(""), StringUtils.encodeKey(null));
        // Base64 wrapped or not hashes the same, so stored images are recognised
        assertEquals(HashUtils.computeHash("QUJD\nREVG\n"), HashUtils.computeHash("QUJDREVG"));
    }
}
