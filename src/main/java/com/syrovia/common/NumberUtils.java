package com.syrovia.common;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;

import java.math.BigDecimal;
import java.util.Locale;

/**
 * 数字字符串处理
 */
public class NumberUtils {

	public static final String DOT = ".";
	public static final String ZERO = "0";

	/**
	 * 两个字符串数字按正序比较大小
	 * 
	 * @see #compareNumeric(String, String, boolean)
	 */
	public static int compareNumericAsc(final String num1, final String num2) {
		return compareNumeric(num1, num2, true);
	}

	/**
	 * 两个字符串数字比较大小
	 * 
	 * @param num1
	 *            用于比较的第一个字符串
	 * @param num2
	 *            用于比较的第二个字符串
	 * @param isAsc
	 *            是否正序
	 * @return 返回两个数字比较的结果{@code num1.compare(num2)}
	 */
	public static int compareNumeric(final String num1, final String num2, boolean isAsc) {
		// Blank sorts before any non-blank value in ascending order, and two blanks are equal. The
		// order flips when isAsc is false.
		int ret;
		if (StringUtils.isBlankOrEmpty(num1)) {
			if (StringUtils.isBlankOrEmpty(num2))
				return 0;

			return isAsc ? -1 : 1;
		}
		if (StringUtils.isBlankOrEmpty(num2)) {
			return isAsc ? 1 : -1;
		}

		// A null here marks text that BigDecimal could not parse. A parsable value always ranks
		// above an unparsable one.
		BigDecimal d1 = null, d2 = null;
		try {
			d1 = new BigDecimal(num1);
		} catch (Throwable e1) {
			e1.printStackTrace();
		}
		try {
			d2 = new BigDecimal(num2);
		} catch (Throwable e2) {
			e2.printStackTrace();
		}

		if (d1 != null) {
			if (d2 != null) {
				try {
					// BigDecimal.compareTo ignores scale, so "1.0" and "1.00" compare equal. "10"
					// ranks above "9", where plain text order would put it below.
					ret = d1.compareTo(d2);
				} catch (Throwable e) {
					e.printStackTrace();
					ret = 0;
				}
			} else {
				ret = 1;
			}
		} else if (d2 != null) {
			ret = -1;
		} else {
			// The text comparison is used only when neither side parses.
			ret = StringUtils.compareNatural(num1, num2);
		}

		// Clamps the result to -1, 0 or 1. Descending order swaps the operands instead of negating
		// the result.
		return isAsc ? Integer.compare(ret, 0) : Integer.compare(0, ret);
	}

	/**
	 * 按升序比较一个数字与0的大小
	 * 
	 * @see #compareToZero(String, boolean)
	 */
	public static int compareToZeroAsc(String num1) {
		return compareToZero(num1, true);
	}

	/**
	 * 比较一个数字与0的大小
	 * 
	 * @param num1
	 *            需要比较的字符串
	 * @param isAsc
	 *            是否升序
	 * @return 比较的结果，参考 {@link #compareNumeric(String, String, boolean)}
	 */
	public static int compareToZero(String num1, boolean isAsc) {
		return compareNumeric(num1, ZERO, isAsc);
	}

	/**
	 * 将一个带小数的数字，后面的小数 设置为指定字体大小
	 * 
	 * @param originStr
	 *            原始字符串
	 * @param sp
	 *            字体大小, sp
	 * @return 返回一个SpannableString
	 */
	public static SpannableString spannableWithDecimalSize(String originStr, float sp) {
		SpannableString spannableString = new SpannableString(StringUtils.nullToEmpty(originStr));
		// The span starts at the dot, so the dot and every digit after it take the new size. Text
		// without a dot comes back unstyled.
		int index = StringUtils.indexOfAnyCharFrom(originStr, DOT, 0);
		if (index < 0)
			return spannableString;
		// The size is rounded to whole units, so 12.6 becomes 13. The true flag makes the size
		// density-independent.
		AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(Math.round(sp), true);
		spannableString.setSpan(sizeSpan, index, StringUtils.lengthSafe(originStr), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return spannableString;
	}

	/**
	 * 将两个整数转换为百分比，四舍五入
	 * 
	 * @param upper
	 *            上
	 * @param lower
	 *            下
	 * @return {@literal upper/lower*100}
	 */
	public static int percentOf(int upper, int lower) {
		// Zero or negative inputs give 0. Rounding is half up: 1 of 3 gives 33, 2 of 3 gives 67,
		// and 3 of 2 gives 150, so results above 100 are possible.
		if (upper > 0 && lower > 0) {
			try {
				return Math.round((float) upper / (float) lower * 100.0f);
			} catch (Throwable th) {
				th.printStackTrace();
			}
		}
		return 0;
	}

	/**
	 * 判断指定字符串是不是数字值
	 * 
	 * @param string
	 *            待测试的字符串
	 * @return 如果为数字值，返回 true；否则 false
	 */
	public static boolean isNumeric(String string) {
		if (StringUtils.isBlankOrEmpty(string))
			return false;
		try {
			// Any form BigDecimal accepts counts as numeric, including signs and exponents such as
			// "-1.5E3". A parse failure returns false.
			new BigDecimal(string);
			return true;
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 判断 input 是否大于或等于指定值
	 * 
	 * @param input
	 *            输入值
	 * @param defValue
	 *            input 为 null 时使用的默认值
	 * @return 如果输入值大于等于 minValue，则返回true, 否则返回false
	 */
	public static boolean isGreaterOrEqual(Integer input, int defValue, int minValue) {
		int num = input != null ? input.intValue() : (defValue);
		return num >= minValue;
	}

	/**
	 * 判断input是否小于或等于指定值
	 * 
	 * @param input
	 *            输入值
	 * @param defValue
	 *            input 为 null 时使用的默认值
	 * @return 如果输入值小于等于 maxValue，则返回true, 否则返回false
	 */
	public static boolean isLessOrEqual(Integer input, int defValue, int maxValue) {
		int num = input != null ? input : (defValue);
		return num <= maxValue;
	}
	/**
	 * 判断input是否小于指定值
	 *
	 * @param input
	 *            输入值
	 * @param defValue
	 *            默认值
	 * @return 如果输入小于指定值
	 */
	public static boolean isLess(Integer input, int defValue, int maxValue) {
		int num = input != null ? input : (defValue);
		return num < maxValue;
	}
	/**
	 * 判断 input是否大于指定值
	 *
	 * @param input
	 *            输入值
	 * @param defValue
	 *            默认值
	 * @return 如果输入大于指定值
	 */
	public static boolean isGreater(Integer input, int defValue, int maxValue) {
		int num = input != null ? input : (defValue);
		return num > maxValue;
	}

	/**
	 * 按例格式化并使用指定的字体大小修饰
	 * 
	 * @see #formatTwoDecimals(String)
	 */
	public static SpannableString spannableFormatted(String input, float sp) {
		return spannableWithDecimalSize(formatTwoDecimals(input), sp);
	}

	/**
	 * 保留两位小数并四舍五入，删除尾部的0，不做规范化处理
	 * 
	 * @param input
	 *            待格式化的字符串
	 * @return 返回格式化后的字符串
	 */
	public static String formatTwoDecimals(String input) {
		return formatDecimal(input, 2, true, false, true);
	}

	/**
	 * 格式化，使用默认值
	 * 
	 * @param input
	 *            待转换的字符串
	 * @param digits
	 *            小数位数
	 * @param truncate
	 *            是否删除尾部的0
	 * @param defValue
	 *            如果转换失败，默认返回的值
	 * @return 转换结果
	 */
	public static String formatDecimalOrDefault(String input, int digits, boolean truncate, String defValue) {
		if (digits < 0)
			digits = 0;
		if (StringUtils.isBlankOrEmpty(input))
			return defValue;
		// The input is standardised before parsing. ".5" becomes "0.5" and leading zeros are
		// trimmed. Everything from a second dot on is cut, so "1.2.3" becomes "1.2".
		String value = input;
		if (value.indexOf(DOT) == 0)
			value = ZERO + value;
		value = trimLeadingZeros(value);

		int index = value.indexOf(DOT);
		int n = value.lastIndexOf(DOT);
		while (index != n && n > 0) {
			value = value.substring(0, n);
			n = value.lastIndexOf(DOT);
		}

		try {
			// Dividing by 1 at the given scale rounds half up, so "2.345" with 2 digits gives 2.35
			// before formatDouble runs.
			BigDecimal Num = (new BigDecimal(value)).divide(new BigDecimal("1"), digits, BigDecimal.ROUND_HALF_UP);
			if (Num == null)
				return formatDouble(0.0D, digits, truncate);
			return formatDouble(Num.doubleValue(), digits, truncate);
		} catch (Throwable e) {
			e.printStackTrace();

			// Any text that still fails to parse yields defValue unchanged.
			return defValue;
		}
	}

	/**
	 * 将字符串，格式化为指定的数字
	 * 
	 * @param input
	 *            待转换的字符串
	 * @param digits
	 *            小数位数
	 * @param truncate
	 *            是否删除尾部的0
	 * @param returnInputIfInputBlank
	 *            如果{@code input}为空，是否直接返回
	 * @param skipStandardization
	 *            是否跳过对字符串的规范化处理
	 * @return 转换结果
	 * @see #formatDecimalOrDefault(String, int, boolean, String)
	 */
	public static String formatDecimal(String input, int digits, boolean truncate, boolean returnInputIfInputBlank,
			boolean skipStandardization) {
		if (digits < 0)
			digits = 0;
		if (StringUtils.isBlankOrEmpty(input))
			return returnInputIfInputBlank ? input : formatDouble(0.0D, digits, truncate);
		String value = input;
		if (!skipStandardization) {
			if (value.indexOf(DOT) == 0)
				value = ZERO + value;
			value = trimLeadingZeros(value);

			int index = value.indexOf(DOT);
			int n = value.lastIndexOf(DOT);
			while (index != n && n > 0) {
				value = value.substring(0, n);
				n = value.lastIndexOf(DOT);
			}

		}
		try {
			BigDecimal Num = (new BigDecimal(value)).divide(new BigDecimal("1"), digits, BigDecimal.ROUND_HALF_UP);
			if (Num == null)
				value = formatDouble(0.0D, digits, truncate);
			else
				value = formatDouble(Num.doubleValue(), digits, truncate);
		} catch (Throwable e) {
			e.printStackTrace();
			// After a parse failure the raw input is kept only when standardisation was skipped.
			// Otherwise the result is zero.
			value = skipStandardization ? input : formatDouble(0.0D, digits, truncate);
		}
		return value;
	}

	/**
	 * 规范化后格式化为2位小数，四舍五入，删除尾部的0
	 * 
	 * @param input
	 *            待转换的字符串
	 * @return 转换结果
	 * @see #formatDecimal(String, int, boolean, boolean, boolean)
	 */
	public static String formatTwoDecimalsNoRound(String input) {
		// Unlike formatTwoDecimals, this standardises first, so "1.2.3" comes out as "1.2" rather
		// than being returned unchanged.
		return formatDecimal(input, 2, true, false, false);
	}

	/**
	 * 格式化为2位小数，四舍五入，删除尾部的0
	 * 
	 * @param input
	 *            待转换的字符串
	 * @param defaultValue
	 *            当字符串转换失败时的默认值
	 * @return 转换结果
	 * @see #formatDecimalOrDefault(String, int, boolean, String)
	 */
	public static String formatTwoDecimalsOrDefault(String input, String defaultValue) {
		return formatDecimalOrDefault(input, 2, true, defaultValue);
	}

	/**
	 * 格式化为2位小数，四舍五入，删除尾部的0。如果转换后的值不大于 0，则返回 ZERO
	 * 
	 * @param input
	 *            待转换的字符串
	 * @return 转换结果
	 * @see #formatDecimal(String, int, boolean, boolean, boolean)
	 */
	public static String formatPositiveOrZero(String input) {
		String temp = formatDecimal(input, 2, true, false, false);
		// Values that round to zero or below, such as "0.004" or "-3", all become "0".
		if (StringUtils.isBlankOrEmpty(temp) || compareToZero(temp, true) <= 0)
			return ZERO;
		return temp;
	}

	/**
	 * 格式化为2位小数，四舍五入，删除尾部的0。如果转换后的值不大于 0，则返回defaultValue
	 * 
	 * @param input
	 *            待转换的字符串
	 * @param defaultValue
	 *            当字符串转换失败时的默认值
	 * @return 转换结果
	 * @see #formatDecimalOrDefault(String, int, boolean, String)
	 */
	public static String formatPositiveOrDefault(String input, String defaultValue) {
		String temp = formatDecimalOrDefault(input, 2, true, defaultValue);
		// A parse failure and a non-positive result both return defaultValue.
		if (StringUtils.isBlankOrEmpty(temp) || compareToZero(temp, true) <= 0)
			return defaultValue;
		return temp;
	}

	/**
	 * 将浮点数格式化，如果 {@code decimals}小于0，则按0位小数处理
	 * 
	 * @param num
	 *            原数
	 * @param decimals
	 *            小数位数
	 * @param truncate
	 *            是否删除尾部的0， {@code true}表示删除
	 * @return 转换结果
	 */
	public static String formatDouble(double num, int decimals, boolean truncate) {
		// Builds a pattern such as "%.2f". A negative count is treated as 0 decimals.
		String value = String.format(Locale.ROOT, "%." + Math.max(decimals, 0) + "f", num);
		return truncate ? trimTrailingZeros(value) : value;
	}

	/**
	 * 整数输出，{@code null}输出{@code defValue},宽度为1
	 * 
	 * @param input
	 *            待转换的数字
	 * @param defValue
	 *            {@code input}为null时的默认值
	 * @return 转换结果
	 * @see #formatInteger(Integer, int, int, boolean)
	 */
	public static String formatInteger(Integer input, int defValue) {
		return formatInteger(input, 1, defValue, false);
	}

	/**
	 * 整数输出，{@code num = null ? iValue : num.intValue()},宽度为{@code digits}
	 * 
	 * @param num
	 *            待转换的数字
	 * @param iValue
	 *            {@code num}为null时的默认值
	 * @param digits
	 *            输出的数字固定宽度
	 * @param zeroIfLess
	 *            是否用0补齐宽度
	 * @return 输出结果
	 * @see #formatDouble(double, int, boolean)
	 */
	public static String formatInteger(Integer num, int digits, int iValue, boolean zeroIfLess) {
		int value = num != null ? num : iValue;
		digits = Math.max(digits, 1);
		if (zeroIfLess)
			return IntValue.formatIntWidth(value, digits);
		// Without zero padding the width is filled with spaces, so 7 at width 3 gives "  7". Wider
		// numbers are never cut.
		return String.format("%" + digits + "d", value);
	}

	/**
	 * 去除小数尾部的零数字例：1.101230000->1.10123
	 * 
	 * @param value
	 *            待处理的字符串
	 * @return 去除指定零数字
	 */
	public static String trimTrailingZeros(String value) {
		if (value == null)
			return null;
		// Text with no dot, or with a dot at index 0, is returned as is.
		if (value.indexOf(DOT) <= 0)
			return value;
		int len = value.length();
		for (int i = len - 1; i >= 0; i--) {
			char mChar = value.charAt(i);
			// Zeros are stripped from the end, then the dot as well if only zeros followed it.
			// "1.500" gives "1.5" and "2.000" gives "2".
			if (mChar == '.') {
				len--;
				break;
			} else if (mChar != '0')
				break;
			len--;
			if (i == 0) {
				len--;
				break;
			}
		}

		value = value.substring(0, len);
		return value;
	}

	/**
	 * 修正字符串头部的多余0
	 * 
	 * @param string
	 *            待修正的字符串
	 * @return 修正后的字符串
	 */
	public static String trimLeadingZeros(String string) {
		// One digit is always kept before the dot, or the last digit when there is no dot. "007"
		// gives "7", "000" gives "0" and "00.5" gives "0.5".
		if (StringUtils.lengthSafe(string) < 2)
			return string;

		// A dot at index 0 or 1 leaves no leading zero that could be removed.
		int temp = string.indexOf(DOT);
		if (temp >= 0 && temp < 2)
			return string;

		int limit = temp > 1 ? temp - 1 : string.length() - 1;
		int zeros = 0;

		// Only '0' characters are counted, so a sign as in "-007" stops the scan and leaves the
		// text unchanged.
		while (zeros < limit && string.charAt(zeros) == '0') {
			zeros++;
		}

		if (zeros != 0)
			return string.substring(zeros);
		return string;
	}
}
