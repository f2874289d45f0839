/*
 * Text checks for ID card OCR results: whether a string is null or empty, whether every character
 * lies in CJK or related punctuation blocks, and whether an 18-character ID number matches the
 * expected layout and carries the correct check character. isValidIdCard and getCheckCode compute
 * the same weighted sum of the first 17 digits modulo 11. A remainder of 2 maps to X, and any
 * other remainder indexes the check-value table.
 */
package cn.org.bjca.signet.component.ocr.utils;

import android.annotation.SuppressLint;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ValidationUtils {

    /**
     * Accepts CJK ideographs, their compatibility and extension A/B blocks, CJK punctuation,
     * halfwidth/fullwidth forms and general punctuation; any char outside these blocks gives
     * false.
     */
    private static boolean isCjkChar(char c) {
        Character.UnicodeBlock unicodeBlock = Character.UnicodeBlock
                .of(c);
        if (unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                || unicodeBlock == Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS
                || unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                || unicodeBlock == Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_B
                || unicodeBlock == Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || unicodeBlock == Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || unicodeBlock == Character.UnicodeBlock.GENERAL_PUNCTUATION) {
            return true;
        }
        return false;
    }

    @SuppressLint("NewApi")
    public static boolean isEmpty(String string) {
        return string == null || string.isEmpty();
    }
    /**
     * Returns true for an empty string because the loop never runs, and a null name throws
     * NullPointerException.
     */
    public static boolean isAllChinese(String name) {
        char[] ch = name.toCharArray();
        for (int i = 0; i < ch.length; i++) {
            char c = ch[i];
            boolean isChinese = isCjkChar(c);
            if (!isChinese) {
                return false;
            }
        }
        return true;
    }


    /**
     * 验证身份证
     */
    public static boolean isValidIdCard(String idNumber) {
        // Upper-cases any x so the endsWith check against "X" below can match; a null argument
        // throws NullPointerException.
        idNumber = idNumber.replace("x", "X");
        //身份证正则表达式(18位)
        String idCardRegex = "^[1-9]\\d{5}[1-9]\\d{3}((0\\d)|(1[0-2]))(([012]\\d)|3[0-1])\\d{3}(\\d|X|x)$";
        // The pattern requires a region code starting 1-9, a four-digit year starting 1-9, a month
        // 00-12, a day 00-31, three sequence digits, and a final digit or X, which is 18
        // characters in all.
        Pattern idCardPattern = Pattern.compile(idCardRegex);
        Matcher matcher = idCardPattern.matcher(idNumber);
        if (!matcher.matches()) {
            return false;
        }
        // 加权因子
        int[] wi = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1};
        // 校验码
        int[] vi = new int[]{1, 0, 88, 9, 8, 7, 6, 5, 4, 3, 2};
        int[] idCard = new int[18];
        // Once the regex has passed, the number has 18 characters, so body is always the first 17
        // digits.
        String body = (18 == idNumber.length()) ? idNumber.substring(0, 17) : idNumber;
        int modValue = 0;
        if ((17 == body.length())) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                idCard[i] = Integer.parseInt(body.substring(i, i + 1));
            }
            for (int i = 0; i < 17; i++) {
                // For example, a weighted total of 190 gives 190 % 11 = 3, so the expected final
                // character is vi[3], which is 9.
                sum += wi[i] * idCard[i];
            }
            modValue = sum % 11;
        }
        // 余数为 2 时校验位为 X
        return idNumber.endsWith(modValue != 2 ? String.valueOf(vi[modValue]) : "X");
    }

    // 校验码计算
    public static String getCheckCode(String idNumber) {
        // 加权因子
        int[] wi = new int[]{7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2, 1};
        // 校验码
        int[] vi = new int[]{1, 0, 88, 9, 8, 7, 6, 5, 4, 3, 2};
        // 存放前 17 位数字
        int[] idCard = new int[18];
        int modValue = 0;
        // An 18-character input has its check character dropped; a length other than 17 after that
        // leaves modValue at 0, giving "1", and a non-digit among the 17 makes parseInt throw
        // NumberFormatException.
        if ((18 == idNumber.length()))
            idNumber = idNumber.substring(0, 17);

        if ((17 == idNumber.length())) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                idCard[i] = Integer.parseInt(idNumber.substring(i, i + 1));
            }
            for (int i = 0; i < 17; i++) {
                sum += wi[i] * idCard[i];
            }
            modValue = sum % 11;
        }
        if (modValue == 2) {
            return "X";
        }
        return String.valueOf(vi[modValue]);
    }
}
