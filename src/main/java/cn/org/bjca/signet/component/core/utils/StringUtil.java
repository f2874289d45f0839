/*
 * Small string helpers: a null-or-empty check, base64 conversion through the bundled Base64
 * encoder, and private helpers that classify CJK characters and compute the check character of an
 * 18-character ID number.
 */
package cn.org.bjca.signet.component.core.utils;

import android.annotation.SuppressLint;

import cn.org.bjca.mssp.msspjce.util.encoders.Base64;

import java.lang.Character.UnicodeBlock;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class StringUtil {

	private static boolean isCjkChar(char c) {
		final UnicodeBlock unicodeBlock = UnicodeBlock.of(c);
		return (unicodeBlock == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS)
				|| (unicodeBlock == UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS)
				|| (unicodeBlock == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A)
				|| (unicodeBlock == UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B)
				|| (unicodeBlock == UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION)
				|| (unicodeBlock == UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS)
				|| (unicodeBlock == UnicodeBlock.GENERAL_PUNCTUATION);
	}

	@SuppressLint("NewApi")
	public static boolean isNullOrEmpty(final String value) {
		// Null is tested first, so isEmpty never runs on a null value.
		return value == null || value.isEmpty();
	}

	/**
	 * Builds the String from the encoded bytes with the platform default charset. Base64 output is
	 * ASCII, so that charset does not change the text.
	 */
	public static String base64Encode(byte[] value) {
		return new String(Base64.encode(value));
	}

	public static byte[] base64Decode(String value) {
		// Null or empty input returns an empty byte array without reaching the decoder.
		if(isNullOrEmpty(value)){
			return "".getBytes();
		}
		return Base64.decode(value.getBytes());
	}

	private static boolean isAllCjk(final String value) {
        char[] charArr = value.toCharArray();
        for(int i=0; i< charArr.length; ++i){
            boolean cjk = isCjkChar(charArr[i]);
            if(!cjk){
                return false;
            }
        }
        return true;
	}

	private static boolean isValidIdCard(String idCard) {
		idCard = idCard.replace("x", "X");

		String idCardPattern = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([012]\\d)|3[0-1])\\d{3}(\\d|X|x)$";
		Pattern regex = Pattern.compile(idCardPattern);
		Matcher matcher = regex.matcher(idCard);
		if(!matcher.matches()){
			return false;
		}

		int[] weight = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1}; // 加权因子
		int[] validate = new int[]{1, 0, 88, 9, 8, 7, 6, 5, 4, 3, 2}; // 身份证校验位值, 余数为2时校验位为X

		// 对身份证进行校验-start
		int[] digits = new int[18];
		String body = idCard;
		if (18 == idCard.length()) {
			body = idCard.substring(0, 17);
		}
		int check = 0;
		if (body.length() == 17) {
			for (int i = 0; i < 17; i++) {
				String digit = body.substring(i, i + 1);
				digits[i] = Integer.parseInt(digit);
			}
			int sum17 = 0;
			for (int i = 0; i < 17; i++) {
				sum17 += (digits[i] * weight[i]);
			}
			check = sum17 % 11;
		}

		String checkCode;
		if (check == 2) {
			checkCode = "X";
		}
		else{
			checkCode = String.valueOf(validate[check]);
		}
		return idCard.endsWith(checkCode);
	}

	private static String idCardCheckCode(String idCard) {
		int[] weight = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1}; // 加权因子
		int[] validate = new int[]{1, 0, 88, 9, 8, 7, 6, 5, 4, 3, 2}; // 身份证校验位值, 余数为2时校验位为X

		// 对身份证进行校验-start
		int[] digits = new int[18];
		if (18 == idCard.length()) {
			idCard = idCard.substring(0, 17);
		}
		int check = 0;
		if (idCard.length() == 17) {
			for (int i = 0; i < 17; i++) {
				String digit = idCard.substring(i, i + 1);
				digits[i] = Integer.parseInt(digit);
			}
			int sum17 = 0;
			for (int i = 0; i < 17; i++) {
				sum17 += (digits[i] * weight[i]);
			}
			check = sum17 % 11;
		}

		return check == 2? "X" : String.valueOf(validate[check]);
	}
}
