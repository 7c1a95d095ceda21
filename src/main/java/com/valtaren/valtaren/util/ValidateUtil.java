/*
 * Validates typed text. Email uses a regular expression and ID numbers are delegated to
 * IdcardValidator, and both reject null or empty input before any other check.
 */
package com.valtaren.valtaren.util;

import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 输入格式校验
 */
public class ValidateUtil {
	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");
	private static ValidateUtil instance;

	private ValidateUtil() {
	}

	public static synchronized ValidateUtil getInstance() {
		if (instance == null) {
			instance = new ValidateUtil();
		}
		return instance;
	}

	/**
	 * 邮箱格式
	 */
	public boolean isEmail(String email) {
		if (TextUtils.isEmpty(email)) {
			return false;
		}
		return EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 身份证号（15位或18位，含校验位）
	 */
	public boolean isIDNum(String idNum) {
		if (TextUtils.isEmpty(idNum)) {
			return false;
		}
		return new IdcardValidator().isIdcard(idNum);
	}
}
