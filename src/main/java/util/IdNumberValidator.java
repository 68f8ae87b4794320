/*
 * Accepts an 18-character ID number only if all three checks pass: the first 17 characters are
 * digits, characters 7 to 14 form a real date no later than today, and the last character matches
 * the weighted checksum. The checks run in that order, and the first failure returns false.
 */
package util;

import java.util.Calendar;

/**
 * 18位居民身份证号校验：出生日期和校验码（ISO 7064 MOD 11-2）
 */
public class IdNumberValidator {

	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final String CHECK_CODES = "10X98765432";

	public static boolean verify(String idNumber) {
		if (idNumber == null || idNumber.length() != 18) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			char c = idNumber.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
			// Each digit is multiplied by its weight and added to the sum; for example, a first
			// digit of 1 adds 7.
			sum += (c - '0') * WEIGHTS[i];
		}
		// 出生日期 yyyyMMdd：真实存在且不晚于今天
		int year = Integer.parseInt(idNumber.substring(6, 10));
		int month = Integer.parseInt(idNumber.substring(10, 12));
		int day = Integer.parseInt(idNumber.substring(12, 14));
		Calendar today = Calendar.getInstance();
		// Years before 1800, months 0 or 13 and day 0 are rejected before any calendar work.
		if (year < 1800 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		Calendar birth = Calendar.getInstance();
		// clear() sets the time fields to zero, so a birth date of today falls at midnight and is
		// not after the current moment.
		birth.clear();
		birth.set(year, month - 1, 1);
		// The day is checked against the real length of the month. For example, 19990229 fails
		// because February 1999 has 28 days.
		if (day > birth.getActualMaximum(Calendar.DATE)) {
			return false;
		}
		birth.set(Calendar.DATE, day);
		if (birth.after(today)) {
			return false;
		}
		// A lowercase x is accepted the same as X.
		char check = Character.toUpperCase(idNumber.charAt(17));
		// The sum mod 11 indexes CHECK_CODES: a remainder of 0 needs '1', and a remainder of 2
		// needs 'X'.
		return check == CHECK_CODES.charAt(sum % 11);
	}
}
