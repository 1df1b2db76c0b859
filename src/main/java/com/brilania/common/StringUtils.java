/*
 * String helpers: each validator returns false for null and otherwise needs the whole string to
 * match its regex, so only the format is checked.
 */
package com.brilania.common;

import java.util.regex.Pattern;

public class StringUtils {

	/**
	 * Example: seventeen digits followed by X passes; a lowercase x fails.
	 */
	private static final Pattern ID_CARD = Pattern.compile("^(\\d{15}|\\d{17}[0-9X])$");
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	// 省份简称 + 字母 + 五位字母或数字
	private static final Pattern CAR_NUMBER = Pattern
			.compile("^[京津沪渝冀豫云辽黑湘皖鲁新苏浙赣鄂桂甘晋蒙陕吉闽贵粤青藏川宁琼][A-Z][A-Z0-9]{5}$");
	/**
	 * The gaps in the letter ranges are what leave out I, O and Q; lowercase letters are rejected.
	 */
	private static final Pattern VIN = Pattern.compile("^[A-HJ-NPR-Z0-9]{17}$");

	/** 网络连接失败时给用户的提示 */
	public static String connectFail() {
		return "网络连接失败，请检查网络设置";
	}

	/** null 与 JSON 的 "null" 都变为 "" */
	public static String isNull2String(String str) {
		return isNullString(str) ? "" : str;
	}

	public static boolean isNullString(String str) {
		// An empty string counts as null too.
		return str == null || str.length() == 0 || str.equals("null");
	}

	/** 身份证号：15 位数字，或 17 位数字加校验位 */
	public static boolean validateIdentityCard(String idcard) {
		return idcard != null && ID_CARD.matcher(idcard).matches();
	}

	/** 11 位手机号，以 1 开头 */
	public static boolean isValidatePhone(String phone) {
		return phone != null && PHONE.matcher(phone).matches();
	}

	public static boolean isValidateEmail(String email) {
		return email != null && EMAIL.matcher(email).matches();
	}

	/** 车牌号 */
	public static boolean isCarnumberNO(String carnumber) {
		return carnumber != null && CAR_NUMBER.matcher(carnumber).matches();
	}

	/** 车架号：17 位，不含 I、O、Q */
	public static boolean isVIN(String vin) {
		return vin != null && VIN.matcher(vin).matches();
	}
}
