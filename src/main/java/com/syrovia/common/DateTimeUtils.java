/*
 * Parses, formats, compares and shifts date-time strings using one shared SimpleDateFormat per
 * TimeFormat constant. Each use of a shared formatter is wrapped in synchronized, because
 * SimpleDateFormat keeps mutable parse state. Failures are logged and reported as null, "" or 0
 * instead of being thrown. Most helpers parse through parseDate and then format through
 * formatDateInFormat, so a string must match the chosen pattern to be usable.
 */
package com.syrovia.common;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Suppresses the lint warning about SimpleDateFormat using the default locale; all formatters here
 * use the default locale and time zone.
 */
@SuppressLint("SimpleDateFormat")
public class DateTimeUtils {

    public static final AppLogger log = AppLogger.get("DzCommon");

    /**
     * 时间格式的枚举
     */
    public enum TimeFormat {
        Year        ("yyyy"),
        Month       ("yyyy-MM"),
        Day         ("yyyy-MM-dd"),
        Minute      ("yyyy-MM-dd HH:mm"),
        Second      ("yyyy-MM-dd HH:mm:ss"),
        MilliSecond ("yyyy-MM-dd HH:mm:ss.SSS"),
        Time        ("HH:mm");

        /**
         * Created once at enum initialisation and shared by every caller and thread, which is why
         * formatting and parsing lock on this object.
         */
        public final SimpleDateFormat timeFormat;

        TimeFormat(String pattern) {
            this(new SimpleDateFormat(pattern));
        }

        TimeFormat(SimpleDateFormat timeFormat) {
            this.timeFormat = timeFormat;
        }

        @NonNull
        @Override
        public String toString() {
            // Returns the pattern, e.g. Day gives "yyyy-MM-dd". It is used in log messages.
            return timeFormat.toPattern();
        }
    }

    /**
     * 对比两个时间，默认时间格式为完整格式
     *
     * @param fromTime
     * @param toTime
     * @param ascending
     * @return
     */
    public static int compareDates(String fromTime, String toTime, boolean ascending) {
        return compareDatesWithFormat(fromTime, toTime, ascending, null);
    }

    /**
     * 对比两个时间，带时间格式
     *
     * @param fromTime
     * @param toTime
     * @param ascending
     * @param timeFormat : 指定格式，如果为null，则默认为完整格式
     * @return
     */
    public static int compareDatesWithFormat(String fromTime, String toTime, boolean ascending, TimeFormat timeFormat) {
        // Null handling: two nulls compare equal. In ascending order a null sorts before a
        // non-null value, and descending order reverses this.
        if (fromTime == null) {
            return toTime == null ? 0 : (ascending ? -1 : 1);
        } else if (toTime == null) {
            return ascending ? 1 : -1;
        }

        // The default pattern requires milliseconds. "2024-03-05 10:00:00" has no ".SSS" part, so
        // it fails to parse and falls through to the branches below.
        timeFormat = timeFormat == null ? TimeFormat.MilliSecond : timeFormat;

        Date fromDate = parseDate(fromTime, timeFormat);
        Date toDate = parseDate(toTime, timeFormat);

        if (fromDate != null) {
            if (toDate != null) {
                int ret = fromDate.compareTo(toDate);
                // Normalises the result to -1, 0 or 1, and swaps the operands for descending
                // order.
                return ascending ? Integer.compare(ret, 0) : Integer.compare(0, ret);
            } else {
                // A string that parses sorts after one that does not in ascending order, matching
                // the placement of nulls.
                return ascending ? 1 : -1;
            }
        } else if (toDate != null) {
            return ascending ? -1 : 1;
        } else {
            // When neither side parses, the raw strings are ordered by
            // StringUtils.compareNaturalOrdered in the requested direction.
            return StringUtils.compareNaturalOrdered(fromTime, toTime, ascending);
        }
    }

    /**
     * 按天比较两个时间，即返回StringA是否>=StringB
     *
     * @param fromTime
     * @param toTime
     * @return
     */
    public static boolean isSameDay(String fromTime, String toTime) {
        // The Day pattern reads only the leading "yyyy-MM-dd", because DateFormat.parse(String)
        // ignores trailing text. So "2024-03-05 23:00:00" becomes midnight of that day, and the
        // result is whether fromTime's day is on or after toTime's day.
        return isNotBefore(fromTime, toTime, TimeFormat.Day);
    }

    /**
     * 检查两个时间是否满足前者不小于后者的条件，即返回StringA是否>=StringB
     *
     * @param fromTime
     * @param toTime
     * @param timeFormat
     * @return
     */
    public static boolean isNotBefore(String fromTime, String toTime, TimeFormat timeFormat) {
        Date fromDate = parseDate(fromTime, timeFormat);
        Date toDate = parseDate(toTime, timeFormat);

        // The non-short-circuit & evaluates both null checks. The following && still stops before
        // getTime is called, so either side null or unparseable yields false.
        return (fromDate != null) & (toDate != null) && fromDate.getTime() >= toDate.getTime();
    }

    /**
     * 获取当前时间，精确到秒
     *
     * @return
     */
    public static String getCurrentTime() {
        return formatDate(new Date());
    }

    /**
     * 获取当前时间，指定格式
     *
     * @param timeFormat
     * @return
     */
    public static String getCurrentTimeInFormat(TimeFormat timeFormat) {
        return formatDateInFormat(new Date(), timeFormat);
    }

    /**
     * 获取当前时间，自定义格式
     *
     * @param pattern
     * @return
     */
    public static String getCurrentTimeWithPattern(String pattern) {
        return formatDateWithPattern(new Date(), pattern);
    }

    /**
     * 将时间转换成字符串，精确到秒
     *
     * @param timestamp
     * @return
     */
    public static String formatTimestamp(long timestamp) {
        return formatTimestampInFormat(timestamp, TimeFormat.Second);
    }

    /**
     * 将时间转换成字符串，指定格式
     *
     * @param timestamp
     * @param timeFormat
     * @return
     */
    public static String formatTimestampInFormat(long timestamp, TimeFormat timeFormat) {
        return formatDateInFormat(new Date(timestamp), timeFormat);
    }

    /**
     * 将时间转换成字符串，精确到秒
     *
     * @param date
     * @return
     */
    public static String formatDate(Date date) {
        return formatDateInFormat(date, TimeFormat.Second);
    }

    /**
     * 将时间转换成字符串，指定格式
     *
     * @param date
     * @param timeFormat
     * @return
     */
    public static String formatDateInFormat(Date date, TimeFormat timeFormat) {

        // A null date returns null without logging. Format errors are logged and also return null.
        if (date == null) return null;

        try {
            synchronized (timeFormat.timeFormat) {
                return timeFormat.timeFormat.format(date);
            }
        } catch (Exception e) {
            log.errorFormat("", "DzTime.getShownTime(%s, %s) failed for %s", date, timeFormat.toString(), e.toString());
        }

        return null;
    }

    /**
     * 将时间转换成字符串，自定义格式
     *
     * @param date
     * @param pattern
     * @return
     */
    public static String formatDateWithPattern(Date date, String pattern) {

        if (date == null) return null;

        try {
            // A new formatter is built per call, so no lock is needed. An invalid pattern throws
            // IllegalArgumentException, which is caught and returns null.
            return new SimpleDateFormat(pattern).format(date);
        } catch (Exception e) {
            log.errorFormat("", "DzTime.getShownTime(%s, %s) failed for %s", date, pattern, e.toString());
        }

        return null;
    }

    /**
     * 以天数返回两个精确时间的间隔天数<br>
     * 保证fromDate > toDate，否则返回负值
     *
     * @param fromTime fromDate
     * @param toTime   toDate
     * @return 返回一个整数的天数，即两个时间按天对齐的天数
     */
    public static int getDaysBetween(String fromTime, String toTime) {
        // Stays 0 when either side fails to parse, so a failure cannot be told apart from the same
        // day.
        int ret = 0;
        try {
            TimeFormat timeFormat = TimeFormat.Day;

            Date fromDate = parseDate(fromTime, timeFormat);
            Date toDate = parseDate(toTime, timeFormat);

            if ((fromDate != null) & (toDate != null)) {
                // There are 86400000 ms in a day, and rounding absorbs a daylight-saving hour. Two
                // midnights three days apart give 3, and a fromTime earlier than toTime gives a
                // negative value.
                ret = (int) (Math.round(((double) fromDate.getTime() - toDate.getTime()) / 86400000d));
            }
        } catch (Exception e) {
            log.errorFormat("", "DzTime.getTimeDifference(%s, %s) failed for %s", fromTime, toTime, e.toString());
        }

        return ret;
    }

    /**
     * 获取一个时间哈希码
     *
     * @return
     */
    public static int getDailyCode() {

        Calendar calendar = Calendar.getInstance();
        // MONTH is zero-based, hence the +1. For 2024-03-05 the value is 20240305; its digit sum
        // is 16, and 16 % 3 = 1 selects case 1.
        int result = calendar.get(Calendar.YEAR) * 10000 + (calendar.get(Calendar.MONTH)+1) * 100 + calendar.get(Calendar.DATE);

        // The branch chosen depends on the day value, so the mixing constant changes from day to
        // day. The % 100000000 limits the result to at most eight digits for the positive values
        // produced here.
        switch(result % 3) {
            case 1:  // 再Hash一次
                result = (result ^ (0x234561 + calendar.get(Calendar.DATE))) % 100000000;

                return result;
            case 2:  // 再Hash一次
                result = (result ^ (0x456123 + calendar.get(Calendar.DATE))) % 100000000;

                return result;
            default: // 再Hash一次
                result = (result ^ (0x123456 + calendar.get(Calendar.DATE))) % 100000000;

                return result;
        }
    }

    /**
     * 给一个时间添加若干天得到一个新的时间，返回格式和源字符串保持一致<br>
     * 正值天数为向后推进天数，负值天数为向前退回天数
     *
     * @param timeString 源时间字符串
     * @param days       需要加减的天数
     * @return 新的时间字符串，失败时返回空字符串
     */
    public static String addDays(String timeString, int days) {
        // The input must match the Second pattern, the output is always in the Second pattern, and
        // an empty or unparseable input returns "". days * 86400 is int arithmetic, so it
        // overflows beyond about 24855 days.
        String result = "";
        if (!TextUtils.isEmpty(timeString)) {
            try {
                Date date = parseDateTime(timeString);
                if (date != null) {
                    // Dividing and then multiplying by 1000 drops the milliseconds. For
                    // "2024-03-05 10:00:00" with days = 2, 172800 seconds are added, giving
                    // "2024-03-07 10:00:00" unless a daylight-saving change falls in between.
                    date.setTime((date.getTime() / 1000 + days * 24 * 60 * 60) * 1000);
                    result = formatDate(date);
                }
            } catch (Exception e) {
                log.errorFormat("", "DzTime.regulationByDay(%s, %d) failed for %s", timeString, days, e.toString());
            }
        }
        return result;
    }

    /**
     * 给一个时间添加若干分钟得到一个新的时间，返回格式和源字符串保持一致<br>
     * 正值分钟为向后推进分钟数，负值分钟为向前退回分钟数
     *
     * @param timeString 源时间字符串
     * @param minutes    需要加减的分钟
     * @return 新的时间字符串，失败时返回空字符串
     */
    public static String addMinutes(String timeString, int minutes) {
        String result = "";
        if (!TextUtils.isEmpty(timeString)) {
            try {
                Date date = parseDateTime(timeString);
                if (date != null) {
                    // For "2024-03-05 23:50:00" with minutes = 15, 900 seconds are added, giving
                    // "2024-03-06 00:05:00".
                    date.setTime((date.getTime() / 1000 + minutes * 60) * 1000);
                    result = formatDate(date);
                }
            } catch (Exception e) {
                log.errorFormat("", "DzTime.regulationByMinute(%s, %d) failed for %s", timeString, minutes, e.toString());
            }
        }
        return result;
    }

    /**
     * This is an instance method, unlike the rest of the class. It parses with format1 and
     * re-formats with format2, e.g. "2024-03-05 10:20" from Minute to Day gives "2024-03-05". A
     * failed parse returns null through formatDateInFormat's null check.
     */
    public String convertDateFormat(String source, TimeFormat format1, TimeFormat format2) {
        if (format1 != null && format2 != null && !StringUtils.isBlankOrEmpty(source)) {
            return formatDateInFormat(parseDate(source, format1), format2);
        }
        return null;
    }

    /**
     * 将一个字符串转换成yyyy-MM-dd HH:mm:ss格式的时间，精确到秒
     */
    public static Date parseDateTime(String source) {
        return parseDate(source, TimeFormat.Second);
    }

    /**
     * 将指定格式的字符串转换成Date
     *
     * @param source
     * @param timeFormat
     * @return
     */
    public static Date parseDate(String source, TimeFormat timeFormat) {
        // An empty or null source returns null without logging. A mismatch with the pattern throws
        // ParseException, which is logged and returns null.
        try {
            if (!TextUtils.isEmpty(source)) {
                synchronized (timeFormat.timeFormat) {
                    return timeFormat.timeFormat.parse(source);
                }
            }
        } catch (Exception e) {
            log.errorFormat("", "DzTime.valueOf(%s, %s) failed for %s", source, timeFormat.toString(), e.toString());
        }

        return null;
    }

    /**
     * 将指定格式的字符串转换成Date
     *
     * @param source
     * @param pattern
     * @return
     */
    public static Date parseDateWithPattern(String source, String pattern) {
        try {
            if (!TextUtils.isEmpty(source)) {
                // A new formatter is built per call, so no lock is needed. An invalid pattern is
                // caught and logged like a parse failure.
                return new SimpleDateFormat(pattern).parse(source);
            }
        } catch (Exception e) {
            log.errorFormat("", "DzTime.valueOf(%s, %s) failed for %s", source, pattern, e.toString());
        }

        return null;
    }

}
