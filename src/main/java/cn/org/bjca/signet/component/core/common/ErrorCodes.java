/*
 * Static lookup tables filled once when the class loads; implementing SignetConstants lets the
 * code names be used unqualified, and the private constructor blocks instances.
 */
package cn.org.bjca.signet.component.core.common;

import cn.org.bjca.signet.component.core.constants.SignetConstants;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 错误码表，取值均来自 SignetConstants。
 */
public final class ErrorCodes implements SignetConstants {

    /** 错误提示框的文字，按响应码取 */
    public static final Map<Integer, String> ERROR_MESSAGES = new HashMap<Integer, String>();

    /** 内部错误码 -> 对外错误码；表中没有的错误码原样返回 */
    public static final Map<String, String> ERROR_CODE_MAP = new HashMap<String, String>();

    /** 特殊错误的提示（2002：读取内置证书失败） */
    public static final Map<Integer, String> SPECIAL_ERROR_MESSAGES = new HashMap<Integer, String>();

    /** 服务端返回的用户密钥状态码 -> 结果中的状态码 */
    public static final Map<String, String> userStateCodes = new HashMap<String, String>();

    /** 核心界面只显示弹框（无页面）的请求码 */
    public static final Collection<Integer> transparentCodes = Arrays.asList(code1003, code1005, code1012,
            code1031, code1032, code1051, code1064, code1065, code1066, code1078, code1079, code1080, code2201);

    static {
        // Response code 2002 gets the same text in both the general and the special message table.
        ERROR_MESSAGES.put(code2002, preVerifyFailedMessage);
        SPECIAL_ERROR_MESSAGES.put(code2002, preVerifyFailedMessage);
        // Each listed key-state code maps to itself, so a server code found here passes through
        // unchanged and any other code is absent from the map.
        for (String code : new String[]{errorCode00000000, errorCode8000100C, errorCode8000100D,
                errorCode8000100E, errorCode80001008, errorCode80001012}) {
            userStateCodes.put(code, code);
        }
    }

    private ErrorCodes() {
    }
}
