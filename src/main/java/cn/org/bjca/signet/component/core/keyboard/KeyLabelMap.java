/*
 * Static tables from keyboard key ids to characters, built on class load and rebuilt by init(),
 * plus a shared upper-case flag for the letter keyboard.
 */
package cn.org.bjca.signet.component.core.keyboard;

import java.util.HashMap;
import java.util.Map;

/**
 * 键盘按键 id 与字符的对应表。每组按键只有一张表。
 */
public final class KeyLabelMap {
    /** 配置项取值 "true" */
    public static final String TRUE_VALUE = "true";

    /** 字母键盘当前是否为大写 */
    public static boolean upperCase = false;

    /** PIN 键盘数字键：536875008 + n -> n */
    public static final Map<Integer, Character> KeyCharMap = new HashMap<Integer, Character>();

    /** 字母键盘数字行：805371905..805371914 -> 1..9, 0 */
    public static final Map<Integer, Character> numberLabels = new HashMap<Integer, Character>();

    /** 字母键盘字母键（小写）：805437440..805437465，三行 qwertyuiop / asdfghjkl / zxcvbnm */
    public static final Map<Integer, Character> letterLabels = new HashMap<Integer, Character>();

    private static final String DIGIT_ROW = "1234567890";
    private static final String LETTER_ROWS = "qwertyuiopasdfghjklzxcvbnm";

    private KeyLabelMap() {
    }

    /**
     * 填充各表，并把字母键盘恢复为小写。
     */
    public static void init() {
        // Resetting the flag here means every init() call returns the letter keyboard to lower
        // case.
        upperCase = false;
        for (int i = 0; i < 10; i++) {
            KeyCharMap.put(536875008 + i, (char) ('0' + i));
            // Example: i = 0 maps 805371905 to '1', and i = 9 maps 805371914 to '0'.
            numberLabels.put(805371905 + i, DIGIT_ROW.charAt(i));
        }
        for (int i = 0; i < LETTER_ROWS.length(); i++) {
            // Example: 805437440 + 10 maps to 'a', the first letter of the second row.
            letterLabels.put(805437440 + i, LETTER_ROWS.charAt(i));
        }
    }

    static {
        // Later init() calls overwrite the same keys, so the tables stay at 10, 10 and 26 entries.
        init();
    }
}
