/*
 * Single find-back mode, selecting the SDK-collected form of FindBackUserCallBack.
 */
package cn.org.bjca.signet.component.core.enums;

/**
 * 找回方式
 */
public enum FindBackType {
    FINDBACK_USER
}
