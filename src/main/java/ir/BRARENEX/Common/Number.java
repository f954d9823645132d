/*
 * Converts digits between Latin, Persian and Arabic-Indic forms, normalises Arabic letters to
 * their Persian forms, shortens counts with K and M suffixes, and gives random IDs for
 * notifications.
 */
package ir.BRARENEX.Common;

import java.util.Random;

/**
 * Digit conversions between Latin, Persian and Arabic-Indic digits, the short like counter, and a
 * random notification ID.
 */
public class Number {
	/**
	 * Indexed by digit value, so PERSIAN[7] is the Persian seven.
	 */
	private static final char[] PERSIAN = {'۰', '۱', '۲', '۳', '۴', '۵', '۶', '۷', '۸', '۹'};
	private static final Random random = new Random();

	/**
	 * Shows the digits of a text as Persian digits ("1,500 تومان" -> "۱,۵۰۰ تومان"); Arabic-Indic
	 * digits become Persian too, everything else stays.
	 */
	public static String toPersianNumber(String text) {
		StringBuilder result = new StringBuilder();
		for (char c : text.toCharArray()) {
			// c - '0' is the digit's value, 0 to 9, used as the index into PERSIAN. The
			// Arabic-Indic range is mapped the same way from its own zero.
			if (c >= '0' && c <= '9') result.append(PERSIAN[c - '0']);
			else if (c >= '٠' && c <= '٩') result.append(PERSIAN[c - '٠']);
			else result.append(c);
		}
		return result.toString();
	}

	/**
	 * Text typed by the user, made to match the Persian text stored in the tables: digits become
	 * Persian and the Arabic Yeh and Kaf (from an Arabic keyboard) become the Persian letters.
	 */
	public static String toPersian(String text) {
		// Digits are converted first, and then the two Arabic forms of Yeh and the Arabic Kaf are
		// replaced in turn.
		return toPersianNumber(text).replace('ي', 'ی').replace('ى', 'ی').replace('ك', 'ک');
	}

	/**
	 * Persian and Arabic-Indic digits back to Latin ones, for numbers that are parsed or dialled.
	 */
	public static String toEnglishNumber(String text) {
		StringBuilder result = new StringBuilder();
		for (char c : text.toCharArray()) {
			if (c >= '۰' && c <= '۹') result.append((char) ('0' + (c - '۰')));
			else if (c >= '٠' && c <= '٩') result.append((char) ('0' + (c - '٠')));
			else result.append(c);
		}
		return result.toString();
	}

	/**
	 * A like count in Persian digits, shortened from a thousand on: 950 -> "۹۵۰", 1250 -> "۱.۲K",
	 * 3000000 -> "۳M". A text that is not a number is only given Persian digits.
	 */
	public static String toCounter(String count) {
		long n;
		try {
			n = Long.parseLong(toEnglishNumber(count).trim());
		} catch (NumberFormatException e) {
			return toPersianNumber(count);
		}
		// Below a thousand the value is shown in full. A number parsed from "0950" is printed
		// again as "۹۵۰".
		if (Math.abs(n) < 1000) return toPersianNumber(String.valueOf(n));
		long unit = Math.abs(n) < 1000000 ? 1000 : 1000000;
		// Tenths are truncated, not rounded: 1999 gives tenths 19 and "۱.۹K". For -1250, tenths is
		// -12, giving "-1" and ".2", so the result is "-۱.۲K".
		long tenths = n * 10 / unit;
		String value = String.valueOf(tenths / 10) + (tenths % 10 == 0 ? "" : "." + Math.abs(tenths % 10));
		return toPersianNumber(value) + (unit == 1000 ? "K" : "M");
	}

	/**
	 * A random non-negative ID, so that each notification gets its own.
	 */
	public static int GetRandom() {
		// Values lie from 0 to Integer.MAX_VALUE - 1, so no ID is negative.
		return random.nextInt(Integer.MAX_VALUE);
	}
}
