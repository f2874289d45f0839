/*
 * OcrCallBack maps REGISTER to request 1066 and anything else to 1065.
 */
package cn.org.bjca.signet.component.core.enums;

/**
 * 身份证识别的用途：只取信息，或识别后自助注册
 */
public enum OcrOperType {
    GET_INFO,
    REGISTER
}
