package com.syrovia.common;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The check an organization's unified social credit code passes before it is saved. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CreditCodeUtilsTest {

    @Test
    public void eighteenCharactersWithMatchingCheckCharacter() {
        assertTrue(CreditCodeUtils.isValidCreditCode("91350100M000100Y43"));
        assertTrue(CreditCodeUtils.isValidCreditCode("91110000600037341L"));
        // letters are read without case
        assertTrue(CreditCodeUtils.isValidCreditCode("91110000600037341l"));
    }

    @Test
    public void wrongCheckCharacterLengthOrLetter() {
        assertFalse(CreditCodeUtils.isValidCreditCode("91350100M000100Y44"));
        assertFalse(CreditCodeUtils.isValidCreditCode("91350100M000100Y4"));
        assertFalse(CreditCodeUtils.isValidCreditCode("91350100M000100Y433"));
        // I, O, S, V and Z are not code characters
        assertFalse(CreditCodeUtils.isValidCreditCode("91350100M000100I43"));
        assertFalse(CreditCodeUtils.isValidCreditCode(null));
    }
}
