/*
 * Recomputes the daily code from today's date and checks that getDailyCode returns the same value.
 */
package com.syrovia.common;

import static org.junit.Assert.assertEquals;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The token every global-data and summary request carries; the server computes the same. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class DateTimeUtilsTest {

    @Test
    public void dailyCodeIsTodaysDateMixedWithOneOfThreeConstants() {
        LocalDate before = LocalDate.now();
        int code = DateTimeUtils.getDailyCode();
        LocalDate day = LocalDate.now();
        if (!day.equals(before)) code = DateTimeUtils.getDailyCode(); // the call straddled midnight

        // The date becomes an eight-digit yyyymmdd integer; its remainder mod 3 picks one of the
        // three constants, the day of the month is added to that constant, and the sum is XORed
        // with the date.
        int date = day.getYear() * 10000 + day.getMonthValue() * 100 + day.getDayOfMonth();
        int[] constants = {0x123456, 0x234561, 0x456123};
        assertEquals(date ^ (constants[date % 3] + day.getDayOfMonth()), code);
    }
}
