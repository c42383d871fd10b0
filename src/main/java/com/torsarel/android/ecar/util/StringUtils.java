/*
 * Static helpers for display and input checks: null-safe emptiness, masking of ID and card
 * numbers, time and distance text, and regex checks. Both masking methods go through mask.
 * isCardId checks the format, then the birth date, then the check digit, and stops at the first
 * failure.
 */
package com.torsarel.android.ecar.util;

import java.util.Calendar;

/**
 * 字符串工具：判空、显示格式化和输入校验
 */
public class StringUtils {

	/** ISO 7064 MOD 11-2 的加权因子 */
	private static final int[] CARD_ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	/** 余数 0..10 对应的校验码 */
	private static final char[] CARD_ID_CHECKS = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean isNullOrEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * null 显示为空串
	 */
	public static String convertNull(String str) {
		return str == null ? "" : str;
	}

	/**
	 * 身份证号脱敏：保留前3位和后4位，如 110***********002X
	 */
	public static String getFormatCardID(String cardId) {
		// With seven chars or fewer, keeping 3 plus 4 would leave nothing to mask, so the text is
		// returned as it is.
		if (isNullOrEmpty(cardId) || cardId.length() <= 7) {
			return convertNull(cardId);
		}
		return mask(cardId, 3, 4);
	}

	/**
	 * 银行卡号（或证件号）脱敏：保留前4位和后4位，每4位一组，如 6222 **** **** 1234
	 */
	public static String getFormatBankCard(String cardNo) {
		if (isNullOrEmpty(cardNo) || cardNo.length() <= 8) {
			return convertNull(cardNo);
		}
		// Grouping runs on the masked text, and a space goes before every index divisible by 4, so
		// 16 chars become four groups.
		String masked = mask(cardNo, 4, 4);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < masked.length(); i++) {
			if (i > 0 && i % 4 == 0) {
				sb.append(' ');
			}
			sb.append(masked.charAt(i));
		}
		return sb.toString();
	}

	private static String mask(String str, int head, int tail) {
		StringBuilder sb = new StringBuilder(str.substring(0, head));
		// Stars fill from head up to length - tail. The callers' length checks make sure there is
		// at least one star.
		for (int i = head; i < str.length() - tail; i++) {
			sb.append('*');
		}
		sb.append(str.substring(str.length() - tail));
		return sb.toString();
	}

	/**
	 * 骑行计时显示，秒数转成 HH:mm:ss，如 3725 -> 01:02:05；小时可超过24
	 */
	public static String getTime(int seconds) {
		if (seconds < 0) {
			seconds = 0;
		}
		return String.format("%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
	}

	/**
	 * 行程用时，毫秒转成 "X小时Y分钟"，不足1小时为 "Y分钟"，不足1分钟为 "Z秒"
	 */
	public static String getTripTime(int millis) {
		// Partial seconds are dropped, so 59999 ms shows as 59秒 and anything below 1000 ms as 0秒.
		int seconds = millis < 0 ? 0 : millis / 1000;
		int hours = seconds / 3600;
		int minutes = seconds % 3600 / 60;
		// Once hours or minutes show, seconds are left out: 3725000 ms gives 1小时2分钟.
		if (hours > 0) {
			return hours + "小时" + minutes + "分钟";
		}
		if (minutes > 0) {
			return minutes + "分钟";
		}
		return seconds + "秒";
	}

	/**
	 * 行程距离（米）：不足1000为 "N米"，否则 "N.N公里"，如 1500 -> 1.5公里
	 */
	public static String getTripDistance(long meters) {
		if (meters < 1000) {
			return meters + "米";
		}
		// One decimal place, so 1234 m gives 1.2公里. Negative values take the first branch, for
		// example "-5米".
		return String.format("%.1f公里", meters / 1000f);
	}

	/**
	 * 总里程（米），格式同 getTripDistance
	 */
	public static String getTripTotalDistance(long meters) {
		return getTripDistance(meters);
	}

	/**
	 * 18位身份证号：17位数字加一位数字或X，出生日期合理，校验码符合 ISO 7064 MOD 11-2
	 */
	public static boolean isCardId(String cardId) {
		if (cardId == null || !cardId.matches("^\\d{17}[\\dX]$")) {
			return false;
		}
		// Digits 7 to 14 hold the birth date as yyyyMMdd.
		int year = Integer.parseInt(cardId.substring(6, 10));
		int month = Integer.parseInt(cardId.substring(10, 12));
		int day = Integer.parseInt(cardId.substring(12, 14));
		Calendar now = Calendar.getInstance();
		if (year < 1900 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar birth = Calendar.getInstance();
		birth.clear();
		birth.set(year, month - 1, 1);
		// The month's real length comes from getActualMaximum on its 1st, so leap years are
		// handled: 20000229 passes and 19000229 fails.
		if (day > birth.getActualMaximum(Calendar.DAY_OF_MONTH)) {
			return false;
		}
		birth.set(Calendar.DAY_OF_MONTH, day);
		// birth is at midnight, so a birth date of today passes and only future dates are
		// rejected.
		if (birth.after(now)) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (cardId.charAt(i) - '0') * CARD_ID_WEIGHTS[i];
		}
		// The weighted sum of the first 17 digits, mod 11, picks the expected char. The regex
		// already lets through only an uppercase X.
		return cardId.charAt(17) == CARD_ID_CHECKS[sum % 11];
	}

	/**
	 * 11位数字
	 */
	public static boolean isElevenNumber(String str) {
		return str != null && str.matches("^\\d{11}$");
	}

	/**
	 * 大陆手机号：1[3-9]开头的11位数字
	 */
	public static boolean isPhoneNumber(String str) {
		return str != null && str.matches("^1[3-9]\\d{9}$");
	}

	/**
	 * 整数或小数（可带负号），可直接 Float.parseFloat
	 */
	public static boolean isNumberString(String str) {
		return str != null && str.matches("^-?\\d+(\\.\\d+)?$");
	}
}
