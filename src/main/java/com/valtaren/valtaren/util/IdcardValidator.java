/*
 * Checks an ID number by its length. A 15-character number must be all digits, with a known region
 * prefix and a valid birth date in the 1900s. An 18-character number also needs a check character
 * that matches the one computed from its first 17 digits. Any other length after trimming is
 * invalid.
 */
package com.valtaren.valtaren.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 居民身份证号码校验（GB 11643-1999）
 * 18位：6位地址码 + 8位出生日期(yyyyMMdd) + 3位顺序码 + 1位校验码(0-9或X)
 * 15位：6位地址码 + 6位出生日期(yyMMdd，19xx年) + 3位顺序码
 */
public class IdcardValidator {

	/** 省、直辖市、自治区及港澳台代码 */
	private static final String[] PROVINCE_CODES = { "11", "12", "13", "14", "15",
			"21", "22", "23", "31", "32", "33", "34", "35", "36", "37", "41", "42",
			"43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63",
			"64", "65", "71", "81", "82", "91" };

	/** 前17位的加权因子 */
	private static final int[] POWER = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };

	/** 加权和模11对应的校验码 */
	private static final char[] VERIFY_CODES = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	/**
	 * 15位或18位身份证号是否有效
	 */
	public boolean isIdcard(String idcard) {
		// idcard must not be null, since it is trimmed directly.
		idcard = idcard.trim();
		if (idcard.length() == 15) {
			return isValidate15Idcard(idcard);
		}
		if (idcard.length() == 18) {
			return isValidate18Idcard(idcard);
		}
		return false;
	}

	private boolean isValidate18Idcard(String idcard) {
		String idcard17 = idcard.substring(0, 17);
		if (!isDigital(idcard17)) {
			return false;
		}
		if (!isProvinceCode(idcard.substring(0, 2))) {
			return false;
		}
		if (!isDate(idcard.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			// Each digit is multiplied by its weight in POWER. For example, a weighted sum of 167
			// gives 167 % 11 = 2, whose entry in VERIFY_CODES is 'X'.
			sum += (idcard17.charAt(i) - '0') * POWER[i];
		}
		// Upper-casing lets a lowercase x pass as the check character.
		char check = Character.toUpperCase(idcard.charAt(17));
		return check == VERIFY_CODES[sum % 11];
	}

	private boolean isValidate15Idcard(String idcard) {
		if (!isDigital(idcard)) {
			return false;
		}
		if (!isProvinceCode(idcard.substring(0, 2))) {
			return false;
		}
		// The six date digits are read as a date in the 1900s.
		return isDate("19" + idcard.substring(6, 12));
	}

	private boolean isDigital(String str) {
		for (int i = 0; i < str.length(); i++) {
			char c = str.charAt(i);
			if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	private boolean isProvinceCode(String code) {
		for (String p : PROVINCE_CODES) {
			if (p.equals(code)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * yyyyMMdd 是否为1900年以后、不晚于今天的真实日期
	 */
	private boolean isDate(String yyyyMMdd) {
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		// Strict parsing rejects impossible dates such as the 30th of February, and the round trip
		// below rejects strings that parse but print differently.
		format.setLenient(false);
		try {
			Date date = format.parse(yyyyMMdd);
			if (!format.format(date).equals(yyyyMMdd)) {
				return false;
			}
			int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
			// The year must be 1900 or later, and the date must not be after now.
			return year >= 1900 && !date.after(new Date());
		} catch (ParseException e) {
			return false;
		}
	}
}
