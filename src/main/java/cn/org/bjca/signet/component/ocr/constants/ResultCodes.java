/*
 * Holds the string result codes of the OCR component and, in a static initializer, maps each of
 * the four public codes to a user-facing Chinese message in MESSAGES and to an integer status in
 * CODES. Both maps are filled once when the class loads. Lookups work only for those four code
 * strings, and any other key yields null from HashMap.get.
 */
package cn.org.bjca.signet.component.ocr.constants;

import java.util.HashMap;
import java.util.Map;

public final class ResultCodes {
    private static String KEY_HEAD_IMAGE_BASE64 = "USER_ID_CARD_HEAD_IMGBASE64";
    private static String KEY_INFO_SIDE_IMAGE_BASE64 = "USER_ID_CARD_INFOSIDE_IMGBASE64";
    private static String KEY_FLAG_SIDE_IMAGE_BASE64 = "USER_ID_CARD_FLAGSIDE_IMGBASE64";


    private static int DEFAULT_CODE = 0;

    private static int STATUS_ONE = 1;

    private static int STATUS_TWO = 2;

    private static int STATUS_THREE = 3;

    private static int STATUS_FOUR = 4;

    private static int STATUS_FIVE = 5;

    private  static int STATUS_SIX = 6;

    private  static int STATUS_SEVEN = 7;

    private static int STATUS_DEFAULT_TWO = 2;

    /**
     * Result codes are hexadecimal-formatted strings and serve as the keys of both maps below.
     */
    public static final String CODE_SUCCESS = "0x00000000";

    public static final String CODE_USER_CANCEL = "0x11000001";

    public static final String CODE_EXCEPTION = "0x12200000";

    public static final String CODE_CAMERA_PERMISSION = "0x14100001";

    private static int BUFFER_LENGTH = 256;
    /**
     * 错误码
     */
    private static String KEY_ERROR_CODE = "ERR_CODE";
    private static String KEY_ERROR_MSG = "ERR_MSG";
    /**
     * 姓名
     */
    private static String KEY_USER_NAME = "USER_NAME";
    /**
     * 身份证号
     */
    private static String KEY_ID_CARD_NUMBER = "USER_ID_CARD_NUMBER";
    /**
     * 性别
     */
    public static final String KEY_USER_SEX = "USER_SEX";
    /**
     * 民族
     */
    private static String KEY_USER_FOLK = "USER_FOLK";
    /**
     * 出生日期
     */
    private static String KEY_USER_BIRTHDAY = "USER_BIRTHDAY";
    /**
     * 住址
     */
    private static String KEY_USER_ADDRESS = "USER_ADDRESS";
    /**
     * 签发机关
     */
    private static String KEY_ID_CARD_ISSUE = "USER_ID_CARD_ISSUE";
    /**
     * 有效期限
     */
    private static String KEY_ID_CARD_PERIOD = "USER_ID_CARD_PERIOD";

    /**
     * Message text keyed by result code; the exception message ends with " : " so that detail text
     * can follow it.
     */
    public static final Map<String, String> MESSAGES = new HashMap<>();

    /**
     * Integer status per code: success maps to 1 and each failure to its own negative value, -1
     * for cancel, -2 for exception and -3 for camera permission.
     */
    public static final Map<String, Integer> CODES = new HashMap<>();
    static {
        // Runs once at class load; the two maps receive the same four keys, so a code found in one
        // is found in the other.
        MESSAGES.put(CODE_SUCCESS, "成功");
        MESSAGES.put(CODE_USER_CANCEL, "用户取消操作");
        MESSAGES.put(CODE_EXCEPTION, "异常 : ");
        MESSAGES.put(CODE_CAMERA_PERMISSION, "为正确使用功能，请开启相机权限");
        CODES.put(CODE_SUCCESS, 1);
        CODES.put(CODE_USER_CANCEL, -1);
        CODES.put(CODE_EXCEPTION, -2);
        CODES.put(CODE_CAMERA_PERMISSION, -3);
    }
}
