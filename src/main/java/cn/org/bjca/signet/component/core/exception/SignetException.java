/*
 * Checked exception carrying an error code beside the message, so handlers can report both.
 */
package cn.org.bjca.signet.component.core.exception;

import cn.org.bjca.signet.component.core.constants.SignetConstants;

/**
 * SDK 异常：错误码 + 错误信息。只给信息时错误码为通用异常码 0x12200000。
 */
public class SignetException extends Exception {

    private String code;

    public SignetException(String message) {
        // The message-only form always uses the generic code.
        this(SignetConstants.errorCode12200000, message);
    }

    public SignetException(String code, String message) {
        super(message);
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
