/*
 * ID card types, each carrying the code sent as BUNDLE_KEY_CARD_TYPE; FindBackUserCallBack reads
 * it through getCode.
 */
package cn.org.bjca.signet.component.core.enums;

import cn.org.bjca.signet.component.core.constants.SignetConstants;

/**
 * 证件类型，code 为传给服务端的证件类型代码（SignetConstants 中的两字母代码）
 */
public enum IdCardType {
    SF(SignetConstants.codeSf);

    private final String code;

    IdCardType(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
